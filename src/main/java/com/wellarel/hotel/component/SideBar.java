package com.wellarel.hotel.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellarel.hotel.R;

/**
 * 城市列表右侧的字母索引条
 * 
 */
public class SideBar extends View {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener mListener;
	/** Index of the letter under the finger, -1 when not touched. */
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(getResources().getDimension(R.dimen.sidebar_text_size));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		mListener = l;
	}

	/**
	 * The letters share the height evenly, top to bottom; the touched one is highlighted.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float itemHeight = (float) getHeight() / LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			mPaint.setColor(i == mChoose ? 0xff3399ff : 0xff666666);
			canvas.drawText(LETTERS, i, i + 1, getWidth() / 2f, itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2,
					mPaint);
		}
	}

	/**
	 * Touching or dragging reports the letter under the finger each time it changes.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
		} else {
			int index = (int) (event.getY() / getHeight() * LETTERS.length());
			if (index != mChoose && index >= 0 && index < LETTERS.length()) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS.substring(index, index + 1));
				}
			}
		}
		invalidate();
		return true;
	}
}
