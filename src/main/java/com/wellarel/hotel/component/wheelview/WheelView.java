/*
 * Draws a vertical wheel by filling an unattached itemsLayout with the item views around
 * currentItem and drawing it shifted by offset. Touch moves go to doScroll, which adds to offset
 * and turns each whole item height passed into a change of currentItem. A fast release starts a
 * Scroller fling, and the animation runnable feeds its movement into doScroll frame by frame. When
 * the fling ends or a drag is released slowly, settle animates offset back to zero, and then
 * scrolling listeners hear of the end.
 */
package com.wellarel.hotel.component.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Vertical wheel that shows the adapter's item views with the current item in the middle. Dragging
 * or flinging moves the items; the wheel then settles so that one item sits in the middle.
 */
public class WheelView extends View {
	/**
	 * Length, in milliseconds, of the animation that centres the nearest item.
	 */
	private static final int SETTLE_DURATION = 300;

	private WheelViewAdapter adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private boolean cyclic = false;
	/** How far, in pixels, the items are moved down from where the current item is centred. */
	private int offset = 0;
	/**
	 * Starts at 1 so the divisions in doScroll and onTouchEvent never divide by zero before the
	 * first measure; buildItems keeps it at least 1.
	 */
	private int itemHeight = 1;

	/** Holds the item views around the current item; it is drawn, never attached. */
	private LinearLayout itemsLayout;
	/**
	 * Pools handed back to the adapter as convertView, so an adapter can reuse views when the
	 * items are rebuilt on each measure and draw.
	 */
	private List<View> itemViews = new ArrayList<View>();
	private List<View> emptyViews = new ArrayList<View>();

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	private float lastTouchY;
	/**
	 * The Scroller's Y at the previous frame. Each frame scrolls by the difference, so both fling
	 * and settle reset it to 0 before starting.
	 */
	private int lastScrollerY;
	/**
	 * dragged means this gesture has moved past the touch slop. scrolling means start listeners
	 * were told and finish listeners not yet. settling means the running animation is the settle,
	 * so its end finishes scrolling instead of settling again.
	 */
	private boolean dragged;
	private boolean scrolling;
	private boolean settling;
	private Paint linePaint = new Paint();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};

	/**
	 * One frame. When a fling ends, or doScroll stops it at an end of a non-cyclic wheel, the
	 * wheel settles; when a settle ends, it reports the finish.
	 */
	private Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			doScroll(scroller.getCurrY() - lastScrollerY);
			lastScrollerY = scroller.getCurrY();
			if (more && !scroller.isFinished()) {
				postOnAnimation(this);
			} else if (settling) {
				settling = false;
				finishScrolling();
			} else {
				settle();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		linePaint.setColor(0xffff7200);
		linePaint.setStrokeWidth(2);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	/**
	 * The old adapter's observer is removed so that its later changes no longer reload this wheel.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reload();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Wraps around on a cyclic wheel; otherwise an index outside the items is ignored. */
	public void setCurrentItem(int index) {
		int item = toIndex(index);
		if (item >= 0) {
			// Dropping the offset jumps straight to the item, centred, with no animation.
			offset = 0;
			setItem(item);
		}
	}

	private void setItem(int item) {
		// Listeners fire only on a real change, but the wheel redraws either way so a new offset
		// is shown.
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** The adapter index shown at a wheel position, or -1 for an empty place. */
	private int toIndex(int position) {
		int count = getItemsCount();
		if (count == 0) {
			return -1;
		}
		if (cyclic) {
			// Java's % keeps the sign, so adding count wraps negative positions: with 5 items,
			// position -1 gives 4 and position 7 gives 2.
			return (position % count + count) % count;
		}
		return position >= 0 && position < count ? position : -1;
	}

	/**
	 * The pools are dropped so views from an old adapter or old data are not handed back; the next
	 * measure rebuilds everything.
	 */
	private void reload() {
		itemsLayout.removeAllViews();
		itemViews.clear();
		emptyViews.clear();
		requestLayout();
		invalidate();
	}

	/** Fills itemsLayout with the views from one above to one below the visible ones, then lays it out. */
	private void buildItems(int widthSpec) {
		itemsLayout.removeAllViews();
		int items = 0;
		int empties = 0;
		// With 5 visible items and currentItem 10, positions 7 to 13 are built: one spare above
		// and one below, so items half scrolled into view are drawn.
		int first = currentItem - visibleItems / 2 - 1;
		for (int position = first; position < first + visibleItems + 2 && adapter != null; position++) {
			int index = toIndex(position);
			View view;
			if (index < 0) {
				// Empty and real views are pooled apart and taken in order, so each slot gets back
				// a view of its own kind.
				view = adapter.getEmptyItem(empties < emptyViews.size() ? emptyViews.get(empties) : null, itemsLayout);
				keep(emptyViews, empties++, view);
			} else {
				view = adapter.getItem(index, items < itemViews.size() ? itemViews.get(items) : null, itemsLayout);
				keep(itemViews, items++, view);
			}
			itemsLayout.addView(view);
		}
		// A bounded width is made exact so every item fills the wheel. The height is unbounded so
		// the layout takes the full height of all its items.
		if (MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED) {
			widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.EXACTLY);
		}
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		if (itemsLayout.getChildCount() > 0) {
			// Every item is taken to be as tall as the first one.
			itemHeight = Math.max(1, itemsLayout.getChildAt(0).getMeasuredHeight());
		}
	}

	private static void keep(List<View> pool, int i, View view) {
		if (i < pool.size()) {
			pool.set(i, view);
		} else {
			pool.add(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		buildItems(widthMeasureSpec);
		// Asks for exactly visibleItems rows of height, subject to the parent's spec.
		setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rebuilt on each draw so the views match currentItem after scrolling.
		buildItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
		int centreTop = (getHeight() - itemHeight) / 2;
		canvas.save();
		// The centred item is child visibleItems/2 + 1, so this puts its top at centreTop plus
		// offset. With height 250, itemHeight 50 and 5 visible items, centreTop is 100 and the
		// shift is 100 - 150 = -50, moving child 3 from 150 to 100.
		canvas.translate(0, centreTop - (visibleItems / 2 + 1) * itemHeight + offset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// Two lines frame the middle row.
		canvas.drawLine(0, centreTop, getWidth(), centreTop, linePaint);
		canvas.drawLine(0, centreTop + itemHeight, getWidth(), centreTop + itemHeight, linePaint);
	}

	/** Moves the items by delta pixels; whole items passed change the current item. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		offset += delta;
		// Rounds to the nearest item. With itemHeight 50 and offset 30, shift is 1 and offset
		// becomes -20, so the previous item becomes current and sits 20 pixels above centre.
		// Moving the items down thus lowers currentItem.
		int shift = Math.round((float) offset / itemHeight);
		offset -= shift * itemHeight;
		int item = currentItem - shift;
		if (cyclic && count > 0) {
			item = toIndex(item);
		} else if (item < 0 || item == 0 && offset > 0) {
			item = 0;
			offset = 0;
			scroller.forceFinished(true);
		} else if (item > count - 1 || item == count - 1 && offset < 0) {
			item = Math.max(0, count - 1);
			offset = 0;
			scroller.forceFinished(true);
		}
		setItem(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// Every event goes to the tracker, which is released on up or cancel.
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any fling or settle at once and keeps the parent from taking the
			// moves.
			removeCallbacks(animation);
			scroller.forceFinished(true);
			settling = false;
			dragged = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			// Past the slop, the drag follows every move. Adding the whole-pixel dy to lastTouchY,
			// rather than setting it to the raw Y, carries the dropped fraction into the next
			// move.
			if (dragged || Math.abs(dy) > touchSlop) {
				if (!dragged) {
					dragged = true;
					startScrolling();
				}
				lastTouchY += dy;
				doScroll(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (dragged && Math.abs(velocity) > minFlingVelocity) {
				lastScrollerY = 0;
				// Flings from 0 with near-unbounded limits; the wheel itself stops at its ends in
				// doScroll.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(animation);
			} else if (scrolling) {
				// A slow drag still ends by centring the nearest item.
				settle();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A tap with no drag. Rows are counted from the top of the centre row: with height
				// 250 and itemHeight 50, a tap at y 20 gives floor(-1.6) = -2, two items above the
				// current one. Empty places are ignored.
				int index = toIndex(currentItem + (int) Math.floor((event.getY() - (getHeight() - itemHeight) / 2f) / itemHeight));
				if (index >= 0) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Scrolls the nearest item into the middle, then reports the end of scrolling. */
	private void settle() {
		// Scrolling by -offset brings offset back to 0. Because settling is set, the animation's
		// end then calls finishScrolling.
		if (offset != 0) {
			settling = true;
			lastScrollerY = 0;
			scroller.startScroll(0, 0, 0, -offset, SETTLE_DURATION);
			postOnAnimation(animation);
		} else {
			finishScrolling();
		}
	}

	/**
	 * Reports the end only once per scroll, just as startScrolling reports the start only once.
	 */
	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
