/*
 * Horizontal scroll view that works only inside MTxbjActivity: each constructor casts the context
 * to it, which throws ClassCastException for any other context. A touch marks this view as the
 * activity's currentScroll. Only that view forwards its scroll changes to the activity's
 * syncScroll.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.activity.MTxbjActivity;

public class MCHScrollView extends HorizontalScrollView {
    private final MTxbjActivity activity;
    public MCHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity=(MTxbjActivity)context;
    }

    public MCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity=(MTxbjActivity)context;
    }

    public MCHScrollView(Context context) {
        super(context);
        activity=(MTxbjActivity)context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Set on every touch event before anything else, so the most recently touched view is the
        // one whose scrolls are forwarded.
        activity.currentScroll=this;
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
                // performClick on finger lift gives click listeners and accessibility services a
                // click event.
                performClick();
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The driving view skips the base onScrollChanged; views moved through syncScroll take the
        // else branch and run only the base handling, so they do not forward back.
        if(activity.currentScroll==this)
            activity.syncScroll(x, y, oldx, oldy);
        else
            super.onScrollChanged(x, y, oldx, oldy);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

}
