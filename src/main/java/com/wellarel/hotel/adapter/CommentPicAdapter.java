/*
 * Feeds one comment's image URLs to a grid, one cell per URL. Each image is loaded through the
 * ImageLoader singleton using the shared Constant.getOptions display settings.
 */
package com.wellarel.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wellarel.hotel.R;
import com.wellarel.hotel.base.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 评论相册
 */
public class CommentPicAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> pics;

	public CommentPicAdapter(Context context, ArrayList<String> pics) {
		this.pics = pics;
		mContext = context;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so the caller's later changes appear
	 * on the next refresh.
	 */
	public void setData(ArrayList<String> aDatas) {
		this.pics = aDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index pics directly, so they are only
		// reached when the count is above zero.
		if (pics == null || pics.size() == 0)
			return 0;
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(mContext, R.layout.gird_item_comment_pic, null);
		}
		String data = pics.get(position);
		ImageView imageView = (ImageView) view.findViewById(R.id.gird_item_image);
		ImageLoader.getInstance().displayImage(data, imageView, Constant.getOptions());
		return view;
	}
	
}
