/*
 * Horizontal scroller that copies each of its scroll changes to every other view in the list given
 * to setViews. The base onScrollChanged runs only when the list contains this view, and nothing
 * happens while no list is set.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.List;

public class HScrollViewZx extends HorizontalScrollView {
	private List<HScrollViewZx> linkedViews;

	public HScrollViewZx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		if (linkedViews != null) {
			for (View view : linkedViews) {
				if (HScrollViewZx.this == view) {
					HScrollViewZx.super.onScrollChanged(x, y, oldx, oldy);
				} else {
					view.scrollTo(x, y);
				}
			}
		}
	}

	public void setViews(List<HScrollViewZx> linkedViews) {
		this.linkedViews = linkedViews;
	}

}
