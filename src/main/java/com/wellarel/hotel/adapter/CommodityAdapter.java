/*
 * Lists products in three row styles chosen per item. The list is null or empty: a no-data
 * placeholder. producttype is not 1: a hotel row. producttype is 1: a plainer product row.
 * getCount returns 1 in the empty case so the placeholder appears, and getItemViewType reports the
 * style so ListView only recycles a row into the same layout. Both data rows share one ViewHolder
 * class; hotel rows fill all its views, while product rows leave star level, booking and distance
 * null.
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

public class CommodityAdapter extends BaseAdapter {

	private ArrayList<ProductParam> mData;
	private Context mContext;

	public CommodityAdapter(Context aContext, ArrayList<ProductParam> aData) {
		mContext = aContext;
		mData = aData;
	}

	/**
	 * Keeps the caller's list by reference. Null is allowed and shows the placeholder.
	 */
	public void setData(ArrayList<ProductParam> aData) {
		mData = aData;
		notifyDataSetChanged();
	}

	/**
	 * Appends, first creating the list if it is null.
	 */
	public void addData(ArrayList<ProductParam> aData) {
		if (mData == null) {
			mData = new ArrayList<ProductParam>();
		}
		mData.addAll(aData);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (mData == null || mData.size() == 0) {
			return 1;
		} else {
			return mData.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (mData == null || mData.size() == 0) {
			return null;
		} else {
			return mData.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		if (mData == null || mData.size() == 0) {
			return 0;// 无数据状态码
		} else {
			// producttype 1 gives type 1, the product layout. Every other value gives type 2, the
			// hotel layout; for example, producttype 3 shows a hotel row.
			if (mData.get(position).producttype == 1) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;// 三种情况
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == 0) {
			if (view == null) {
				view = View.inflate(mContext, R.layout.component_no_data, null);
			}
		} else if (type == 2) {
			// The holder lives in the view's tag. Reusing it here relies on getItemViewType
			// keeping hotel and product rows apart, since only the hotel holder has the star,
			// booking and distance views.
			ViewHolder holder = null;
			if (view == null) {
				view = View.inflate(mContext, R.layout.list_item_hotel, null);

				// 进行ViewHolder的初始化
				holder = new ViewHolder();
				holder.itemImg = (ImageView) view
						.findViewById(R.id.item_image_logo);
				holder.itemText = (TextView) view
						.findViewById(R.id.item_text_title);
				holder.itemPrice = (TextView) view
						.findViewById(R.id.item_text_price);
				holder.itemCoinPrice = (TextView) view
						.findViewById(R.id.item_text_coinprice);
				holder.itemCoinreturn = (TextView) view
						.findViewById(R.id.item_text_coinreturn);
				holder.itemScore = (TextView) view
						.findViewById(R.id.item_text_score);
				holder.itemTurnover = (TextView) view
						.findViewById(R.id.item_text_turnover);
				holder.itemStarlevel = (TextView) view
						.findViewById(R.id.item_text_starlevel);
				holder.itemNeedbook = (TextView) view
						.findViewById(R.id.item_text_needbook);
				holder.itemDistance = (TextView) view
						.findViewById(R.id.item_text_distance);
				holder.itemLine = view.findViewById(R.id.item_line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ProductParam data = mData.get(position);
			ImageLoader.getInstance().displayImage(data.logo, holder.itemImg,
					Constant.getOptions());
			holder.itemText.setText(data.title);
			// Hotel amounts end with 起, marking a starting price; for example, price 199 shows as
			// ￥199起.
			holder.itemPrice.setText("￥" + data.price + "起");
			holder.itemCoinPrice.setText(data.coinprice + "起");
			holder.itemCoinreturn.setText("￥" + data.coinreturn + "起");
			holder.itemScore.setText("评分：" + data.score + "分");
			holder.itemTurnover.setText("销量：" + data.turnover);
			holder.itemStarlevel.setText(data.starlevel);
			// A distance of 0 hides the label with INVISIBLE, so the row keeps its layout. The
			// else branch shows it again because a recycled view may have been hidden.
			if (data.distance == 0) {
				holder.itemDistance.setVisibility(View.INVISIBLE);
			} else {
				holder.itemDistance.setText("距离：" + data.distance + "km");
				holder.itemDistance.setVisibility(View.VISIBLE);
			}

			// Only the exact string 是 shows that booking is needed. Null or any other value shows
			// that no booking is needed.
			if ("是".equals(data.isneedbook)) {
				holder.itemNeedbook.setText("需预订");
			} else {
				holder.itemNeedbook.setText("无需预订");
			}
		} else {
			ViewHolder holder = null;
			if (view == null) {
				view = View.inflate(mContext, R.layout.list_item_product, null);

				// 进行ViewHolder的初始化
				holder = new ViewHolder();
				holder.itemImg = (ImageView) view
						.findViewById(R.id.item_image_logo);
				holder.itemText = (TextView) view
						.findViewById(R.id.item_text_title);
				holder.itemPrice = (TextView) view
						.findViewById(R.id.item_text_price);
				holder.itemCoinPrice = (TextView) view
						.findViewById(R.id.item_text_coinprice);
				holder.itemCoinreturn = (TextView) view
						.findViewById(R.id.item_text_coinreturn);
				holder.itemScore = (TextView) view
						.findViewById(R.id.item_text_score);
				holder.itemTurnover = (TextView) view
						.findViewById(R.id.item_text_turnover);
				holder.itemLine = view.findViewById(R.id.item_line);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ProductParam data = mData.get(position);
			ImageLoader.getInstance().displayImage(data.logo, holder.itemImg,
					Constant.getOptions());
			holder.itemText.setText(data.title);
			// Unlike the hotel row, no 起 suffix is added and the score has no unit.
			holder.itemPrice.setText("￥" + data.price);
			holder.itemCoinPrice.setText(data.coinprice);
			holder.itemCoinreturn.setText(data.coinreturn);
			holder.itemScore.setText("评分：" + data.score);
			holder.itemTurnover.setText("销量：" + data.turnover);
		}

		return view;
	}

	/**
	 * Caches the child views of a row so rebinding skips findViewById.
	 */
	class ViewHolder {
		ImageView itemImg;
		TextView itemText;
		TextView itemPrice;
		TextView itemCoinPrice;
		TextView itemCoinreturn;
		TextView itemScore;
		TextView itemTurnover;
		TextView itemStarlevel;// 星级
		TextView itemNeedbook; // 是否要预订
		TextView itemDistance;// 距离
		View itemLine;
	}
}
