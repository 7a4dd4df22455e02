/*
 * Builds the payoff chart for a two-leg position read from a PolicyPairView. calculate reads each
 * leg's strike, price and contract multiplier and solves for up to two break-even prices. It then
 * picks an x-axis window, evaluates profit or loss at the key prices, and chooses one of six sign
 * layouts for the y-axis ticks and the profit and loss polygons. Everything is written into one
 * ChartData owned by the builder, which is cleared at the start of each run and then handed back
 * through strategy.setData.
 */
package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyPairView;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;

import java.math.BigDecimal;

public class PayoffChartBuilder {

    private static final String TAG = PayoffChartBuilder.class.getSimpleName();

    /**
     * Both the source of the inputs and the receiver of the finished chart.
     */
    private final PolicyPairView strategy;

    /**
     * Created once and reused by every calculate call, so each call overwrites the previous
     * result.
     */
    private final ChartData chart;

    public PayoffChartBuilder(PolicyPairView strategy) {
        this.strategy = strategy;
        chart = new ChartData();
    }

    /**
     * Must run after both legs are set on the strategy. If either leg is missing it returns before
     * clearing the chart or calling setData.
     */
    public void calculate() {

        StockInfo stock1 = strategy.getLeftStock();
        StockInfo stock2 = strategy.getRightStock();
        if (stock1 == null || stock2 == null) {
            return;
        }

        chart.clear();

        // The hand count scales every profit or loss value below, but not the x positions.
        int num = strategy.getHandNum();
        int s1 = stock1.strikePrice;
        int p1 = strategy.getLeftPrice();
        short unit1 = stock1.contractUnit;
        // Contract multiplier: the contract unit divided by 10 to the leg's decimal count.
        float y1 = DecimalUtils.divideIntByDouble(unit1,
                Math.pow(10, stock1.decimals), stock1.decimals);

        int s2 = stock2.strikePrice;
        int p2 = strategy.getRightPrice();
        short unit2 = stock2.contractUnit;
        float y2 = DecimalUtils.divideIntByDouble(unit2,
                Math.pow(10, stock2.decimals), stock2.decimals);

        DebugLog.logInfo(TAG, " UNIT1:" + stock1.contractUnit + " UNIT2:" + stock2.contractUnit);
        DebugLog.logInfo(TAG, "P1:" + p1 + " P2:" + p2 + " y1:" + y1 + " y2:"
                + y2);

        // The left leg's decimal count formats every x label, including the right strike and both
        // break-evens.
        byte decimal = stock1.decimals;
        // x轴坐标
        // 1、盈亏平衡点1
        chart.breakEvenPoint1 = Math.round(s2 - p2 + (p1 * y1) / y2);
        // The line above solves -p1*y1 + (X - s2 + p2)*y2 = 0 for prices between the strikes. For
        // example, s1=100, s2=200, p1=10, p2=40 and y1=y2=1 gives 200-40+10=170. A root outside
        // [s1, s2] becomes 0, which the rest of the method treats as "no break-even".
        if (chart.breakEvenPoint1 < s1 || chart.breakEvenPoint1 > s2) {
            DebugLog.logInfo(TAG, "盈亏平衡点1不成立--->" + chart.breakEvenPoint1);
            chart.breakEvenPoint1 = 0;
        }
        // 2、盈亏平衡点2，仅在两个合约单位不同时计算
        if (y1 != y2) {
            // Break-even 2 is the zero of the segment below s1, (s1 - X - p1)*y1 + (X - s2 +
            // p2)*y2 = 0. The multiplier check keeps y1 - y2 from being 0 here.
            chart.breakEvenPoint2 = (int) Math.round(((s1 - p1) * y1 - (s2 - p2) * y2)
                    / (y1 - y2));
            // Only values within [0, s1] are kept. Anything else goes back to the 0 marker.
            if (chart.breakEvenPoint2 > s1) {
                DebugLog.logInfo(TAG, "盈亏平衡点2不成立--->" + chart.breakEvenPoint2);
                chart.breakEvenPoint2 = 0;
            } else if (chart.breakEvenPoint2 < 0) {
                DebugLog.logInfo(TAG, "盈亏平衡点2不成立--->" + chart.breakEvenPoint2);
                chart.breakEvenPoint2 = 0;
            }
        }
        DebugLog.logInfo(TAG, "ykph:" + chart.breakEvenPoint1 + "  ykph2:" + chart.breakEvenPoint2);
        // xxzb is the middle x label. minX and maxX are the outer labels, and the axis ends lie as
        // far beyond them as they lie from xxzb.
        int maxX, minX, xxzb;
        // With both break-evens, the window runs from break-even 2 to s2, centred on their
        // integer-division midpoint.
        if (chart.breakEvenPoint1 != 0 && chart.breakEvenPoint2 != 0) {
            minX = chart.breakEvenPoint2;
            xxzb = Math.round((minX + s2) / 2);
            chart.xAxisMin = (minX * 2) - xxzb;
            if (chart.xAxisMin < 0) {
                chart.xAxisMin = 0;
                minX = Math.round(xxzb / 2);
                maxX = Math.round((xxzb / 2) + xxzb);
            } else {
                maxX = s2;
            }
        } else if (chart.breakEvenPoint1 != 0) {
            // With only break-even 1, the strike farther from it stays fixed and the other side is
            // mirrored around it. For s1=100, s2=200 and break-even 170, minX=100 and maxX=240.
            xxzb = chart.breakEvenPoint1;
            if (Math.abs(xxzb - s1) > Math.abs(xxzb - s2)) {
                minX = s1;
                maxX = (xxzb * 2) - s1;
            } else {
                maxX = s2;
                minX = (xxzb * 2) - s2;
            }
        } else if (chart.breakEvenPoint2 != 0) {
            // With only break-even 2, the window runs from s2 mirrored around break-even 2 up to
            // s2.
            xxzb = chart.breakEvenPoint2;
            minX = xxzb * 2 - s2;
            chart.xAxisMin = (minX * 2) - xxzb;
            maxX = s2;
        } else {
            // With no break-even, the strikes themselves are the outer labels, centred on their
            // truncated midpoint.
            xxzb = Math.round((s1 + s2) / 2);
            maxX = s2;
            minX = s1;
        }
        // For example, s1=100, s2=200 and xxzb=150 give an axis from 50 to 250.
        chart.xAxisMax = (maxX * 2) - xxzb;
        chart.xAxisMin = (minX * 2) - xxzb;
        DebugLog.logInfo(TAG, "maxX:" + chart.xAxisMax + " minX:" + chart.xAxisMin);
        // y轴坐标：各关键价位处的盈亏值
        float syzMax = ((s1 - s2 + p2) * y2 - p1 * y1) * num;
        // The four values are the profit or loss at X=s1 (line above), at the left axis edge, at
        // X=0, and for any X at or above s2, where both legs keep only their premiums.
        float syzMin = ((s1 - chart.xAxisMin - p1) * y1 + (p2 - s2 + chart.xAxisMin) * y2) * num;
        float xySyzMax = ((s1 - p1) * y1 + (p2 - s2) * y2) * num;
        float byMax = (p2 * y2 - p1 * y1) * num;
        // maxsyz holds the left-edge value and minsyz the value at s1. These rounded ints, not the
        // floats, drive the layout choice and the polygon vertices.
        int maxsyz = Math.round(syzMin);
        int minsyz = Math.round(syzMax);
        int byzMax = Math.round(byMax);
        DebugLog.logInfo(TAG, "SyzMax:" + chart.maxIncome + " syzMin:" + chart.minIncome
                + " MaxX--Syz:" + maxsyz);
        float maxFloat, minFloat;
        // The extreme texts always include zero, so a chart that is all profit still reports
        // "0.00" as its minimum.
        maxFloat = Math.max(Math.max(Math.max(syzMax, syzMin), byMax), xySyzMax);
        if (maxFloat <= 0.0f) {
            chart.maxValueText = "0.00";
        } else {
            // The float's exact binary value is rounded half-up to two places.
            chart.maxValueText = new BigDecimal(maxFloat).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }
        minFloat = Math.min(Math.min(Math.min(syzMax, syzMin), byMax), xySyzMax);
        if (minFloat >= 0) {
            chart.minValueText = "0.00";
        } else {
            chart.minValueText = new BigDecimal(minFloat).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        }

        float spacing = 0f, spacing1 = 0f, spcaing2 = 0f;

        // Equal values at the left edge and at s1 mean the segment below s1 is flat. Break-even 2
        // is then dropped, and the axis falls back to the no-break-even layout.
        if (minsyz == maxsyz && chart.breakEvenPoint2 != 0 && chart.breakEvenPoint1 == 0) {
            xxzb = Math.round((s1 + s2) / 2);
            chart.xAxisMax = (s2 * 2) - xxzb;
            chart.xAxisMin = (s1 * 2) - xxzb;
            chart.breakEvenPoint2 = 0;
            DebugLog.logInfo(TAG, "不显示盈亏平衡点2");
            maxX = s2;
            minX = s1;
        }

        // Same flat case, but with break-even 1 present: the axis is rebuilt with the
        // break-even-1-only layout.
        if (minsyz == maxsyz && chart.breakEvenPoint2 != 0 && chart.breakEvenPoint1 != 0) {
            xxzb = chart.breakEvenPoint1;
            if (Math.abs(xxzb - s1) > Math.abs(xxzb - s2)) {
                minX = s1;
                maxX = (xxzb * 2) - s1;
            } else {
                maxX = s2;
                minX = (xxzb * 2) - s2;
            }
            chart.xAxisMax = (maxX * 2) - xxzb;
            chart.xAxisMin = (minX * 2) - xxzb;
            chart.breakEvenPoint2 = 0;
            DebugLog.logInfo(TAG, "有2个盈亏平衡点 坐标调整 不显示盈亏平衡点2");
        }
        // 1 计算Y 刻度间隔 生产 2个平衡点的 列表和柱型图 数据
        int position1, position2;
        // The y labels start with the heading text, followed by tick values from top to bottom.
        chart.yAxisLabels.clear();
        chart.yAxisLabels.add("损益值");
        // The layout is chosen by the signs of three values: the left edge (maxsyz), s1 (minsyz)
        // and s2 onward (byzMax). The case names the files use read left to right, with 红 for
        // profit and 绿 for loss.
        if (maxsyz > 0 && minsyz > 0 && byzMax > 0) {
            DebugLog.logInfo(TAG, "---全红---");
            int maxValue = Math.max(Math.max(maxsyz, minsyz), byzMax);
            chart.yAxisLabels.add(String.valueOf(maxValue));
            // maxValue / 8 is integer division, so for maxValue=803 the spacing is 100.
            spacing = maxValue / 8;
            DebugLog.logInfo(TAG, "spacing:" + spacing);
            for (int i = 7; i >= 0; i--) {
                chart.yAxisLabels.add(new BigDecimal(spacing * i).setScale(0,
                        BigDecimal.ROUND_HALF_UP).toString());
            }
            // The top of the chart sits one tick above the largest label.
            chart.yAxisTop = new BigDecimal(spacing * 9).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();
            // The closed polygon runs along the baseline, up to each key price and back to its
            // start.
            chart.profitPoints.add(new ChartPoint(chart.xAxisMin, 0));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMin, maxsyz));
            chart.profitPoints.add(new ChartPoint(s1, minsyz));
            chart.profitPoints.add(new ChartPoint(s2, byzMax));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMax, byzMax));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMax, 0));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMin, 0));
            // 全绿
        } else if (maxsyz < 0 && minsyz < 0 && byzMax < 0) {
            DebugLog.logInfo(TAG, "---全为绿---");
            int minValue = Math.min(Math.min(maxsyz, minsyz), byzMax);
            // minValue / 8 truncates toward zero before abs, so -803 gives a spacing of 100.
            spacing = Math.abs(minValue / 8);
            DebugLog.logInfo(TAG, "spacing:" + spacing);
            for (int i = 0; i >= -7; i--) {
                chart.yAxisLabels.add(new BigDecimal(i * spacing).setScale(0,
                        BigDecimal.ROUND_HALF_UP).toString());
            }
            chart.yAxisLabels.add(String.valueOf(minValue));
            chart.yAxisTop = new BigDecimal(spacing).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();
            chart.lossPoints.add(new ChartPoint(chart.xAxisMin, 0));
            chart.lossPoints.add(new ChartPoint(chart.xAxisMin, maxsyz));
            chart.lossPoints.add(new ChartPoint(s1, minsyz));
            chart.lossPoints.add(new ChartPoint(s2, byzMax));
            chart.lossPoints.add(new ChartPoint(chart.xAxisMax, byzMax));
            chart.lossPoints.add(new ChartPoint(chart.xAxisMax, 0));
            chart.lossPoints.add(new ChartPoint(chart.xAxisMin, 0));
            // 左下红右上绿
        } else if (byzMax > 0 && minsyz < 0 && maxsyz < 0) {
            DebugLog.logInfo(TAG, "---左下红右上绿---");
            // Eight intervals are split between the loss below zero and the profit above it. With
            // minValue=-300 and byzMax=500, the spacing is 100, position1 is 3, and the labels run
            // from 500 down to -300.
            int minValue = Math.min(minsyz, maxsyz);
            spacing = DecimalUtils.divideIntsToFloat(
                    Math.abs(minValue) + Math.abs(byzMax), 8, 1);
            DebugLog.logInfo(TAG, "spacing:" + spacing);
            position1 = Math.round(Math.abs(minValue) / spacing);
            // 负刻度数限制在 1 到 7 之间
            position1 = position1 == 8 ? 7 : position1;
            position1 = position1 == 0 ? 1 : position1;
            spacing1 = DecimalUtils.divideIntsToFloat(byzMax, 8 - position1, 1);
            spcaing2 = DecimalUtils.divideIntsToFloat(
                    Math.abs(minValue), position1, 1);
            // The larger per-side spacing is used, so both extremes fit inside their tick counts.
            spacing = spcaing2 >= spacing1 ? spcaing2 : spacing1;
            for (int i = 8 - position1; i >= -position1; i--) {
                chart.yAxisLabels.add(new BigDecimal(i * spacing).setScale(0,
                        BigDecimal.ROUND_HALF_UP).toString());
            }
            chart.yAxisTop = new BigDecimal((9 - position1) * spacing).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();

            // xxzb serves as the zero crossing that splits the loss polygon on the left from the
            // profit polygon on the right.
            chart.lossPoints.add(new ChartPoint(chart.xAxisMin, 0));
            chart.lossPoints.add(new ChartPoint(chart.xAxisMin, maxsyz));
            chart.lossPoints.add(new ChartPoint(s1, minsyz));
            chart.lossPoints.add(new ChartPoint(xxzb, 0));
            chart.lossPoints.add(new ChartPoint(chart.xAxisMin, 0));

            chart.profitPoints.add(new ChartPoint(xxzb, 0));
            chart.profitPoints.add(new ChartPoint(s2, byzMax));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMax, byzMax));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMax, 0));
            chart.profitPoints.add(new ChartPoint(xxzb, 0));
            // 红-绿-红
        } else if (byzMax > 0 && minsyz < 0 && maxsyz > 0) {
            DebugLog.logInfo(TAG, "---红- 绿 -红---");
            // The scale spans the larger of the two profit peaks plus the loss at s1.
            spacing = DecimalUtils.divideIntsToFloat(
                    Math.abs(Math.max(byzMax, maxsyz)) + Math.abs(minsyz), 8, 1);
            DebugLog.logInfo(TAG, "spacing:" + spacing);
            position1 = Math.round(Math.abs(minsyz) / spacing);
            // 负刻度数限制在 1 到 7 之间
            position1 = position1 == 8 ? 7 : position1;
            position1 = position1 == 0 ? 1 : position1;
            spacing1 = DecimalUtils.divideIntsToFloat(Math.max(byzMax, maxsyz), 8 - position1, 1);
            spcaing2 = DecimalUtils.divideIntsToFloat(
                    Math.abs(minsyz), position1, 1);
            spacing = spcaing2 >= spacing1 ? spcaing2 : spacing1;
            for (int i = 8 - position1; i >= -position1; i--) {
                chart.yAxisLabels.add(new BigDecimal(i * spacing).setScale(0,
                        BigDecimal.ROUND_HALF_UP).toString());
            }
            chart.yAxisTop = new BigDecimal((9 - position1) * spacing).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();
            // Profit regions lie outside the two break-evens and loss lies between them. Both
            // polygons meet the baseline at break-even 2 and break-even 1.
            chart.profitPoints.add(new ChartPoint(chart.xAxisMin, 0));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMin, maxsyz));
            chart.profitPoints.add(new ChartPoint(chart.breakEvenPoint2, 0));
            chart.profitPoints.add(new ChartPoint(chart.breakEvenPoint1, 0));
            chart.profitPoints.add(new ChartPoint(s2, byzMax));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMax, byzMax));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMax, 0));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMin, 0));
            chart.lossPoints.add(new ChartPoint(chart.breakEvenPoint2, 0));
            chart.lossPoints.add(new ChartPoint(s1, minsyz));
            chart.lossPoints.add(new ChartPoint(chart.breakEvenPoint1, 0));
            chart.lossPoints.add(new ChartPoint(chart.breakEvenPoint2, 0));
            // 绿-红-红
        } else if (minsyz > 0 && byzMax > 0 && maxsyz < 0) {
            DebugLog.logInfo(TAG, "---绿--红--红---");
            // Here the left edge is the loss side and the larger of the two later profits is the
            // top.
            int maxValue = Math.max(minsyz, byzMax);
            spacing = DecimalUtils.divideIntsToFloat(
                    Math.abs(maxValue) + Math.abs(maxsyz), 8, 1);
            DebugLog.logInfo(TAG, "spacing:" + spacing);
            position1 = Math.round(Math.abs(maxsyz) / spacing);
            // 负刻度数限制在 1 到 7 之间
            position1 = position1 == 8 ? 7 : position1;
            position1 = position1 == 0 ? 1 : position1;
            spacing1 = DecimalUtils.divideIntsToFloat(Math.abs(maxsyz),
                    position1, 1);
            spcaing2 = DecimalUtils.divideIntsToFloat(
                    Math.abs(maxValue), 8 - position1, 1);
            spacing = spcaing2 >= spacing1 ? spcaing2 : spacing1;
            for (int i = 8 - position1; i >= -position1; i--) {
                chart.yAxisLabels.add(new BigDecimal(i * spacing).setScale(0,
                        BigDecimal.ROUND_HALF_UP).toString());
            }
            chart.yAxisTop = new BigDecimal((9 - position1) * spacing).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();
            chart.profitPoints.add(new ChartPoint(xxzb, 0));
            chart.profitPoints.add(new ChartPoint(s1, minsyz));
            chart.profitPoints.add(new ChartPoint(s2, byzMax));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMax, byzMax));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMax, 0));
            chart.profitPoints.add(new ChartPoint(xxzb, 0));
            chart.lossPoints.add(new ChartPoint(xxzb, 0));
            chart.lossPoints.add(new ChartPoint(chart.xAxisMin, 0));
            chart.lossPoints.add(new ChartPoint(chart.xAxisMin, maxsyz));
            chart.lossPoints.add(new ChartPoint(xxzb, 0));
            // 绿-绿-红
        } else {
            DebugLog.logInfo(TAG, "---绿--绿--红---");
            // Any sign combination not matched above lands here, including cases where a value is
            // exactly 0.
            int minValue = Math.min(minsyz, byzMax);
            spacing = DecimalUtils.divideIntsToFloat(
                    Math.abs(minValue) + Math.abs(maxsyz), 8, 1);
            DebugLog.logInfo(TAG, "spacing:" + spacing);
            position1 = Math.round(Math.abs(minValue) / spacing);
            // 负刻度数限制在 1 到 7 之间
            position1 = position1 == 8 ? 7 : position1;
            position1 = position1 == 0 ? 1 : position1;
            spacing1 = DecimalUtils
                    .divideIntsToFloat(maxsyz, 8 - position1, 1);
            spcaing2 = DecimalUtils.divideIntsToFloat(
                    Math.abs(minValue), position1, 1);
            spacing = spcaing2 >= spacing1 ? spcaing2 : spacing1;
            for (int i = 8 - position1; i >= -position1; i--) {
                chart.yAxisLabels.add(new BigDecimal(i * spacing).setScale(0,
                        BigDecimal.ROUND_HALF_UP).toString());
            }
            chart.yAxisTop = new BigDecimal((9 - position1) * spacing).setScale(0,
                    BigDecimal.ROUND_HALF_UP).intValue();
            chart.lossPoints.add(new ChartPoint(chart.xAxisMax, 0));
            chart.lossPoints.add(new ChartPoint(chart.xAxisMax, byzMax));
            chart.lossPoints.add(new ChartPoint(s2, byzMax));
            chart.lossPoints.add(new ChartPoint(s1, minsyz));
            chart.lossPoints.add(new ChartPoint(xxzb, 0));
            chart.lossPoints.add(new ChartPoint(chart.xAxisMax, 0));
            chart.profitPoints.add(new ChartPoint(xxzb, 0));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMin, 0));
            chart.profitPoints.add(new ChartPoint(chart.xAxisMin, maxsyz));
            chart.profitPoints.add(new ChartPoint(xxzb, 0));
        }
        DebugLog.logInfo(TAG, " spacing1:" + spacing1 + " spacing2:" + spcaing2);
        // The full y range spans ten ticks of the final spacing.
        chart.yAxisRange = new BigDecimal(spacing * 10).setScale(0,
                BigDecimal.ROUND_HALF_UP).intValue();
        // 保存X轴 刻度文本
        chart.xAxisLabels.clear();
        // Because each axis end is twice as far from xxzb as minX or maxX, the three labels sit at
        // the quarter, half and three-quarter points of the axis.
        chart.xAxisLabels.add(DecimalUtils.formatFloatScaled((float) minX, decimal,
                decimal));
        chart.xAxisLabels.add(DecimalUtils.formatFloatScaled((float) xxzb, decimal,
                decimal));
        chart.xAxisLabels.add(DecimalUtils.formatFloatScaled((float) maxX, decimal,
                decimal));
        chart.xAxisLabels.add("股价");
        // Break-even texts are only set when a break-even exists, so a zero value leaves the
        // earlier text in place.
        if (chart.breakEvenPoint1 != 0) {
            chart.breakEvenText1 = DecimalUtils.formatFloatScaled((float) chart.breakEvenPoint1, decimal,
                    decimal);
        }
        if (chart.breakEvenPoint2 != 0) {
            chart.breakEvenText2 = DecimalUtils.formatFloatScaled((float) chart.breakEvenPoint2, decimal,
                    decimal);
        }

        // Hands the same reused chart instance back to the strategy.
        strategy.setData(chart);
    }

}
