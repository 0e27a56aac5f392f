/*
 * Converts dp to pixels by display density, rounding half up for non-negative values, so 11 dp at
 * density 1.5 gives 17.
 */
package com.belretro.androidcore.util;

import android.content.Context;

/**
 * dp与像素的换算
 */
public final class DensityUtil
{
	public static int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dipToPx(Context context, int dpValue)
	{
		return dip2px(context, dpValue);
	}
}
