/*
 * Base for the two list adapters that show rows of cells taken from SparseArray maps. getView
 * inflates a row and adds one fixed-width TextView per column key, once per row view. It then
 * hands the cached row to bindRow, where the subclass fills the texts and picks a background by
 * comparing the position with selectedIndex.
 */
package com.sellalia.gf.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.CellValue;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TxbjBaseAdapter extends BaseAdapter {

    private final Context context;
    private final int columnWidth;
    final List<Integer> columnIndexes;
    /**
     * Taken from the key list once, at construction; getView creates this many cells in each new
     * row view.
     */
    int columnCount = 0;
    final List<SparseArray<CellValue>> rows = new ArrayList();
    /**
     * Starts at 0. The subclasses colour rows on one side of it red.
     */
    int selectedIndex = 0;

    TxbjBaseAdapter(Context context, List<Integer> columnIndexes, int columnWidth) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columnIndexes = columnIndexes;
        this.columnCount = columnIndexes.size();
    }

    @Override
    public int getCount() {
        return this.rows != null ? this.rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the rows with the maps from the given list and redraws.
     */
    public void setRows(List<SparseArray<CellValue>> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    /**
     * Only stores the index without calling notifyDataSetChanged, so the new colouring shows at
     * the next redraw, for example after setRows.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TxbjViewHolder viewGroup;
        if (convertView == null) {
            viewGroup = new TxbjViewHolder();
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_listview_txbj_right, parent, false);
            viewGroup.rowLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_group);
            // Cells are added only when a row is inflated; a recycled row keeps the columnCount
            // children it already has, and bindRow expects exactly that many.
            for (int i = 0; i < this.columnCount; i++) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, (int) DensityUtils.dp2px(this.context, 40.0f)));
                textView.setGravity(Gravity.CENTER);
                viewGroup.rowLayout.addView(textView);
            }
            convertView.setTag(viewGroup);
        } else {
            viewGroup = (TxbjViewHolder) convertView.getTag();
        }
        bindRow(position, viewGroup);
        return convertView;
    }

    /**
     * Subclasses fill the cached row for this position; the row always has columnCount TextView
     * children.
     */
    protected abstract void bindRow(int position, TxbjViewHolder viewHolder);

    class TxbjViewHolder {
        public LinearLayout rowLayout;
    }
}
