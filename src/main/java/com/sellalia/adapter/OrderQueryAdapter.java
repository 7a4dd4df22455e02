/*
 * Lists order-query records as rows made of a name cell and a horizontally scrolling strip of
 * value cells, one cell per index in columns. When a row is first built, its scroll view is
 * registered with the owning fragment. A record with no name gets one from a quote menu; that menu
 * is the app's in-memory menu when it holds quotes, or else is parsed from JSON saved in
 * preferences. setOrders swaps the list and redraws it.
 */
package com.sellalia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.fragment.OrderQueryFragment;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

public class OrderQueryAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Each value cell is a fifth of this width; for example, 500 px gives 100 px cells.
     */
    private int columnWidth = 0;
    /**
     * Indices into each QueryItem's values list, in display order; the number of cells in a row is
     * fixed to this list's size when the row is built.
     */
    private final List<Integer> columns;
    private List<QueryItem> orders = new ArrayList<>();
    private final QuoteList menu;
    private final OrderQueryFragment fragment;

    public OrderQueryAdapter(Context context, int columnWidth, List<Integer> columns, OrderQueryFragment fragment) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columns = columns;
        this.fragment = fragment;
        QlMobileApp app = QlMobileApp.getInstance();
        PrefsUtils prefsUtils = app.spUtils;
        // An empty in-memory menu falls back to the copy saved in preferences.
        if (app.mTMenu.quotes.size() > 0) {
            this.menu = app.mTMenu;
        } else {
            // If Gson yields null here, menu stays null and getView skips the name lookup.
            this.menu = new Gson().fromJson(prefsUtils.getString("txbj_menu"), QuoteList.class);
        }
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setOrders(List<QueryItem> orders) {
        // Keeps the caller's list by reference; null is allowed and counts as an empty list.
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_listview_orderquery, parent, false);
            viewHolder = new OrderViewHolder();
            viewHolder.scrollView = (LinkageHScrollView) convertView.findViewById(AppResources.ViewIdResources.lhsv);
            viewHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Registration happens once per created row, and recycled rows reuse the same scroll
            // view.
            if (fragment != null) {
                fragment.registerScrollView(viewHolder.scrollView);
            }
            viewHolder.container = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_group);
            viewHolder.nameText = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_name);
            for (Integer col : columns) {
                TextView textView = new TextView(context);
                // Cell height is a fixed 40 dp, converted to pixels for the current screen.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(columnWidth / 5, (int) DensityUtils.dp2px(context, 40));
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                viewHolder.container.addView(textView);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderViewHolder) convertView.getTag();
        }
        QueryItem item = orders.get(position);
        // item.name must not be null. A name made only of whitespace counts as missing. If no menu
        // entry matches, the name cell is left blank.
        viewHolder.nameText.setText("");
        if (!TextUtils.isEmpty(item.name.trim())) {
            viewHolder.nameText.setText(item.name);
        } else if (menu != null) {
            // no name in the record: look it up in the menu by the code in column 27
            for (StockQuoteItem stockInfo : menu.quotes) {
                // item.values must hold at least 28 entries for this lookup; the first matching
                // code wins.
                if (stockInfo.stockCode.equals(item.values.get(27))) {
                    viewHolder.nameText.setText(stockInfo.stockName);
                    break;
                }
            }
        }
        viewHolder.nameText.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

        // count pairs each column with the child cell at the same index, since the cells were
        // added in columns order.
        int count = 0;
        String text;
        for (int col : columns) {
            View temp = viewHolder.container.getChildAt(count);
            if (temp instanceof TextView) {
                TextView textView = (TextView) temp;
                int color = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
                textView.setTextColor(color);

                // Every index in columns must fall within item.values, and a null value would fail
                // at contains.
                text = item.values.get(col);
                // Text containing either action word gets item.actionSuffix appended directly
                // after it.
                if (text.contains("买入") || text.contains("卖出")) {
                    textView.setText(String.format("%s%s", text, item.actionSuffix));
                } else {
                    textView.setText(text);
                }
                textView.setOnClickListener(new NoopClickListener(position));
            }
            count++;
        }
        return convertView;
    }

    private class NoopClickListener implements View.OnClickListener {
        private final int position;

        private NoopClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Stored in the row's tag, so a recycled row skips the view lookups and cell creation.
     */
    public final class OrderViewHolder {

        public LinkageHScrollView scrollView;
        public TextView nameText;
        public LinearLayout container;
    }

}
