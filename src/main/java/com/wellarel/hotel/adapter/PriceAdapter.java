/*
 * Shows price detail rows with check-in date, check-out date, member price and cash return, each
 * with a label in front, or one placeholder row when the list is null or empty. PricesAdapter
 * builds one of these adapters for each price group's items, so a group with no items shows the
 * placeholder inside its nested list.
 */
package com.wellarel.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.bean.Price;

import java.util.ArrayList;

/**
 * 价格明细 adapter
 */
public class PriceAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<Price> mData;

	public PriceAdapter(Context aContext, ArrayList<Price> aData)
	{
		this.mContext = aContext;
		this.mData = aData;
	}

	public void setData(ArrayList<Price> aData)
	{
		this.mData = aData;
		this.notifyDataSetChanged();
	}

	public void addData(ArrayList<Price> aData)
	{
		// Creates the list on the first append, so addData works after a null list was set.
		if (mData == null)
		{
			mData = new ArrayList<Price>();
		}
		mData.addAll(aData);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Null and empty lists both report one row, the placeholder; getItem returns null for it.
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
		// Type 0 is the placeholder and type 1 is a detail row. Declaring two types keeps their
		// recycled views apart.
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
				view = View.inflate(mContext, R.layout.list_item_price, null);
			}

			Price data = mData.get(position);

			// Child views are looked up on every bind because no holder is cached on the row.
			TextView itemIndate = (TextView) view.findViewById(R.id.item_text_indate);
			itemIndate.setText("入店：" + data.indate);

			TextView itemOutdate = (TextView) view.findViewById(R.id.item_text_outdate);
			itemOutdate.setText("离店：" + data.outdate);

			TextView itemPrice = (TextView) view.findViewById(R.id.item_text_price);
			itemPrice.setText("会员价：" + data.price);

			TextView itemReturn = (TextView) view.findViewById(R.id.item_text_return);
			itemReturn.setText("返现：" + data.moneyreturn);

			return view;
		}
		else
		// 不应该执行到这里
		{
			return view;
		}
	}
}
