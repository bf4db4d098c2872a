package com.cydevan.angrybirdsstella.o4.utils;

import android.content.Context;

public class DisplayUtils {
	/**
	 * Density-independent pixels to pixels, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
