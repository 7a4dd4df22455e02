/*
 * Reports, after each finger lift, whether the scroll view ended at the bottom, at the top or in
 * between. getView must be called once the child is in place: it binds the first child and
 * installs the touch listener and a Handler. On ACTION_UP the touch listener posts message 1 with
 * a 500 ms delay so a fling can settle. The Handler then compares the child's height with the
 * scroll position and calls one ScrollStateListener method. Without a getView call that finds a
 * child, no callback is ever made.
 */
package com.sellalia.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * scroll view for lazy loading
 */
public class LazyScrollView extends ScrollView {

    private static final String TAG = LazyScrollView.class.getSimpleName();

    private View contentView;
    private ScrollStateListener scrollListener;

    /**
     * Built with the no-argument constructor, so it runs messages on the Looper of the thread that
     * calls getView.
     */
    private Handler handler;

    public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyScrollView(Context context) {
        super(context);
    }

    /**
     * View declares these protected; overriding them as public lets other classes read the scroll
     * range and offset.
     */
    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    //perform click event
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    //message handler & monitor
    private void setupListeners() {
        setOnTouchListener(touchListener);

        //message Handler definition
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Bottom is tested first, so a child no taller than the view reports
                        // bottom even at scrollY 0; child 2000, view 800 and scrollY 1200 give
                        // 2000 <= 2000, bottom.
                        if (contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
                            if (scrollListener != null)
                                scrollListener.onScrollToBottom();
                        } else if (getScrollY() == 0) {
                            if (scrollListener != null)
                                scrollListener.onScrollToTop();
                        } else {
                            if (scrollListener != null)
                                scrollListener.onScrolling();
                        }
                        break;
                }
            }
        };
    }

    //touch event call
    private final OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // handler is built only when contentView is non-null, so this check also
                    // ensures handler exists.
                    if (contentView != null && scrollListener != null)
                        handler.sendMessageDelayed(handler.obtainMessage(1), 500);
                    v.performClick();
                    break;
            }
            // Returning false lets ScrollView handle the touch itself, so scrolling and flinging
            // keep working.
            return false;
        }
    };

    //binds the first child and installs the listeners
    public void getView() {
        // Each call builds a new Handler; messages already queued are still handled by the earlier
        // one.
        contentView = getChildAt(0);
        if (contentView != null)
            setupListeners();
    }

    public void setOnScrollListener(ScrollStateListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    //call Back interface to be called in parent component
    public interface ScrollStateListener {
        void onScrollToBottom();
        void onScrollToTop();
        void onScrolling();
    }
}
