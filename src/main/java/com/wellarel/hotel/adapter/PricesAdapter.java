/*
 * Shows price groups, each with a title, a purchase count and a nested ListView of its detail
 * rows, or a single placeholder row when the list is null or empty. The nested list is driven by a
 * PriceAdapter built from the group's items.
 */
package com.wellarel.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.bean.Prices;

import java.util.ArrayList;

/**
 * 价格分组 adapter，每项内嵌价格明细列表
 */
public class PricesAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<Prices> mData;

	public PricesAdapter(Context aContext, ArrayList<Prices> aData)
	{
		this.mContext = aContext;
		this.mData = aData;
	}

	public void setData(ArrayList<Prices> aData)
	{
		this.mData = aData;
		this.notifyDataSetChanged();
	}

	public void addData(ArrayList<Prices> aData)
	{
		if (mData == null)
		{
			mData = new ArrayList<Prices>();
		}
		mData.addAll(aData);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Null and empty lists both report one row so the placeholder appears; getItem returns
		// null for it.
		return (null != mData && 0 != mData.size()) ? mData.size() : 1;
	}

	@Override
	public Object getItem(int position)
	{
		return (null != mData && 0 != mData.size()) ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 0 is the placeholder and type 1 is a group row. Separate types stop a recycled view
		// of one layout from being reused for the other.
		return (null != mData && 0 != mData.size()) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		int type = getItemViewType(position);
		if (type == 0)// 无数据
		{
			if (view == null)
			{
				view = View.inflate(mContext, R.layout.component_no_data, null);
			}
			return view;
		}
		else if (type == 1)// 有数据
		{
			if (view == null)
			{
				view = View.inflate(mContext, R.layout.list_item_prices, null);
			}
			Prices data = mData.get(position);
			TextView itemTitle = (TextView) view.findViewById(R.id.item_text_title);
			itemTitle.setText(data.title);
			TextView itemCount = (TextView) view.findViewById(R.id.item_text_count);
			itemCount.setText("数量：" + data.buyCount);

			ListView lv = (ListView) view.findViewById(R.id.prices_list);
			// A new PriceAdapter is created on each bind, so a recycled row always shows the
			// current group's items. A group whose items are null or empty shows the nested
			// placeholder row.
			lv.setAdapter(new PriceAdapter(mContext, data.items));
			
			return view;
		}
		else
		// 不应该执行到这里
		{
			return view;
		}
	}
}
