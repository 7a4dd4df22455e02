/*
 * Fills each row's cells left to right: child i shows the cell under columnIndexes[i]. Rows after
 * selectedIndex get the red selector background, and the rest get the white one; for example, with
 * selectedIndex 3, rows 4 and below are red.
 */
package com.sellalia.gf.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.CellValue;

import java.util.List;

public class TxbjForwardAdapter extends TxbjBaseAdapter {

    public TxbjForwardAdapter(Context context, List<Integer> columnIndexes, int columnWidth) {
        super(context, columnIndexes, columnWidth);
    }

    @Override
    protected void bindRow(int position, TxbjViewHolder holder) {
        final SparseArray<CellValue> cellRow = rows.get(position);
        for (int i = 0; i < this.columnCount; i++) {
            TextView textView = (TextView) holder.rowLayout.getChildAt(i);
            int columnIndex = this.columnIndexes.get(i);
            CellValue value = cellRow.get(columnIndex);
            textView.setText(value.displayText);
            textView.setTextColor(value.value);
        }
        // The selected row itself gets the white background.
        if (position > this.selectedIndex) {
            holder.rowLayout.setBackgroundResource(AppResources.DrawableBackgroundResources.txbj_list_itme_red_seletor);
        } else {
            holder.rowLayout.setBackgroundResource(AppResources.DrawableBackgroundResources.txbj_list_itme_white_seletor);
        }
    }
}
