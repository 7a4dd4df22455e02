/*
 * Adds nothing to TxbjSideAdapter except fixing its last constructor argument to true; the columns
 * and width come from the caller.
 */
package com.sellalia.adapter;

import android.content.Context;

import java.util.List;

/**
 * T型报价左侧(认购)列表。列从右往左排，与 QLMTxbjFragment 从后往前加入的左侧标题对齐。
 */
public class TxbjLeftAdapter extends TxbjSideAdapter {

    public TxbjLeftAdapter(Context context, List<Integer> columns, int columnWidth) {
        super(context, columns, columnWidth, true);
    }
}
