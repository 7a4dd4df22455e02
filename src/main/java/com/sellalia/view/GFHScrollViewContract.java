/*
 * A horizontal scroll view tied to the QLGFHysxFragment at index 2 of the host QLGFMainActivity's
 * fragment list. Touching a view records it as the fragment's headerScrollView. Only that recorded
 * view passes its scroll changes to the fragment's syncScroll, so the most recently touched view
 * drives the synchronisation. All three constructors repeat the same lookup; outside that
 * activity, or when index 2 holds another fragment type, the link stays null.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.gf.qlgfhome.fragment.QLGFHysxFragment;

public class GFHScrollViewContract extends HorizontalScrollView {
    private QLGFHysxFragment hysxFragment;

    public GFHScrollViewContract(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (context instanceof QLGFMainActivity) {
            QLGFMainActivity activity = (QLGFMainActivity) context;
            BaseFragment fragment = activity.fragments.get(2);
            if (fragment instanceof QLGFHysxFragment) {
                hysxFragment = (QLGFHysxFragment) fragment;
            }
        }
    }

    public GFHScrollViewContract(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof QLGFMainActivity) {
            QLGFMainActivity activity = (QLGFMainActivity) context;
            BaseFragment fragment = activity.fragments.get(2);
            if (fragment instanceof QLGFHysxFragment) {
                hysxFragment = (QLGFHysxFragment) fragment;
            }
        }
    }

    public GFHScrollViewContract(Context context) {
        super(context);
        if (context instanceof QLGFMainActivity) {
            QLGFMainActivity activity = (QLGFMainActivity) context;
            BaseFragment fragment = activity.fragments.get(2);
            if (fragment instanceof QLGFHysxFragment) {
                hysxFragment = (QLGFHysxFragment) fragment;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded on every touch event, before the action is checked, so any touch makes this the
        // driving view.
        hysxFragment.headerScrollView = GFHScrollViewContract.this;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Views that are not currently recorded fall back to the default callback instead of
        // forwarding.
        if (hysxFragment.headerScrollView == this) {
            hysxFragment.syncScroll(l, t, oldl, oldt);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
