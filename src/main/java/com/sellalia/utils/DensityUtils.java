/*
 * Unit conversions based on the current display metrics, and reading system bar heights by name.
 * Every method reads the metrics from the given context on each call, so results follow
 * configuration changes such as a font scale change. Nothing is cached between calls.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp / sp / px 换算，按当前屏幕的 DisplayMetrics
 */
public class DensityUtils {

	/**
	 * dp 转 px，四舍五入，如密度 3 时 10dp 为 30px
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results to the nearest pixel: at density
		// 2.75, 10dp is 27.5, which gives 28.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转 sp，按字体缩放比例
	 */
	public static float pxToSp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// No rounding; the result is a float. With a font scale of 1.15, 23px gives 20sp.
		return pxValue / fontScale;
	}

	/**
	 * 状态栏高度(px)，取不到时为 0
	 */
	public static int getStatusBarHeight(Context context) {
		return getDimensionPixelSize(context, "status_bar_height");
	}

	/**
	 * 导航栏高度(px)，取不到时为 0
	 */
	public static int getNavigationBarHeight(Context context) {
		return getDimensionPixelSize(context, "navigation_bar_height");
	}

	private static int getDimensionPixelSize(Context context, String name) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier(name, "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimen, and that case yields 0
		// rather than a lookup.
		return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
	}
}
