/*
 * Horizontal scroll view that copies every scroll position change to one linked view through
 * scrollTo. setLinkageScrollView must be called before the first scroll, because onScrollChanged
 * uses linkedView directly.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * @brief 该版本的 LinkageHScrollView 对外和内部都只提供一个关联 HrizontalScrollView
 */

public class MLinkageHScrollView extends HorizontalScrollView {
    private MLinkageHScrollView linkedView = null; // 关联滑动控件

    public MLinkageHScrollView(Context context) {
        super(context);
    }

    public MLinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLinkageScrollView(MLinkageHScrollView linkedView) {
        this.linkedView = linkedView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // When two views are linked to each other, the partner's scrollTo fires its
        // onScrollChanged, which scrolls this view back to the same position; scrollTo does
        // nothing when the position is unchanged, so the exchange stops there.
        if (this != linkedView)
            linkedView.scrollTo(l, t);
        else super.onScrollChanged(l, t, oldl, oldt);
    }
}
