/*
 * Row of up to four items, each showing a label and a count, with one item selected.
 * addNavChildText inflates one item per label, stores it in mView and wires its click to
 * setSelected. setCount later writes the counts into each item's count text. When the selection
 * changes, only the old and new items are updated, and the listener gets the new position first.
 */
package com.wellarel.hotel.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarel.hotel.R;

/**
 * 
 * 导航标签
 * 
 */

public class NavTabBar_Comment extends LinearLayout {

	private Context mContext;
	private LayoutInflater mInflater;
	private OnNavTabBarSelectedListener mOnNavTabBarSelectListener;
	private int mCurSelected = 0;
	private int height;
	private int padding;
	private int[] mTextColorState = { 0xff333333, 0xff099fde };
	/**
	 * Four fixed slots. addNavChildText must get at most four labels, and setCount and setSelected
	 * read these slots, so the items must be added first.
	 */
	private View[] mView;

	public NavTabBar_Comment(Context context) {
		super(context);
		init();
	}

	public NavTabBar_Comment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public interface OnNavTabBarSelectedListener {
		void onTabSelected(int newPosition, int oldPosition);
	}

	public void setCurSelected(int mCurSelected) {
		this.mCurSelected = mCurSelected;
	}

	private void init() {
		mContext = getContext();
		mView = new View[4];
		height = (int) mContext.getResources().getDimension(
				R.dimen.navtab_height);
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10, getResources().getDisplayMetrics());

		// The weight sum is fixed at 4 to match the four slots.
		setWeightSum(4.0f);
		mInflater = LayoutInflater.from(mContext);
	}

	public void addNavChildText(String[] texts) {
		for (int i = 0; i < texts.length; i++) {
			View view = mInflater.inflate(
					R.layout.component_navbar_comment_item, this, false);
			final TextView tv = (TextView) view.findViewById(R.id.item_text);
			tv.setText(texts[i]);
			addView(view);
			view.setTag(i);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setSelected((Integer) v.getTag(), true);
				}
			});
			mView[i] = view;
			// The item that matches mCurSelected starts selected, so call setCurSelected before
			// this method to change the first highlighted item.
			if(i == mCurSelected){
				mView[i].setSelected(true);
			}
		}
	}

	public void setCount(int[] count) {
		// Stops at the shorter of the slots and the counts; for example, {3, 0} writes (3) and (0)
		// into the first two items.
		for (int i = 0; i != mView.length && i < count.length; i++) {
			TextView tv_count = (TextView) mView[i]
					.findViewById(R.id.item_text_count);
			tv_count.setText("(" + count[i] + ")");
		}
	}

	/**
	 * Selecting the current item does nothing. The listener arguments are (new, old), the reverse
	 * of NavTabBar's listener.
	 */
	public void setSelected(int nID, boolean notifyListener) {
		if (mCurSelected == nID) {
			return;
		}
		for (int i = 0; i < mView.length; i++) {
			View child = mView[i];
			if (i == nID) {
				child.setSelected(true);
				if (notifyListener && mOnNavTabBarSelectListener != null) {
					mOnNavTabBarSelectListener.onTabSelected(nID, mCurSelected);
				}
			} else {
				if (i == mCurSelected) {
					child.setSelected(false);
				}
			}
		}
		mCurSelected = nID;
	}

	public int getCurrentSelectedPosition() {
		return mCurSelected;
	}

	public void setOnNavTabSelectedListener(
			OnNavTabBarSelectedListener onNavTabBarSelectedListener) {
		this.mOnNavTabBarSelectListener = onNavTabBarSelectedListener;
	}
}
