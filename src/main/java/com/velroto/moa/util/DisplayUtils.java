/*
 * Converts density-independent pixels to pixels; both methods pass their arguments unchanged to
 * DensityUtil.dip2px.
 */
package com.velroto.moa.util;

import android.content.Context;

import com.velroto.moa.puzzle.until.DensityUtil;

/**
 * 屏幕尺寸换算
 */
public class DisplayUtils {

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}

	public static int dp2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}
}
