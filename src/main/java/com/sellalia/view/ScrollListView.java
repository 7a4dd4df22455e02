/*
 * A ListView for use inside a ScrollView, measured at the full height of all its rows so the outer
 * view does the scrolling.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 适配scrollview
 */
public class ScrollListView extends ListView {

    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置不滚动
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec packs the mode into the top two bits, so Integer.MAX_VALUE >> 2 is the
        // largest size that fits; with AT_MOST the list measures every row and reports their total
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2
                , MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

}
