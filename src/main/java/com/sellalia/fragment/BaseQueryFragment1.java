/*
 * Builds a scrollable query table in which each row has a fixed name cell and a horizontally
 * scrolling strip of value columns, all kept at the same scroll offset. initView finds the header
 * views and registers the header scroller, and initData then binds rows through an adapter over
 * items. Each bound row registers its own scroller in scrollViews, so a scroll of any one of them
 * is copied to all the others in onScrolled. Subclasses fill items and columnIndexes, add
 * row-specific binding in bindItem, and may react to taps in onRowClick; calculateProfit is a
 * shared option profit-and-loss helper.
 */
package com.sellalia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.QueryItem;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.view.LinkageHScrollView;
import com.sellalia.view.RiskTipHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseQueryFragment1 extends BaseFragment implements LinkageHScrollView.ScrollListener {
    private static final String TAG = BaseQueryFragment1.class.getSimpleName();

    protected ListView listView;
    protected MultiItemAdapter<QueryItem> adapter;
    protected List<QueryItem> items = new ArrayList<>();

    /**
     * Skin colour read once in initView and used as the background of the header name cell and
     * header column strip.
     */
    private int dividerColor;
    protected TextView nameView;
    protected LinearLayout groupLayout;
    /**
     * Positions into each item's fieldValues; their order sets which value columns appear and in
     * what order, for every row.
     */
    protected List<Integer> columnIndexes = new ArrayList<>();
    /**
     * Every scroller that follows the others; it holds the header's and each row scroller handed
     * to registerScrollView, with no duplicates.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();
    protected int sortOrder;
    protected int rowCount;
    protected int pageIndex;
    protected int selectedIndex;

    /**
     * Registered before any row is bound, so the header is always part of the linked group.
     */
    private LinkageHScrollView headerScrollView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.ql_fragment_base_query1, container, false);
    }


    @Override
    public void initView() {
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_divider);
        headerScrollView = (LinkageHScrollView) rootView.findViewById(AppResources.ViewIdResources.lhsv);
        registerScrollView(headerScrollView);

        nameView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name);
        nameView.setBackgroundColor(dividerColor);

        groupLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_group);
        groupLayout.setBackgroundColor(dividerColor);
        listView = (ListView) rootView.findViewById(AppResources.ViewIdResources.lv_query);
    }

    //注册多个HorizontalScrollView的监听
    public void registerScrollView(LinkageHScrollView view){
        //首先给每个HorizontalScrollView添加监听，保证点任何一个item都能实现所有HorizontalScrollView联动
        view.setOnScrollViewListener(this);
        //保存每个HorizontalScrollView，用来设置联动
        if (!scrollViews.contains(view)) {
            scrollViews.add(view);
        }
    }

    @Override
    public void onScrolled(LinkageHScrollView horizontalScrollView, int x, int y, int oldx, int oldy) {
        //当手指在任何一个item上滑动时，其他的item也应该保持同样的偏移量
        for (LinkageHScrollView hsv : scrollViews) {
            // The scroller that reported the move already has offset x, so only the other
            // scrollers are moved to it.
            if (horizontalScrollView != hsv) {
                hsv.scrollTo(x, y);
            }
        }
    }

    @Override
    public void initData() {
        adapter = new MultiItemAdapter<QueryItem>(getActivity(), AppResources.LayoutResources.ql_item_listview_basequery1, items) {
            @Override
            public void convert(AdapterViewHolder holder, final QueryItem item) {
                LinearLayout linearLayout = holder.findView(AppResources.ViewIdResources.ll_main);

                TextView nameView = holder.findView(AppResources.ViewIdResources.tv_name);
                nameView.setText(item.name);
                // A priceChange containing "-" picks one text colour and any other value picks the
                // second, while a selected row uses white for both cases; the same rule is
                // repeated for each value cell below.
                if (item.priceChange.contains("-")) {
                    nameView.setTextColor(item.selected?Color.WHITE:Color.parseColor("#1467ba"));
                } else {
                    nameView.setTextColor(item.selected?Color.WHITE:Color.parseColor("#a52424"));
                }
                LinkageHScrollView lhsv = holder.findView(AppResources.ViewIdResources.lhsv);
                lhsv.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
                // A recycled row brings its scroller back here; the duplicate check in
                // registerScrollView keeps it listed once, and new rows join the linked group.
                BaseQueryFragment1.this.registerScrollView(lhsv);
                LinearLayout groupLayout = holder.findView(AppResources.ViewIdResources.ll_group);
                // Cells are rebuilt on each bind because a recycled row still holds the previous
                // item's cells.
                groupLayout.removeAllViews();
                for (Integer index : columnIndexes) {
                    TextView textView = new TextView(context);
                    // Each value column is a quarter of screenWidth wide, so with more than four
                    // indexes the strip is wider than its viewport and must be scrolled.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT);
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER);
                    int textMainColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);

                    textView.setTextColor(item.priceChange.contains("-")?item.selected?Color.WHITE:Color.parseColor("#1467ba"):item.selected?Color.WHITE:Color.parseColor("#a52424"));
                    // The value is looked up by the column index, not by the loop position, so
                    // every index in columnIndexes must be valid for item.fieldValues.
                    textView.setText(item.fieldValues.get(index));

                    groupLayout.addView(textView);
                }

                holder.findView(AppResources.ViewIdResources.rl_show).setVisibility(item.showDetail ? View.VISIBLE : View.GONE);

                // A colour of 0 is transparent, so an unselected row shows no background tint.
                nameView.setBackgroundColor(item.selected? getActivity().getResources().getColor(AppResources.ColorResources.bg_red):0);
                groupLayout.setBackgroundColor(item.selected? getActivity().getResources().getColor(AppResources.ColorResources.bg_red) : 0);

                // New listeners are made on every bind so that a recycled row reports the position
                // of the item it now shows, not the one it was first built for.
                linearLayout.setOnClickListener(new RowClickListener(holder.getPosition()));
                groupLayout.setOnClickListener(new RowClickListener(holder.getPosition()));

                // Runs after the shared binding, so a subclass can override anything set above for
                // its own row layout.
                bindItem(holder, item);
            }
        };
        // 设置Adapter
        listView.setAdapter(adapter);
    }

    /**
     * Carries the adapter position fixed at bind time and forwards taps on the name area or the
     * value strip to onRowClick.
     */
    private class RowClickListener implements View.OnClickListener {
        private int position;
        private RowClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onRowClick(position);
        }
    }

    public abstract void bindItem(AdapterViewHolder holder, QueryItem item);

    @Override
    public void handleMessage2(Message msg) {
        // Dispatches on arg1 alone; a value of 243 with a RecordTable payload shows risk tips, and
        // the instanceof test also rejects a null payload.
        switch (msg.arg1) {
            case 243:
                if (msg.obj != null && msg.obj instanceof RecordTable) {
                    RecordTable packet = (RecordTable) msg.obj;
                    RiskTipHelper.getInstance().showRiskTips(getActivity(), packet);
                }
                break;
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to a tap on the row at the given
     * adapter position.
     */
    protected void onRowClick(int position) {

    }

    /**
     * 计算持仓estimated_Profit
     *
     * @param mInfo 持仓信息
     * @param exercisePrice 行权价
     * @param currentprice 现价
     * @param contractunit 合约单位
     * @return 保留两位小数的盈亏
     */
    protected String calculateProfit(QueryItem mInfo, float exercisePrice, float currentprice, int contractunit) {
        float plss = 0;// 单张盈亏
        DebugLog.logDebug(TAG, "标的现价：" + currentprice + "  成交均价:" + mInfo.averagePrice + " 行权价：" + exercisePrice + " 张数:" + mInfo.quantity + " 合约单位:" + contractunit);

        // For a call, the per-unit value is the intrinsic gain current minus exercise when that is
        // zero or more, less the absolute average price; otherwise only the premium is lost. A
        // seller (direction 1) gets the negated result. An optionType other than "C" or "P", or a
        // direction other than 0 or 1, leaves plss at 0 and returns "0.00".
        if (TextUtils.equals(mInfo.optionType, "C")) {
            if (mInfo.direction == 0) {//买开,买入价小于最新价则盈利
                plss = 0 <= currentprice - exercisePrice ? currentprice - exercisePrice - Math.abs(mInfo.averagePrice) : -Math.abs(mInfo.averagePrice);
            } else if (mInfo.direction == 1) {//卖开，卖出价高于最新价则盈利
                plss = 0 <= currentprice - exercisePrice ? -(currentprice - exercisePrice) + Math.abs(mInfo.averagePrice) : +Math.abs(mInfo.averagePrice);
            }
        } else if (TextUtils.equals(mInfo.optionType, "P")) {
            if (mInfo.direction == 0) {//买开，买入价小于最新价则盈利
                // For a put, the intrinsic gain is exercise minus current. Example, buyer:
                // exercise 3.0, current 2.5, average 0.25 gives 0.5 - 0.25 = 0.25 per unit.
                plss = 0 <= exercisePrice - currentprice ? exercisePrice - currentprice - Math.abs(mInfo.averagePrice) : -Math.abs(mInfo.averagePrice);
            } else if (mInfo.direction == 1) {//卖开，卖出价高于最新价则盈利
                plss = 0 <= exercisePrice - currentprice ? -(exercisePrice - currentprice) + Math.abs(mInfo.averagePrice) : +Math.abs(mInfo.averagePrice);
            }
        }
        // Continuing the put example with quantity 2 and contract unit 10000: 0.25 * 2 * 10000 =
        // 5000, returned as "5000.00".
        plss = plss * mInfo.quantity * contractunit;
        BigDecimal bd = new BigDecimal(plss);
        // The float widens to a double that BigDecimal holds exactly; this rounds it half-up to
        // two decimals, so toString always shows two fraction digits.
        BigDecimal mBigDecimal = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return mBigDecimal.toString();
    }
}
