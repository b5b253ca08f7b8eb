package com.wellarel.hotel.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右侧带图标的输入框，点击右侧图标时回调
 * 
 */
public class IconEditText extends EditText {

	private OnClickListener mOnRightIconClickListener;

	public IconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRightIconClickListener(OnClickListener l) {
		mOnRightIconClickListener = l;
	}

	/**
	 * A touch that ends on the right compound drawable calls the right icon listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (event.getAction() == MotionEvent.ACTION_UP && right != null && mOnRightIconClickListener != null) {
			int iconRight = getWidth() - getPaddingRight();
			if (event.getX() <= iconRight && event.getX() >= iconRight - right.getBounds().width()) {
				mOnRightIconClickListener.onClick(this);
			}
		}
		return super.onTouchEvent(event);
	}
}
