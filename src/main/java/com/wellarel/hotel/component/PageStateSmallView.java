/*
 * Row of dot images that marks the current page among a set of pages. addPages rebuilds all the
 * dots and lights the focused one. addPage and removeLastPage grow or shrink the row by one and
 * keep mTotalPages in step with the child count. setFocus moves the lit dot, and onScrollResult
 * passes only in-range indices to it.
 */
package com.wellarel.hotel.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellarel.hotel.R;

/**
 * 储存页数及当前页编号数据类
 * 
 */
public class PageStateSmallView extends LinearLayout {

	/**
	 * A value of -1 means no dot is lit.
	 */
	private int curFocusPage = 0;// 当前页码
	private int mTotalPages = 0;// 总页数

	public PageStateSmallView(Context context) {
		super(context);
		init();
	}

	public PageStateSmallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void addPages(int pages, int focus) {
		// Old dots are cleared first, so repeated calls replace the row instead of adding to it. A
		// focus of -1 or past the last page lights no dot, but curFocusPage still keeps that
		// value.
		removeAllViews();
		curFocusPage = focus;
		mTotalPages = pages;
		ImageView child;
		for (int i = 0; i < pages; i++) {
			child = buildPageDot(i + 1);
			if (i == curFocusPage) {
				child.setImageResource(R.drawable.ad_state_focus);
			}
			addView(child);
		}
	}

	public void addPage() {
		// The count goes up before the dot is built, so the new dot gets its 1-based number and,
		// unless it is the first, a left margin.
		addView(buildPageDot(++mTotalPages));
	}

	public void removeLastPage() {
		mTotalPages--;
		removeViewAt(getChildCount() - 1);
	}
	
	public void removeAllPage(){
		// Removes one dot for each counted page and ends with mTotalPages at 0.
		for(int i = mTotalPages;i > 0;i--){
			removeLastPage();
		}
	}
	
	public int getTotalPages(){
		return mTotalPages;
	}

	/**
	 * A page of -1 dims the current dot and then clears the focus to -1. Otherwise the new dot is
	 * lit and the old one dimmed.
	 */
	public void setFocus(int page) {
		if(page == -1){
			ImageView curFocus;
			// Only the old dot is dimmed; when no dot was lit, nothing changes.
			if(curFocusPage != -1){
				curFocus = (ImageView)getChildAt(curFocusPage);
				curFocus.setImageResource(R.drawable.ad_state_normal);
			}
		}else{
			ImageView focus;
			// Focusing the page that is already lit changes no images.
			if (page != curFocusPage) {
				focus = (ImageView) getChildAt(page);
				focus.setImageResource(R.drawable.ad_state_focus);
				ImageView selected;
				if (curFocusPage >= 0) {
					selected = (ImageView) getChildAt(curFocusPage);
					selected.setImageResource(R.drawable.ad_state_normal);
				}
			}
		}
		curFocusPage = page;
	}
	
	public int getCurFocusPage() {
		return curFocusPage;
	}

	public void setCurFocusPage(int curFocusPage) {
		// Changes only the stored index; no dot image is updated.
		this.curFocusPage = curFocusPage;
	}

	/**
	 * page is 1-based. Every dot except the first gets an 8 px left margin, so three dots are
	 * separated by two 8 px gaps.
	 */
	private ImageView buildPageDot(int page) {
		ImageView view = new ImageView(getContext());

		MarginLayoutParams marginLayoutParams = new MarginLayoutParams(
				MarginLayoutParams.WRAP_CONTENT,
				MarginLayoutParams.WRAP_CONTENT);
		if (page != 1) {
			marginLayoutParams.leftMargin = 8;
		}

		LayoutParams lp = new LayoutParams(marginLayoutParams);
		view.setLayoutParams(lp);
		view.setImageResource(R.drawable.ad_state_normal);
		return view;
	}

	/**
	 * 滑动事件处理
	 * 
	 * @param aPageIndex
	 *            屏号
	 */
	public void onScrollResult(int aPageIndex) {
		// Indices outside 0 to mTotalPages-1 are ignored, so a scroll report past the last dot
		// leaves the focus unchanged.
		if (aPageIndex >= 0 && aPageIndex < mTotalPages) {
			setFocus(aPageIndex);
		}
	}
}
