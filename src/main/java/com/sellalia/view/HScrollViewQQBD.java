/*
 * Horizontal scroller that tells a listener whether it sits at the left edge, at the right edge,
 * has just left the right edge, or is between the edges. The right edge is the first child's width
 * minus this view's width, so the view needs a child before any scroll event reaches it. A first
 * onScrollStart is sent after the first layout that runs while a listener is set.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HScrollViewQQBD extends HorizontalScrollView {
	
	public HScrollViewQQBD(Context context) {
		super(context);
	}

	public HScrollViewQQBD(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HScrollViewQQBD(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    private ScrollStateListener listener;

    public interface ScrollStateListener {
        void onScrollStart();

        void onScrolling();

        void onScrollEnd();

        void onScrollLeave();
    }

    public void setScrollStateListener(ScrollStateListener listener) {
        this.listener = listener;
    }

    /**
     * 标志位，保证布局完成后的初始回调只执行一次
     */
    private boolean initialCallbackPending = true;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        dispatchInitialLayout();
    }

    private void dispatchInitialLayout() {
        if (listener != null && initialCallbackPending) {
            listener.onScrollStart();
            
            initialCallbackPending = false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (listener != null) {
            if (l == 0) {
                listener.onScrollStart();
            }

            // Example: a child 1000 wide in a view 400 wide puts the edge at 600. Scrolling from
            // 600 to 580 fires both onScrollLeave and onScrolling in one call, while reaching 600
            // fires onScrollEnd. A child narrower than the view makes the edge negative, so l of 0
            // fires both start and end.
            boolean shouldEnd = l >= (getChildAt(0).getWidth() - getWidth());
            if (shouldEnd) {
                listener.onScrollEnd();
            }

            boolean shouldLeave = oldl >= (getChildAt(0).getWidth() - getWidth()) && l < (getChildAt(0).getWidth() - getWidth());
            if (shouldLeave) {
                listener.onScrollLeave();
            }

            boolean shouldScroll = l != 0 && oldl <= (getChildAt(0).getWidth() - getWidth()) && l < (getChildAt(0).getWidth() - getWidth());
            if (shouldScroll) {
                listener.onScrolling();
            }
        }
    }
}
