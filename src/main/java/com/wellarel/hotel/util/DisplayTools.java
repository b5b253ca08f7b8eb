/*
 * Reports screen size and density from BootApp.getMetrics() and converts between dp and px. It
 * also measures text width in pixels for a size given in sp. Each method reads the metrics again
 * at call time.
 */
package com.wellarel.hotel.util;

import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.wellarel.hotel.BootApp;

public class DisplayTools {
    public static float getDensity() {
        return BootApp.getMetrics().density;
    }

    public static int getScreenHeight() {
        return BootApp.getMetrics().heightPixels;
    }

    public static float getScreenWidth() {
        return BootApp.getMetrics().widthPixels;
    }

    public static int convertDp2Px(double dip) {
        final float scale = BootApp.getMetrics().density;
        // Rounds half away from zero. At density 2.0, 1.3 dp gives 2.6 + 0.5 = 3.1, so 3; -1.3
        // gives -3.1, so -3, because the int cast truncates toward zero.
        return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
    }

    public static int convertPx2Dp(int px) {
        final float scale = BootApp.getMetrics().density;
        // Float division followed by the same rounding: 5 px at density 2.0 gives 2.5 + 0.5 = 3.0,
        // so 3 dp.
        return (int) (px / scale + (px >= 0 ? 0.5f : -0.5f));
    }
    
    /**
	 * 这里进行pad和手机的区分，通过屏幕的大小来进行区分，设定6英寸为界限
	 * 
	 * @return 屏幕对角线不小于6英寸时为true
	 */
	public static final boolean isPad() {
		DisplayMetrics metric = BootApp.getMetrics();
		float width = metric.widthPixels;
		float height = metric.heightPixels;
		// Inches per axis are pixels divided by dpi. For example, 1080/400 = 2.7 and 1920/400 =
		// 4.8 give sqrt(7.29 + 23.04) ≈ 5.51, which is below 6, so the result is false.
		double x = Math.pow(width / metric.xdpi, 2.d);
		double y = Math.pow(height / metric.ydpi, 2.d);
		double screenInches = Math.sqrt(x + y);
		double min = 6.d;
		return screenInches >= min;
	}
	
	/**
	 * 计算指定字符串的宽度
	 * 
	 * @param str
	 * @param size
	 *            字符串Size (sp)
	 * @return 宽度(px)
	 */
	public static float getTextWidth(String str, float size) {
		TextPaint fontPaint = new TextPaint();
		// scaledDensity includes the user's font-scale setting, so the width grows with the system
		// text size; the new TextPaint measures with its default typeface.
		float fontScale = BootApp.getMetrics().scaledDensity;
		fontPaint.setTextSize(size * fontScale);
		return fontPaint.measureText(str);
	}
    

}
