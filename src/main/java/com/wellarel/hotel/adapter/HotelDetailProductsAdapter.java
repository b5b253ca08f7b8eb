/*
 * Lists the room products of one hotel, using a ViewHolder cached per row, and shows a logo,
 * title, prices and a book button for each. The logo and the book button both carry the row
 * position as their tag and share the listener from setListener, so one handler can tell from the
 * view id and the position which room and which control was tapped. Unlike the other list adapters
 * here, an empty list shows zero rows rather than a placeholder.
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
import com.wellarel.hotel.bean.ProductParam;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 酒店详情_房间类型 adapter
 */
public class HotelDetailProductsAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<ProductParam> mData;
	private OnClickListener listener;

	public HotelDetailProductsAdapter(Context aContext, ArrayList<ProductParam> aData)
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
		// Creates the list on the first append, so addData works after a null list was passed to
		// setData or the constructor.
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
		return (null != mData && 0 != mData.size()) ? mData.size() : 0;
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

	/**
	 * Caches the child views so findViewById runs only when a row view is inflated; the holder is
	 * stored as the view's tag.
	 */
	class ViewHolder
	{
		ImageView itemImg;
		TextView itemText;
		TextView itemPrice;
		TextView itemCoinPrice;
		TextView itemCoinreturn;
		TextView itemBook;
		ImageView imgLine;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder;
		if (view == null)
		{
			view = View.inflate(mContext, R.layout.list_item_hotel_room, null);

			holder = new ViewHolder();
			holder.itemImg = (ImageView) view.findViewById(R.id.item_image_logo);
			holder.itemText = (TextView) view.findViewById(R.id.item_text_title);
			holder.itemPrice = (TextView) view.findViewById(R.id.item_text_price);
			holder.itemCoinPrice = (TextView) view.findViewById(R.id.item_text_coinprice);
			holder.itemCoinreturn = (TextView) view.findViewById(R.id.item_text_coinreturn);
			holder.itemBook = (TextView) view.findViewById(R.id.item_btn_book);
			holder.imgLine = (ImageView) view.findViewById(R.id.item_line);

			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		ProductParam data = mData.get(position);

		// The position and listener are set on every bind. A recycled view therefore always
		// reports its current position, and a listener changed through setListener takes effect
		// from the next bind.
		holder.itemImg.setTag(position);
		holder.itemImg.setOnClickListener(listener);
		ImageLoader.getInstance().displayImage(data.logo, holder.itemImg, Constant.getOptions());

		holder.itemText.setText(data.title);

		holder.itemPrice.setText("￥" + data.price + "起");
		holder.itemCoinPrice.setText(data.coinprice);
		holder.itemCoinreturn.setText("￥" + data.coinreturn + "起");

		// The divider is hidden under the last row only. Both branches are needed because a
		// recycled view keeps its previous visibility.
		if (position == mData.size() - 1)
		{
			holder.imgLine.setVisibility(View.GONE);
		}
		else
		{
			holder.imgLine.setVisibility(View.VISIBLE);
		}

		holder.itemBook.setTag(position);
		holder.itemBook.setOnClickListener(listener);

		return view;
	}

	public void setListener(OnClickListener listener)
	{
		this.listener = listener;
	}
}
