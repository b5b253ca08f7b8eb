/*
 * Lists filter names, each paired with the value currently chosen for it, which starts as 全部 for
 * every entry. mSelectData runs parallel to mData by index. Both setters update it and then
 * refresh the list.
 */
package com.wellarel.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellarel.hotel.R;

public class FilterFirstAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mData;
	private String[] mSelectData;

	public FilterFirstAdapter(Context context, String[] aData) {
		mContext = context;
		mData = aData;
		// mSelectData is only created for a non-null array, so both setters need an adapter built
		// with one.
		if (aData != null) {
			mSelectData = new String[aData.length];

			for (int i = 0; i < aData.length; i++) {
				mSelectData[i] = "全部";
			}
		}
	}

	/**
	 * pos must be a valid index into mData.
	 */
	public void setSelectData(int pos, String s) {
		mSelectData[pos] = s;
		notifyDataSetChanged();
	}

	/**
	 * Copies s element by element up to this adapter's length, so s must be at least that long;
	 * any extra entries are ignored.
	 */
	public void setSelectDatas(String[] s) {
		for (int i = 0; i < mSelectData.length; i++) {
			mSelectData[i] = s[i];
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_filter_f, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.item_text);
		text.setText(mData[position]);
		TextView text_select = (TextView) convertView
				.findViewById(R.id.item_text_select);
		text_select.setText(mSelectData[position]);

		return convertView;
	}
}
