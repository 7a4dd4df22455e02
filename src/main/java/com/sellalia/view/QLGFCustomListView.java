/*
 * A ListView that, when inflated from XML inside QLGFMainActivity whose first fragment is a
 * QLGFTxbjFragment, registers itself with that fragment on touch-down and on a cancel carrying no
 * history, so the fragment can track which list is being touched. Only the two-argument
 * constructor makes that lookup; otherwise touch handling is the plain ListView's.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.gf.qlgfhome.fragment.QLGFTxbjFragment;

public class QLGFCustomListView extends ListView {

    public boolean touchEnabled = false;
    private QLGFTxbjFragment conditionFragment = null;

    public QLGFCustomListView(Context context) {
        super(context);
    }

    public QLGFCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(context instanceof QLGFMainActivity){
            // Reads the activity's first fragment during inflation, so that fragments list must
            // already hold at least one entry.
            BaseFragment mainFragment = ((QLGFMainActivity)context).fragments.get(0);
            if(mainFragment instanceof QLGFTxbjFragment){
                conditionFragment = (QLGFTxbjFragment)mainFragment;
            }
        }
    }

    public QLGFCustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if(null == conditionFragment){
            return super.onTouchEvent(ev);
        }
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            conditionFragment.setListView(this);
        }
        // A cancel with no batched history points is treated like a fresh touch and re-registers
        // this list.
        if(ev.getAction() == MotionEvent.ACTION_CANCEL
                && ev.getHistorySize() == 0){
            conditionFragment.setListView(this);
        }
        // Calls performClick on finger-up, as Android expects of views overriding onTouchEvent,
        // then still lets ListView handle the event.
        if(MotionEvent.ACTION_UP == ev.getAction()){
            performClick();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
