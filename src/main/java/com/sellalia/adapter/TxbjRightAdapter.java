/*
 * Right-hand (put) side of the T-shaped quote list: a side adapter whose cells run left to right,
 * never reversed.
 */
package com.sellalia.adapter;

import android.content.Context;

import java.util.List;

/**
 * T型报价右侧(认沽)列表。列从左往右排，与 QLMTxbjFragment 按顺序加入的右侧标题对齐。
 */
public class TxbjRightAdapter extends TxbjSideAdapter {

    public TxbjRightAdapter(Context context, List<Integer> columns, int columnWidth) {
        super(context, columns, columnWidth, false);
    }
}
