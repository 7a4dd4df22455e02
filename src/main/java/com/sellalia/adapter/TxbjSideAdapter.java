/*
 * Shows one side of the T-shaped quote table. setData copies in rows keyed by column id, and
 * getView builds one fixed-width, 40dp-high, centred TextView per configured column inside the row
 * layout, then fills each cell from the row. Subclasses choose only the column order, through the
 * reversed flag. The column list and width are fixed at construction, so a recycled row always
 * holds exactly columns.size() cells.
 */
package com.sellalia.adapter;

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

/**
 * T型报价一侧的列表。每行 columns.size() 个等宽单元格，列从左往右排，
 * reversed 时从右往左排，与 QLMTxbjFragment 加入该侧标题的顺序对齐。
 */
public abstract class TxbjSideAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Column ids in display order; each id is the key looked up in a row's SparseArray.
     */
    private final List<Integer> columns;
    private final int columnWidth;
    private final boolean reversed;
    /**
     * The adapter's own row list; setData replaces its contents rather than keeping the caller's
     * list object.
     */
    private final List<SparseArray<CellValue>> rows = new ArrayList<>();

    protected TxbjSideAdapter(Context context, List<Integer> columns, int columnWidth, boolean reversed) {
        this.context = context;
        this.columns = columns;
        this.columnWidth = columnWidth;
        this.reversed = reversed;
    }

    /**
     * Replaces every row and triggers a redraw; an empty list clears the side.
     */
    public void setData(List<SparseArray<CellValue>> data) {
        rows.clear();
        rows.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Cells are created only when a row view is first inflated; recycled views reuse the
        // holder's cells, which relies on the column count never changing.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_listview_txbj_right, parent, false);
            holder = new ViewHolder();
            holder.rowLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_group);
            for (int i = 0; i < columns.size(); i++) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, (int) DensityUtils.dp2px(context, 40)));
                textView.setGravity(Gravity.CENTER);
                holder.rowLayout.addView(textView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SparseArray<CellValue> row = rows.get(position);
        int count = columns.size();
        // 第 i 列数据放在第 i 个单元格，reversed 时放在从右数第 i 个
        for (int i = 0; i < count; i++) {
            // Example: with 3 columns and reversed set, column 0 goes to child 2, column 1 to
            // child 1 and column 2 to child 0.
            TextView textView = (TextView) holder.rowLayout.getChildAt(reversed ? count - 1 - i : i);
            CellValue value = row.get(columns.get(i));
            // A column missing from the row only blanks the text; when present, the CellValue's
            // value field is used as the text colour.
            if (value != null) {
                textView.setText(value.displayText);
                textView.setTextColor(value.value);
            } else {
                textView.setText("");
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        LinearLayout rowLayout;
    }
}
