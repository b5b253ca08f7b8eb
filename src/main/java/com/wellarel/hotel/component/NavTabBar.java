/*
 * Horizontal row of text tabs in which one tab is marked selected. addNavChildText inflates a tab
 * and tags it with its index, so a click on it calls setSelected. finishAdd runs only once: it
 * gives every tab an equal width and applies the initial selection from mCurSelected. setSelected
 * updates the old and new tab and passes the old and new positions to the listener.
 */
package com.wellarel.hotel.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarel.hotel.R;

/**
 * 
 * NavBar_Tabs 导航标签
 * 
 */

public class NavTabBar extends LinearLayout {

	/**
	 * One-shot guard, so only the first call to finishAdd lays out the tabs.
	 */
	private boolean mFinishAdd = true;
	private Context mContext;

	private OnNavTabBarSelectedListener mOnNavTabBarSelectListener;

	
	/**
	 * Index of the selected tab. setCurSelected changes it without touching any view, so call it
	 * before finishAdd to choose which tab is highlighted first.
	 */
	private int mCurSelected = 0;

	public NavTabBar(Context context) {
		super(context);
		init();
	}

	public NavTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public interface OnNavTabBarSelectedListener {
		void onTabSelected(int oldPosition, int newPosition);
	}

	public void setCurSelected(int mCurSelected) {
		this.mCurSelected = mCurSelected;
	}

	public LinearLayout getNavLayout() {
		return this;
	}

	private void init() {
		mContext = getContext();
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.HORIZONTAL);
	}

	private void addNavChildView(View view) {
		addView(view);
		// The tag is the index the view had when it was inserted, and it is read back on click.
		view.setTag(getChildCount() - 1);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelected((Integer) v.getTag(), true);
			}
		});
	}

	public void addNavChildText(String text) {
		View nvItem = inflate(mContext,
				R.layout.component_navbar_tab_item, null);
		TextView tv = (TextView) nvItem;
		tv.setText(text);
		
		addNavChildView(nvItem);
	}

	public void finishAdd(int tWidth) {
		if (mFinishAdd) {
			mFinishAdd = false;
		} else {
			return;
		}
		int childCount = getChildCount();
		// An empty bar returns here, but the guard is already used up, so later calls do nothing.
		if (childCount == 0)
			return;
		// Integer division drops the remainder: 1000 px over 3 tabs gives 333 px each and leaves 1
		// px unused.
		int tChildWidth = tWidth / childCount;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.setLayoutParams(new LinearLayout.LayoutParams(tChildWidth,
					LayoutParams.FILL_PARENT));
			if (mCurSelected == i) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
	}

	/**
	 * Does nothing when nID is already selected, so a repeated tap does not call the listener. The
	 * listener receives (old, new) before mCurSelected is updated. Only the previously selected
	 * child is cleared.
	 */
	public void setSelected(int nID, boolean notifyListener) {
		if (mCurSelected == nID) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i == nID) {
				child.setSelected(true);
				if (notifyListener && mOnNavTabBarSelectListener != null) {
					mOnNavTabBarSelectListener.onTabSelected(mCurSelected, nID);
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
