/*
 * Sets up to four compound drawables on a TextView by resource id, loading each one at its own
 * size. An id of 0 clears that side.
 */
package com.sellalia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * 给 TextView / RadioButton 设置四周的图标，参数为 drawable 资源 id，0 表示该位置不放图标
 */
public class DrawableUtils {

	public static void setCompoundDrawables(Context context, TextView view, int left, int top, int right, int bottom) {
		view.setCompoundDrawables(load(context, left), load(context, top), load(context, right), load(context, bottom));
	}

	// 按图标本身大小设置边界，setCompoundDrawables 需要边界才会显示
	private static Drawable load(Context context, int resId) {
		// 0 is never looked up, so it clears the slot instead of failing the resource lookup.
		if (resId == 0) {
			return null;
		}
		Drawable drawable = ContextCompat.getDrawable(context, resId);
		if (drawable != null) {
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		return drawable;
	}
}
