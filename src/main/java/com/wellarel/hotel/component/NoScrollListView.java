package com.wellarel.hotel.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：高度包含全部行，放在滚动页面中使用
 * 
 */
public class NoScrollListView extends ListView {

	/**
	 * The height spec that makes a list or grid measure all its rows.
	 */
	static final int EXPANDED_HEIGHT_SPEC = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, EXPANDED_HEIGHT_SPEC);
	}
}
