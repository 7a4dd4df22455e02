/*
 * Adapter for a list of watched stocks. setStockList copies each stock's name, plus a per-column
 * cell map built by ColumnIconFactory, into parallel lists. getView then draws each row as a red
 * name and one fixed-width cell per configured column index. Each newly inflated row registers its
 * horizontal scroll view with the owning fragment. A tap or a long press on a row goes through
 * onRowAction, which saves the stock as JSON under the preference key "hyinfo". A tap then opens
 * QLGFSubMainActivity with sub index 2, while a long press only logs. setStockList must run before
 * rows are drawn or clicked, because getView and onRowAction read the lists it fills.
 */
package com.sellalia.adapter;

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
import com.sellalia.fragment.ZxFragment;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.utils.ColumnIconFactory;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.view.HScrollViewZx;

import java.util.ArrayList;
import java.util.List;

public class ZxItemAdapter extends BaseAdapter {
    private final Context context;
    private final ZxFragment fragment;
    /**
     * Column keys in display order; the i-th cell of every row shows the CellValue stored under
     * columnIndexes.get(i).
     */
    private final List<Integer> columnIndexes;
    /**
     * Set from the list view width; each cell gets one fifth of it, so five columns fill the
     * visible width and any more need horizontal scrolling.
     */
    private int columnWidth = 0;
    /**
     * One cell map per row, kept parallel to names and stockList and keyed by column index.
     */
    private final List<SparseArray<CellValue>> cellData = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * When true, a long press on a stock whose market is below 18 does nothing at all.
     */
    private boolean nextPageEnabled = false;
    private List<StockInfo> stockList;

    public ZxItemAdapter(Context context, int absListViewWidth, List<Integer> columnIndexes, ZxFragment fragment) {
        this.context = context;
        this.columnWidth = absListViewWidth;
        this.columnIndexes = columnIndexes;
        this.fragment = fragment;
    }

    public void setNextPageEnabled(boolean nextPageEnabled) {
        this.nextPageEnabled = nextPageEnabled;
    }

