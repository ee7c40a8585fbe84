/*
 * Converts between dp and pixels with the display density of the context's resources, rounding the
 * result to the nearest int.
 */
package com.pridavio.rrhl.util;

import android.content.Context;

public class DensityUtils {

	/**
	 * dp 转为像素
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
		// 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 像素转为 dp
	 */
	public static int px2dp(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}
}
