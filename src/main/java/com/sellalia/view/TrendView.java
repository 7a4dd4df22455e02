/*
 * Draws an intraday chart over the grid from TrendGridChart: five price labels, a price line and
 * an average line above, and volume bars with an open-interest line below. It also draws an
 * optional crosshair with a marked point. setRealStock rebuilds the price labels from a quote and
 * merges the quote into the tick list as a replaced or new last point. setTrendData swaps in a
 * whole list. Both recompute the volume labels and ask for a redraw. Each tick maps to one of 241
 * horizontal slots, and lineEndX and selectedPoint are exposed for TrendLayout.
 */
package com.sellalia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sellalia.AppResources;
import com.sellalia.bean.EntryList;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.TickRecord;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分时走势控件封装
 *
 */


public class TrendView extends TrendGridChart {
    /**
     * Written by drawCrosshair on each draw with the crosshair on; it stays null until then and
     * keeps its last value while the crosshair is hidden.
     */
    public TickRecord selectedPoint = null;//当前选择点的分时走势数据
    /**
     * X of the last plotted tick, updated on each price-line draw; TrendLayout clamps touches to
     * it.
     */
    public float lineEndX = 0;
    private float touchX = 0;
    private boolean showLine = false;
    private final Resources resources;
    /**
     * Decimal count of the current stock, used to turn parsed price labels back into the integer
     * units the ticks store.
     */
    private int priceScale;
    /**
     * Divisor for open-interest values. It starts at 1 so labels work before any quote arrives,
     * then is taken from the quote's contract unit.
     */
    private int volumeUnit = 1;
    private EntryList trendData; //整个分时走势的数据
    /**
     * Five top-to-bottom labels, null until the first quote; the price line and crosshair point
     * are skipped while they are missing.
     */
    private List<String> priceLabels;
    private List<String> amountLabels;
    private List<String> volumeLabels;

    public TrendView(Context context) {
        super(context);
        resources = context.getResources();
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
    }

