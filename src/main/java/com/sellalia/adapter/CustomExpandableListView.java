/*
 * Measures an ExpandableListView against a very large height limit so it takes the full height of
 * all its rows.
 */
package com.sellalia.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 自定义ExpandableListView，测量时高度不受父布局限制，
 * 当高度设置为“wrap_content”时可显示全部子项
 */
public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * MeasureSpec keeps its mode in the top two bits, so this shift gives the largest size that
     * fits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度取一个足够大的上限，按全部内容测量
        int height = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, height);
    }
}
