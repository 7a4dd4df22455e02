/*
 * Shows a scrolling list of the latest trade ticks for the contract saved in shared preferences,
 * kept up to date by quote pushes. Becoming visible calls subscribeDetail, which asks for 50
 * ticks; the reply stores them in details and triggers requestDetail; the StockInfo reply then
 * goes to showDetails, which rebuilds absolute values and binds the adapter. After that, pushes
 * with what 101 go to appendPushData, which adds a row only when total volume has moved. The
 * fields details, convertedDetails, lastVolume and lastHold carry state between these steps, so
 * showDetails must run before appendPushData can add anything.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.DeliveryInfo;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.QuoteSnapshot;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockPriceBlock;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.List;

/**
 * 描述:分时成交
 */

public class DetailFragment extends BaseFragment {
    private static final String TAG = DetailFragment.class.getSimpleName();

    //分笔明细列表
    private List<QuoteSnapshot> details;
    //已累加还原过的分笔明细列表
    private List<QuoteSnapshot> convertedDetails;
    //分时成交listView
    private ListView listView;
    private MultiItemAdapter<QuoteSnapshot> adapter;
    //封装实时更新时所需的变量
    private long lastVolume = 0;
    private long lastHold;
    /**
     * True when the saved order direction is 1 or 2; it switches the header and rows to price
     * change and lots, and it compares prices to basePrice instead of preClose.
     */
    private boolean isPositionMode = false;
    private TextView changeLabel;
    private TextView positionLabel;
    private TextView natureLabel;
    /**
     * Taken from the skin manager once in initView and used for flat prices, zero changes and
     * unknown inner/outer flags.
     */
    private int defaultTextColor;

