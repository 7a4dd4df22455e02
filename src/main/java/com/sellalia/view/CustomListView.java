/*
 * A ListView that, when inflated inside a TxbjActivity or QLPolicyTradeActivity, takes that
 * activity's txbjFragment and tells it, passing itself, whenever a touch starts on this list.
 * Without such a fragment, every touch goes straight to the default handling.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sellalia.activity.QLPolicyTradeActivity;
import com.sellalia.activity.TxbjActivity;
import com.sellalia.fragment.QLMTxbjFragment;

public class CustomListView extends ListView {

    public boolean interceptTouch = false;

    private QLMTxbjFragment fragment = null;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this two-argument constructor, the one used for XML inflation, looks up the
        // fragment; the other constructors leave it null.
        if (context instanceof TxbjActivity) {
            TxbjActivity activity = (TxbjActivity) context;
            fragment = activity.txbjFragment;
        } else if (context instanceof QLPolicyTradeActivity) {
            QLPolicyTradeActivity activity = (QLPolicyTradeActivity) context;
            fragment = activity.txbjFragment;
        }
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fragment == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.onListTouched(this);
        }
        // A cancel that carries no batched history also counts as a touch start for the fragment.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL
                && ev.getHistorySize() == 0) {
            fragment.onListTouched(this);
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A release is reported as a click, as expected of views that override onTouchEvent.
            performClick();
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
