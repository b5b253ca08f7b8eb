/*
 * Lists ranked hotels with a rank badge, logo, prices, score, sales, star level, booking need and
 * distance, or a single placeholder row when the list is null or empty. Data rows use a ViewHolder
 * stored as the view tag. The rank badge depends only on the item's top5 flag and its list
 * position, not on any rank value in the data.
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
 * 酒店排行 adapter
 */
public class HotelWithRank extends BaseAdapter
{
	/* 上下文 */
	private Context mContext;
	private ArrayList<ProductParam> mData;

	public HotelWithRank(Context aContext, ArrayList<ProductParam> aData)
	{
		this.mContext = aContext;
		this.mData = aData;
	}

	public void setData(ArrayList<ProductParam> aData)
	{
		this.mData = aData;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// Reports one row for a null or empty list so the placeholder can be shown; getItem
		// returns null in that case.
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

	class ViewHolder
	{
		TextView itemRank;
		ImageView itemImg;
		TextView itemText;
		TextView itemPrice;
		TextView itemCoinPrice;
		TextView itemCoinreturn;
		TextView itemScore;
		TextView itemTurnover;
		TextView itemStarlevel;
		TextView itemNeedbook;
		TextView itemDistance;
		View itemLine;
	}

	@Override
	public int getViewTypeCount()
	{
		// Two view types keep placeholder views and data views in separate recycle pools. A
		// recycled data view therefore always carries a ViewHolder tag, which the cast below
		// relies on.
		return 2;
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
		}
		else
		// 有数据
		{
			ViewHolder holder;
			if (view == null)
			{
				view = View.inflate(mContext, R.layout.list_item_hotel_with_rank, null);
				holder = new ViewHolder();
				holder.itemRank = (TextView) view.findViewById(R.id.item_text_rank);
				holder.itemImg = (ImageView) view.findViewById(R.id.item_image_logo);
				holder.itemText = (TextView) view.findViewById(R.id.item_text_title);
				holder.itemPrice = (TextView) view.findViewById(R.id.item_text_price);
				holder.itemCoinPrice = (TextView) view.findViewById(R.id.item_text_coinprice);
				holder.itemCoinreturn = (TextView) view.findViewById(R.id.item_text_coinreturn);
				holder.itemScore = (TextView) view.findViewById(R.id.item_text_score);
				holder.itemTurnover = (TextView) view.findViewById(R.id.item_text_turnover);
				holder.itemStarlevel = (TextView) view.findViewById(R.id.item_text_starlevel);
				holder.itemNeedbook = (TextView) view.findViewById(R.id.item_text_needbook);
				holder.itemDistance = (TextView) view.findViewById(R.id.item_text_distance);
				holder.itemLine = view.findViewById(R.id.item_line);

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			ProductParam data = mData.get(position);
			// The badge text comes from the position. Positions 0, 1 and 2 each get their own
			// drawable. Position 3 shows 4, and every later position shows 5; both use the rank_4
			// drawable. For example, a top5 item at position 6 shows 5.
			if (data.top5)
			{
				if (position == 0)
				{
					holder.itemRank.setText("1");
					holder.itemRank.setBackgroundResource(R.drawable.rank_1);
				}
				else if (position == 1)
				{
					holder.itemRank.setText("2");
					holder.itemRank.setBackgroundResource(R.drawable.rank_2);
				}
				else if (position == 2)
				{
					holder.itemRank.setText("3");
					holder.itemRank.setBackgroundResource(R.drawable.rank_3);
				}
				else
				{
					if (position == 3)
					{
						holder.itemRank.setText("4");
					}
					else
					{
						holder.itemRank.setText("5");
					}
					holder.itemRank.setBackgroundResource(R.drawable.rank_4);
				}
				holder.itemRank.setVisibility(View.VISIBLE);
			}
			else
			{
				// The badge is hidden explicitly because a recycled view may still show a badge
				// from a top5 row.
				holder.itemRank.setVisibility(View.GONE);
			}

			ImageLoader.getInstance().displayImage(data.logo, holder.itemImg, Constant.getOptions());

			holder.itemText.setText(data.title);

			holder.itemPrice.setText("￥" + data.price + "起");
			holder.itemCoinPrice.setText(data.coinprice + "起");
			holder.itemCoinreturn.setText("￥" + data.coinreturn + "起");

			holder.itemScore.setText("评分：" + data.score);
			holder.itemTurnover.setText("销量：" + data.turnover);

			holder.itemStarlevel.setText(data.starlevel);

			// A distance of 0 hides the text but keeps its space (INVISIBLE rather than GONE), so
			// the row layout does not shift. Any other value, for example 2, shows as 距离：2km.
			if (data.distance == 0)
			{
				holder.itemDistance.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.itemDistance.setText("距离：" + data.distance + "km");
				holder.itemDistance.setVisibility(View.VISIBLE);
			}

			// Only the exact value 是 shows 需预订. Any other value, including null, shows 无预订.
			if ("是".equals(data.isneedbook))
			{
				holder.itemNeedbook.setText("需预订");
			}
			else
			{
				holder.itemNeedbook.setText("无预订");
			}
		}
		return view;
	}
}
