/*
 * Banner pager that shows a list of ad images and turns the page on a timer. addAds fills mItems
 * and installs a new adapter whose pages load each item's logo through ImageLoader and carry the
 * item as their tag for the shared click listener. A Handler reposts runnable every period
 * milliseconds. Touches pause the cycle, lifting the finger restarts it, and clear keeps it from
 * reposting.
 */
package com.wellarel.hotel.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellarel.hotel.R;
import com.wellarel.hotel.bean.AdParam;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 广告滚动
 * 
 *
 */
public class AdScrollView extends TransformViewPager {

	/**
	 * Shared image options: the stub drawable shows while an image loads and when the URI is
	 * empty, and images are cached in memory and on disc.
	 */
	private DisplayImageOptions mOptions;
	private ArrayList<AdParam> mItems = new ArrayList<AdParam>();
	private OnClickListener mOnItemClickListener;
	private ImagePagerAdapter mImagePagerAdapter;
	private Handler mHandler;
	private boolean pause = false;
	private boolean stop = false;
	/**
	 * Delay in milliseconds between automatic page turns.
	 */
	private long period = 5000;
	/**
	 * Moves one page forward, wrapping from the last child back to page 0, then reposts itself.
	 * Once stop or pause is set it returns without reposting, so the chain ends until something
	 * posts it again.
	 */
	Runnable runnable = new Runnable() {

		public void run() {
			if (!stop && !pause) {
				int curItem = getCurrentItem();
				if (curItem == getChildCount() - 1) {
					setCurrentItem(0, 10);
				} else {
					setCurrentItem(curItem + 1, 10);
				}
				mHandler.postDelayed(runnable, period);
			}
		}
	};

	public AdScrollView(Context context) {
		super(context);
		init();
	}

	public AdScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_def)
				.showImageForEmptyUri(R.drawable.ic_def).cacheInMemory(true)
				.cacheOnDisc(true).build();
		mHandler = new Handler();
	}

	/**
	 * 增加广告信息
	 * 
	 * @param ad
	 */
	public void addAds(ArrayList<AdParam> ad,boolean running) {
		// An empty list is ignored, and the current ads and timer are left as they are.
		if (ad.size() != 0) {
			if (mItems.size() > 0) {
				mItems.clear();
			}
			mItems.addAll(ad);
			// An offscreen limit equal to the item count keeps every page instantiated rather than
			// destroying and rebuilding pages while swiping.
			setOffscreenPageLimit(mItems.size());
			mImagePagerAdapter = new ImagePagerAdapter();
			setAdapter(mImagePagerAdapter);
			// running tells whether the timer chain is already posted. When it is false, the first
			// turn is scheduled one period from now; otherwise no second chain is started.
			if(!running){
				mHandler.postDelayed(runnable, period);
			}
		}
	}

	/**
	 * Each page is the inflated fragment_ad layout, used directly as an ImageView, and that view
	 * is also the key object handed back to the pager.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		public int getCount() {
			return mItems.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		public Object instantiateItem(ViewGroup container, int position) {
			View v = LinearLayout.inflate(getContext(), R.layout.fragment_ad, null);
			ImageView imageView = (ImageView) v;
			ImageLoader.getInstance().displayImage(mItems.get(position).logo,
					imageView, mOptions);
			container.addView(v);
			// The tag lets the click listener read which AdParam was tapped.
			v.setTag(mItems.get(position));
			v.setOnClickListener(mOnItemClickListener);
			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Asks the parent not to intercept, so an enclosing scrolling container does not take
		// horizontal swipes away from the banner.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Down and move events pause auto-scrolling. Up or cancel clears the pause and restarts a
		// full period, so a page never turns right after the finger lifts.
		if (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_UP) {
			insideResume();
		} else {
			pause();
		}
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * 保持下一个的图片属于前一个，不被最后一个覆盖
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Swaps the drawing slots of the current item and the last slot, so the current page is
		// drawn last and sits on top. For example, with four children and current item 1, slot 1
		// maps to 3, slot 3 maps to 1, and slots 0 and 2 stay the same.
		int ret;
		if (i == getCurrentItem()) {
			ret = childCount - 1;
		} else if (i == childCount - 1) {
			ret = getCurrentItem();
		} else {
			ret = i;
		}
		return ((LayoutParams) mDrawingOrderedChildren.get(ret).getLayoutParams()).childIndex;
	}

	/**
	 * 设置点击监听
	 * 
	 * @param onClickListener
	 */
	public void setOnItemClickListener(OnClickListener onClickListener) {
		this.mOnItemClickListener = onClickListener;
	}

	public void clear() {
		// Only sets stop, and the next run then returns without reposting. Neither resume method
		// resets stop.
		stop = true;
	}

	public void pause() {
		pause = true;
	}

	private void insideResume() {
		pause = false;
		// Removing any pending run first leaves a single chain of callbacks.
		mHandler.removeCallbacks(runnable);
		mHandler.postDelayed(runnable, period);
	}

	public void resume() {
		pause = false;
		mHandler.removeCallbacks(runnable);
		// Unlike insideResume, the next turn comes after 100 ms instead of a full period.
		mHandler.postDelayed(runnable, 100);
	}

}
