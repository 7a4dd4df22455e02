/*
 * Horizontal scroller that keeps a list of linked scrollers at the same offset and records the
 * last touched one in the fragment's bodyScrollView. setViews must be called first; until then,
 * touches only get base handling and scroll changes are ignored.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.sellalia.fragment.CombinationFragment;

import java.util.List;

public class HScrollViewZHSB extends HorizontalScrollView {
	private List<HScrollViewZHSB> linkedViews;
	CombinationFragment fragment;

	public HScrollViewZHSB(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HScrollViewZHSB(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HScrollViewZHSB(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(null != fragment){
			fragment.bodyScrollView = this;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		Log.d("坐标数据", "===oldx:"+oldx+"===oldy:"+oldy+"===newX:"+x+"===newY:"+y);
		if (linkedViews != null) {
			// Each scrollTo calls back into that linked view's own onScrollChanged, which does the
			// same, and the echo stops because scrollTo only reports a change when the position
			// moves. Only this view's own entry reaches the base handler.
			for (View view : linkedViews) {
				if (HScrollViewZHSB.this == view) {
					HScrollViewZHSB.super.onScrollChanged(x, y, oldx, oldy);
				} else {
					view.scrollTo(x, y);
				}
			}
		}
	}

	public void setViews(List<HScrollViewZHSB> linkedViews,CombinationFragment fragment) {
		this.linkedViews = linkedViews;
		this.fragment=fragment;
	}

}