    public TrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
    }


    /**
     * The superclass grid goes first and the crosshair last, so the crosshair sits on top of the
     * lines and bars.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPriceAxis(canvas);//绘制最左侧数值
        drawVolumeAxis(canvas);//绘制成交量区域的文字
        drawPriceLine(canvas);//绘制均价线和走势线
        drawVolumeBars(canvas);//绘制柱状图
        if (showLine) {
            drawCrosshair(canvas);
        }
    }

    /**
     * 绘制左侧价格区
     */
    private void drawPriceAxis(Canvas canvas) {
        if (priceLabels == null || priceLabels.size() != 5) {
            return;
        }
        Paint localPaint = new Paint();
        localPaint.setTextSize(textSize);
        localPaint.setAntiAlias(true);
        for (int index = 0; index < 5; index++) {
            float x = leftMargin + 6;
            // Each label is centered on its row line at priceTop + index * rowHeight. The top
            // label is pushed down a full text height and the bottom one lifted half a text
            // height, so both stay inside the price area.
            float y = priceTop + index * rowHeight + measureTextHeight(localPaint) / 2.0F - textSize / 4.0F;
            if (index >= 0 && index < 2) {
                if (index == 0) {
                    y = priceTop + index * rowHeight + measureTextHeight(localPaint);
                }
                // The two labels above the base use the up color, the base row the skin's main
                // text color, and the two below it the down color.
                localPaint.setColor(resources.getColor(AppResources.ColorResources.ql_price_up));
            } else if (index == 2) {
                localPaint.setColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
            } else if (index == 4) {
                y = priceTop + index * rowHeight - measureTextHeight(localPaint) / 2.0F;
                localPaint.setColor(resources.getColor(AppResources.ColorResources.ql_price_down));
            } else {
                localPaint.setColor(resources.getColor(AppResources.ColorResources.ql_price_down));
            }
            canvas.drawText(priceLabels.get(index), x, y, localPaint);
        }
    }

    /**
     * 绘制成交量区域的文字
     */
    private void drawVolumeAxis(Canvas canvas) {
        if (volumeLabels == null || volumeLabels.size() != 3) {
            return;
        }
        Paint paint = new Paint();//绘制量和持仓量的文字
        paint.setColor(resources.getColor(AppResources.ColorResources.ql_trend_line_cc));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        for (int i = 0; i < 3; i++) {
            float x = leftMargin + 6;
            // Each label sits one text height plus 6 pixels below its row line; the third label is
            // empty, so only max and half-max show.
            float y = volumeTop + i * rowHeight + measureTextHeight(paint) + 6;
            canvas.drawText(volumeLabels.get(i), x, y, paint);
        }
        if (amountLabels != null && amountLabels.size() == 3) {
            if (!TextUtils.equals(amountLabels.get(0), "0")) {
                paint.setColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
            }

        }
    }

    public void setTrendData(EntryList trendData, int beginIndex) {
        // Keeps the list itself, so later setRealStock calls edit this same list.
        this.trendData = trendData;
        updateAxisLabels(trendData);
        postInvalidate();
    }


    public void setRealStock(StockInfo realStock) {
        if (realStock == null) {
            return;
        }
        updatePriceRange(realStock);

         // Times are compared as HHmmss integers, as the conversion of the last tick's HH:mm text
         // below shows. Only quotes before 150000 reach the tick list.
         if (realStock.time < 150000) {
            TickRecord tickRecord = new TickRecord();
            tickRecord.price = realStock.nowPrice;
            tickRecord.avgPrice = realStock.change;
            tickRecord.volumeLots = realStock.volume;
            tickRecord.volumeRatio = realStock.ratio;
            tickRecord.amount = 0;
            tickRecord.openInterest = realStock.openInterest;

            //分时数据
            DebugLog.logDebug("TrendView", "走势推送 行情时间:" + realStock.time);
            if (trendData != null && trendData.entries != null) {
                int nSize = trendData.entries.size();
                if (nSize == 0) {
                    // On an empty list, a first point is added only once time reaches 93000, and
                    // it is always labeled 09:30.
                    if (realStock.time >= 93000) {
                        tickRecord.time = "09:30";
                        trendData.entries.add(tickRecord);
                    }
                }
                else if (nSize > 0) {
                    // Quotes strictly between 93000 and 113000, or from 130000 through 150000, are
                    // merged; others only refresh labels and redraw.
                    if ((realStock.time > 93000 && realStock.time < 113000) || ((realStock.time >= 130000) && (realStock.time <= 150000))) {
                        String strLastTime = trendData.entries.get(nSize - 1).time;  //10:50
                        DebugLog.logDebug("TrendView", "size：" + nSize + "历史走势最后一点的时间:" + strLastTime);
                        if (TextUtils.isEmpty(strLastTime) || !strLastTime.contains(":")) {
                            return;
                        }
                        try {
                            // Turns HH:mm into HHmmss: 10:50 becomes 1050, and times 100 gives
                            // 105000; 09:30 drops its leading zero to 930 and becomes 93000.
                            String timeStr = strLastTime.replace(":", "");
                            if (0 == timeStr.indexOf("0"))//去掉 占位的 0
                            {
                                timeStr = timeStr.substring(1);   //如 09:30 => 0930 => 930
                            }

                            DebugLog.logDebug("TrendView", "行情时间:" + timeStr);
                            int utc = Integer.parseInt(timeStr) * 100;
                            DebugLog.logDebug("TrendView", "行情时间:" + utc);

                            // The difference is in HHmmss digits, not seconds. Quote 105030 minus
                            // 105000 is 30, below 60, so the last point is replaced; 105100 minus
                            // 105000 is 100, so a point is appended. An older quote is ignored
                            // with no redraw.
                            if (realStock.time - utc < 0) {
                                return;
                            } else if (realStock.time - utc < 60) {
                                DebugLog.logDebug("TrendView", "替换最后一点走势");
                                tickRecord.time = DateUtils.formatDigitTime(realStock.time).substring(0, 5);
                                trendData.entries.remove(nSize - 1);
                                trendData.entries.add(tickRecord);
                            } else {
                                DebugLog.logDebug("TrendView", "新增一点走势");
                                tickRecord.time = DateUtils.formatDigitTime(realStock.time).substring(0, 5);
                                trendData.entries.add(tickRecord);
                            }

                        } catch (Exception ex) {
                            // An unparsable last-point time skips this quote without redrawing.
                            return;
                        }
                    }
                }

                DebugLog.logDebug("TrendView", "更新走势");
                updateAxisLabels(trendData);
                postInvalidate();
            }
        }
    }

    /**
     * 绘制均价线和走势线
     */
    private void drawPriceLine(Canvas canvas) {
        if (trendData == null || trendData.entries == null || trendData.entries.size() == 0) {
            return;
        }

        if (priceLabels == null || priceLabels.size() != 5) {
            return;
        }
        // Labels are decimal text; multiplying by 10^priceScale brings them back to tick units.
        // E.g. label 12.50 with scale 2 gives 1250.
        float yMax = (float) (Float.parseFloat(priceLabels.get(0)) * Math.pow(10, priceScale));
        float yMin = (float) (Float.parseFloat(priceLabels.get(4)) * Math.pow(10, priceScale));

        Path pricePath = new Path();//价格
        Path fillPath = new Path();
        Path avgPath = new Path();//均价线

        int index = 0;
        for (TickRecord data : trendData.entries) {
            // Points are spaced plotWidth/241 apart (one slot a minute of the day), starting at leftMargin.
            float x = leftMargin + plotWidth / 241.0F * index;
            // Maps yMax to priceTop and yMin to priceTop + priceHeight. E.g. with yMax 1060, yMin
            // 940 and priceHeight 240, price 1000 lands 120 pixels below priceTop.
            float y = priceTop + priceHeight / (yMax - yMin) * (yMax - data.price);
            // Dividing avgPrice by 10^(4 - priceScale) brings a four-decimal value to price units;
            // with scale 2, avgPrice 125000 plots as 1250.
            float y2 = (float) (priceTop + priceHeight / (yMax - yMin) * (yMax - data.avgPrice / Math.pow(10, 4 - priceScale)));
            if (index == 0) {
                fillPath.moveTo(x, y);
                pricePath.moveTo(x, y);
                avgPath.moveTo(x, y2);
            } else {
                fillPath.lineTo(x, y);
                pricePath.lineTo(x, y);
                avgPath.lineTo(x, y2);
            }
            index++;
        }
        lineEndX = leftMargin + (index - 1) * (plotWidth / 241.0F);
        //绘制均价曲线
        Paint avgPaint = new Paint();
        CornerPathEffect pathEffect = new CornerPathEffect(2);
        avgPaint.setPathEffect(pathEffect);
        avgPaint.setAntiAlias(true);
        avgPaint.setStyle(Paint.Style.STROKE);
        avgPaint.setStrokeWidth(2);
        avgPaint.setColor(resources.getColor(AppResources.ColorResources.ql_yellow));
        canvas.drawPath(avgPath, avgPaint);

        //绘制价格曲线
        Paint pricePaint = new Paint();
        CornerPathEffect priceEffect = new CornerPathEffect(2);
        pricePaint.setPathEffect(priceEffect);
        pricePaint.setAntiAlias(true);
        pricePaint.setStyle(Paint.Style.STROKE);
        pricePaint.setStrokeWidth(2);
        pricePaint.setColor(resources.getColor(AppResources.ColorResources.ql_price_up));
        canvas.drawPath(pricePath, pricePaint);

    }

    /**
     * 绘制柱形图
     */
    private void drawVolumeBars(Canvas canvas) {
        if (trendData == null || trendData.entries == null || trendData.entries.size() == 0) {
            return;
        }
        if (volumeLabels == null || volumeLabels.size() != 3) {
            return;
        }
        // This local shadows the volumeTop field. Below, this.volumeTop is the pixel top of the
        // area, while the local is the max-volume label.
        float volumeTop = Float.parseFloat(volumeLabels.get(0));//最大成交量
        if (amountLabels == null || amountLabels.size() != 3) {
            return;
        }
        float amountTop = Float.parseFloat(amountLabels.get(0));//持仓量 顶部
        float amountBottom = Float.parseFloat(amountLabels.get(2));//持仓量底部

        Paint barPaint = new Paint();//柱图区域画笔
        CornerPathEffect pathEffect = new CornerPathEffect(2);
        barPaint.setPathEffect(pathEffect);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(2);

        Path path = new Path();
        int index = 0;
        for (TickRecord data : trendData.entries) {
            float x = leftMargin + plotWidth / 241.0F * index;
            // Bars run from a height scaled against the max-volume label down to volumeBottom, so
            // the largest volume reaches the top of the area.
            float top = this.volumeTop + volumeHeight / (volumeTop - 0) * (volumeTop - data.volume);
            // From the third bar on, the color compares this bar's volume with the previous one:
            // up color if it grew, down color otherwise. Earlier bars keep the paint's initial
            // color.
            if (index > 1) {
                if ((trendData.entries.get(index - 1).volume) < data.volume) {
                    barPaint.setColor(resources.getColor(AppResources.ColorResources.ql_price_up));
                } else {
                    barPaint.setColor(resources.getColor(AppResources.ColorResources.ql_price_down));
                }
            }
            canvas.drawLine(x, top, x, this.volumeBottom, barPaint);

            // Uses the same area but scales between the top and bottom open-interest labels,
            // dividing each value by volumeUnit to match them.
            float top2 = this.volumeTop + volumeHeight / (amountTop - amountBottom) * (amountTop - data.openInterest / this.volumeUnit);
            if (index == 0) {
                path.moveTo(x, top2);
            } else {
                path.lineTo(x, top2);
            }

            index++;
        }
        // The open-interest path is stroked after all bars with the same paint, switched to the
        // main text color.
        barPaint.setColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
        canvas.drawPath(path, barPaint);
    }

    /**
     * Builds labels symmetric around the base using the larger spread. E.g. base 1000, high 1060,
     * low 980: spreadUp 60 wins, step 30, and the labels come from 1060, 1030, 1000, 970 and 940,
     * formatted with the stock's decimals.
     */
    private void updatePriceRange(StockInfo realStock) {
        this.priceLabels = new ArrayList<>();
        int base = realStock.marketStatus == 1 || realStock.marketStatus == 2 ? realStock.open : realStock.preClose;
        int spreadUp = realStock.high - base;
        int spreadDown = base - realStock.low;
        priceScale = realStock.decimals;
        // Also stores the scale and unit that drawing and updateAxisLabels rely on.
        volumeUnit = realStock.contractUnit.shortValue();
        if (spreadUp >= spreadDown) {
            int step = DecimalUtils.divideInts(spreadUp, 2);
            priceLabels.add(DecimalUtils.formatFloatScaled(realStock.high, realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.formatFloatScaled((float) DecimalUtils.addInts(base, step), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.formatFloatScaled(base, realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.formatFloatScaled((float) DecimalUtils.subtractInts(base, step), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.formatFloatScaled((float) DecimalUtils.subtractInts(base, spreadUp), realStock.decimals, realStock.decimals));
        } else {
            int step = DecimalUtils.divideInts(spreadDown, 2);
            priceLabels.add(DecimalUtils.formatFloatScaled((float) DecimalUtils.addInts(base, spreadDown), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.formatFloatScaled((float) DecimalUtils.addInts(base, step), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.formatFloatScaled(base, realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.formatFloatScaled((float) DecimalUtils.subtractInts(base, step), realStock.decimals, realStock.decimals));
            priceLabels.add(DecimalUtils.formatFloatScaled(realStock.low, realStock.decimals, realStock.decimals));
        }
    }

    private void updateAxisLabels(EntryList data) {
        // Empty data leaves the previous labels in place.
        if (data != null && data.entries.size() != 0) {
            long maxVolume = data.entries.get(0).volume;
            long maxOpenInterest = data.entries.get(0).openInterest;
            long minOpenInterest = data.entries.get(0).openInterest;
            for (TickRecord record : data.entries) {
                maxVolume = Math.max(maxVolume, record.volume);
            }
            for (TickRecord record : data.entries) {
                maxOpenInterest = Math.max(maxOpenInterest, record.openInterest);
                minOpenInterest = Math.min(minOpenInterest, record.openInterest);
            }

            // Three entries keep the size checks in the drawing methods passing; the third is
            // empty text.
            volumeLabels = new ArrayList<>();
            volumeLabels.add(String.valueOf(maxVolume));
            volumeLabels.add(String.valueOf(DecimalUtils.divideLongByInt(maxVolume, 2)));
            volumeLabels.add("");

            amountLabels = new ArrayList<>();
            amountLabels.add(String.valueOf(maxOpenInterest / volumeUnit));
            // The middle label is the midpoint of the range: max 900 and min 500 give 900 - 200 =
            // 700, before dividing by volumeUnit.
            amountLabels.add(String.valueOf((maxOpenInterest - DecimalUtils.divideLongByInt((maxOpenInterest - minOpenInterest), 2)) / volumeUnit));
            amountLabels.add(String.valueOf(minOpenInterest / volumeUnit));
        }
    }

    /**
     * 绘制交叉线和选中点
     */
    private void drawCrosshair(Canvas canvas) {
        if (trendData == null || trendData.entries.size() == 0) {
            return;
        }
        // Maps touchX to one of 241 slots across the width between the margins. E.g. width 1000,
        // margins 50 and 10, touchX 520: 470 * 241 / 940 = 120.5, truncated to 120.
        int index = (int) (((float) (touchX - leftMargin) * 241) / ((float) (this.getWidth() - rightMargin - leftMargin)));
        DebugLog.logInfo("TrendView","当前按下241分钟的 第几分钟" + index);
        // A slot past the loaded ticks draws nothing and leaves selectedPoint unchanged.
        if (index < 0 || index >= trendData.entries.size()) {
            return;
        }
        Paint paint = new Paint();//绘制交叉线
        paint.setStrokeWidth(2);
        paint.setColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
        // The vertical line follows the raw touchX, while the marked point sits at the slot's own
        // x.
        canvas.drawLine(touchX, priceTop, touchX, areaBottom, paint);

        Paint selectedPaint = new Paint();//绘制选择点
        selectedPaint.setAntiAlias(true);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setStrokeWidth(1);
        selectedPaint.setColor(resources.getColor(AppResources.ColorResources.ql_price_up));

        // Without price labels, the line is drawn but no point is marked and selectedPoint is not
        // updated.
        if (priceLabels == null || priceLabels.size() != 5) {
            return;
        }
        float yMax = (float) (Float.parseFloat(priceLabels.get(0)) * Math.pow(10, priceScale));
        float yMin = (float) (Float.parseFloat(priceLabels.get(4)) * Math.pow(10, priceScale));

        float x = leftMargin + plotWidth / 241.0F * index;
        selectedPoint = trendData.entries.get(index);
        float y = priceTop + priceHeight / (yMax - yMin) * (yMax - selectedPoint.price);

        canvas.drawCircle(x, y, 5, selectedPaint);//实心小圆点
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(2);
        canvas.drawCircle(x, y, 10, selectedPaint);//外部圆环
    }


    /**
     * 设置显示交叉线
     *
     * @param showLine 是否显示交叉线
     * @param touchX   交叉线 X坐标
     */
    public void setShowLine(boolean showLine, float touchX) {
        this.showLine = showLine;
        this.touchX = touchX;
        // invalidate is meant for the UI thread, unlike the postInvalidate used by the data
        // setters.
        invalidate();
    }
}
