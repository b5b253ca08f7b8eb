/*
 * Lists comments, and shows a single "no comments" placeholder row when the list is null or empty.
 * getCount, getItem and getItemViewType all test that same empty condition: an empty list yields
 * one row of type 0, and a non-empty one yields one type-1 row per comment. getView inflates the
 * matching layout. For a comment it fills the ratings, avatar, masked commenter name, time, text,
 * an optional seller reply and an optional image grid, whose taps open ImageViewerActivity at the
 * tapped image.
 */
package com.wellarel.hotel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.activity.ImageViewerActivity;
import com.wellarel.hotel.bean.Comment;
import com.wellarel.hotel.component.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Comment> mData;

	public CommentAdapter(Context context, ArrayList<Comment> aData) {
		mContext = context;
		mData = aData;
	}

	/**
	 * Copies into the existing list instead of keeping the argument, so a list shared with the
	 * caller changes in place. Unlike addData, it needs mData to be non-null.
	 */
	public void setData(ArrayList<Comment> datas) {
		mData.clear();
		mData.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * Appends, first creating the list if the constructor was given null.
	 */
	public void addData(ArrayList<Comment> aParam) {
		if (mData == null) {
			mData = new ArrayList<Comment>();
		}
		mData.addAll(aParam);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 1 when there is no data so getView can show the placeholder row.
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
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep recycled views with their own layout: 0 is the placeholder and 1 is a
		// comment row.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if (viewType == 0) {
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.component_no_data, null);
				convertView.setBackgroundColor(Color.WHITE);
			}

			TextView text = (TextView) convertView
					.findViewById(R.id.textView_no_data_desc);
			text.setText("暂无评论");
		} else {
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext,
						R.layout.list_item_comment, null);
			}

			final Comment comment = mData.get(position);

			// 服务评论
			RatingBar rating_service = (RatingBar) convertView
					.findViewById(R.id.item_comment_service_rating);
			// Both bars use starTotal as the number of stars and the comment's own score as the
			// rating.
			rating_service.setNumStars(comment.starTotal);
			rating_service.setRating(comment.kfstars);

			// 描述评论
			RatingBar rating_des = (RatingBar) convertView
					.findViewById(R.id.item_comment_des_rating);
			rating_des.setNumStars(comment.starTotal);
			rating_des.setRating(comment.remarkstars);

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.ic_head_default)
					.showImageForEmptyUri(R.drawable.ic_head_default)
					.cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader.getInstance().displayImage(
					comment.logo,
					(RoundImageView) convertView
							.findViewById(R.id.item_comment_headicon), options);
			// Keeps only the first character plus **, so abc becomes a**. A null or empty
			// commenter throws inside the try and leaves ***.
			String name = "***";
			try {
				name = comment.commenter.substring(0, 1) + "**";
			} catch (Exception e) {
			}
			// 评论者
			TextView text_commenter = (TextView) convertView
					.findViewById(R.id.item_comment_name);
			text_commenter.setText(name);

			// 评论时间
			TextView text_commenttime = (TextView) convertView
					.findViewById(R.id.item_comment_time);
			text_commenttime.setText(comment.commenttime);

			// 用户评论内容
			TextView text_content = (TextView) convertView
					.findViewById(R.id.item_comment_user_content);
			text_content.setText(comment.content);

			// Both the header and the reply view are set in each branch because a recycled row may
			// still carry the previous comment's visibility.
			if (comment.reback != null && !"".equals(comment.reback)) {
				// 商家回复内容
				TextView text_seller_content = (TextView) convertView
						.findViewById(R.id.item_comment_seller_content);
				text_seller_content.setText(comment.reback);
				convertView.findViewById(R.id.item_comment_seller).setVisibility(
						View.VISIBLE);
				convertView.findViewById(R.id.item_comment_seller_content)
						.setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.item_comment_seller).setVisibility(View.GONE);
				convertView.findViewById(R.id.item_comment_seller_content)
						.setVisibility(View.GONE);
			}

			GridView gv = (GridView) convertView.findViewById(R.id.item_gridview);
			// 九宫格图片
			if (comment.comimagelist != null
					&& comment.comimagelist.size() != 0) {
				// Each bind sets a new CommentPicAdapter and listener, so a recycled row never
				// keeps the previous comment's images. The click position is the image index
				// within the grid, not the list row.
				gv.setVisibility(View.VISIBLE);
				gv.setAdapter(new CommentPicAdapter(mContext,
						comment.comimagelist));

				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(mContext,
								ImageViewerActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("urls", comment.comimagelist);
						mContext.startActivity(intent);
					}
				});

			} else {
				gv.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

}
