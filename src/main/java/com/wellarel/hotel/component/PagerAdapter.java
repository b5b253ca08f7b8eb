package com.wellarel.hotel.component;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * TransformViewPager的页面适配器
 * 
 */
public abstract class PagerAdapter {

	/** The page keeps its position after a data set change. */
	public static final int POSITION_UNCHANGED = -1;
	/** The page is gone after a data set change and is destroyed. */
	public static final int POSITION_NONE = -2;

	private final DataSetObservable mObservable = new DataSetObservable();

	public abstract int getCount();

	/**
	 * Whether the child view is the page that instantiateItem returned as object.
	 */
	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Adds the page for position to container and returns the object that stands for it.
	 */
	public abstract Object instantiateItem(ViewGroup container, int position);

	/**
	 * Removes the page of object from container.
	 */
	public abstract void destroyItem(ViewGroup container, int position, Object object);

	/**
	 * The new position of a page after a data set change, or POSITION_UNCHANGED /
	 * POSITION_NONE.
	 */
	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}
}
