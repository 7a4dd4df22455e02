/*
 * Fills each row's cells in reverse order, so the column keys read from the right edge. Rows
 * before selectedIndex get the red selector background, and the selected row and those after it
 * get the white one.
 */
package com.sellalia.gf.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.CellValue;

import java.util.List;

public class TxbjReversedAdapter extends TxbjBaseAdapter {

    public TxbjReversedAdapter(Context context, List<Integer> columnIndexes, int columnWidth) {
        super(context, columnIndexes, columnWidth);
    }

    @Override
    protected void bindRow(int position, TxbjViewHolder holder) {
        SparseArray<CellValue> cellRow = rows.get(position);
        // Columns are filled from right to left.
        for (int i = this.columnCount - 1, j = 0; i >= 0 && j < this.columnCount; i--, j++) {
            TextView textView = (TextView) holder.rowLayout.getChildAt(i);
            int columnIndex = this.columnIndexes.get(j);
            CellValue value = cellRow.get(columnIndex);
            textView.setText(value.displayText);
            textView.setTextColor(value.value);
        }
        // For example, with selectedIndex 3, rows 0 to 2 are red.
        if (position < this.selectedIndex) {
            holder.rowLayout.setBackgroundResource(AppResources.DrawableBackgroundResources.txbj_list_itme_red_seletor);
        } else {
            holder.rowLayout.setBackgroundResource(AppResources.DrawableBackgroundResources.txbj_list_itme_white_seletor);
        }
    }
}
