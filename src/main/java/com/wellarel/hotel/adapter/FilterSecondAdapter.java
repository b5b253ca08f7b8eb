/*
 * Renders a single-column filter list whose items can be ProductBrand, Range or String values, and
 * highlights the row whose index equals the stored selection. setData replaces the list and the
 * selection together and then refreshes, so the highlight always refers to positions in the
 * current list.
 */
package com.wellarel.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.bean.ProductBrand;
import com.wellarel.hotel.bean.Range;

import java.util.ArrayList;

/**
 * 筛选二级列表 adapter
 */
public class FilterSecondAdapter extends BaseAdapter
{
	/* 上下文 */
	private Context mContext;
	private ArrayList<?> mData;
	/**
	 * Index of the highlighted row. It stays 0 until setData is called, so an adapter built only
	 * through the constructor highlights the first row.
	 */
	private int select;

	public FilterSecondAdapter(Context aContext, ArrayList<?> aData)
	{
		this.mContext = aContext;
		this.mData = aData;
	}

	public void setData(ArrayList<?> aData, int select)
	{
		this.mData = aData;
		this.select = select;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return null == mData ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = View.inflate(mContext, R.layout.list_item_filter_s, null);
		}

		Object obj = mData.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.item_text);

		if (obj instanceof ProductBrand)
		{
			ProductBrand brand = (ProductBrand) obj;
			text.setText(brand.title);
		}
		else if (obj instanceof Range)
		{
			Range range = (Range) obj;
			// A max of "-1" is shown as the 全部 label. Otherwise the range is shown as min-max, so
			// a min of 100 and a max of 300 shows as 100-300.
			if ("-1".equals(range.max))
			{
				text.setText("全部");
			}
			else
			{
				text.setText(range.min + "-" + range.max);
			}
		}
		else if (obj instanceof String)
		{
			text.setText(obj.toString());
		}

		// Tags the row with its displayed label so a click handler can read the text without
		// knowing the item type.
		convertView.setTag(text.getText().toString());
		// Both colors are set on every bind because a recycled row keeps the color of the row it
		// last showed.
		if (position == select)
		{
			text.setTextColor(0xFF099FDE);
		}
		else
		{
			text.setTextColor(0xFF666666);
		}
		return convertView;
	}
}