    public static DetailFragment newInstance() {
        return new DetailFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResources.ql_fragment_detail, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        listView = (ListView) rootView.findViewById(AppResources.ViewIdResources.lv_detail);
        changeLabel = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_xl);
        positionLabel = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_cangcha);
        natureLabel = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_xz);
        // Read here because the row colouring in showDetails runs later and needs it ready.
        defaultTextColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
    }

    @Override
    public void initData() {
        final OrderStatusInfo holdInfo = getSavedHoldInfo();
        if (holdInfo != null) {
            // With no saved contract the flag stays false, so the default columns are kept.
            isPositionMode = ((holdInfo.orderDirection == 1) || (holdInfo.orderDirection == 2));
        }
        if (isPositionMode) {
            changeLabel.setText("涨跌");
            positionLabel.setText("手数");
            // Rows hide tv_xz as well, so the header and list columns stay aligned.
            natureLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SubMainActivity mainActivity = (SubMainActivity) getActivity();
        DebugLog.logDebug(TAG, "checkId:" + mainActivity.checkedId);
        // Subscribes only when the activity's checkedId is 0, its drawer is closed and this
        // fragment is not hidden, so a background tab sends no requests.
        if (mainActivity.checkedId == 0 && !mainActivity.drawerOpen && !isHidden())
            subscribeDetail(getSavedHoldInfo());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Can be called before the fragment is attached, so it stops when there is no activity
            // to cast.
            if (getActivity() == null) return;
            SubMainActivity mainActivity = (SubMainActivity) getActivity();
            DebugLog.logDebug(TAG, "setUserVisibleHint=checkId:" + mainActivity.checkedId);
            if (mainActivity.checkedId == 0 && !mainActivity.drawerOpen && !isHidden())
                subscribeDetail(getSavedHoldInfo());
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 接收行情推送
     */
    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Replies and pushes arrive on the shared handler; what and arg1 together pick the
            // route: 100/14 carries a tick block, 100/10 a StockInfo snapshot, and 101/10 a pushed
            // StockInfo.
            case 100: {
                if (msg.arg1 == 14) {
                    if (msg.obj instanceof StockPriceBlock) {
                        final StockPriceBlock detailData = (StockPriceBlock) msg.obj;
                        // Replaces the list with a fresh, still delta-encoded one; it differs from
                        // convertedDetails, so the next showDetails will sum it.
                        details = detailData.snapshots;
                        final OrderStatusInfo holdInfo = getSavedHoldInfo();
                        requestDetail(holdInfo);
                    }
                } else if (msg.arg1 == 10) {
                    showDetails((StockInfo) msg.obj);
                }
                break;
            }
            case 101: {
                if (msg.arg1 == 10 && (msg.obj instanceof StockInfo)) {
                    this.appendPushData((StockInfo) msg.obj);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 请求合约行情
     */
    private void requestDetail(OrderStatusInfo holdInfo) {
        // The market code sent with the request is taken from the order's direction field.
        byte marketCode = holdInfo.orderDirection;
        // Points the quote connection at this fragment's handler before each request, so the reply
        // lands in handleMessage2.
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd10(app.mHqNet, marketCode, holdInfo.stockCode);
    }

    /**
     * 请求最近50条分笔明细
     */
    private void subscribeDetail(OrderStatusInfo holdInfo) {
        if (holdInfo == null) return;
        app.mHqNet.setHandler(handler);
        DeliveryInfo _deliveryInfo = new DeliveryInfo();
        _deliveryInfo.codeName = holdInfo.stockCode;
        _deliveryInfo.marketCode = holdInfo.orderDirection;
        // Requests 50 ticks, which matches the cap that appendPushData keeps on the list.
        _deliveryInfo.deliveryDays = (short) 50;
        QuoteRequests.requestCmd14(app.mHqNet, _deliveryInfo);
    }

    /**
     * 显示分笔数据
     */
    private void showDetails(StockInfo detailPushInfo) {
        if (details == null || details.size() == 0) return;
        // Seeds the baselines so the first push is diffed against this snapshot and not against
        // zero.
        lastVolume = detailPushInfo.totalVolume;
        lastHold = detailPushInfo.holdVolume;
        //时间和价格按增量下发，这里累加还原
        int tmpTime = 0;
        int tmpPrice = 0;
        // Summing is skipped for a list it already converted. Rows added by appendPushData already
        // hold absolute values, so a second StockInfo reply must not sum them again.
        if (details != convertedDetails) {
            for (QuoteSnapshot snapshot : details) {
                // Running totals turn deltas into absolute values: times 930, +1, +2 become 930,
                // 931, 933, and prices 3500, +2, -1 become 3500, 3502, 3501.
                tmpTime += snapshot.time;
                tmpPrice += snapshot.price;
                snapshot.time = tmpTime;
                snapshot.price = tmpPrice;
                snapshot.priceDiff = tmpPrice - detailPushInfo.basePrice;
                // Lots are volume divided by the contract unit; for example, 20 with a unit of 10
                // gives 2.
                snapshot.lots = snapshot.volume / detailPushInfo.contractUnit.shortValue();
            }
            convertedDetails = details;
        }
        final StockInfo info = detailPushInfo;
        // A new adapter is built for every snapshot. It captures info, so decimals, basePrice and
        // preClose come from this StockInfo.
        adapter = new MultiItemAdapter<QuoteSnapshot>(context, AppResources.LayoutResources.ql_item_listview_qq_detail, details) {
            @Override
            public void convert(AdapterViewHolder holder, QuoteSnapshot s) {
                String time;
                // Pushed rows take their time straight from the push rather than from the summed
                // deltas, so they need a different formatter.
                if (s.isPush)
                    time = DateUtils.formatDigitTime(s.time);
                else
                    time = DateUtils.formatDuration(s.time);
                holder.setText2(AppResources.ViewIdResources.tv_time, time);
                holder.setText2(AppResources.ViewIdResources.tv_price, DecimalUtils.formatFloatScaled((float) s.price, (int) info.decimals, (int) info.decimals));
                TextView tvPrice = (TextView) holder.findView(AppResources.ViewIdResources.tv_price);
                // Example: compared with a reference of 3500, a price of 3502 is shown in the up
                // colour, 3498 in the down colour, and 3500 in the default colour.
                int compValue = isPositionMode ? info.basePrice : info.preClose;
                //价格颜色
                if (s.price > compValue) {
                    tvPrice.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_up));
                } else if (s.price < compValue) {
                    tvPrice.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_down));
                } else {
                    tvPrice.setTextColor(defaultTextColor);
                }
                //isPositionMode下显示涨跌、手数，否则显示现量、仓差、性质
                if (isPositionMode) {
                    TextView tvXL = (TextView) holder.findView(AppResources.ViewIdResources.tv_xl);
                    //涨跌
                    CellValue qqChange = QuoteFormatUtils.buildSignedValueItem(context, s.priceDiff, info.decimals, info.decimals, true);
                    tvXL.setText(qqChange.displayText);
                    tvXL.setTextColor(qqChange.value);
                    //手数
                    holder.setText2(AppResources.ViewIdResources.tv_cangcha, String.valueOf(s.lots));
                    holder.findView(AppResources.ViewIdResources.tv_xz).setVisibility(View.GONE);
                } else {
                    holder.setText2(AppResources.ViewIdResources.tv_xl, AmountFormatter.format(s.volume, info.contractUnit.shortValue()));
                    TextView tvXl = (TextView) holder.findView(AppResources.ViewIdResources.tv_xl);
                    holder.setText2(AppResources.ViewIdResources.tv_cangcha, AmountFormatter.format(s.holdChange, info.contractUnit.shortValue()));
                    //仓差颜色
                    TextView tvCc = (TextView) holder.findView(AppResources.ViewIdResources.tv_cangcha);
                    // An open-interest change of zero stays neutral; a gain uses the up colour and
                    // a loss uses the down colour.
                    if (s.holdChange == 0) {
                        tvCc.setTextColor(defaultTextColor);
                    } else if (s.holdChange > 0) {
                        tvCc.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_up));
                    } else {
                        tvCc.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_down));
                    }
                    holder.setText2(AppResources.ViewIdResources.tv_xz, getOffsetText(s.nature));
                    TextView tvXz = (TextView) holder.findView(AppResources.ViewIdResources.tv_xz);
                    // The inner/outer flag colours both the volume and the nature cell: 0 gives
                    // the up colour, 1 the down colour, and any other value the default colour.
                    if (s.innerOuterFlag == 0) {
                        tvXl.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_up));
                        tvXz.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_up));
                    } else if (s.innerOuterFlag == 1) {
                        tvXl.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_down));
                        tvXz.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_down));
                    } else {
                        tvXl.setTextColor(defaultTextColor);
                        tvXz.setTextColor(defaultTextColor);
                    }
                }
            }
        };
        listView.setAdapter(adapter);
        try {
            // Scrolls to the newest tick at the bottom; any exception from the call is swallowed.
            listView.setSelection(details.size() - 1);
        } catch (Exception e) {
        }
    }

    /**
     * 行情推送
     */
    private void appendPushData(StockInfo detailPushInfoItem) {
        if (details == null || details.size() == 0) return;
        // Pushes that arrive before showDetails has built the adapter are dropped. The baselines
        // are not updated either, so the first snapshot still seeds them.
        if (adapter == null) return;
        DebugLog.logInfo(TAG, "价格：" + detailPushInfoItem.nowPrice + "现量：" + detailPushInfoItem.volume +
                "性质：" + detailPushInfoItem.nature + "内外盘标志：" + detailPushInfoItem.innerOuterFlag +
                "时间：" + detailPushInfoItem.dateText + detailPushInfoItem.timeText + "总量：" + detailPushInfoItem.totalVolume
                );
        //如果推送过来的总量和上次存放的不一样,则要往list里面加入一条新的数据
        boolean isAdd = detailPushInfoItem.totalVolume - lastVolume != 0;
        if (isAdd) {
            DebugLog.logInfo(TAG, "移除第一条,当前推送数据加入到最后");
            // Drops the oldest row so the window stays at 50 ticks.
            if (details.size() >= 50) details.remove(0);
            QuoteSnapshot itemDetail = new QuoteSnapshot();
            itemDetail.price = detailPushInfoItem.nowPrice;
            itemDetail.volume = detailPushInfoItem.volume;
            itemDetail.time = detailPushInfoItem.time;
            // Change in open interest since the previous message, for example 5400 - 5390 = 10,
            // which is then shown in the up colour.
            itemDetail.holdChange = (int) (detailPushInfoItem.holdVolume - lastHold);
            itemDetail.nature = (byte) detailPushInfoItem.nature;
            itemDetail.innerOuterFlag = detailPushInfoItem.innerOuterFlag;
            itemDetail.priceDiff = detailPushInfoItem.priceDiff;
            itemDetail.lots = detailPushInfoItem.volume / detailPushInfoItem.contractUnit.shortValue();
            itemDetail.isPush = true;
            details.add(itemDetail);
            // The list is passed back so the adapter redraws with the new last row.
            adapter.replaceAll(details);
        }
        // Updated even when no row was added, so the next diff starts from the latest totals.
        lastVolume = detailPushInfoItem.totalVolume;
        lastHold = detailPushInfoItem.holdVolume;
    }

    /**
     * 描述：转换性质
     */
    private String getOffsetText(byte offset) {
        // Codes 0 to 11 map to labels, with 5 and 9 sharing one label. Any other code keeps this
        // default.
        String resultStr = "未知";
        switch (offset) {
            case 0:
                resultStr = "未知";
                break;
            case 1:
                resultStr = "多换";
                break;
            case 2:
                resultStr = "多开";
                break;
            case 3:
                resultStr = "多平";
                break;
            case 4:
                resultStr = "换手";
                break;
            case 5:
                resultStr = "开仓";
                break;
            case 6:
                resultStr = "空换";
                break;
            case 7:
                resultStr = "空开";
                break;
            case 8:
                resultStr = "空平";
                break;
            case 9:
                resultStr = "开仓";
                break;
            case 10:
                resultStr = "双开";
                break;
            case 11:
                resultStr = "双平";
                break;
        }
        return resultStr;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment again re-subscribes with whatever contract is saved at that
            // moment.
            subscribeDetail(getSavedHoldInfo());
        }
    }

    /**
     * 从sp中获取当前合约信息
     */
    private OrderStatusInfo getSavedHoldInfo() {
        // Read on each call, so every request uses the contract currently saved under "hyinfo".
        String stockCodeInfo = app.spUtils.getString("hyinfo");
        // A missing or empty entry returns null; subscribeDetail then does nothing, and initData
        // keeps the default columns.
        return TextUtils.isEmpty(stockCodeInfo) ? null : new Gson().fromJson(stockCodeInfo, OrderStatusInfo.class);
    }
}
