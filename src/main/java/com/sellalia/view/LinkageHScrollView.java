/*
 * Horizontal scroll view that reports every scroll position change to one ScrollListener, passing
 * itself with the new and old offsets so the listener can align other views.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class LinkageHScrollView extends HorizontalScrollView {

    /**
     * Only one listener is held: setting another replaces it, and null stops the reports.
     */
    private ScrollListener listener = null;

    public LinkageHScrollView(Context context) {
        super(context);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollViewListener(ScrollListener listener) {
        this.listener = listener;
    }

    public interface ScrollListener {
        void onScrolled(LinkageHScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Base handling runs first, so the listener sees the view already at offset l.
        super.onScrollChanged(l, t, oldl, oldt);

        if (listener != null)
            listener.onScrolled(this, l, t, oldl, oldt);
    }
}
