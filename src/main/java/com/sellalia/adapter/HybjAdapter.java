/*
 * Shows a table of option contracts: each row has the contract name on the left and a horizontally
 * scrolling strip of colored cells, one per column id. setData turns each StockInfo into a row
 * name and a SparseArray of CellValue keyed by column id, kept in two lists that line up by
 * position with the stored stock list. getView reuses rows through HybjViewHolder and registers
 * each new scroll view with the hosting HybjActivity, when there is one, so the rows scroll
 * sideways together. A tap on a row opens SubMainActivity at sub-index 2 and a long press at 4,
 * both after saving the contract for that screen.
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
import com.sellalia.activity.HybjActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.utils.ColumnIconFactory;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.view.HScrollViewContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情报价
 *
 */
public class HybjAdapter extends BaseAdapter {
    private List<StockInfo> stocks;
    private final Context context;
    private final List<Integer> columnIds;    // 标题数据
    private int columnWidth = 0;                // Cell 宽度
    /**
     * One entry per row, parallel to rowNames and stocks; each maps a column id to its text, text
     * color and background color.
     */
    private final List<SparseArray<CellValue>> cellData = new ArrayList<>();

    private final List<String> rowNames = new ArrayList<>();

    /**
     * Set only when the context is a HybjActivity; otherwise scroll views are not registered for
     * linked scrolling.
     */
    private HybjActivity activity;

    public HybjAdapter(Context context, int columnWidth, List<Integer> columnData) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columnIds = columnData;

        if (context instanceof HybjActivity) {
            activity = (HybjActivity) context;
        }
    }

    @Override
    public int getCount() {
        // The count follows rowNames, so the list is empty until setData is called.
        return rowNames.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HybjViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_listview_hybj, parent, false);
            holder = new HybjViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_main);
            holder.scrollView = (HScrollViewContract) convertView.findViewById(AppResources.ViewIdResources.hsvc);
            // 关闭越界滚动效果
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // 收集哪些横向滚动可以联动
            if (activity != null) {
                activity.addScrollView(holder.scrollView);
            }
            holder.cellContainer = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_group);
            holder.nameView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_name);

            // Each cell is a fifth of columnWidth wide and 40dp high: with columnWidth 1000px
            // cells are 200px, so columns past the fifth scroll.
            int cellMinWidth = columnWidth / 5;
            int cellMinHeight = (int) DensityUtils.dp2px(context, 40);
            int childCount = columnIds.size();
            for (int i = 0; i < childCount; i++) {
                TextView cell = new TextView(context);
                cell.setLayoutParams(new LinearLayout.LayoutParams(cellMinWidth, cellMinHeight));
                cell.setGravity(Gravity.CENTER);
                holder.cellContainer.addView(cell);
            }
            convertView.setTag(holder);
        } else {
            holder = (HybjViewHolder) convertView.getTag();
        }
        holder.nameView.setText(rowNames.get(position));
        holder.nameView.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.text_red));

        int cellCount = holder.cellContainer.getChildCount();
        for (int i = 0; i < cellCount; i++) {
            View view = holder.cellContainer.getChildAt(i);
            if (!(view instanceof TextView)) {
                continue;
            }
            TextView cell = (TextView) view;
            // Cell i shows the column id at index i, so the order of columnIds sets the order of
            // the cells.
            int id = columnIds.get(i);

            if (cellData.get(position) != null) {
                CellValue cellValue = cellData.get(position).get(id);
                // displayText becomes the text, value the text color, and index a background color
                // unless it is -1.
                String text = cellValue.displayText;
                int textColor = cellValue.value;
                cell.setText(text);
                cell.setTextColor(textColor);
                if (cellValue.index != -1) {
                    cell.setBackgroundColor(cellData.get(position).get(id).index);
                } else {
                    // Resource 0 removes the background, so a recycled cell drops the color of the
                    // row it showed before.
                    cell.setBackgroundResource(0);
                }
            }
        }

        // Listeners go on both the outer layout and the cell strip, each holding this row's
        // position, and are replaced on every bind.
        holder.container.setOnClickListener(new ClickListener(position));
        holder.container.setOnLongClickListener(new LongClickListener(position));
        holder.cellContainer.setOnClickListener(new ClickListener(position));
        holder.cellContainer.setOnLongClickListener(new LongClickListener(position));
        return convertView;
    }

    public final class HybjViewHolder {
        public LinearLayout container;
        public HScrollViewContract scrollView;           // 水平滚动View
        public TextView nameView;
        public LinearLayout cellContainer;        // Cell 容器View
    }

    private class ClickListener implements View.OnClickListener {
        private final int position;

        private ClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            openSubMain(position, 2);
        }
    }

    private class LongClickListener implements View.OnLongClickListener {
        private final int position;

        private LongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            openSubMain(position, 4);
            // Returning true consumes the long press, so the ordinary click does not also fire.
            return true;
        }
    }

    /**
     * The chosen contract is saved as JSON under "hyinfo" before the activity starts, so the new
     * screen can read it. Option type 0 becomes "C" and any other becomes "P".
     */
    private void openSubMain(int position, int index) {
        // position indexes stocks, which lines up with the rows because setData builds rowNames
        // and cellData from the same list.
        StockInfo stock = stocks.get(position);
        OrderStatusInfo info = new OrderStatusInfo();
        info.orderNo = stock.name;             // 合约名称
        info.stockCode = stock.code;
        // The contract travels in OrderStatusInfo slots: name as orderNo, market as orderDirection
        // and the C or P letter as statusText.
        info.orderDirection = stock.market;
        info.statusText = stock.optionType == 0 ? "C" : "P";
        Gson gson = new Gson();
        String json = gson.toJson(info);
        PrefsUtils.getInstance(context).putString("hyinfo", json);

        Intent intent = new Intent(context, SubMainActivity.class);
        intent.putExtra("sub_index", index);
        context.startActivity(intent);
    }

    public void setData(List<StockInfo> stocks, int position) {
        // A null list is ignored and the current rows stay.
        if (null == stocks) {
            return;
        }
        // Both lists are cleared before rebuilding, so they hold one entry per stock in the same
        // order.
        rowNames.clear();
        cellData.clear();
        this.stocks = stocks;
        for (StockInfo info : stocks) {
            rowNames.add(info.name);
            SparseArray<CellValue> cells = ColumnIconFactory.buildYellowIcons(context, info, columnIds);
            cellData.add(cells);
        }
        notifyDataSetChanged();
    }
}
