/*
 * Lists rooms with logo, title, price, coin price and return text, or a single placeholder row
 * when the list is null or empty. Child views are looked up on every bind, with no holder. Unlike
 * HotelDetailProductsAdapter, prices are shown without the 起 suffix, and this adapter adds no
 * click handling to its rows.
 */
package com.wellarel.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.wellarel.hotel.bean.ProductParam;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 房间列表 adapter
 */
public class RoomAdapter extends BaseAdapter
{
	/* 上下文 */
	private Context mContext;
	private ArrayList<ProductParam> mData;

	public RoomAdapter(Context aContext, ArrayList<ProductParam> aData)
	{
		this.mContext = aContext;
		this.mData = aData;
	}

	public void setData(ArrayList<ProductParam> aData)
	{
		this.mData = aData;
		this.notifyDataSetChanged();
	}

	public void addData(ArrayList<ProductParam> aData)
	{
		// Creates the list on the first append, so addData works after a null list was set.
		if (mData == null)
		{
			mData = new ArrayList<ProductParam>();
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
	public int getViewTypeCount()
	{
		// The count must cover both values that getItemViewType returns: 0 for the placeholder and
		// 1 for a room row. Otherwise the list could pass getView a recycled view with the wrong
		// layout.
		return 2;// 设置view类型的个数
	}

	@Override
	public int getItemViewType(int position)
	{
		return (null != mData && 0 != mData.size()) ? 1 : 0;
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
				view = View.inflate(mContext, R.layout.list_item_hotel_room2, null);
			}

			ProductParam data = mData.get(position);
			ImageView itemImg = (ImageView) view.findViewById(R.id.item_image_logo);
			TextView itemText = (TextView) view.findViewById(R.id.item_text_title);
			TextView itemPrice = (TextView) view.findViewById(R.id.item_text_price);
			TextView itemCoinPrice = (TextView) view.findViewById(R.id.item_text_coinprice);
			TextView itemCoinreturn = (TextView) view.findViewById(R.id.item_text_coinreturn);

			ImageLoader.getInstance().displayImage(data.logo, itemImg, Constant.getOptions());
			itemText.setText(data.title);
			// Only the price gets the ￥ prefix; the coin price and return are shown as given.
			itemPrice.setText("￥" + data.price);
			itemCoinPrice.setText(data.coinprice);
			itemCoinreturn.setText(data.coinreturn);

			return view;
		}
		else
		// 不应该执行到这里
		{
			return view;
		}
	}
}
