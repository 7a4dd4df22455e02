/*
 * Shows one list row per StockInfo: a red name label followed by a horizontally scrolling strip of
 * cells. setData turns each item into a title and a cell map built by ColumnIconFactory. getView
 * fills one TextView per configured column from that map. Every row view's scroll view is handed
 * to the fragment when the row is first inflated. A tap on a row saves the chosen contract as JSON
 * in preferences and opens QLGFSubMainActivity; a long press saves it the same way and only logs.
 */
package com.sellalia.gf.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.gf.qlgfhome.fragment.QLGFHysxFragment;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.utils.ColumnIconFactory;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.view.GFHScrollViewContract;

import java.util.ArrayList;
import java.util.List;

public class HybjAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Ordered keys into each row's cell map; the i-th TextView in a row shows the cell stored
     * under the i-th key.
     */
    private final List<Integer> columnIndexes;
    /**
     * Each column is totalWidth / 5 wide whatever the column count, e.g. 1000 px gives 200 px
     * columns, so more than five columns overflow into the scroll view.
     */
    private int totalWidth = 0;
    /**
     * Kept parallel to rowTitles and items: setData fills all three from the same loop, so one
     * position indexes all of them.
     */
    private final List<SparseArray<CellValue>> cellRows = new ArrayList();
    private final List<String> rowTitles = new ArrayList();
    private final QLGFHysxFragment fragment;
    /**
     * Holds the list passed to setData, not a copy, and stays null until setData is first called
     * with a non-null list.
     */
    private List<StockInfo> items;

    public HybjAdapter(QLGFHysxFragment fragment, int width, List<Integer> indexes) {
        this.context = fragment.getContext();
        this.totalWidth = width;
        this.columnIndexes = indexes;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // rowTitles is created with the adapter, so the list shows nothing until setData fills it.
        return this.rowTitles == null ? 0 : this.rowTitles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the StockInfo; callers that need the item must
        // go through the adapter's own lists.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HybjViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(AppResources.LayoutResources.qlgf_item_listview_hybj, parent, false);
            holder = new HybjViewHolder();
            holder.mainLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_main);
            holder.scrollView = (GFHScrollViewContract) convertView.findViewById(AppResources.ViewIdResources.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // A row's scroll view is registered only here, when the row is first inflated;
            // recycled rows are not registered again.
            if (this.fragment != null) {
                this.fragment.addScrollView(holder.scrollView);
            }
            holder.groupLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_group);
            holder.nameView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_name);

            int columnsCount = this.columnIndexes.size();
            // The cell views are added once per inflated row, and the binding loop below walks
            // these children, so the column count is fixed for the life of a row view.
            for (int i = 0; i < columnsCount; i++) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(totalWidth / 5, (int) DensityUtils.dp2px(this.context, 40.0f)));
                textView.setGravity(Gravity.CENTER);
                holder.groupLayout.addView(textView);
            }
            convertView.setTag(holder);
        } else {
            holder = (HybjViewHolder) convertView.getTag();
        }
        holder.nameView.setText(this.rowTitles.get(position));
        holder.nameView.setTextColor(ContextCompat.getColor(this.context, AppResources.ColorResources.text_red));
        // Child i is paired with columnIndexes[i] to look up its cell in this row's map.
        for (int i = 0; i < holder.groupLayout.getChildCount(); i++) {
            View view = holder.groupLayout.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                int columnIndex = this.columnIndexes.get(i);
                // Rows without a cell map are left as the recycled view last showed them.
                if (this.cellRows.get(position) != null) {
                    CellValue value = this.cellRows.get(position).get(columnIndex);
                    String text = value.displayText;
                    // CellValue.value carries the text color and CellValue.index a background
                    // color, where -1 means no background is set and the current one stays.
                    int color = value.value;
                    textView.setText(text);
                    textView.setTextColor(color);
                    if (value.index != -1) {
                        textView.setBackgroundColor(cellRows.get(position).get(columnIndex).index);
                    }
                }
            }
        }
        // New listeners are made on every bind so that a recycled view reports the position it now
        // shows, not the one it was built for.
        holder.mainLayout.setOnClickListener(new ClickListener(position));
        holder.mainLayout.setOnLongClickListener(new LongClickListener(position));
        holder.groupLayout.setOnClickListener(new ClickListener(position));
        holder.groupLayout.setOnLongClickListener(new LongClickListener(position));
        return convertView;
    }

    // Stores the selected contract; index 4 (long press) only logs, other indexes open the sub page.
    private void openPage(int position, int index) {
        // position indexes items, which lines up with rowTitles only because setData builds both
        // from the same list.
        StockInfo stockInfo = this.items.get(position);
        OrderStatusInfo orderStatusInfo = new OrderStatusInfo();
        orderStatusInfo.orderNo = stockInfo.name;
        orderStatusInfo.orderDirection = stockInfo.market;
        orderStatusInfo.stockCode = stockInfo.code;
        // An optionType of 0 maps to "C"; any other value maps to "P".
        orderStatusInfo.statusText = (stockInfo.optionType == 0) ? "C" : "P";
        // The contract is stored under "hyinfo" before the index check, so a long press also
        // overwrites the saved contract even though it opens nothing.
        PrefsUtils.getInstance(this.context).putString("hyinfo", new Gson().toJson(orderStatusInfo));
        if (index == 4) {
            DebugLog.logDebug(HybjAdapter.class.getSimpleName(), "entryNextPage: index = " + index);
            return;
        }
        Intent intent = new Intent(this.context, QLGFSubMainActivity.class);
        intent.putExtra("sub_index", index);
        this.context.startActivity(intent);
    }

    /**
     * A null list leaves the current rows untouched. Otherwise the titles and cell maps are
     * rebuilt from scratch, and the list reference is kept for openPage.
     */
    public void setData(List<StockInfo> items, int dataCount) {
        if (null != items) {
            rowTitles.clear();
            cellRows.clear();
            this.items = items;
            for (StockInfo item : items) {
                rowTitles.add(item.name);
                cellRows.add(ColumnIconFactory.buildYellowIcons(context, item, columnIndexes));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the views of one inflated row so that recycled rows skip the findViewById calls.
     */
    public final class HybjViewHolder {
        public LinearLayout mainLayout;
        public LinearLayout groupLayout;
        public GFHScrollViewContract scrollView;
        public TextView nameView;
    }

    private class ClickListener implements View.OnClickListener {
        private final int position;

        private ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A plain tap always asks openPage for page 2.
            openPage(position, 2);
        }
    }

    private class LongClickListener implements View.OnLongClickListener {
        private final int position;

        private LongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            openPage(position, 4);
            // Returning true consumes the long press, so lifting the finger does not also fire
            // the click listener and open page 2.
            return true;
        }
    }
}
