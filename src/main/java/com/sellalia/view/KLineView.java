/*
 * Draws a candlestick chart with moving-average lines in the upper panel, a lower panel that shows
 * volume, MACD, KDJ or RSI, and a crosshair that appears on long press. setKLineData parses a JSON
 * ItemGroup and can fold the daily points into week, month or year bars. refreshVisibleData then
 * picks the window of candles that fits the width, shifted back by moveCount as the user scrolls.
 * updateCrosshair recomputes the lower-panel values and invalidates, and onDraw paints everything
 * from that shared window state. When the finger lifts, a request for earlier data goes out; the
 * reply comes through an ActivityHandler, mergeHistoryData merges it on a worker thread, and a
 * message back to the handler refreshes the window.
 */
package com.sellalia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.ChartSettings;
import com.sellalia.bean.ItemGroup;
import com.sellalia.bean.KLinePoint;
import com.sellalia.bean.MarketSession;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.ResultList;
import com.sellalia.bean.ToggleItem;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.MovingAverageUtils;
import com.sellalia.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class KLineView extends KLineBgView {
    private static final String TAG = KLineView.class.getSimpleName();
    /**
     * Passed as the decimals argument to the price and indicator formatters; set through
     * setPirceTimes.
     */
    public int priceDecimals;
    public byte priceUnit;
    public int basePrice;
    /**
     * Rebuilt by refreshVisibleData as seven strings: the visible maximum, five further steps
     * down, then the visible minimum; drawDashedGrid draws nothing unless there are exactly seven.
     */
    private List<String> priceLabels;//价格显示
    private List<String> volumeLabels;
    private List<Object> spareObjects, extraObjects;
    List<IndicatorLabel> indicatorLabels;
    /**
     * Points actually charted, after any week, month or year merge; startIndex, endIndex and
     * selectedIndex all index into this list, and every indicator array has one value per element
     * of it.
     */
    private List<KLinePoint> allKLines;
    /**
     * Points as received and later prepended by mergeHistoryData, never period-merged; its first
     * date anchors the next earlier-data request, and it is the list saved under "k_linedata".
     */
    private List<KLinePoint> historyKLines;
    /**
     * The slice of allKLines starting at startIndex that fits on screen; position i in it is
     * candle i from the left for candles, dates and volume bars.
     */
    private List<KLinePoint> visibleKLines;
    private ItemGroup chartData;
    /**
     * Number of candles that fit across plotWidth; 27 is only a starting value until
     * refreshVisibleData derives it.
     */
    private int visibleCount;
    private int startIndex;
    /**
     * Highest high and lowest low across the visible window, used as the vertical scale by
     * candles, MA lines, callouts and the price labels.
     */
    private int maxPrice, minPrice;
    private long maxVolume, minVolume;
    public double maxRsi, minRsi;
    private double spacingUnused;
    /**
     * Index into allKLines of the last visible candle; while no crosshair is shown, legends and
     * labels read their values from this point.
     */
    protected int endIndex;//结束位置下标
    public int totalCount;
    /**
     * selectedIndex is one-based, so the selected point is allKLines.get(selectedIndex - 1);
     * selectedPos is the one-based screen slot, which the MA labels use as selectedPos - 1.
     */
    private int selectedIndex, selectedPos;//长按选中下标、选中位置与开始位置的差值
    /**
     * maxValue and minValue bound the lower panel for volume, MACD and KDJ; touchX and touchY keep
     * the ACTION_DOWN position, and touchX also follows the finger during a long press.
     */
    public float candleWidth, touchX, touchY, maxValue, minValue;
    private float candleGap;
    public boolean crosshairVisible;
    /**
     * longPressing is set by the long-click listener and cleared three seconds after the finger
     * lifts; while it is set, move events drag the crosshair instead of scrolling.
     */
    private boolean spareFlag1, spareFlag2, longPressing;
    /**
     * How many candles the window has been shifted back from the newest one; 0 shows the latest
     * data.
     */
    private int moveCount;
    /**
     * Moving-average points for up to six configured periods, produced by MovingAverageUtils for
     * the current window; each entry's id carries the average and selected tells drawMaLine
     * whether to plot it.
     */
    private List<ToggleItem> ma1List, ma2List, ma3List, ma4List, ma5List, ma6List;
    /**
     * All four arrays are scaled by 10000, so a K of 75 is stored as 750000.
     */
    private long[] kdjRaw, kdjK, kdjD, kdjJ;//KDJ指标需要的数据
    /**
     * Two rows, for periods 6 and 12, scaled so that 1000000 means an RSI of 100.
     */
    private double[][] rsiValues;//RSI指标需要的数据
    /**
     * macdDea holds fast EMA minus slow EMA, and macdDiff holds the 9-period EMA of that; both
     * hold one value per point of allKLines.
     */
    private float[] macdDiff, macdDea;//macd线
    /**
     * indicatorType selects the lower panel: 0 volume, 1 MACD, 2 KDJ, 3 RSI; any other value
     * leaves the panel and its legend unchanged.
     */
    public int indicatorType, spareInt1, spareInt2;

    private long timestamp;
    private Resources resources;
    /**
     * True while an earlier-data request is outstanding, so onTouchEvent does not send another; it
     * is cleared when the reply is empty or overlaps the history, or after the merged data has
     * been shown.
     */
    public boolean requestingMinute;
    /**
     * Holds the parsed chart settings; most methods reload it from preferences before reading it,
     * so changed settings take effect on the next call.
     */
    private ChartSettings klineSetting;
    /**
     * Axis labels for the lower panel, drawn by drawPriceFrame; computeIndicators fills it with
     * one entry, the midpoint of the panel's range.
     */
    protected List<String> labelValues;

    protected QlMobileApp app;
    /**
     * Created lazily by initHandler; it receives both network replies and this view's own timed
     * and merge-done messages.
     */
    protected ActivityHandler handler;

    /**
     * The three constructors set identical defaults; each calls initFromResources last, which
     * replaces the pixel defaults for candleWidth and candleGap with dimension resources.
     */
    public KLineView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.priceLabels = new ArrayList<>();
        this.volumeLabels = new ArrayList<>();
        this.allKLines = new ArrayList<>();
        this.historyKLines = new ArrayList<>();
        this.spareObjects = new ArrayList<>();
        this.extraObjects = new ArrayList<>();
        this.visibleKLines = new ArrayList<>();
        this.chartData = new ItemGroup();
        this.visibleCount = 27;
        this.startIndex = 0;
        this.maxPrice = 0;
        this.minPrice = 0;
        this.maxVolume = 0L;
        this.minVolume = 0L;
        this.candleWidth = 20.0F;
        this.candleGap = 2.0F;
        this.spacingUnused = 0.0D;
        this.crosshairVisible = false;
        this.spareFlag1 = false;
        this.spareFlag2 = false;
        this.moveCount = 0;
        this.ma1List = new ArrayList<>();
        this.ma2List = new ArrayList<>();
        this.ma3List = new ArrayList<>();
        this.ma4List = new ArrayList<>();
        this.ma5List = new ArrayList<>();
        this.ma6List = new ArrayList<>();
        this.indicatorType = 0;
        this.indicatorLabels = new ArrayList<>();
        this.spareInt1 = 0;
        this.spareInt2 = 0;
        this.maxRsi = 0.0D;
        this.minRsi = 0.0D;
        this.maxValue = 0;
        this.minValue = 0;
        this.labelValues = new ArrayList<>();
        this.endIndex = 0;
        this.totalCount = 0;
        this.selectedIndex = -1;
        this.selectedPos = 0;
        this.app = QlMobileApp.getInstance();
        this.handler = null;
        this.requestingMinute = false;
        initFromResources(context);
    }

    /**
     * Same defaults as the three-argument constructor, finishing with initFromResources.
     */
    public KLineView(Context context) {
        super(context);
        this.priceLabels = new ArrayList<>();
        this.volumeLabels = new ArrayList<>();
        this.allKLines = new ArrayList<>();
        this.historyKLines = new ArrayList<>();
        this.spareObjects = new ArrayList<>();
        this.extraObjects = new ArrayList<>();
        this.visibleKLines = new ArrayList<>();
        this.chartData = new ItemGroup();
        this.visibleCount = 27;
        this.startIndex = 0;
        this.maxPrice = 0;
        this.minPrice = 0;
        this.maxVolume = 0L;
        this.minVolume = 0L;
        this.candleWidth = 20.0F;
        this.candleGap = 2.0F;
        this.spacingUnused = 0.0D;
        this.crosshairVisible = false;
        this.spareFlag1 = false;
        this.spareFlag2 = false;
        this.moveCount = 0;
        this.ma1List = new ArrayList<>();
        this.ma2List = new ArrayList<>();
        this.ma3List = new ArrayList<>();
        this.ma4List = new ArrayList<>();
        this.ma5List = new ArrayList<>();
        this.ma6List = new ArrayList<>();
        this.indicatorType = 0;
        this.indicatorLabels = new ArrayList<>();
        this.spareInt1 = 0;
        this.spareInt2 = 0;
        this.maxRsi = 0.0D;
        this.minRsi = 0.0D;
        this.maxValue = 0;
        this.minValue = 0;
        this.labelValues = new ArrayList<>();
        this.endIndex = 0;
        this.totalCount = 0;
        this.selectedIndex = -1;
        this.selectedPos = 0;
        this.app = QlMobileApp.getInstance();
        this.handler = null;
        this.requestingMinute = false;
        initFromResources(context);
    }

    /**
     * Same defaults as the other constructors, finishing with initFromResources.
     */
    public KLineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.priceLabels = new ArrayList<>();
        this.volumeLabels = new ArrayList<>();
        this.allKLines = new ArrayList<>();
        this.historyKLines = new ArrayList<>();
        this.spareObjects = new ArrayList<>();
        this.extraObjects = new ArrayList<>();
        this.visibleKLines = new ArrayList<>();
        this.chartData = new ItemGroup();
        this.visibleCount = 27;
        this.startIndex = 0;
        this.maxPrice = 0;
        this.minPrice = 0;
        this.maxVolume = 0L;
        this.minVolume = 0L;
        this.candleWidth = 20.0F;
        this.candleGap = 2.0F;
        this.spacingUnused = 0.0D;
        this.crosshairVisible = false;
        this.spareFlag1 = false;
        this.spareFlag2 = false;
        this.moveCount = 0;
        this.ma1List = new ArrayList<>();
        this.ma2List = new ArrayList<>();
        this.ma3List = new ArrayList<>();
        this.ma4List = new ArrayList<>();
        this.ma5List = new ArrayList<>();
        this.ma6List = new ArrayList<>();
        this.indicatorType = 0;
        this.indicatorLabels = new ArrayList<>();
        this.spareInt1 = 0;
        this.spareInt2 = 0;
        this.maxRsi = 0.0D;
        this.minRsi = 0.0D;
        this.maxValue = 0;
        this.minValue = 0;
        this.labelValues = new ArrayList<>();
        this.endIndex = 0;
        this.totalCount = 0;
        this.selectedIndex = -1;
        this.selectedPos = 0;
        this.app = QlMobileApp.getInstance();
        this.handler = null;
        this.requestingMinute = false;
        initFromResources(context);
    }

    /**
     * Caches the resources, takes the candle width and gap from dimension resources, and installs
     * the long-press handler that turns the crosshair on.
     */
    private void initFromResources(Context context) {
        this.resources = context.getResources();
        this.candleWidth = context.getResources().getDimension(AppResources.DimenResources.SPACE_10);
        this.candleGap = context.getResources().getDimension(AppResources.DimenResources.SPACE_1);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long click carries no coordinates, so the position recorded on ACTION_DOWN is
                // used; presses outside bounds, or made while the app-wide QlMobileApp.isMove flag
                // is set, are ignored.
                if (KLineView.this.bounds.contains((int) KLineView.this.touchX, (int) KLineView.this.touchY) && !QlMobileApp.isMove) {
                    KLineView.this.longPressing = true;
                    KLineView.this.crosshairVisible = true;
                    KLineView.this.updateCrosshair();
                }
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    /**
     * Paints back to front, so the crosshair drawn last lies over candles, lines and labels.
     * updateIndicatorLists runs on every frame, so the MA lists match the current startIndex and
     * visibleCount before drawMaLine and drawMaLabels read them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the seven price-axis labels down the left of the upper panel.
        this.drawDashedGrid(canvas);
        this.drawPriceFrame(canvas);
        this.drawVolumeFrame(canvas);
        this.drawExtras(canvas);
        this.updateIndicatorLists();
        this.drawIndicators(canvas);
        // The six colour resources pair in order with the six MA lists, so the first configured
        // period always uses ql_kline_1 for both its line and its label.
        this.drawMaLine(canvas, this.ma1List, this.resources.getColor(AppResources.ColorResources.ql_kline_1));
        this.drawMaLine(canvas, this.ma2List, this.resources.getColor(AppResources.ColorResources.ql_kline_2));
        this.drawMaLine(canvas, this.ma3List, this.resources.getColor(AppResources.ColorResources.ql_kline_3));
        this.drawMaLine(canvas, this.ma4List, this.resources.getColor(AppResources.ColorResources.ql_kline_4));
        this.drawMaLine(canvas, this.ma5List, this.resources.getColor(AppResources.ColorResources.ql_kline_5));
        this.drawMaLine(canvas, this.ma6List, this.resources.getColor(AppResources.ColorResources.ql_kline_6));
        this.drawMaLabels(canvas);
        if (this.crosshairVisible) {
            this.drawCrosshair(canvas);
        }

    }

    /**
     * Stores the decimals and the price unit; only priceDecimals is read in this class, by the
     * formatters.
     */
    public void setPirceTimes(int priceDecimals, byte priceUnit) {
        this.priceDecimals = priceDecimals;
        this.priceUnit = priceUnit;
    }

    /**
     * Price the day's change is measured from, in price units divided by the price unit.
     */
    public void setBasePrice(int basePrice) {
        this.basePrice = basePrice;
    }

    /**
     * Stores the time and requests a redraw through postInvalidate, which may be called from any
     * thread.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        this.postInvalidate();
    }

    /**
     * Entry point for a full data set. The JSON is parsed three times so historyKLines and
     * allKLines are separate object lists, and merges and prepends to one leave the other alone. A
     * null group or an empty item list returns early and keeps the previous data on screen.
     */
    public void setKLineData(String mTotalKLines, ResultList info) {
        ItemGroup itemGroup = new Gson().fromJson(mTotalKLines, ItemGroup.class);
        if (itemGroup == null || itemGroup.items.size() == 0)
            return;

        this.historyKLines = new Gson().fromJson(mTotalKLines, ItemGroup.class).items;
        ItemGroup klineHistoryGroup = new ItemGroup();
        klineHistoryGroup.items = historyKLines;
        // Persists the raw history under "k_linedata"; mergeHistoryData rewrites the same key
        // after each prepend.
        PrefsUtils.getInstance(getContext()).putString("k_linedata", new Gson().toJson(klineHistoryGroup));
        this.allKLines = new Gson().fromJson(mTotalKLines, ItemGroup.class).items;
        // Provisional end index; refreshVisibleData recomputes it from the possibly shorter merged
        // list.
        this.endIndex = this.allKLines.size() - 1;
        this.klineSetting = this.getKlineSetingInfor();
        // defaultPeriodIndex 5, 6 and 7 fold the daily points into week, month and year bars; any
        // other value charts the points as received. Each merge returns JSON, which parseKLine
        // turns back into a fresh list.
        if (this.klineSetting.defaultPeriodIndex == 5) { //周线合并
            allKLines =
                    this.parseKLine(this.mergeByWeek(this.allKLines)).items;
        } else if (klineSetting.defaultPeriodIndex == 6) {//月线合并
            allKLines =
                    this.parseKLine(this.mergeByMonth(this.allKLines)).items;
        } else if (klineSetting.defaultPeriodIndex == 7) {//年线合并
            allKLines =
                    this.parseKLine(this.mergeByYear(this.allKLines)).items;
        }
        this.refreshVisibleData();
    }

    //将历史数据按年合并
    private String mergeByYear(List<KLinePoint> klinePoints) {
        // Groups consecutive points whose dates DateUtils.isSameYear puts in the same year as the
        // group's first point, then collapses each group into one bar. Input order is kept, so a
        // year forms a single group only if its points are adjacent.
        List<List<KLinePoint>> temp = new ArrayList<>();
        int slen = klinePoints.size();

        for (int j = 0; j < slen; ++j) {
            final KLinePoint tempBean = klinePoints.get(j);
            int id = tempBean.date;
            final List<KLinePoint> yearBeans = new ArrayList<>();
            yearBeans.add(tempBean);
            // Scans forward while dates stay in the group. Setting j to m - 1 makes the outer ++j
            // land on the first point outside the group, and j = m at the last point ends the
            // outer loop. Example: points in years X, X, Y give groups [0,1] and [2].
            for (int m = j + 1; m < slen; ++m) {
                final KLinePoint nextTempBean = klinePoints.get(m);
                final boolean isSameYear = DateUtils.isSameYear(String.valueOf(id), String.valueOf(nextTempBean.date));
                if (!isSameYear) {
                    j = m - 1;
                    break;
                }
                yearBeans.add(nextTempBean);
                if (m == slen - 1) {
                    j = m;
                    break;
                }
            }
            temp.add(yearBeans);
        }
        final List<KLinePoint> list_tv = new ArrayList<>();
        for (int j = 0; j < temp.size(); ++j) {
            final List<KLinePoint> lll = temp.get(j);
            // Each bar takes open from the first point; close, date and settlePrice from the last;
            // the highest high and lowest low; and sums of amount, volume and tradeCount.
            // openInterest ends as the last point's value, since the loop overwrites it.
            final int begin = lll.get(0).open;
            final int close = lll.get(lll.size() - 1).close;
            int hlow = lll.get(0).high;
            int llow = lll.get(0).low;
            final int dataI = lll.get(lll.size() - 1).date;
            final int positionD = lll.get(lll.size() - 1).settlePrice;
            long amount = 0L;
            long volume = 0L;
            long openInterest = 0L;
            long tradeCount = 0L;
            for (final KLinePoint taotvdata : lll) {
                hlow = Math.max(hlow, taotvdata.high);
                llow = Math.min(llow, taotvdata.low);
                amount += taotvdata.amount;
                volume += taotvdata.volume;
                openInterest = taotvdata.openInterest;
                tradeCount += taotvdata.tradeCount;
            }
            final KLinePoint kLinePoint = new KLinePoint();
            kLinePoint.open = begin;
            kLinePoint.close = close;
            kLinePoint.high = hlow;
            kLinePoint.low = llow;
            kLinePoint.date = dataI;
            kLinePoint.amount = amount;
            kLinePoint.volume = volume;
            kLinePoint.openInterest = openInterest;
            kLinePoint.settlePrice = positionD;
            kLinePoint.tradeCount = tradeCount;
            list_tv.add(kLinePoint);
        }
        // Chains preClose to the previous bar's close; the first bar has no predecessor, so it
        // uses its own close and shows zero change.
        for (int n = 0; n < list_tv.size(); ++n) {
            if (n >= 1) {
                final KLinePoint nn = list_tv.get(n - 1);
                list_tv.get(n).preClose = nn.close;
            } else {
                list_tv.get(n).preClose = list_tv.get(n).close;
            }
        }
        // Returned as JSON through toKLineJson, which also replaces chartData.items with this
        // list.
        return this.toKLineJson(list_tv);
    }

    //将历史数据按月合并
    private String mergeByMonth(List<KLinePoint> klinePoints) {
        // Same grouping, aggregation and preClose chaining as mergeByYear, with months judged by
        // DateUtils.isSameMonth against each group's first point.
        List<List<KLinePoint>> temp = new ArrayList<>();
        int slen = klinePoints.size();

        for (int j = 0; j < slen; ++j) {
            KLinePoint tempBean = klinePoints.get(j);
            int id = tempBean.date;
            List<KLinePoint> monthBeans = new ArrayList<>();
            monthBeans.add(tempBean);
            for (int m = j + 1; m < slen; ++m) {
                KLinePoint nextTempBean = klinePoints.get(m);
                boolean isSameMonth = DateUtils.isSameMonth(String.valueOf(id), String.valueOf(nextTempBean.date));
                if (!isSameMonth) {
                    j = m - 1;
                    break;
                }
                monthBeans.add(nextTempBean);
                if (m == slen - 1) {
                    j = m;
                    break;
                }
            }
            temp.add(monthBeans);
        }
        DebugLog.logDebug("月线数据", "月线数据：" + new Gson().toJson(temp));
        List<KLinePoint> list_tv = new ArrayList<>();
        for (int j = 0; j < temp.size(); ++j) {
            List<KLinePoint> lll = temp.get(j);
            int begin = ((KLinePoint) lll.get(0)).open;
            int close = ((KLinePoint) lll.get(lll.size() - 1)).close;
            int hlow = ((KLinePoint) lll.get(0)).high;
            int llow = ((KLinePoint) lll.get(0)).low;
            int dataI = ((KLinePoint) lll.get(lll.size() - 1)).date;
            int positionD = ((KLinePoint) lll.get(lll.size() - 1)).settlePrice;
            long amount = 0L;
            long volume = 0L;
            long openInterest = 0L;
            long tradeCount = 0L;

            for (KLinePoint taotvdata : lll) {
                hlow = Math.max(hlow, taotvdata.high);
                llow = Math.min(llow, taotvdata.low);
                amount += taotvdata.amount;
                volume += taotvdata.volume;
                openInterest = taotvdata.openInterest;
                tradeCount += taotvdata.tradeCount;
            }
            KLinePoint kLinePoint = new KLinePoint();
            kLinePoint.open = begin;
            kLinePoint.close = close;
            kLinePoint.high = hlow;
            kLinePoint.low = llow;
            kLinePoint.date = dataI;
            kLinePoint.amount = amount;
            kLinePoint.volume = volume;
            kLinePoint.openInterest = openInterest;
            kLinePoint.settlePrice = positionD;
            kLinePoint.tradeCount = tradeCount;
            list_tv.add(kLinePoint);
        }

        for (int n = 0; n < list_tv.size(); ++n) {
            if (n >= 1) {
                KLinePoint nn = (KLinePoint) list_tv.get(n - 1);
                ((KLinePoint) list_tv.get(n)).preClose = nn.close;
            } else {
                ((KLinePoint) list_tv.get(n)).preClose = ((KLinePoint) list_tv.get(n)).close;
            }
        }

        return this.toKLineJson(list_tv);
    }

    //将历史数据按周数据
    private String mergeByWeek(List<KLinePoint> klinePoints) {
        // Same as mergeByYear, with weeks judged by DateUtils.isSameWeek; each group is compared
        // with its first point, so grouping follows that helper's rule for week boundaries.
        List<List<KLinePoint>> temp = new ArrayList<>();
        int slen = klinePoints.size();
        for (int j = 0; j < slen; ++j) {
            KLinePoint tempBean = klinePoints.get(j);
            int id = tempBean.date;
            List<KLinePoint> weekBeans = new ArrayList<>();
            weekBeans.add(tempBean);

            for (int m = j + 1; m < slen; ++m) {
                KLinePoint nextTempBean = klinePoints.get(m);
                boolean isSameWeek = DateUtils.isSameWeek(String.valueOf(id), String.valueOf(nextTempBean.date));
                if (!isSameWeek) {
                    j = m - 1;
                    break;
                }

                weekBeans.add(nextTempBean);
                if (m == slen - 1) {
                    j = m;
                    break;
                }
            }

            temp.add(weekBeans);
        }

        DebugLog.logDebug("周线数据", "周线数据：" + new Gson().toJson(temp));
        List<KLinePoint> list_tv = new ArrayList<>();

        for (int j = 0; j < temp.size(); ++j) {
            List<KLinePoint> lll = temp.get(j);
            int begin = ((KLinePoint) lll.get(0)).open;
            int close = ((KLinePoint) lll.get(lll.size() - 1)).close;
            int hlow = ((KLinePoint) lll.get(0)).high;
            int llow = ((KLinePoint) lll.get(0)).low;
            int dataI = ((KLinePoint) lll.get(lll.size() - 1)).date;
            int positionD = ((KLinePoint) lll.get(lll.size() - 1)).settlePrice;
            long amount = 0L;
            long volume = 0L;
            long openInterest = 0L;
            long tradeCount = 0L;

            for (KLinePoint taotvdata : lll) {
                hlow = Math.max(hlow, taotvdata.high);
                llow = Math.min(llow, taotvdata.low);
                amount += taotvdata.amount;
                volume += taotvdata.volume;
                openInterest = taotvdata.openInterest;
                tradeCount += taotvdata.tradeCount;
            }

            KLinePoint kLinePoint = new KLinePoint();
            kLinePoint.open = begin;
            kLinePoint.close = close;
            kLinePoint.high = hlow;
            kLinePoint.low = llow;
            kLinePoint.date = dataI;
            kLinePoint.amount = amount;
            kLinePoint.volume = volume;
            kLinePoint.openInterest = openInterest;
            kLinePoint.settlePrice = positionD;
            kLinePoint.tradeCount = tradeCount;
            list_tv.add(kLinePoint);
        }

        for (int n = 0; n < list_tv.size(); ++n) {
            if (n >= 1) {
                KLinePoint nn = (KLinePoint) list_tv.get(n - 1);
                ((KLinePoint) list_tv.get(n)).preClose = nn.close;
            } else {
                ((KLinePoint) list_tv.get(n)).preClose = ((KLinePoint) list_tv.get(n)).close;
            }
        }

        return this.toKLineJson(list_tv);
    }

    /**
     * Serialises the list through the shared chartData group, which keeps a reference to the list
     * afterwards; callers that need independent objects parse the result back with parseKLine, as
     * mergeHistoryData does.
     */
    public String toKLineJson(List<KLinePoint> allKLinePoints) {
        this.chartData.items = allKLinePoints;
        return new Gson().toJson(this.chartData);
    }

    /**
     * Null or empty input yields an empty ItemGroup instead of null; otherwise Gson builds new
     * point objects, which is how the callers copy lists.
     */
    public ItemGroup parseKLine(String kLineData) {
        return (kLineData != null && !kLineData.isEmpty() ? new Gson().fromJson(kLineData, ItemGroup.class) : new ItemGroup());
    }

    /**
     * Recomputes the visible window and price scale from plotWidth, candle size and moveCount,
     * then calls updateCrosshair to recompute the lower panel and redraw. Example: a plotWidth of
     * 660 with candles of 20 and a gap of 2 fits 30 candles; with 100 points and moveCount 5,
     * startIndex is 65 and endIndex 94.
     */
    public void refreshVisibleData() {

        if (allKLines.size() == 0) {
            return;
        }

        // The int cast drops any candle that would only partly fit.
        visibleCount = (int) (plotWidth / (candleWidth + candleGap));//宽度可以展示的K线数
        totalCount = allKLines.size();//所有K线数
        // When there are fewer points than slots, the whole series is shown and scrolling is
        // reset.
        if (visibleCount > totalCount) {  //如果满屏后的展示数量大于所有K线数量，即全部展示
            moveCount = 0;
            visibleCount = totalCount;
        }
        // The MA lists computed here use the startIndex from the previous call; onDraw computes
        // them again once the index below has been settled.
        updateIndicatorLists();
        startIndex = totalCount - visibleCount - moveCount;//开始K线位置下标
        // A moveCount larger than the data allows is reset to zero, which snaps the window back to
        // the newest candles.
        if (startIndex < 0) {
            moveCount = 0;
            startIndex = totalCount - visibleCount - moveCount;
        }

        endIndex = startIndex + visibleCount - 1;
        if (endIndex >= totalCount - 1) {
            endIndex = totalCount - 1;
        }
        DebugLog.logInfo(TAG, "mTotalKLines.size():" + totalCount + "startPos:" + startIndex + " mshowKLineNum:" + visibleCount + " moveNum:" + moveCount);
        List<KLinePoint> tempList = new ArrayList<>();//屏幕中所有展示K线池

        //将所有展示的K线添加到临时对象
        int index = startIndex;//展示第一个K线的下标
        // Collects at most visibleCount points and never reads past the end of allKLines.
        while (index < startIndex + visibleCount && index <= totalCount - 1) {
            tempList.add(allKLines.get(index));
            index++;
        }
        DebugLog.logInfo(TAG, "一屏展示的K线数：" + visibleCount);
        if (tempList.size() == 0) {
            return;
        }

        // Seeded from the first visible point, so the extremes are taken only over the window.
        maxPrice = tempList.get(0).high;
        minPrice = tempList.get(0).low;
        maxVolume = tempList.get(0).volume;

        for (KLinePoint tempBean : tempList) {
            maxPrice = Math.max(maxPrice, tempBean.high);
            minPrice = Math.min(minPrice, tempBean.low);
            maxVolume = Math.max(maxVolume, tempBean.volume);
            minVolume = Math.min(minVolume, tempBean.volume);
        }
        visibleKLines = tempList;
        // Splits the visible range into six steps for the axis. Six labels stepping down from the
        // maximum plus the explicit minimum make the seven labels that drawDashedGrid requires.
        int divideNum = DecimalUtils.divideInts(maxPrice - minPrice, 6);
        priceLabels.clear();
        for (int i = 0; i <= 5; i++) {
            priceLabels.add(DecimalUtils.formatFloatScaled((float) (maxPrice - divideNum * i), priceDecimals, priceDecimals));
        }
        priceLabels.add(DecimalUtils.formatFloatScaled((float) minPrice, priceDecimals, priceDecimals));
        // Also triggers the lower-panel recompute and the redraw, so callers need nothing further
        // after this.
        updateCrosshair();
    }


    /**
     * Rebuilds the MA lists, in order, for each configured period over the current window. Lists
     * beyond the number of configured periods stay empty, so their lines and labels are skipped.
     * Each period string is parsed with Integer.parseInt, which throws on non-numeric text.
     */
    private void updateIndicatorLists() {
        ma1List.clear();
        ma2List.clear();
        ma3List.clear();
        ma4List.clear();
        ma5List.clear();
        ma6List.clear();
        List<String> openItemList = getOpenItemList();
        if (openItemList != null && openItemList.size() > 0) {
            for (int i = 0; i < openItemList.size(); i++) {
                switch (i) {
                    case 0:
                        // MovingAverageUtils receives the full series together with the window
                        // start and length.
                        ma1List = MovingAverageUtils.calcMovingAverage(allKLines, Integer.parseInt(openItemList.get(0)), startIndex, visibleCount);
                        break;
                    case 1:
                        ma2List = MovingAverageUtils.calcMovingAverage(allKLines, Integer.parseInt(openItemList.get(1)), startIndex, visibleCount);
                        break;
                    case 2:
                        ma3List = MovingAverageUtils.calcMovingAverage(allKLines, Integer.parseInt(openItemList.get(2)), startIndex, visibleCount);
                        break;
                    case 3:
                        ma4List = MovingAverageUtils.calcMovingAverage(allKLines, Integer.parseInt(openItemList.get(3)), startIndex, visibleCount);
                        break;
                    case 4:
                        ma5List = MovingAverageUtils.calcMovingAverage(allKLines, Integer.parseInt(openItemList.get(4)), startIndex, visibleCount);
                        break;
                    case 5:
                        ma6List = MovingAverageUtils.calcMovingAverage(allKLines, Integer.parseInt(openItemList.get(5)), startIndex, visibleCount);
                        break;
                }
            }
        }
    }

    /**
     * Picks the stored period list that applies to the chart's selectedIndex; an index not listed,
     * such as 0, yields an empty list and no averages are drawn. The settings are re-read from
     * preferences on every call, and drawMaLabels calls this many times per frame.
     */
    private List<String> getOpenItemList() {
        klineSetting = getKlineSetingInfor();
        List<String> openItemList = new ArrayList<>();
        switch (klineSetting.selectedIndex) {
            case 1:
                openItemList = klineSetting.ma5Periods;
                break;
            case 2:
                openItemList = klineSetting.ma6Periods;
                break;
            case 3:
                openItemList = klineSetting.ma7Periods;
                break;
            case 4:
                openItemList = klineSetting.ma1Periods;
                break;
            case 5:
                openItemList = klineSetting.ma4Periods;
                break;
            case 6:
                openItemList = klineSetting.ma2Periods;
                break;
            case 7:
                openItemList = klineSetting.ma3Periods;
                break;
            case 12:
                openItemList = klineSetting.ma8Periods;
                break;
        }
        return openItemList;
    }


    /**
     * Parses the settings JSON stored under "k_setingdata" on each call; Gson returns null when
     * nothing is stored.
     */
    private ChartSettings getKlineSetingInfor(){
        String spData = PrefsUtils.getInstance(getContext()).getString("k_setingdata");
        return new Gson().fromJson(spData,ChartSettings.class);
    }

    /**
     * Fills the lower-panel arrays, the range (maxValue and minValue, or maxRsi and minRsi for
     * RSI), the legend entries and the axis label for indicatorType. The legend shows the last
     * visible point, or allKLines[selectedIndex - 1] while the crosshair is up. Indicator arrays
     * span the whole series; the range covers only the window from startIndex.
     */
    private void computeIndicators() {
        int maxPara;
        switch (indicatorType) {
            case 0://成交量
                // Rebuilds visibleKLines in the same way refreshVisibleData does, so the volume
                // bars match the candles above them.
                visibleKLines.clear();
                for (int i = startIndex; i < startIndex + visibleCount && i <= totalCount - 1; i++) {
                    visibleKLines.add(allKLines.get(i));
                }
                // The volume axis starts at zero, so the bars are measured from the panel bottom.
                minValue = 0;
                maxValue = visibleKLines.get(0).volume;

                for (KLinePoint tempBean : visibleKLines) {
                    maxValue = Math.max(maxValue, tempBean.volume);
                    minValue = Math.min(minValue, tempBean.volume);
                }

                indicatorLabels.clear();
                int textColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
                IndicatorLabel volumePart = new IndicatorLabel(textColor,
                        "成交量", AmountFormatter.format(allKLines.get(!crosshairVisible ? endIndex : selectedIndex - 1).volume, 1));
                indicatorLabels.add(volumePart);

                labelValues.clear();
                // The single axis label is the middle of the range; for example, 0 and 5000 give
                // 2500.
                labelValues.add(AmountFormatter.format((long) (maxValue / 2.0f + minValue / 2.0f), 1));
                break;
            case 1: //MACD数据
                // The larger of the fast and slow periods, 26.
                maxPara = Math.max(12, 26);
                int i_EmaFastPara = 12;
                int i_EmaSlowPara = 26;
                float EmaFastPara[] = new float[totalCount];
                float EmaSlowPara[] = new float[totalCount];
                macdDiff = new float[totalCount];
                macdDea = new float[totalCount];
                for (int ii = 0; ii < totalCount; ii++) {
                    EmaFastPara[ii] = allKLines.get(ii).close;
                    EmaSlowPara[ii] = allKLines.get(ii).close;
                }
                // Both arrays start as the closes; the return values are not used, so the smoothed
                // series are read back from the arrays passed in.
                MovingAverageUtils.computeMacd(EmaFastPara, totalCount, i_EmaFastPara);
                MovingAverageUtils.computeMacd(EmaSlowPara, totalCount, i_EmaSlowPara);
                for (int ii = 0; ii < totalCount; ii++) {
                    // macdDea is the difference of the two averages. macdDiff is copied from it
                    // and then smoothed with period 9, so it becomes the signal line.
                    macdDea[ii] = EmaFastPara[ii] - EmaSlowPara[ii];
                }
                System.arraycopy(macdDea, 0, macdDiff, 0, totalCount);
                MovingAverageUtils.computeEma(macdDiff, totalCount, 9);
                int i_MacdParaStart = Math.max(maxPara - startIndex, 0);
                maxValue = 0f;
                minValue = 0f;
                // The range covers both lines and the doubled histogram over the window. Because
                // both bounds start at 0, the range always includes zero, so the zero line falls
                // within the panel.
                for (int i = 0; i < visibleCount; i++) {
                    float t_closeValue = macdDea[startIndex + i];
                    maxValue = Math.max(maxValue, t_closeValue);
                    minValue = Math.min(minValue, t_closeValue);
                }
                i_MacdParaStart = Math.max(maxPara + 9 - startIndex, 0);

                for (int i = 0; i < visibleCount; i++) {
                    float t_closeValue = macdDiff[startIndex + i];
                    maxValue = Math.max(maxValue, t_closeValue);
                    minValue = Math.min(minValue, t_closeValue);

                    t_closeValue = (macdDea[startIndex + i] - macdDiff[startIndex + i]) * 2;
                    maxValue = Math.max(maxValue, t_closeValue);
                    minValue = Math.min(minValue, t_closeValue);
                }
                // A flat window would make drawIndicators divide by zero; adding 100 keeps a
                // non-zero span.
                if (maxValue <= minValue) { // 避免最大值和最小值重合的情况
                    maxValue = minValue + 100;
                }

                indicatorLabels.clear();
                // Legend entries: "D" is macdDea, "M" is macdDiff, and "D-M" is their doubled
                // difference, which matches the histogram bars.
                IndicatorLabel mPart2 = new IndicatorLabel(Color.BLACK,
                        "MACD(" + i_EmaFastPara + "," + i_EmaSlowPara + ",9)" + "  D",
                        DecimalUtils.formatFloat(macdDea[!crosshairVisible ? endIndex : selectedIndex - 1],
                                priceDecimals, 2));

                IndicatorLabel mPart3 = new IndicatorLabel(Color.BLUE,
                        "M", DecimalUtils.formatFloat(macdDiff[!crosshairVisible ? endIndex : selectedIndex - 1],
                        priceDecimals, 2));
                IndicatorLabel mPart4 = new IndicatorLabel(Color.MAGENTA,
                        "D-M", DecimalUtils.formatFloat((macdDea[!crosshairVisible ? endIndex : selectedIndex - 1] - macdDiff[!crosshairVisible ? endIndex : selectedIndex - 1]) * 2,
                        priceDecimals, 2));

                indicatorLabels.add(mPart2);
                indicatorLabels.add(mPart3);
                indicatorLabels.add(mPart4);

                labelValues.clear();
                labelValues.add(DecimalUtils.formatFloatScaled((int) (maxValue / 2.0f + minValue / 2.0f), priceDecimals, 2));

                break;
            case 2: //KDJ数据
                kdjRaw = new long[totalCount];
                kdjK = new long[totalCount];
                kdjD = new long[totalCount];
                kdjJ = new long[totalCount];

                // KDJ(9,3,3): each point looks back over itself and up to eight earlier points,
                // fewer near the start of the series. RSV is scaled by 1000000 to stay in
                // integers. Example: high 110, low 90, close 105 gives 15 * 1000000 / 20 = 750000,
                // that is 75.
                for (int i = 0; i < totalCount; i++) {
                    int max9 = allKLines.get(i).high;
                    int min9 = allKLines.get(i).low;
                    int startI = Math.min(i, 8);
                    for (int j = 0; j < startI; j++) {
                        max9 = Math.max(max9, allKLines.get(i - j - 1).high);
                        min9 = Math.min(min9, allKLines.get(i - j - 1).low);
                    }
                    // RSV:=(CLOSE-LLV(LOW,N))/(HHV(HIGH,N)-LLV(LOW,N))*100;
                    // K:=SMA(RSV,M1,1);
                    int denominator = max9 - min9;
                    if (denominator > 0) {
                        kdjRaw[i] = (allKLines.get(i).close - min9) * 100L * 10000L / denominator;
                    } else {
                        // When the nine-point high equals the low, RSV is taken as 100, scaled to
                        // 1000000.
                        kdjRaw[i] = 100L * 10000L;
                    }
                }

                // K is a one-third smoothing of RSV, seeded with the first RSV; adding 1 before
                // dividing by 3 rounds the result. Example: a previous K of 600000 and an RSV of
                // 750000 give (1200000 + 750000 + 1) / 3 = 650000.
                kdjK[0] = kdjRaw[0];
                for (int i = 1; i < totalCount; i++) {
                    kdjK[i] = (2L * kdjK[i - 1] + kdjRaw[i] + 1L) / 3L;
                }

                // D:SMA(K,M2,1);
                kdjD[0] = kdjK[0];
                for (int i = 1; i < totalCount; i++) {
                    kdjD[i] = (2L * kdjD[i - 1] + kdjK[i] + 1L) / 3L;
                }
                // J:3*K-2*D;
                for (int i = 0; i < totalCount; i++) {
                    // J = 3K - 2D can leave the 0 to 1000000 span, and the range computed below
                    // includes it.
                    kdjJ[i] = 3L * kdjK[i] - 2L * kdjD[i];
                }

                // maxValue starts at 0 and minValue at the first visible K, so the upper bound
                // never drops below zero.
                maxValue = 0;
                DebugLog.logDebug("KLineView", "startPos = " + startIndex + ", K.length = " + kdjK.length);
                minValue = kdjK[startIndex];
                for (int i = 0; i < visibleCount; i++) {
                    maxValue = Math.max(maxValue, kdjK[startIndex + i]);
                    maxValue = Math.max(maxValue, kdjD[startIndex + i]);
                    maxValue = Math.max(maxValue, kdjJ[startIndex + i]);
                    minValue = Math.min(minValue, kdjK[startIndex + i]);
                    minValue = Math.min(minValue, kdjD[startIndex + i]);
                    minValue = Math.min(minValue, kdjJ[startIndex + i]);
                }

                indicatorLabels.clear();

                IndicatorLabel kPart = new IndicatorLabel(Color.BLACK,
                        "KDJ(9,3,3)" + "  K",
                        DecimalUtils.formatFloatScaled((int) kdjK[!crosshairVisible ? endIndex : selectedIndex - 1],
                                priceDecimals, 2));
                IndicatorLabel dPart = new IndicatorLabel(Color.BLUE,
                        "D", DecimalUtils.formatFloatScaled((int) kdjD[!crosshairVisible ? endIndex : selectedIndex - 1],
                        priceDecimals, 2));
                IndicatorLabel jPart = new IndicatorLabel(Color.MAGENTA,
                        "J", DecimalUtils.formatFloatScaled((int) kdjJ[!crosshairVisible ? endIndex : selectedIndex - 1],
                        priceDecimals, 2));

                indicatorLabels.add(kPart);
                indicatorLabels.add(dPart);
                indicatorLabels.add(jPart);

                labelValues.clear();
                labelValues.add(DecimalUtils.formatFloatScaled((int) (maxValue / 2.0f + minValue / 2.0f), priceDecimals, 2));

                break;
            case 3: //RSI数据
                // RSI with periods 6 and 12. Each change of close is scaled by 10000. upValue
                // keeps rises and counts falls as 0, while sumValue holds the absolute change. The
                // first point is compared with itself and contributes 0.
                int[] periods = {6, 12};
                rsiValues = new double[2][totalCount];
                long[] upValue = new long[totalCount];
                long[] sumValue = new long[totalCount];

                long[][] rsi_i = new long[2][totalCount];

                int c_previous = allKLines.get(0).close;

                for (int i = 0; i < totalCount; i++) {
                    int c = allKLines.get(i).close;
                    long diff = 10000L * (c - c_previous);
                    upValue[i] = Math.max(diff, 0L);
                    if (diff < 0L) diff = -diff;
                    sumValue[i] = diff;
                    c_previous = c;
                }


                // For each period, fresh copies of the up and absolute series are smoothed in
                // place by MovingAverageUtils.smoothLongValues. RSI is up over total times
                // 1000000, rounded by adding half the divisor. Example: smoothed up 3 and total 4
                // give (3000000 + 2) / 4 = 750000, that is 75. A zero total repeats the previous
                // value.
                for (int m = 0; m < 2; m++) {
                    System.arraycopy(upValue, 0, rsi_i[0], 0, totalCount);
                    System.arraycopy(sumValue, 0, rsi_i[1], 0, totalCount);
                    MovingAverageUtils.smoothLongValues(rsi_i[0], totalCount, periods[m], 1);
                    MovingAverageUtils.smoothLongValues(rsi_i[1], totalCount, periods[m], 1);
                    rsiValues[m][0] = 0;
                    for (int i = 1; i < totalCount; i++) {
                        if (rsi_i[1][i] > 0L) {
                            rsiValues[m][i] = (int) ((1000000L * rsi_i[0][i] + rsi_i[1][i] / 2L) / rsi_i[1][i]);
                        } else {
                            rsiValues[m][i] = rsiValues[m][i - 1];
                        }
                    }
                }


                // Seeds the range from the second visible point of the period-6 row; an index past
                // the array end is caught and printed, and the bounds keep their previous values.
                try {
                    maxRsi = rsiValues[0][startIndex + 1];
                    minRsi = maxRsi;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int m = 0; m < 2; m++) {

                    // Starts at 1, skipping the first visible point of each row, matching the seed
                    // above.
                    for (int i = 1; i < visibleCount; i++) {
                        double nt_rsiValue = rsiValues[m][startIndex + i];
                        maxRsi = Math.max(maxRsi, nt_rsiValue);
                        minRsi = Math.min(minRsi, nt_rsiValue);
                    }
                }
                if (maxRsi <= minRsi) { // 避免最大值和最小值重合的情况

                    maxRsi = minRsi + 10000;
                }


                // After these two clamps the scale always covers at least 20 to 80 (200000 to
                // 800000), so a quiet window is not stretched across the whole panel.
                if (maxRsi < 800000) {
                    maxRsi = 800000;
                }
                if (minRsi > 200000) {
                    minRsi = 200000;
                }


                indicatorLabels.clear();
                IndicatorLabel rsiPart1 = new IndicatorLabel(Color.BLACK,
                        "RSI(" + periods[0] + "," + periods[1] + ")  RSI1",
                        DecimalUtils.formatFloatScaled((int) rsiValues[0][!crosshairVisible ? endIndex : selectedIndex - 1],
                                priceDecimals, 0));
                IndicatorLabel rsiPart2 = new IndicatorLabel(Color.BLUE,
                        "RSI2", DecimalUtils.formatFloatScaled((int) rsiValues[1][!crosshairVisible ? endIndex : selectedIndex - 1],
                        priceDecimals, 0));

                indicatorLabels.add(rsiPart1);
                indicatorLabels.add(rsiPart2);

                labelValues.clear();
                // The axis label is the middle of the RSI range, formatted with 0 as the last
                // formatter argument, the same as the RSI legend values.
                labelValues.add(DecimalUtils.formatFloatScaled((int) (maxRsi / 2.0 + minRsi / 2.0), priceDecimals, 0));
                break;

        }
    }


    /**
     * Converts touchX into a candle slot, reports the slot to the move listener and recomputes the
     * lower panel. Without a crosshair it resets to the last visible point and reports x as 0. The
     * listener is called without a null check, so setOnMoveListener must be called before any data
     * is loaded.
     */
    public void updateCrosshair() {
        if (allKLines.size() == 0)
            return;

        if (crosshairVisible) {
            // Example: leftPadding 10, candle 20, gap 2 and touchX 100 give slot (100 - 10) / 22 =
            // 4. The remainder is 100 - 98 = 2, at least half a gap, so the slot becomes 5 and
            // selectedIndex becomes startIndex + 5; both are one-based.
            selectedPos = (int) ((touchX - leftPadding) / (candleGap + candleWidth));

            float temp = touchX - (leftPadding + selectedPos * (candleGap + candleWidth));
            if (selectedPos < 0) {
                selectedPos = 0;
            }

            if (temp >= candleGap / 2) {
                selectedPos += 1; //十字星向前移一位
                selectedIndex = startIndex + selectedPos;
            } else {
                selectedIndex = startIndex + selectedPos;
            }
            // Clamps both values so that selectedIndex - 1 stays inside allKLines and selectedPos
            // inside the visible slots, with 1 as the lowest for each.
            if (selectedIndex >= totalCount) {
                selectedIndex = totalCount;
            }
            if (selectedPos >= visibleCount) {
                selectedPos = visibleCount;
            }
            if (selectedIndex < 1) {
                selectedIndex = 1;
            }
            if (selectedPos <= 1) {
                selectedPos = 1;
            }
            // x at the centre of the selected candle: in the example, 5 * 22 - 10 + 10 = 110.
            float mdownX = selectedPos * (candleGap + candleWidth) - candleWidth / 2 + leftPadding;
            KLinePoint kLinePoint = getCurrentKLine();

            if (selectedIndex <= 1) {
                kLinePoint.isFirst = true;
            }

            moveListener.onMove(crosshairVisible, kLinePoint, mdownX, centerX, chartTop);
            DebugLog.logInfo(TAG, "显示悬浮框mdownX=" + mdownX);
        } else {
            selectedPos = 0;
            // Set one past endIndex, because getCurrentKLine subtracts one and so returns the last
            // visible point.
            selectedIndex = endIndex + 1;
            moveListener.onMove(crosshairVisible, getCurrentKLine(), 0.0f, centerX, chartTop);
        }
        computeIndicators();
        postInvalidate();
    }

    /**
     * Draws the seven price labels at the left edge, one per row line spaced rowHeight apart from
     * topPadding, vertically centred on the line and raised 6 px.
     */
    private void drawDashedGrid(Canvas canvas) {
        if (priceLabels == null || priceLabels.size() != 7) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(coordinateTextSize);
        paint.setAntiAlias(true);
        for (int i = 0; i < 7; i++) {
            float startx = leftPadding;
            float verticalOffset = topPadding + (rowHeight * i) + measureTextHeight(paint) / 2;
            verticalOffset -= 6;
            paint.setColor(-7829368);
            canvas.drawText(priceLabels.get(i), startx, verticalOffset, paint);
        }
    }


    /**
     * Draws the lower-panel axis labels; label i sits in the middle of row i + 1 below
     * sectionTwoTop.
     */
    private void drawPriceFrame(Canvas canvas) {
        if (labelValues == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(coordinateTextSize);
        paint.setAntiAlias(true);
        for (int i = 0; i < labelValues.size(); i++) {
            float startx = leftPadding;
            float verticalOffset = sectionTwoTop + (rowHeight * (i + 1)) + rowHeight / 2.0f + measureTextHeight(paint) / 2;
            verticalOffset -= 6;
            paint.setColor(-7829368);
            canvas.drawText(labelValues.get(i), startx, verticalOffset, paint);
        }
    }

    /**
     * Draws the first and last visible dates under the chart, with the last one right-aligned
     * against rightPadding, then the legend entries as "label:value" in their own colours. Returns
     * early until computeIndicators has filled the legend.
     */
    private void drawVolumeFrame(Canvas canvas) {

        if (indicatorLabels == null || indicatorLabels.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(coordinateTextSize);
        paint.setAntiAlias(true);
        paint.setColor(-7829368);
        float startx = leftPadding;
        float verticalOffset = chartBottom + measureTextHeight(paint) + 2;
        // Dates are formatted by DateUtils.formatCompactDateTime from the point's integer date.
        String startstr = DateUtils.formatCompactDateTime(visibleKLines.get(0).date);
        canvas.drawText(startstr, startx, verticalOffset, paint);


        String maxstr = DateUtils.formatCompactDateTime(visibleKLines.get(visibleKLines.size() - 1).date);
        float stringLen = paint.measureText(maxstr);
        float acc = (float) width - (float) rightPadding - stringLen;
        canvas.drawText(maxstr.trim(), acc, verticalOffset, paint);
        float px = 1 + leftPadding + scrollOffset;

        for (int i = 0; i < indicatorLabels.size(); i++) {
            paint.setColor(indicatorLabels.get(i).color);
            // The gap before each entry grows with i: 0, 10 and 20 px are added before the first,
            // second and third entries.
            px += i * 10;
            float py = (float) (chartBottom + (bottomPadding + measureTextHeight(paint) * 1.5) / 2) + 2;
            String text = indicatorLabels.get(i).label + ":" + indicatorLabels.get(i).value;
            canvas.drawText(text,
                    px,
                    py,
                    paint);
            px += measureTextWidth(paint, text);
        }
    }

    /**
     * Draws a leader line from the start point to (hengacc, zhexuenY) and writes str at its end in
     * 30 px text. mode picks the text placement: 1 right of the end and below it, 2 left and
     * below, 3 right on the end's baseline, 4 left on it; any other value draws only the line.
     */
    private void drawCallout(Canvas canvas, float startX, float startY, float hengacc, float zhexuenY, String str, int mode) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resources.getColor(AppResources.ColorResources.notice_black));
        canvas.drawLine(startX, startY, hengacc, zhexuenY, paint);

        paint.setTextSize(30);

        Rect bounds = new Rect();
        String info = str;
        char[] chs = info.toCharArray();
        paint.getTextBounds("" + info, 0, chs.length, bounds);
        float w = bounds.width();
        float h = bounds.height();

        if (mode == 1) {
            canvas.drawText(str, hengacc, zhexuenY + h, paint);
        }
        if (mode == 2) {
            canvas.drawText(str, hengacc - w, h + zhexuenY, paint);
        }
        if (mode == 3) {
            canvas.drawText(str, hengacc, zhexuenY, paint);
        }

        if (mode == 4) {
            canvas.drawText(str, hengacc - w, zhexuenY, paint);
        }
    }

    /**
     * Draws the candles of the visible window and, when klineSetting.startValue is "1", callouts
     * for the window's highest high and lowest low.
     */
    private void drawExtras(Canvas canvas) {
        if (visibleKLines.size() == 0)
            return;


        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);

        int dy = maxPrice - minPrice;
        int errNum = visibleKLines.size();
        int mlowIndex = 0;
        int mHighIndex = 0;
        // Keeps the last index that matches each extreme, so when values tie the later candle gets
        // the callout.
        for (int i = 0; i < errNum; i++) {
            if (maxPrice == visibleKLines.get(i).high) {
                mHighIndex = i;
            }
            if (minPrice == visibleKLines.get(i).low) {
                mlowIndex = i;
            }
        }
        klineSetting = new Gson().fromJson(PrefsUtils.getInstance(getContext()).getString("k_setingdata"),ChartSettings.class);
        int index = 0;
        for (KLinePoint tempBean : visibleKLines) {
            // Prices map to y as topPadding + sectionOneRowsHeight / dy * (maxPrice - price);
            // begin is the top of the body (the higher of open and close) and close is its bottom.
            // Example: a range of 1000 to 1300 over a height of 300 puts open 1200 and close 1250
            // at 100 and 50 below topPadding.
            float begin = (tempBean.open > tempBean.close ?
                    topPadding + sectionOneRowsHeight / dy * (maxPrice - tempBean.open) :
                    topPadding + sectionOneRowsHeight / dy * (maxPrice - tempBean.close));
            float close = (tempBean.open > tempBean.close ?
                    topPadding + sectionOneRowsHeight / dy * (maxPrice - tempBean.close) :
                    topPadding + sectionOneRowsHeight / dy * (maxPrice - tempBean.open));
            // Candle i starts at leftPadding + i * width + (i + 1) * gap and spans one candle
            // width; the volume bars use the same formula.
            float left = leftPadding + candleWidth * index + candleGap * (index + 1);
            float right = leftPadding + candleWidth * (index + 1) + candleGap * (index + 1);

            // Rising or flat candles use ql_price_up and falling ones ql_price_down; the same rule
            // colours the volume bars.
            if (tempBean.open <= tempBean.close) {
                paint.setColor(resources.getColor(AppResources.ColorResources.ql_price_up));
            } else {
                paint.setColor(resources.getColor(AppResources.ColorResources.ql_price_down));
            }
            // A flat candle, or a falling one whose body is under a hundredth of the visible range
            // by integer division, is drawn as a horizontal line. Example: a range of 300 with
            // open 1202 and close 1200 gives 300 / 2 = 150, so a line. A rising candle gives a
            // negative ratio and always gets a rectangle.
            if (tempBean.open == tempBean.close || (dy / (tempBean.open - tempBean.close) > 100)) {
                canvas.drawLine(left, begin, right, begin, paint);
            } else {
                canvas.drawRect(left, begin, right, close, paint);
            }
            // The wick runs from the high to the low through the candle's centre.
            float accmx = right - candleWidth / 2;
            float hengacc = sectionOneRowsHeight / dy * (maxPrice - tempBean.high) + topPadding;
            float zacc = right - candleWidth / 2;
            float zzxy = sectionOneRowsHeight / dy * (maxPrice - tempBean.low) + topPadding;
            canvas.drawLine(accmx, hengacc, zacc, zzxy, paint);

            // The settings are re-read at the start of this method, so toggling the callouts takes
            // effect on the next frame.
            if (klineSetting.startValue.equals("1")) {
                if (mHighIndex == index) {
                    // In the right half of a window of at least ten candles the callouts point
                    // left (modes 2 and 4); otherwise they point right (modes 1 and 3). High text
                    // sits below the line end and low text above it.
                    if (index >= visibleKLines.size() / 2 && visibleKLines.size() >= 10) {
                        String str = DecimalUtils.formatFloatScaled(visibleKLines.get(mHighIndex).high, priceDecimals, priceDecimals);
                        drawCallout(canvas, accmx, hengacc, accmx - 40, hengacc + 10, str, 2);
                    } else {
                        String str = DecimalUtils.formatFloatScaled(visibleKLines.get(mHighIndex).high, priceDecimals, priceDecimals);
                        drawCallout(canvas, accmx, hengacc, accmx + 40, hengacc + 10, str, 1);
                    }
                }
                if (mlowIndex == index) {
                    if (index >= visibleKLines.size() / 2 && visibleKLines.size() >= 10) {
                        String str = DecimalUtils.formatFloatScaled(visibleKLines.get(mlowIndex).low, priceDecimals, priceDecimals);
                        drawCallout(canvas, zacc, zzxy, zacc - 40, zzxy - 10, str, 4);
                    } else {
                        String str = DecimalUtils.formatFloatScaled(visibleKLines.get(mlowIndex).low, priceDecimals, priceDecimals);
                        drawCallout(canvas, zacc, zzxy, zacc + 40, zzxy - 10, str, 3);
                    }
                }
            }

            index++;
        }
    }

    /**
     * Connects the MA points at candle centres in the given colour. Only points whose selected
     * flag is set and whose value lies within the visible price range are added, and the first
     * such point starts the path. A run of skipped points is bridged by one straight segment
     * between the in-range points on either side.
     */
    private void drawMaLine(Canvas canvas, List<ToggleItem> tempList, int lineColor) {

        if (tempList == null || tempList.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(lineColor);
        Path path = new Path();

        int dy = maxPrice - minPrice;
        int index = 0;
        boolean flag = true;
        for (ToggleItem tempBean : tempList) {
            float px = leftPadding + candleWidth * (index + 1) + candleGap * (index + 1) - candleWidth / 2;
            float py = topPadding + sectionOneRowsHeight / dy * (maxPrice - tempBean.id);
            if (tempBean.selected) {
                if (tempBean.id >= minPrice && tempBean.id <= maxPrice) {
                    if (flag) {
                        path.moveTo(px, py);
                        flag = false;
                    } else {
                        path.lineTo(px, py);
                    }
                }
            }

            index++;
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Writes "MA<period>: value" for each configured period in its line colour. Each value is the
     * last entry of its list, or entry selectedPos - 1 while the crosshair is up; "--" replaces it
     * when the series has fewer points than the period.
     */
    private void drawMaLabels(Canvas canvas) {
        if (ma1List == null || ma1List.size() == 0 || getOpenItemList().size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(resources.getColor(AppResources.ColorResources.ql_kline_1));
        paint.setTextSize(coordinateTextSize);
        paint.setAntiAlias(true);

        // With fewer than four periods a single row is drawn, offset down by the text size. With
        // four or more, the first three go in a higher row and the rest in a second row at top1,
        // both within topPadding.
        if (getOpenItemList().size() < 4) {
            float left = leftPadding + scrollOffset;
            float top = (topPadding - measureTextHeight(paint)) / 2 + coordinateTextSize;
            String maStr = "MA" + getOpenItemList().get(0) + ": ";
            if (allKLines.size() >= Integer.parseInt(getOpenItemList().get(0))) {
                maStr += (DecimalUtils.formatFloatScaled(ma1List.get(!crosshairVisible ? ma1List.size() - 1 : selectedPos - 1).id,
                        priceDecimals, priceDecimals));

            } else {
                maStr += "--";
            }

            canvas.drawText(maStr, left, top, paint);

            if (ma2List != null && ma2List.size() != 0 && getOpenItemList().size() >= 2) {
                paint.setColor(resources.getColor(AppResources.ColorResources.ql_kline_2));
                // Each label's x adds the widths of the labels before it, plus 10 px for the
                // second label and 20 px for the third.
                float left2 = 1 + leftPadding + scrollOffset + measureTextWidth(paint, maStr);
                left2 += 10;
                String maStr2 = "MA" + getOpenItemList().get(1) + ": ";
                if (allKLines.size() >= Integer.parseInt(getOpenItemList().get(1))) {
                    maStr2 += (DecimalUtils.formatFloatScaled(ma2List.get(!crosshairVisible ? ma2List.size() - 1 : selectedPos - 1).id,
                            priceDecimals, priceDecimals));
                } else {
                    maStr2 += "--";
                }
                canvas.drawText(maStr2, left2, top, paint);
                if (ma3List != null && ma3List.size() != 0 && getOpenItemList().size() >= 3) {
                    paint.setColor(resources.getColor(AppResources.ColorResources.ql_kline_3));
                    float left3 = 1 + leftPadding + scrollOffset;
                    left3 += measureTextWidth(paint, maStr);
                    left3 += measureTextWidth(paint, maStr2);
                    left3 += 20;

                    String maStr3 = "MA" + getOpenItemList().get(2) + ": ";
                    if (allKLines.size() >= Integer.parseInt(getOpenItemList().get(2))) {
                        maStr3 += (DecimalUtils.formatFloatScaled(ma3List.get(!crosshairVisible ? ma3List.size() - 1 : selectedPos - 1).id, priceDecimals, priceDecimals));

                    } else {
                        maStr3 += "--";
                    }
                    canvas.drawText(maStr3, left3, top, paint);
                }
            }
        } else {
            float left = leftPadding + scrollOffset;
            float top = (topPadding - measureTextHeight(paint)) / 2 + 5;
            String maStr = "MA" + getOpenItemList().get(0) + ": ";
            if (allKLines.size() >= Integer.parseInt(getOpenItemList().get(0))) {
                maStr += (DecimalUtils.formatFloatScaled(ma1List.get(!crosshairVisible ? ma1List.size() - 1 : selectedPos - 1).id,
                        priceDecimals, priceDecimals));
            } else {
                maStr += "--";
            }
            canvas.drawText(maStr, left, top, paint);

            if (ma2List != null && ma2List.size() != 0 && getOpenItemList().size() >= 2) {
                paint.setColor(resources.getColor(AppResources.ColorResources.ql_kline_2));
                float left2 = 1 + leftPadding + scrollOffset + measureTextWidth(paint, maStr);
                left2 += 10;
                String maStr2 = "MA" + getOpenItemList().get(1) + ": ";
                if (allKLines.size() >= Integer.parseInt(getOpenItemList().get(1))) {
                    maStr2 += (DecimalUtils.formatFloatScaled(ma2List.get(!crosshairVisible ? ma2List.size() - 1 : selectedPos - 1).id,
                            priceDecimals, priceDecimals));
                } else {
                    maStr2 += "--";
                }
                canvas.drawText(maStr2, left2, top, paint);
                if (ma3List != null && ma3List.size() != 0 && getOpenItemList().size() >= 3) {
                    paint.setColor(resources.getColor(AppResources.ColorResources.ql_kline_3));
                    float left3 = 1 + leftPadding + scrollOffset;
                    left3 += measureTextWidth(paint, maStr);
                    left3 += measureTextWidth(paint, maStr2);
                    left3 += 20;

                    String maStr3 = "MA" + getOpenItemList().get(2) + ": ";
                    if (allKLines.size() >= Integer.parseInt(getOpenItemList().get(2))) {
                        maStr3 += (DecimalUtils.formatFloatScaled(ma3List.get(!crosshairVisible ? ma3List.size() - 1 : selectedPos - 1).id, priceDecimals, priceDecimals));
                    } else {
                        maStr3 += "--";
                    }
                    canvas.drawText(maStr3, left3, top, paint);

                    // Second-row baseline, one text height below the first row.
                    float top1 = (topPadding - measureTextHeight(paint)) / 2 + measureTextHeight(paint) + 5;
                    if (ma4List != null && ma4List.size() != 0 && getOpenItemList().size() >= 4) {
                        paint.setColor(resources.getColor(AppResources.ColorResources.ql_kline_4));
                        float left4 = leftPadding + scrollOffset;
                        String maStr4 = "MA" + getOpenItemList().get(3) + ": ";
                        if (allKLines.size() >= Integer.parseInt(getOpenItemList().get(3))) {
                            maStr4 += (DecimalUtils.formatFloatScaled(ma4List.get(!crosshairVisible ? ma4List.size() - 1 : selectedPos - 1).id, priceDecimals, priceDecimals));
                        } else {
                            maStr4 += "--";
                        }
                        canvas.drawText(maStr4, left4, top1, paint);
                        if (ma5List != null && ma5List.size() != 0 && getOpenItemList().size() >= 5) {
                            paint.setColor(resources.getColor(AppResources.ColorResources.ql_kline_5));
                            float left5 = 1 + leftPadding + scrollOffset + measureTextWidth(paint, maStr4);
                            left5 += 10;
                            String maStr5 = "MA" + getOpenItemList().get(4) + ": ";
                            if (allKLines.size() >= Integer.parseInt(getOpenItemList().get(4))) {
                                maStr5 += (DecimalUtils.formatFloatScaled(ma5List.get(!crosshairVisible ? ma5List.size() - 1 : selectedPos - 1).id, priceDecimals, priceDecimals));
                            } else {
                                maStr5 += "--";
                            }
                            canvas.drawText(maStr5, left5, top1, paint);
                            if (ma6List != null && ma6List.size() != 0 && getOpenItemList().size() >= 6) {
                                paint.setColor(resources.getColor(AppResources.ColorResources.ql_kline_6));
                                float left6 = 1 + leftPadding + scrollOffset;
                                left6 += measureTextWidth(paint, maStr4);
                                left6 += measureTextWidth(paint, maStr5);
                                left6 += 20;

                                String maStr6 = "MA" + getOpenItemList().get(5) + ": ";
                                if (allKLines.size() >= Integer.parseInt(getOpenItemList().get(5))) {
                                    maStr6 += (DecimalUtils.formatFloatScaled(ma6List.get(!crosshairVisible ? ma6List.size() - 1 : selectedPos - 1).id, priceDecimals, priceDecimals));
                                } else {
                                    maStr6 += "--";
                                }
                                canvas.drawText(maStr6, left6, top1, paint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The single gesture handler. ACTION_DOWN records the start point; ACTION_MOVE inside the
     * chart either drags the crosshair during a long press or scrolls; ACTION_UP schedules the
     * crosshair to hide and asks for earlier data.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            DebugLog.logInfo(TAG, "ACTION_DOWN");
            touchX = motionEvent.getX();
            touchY = motionEvent.getY();

        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            DebugLog.logInfo(TAG, "ACTION_MOVE");
            if (this.bounds.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                float currentX = motionEvent.getX();
                float currentY = motionEvent.getY();
                // During a long press the parent is told not to intercept, so a horizontal drag
                // moves the crosshair instead of scrolling an enclosing container.
                if (longPressing) {
                    touchX = currentX;
                    crosshairVisible = true;
                    this.updateCrosshair();
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                } else if (Math.abs(currentX - touchX) > 20) {
                    // touchX is not updated while scrolling, so once the finger is more than 20 px
                    // from where it went down, each further move event scrolls one more candle.
                    scrollBy(currentX - touchX);
                }
            }
            // 移动事件总是被消费，不交给父类处理
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            DebugLog.logInfo(TAG, "ACTION_UP");
            initHandler();
            // initHandler runs first because this thread uses the handler. After 3 s the thread
            // clears the long-press and crosshair flags and posts message 222, and the handler
            // then runs updateCrosshair on its own thread, which resets the selection and legends.
            Thread currentNoTouchrunThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(3000L);
                        longPressing = false;
                        crosshairVisible = false;
                        handler.sendEmptyMessage(222);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            currentNoTouchrunThread.start();
            // Keeps to one earlier-data request at a time.
            if (!requestingMinute) {
                this.requestMinuteData();
            }
        }
        // Down and up events reach the base class, which lets the long-click listener fire; move
        // events are always consumed above.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Shifts the window by one candle per call. A rightward drag (delta >= 0) shows older candles,
     * up to moveCount = allKLines.size() - visibleCount. A leftward drag shows newer ones, down to
     * 0. refreshVisibleData then rebuilds the window and redraws.
     */
    private void scrollBy(float delta) {

        if (delta >= 0) {
            DebugLog.logInfo("moveNum:" + moveCount + " total len:" + allKLines.size() + " show len:" + visibleCount);
            if (moveCount < allKLines.size() - visibleCount) {
                moveCount++;
            }
        } else {
            if (moveCount <= 0)
                return;
            moveCount--;
        }
        if (moveCount >= 0) {
            refreshVisibleData();
        }
    }

    /**
     * Draws the lower panel for indicatorType from the arrays and range that computeIndicators
     * filled, so computeIndicators must have run for the same indicatorType and window first.
     */
    private void drawIndicators(Canvas canvas) {
        if (visibleKLines.size() == 0) {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float dy = maxValue - minValue;
        float numSecond = halfSectionHeight / dy;


        switch (indicatorType) {
            case 0://成交量
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.FILL);
                int index = 0;

                for (KLinePoint kLinePoint : visibleKLines) {

                    if (kLinePoint.open <= kLinePoint.close) {
                        paint.setColor(resources.getColor(AppResources.ColorResources.ql_price_up));
                    } else {
                        paint.setColor(resources.getColor(AppResources.ColorResources.ql_price_down));
                    }

                    // Each bar's top is measured down from sectionTwoTop and the bar fills to
                    // sectionTwoBottom. Example: a maximum of 1000 with numSecond 0.1 puts a
                    // volume of 600 at 40 px below sectionTwoTop.
                    float top = sectionTwoTop + (maxValue - kLinePoint.volume) * numSecond;
                    float bottom = sectionTwoBottom;
                    float left = leftPadding + candleWidth * index + candleGap * (index + 1);

                    float right = leftPadding + candleWidth * (index + 1) + candleGap * (index + 1);
                    canvas.drawRect(left, top, right, bottom, paint);

                    index++;
                }
                break;
            case 1://MACD
                // MACD uses the same window from startIndex, with points at candle centres.
                int macdstart = 0 + startIndex;

                float px = leftPadding + 0 * (candleWidth + candleGap);
                float acc = px + candleWidth / 2;

                // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel.
                float py = sectionTwoBottom - (int) ((macdDea[macdstart] - minValue) * halfSectionHeight / dy + 0.5);

                // y of the value zero. The dashed baseline is drawn only when it falls strictly
                // inside the panel, but the histogram bars start from it either way.
                float cy0 = sectionTwoBottom - (int) ((0 - minValue) * halfSectionHeight / dy + 0.5);
                Path path0 = new Path();
                if (cy0 > sectionTwoTop && cy0 < sectionTwoBottom) {
                    paint.setAntiAlias(false);
                    paint.setColor(-7829368);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setPathEffect(new DashPathEffect(new float[]{4, 4, 4, 4}, 0));
                    path0.moveTo(leftPadding, cy0);
                    path0.lineTo(leftPadding + plotWidth, cy0);
                    canvas.drawPath(path0, paint);
                }


                // The macdDea line, drawn in blue.
                Path path = new Path();
                paint.setAntiAlias(true);
                path.moveTo(acc, py);
                for (int i = 1; i < visibleCount - 0; i++) {
                    acc += candleWidth + candleGap;
                    py = sectionTwoBottom - (int) ((macdDea[macdstart + i] - minValue) * halfSectionHeight / dy + 0.5);
                    path.lineTo(acc, py);
                }

                paint.setColor(Color.BLUE);
                paint.setPathEffect(new CornerPathEffect(3));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawPath(path, paint);


                int macdstart1 = 0 + startIndex;
                float px1 = leftPadding + 0 * (candleWidth + candleGap);
                float acc1 = px1 + candleWidth / 2;
                float py1 = sectionTwoBottom - (int) ((macdDiff[macdstart1] - minValue) * halfSectionHeight / dy + 0.5);


                // The macdDiff line, drawn in magenta.
                Path path1 = new Path();
                path1.moveTo(acc1, py1);
                for (int i = 1; i < visibleCount - 0; i++) {
                    acc1 += candleWidth + candleGap;
                    py1 = sectionTwoBottom - (int) ((macdDiff[macdstart1 + i] - minValue) * halfSectionHeight / dy + 0.5);

                    path1.lineTo(acc1, py1);
                }

                paint.setColor(Color.MAGENTA);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);

                canvas.drawPath(path1, paint);
                paint.setAntiAlias(false);

                float cx2 = leftPadding + 0 * (candleWidth + candleGap);
                float acc2 = cx2 + candleWidth / 2;


                // One histogram bar per candle, from the zero line to the doubled difference: the
                // up colour when it is positive, the down colour otherwise.
                for (int i = 0; i < visibleCount - 0; i++) {
                    float macdVal = (macdDea[macdstart1 + i] - macdDiff[macdstart1 + i]) * 2;

                    py1 = sectionTwoBottom - (int) ((macdVal - minValue) * halfSectionHeight / dy + 0.5);

                    if (macdVal > 0) {
                        paint.setColor(resources.getColor(AppResources.ColorResources.ql_price_up));
                    } else {
                        paint.setColor(resources.getColor(AppResources.ColorResources.ql_price_down));
                    }

                    paint.setStrokeWidth(2);
                    canvas.drawLine(acc2, cy0, acc2, py1, paint);
                    acc2 += candleWidth + candleGap;
                }


                break;
            case 2: //KDJ
                // K, D and J each map to y as sectionTwoBottom minus (value - minValue) *
                // numSecond. The K path starts at the candle's left edge, while D and J start at
                // its centre.
                float px2 = leftPadding;
                float py2 = sectionTwoBottom - (int) ((kdjK[startIndex] - minValue) * numSecond + 0.5);
                Path kPath = new Path();
                kPath.moveTo(px2, py2);
                for (int i = 1; i < visibleCount; i++) {
                    px2 += candleWidth + candleGap;
                    py2 = sectionTwoBottom - (int) ((kdjK[startIndex + i] - minValue) * numSecond + 0.5);
                    kPath.lineTo(px2, py2);
                }
                paint.setAntiAlias(true);
                paint.setStrokeWidth(2);
                paint.setColor(Color.BLACK);
                paint.setPathEffect(new CornerPathEffect(3));
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(kPath, paint);

                float px3 = leftPadding;
                float px3Text = px3 + candleWidth / 2;
                float py3 = sectionTwoBottom - (int) ((kdjD[startIndex] - minValue) * numSecond + 0.5);
                Path dPath = new Path();
                dPath.moveTo(px3Text, py3);

                for (int i = 1; i < visibleCount; i++) {
                    px3Text += candleWidth + candleGap;
                    py3 = sectionTwoBottom - 1 - (int) ((kdjD[startIndex + i] - minValue) * numSecond + 0.5);
                    dPath.lineTo(px3Text, py3);
                }

                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.STROKE);

                canvas.drawPath(dPath, paint);

                float px4Text = leftPadding;
                float px4 = px4Text + candleWidth / 2;
                float py4 = sectionTwoBottom - (int) ((kdjJ[startIndex] - minValue) * numSecond + 0.5);


                Path jPath = new Path();
                jPath.moveTo(px4, py4);

                for (int i = 1; i < visibleCount; i++) {
                    px4 += candleWidth + candleGap;
                    py4 = sectionTwoBottom - (int) ((kdjJ[startIndex + i] - minValue) * numSecond + 0.5);
                    jPath.lineTo(px4, py4);
                }
                paint.setColor(Color.MAGENTA);
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(jPath, paint);

                break;

            case 3: //RSI
                // RSI rows: period 6 in blue and period 12 in magenta, scaled by maxRsi - minRsi.
                // Points that fall outside the panel are skipped, and the path joins the next
                // point inside it.
                int[] color_int = new int[]{Color.BLUE, Color.MAGENTA};
                for (int m = 0; m < 2; m++) {
                    float px5 = leftPadding + candleWidth / 2;
                    float py5;
                    Path path5 = new Path();
                    int i_count = 0;
                    for (int i = 0; i < visibleCount; i++) {
                        py5 = sectionTwoBottom
                                - (int) ((rsiValues[m][startIndex + i] - minRsi)
                                * halfSectionHeight / (maxRsi - minRsi) + 0.5);
                        if (py5 >= sectionTwoTop && py5 <= sectionTwoBottom) {
                            if (i_count == 0) {
                                i_count = 1;
                                path5.moveTo(px5, py5);
                            } else {
                                path5.lineTo(px5, py5);
                            }
                        }
                        px5 += candleWidth + candleGap;
                    }

                    paint.setAntiAlias(true);
                    paint.setColor(color_int[m]);
                    paint.setPathEffect(new CornerPathEffect(3));
                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path5, paint);
                }
                break;
        }

    }

    /**
     * Draws a dashed vertical line through the selected candle's centre from topPadding to
     * chartBottom, with a rounded date tag at its foot. The tag goes left of the line when
     * selectedPos is past half the window and at least 10, and right of it otherwise.
     */
    private void drawCrosshair(Canvas canvas) {
        Paint paint = new Paint();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API level 11 on, the view is switched to a software layer on each crosshair
            // draw.
            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
        }
        paint.setColor(-7829368);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setPathEffect(dashEffect);


        float offset = selectedPos * (candleWidth + candleGap) - candleWidth / 2;
        float x = leftPadding + offset;
        canvas.drawLine(x, topPadding, x, chartBottom, paint);
        String dateStr = DateUtils.formatCompactDateTime(getCurrentKLine().date);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(AppResources.ColorResources.sub_text_orange));
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimension(AppResources.DimenResources.text_coordinate));
        float tLen = paint.measureText(dateStr);
        if (selectedPos >= visibleKLines.size() / 2 && selectedPos >= 10) {
            canvas.drawRoundRect(new RectF(x - tLen - 10, chartBottom, x, chartBottom + measureTextHeight(paint) + 10), 10, 10, paint);
            paint.setColor(getResources().getColor(AppResources.ColorResources.ql_txbj_lable));
            canvas.drawText(dateStr, x - tLen - 5, chartBottom + measureTextHeight(paint), paint);
        } else {
            canvas.drawRoundRect(new RectF(x, chartBottom, x + tLen + 10, chartBottom + measureTextHeight(paint) + 10), 10, 10, paint);
            paint.setColor(getResources().getColor(AppResources.ColorResources.ql_txbj_lable));
            canvas.drawText(dateStr, x + 5, chartBottom + measureTextHeight(paint), paint);
        }
    }

    /**
     * Returns the point for the one-based selectedIndex, raising the index to 1 if it is lower;
     * returns null when there is no data. updateCrosshair's clamp keeps the index from going past
     * the end.
     */
    public KLinePoint getCurrentKLine() {
        if (allKLines.size() < 1)
            return null;

        if (selectedIndex < 1) {
            selectedIndex = 1;
        }

        return allKLines.get(selectedIndex - 1);
    }


    /**
     * The listener receives every crosshair change: whether it is shown, the point, its x, and the
     * view's centerX and chartTop.
     */
    public void setOnMoveListener(KLineView.OnMoveListener onMoveListener) {
        this.moveListener = onMoveListener;
    }

    private OnMoveListener moveListener;

    /**
     * Called by updateCrosshair on each crosshair change and each window refresh; mdownX is 0 when
     * the crosshair is hidden.
     */
    public interface OnMoveListener {
        void onMove(boolean pointVisible, KLinePoint kLinePoint, float mdownX, float cx, float cy);
    }

    /**
     * One legend entry, drawn by drawVolumeFrame as "label:value" in color.
     */
    class IndicatorLabel {
        public int color;
        public String label;
        public String value;

        public IndicatorLabel(int c, String l, String v) {
            this.color = c;
            this.label = l;
            this.value = v;
        }
    }

    /**
     * Builds a request for data ending before the earliest history point and sends it through
     * QuoteRequests.requestCmd32Type, with this view's handler set on app.mHqNet. Any exception,
     * including one from missing order info or empty history, is caught and printed.
     */
    private void requestMinuteData() {
        try {
            requestingMinute = true;
            OrderStatusInfo curInfo = this.getCurStockInfo();
            MarketSession marketSession = new MarketSession();
            // The stored order's stockCode and orderDirection fill marketName and marketCode.
            marketSession.marketName = curInfo.stockCode;
            marketSession.marketCode = curInfo.orderDirection;
            klineSetting = getKlineSetingInfor();
            int periodIndex = klineSetting.selectedIndex;
            // selectedIndex 12 sends nothing. Indexes 2 and 3 send tradingFlag 1 with
            // sessionLength 600 and 900. Any other index sends itself as tradingFlag, with
            // sessionLength 900.
            if (periodIndex != 12) {
                if (periodIndex != 2 && periodIndex != 3) {
                    marketSession.tradingFlag = (byte) periodIndex;
                    marketSession.sessionLength = 900;
                } else {
                    if (periodIndex == 2)
                        marketSession.sessionLength = 600;
                    else if (periodIndex == 3)
                        marketSession.sessionLength = 900;
                    marketSession.tradingFlag = (byte) 1;
                }
                // closeDate is one day before the first history point's date, computed by
                // DateUtils.getDateDaysBefore and parsed as an integer.
                String date = DateUtils.packDateTime(historyKLines.get(0).date);
                DebugLog.logDebug("时间1", "时间1:" + date);
                String time = DateUtils.getDateDaysBefore(1, date);
                DebugLog.logDebug("时间2", "时间2:" + time);
                marketSession.closeDate = Integer.parseInt(time);
                if (handler == null) {
                    initHandler();
                }
                // Setting this handler on the network object routes the reply to
                // handleChartMessage.
                app.mHqNet.setHandler(handler);
                QuoteRequests.requestCmd32Type(app.mHqNet, marketSession, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current order info JSON stored under "hyinfo" in app.spUtils; returns null when
     * nothing is stored.
     */
    public OrderStatusInfo getCurStockInfo() {
        String jsonOrderInfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(jsonOrderInfo)) {
            return null;
        }
        Gson gson = new Gson();
        OrderStatusInfo orderInfo = gson.fromJson(jsonOrderInfo, OrderStatusInfo.class);
        return orderInfo;
    }

    /**
     * Creates the handler once. The context must be a BaseActivity or the cast throws. Every
     * message is passed to handleChartMessage after the base class's handling.
     */
    protected void initHandler() {
        if (handler == null) {
            handler = new ActivityHandler((BaseActivity) getContext()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    KLineView.this.handleChartMessage(msg);
                }
            };
        }
    }

    /**
     * Runs on the handler's thread. Message 100 with arg1 32 and an ItemGroup payload carries
     * fetched data; 111 is sent by mergeHistoryData when merged data is ready; 222 is sent by the
     * touch-up timer.
     */
    public void handleChartMessage(Message message) {
        DebugLog.logInfo(TAG, "what:" + message.what + " arg1:" + message.arg1);
        switch (message.what) {
            case 100:
                if (message.arg1 == 32
                        && message.obj instanceof ItemGroup) {
                    ItemGroup list = (ItemGroup) message.obj;
                    // Only groups whose count is 1 are processed here.
                    if (list.count == 1) {
                        if (list == null || list.items == null
                                || list.items.size() == 0) {
                            requestingMinute = false;
                            break;
                        }
                        final String mTotalKLinesOfBefor = new Gson()
                                .toJson(list);
                        // A reply that shares any date with the current history is treated as
                        // already present and dropped, which ends the request.
                        boolean isSameDay = false;
                        for (int i = 0; i < historyKLines.size(); i++) {
                            for (int j = 0; j < list.items.size(); j++) {
                                if (list.items.get(j) != null &&
                                        list.items.get(j).date ==
                                                historyKLines.get(i).date) {
                                    isSameDay = true;
                                    break;
                                }
                            }
                        }
                        if (isSameDay) {
                            requestingMinute = false;
                            break;
                        }
                        // Merging runs on a new thread. It ends by sending 111, which refreshes
                        // the view back on the handler thread.
                        Thread minuteThread = new Thread() {
                            @Override
                            public void run() {
                                KLineView.this.mergeHistoryData(mTotalKLinesOfBefor);
                            }
                        };
                        minuteThread.start();
                    }
                }
                break;
            case 111:
                // Shows the merged allKLines and allows the next request.
                this.refreshVisibleData();
                requestingMinute = false;
                break;
            case 222:
                this.updateCrosshair();
                break;
        }
    }

    /**
     * Prepends the fetched points, given as ItemGroup JSON, to both the charted series and the
     * history, saves the history, and sends 111. It runs on a worker thread, so it leaves the
     * redraw to the handler.
     */
    public void mergeHistoryData(String mTotalKLinesOfBefor) {//合并分时和K线数据
        // The first charted point marks where the fetched data joins the current series.
        final KLinePoint minKLine = allKLines.get(0);
        List<KLinePoint> totalKLines = new ArrayList<KLinePoint>();
        totalKLines.addAll(new Gson().fromJson(mTotalKLinesOfBefor, ItemGroup.class).items);
        klineSetting = getKlineSetingInfor();
        // For selectedIndex 2, 3 and 12, the history points up to and including the one dated like
        // allKLines' first point are appended after the fetched data; if none matches, only the
        // first history point is appended. Example: a match at index 2 appends history points 0, 1
        // and 2.
        if (klineSetting.selectedIndex == 2 || klineSetting.selectedIndex == 3 || klineSetting.selectedIndex == 12) {
            int tempIndex = 0;
            boolean isFind = false;
            for (int i = 0; i < historyKLines.size(); i++) {
                KLinePoint bean = historyKLines.get(i);
                if (minKLine.date == bean.date) {
                    tempIndex = i;
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                tempIndex = 0;
            }

            for (int i = 0; i <= tempIndex; i++) {
                DebugLog.logDebug("数据mTotalKLinesOfBefor", "数据mTotalKLinesOfBefor:" + new Gson().toJson(historyKLines));
                totalKLines.add(historyKLines.get(i));

            }
        }
        String allKLinesJson = this.toKLineJson(totalKLines);
        List<KLinePoint> allKLineBeans = this.parseKLine(allKLinesJson).items;
        // For week, month and year views, the fetched daily points are merged into bars, the first
        // bar of the current series is dropped, the rest are appended, and the combined list is
        // merged again so adjacent bars in the same period are combined.
        if (klineSetting.defaultPeriodIndex == 5 ||
                klineSetting.defaultPeriodIndex == 6 ||
                klineSetting.defaultPeriodIndex == 7) {
            List<KLinePoint> tempAllKLineBeans = this.parseKLine(this.toKLineJson(allKLines)).items;
            tempAllKLineBeans.remove(0);
            if (klineSetting.defaultPeriodIndex == 5) {
                List<KLinePoint> dayAllKLines  = this.parseKLine(this.mergeByWeek(allKLineBeans)).items;
                dayAllKLines.addAll(tempAllKLineBeans);
                allKLines =
                        this.parseKLine(this.mergeByWeek(dayAllKLines)).items;
            } else if (klineSetting.defaultPeriodIndex == 6) {
                List<KLinePoint> dayAllKLines =
                        this.parseKLine(this.mergeByMonth(allKLineBeans)).items;
                dayAllKLines.addAll(tempAllKLineBeans);
                allKLines =
                        this.parseKLine(this.mergeByMonth(dayAllKLines)).items;
            } else if (klineSetting.defaultPeriodIndex == 7) {
                List<KLinePoint> dayAllKLines =
                        this.parseKLine(this.mergeByYear(allKLineBeans)).items;
                dayAllKLines.addAll(tempAllKLineBeans);
                allKLines =
                        this.parseKLine(this.mergeByYear(dayAllKLines)).items;
            }

        } else {
            // For other views the fetched points are simply placed before the existing ones; the
            // JSON round trip gives allKLines new objects.
            allKLineBeans.addAll(allKLines);
            allKLines = this.parseKLine(this.toKLineJson(allKLineBeans)).items;
        }
        // The history gets the same prepend from a fresh parse of the reply, then is saved under
        // "k_linedata" the same way setKLineData saves it.
        final ItemGroup allKLinePoints =
                new Gson().fromJson(mTotalKLinesOfBefor, ItemGroup.class);
        allKLinePoints.items.addAll(historyKLines);
        historyKLines = this.parseKLine(new Gson().toJson(allKLinePoints)).items;
        ItemGroup klineHistoryGroup = new ItemGroup();
        klineHistoryGroup.items = historyKLines;
        PrefsUtils.getInstance(getContext()).putString("k_linedata", new Gson().toJson(klineHistoryGroup));
        handler.sendEmptyMessage(111);
    }
}
