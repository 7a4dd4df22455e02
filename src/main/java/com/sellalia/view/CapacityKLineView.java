/*
 * Wraps a KLineView in a FrameLayout and lays a semi-transparent popup over it that lists the
 * values of the touched candle. The chart reports each touch move through its move listener. The
 * listener copies the press state, data point, pointer position and scroll offset into fields,
 * then calls showPopupInfo. That method places the popup, rebuilds ten label/value rows from the
 * point and hands them to the list adapter. Every rebuild reads the values set through
 * setPirceTimes, so a change takes effect from the next touch on.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.LandscapeActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.KLinePoint;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CapacityKLineView extends FrameLayout {

    private Context context;
    public static String tag = CapacityKLineView.class.getSimpleName();
    private KLineView kLineView;
    private LinearLayout popupLayout;
    private FrameLayout.LayoutParams popupParams;
    private MultiItemAdapter<InfoItem> adapter;
    private List<InfoItem> items = new ArrayList<>();
    private boolean indexMarket;
    /**
     * Mirrors the chart's isDown flag and decides whether the popup is visible.
     */
    public boolean isShow;
    private KLinePoint stockData;
    private float pointerX;
    private float pointerY;
    /**
     * Vertical offset reported by the chart, used as the popup's top margin.
     */
    private float scrollY;
    public int decimals;
    /**
     * Divides the open interest before formatting; the default of 1 shows the value unchanged.
     */
    public int timesUnit = 1;

    public CapacityKLineView(Context context) {
        super(context);
        init(context);
    }

    public CapacityKLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CapacityKLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    /**
     * Called by all three constructors, so each instance gets its own chart and popup.
     */
    public void init(Context context) {
        this.context = context;
        FrameLayout.LayoutParams rlp1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        kLineView = new KLineView(context);
        kLineView.setTag("KLineView");
        // The chart is added before the popup, so the FrameLayout draws the popup above it.
        addView(kLineView, rlp1);
        initPopupView();
        kLineView.setOnMoveListener(new KLineView.OnMoveListener() {
            @Override
            public void onMove(boolean isDown, KLinePoint stockData, float pointerX, float pointerY, float scrollY) {
                CapacityKLineView.this.isShow = isDown;
                CapacityKLineView.this.stockData = stockData;
                CapacityKLineView.this.pointerX = pointerX;
                CapacityKLineView.this.pointerY = pointerY;
                CapacityKLineView.this.scrollY = scrollY;
                showPopupInfo();
            }
        });
    }

    /**
     * Builds the popup once; later touches only change its layout params, visibility and adapter
     * contents.
     */
    private void initPopupView() {
        popupLayout = new LinearLayout(context);
        popupLayout.removeAllViews();
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        int popupWidth = (int) context.getResources().getDimension(AppResources.DimenResources.kline_popupinfo_width);
        popupParams = new FrameLayout.LayoutParams(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupLayout.setLayoutParams(popupParams);
        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        // Disabled so the row list does not respond to touches.
        listView.setEnabled(false);
        // The row layout depends on whether the host context is a LandscapeActivity.
        adapter = new MultiItemAdapter<InfoItem>(context, context instanceof LandscapeActivity ? AppResources.LayoutResources.ql_view_trend_popup1 : AppResources.LayoutResources.ql_view_trend_popup) {
            @Override
            protected void convert(AdapterViewHolder holder, InfoItem item) {
                holder.setText2(AppResources.ViewIdResources.tv_key, item.label);
                TextView tv_value = (TextView) holder.findView(AppResources.ViewIdResources.tv_value);
                tv_value.setText(item.cell.displayText);
                // The cell's value field holds a color, which is applied as the text color.
                tv_value.setTextColor(item.cell.value);
            }
        };

        listView.setAdapter(adapter);
        popupLayout.addView(listView);
        popupLayout.setBackgroundColor(Color.BLACK);
        // Alpha 180 of 255 leaves the black background partly see-through.
        popupLayout.getBackground().setAlpha(180);
        popupLayout.setVisibility(GONE);
        addView(popupLayout);
    }

    public void showPopupInfo() {
        // With no data point yet the call does nothing, so visibility and rows keep their previous
        // state.
        if (stockData != null) {
            DebugLog.logError("isShow==" + isShow);
            popupLayout.setVisibility(isShow ? VISIBLE : GONE);
            popupParams.setMargins(0, (int) scrollY, 0, 0);
            // The side comes from comparing the pointer's x and y: when x is larger the popup sits
            // left, otherwise right; for example, (300, 120) puts it on the left.
            if (pointerX > pointerY) {
                popupParams.gravity = Gravity.LEFT;
            } else {
                popupParams.gravity = Gravity.RIGHT;
            }
            popupLayout.setLayoutParams(popupParams);
            // The shared list is cleared and refilled on every call, then handed to the adapter.
            items.clear();
            CellValue timeItem = new CellValue(DateUtils.formatCompactDate(stockData.date), Color.WHITE);
            // The comparison base is the open price when useOpenAsBase is set, otherwise the
            // previous close; each price row below repeats the same choice.
            CellValue percentItem = QuoteFormatUtils.buildPercentChangeItem(context, stockData.close, stockData.useOpenAsBase ? stockData.open : stockData.preClose);
            QuoteFormatUtils.buildDiffItem(context, stockData.close, stockData.useOpenAsBase ? stockData.open : stockData.preClose, decimals, decimals);
            CellValue openPriceItem = QuoteFormatUtils.buildPriceChangeItemPlain(context, stockData.open, stockData.useOpenAsBase ? stockData.open : stockData.preClose, decimals, decimals);
            CellValue curPriceItem = QuoteFormatUtils.buildPriceChangeItemPlain(context, stockData.close, stockData.useOpenAsBase ? stockData.open : stockData.preClose, decimals, decimals);
            CellValue highPriceItem = QuoteFormatUtils.buildPriceChangeItemPlain(context, stockData.high, stockData.useOpenAsBase ? stockData.open : stockData.preClose, decimals, decimals);
            CellValue lowPriceItem = QuoteFormatUtils.buildPriceChangeItemPlain(context, stockData.low, stockData.useOpenAsBase ? stockData.open : stockData.preClose, decimals, decimals);
            // The settlement price is always compared with the previous close, whatever
            // useOpenAsBase says.
            CellValue avgPriceItem = QuoteFormatUtils.buildPriceChangeItemPlain(context, stockData.settlePrice, stockData.preClose, decimals, decimals);
            CellValue positionItem = new CellValue(AmountFormatter.format(stockData.openInterest / timesUnit, 1), Color.YELLOW);
            CellValue transactionItem = new CellValue(AmountFormatter.format(stockData.volume, 1), Color.YELLOW);
            CellValue transactionAmountItem = new CellValue(AmountFormatter.format(stockData.amount, 1), Color.WHITE);
            // Rows appear in the order they are added here, ten in all.
            items.add(new InfoItem("时间", timeItem));
            items.add(new InfoItem("开盘", openPriceItem));
            items.add(new InfoItem("最高", highPriceItem));
            items.add(new InfoItem("最低", lowPriceItem));
            items.add(new InfoItem("收盘", curPriceItem));
            items.add(new InfoItem("成交量", transactionItem));
            items.add(new InfoItem("幅度", percentItem));
            items.add(new InfoItem("成交额", transactionAmountItem));
            items.add(new InfoItem("持仓", positionItem));
            items.add(new InfoItem("结算价", avgPriceItem));
            adapter.replaceAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One popup row: a label plus the formatted value and its color.
     */
    class InfoItem {
        public String label;
        public CellValue cell;

        public InfoItem(String label, CellValue cell) {
            this.label = label;
            this.cell = cell;
        }
    }

    /**
     * Reads the JSON stored under "hyinfo" in the app's preferences and parses it; an empty string
     * gives null.
     */
    public OrderStatusInfo getCurStockInfo() {
        String stockInfoJson = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        return TextUtils.isEmpty(stockInfoJson) ? null : new Gson().fromJson(stockInfoJson, OrderStatusInfo.class);
    }


    public void setPirceTimes(int decimals, int timesUnit) {
        this.decimals = decimals;
        this.timesUnit = timesUnit;
    }

    public void setMarket(int market) {
        // Only market codes 1 and 2 set the flag.
        this.indexMarket = market == 1 || market == 2;
    }

    public void setType(int type) {
        // Writes directly into the chart's field; nothing here triggers a redraw.
        kLineView.indicatorType = type;
    }
}
