/*
 * Converts dp to pixels by screen density, rounding to nearest: 3dp at density 1.5 is 4.5, and
 * adding 0.5 before truncation gives 5.
 */
package com.velroto.moa.puzzle.until;

import android.content.Context;

/**
 * dp与px转换
 */
public class DensityUtil {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
