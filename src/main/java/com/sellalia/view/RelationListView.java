/*
 * Links a ListView to two partner lists so that every touch it receives is also replayed into each
 * partner's base ListView handling, making them scroll together. Forwarding happens only once both
 * partners are set through setRelatedListView.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sellalia.utils.DebugLog;

/**
 * 内容：关联listview
 */
public class RelationListView extends ListView {

    private RelationListView leftListView;
    private RelationListView rightListView;

    /**
     * Delegates with defStyle 0; there is no one-argument constructor, so instances come from XML
     * or code that passes attributes.
     */
    public RelationListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Links are one-way: each list forwards only its own touches, so every list that should drive
     * the others needs its own call.
     */
    public void setRelatedListView(RelationListView leftlistview, RelationListView rightlistview) {
        leftListView = leftlistview;
        rightListView = rightlistview;
    }

    /**
     * 自定义方法，处理滑动关联View滑动
     */
    private void handleRelatedTouch(MotionEvent event) {
        // Calls ListView's handler directly rather than the overridden onTouchEvent, so a partner
        // does not forward the event back again and loop.
        super.onTouchEvent(event);
        DebugLog.logInfo("onTouchEvent---3");
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        DebugLog.logInfo("onTouchEvent---1");
        if (leftListView != null && rightListView != null) {
            DebugLog.logInfo("onTouchEvent---2");
            //将触摸事件同步给关联的两个listview
            leftListView.handleRelatedTouch(ev);
            rightListView.handleRelatedTouch(ev);
        }
        // performClick on finger-up keeps click and accessibility behaviour for this overriding
        // onTouchEvent.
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
