/*
 * Binds entrust query rows to a two-part list row: a fixed name view and a horizontally scrolling
 * strip with one cell per column id. Cells are built once when a row is inflated, and the row's
 * scroll view is registered with the fragment so it scrolls with the header. Each bind refills the
 * text, the current skin text colour and a click listener tied to that row's item, and getCellText
 * maps a column id to the QueryItem field that holds it.
 */
package com.sellalia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.QueryItem;
import com.sellalia.fragment.StockWithdrawFragment;
import com.sellalia.utils.DensityUtils;
import com.sellalia.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票撤单---委托列表。每行左边固定证券名称，右边按 columnIds 的字段号排列可横向滚动的单元格，
 * 点击一行弹出撤单确认。
 */
public class EntrustListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Integer> columnIds;    // 标题字段号
    /**
     * Passed in by the caller; each cell is a fifth of it, e.g. 1080 gives 216-pixel cells.
     */
    private int cellWidth = 0;                // 屏幕宽度, 每格五分之一
    private final List<QueryItem> items = new ArrayList<>();
    private final StockWithdrawFragment fragment;

    public EntrustListAdapter(Context context, int cellWidth, List<Integer> columnIds, StockWithdrawFragment fragment) {
        this.context = context;
        this.cellWidth = cellWidth;
        this.columnIds = columnIds;
        this.fragment = fragment;
    }

    public void setData(List<QueryItem> data) {
        items.clear();
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not shown until setData runs again.
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntrustViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_listview_stock_position_chedan, parent, false);
            holder = new EntrustViewHolder();
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(AppResources.ViewIdResources.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // 行内横向滚动与标题联动
            fragment.addScrollView(holder.scrollView);
            holder.rowLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_stock_chedan);
            holder.cellContainer = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_group);
            holder.nameView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_name);
            // The cell count is fixed by columnIds at inflation and its order is the column order;
            // binding walks the children by the same index.
            for (int i = 0; i < columnIds.size(); i++) {
                TextView cell = new TextView(context);
                cell.setLayoutParams(new LinearLayout.LayoutParams(cellWidth / 5, (int) DensityUtils.dp2px(context, 40)));
                cell.setGravity(Gravity.CENTER);
                holder.cellContainer.addView(cell);
            }
            convertView.setTag(holder);
        } else {
            holder = (EntrustViewHolder) convertView.getTag();
        }
        final QueryItem item = items.get(position);
        // The colour is read on every bind because these cells are made in code rather than
        // inflated, so the skin factory never records them; recycled rows thus pick up a new skin
        // when they are rebound.
        int textColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
        holder.nameView.setText(item.stockName);
        holder.nameView.setTextColor(textColor);
        for (int i = 0; i < holder.cellContainer.getChildCount(); i++) {
            TextView cell = (TextView) holder.cellContainer.getChildAt(i);
            cell.setTextColor(textColor);
            cell.setText(getCellText(columnIds.get(i), item));
        }
        // A new listener per bind captures this position's item, so a recycled row never cancels
        // the entry it showed before.
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.showCancelDialog(item);
            }
        };
        holder.rowLayout.setOnClickListener(cancelListener);
        // Both layouts get the listener, so a tap on the scrolling cells as well as on the row
        // opens the dialog.
        holder.cellContainer.setOnClickListener(cancelListener);
        return convertView;
    }

    /**
     * 按字段号取 StockWithdrawFragment.parseEntrustPacket 存下的值，没存的字段显示空。
     */
    private String getCellText(int columnId, QueryItem item) {
        // Unknown ids give an empty cell; for example id 7 shows the market code as text and id 38
        // the entrust amount.
        switch (columnId) {
            case 5:
                return item.shareholderAccount;
            case 7:
                return String.valueOf(item.marketCode);
            case 8:
                return item.stockCode;
            case 9:
                return item.stockName;
            case 10:
                return item.entrustNo;
            case 17:
                return item.field17;
            case 21:
                return item.entrustType;
            case 22:
                return item.field22;
            case 23:
                return item.field23;
            case 24:
                return item.field24;
            case 25:
                return item.field25;
            case 26:
                return item.field26;
            case 33:
                return item.field33;
            case 35:
                return item.field35;
            case 36:
                return item.field36;
            case 38:
                return item.entrustAmount;
            case 39:
                return item.entrustPrice;
            case 41:
                return item.entrustStatus;
            case 42:
                return item.field42;
            case 43:
                return item.field43;
            case 46:
                return item.field46;
            case 69:
                return item.field69;
            default:
                return "";
        }
    }

    /**
     * Caches a row's views in its tag so that rebinding skips findViewById.
     */
    private static class EntrustViewHolder {
        LinearLayout rowLayout;
        LinkageHScrollView scrollView;
        TextView nameView;
        LinearLayout cellContainer;
    }
}
