/*
 * Supplies PullToRefreshBase with a ScrollView and answers its two readiness checks from the
 * scroll position alone: the start check holds at scrollY 0, and the end check holds once the
 * visible window reaches the bottom of the first child.
 */
package com.sellalia.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView: the header opens when the content is scrolled to its top,
 * the footer when it is scrolled to its bottom.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // Stretches a child shorter than the ScrollView to the ScrollView's full height.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View content = scrollView.getChildAt(0);
        // No child counts as already at the end. Example: scrollY 300 plus a height of 500 reaches
        // a child 800 tall, so the end is ready.
        return content == null || scrollView.getScrollY() + scrollView.getHeight() >= content.getHeight();
    }
}
