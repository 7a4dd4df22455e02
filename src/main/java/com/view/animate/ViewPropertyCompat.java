/*
 * Sets a view's horizontal translation, routing through an AnimatorProxy wrapper before API 11 and
 * through View.setTranslationX from API 11 on.
 */
package com.view.animate;

import android.view.View;

import com.view.animate.proxy.AnimatorProxy;

public final class ViewPropertyCompat
{
	public static void setViewTranslationX(View v, float value)
	{
		if (AnimatorProxy.IS_PRE_HONEYCOMB)
        {
            AnimatorProxy proxy = AnimatorProxy.wrap(v);
            proxy.setTranslationX(value);
        }
        else
        {
            HoneycombTranslator.applyTranslationX(v, value);
        }
	}
	
	/**
	 * The nested class keeps the API 11 call apart so it is only loaded on that branch.
	 */
	private static final class HoneycombTranslator
    {
        static void applyTranslationX(View v, float value)
        {
            v.setTranslationX(value);
        }
    }
}
