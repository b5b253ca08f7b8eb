/*
 * Shows history entries (BuycarItem) with logo, title, price and return text, or a single
 * placeholder row when the list is null or empty. Each row's detail and delete buttons share one
 * click listener and carry the bound item as their tag, so the listener can pass that item back to
 * remove(). Call setListener before rows are first inflated, because the listener is attached only
 * when a row view is created.
 */
package com.wellarel.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.BuycarItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 历史记录 adapter
 */
public class HistoryAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<BuycarItem> mData;
	private OnClickListener mOnClickListener;

	public HistoryAdapter(Context aContext, ArrayList<BuycarItem> aData)
	{
		this.mContext = aContext;
		this.mData = aData;
	}

	public void setData(ArrayList<BuycarItem> aData)
	{
		this.mData = aData;
		this.notifyDataSetChanged();
	}

	public void addData(ArrayList<BuycarItem> aData)
	{
		this.mData.addAll(aData);
		this.notifyDataSetChanged();
	}

	public void remove(Object obj)
	{
		mData.remove(obj);
		this.notifyDataSetChanged();
	}

	public void removeAll()
	{
		mData.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null or empty list still reports one row so the placeholder can be shown; getItem
		// returns null for that row.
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
		// Type 0 is the placeholder and type 1 is a data row. Because two view types are declared,
		// the list only recycles a view into a position of the same type.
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
				// Clears the placeholder layout's background for this list.
				view.setBackgroundResource(0);
			}
			return view;
		}
		else if (type == 1)// 有数据
		{
			if (view == null)
			{
				view = View.inflate(mContext, R.layout.list_item_history, null);
				// The listener is attached once per inflated view, so later setListener calls do
				// not reach rows that already exist.
				view.findViewById(R.id.item_btn_detail).setOnClickListener(mOnClickListener);
				view.findViewById(R.id.item_btn_delete).setOnClickListener(mOnClickListener);
			}

			BuycarItem data = mData.get(position);
			ImageView itemImg = (ImageView) view.findViewById(R.id.item_image_logo);
			ImageLoader.getInstance().displayImage(data.logo, itemImg, Constant.getOptions());

			TextView itemText = (TextView) view.findViewById(R.id.item_text_title);
			itemText.setText(data.title);

			TextView itemPrice = (TextView) view.findViewById(R.id.item_text_price);
			TextView itemCoinreturn = (TextView) view.findViewById(R.id.item_text_coinreturn);
			// Product type 1 shows exact values; any other type appends 起. For example, a pricenow
			// of 199 shows as ￥199 for type 1 and ￥199起 otherwise.
			if (data.producttype == 1)
			{
				itemPrice.setText("￥" + data.pricenow);
				itemCoinreturn.setText(data.coinreturn);
			}
			else
			{
				itemPrice.setText("￥" + data.pricenow + "起");
				itemCoinreturn.setText(data.coinreturn + "起");
			}

			// The tag carries the item itself rather than its position, so remove(obj) finds the
			// right entry even after the list has shifted.
			view.findViewById(R.id.item_btn_detail).setTag(data);
			view.findViewById(R.id.item_btn_delete).setTag(data);
			return view;
		}
		else
		// 不应该执行到这里
		{
			return view;
		}
	}

	public void setListener(OnClickListener listener)
	{
		this.mOnClickListener = listener;
	}
}
