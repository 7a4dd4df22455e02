/*
 * Shows a two-sided table in which each row pairs a left record (optionType 0) with a right record
 * (any other optionType) around a middle cell. setData rebuilds three caches from a StockInfo
 * list: the middle cells come from QuoteFormatUtils, and each side's per-column cell maps come
 * from ColumnIconFactory; the middle cells alone set the row count. When the context is an
 * MTxbjActivity, each new row's two scroll views and middle cell are registered with it. Tapping
 * or long-pressing a side saves that record's details as JSON in preferences and opens
 * SubMainActivity on sub-index 2 or 4.
 */
package com.sellalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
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
import com.sellalia.activity.MTxbjActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.utils.ColumnIconFactory;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.MCHScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TxbjListAdapter extends BaseAdapter{

    private final Context context;
    private int viewType = 0;
    private MTxbjActivity activity;

    private int totalWidth = 0;
    private int columnCount = 0;
    /**
     * Column indices shared with the caller and passed to ColumnIconFactory; getView reverses this
     * same list in place for the left side and then restores it.
     */
    private final List<Integer> columns;
    /**
     * Kept by reference from setData; openDetail reads entries 2n and 2n+1 for row n, so left and
     * right records are expected to alternate here.
     */
    private List<StockInfo> items;

    /**
     * One cell map per left-side record, keyed by column index; row n uses entry n.
     */
    private final List<SparseArray<CellValue>> leftRows = new ArrayList<>();
    private final List<SparseArray<CellValue>> rightRows = new ArrayList<>();
    /**
     * One middle cell per row; getCount returns this list's size.
     */
    private final List<CellValue> rowCells = new ArrayList<>();

    public TxbjListAdapter(Context context,int totalWidth, int columnCount, List<Integer> columns){
        this.context = context;
        this.totalWidth = totalWidth;
        this.columnCount = columnCount;
        this.columns = columns;
        // Registration of scroll and title views happens only when the context is this activity
        // type.
        if (this.context instanceof MTxbjActivity) {
            this.activity = (MTxbjActivity) this.context;
        }
    }

    @Override
    public int getCount() {
        return rowCells.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TxbjViewHolder viewHolder;
        if(convertView == null){
            convertView = LayoutInflater.from(this.context).inflate(AppResources.LayoutResources.ql_item_mlistview_txbj, parent, false);
            viewHolder = new TxbjViewHolder();
            viewHolder.leftScroll = (MCHScrollView) convertView.findViewById(AppResources.ViewIdResources.item_scroll_left);
            viewHolder.leftScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewHolder.rightScroll = (MCHScrollView) convertView.findViewById(AppResources.ViewIdResources.item_scroll_right);
            viewHolder.rightScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewHolder.leftContainer = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_left);
            viewHolder.rightContainer = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_right);
            viewHolder.priceText = (TextView)convertView.findViewById(AppResources.ViewIdResources.tv_zxj);
            int k = columns.size();
            for(int i=0;i<k;++i) {
                TextView textview = new TextView(context);
                // Integer division sets each cell's width; for example, totalWidth 1000 with
                // columnCount 5 gives 200 px cells, 40 dp high.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(totalWidth/ columnCount, (int) DensityUtils.dp2px(context,40));
                textview.setLayoutParams(layoutParams);
                textview.setGravity(Gravity.CENTER);
                viewHolder.leftContainer.addView(textview);
            }
            for(int i=0;i<k;++i) {
                TextView textview = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(totalWidth/ columnCount, (int) DensityUtils.dp2px(context,40));
                textview.setLayoutParams(layoutParams);
                textview.setGravity(Gravity.CENTER);
                viewHolder.rightContainer.addView(textview);
            }

            if (activity != null) {
                activity.registerScrollView(viewHolder.leftScroll, true);
                activity.registerScrollView(viewHolder.rightScroll, false);
                activity.registerTitleView(viewHolder.priceText);
            }
            // Only the left scroll view is pushed to its right end, and only when the row is first
            // built.
            scrollToEnd(viewHolder.leftScroll);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (TxbjViewHolder) convertView.getTag();
        }

        CellValue cellValue1 = rowCells.get(position);
        // The middle cell uses value as its text colour and colorIndex as its background colour.
        viewHolder.priceText.setText(cellValue1.displayText);
        viewHolder.priceText.setTextColor(cellValue1.value);
        viewHolder.priceText.setBackgroundColor(cellValue1.colorIndex);

        String text;
        int color;
        int count = viewHolder.leftContainer.getChildCount();
        // the left side shows its columns in reverse order
        Collections.reverse(columns);
        for (int i=0;i<count;i++) {
            View view = viewHolder.leftContainer.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView)view;
                int col = columns.get(i);
                // position must be below leftRows.size(), and every column index needs an entry in
                // that row's map; a null map leaves the cells as they were.
                if(leftRows.get(position) != null) {
                    CellValue cellValue = leftRows.get(position).get(col);
                    text = cellValue.displayText;
                    color = cellValue.value;
                    // The "----" placeholder for "0.0000" is applied on the left side only.
                    if (TextUtils.equals(text, "0.0000")) {
                        text = "----";
                    }
                    textView.setText(text);
                    textView.setTextColor(color);
                    // A white colorIndex leaves the cell's current background in place instead of
                    // setting one.
                    if (cellValue.colorIndex != Color.WHITE) {
                        textView.setBackgroundColor(leftRows.get(position).get(col).colorIndex);
                    }
                }
            }
        }
        Collections.reverse(columns);
        count = viewHolder.rightContainer.getChildCount();
        for (int i=0;i<count;i++) {
            View view = viewHolder.rightContainer.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView)view;
                int col = columns.get(i);
                // The same preconditions hold here against rightRows: position must be in range
                // and every column must have an entry.
                if(rightRows.get(position) != null) {
                    CellValue cellValue = rightRows.get(position).get(col);
                    text = cellValue.displayText;
                    color = cellValue.value;
                    textView.setText(text);
                    textView.setTextColor(color);
                    if (cellValue.colorIndex != Color.WHITE) {
                        textView.setBackgroundColor(rightRows.get(position).get(col).colorIndex);
                    }
                }
            }
        }
        // Fresh listeners on each bind tie both sides to the current position; a click opens
        // sub-index 2 and a long press opens sub-index 4.
        viewHolder.leftContainer.setOnClickListener(new ItemClickListener(position, true));
        viewHolder.leftContainer.setOnLongClickListener(new ItemLongClickListener(position, true));
        viewHolder.rightContainer.setOnClickListener(new ItemClickListener(position, false));
        viewHolder.rightContainer.setOnLongClickListener(new ItemLongClickListener(position, false));
        return convertView;
    }

    private void scrollToEnd(final MCHScrollView sv) {
        // The Handler binds to the looper of the thread running getView, and the 5 ms post runs
        // the scroll after the current bind instead of during it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                sv.fullScroll(View.FOCUS_RIGHT);
            }
        }, 5L);
    }

    private class ItemLongClickListener implements View.OnLongClickListener{

        private boolean isLeft = true;
        private final int position;

        private ItemLongClickListener(int position, boolean isLeft) {
            this.position = position;
            this.isLeft = isLeft;
        }

        @Override
        public boolean onLongClick(View v) {
            openDetail(position, isLeft, 4);
            // Returning true consumes the long press, so the container's click does not also
            // fire when the touch is released.
            return true;
        }
    }

    /**
     * Opens the detail screen on sub-index 2 for the tapped side of the row.
     */
    private class ItemClickListener implements View.OnClickListener {

        private boolean isLeft = true;
        private final int position;

        private ItemClickListener(int position, boolean isLeft) {
            this.position = position;
            this.isLeft = isLeft;
        }

        @Override
        public void onClick(View v) {
            openDetail(position, isLeft, 2);
        }
    }

    /**
     * Row n maps to items entry 2n on the left and 2n+1 on the right; for example, row 3 opens
     * entry 6 or entry 7. items must already be set by setData, and the index must be within it.
     */
    private void openDetail(int position, boolean isLeft, int sub) {
        StockInfo stockInfo;
        if (isLeft) {
            stockInfo = this.items.get(position * 2);
        } else {
            stockInfo = this.items.get(position * 2 + 1);
        }

        OrderStatusInfo orderInfo = new OrderStatusInfo();
        orderInfo.orderDirection = stockInfo.market;
        orderInfo.stockCode = stockInfo.code;
        orderInfo.orderNo = stockInfo.name;
        // optionType 0 becomes "C" and any other value becomes "P", matching the left and right
        // split in setData.
        orderInfo.callPut = (stockInfo.optionType == 0) ? "C" : "P";

        PrefsUtils prefsUtils = PrefsUtils.getInstance(context);
        // The record travels to SubMainActivity through preferences under "hyinfo", not in the
        // intent; only the sub-index rides on the intent.
        prefsUtils.putString("hyinfo", new Gson().toJson(orderInfo));
        Intent intent = new Intent(this.context, SubMainActivity.class);
        intent.putExtra("sub_index", sub);
        this.context.startActivity(intent);
    }


    private class TxbjViewHolder{
        public MCHScrollView leftScroll;
        public MCHScrollView rightScroll;
        public TextView priceText;
        public LinearLayout leftContainer;
        public LinearLayout rightContainer;
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise all three caches are cleared
     * and rebuilt; the cells are built from a copy of data.
     * items keeps the caller's list by reference.
     */
    public void setData(List<StockInfo> data) {
        if (data != null) {
            rowCells.clear();
            leftRows.clear();
            rightRows.clear();
            this.items = data;
            DebugLog.logInfo("T型列表NUM:" + data.size());
            // The copy passed to buildTickItems is what sets the row count, and leftRows and
            // rightRows must be at least that long for getView.
            rowCells.addAll(QuoteFormatUtils.buildTickItems(context, new CopyOnWriteArrayList<>(data)));
            for (StockInfo s : data) {
                // optionType 0 fills the left list and every other value fills the right, keeping
                // each list in the order the records appear in data.
                if (s.optionType == 0) {
                    leftRows.add(ColumnIconFactory.buildYellowIcons(context, s, columns));
                } else {
                    rightRows.add(ColumnIconFactory.buildYellowIcons(context, s, columns));
                }
            }
            notifyDataSetChanged();
        }
    }


    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Every position reports viewType, so all rows share one layout and recycle into each other.
     */
    public int getItemViewType(int position) {
        return this.viewType;
    }
}
