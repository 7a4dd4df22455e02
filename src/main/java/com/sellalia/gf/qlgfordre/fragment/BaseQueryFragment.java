/*
 * Abstract base for query list screens: it inflates a layout with a name header, a column header
 * group and a list, and paints both headers with the skin divider colour. initData builds an
 * adapter over a private item list that draws each QueryItem's name plus one text cell per entry
 * in columnIndexes. Rows are blue when profit contains "-", red otherwise, and white on a red
 * background when selected. The subclass finishes each row in bindItem, and calcProfit gives
 * subclasses an option profit string rounded to two decimals.
 */
package com.sellalia.gf.qlgfordre.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.QueryItem;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.utils.DebugLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询页面基准界面
 */

public abstract class BaseQueryFragment extends BaseFragment {

    private static final String TAG = BaseQueryFragment.class.getSimpleName();

    protected TextView tvName;
    protected LinearLayout llGroup;
    protected ListView lvQuery;

    protected MultiItemAdapter<QueryItem> adapter;
    /**
     * Owned by the adapter; subclasses change the rows through the adapter rather than this list.
     */
    private final List<QueryItem> items = new ArrayList<>();

    /**
     * Picks which entries of item.values are shown and in what order; every index must exist in
     * each item's values.
     */
    protected final List<Integer> columnIndexes = new ArrayList<>();

    protected int columnCount;
    protected int rowHeight;
    protected int paddingLeft;
    protected int paddingTop;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.qlgf_fragment_base_query, container, false);
    }

    @Override
    public void initView() {
        // Taken from the skin manager, so the headers follow the active skin.
        int dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_divider);

        tvName = (TextView) rootView.findViewById(ViewIdResources.tv_name);
        tvName.setBackgroundColor(dividerColor);

        llGroup = (LinearLayout) rootView.findViewById(ViewIdResources.ll_group);
        llGroup.setBackgroundColor(dividerColor);

        lvQuery = (ListView) rootView.findViewById(ViewIdResources.lv_query);
    }

    @Override
    protected void initData() {
        adapter = new MultiItemAdapter<QueryItem>(getActivity(), LayoutResources.ql_item_listview_basequery, items) {
            @Override
            public void convert(AdapterViewHolder helper, QueryItem item) {
                TextView tvName = (TextView) helper.findView(ViewIdResources.tv_name);
                tvName.setText(item.name);
                // Any "-" anywhere in the profit string counts as a loss; an empty or positive
                // value gets the gain colour.
                if (item.profit.contains("-")) { // 亏损
                    tvName.setTextColor(item.selected ? Color.WHITE : Color.parseColor("#1467ba"));
                } else { //　盈利
                    tvName.setTextColor(item.selected ? Color.WHITE : Color.parseColor("#a52424"));
                }

                LinearLayout llGroup = (LinearLayout) helper.findView(ViewIdResources.ll_group);
                // Rows are recycled, so cells from an earlier item are cleared; without this the
                // columns would pile up on scroll.
                llGroup.removeAllViews();
                for (int i : columnIndexes) {
                    TextView tv = new TextView(BaseQueryFragment.this.context);
                    // Each cell is a quarter of the screen wide with height -1 (MATCH_PARENT), so
                    // more than four columns run past the screen width.
                    tv.setLayoutParams(new LinearLayout.LayoutParams(BaseQueryFragment.this.screenWidth / 4, -1));
                    tv.setGravity(Gravity.CENTER);
                    if (item.profit.contains("-")) { // 亏损
                        tv.setTextColor(item.selected ? Color.WHITE : Color.parseColor("#1467ba"));
                    } else { //　盈利
                        tv.setTextColor(item.selected ? Color.WHITE : Color.parseColor("#a52424"));
                    }
                    tv.setText(item.values.get(i));
                    llGroup.addView(tv);
                }

                helper.findView(ViewIdResources.rl_show).setVisibility(item.showDetail ? View.VISIBLE : View.GONE);
                // 0 is a fully transparent colour, which clears the red highlight when a recycled
                // row is not selected.
                tvName.setBackgroundColor(item.selected ? ContextCompat.getColor(BaseQueryFragment.this.context, ColorResources.bg_red) : 0);
                llGroup.setBackgroundColor(item.selected ? ContextCompat.getColor(BaseQueryFragment.this.context, ColorResources.bg_red) : 0);

                // Called last, so a subclass can override anything set above.
                bindItem(helper, item);
            }
        };
        lvQuery.setAdapter(adapter);
    }

    /**
     * Hook for subclass-specific views in a row; called after the shared name and columns are
     * drawn.
     */
    protected abstract void bindItem(AdapterViewHolder helper, QueryItem item);

    /**
     * 如果想單獨處理handerMessage
     * override這個方法
     *
     * @param msg 消息对象
     */
    @Override
    public void handleMessage2(Message msg) {

    }


    /**
     * @param item      要处理得对象
     * @param strikePrice 行权价
     * @param stockPrice  标的现价
     */
    protected String calcProfit(QueryItem item, float strikePrice, float stockPrice, int contractUnit) {
        // Stays 0 when callPut is neither "C" nor "P" or side is neither 0 nor 1, which gives
        // "0.00".
        float way = 0;
        DebugLog.logDebug(TAG, "标的现价：" + stockPrice + "  成交均价:" + item.avgPrice + " 行权价：" + strikePrice + " 张数:" + item.quantity + " 合约单位:" + contractUnit);
        // Side 0 pays the premium and gains the intrinsic value; side 1 has the opposite sign.
        // Example: call, side 0, stock 3.2, strike 3.0, avgPrice 0.05 gives 0.2 − 0.05 = 0.15, and
        // with 2 lots of unit 10000 that is 3000, returned as "3000.00".
        if (TextUtils.equals(item.callPut, "C")) { // 认购
            if (item.side == 0) {
                // The abs call ignores the sign of avgPrice, so the premium always counts as a
                // cost for side 0 and as income for side 1.
                way = Math.max(stockPrice - strikePrice, 0) - Math.abs(item.avgPrice);
            } else if (item.side == 1) {
                way = -Math.max(stockPrice - strikePrice, 0) + Math.abs(item.avgPrice);
            }
        } else if (TextUtils.equals(item.callPut, "P")) { // 认沽
            if (item.side == 0) {
                way = Math.max(strikePrice - stockPrice, 0) - Math.abs(item.avgPrice);
            } else if (item.side == 1) {
                way = -Math.max(strikePrice - stockPrice, 0) + Math.abs(item.avgPrice);
            }
        }
        way = way * item.quantity * contractUnit;
        int bitNum = 2; // 保留小数点后几位
        // The float is widened to its exact binary value, then rounded half-up to two decimals, so
        // float noise such as 3000.0008 prints as "3000.00".
        BigDecimal price = new BigDecimal(way);
        String total = price.setScale(bitNum, BigDecimal.ROUND_HALF_UP).toString();
        return total;
    }

}
