/*
 * Horizontal scroller that reports scrolling to its hosting activity so that several rows can move
 * together, with the last touched instance acting as the driver. A touch registers this view as
 * the activity's scrollView. Later scroll changes from that view go to syncScroll and skip the
 * base handler, while other instances scroll normally.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.activity.HybjActivity;

public class HScrollViewContract extends HorizontalScrollView
{
	private final HybjActivity activity;
	/**
	 * The context must be an HybjActivity; any other context makes the cast throw in every
	 * constructor.
	 */
	public HScrollViewContract(Context context, AttributeSet attrs,
							   int defStyle)
	{
		super(context, attrs, defStyle);
		activity = (HybjActivity) context;
	}

	public HScrollViewContract(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		activity = (HybjActivity) context;
	}

	public HScrollViewContract(Context context)
	{
		super(context);
		activity = (HybjActivity) context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		activity.scrollView = this;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		if (activity.scrollView == this) {
			activity.syncScroll(l, t, oldl, oldt);
		} else {
			super.onScrollChanged(l, t, oldl, oldt);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}
}