    @Override
    public int getCount() {
        // The row count comes from names, which stays empty until setStockList runs, so an adapter
        // with no stock list shows no rows.
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the StockInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ZxViewHolder zxViewHolder = null;
        int i;
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params; the list view attaches it later.
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_listview_zx, parent, false);
            zxViewHolder = new ZxViewHolder();
            zxViewHolder.mainLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_main);
            zxViewHolder.scrollView = (HScrollViewZx) convertView.findViewById(AppResources.ViewIdResources.hsvc);
            zxViewHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Only freshly inflated rows are registered, so the fragment receives each scroll view
            // once, even though recycled rows are reused many times.
            if (this.fragment != null) {
                this.fragment.addScrollView(zxViewHolder.scrollView);
            }
            zxViewHolder.groupLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_group);
            zxViewHolder.nameView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_name);
            // Cell views are created once per inflated row, one per column index, so a recycled
            // row already holds the right number of cells while columnIndexes is unchanged.
            for (i = 0; i < this.columnIndexes.size(); ++i) {
                TextView cellView = new TextView(context);
                // Example: with a list width of 1080 px, each cell is 216 px wide and 40 dp tall.
                cellView.setLayoutParams(new LinearLayout.LayoutParams(this.columnWidth / 5, (int) DensityUtils.dp2px(context, 40f)));
                cellView.setGravity(Gravity.CENTER);
                zxViewHolder.groupLayout.addView(cellView);
            }
            convertView.setTag(zxViewHolder);
        } else {
            zxViewHolder = (ZxViewHolder) convertView.getTag();
        }
        zxViewHolder.nameView.setText(names.get(position));
        zxViewHolder.nameView.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.text_red));
        // Listeners are rebuilt on every bind because a recycled row may now show a different
        // position. Both the outer layout and the group layout get them, so touches on either area
        // reach the same handler.
        zxViewHolder.mainLayout.setOnClickListener(new RowClickListener(position));
        zxViewHolder.mainLayout.setOnLongClickListener(new RowLongClickListener(position));
        zxViewHolder.groupLayout.setOnClickListener(new RowClickListener(position));
        zxViewHolder.groupLayout.setOnLongClickListener(new RowLongClickListener(position));
        // Child i was added in the same order as columnIndexes, so it maps to
        // columnIndexes.get(i).
        for (i = 0; i < zxViewHolder.groupLayout.getChildCount(); i++) {
            View childView = zxViewHolder.groupLayout.getChildAt(i);
            if (childView instanceof TextView) {
                TextView cellView = (TextView) childView;
                int curIndex = this.columnIndexes.get(i);
                if (cellData.get(position) != null) {
                    CellValue value = cellData.get(position).get(curIndex);
                    cellView.setText(value.displayText);
                    // The CellValue's value field is used directly as the text color, and its
                    // colorIndex, unless -1, as the background color.
                    cellView.setTextColor(value.value);
                    if (value.colorIndex != -1) {
                        cellView.setBackgroundColor(cellData.get(position).get(curIndex).colorIndex);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * subIndex is 2 for a tap and 4 for a long press. The method reads the stock at position from
     * stockList, so it relies on the list kept by setStockList.
     */
    private void onRowAction(int position, int subIndex) {
        StockInfo stock = this.stockList.get(position);
        // Example: a long press on a stock with market 1, while nextPageEnabled is true, returns
        // here before anything is saved.
        if (stock.market < 18 && subIndex == 4 && this.nextPageEnabled) {
            return;
        }
        OrderStatusInfo info = new OrderStatusInfo();
        info.orderNo = stock.name;
        info.orderDirection = stock.market;
        info.stockCode = stock.code;
        // Only markets 18 and 19 get a statusText; for example, market 18 with optionType 0 yields
        // "C", and any other optionType yields "P".
        if (stock.market == 18 || stock.market == 19) {
            info.statusText = stock.optionType == 0 ? "C" : "P";
        }
        // Saved before the branch, so the last touched stock is stored for both taps and long
        // presses, even when no screen opens.
        PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
        if (subIndex == 4) {
            DebugLog.logDebug(ZxItemAdapter.class.getSimpleName(), "entryNextPage: empty body");
        } else {
            Intent intent = new Intent(context, QLGFSubMainActivity.class);
            intent.putExtra("sub_index", subIndex);
            context.startActivity(intent);
        }
    }

    /**
     * 设置自选数据
     *
     * @param stockList 自选列表
     */
    public void setStockList(List<StockInfo> stockList) {
        // A null list is ignored and keeps the current rows, while an empty list clears them.
        if (stockList == null) {
            return;
        }
        names.clear();
        cellData.clear();
        // The list is kept by reference, so onRowAction sees later changes to it, but names and
        // cellData are only rebuilt on the next call.
        this.stockList = stockList;
        for (StockInfo stock : stockList) {
            names.add(stock.name);
            // Cell maps are built once here rather than in getView, so scrolling does not rebuild
            // them.
            cellData.add(ColumnIconFactory.buildYellowIcons(context, stock, columnIndexes));
        }
        notifyDataSetChanged();// 通知界面刷新
    }

    /**
     * Caches one row's views as the row's tag, so recycled rows skip the findViewById lookups.
     */
    public final class ZxViewHolder {
        public HScrollViewZx scrollView;
        public LinearLayout mainLayout;
        public LinearLayout groupLayout;
        public TextView nameView;
    }

    /**
     * Holds the position captured at bind time; a tap calls onRowAction with sub index 2.
     */
    private class RowClickListener implements View.OnClickListener {
        private final int position;

        private RowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            ZxItemAdapter.this.onRowAction(this.position, 2);
        }
    }

    private class RowLongClickListener implements View.OnLongClickListener {
        private final int position;

        private RowLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View view) {
            ZxItemAdapter.this.onRowAction(this.position, 4);
            // Returning true consumes the long press, so the row's click handler does not also
            // fire.
            return true;
        }
    }
}
