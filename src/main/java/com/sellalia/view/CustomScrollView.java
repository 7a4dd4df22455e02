/*
 * A ScrollView that takes over a touch stream only when it would normally intercept and its
 * gesture detector sees a scroll that is more vertical than horizontal. Sideways drags stay with
 * its children.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.sellalia.utils.DebugLog;

public class CustomScrollView extends ScrollView {
    private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 绘制边缘渐变色消除
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean yl = super.onInterceptTouchEvent(ev);
        boolean scl = gestureDetector.onTouchEvent(ev);

        DebugLog.logInfo("CustomScrollView", "---onInterceptTouchEvent---yl:" + yl + " scl:" + scl);
        // Both values are computed on every call, so the detector sees each event; for example, a
        // move of dx 3, dy 12 can be intercepted, while dx 12, dy 3 cannot.
        return yl && scl;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean suitable = false;
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                suitable = true;
                DebugLog.logInfo("CustomScrollView", "onScroll：true");
            } else {
                suitable = false;
                DebugLog.logInfo("CustomScrollView", "onScroll：false");
            }
            return suitable;
        }
    }
}
