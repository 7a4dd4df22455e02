/*
 * Turns a pair of left and right StockInfo legs from a PolicyPairView into the data for a
 * profit-and-loss chart. calculate reads both strike prices, the two prices and the hand count
 * from the policy, and each leg's contract multiplier. From these it solves for one or two
 * break-even prices and picks an x range whose midpoint is refPrice. It then samples the profit
 * expression, sorts the result into one of four sign patterns, and builds y labels, filled
 * polygons and axis texts from that pattern. The single ChartData object is cleared, refilled and
 * handed back to the policy through setData on each call.
 */
package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyPairView;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;

import java.math.BigDecimal;

import static java.math.BigDecimal.ROUND_HALF_UP;

public class ProfitChartCalculator {
    private static final String TAG = ProfitChartCalculator.class.getSimpleName();

    /**
     * Supplies both legs, their prices and the hand count, and receives the finished chart through
     * setData.
     */
    private final PolicyPairView policy;
    /**
     * One instance reused across calls, so each calculate overwrites the previous result in the
     * same object.
     */
    private final ChartData chartData;

    public ProfitChartCalculator(PolicyPairView policy) {
        this.policy = policy;
        this.chartData = new ChartData();
    }

    public void calculate() {
        StockInfo stock1 = policy.getLeftStock();
        StockInfo stock2 = policy.getRightStock();

        // A missing leg returns before clear and setData, so the policy keeps whatever data it
        // had.
        if (stock1 == null || stock2 == null) return;

        chartData.clear();

        // rate scales every profit value but no price; a hand count of zero makes all three
        // samples zero, which falls through to the last branch below.
        int rate = policy.getHandNum();
        int refPrice1 = stock1.strikePrice;
        int refPrice2 = stock2.strikePrice;
        int buyPrice1 = policy.getLeftPrice();
        int buyPrice2 = policy.getRightPrice();
        short unit1 = stock1.contractUnit;
        short unit2 = stock2.contractUnit;
        // Each leg's multiplier, derived by DecimalUtils from its contract unit and price
        // decimals; every profit value weights that leg's price difference by it.
        float y1 = DecimalUtils.divideIntByDouble(unit1, Math.pow(10, stock1.decimals), stock1.decimals);
        float y2 = DecimalUtils.divideIntByDouble(unit2, Math.pow(10, stock2.decimals), stock2.decimals);

        DebugLog.logInfo(TAG, " UNIT1:" + stock1.contractUnit + " UNIT2:" + stock2.contractUnit);
        DebugLog.logInfo(TAG, "C1:" + buyPrice1 + " C2:" + buyPrice2 + " y1:" + y1 + " y2:" + y2);

        boolean isHasYkph;

        // minX and maxX bound the inner price range, and refPrice ends up as its midpoint in every
        // branch, up to integer truncation.
        int minX, maxX, refPrice;
        // 计算盈亏平衡点和横轴范围
        if (y1 != y2) {
            // Price where (S - refPrice1 - buyPrice1)·y1 + buyPrice2·y2 is zero, done in float.
            // E.g. refPrice1 100, buyPrice1 5, buyPrice2 3, y1 2, y2 1: 105 - 1.5 = 103.5, rounded
            // to 104.
            chartData.breakEvenPrice = Math.round(refPrice1 + buyPrice1 - buyPrice2 * y2 / y1);
            // This is computed only when the multipliers differ. With the same numbers plus
            // refPrice2 110: (105·2 - 113·1) / (2 - 1) = 97.
            chartData.breakEvenPrice2 = Math.round((((refPrice1 + buyPrice1) * y1 - (refPrice2 + buyPrice2) * y2) / (y1 - y2)));
            DebugLog.logInfo(TAG, "ykph:" + chartData.breakEvenPrice + "  ykph2:" + chartData.breakEvenPrice2);

            // When one break-even lies between the strikes, the strike farther from it stays as
            // one end and its mirror image through the break-even becomes the other, so both
            // strikes fit. With 104 and 97: 104 is inside 100..110, 4 from 100 and 6 from 110, so
            // minX = 2·104 - 110 = 98 and maxX = 110.
            if ((chartData.breakEvenPrice2 < chartData.breakEvenPrice) && ((chartData.breakEvenPrice < refPrice1) || (chartData.breakEvenPrice > refPrice2))) {
                // The int division truncates before Math.round, so (100 + 111) / 2 gives 105, not
                // 106.
                refPrice = Math.round((refPrice1 + refPrice2) / 2);
                maxX = refPrice2;
                minX = refPrice1;
            } else if (chartData.breakEvenPrice2 < chartData.breakEvenPrice) {
                refPrice = chartData.breakEvenPrice;
                if (Math.abs(refPrice - refPrice1) > Math.abs(refPrice - refPrice2)) {
                    maxX = 2 * refPrice - refPrice1;
                    minX = refPrice1;
                } else {
                    minX = 2 * refPrice - refPrice2;
                    maxX = refPrice2;
                }
            } else {
                if ((chartData.breakEvenPrice < refPrice1) || (chartData.breakEvenPrice > refPrice2)) {
                    refPrice = chartData.breakEvenPrice2;
                    maxX = 2 * refPrice - refPrice1;
                    minX = refPrice1;
                } else {
                    // The range runs from refPrice1 to breakEvenPrice2; refPrice holds
                    // breakEvenPrice2 only long enough to copy it into maxX before becoming the
                    // midpoint.
                    refPrice = chartData.breakEvenPrice2;
                    maxX = refPrice;
                    refPrice = Math.round((refPrice1 + maxX) / 2);
                    minX = refPrice1;
                }
            }
        } else {
            // Equal multipliers cancel, leaving an integer result, e.g. 100 + 5 - 3 = 102.
            chartData.breakEvenPrice = (refPrice1 + buyPrice1) - buyPrice2;
            DebugLog.logInfo(TAG, "ykph:" + chartData.breakEvenPrice);
            // Only a break-even strictly between the strikes centres the range; otherwise the
            // strikes bound it and their truncated midpoint is refPrice.
            if ((chartData.breakEvenPrice > refPrice1) && (chartData.breakEvenPrice < refPrice2)) {
                refPrice = chartData.breakEvenPrice;
                if (Math.abs(refPrice - refPrice1) > Math.abs(refPrice - refPrice2)) {
                    maxX = 2 * refPrice - refPrice1;
                    minX = refPrice1;
                } else {
                    minX = 2 * refPrice - refPrice2;
                    maxX = refPrice2;
                }
            } else {
                refPrice = Math.round((refPrice1 + refPrice2) / 2);
                maxX = refPrice2;
                minX = refPrice1;
            }
        }

        // 计算横轴两端的坐标
        chartData.chartMaxX = 2 * maxX - refPrice;
        // Each chart end is pushed out by half the inner width: minX 98, maxX 110 and refPrice 104
        // give a chart from 92 to 116.
        chartData.chartMinX = 2 * minX - refPrice;
        DebugLog.logInfo(TAG, "maxX:" + chartData.chartMaxX);

        // 计算最大盈亏的点和最小的位置
        float syzstockmin = rate * ((chartData.chartMaxX - refPrice1 - buyPrice1) * y1 + (buyPrice2 + refPrice2 - chartData.chartMaxX) * y2);
        // syzstockmin and syz evaluate one linear expression at chartMaxX and at maxX; syzstockmax
        // is the price-free value y2·buyPrice2 - y1·buyPrice1. With the numbers above and rate 1
        // they are 19, 13 and -7, stored as MaxXsyz, syzMax and syzMin.
        float syzstockmax = (y2 * buyPrice2 - y1 * buyPrice1) * rate;
        float syz = rate * ((maxX - refPrice1 - buyPrice1) * y1 + (buyPrice2 + refPrice2 - maxX) * y2);
        chartData.syzMax = Math.round(syz);
        chartData.syzMin = Math.round(syzstockmax);
        int MaxXsyz = Math.round(syzstockmin);
        DebugLog.logInfo(TAG, "SyzMax:" + chartData.syzMax + " syzMin:" + chartData.syzMin + " MaxX--Syz:" + MaxXsyz);

        // The top text is the largest sample, floored at 0.00; BigDecimal keeps the float's exact
        // binary value, which setScale rounds half-up to two places, so 19 becomes 19.00.
        float maxValue = Math.max(Math.max(syzstockmin, syzstockmax), syz);
        if (maxValue <= 0) {
            chartData.maxValueText = "0.00";
        } else {
            // 裁减有效数字
            BigDecimal b3 = new BigDecimal(maxValue);
            chartData.maxValueText = b3.setScale(2, ROUND_HALF_UP).toString();
        }

        // Mirror of the top text, capped at 0.00 from above, so -7 becomes -7.00.
        float minValue = Math.min(Math.min(syzstockmin, syzstockmax), syz);
        if (minValue >= 0) {
            chartData.minValueText = "0.00";
        } else {
            // 裁减有效数字
            BigDecimal b3 = new BigDecimal(minValue);
            chartData.minValueText = b3.setScale(2, ROUND_HALF_UP).toString();
        }

        chartData.yLabels.clear();
        // The first y label is the axis title; each branch then appends tick labels from top to
        // bottom.
        chartData.yLabels.add("损益值");
        float d1;
        float d2;
        float d3;
        // Each of the four branches sets d2 as the label step, which yRange reuses after them.
        // Here every sample is at least zero, syzMax is positive and MaxXsyz is the peak, so only
        // profitArea is filled.
        if ((MaxXsyz >= chartData.syzMax) && (chartData.syzMax > 0) && (chartData.syzMin >= 0)) {
            isHasYkph = false;
            DebugLog.logInfo(TAG, "----------全为红-------------");
            // 全为红色趋势
            chartData.yLabels.add(String.valueOf(MaxXsyz));

            // The division is integer before the float assignment. For example, 105 / 8 =
            // 13, not 13.125.
            d2 = Math.abs(MaxXsyz) / 8;
            // Eight ticks from 7·d2 down to 0 follow the exact MaxXsyz label.
            for (int i = 7; i >= 0; i--) {
                d1 = i * d2;
                BigDecimal b3 = new BigDecimal(d1);
                chartData.yLabels.add(b3.setScale(0, ROUND_HALF_UP).toString());
            }


            // Closed outline: along the curve from chartMinX to chartMaxX, down to zero, back
            // along the axis, and repeating the first point.
            chartData.profitArea.add(new ChartPoint(chartData.chartMinX, chartData.syzMin));
            chartData.profitArea.add(new ChartPoint(minX, chartData.syzMin));
            chartData.profitArea.add(new ChartPoint(maxX, chartData.syzMax));
            chartData.profitArea.add(new ChartPoint(chartData.chartMaxX, MaxXsyz));

            chartData.profitArea.add(new ChartPoint(chartData.chartMaxX, 0));
            chartData.profitArea.add(new ChartPoint(chartData.chartMinX, 0));
            chartData.profitArea.add(new ChartPoint(chartData.chartMinX, chartData.syzMin));

            // yMax sits one step above the MaxXsyz label, which is near 8·d2.
            BigDecimal b3 = new BigDecimal(d2 * 9);
            chartData.yMax = b3.setScale(0, ROUND_HALF_UP).intValue();
        } else if ((MaxXsyz >= chartData.syzMax) && (chartData.syzMax > 0) && (chartData.syzMin < 0)) {
            DebugLog.logInfo(TAG, "----------左绿右红-------------");
            isHasYkph = true;
            //左绿右红趋势
            //按亏损值占总幅度的比例分配纵轴格数
            d3 = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin) + Math.abs(MaxXsyz), 8, 1);
            // num is how many of the eight steps go below zero, by the loss share of the full
            // span; 8 becomes 7 and 0 becomes 1 so each side keeps a step and 8 - num never
            // divides by zero. If d3 is 10 and |syzMin| is 30, num is 3.
            int num = Math.round(Math.abs(chartData.syzMin) / d3);
            if (num == 8) {
                num = 7;
            }
            if (num == 0) {
                num = 1;
            }

            // 根据格数分别计算两端的刻度间距
            d1 = DecimalUtils.divideIntsToFloat(MaxXsyz, (8 - num), 1);
            d2 = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin), num, 1);
            // One common step, the larger per-side step, so neither end is cut off. With step 10
            // and num 3 the loop writes 50, 40, 30, 20, 10, 0, -10, -20, -30.
            if (!(d2 >= d1)) {
                d2 = d1;
            }
            for (int i = 8 - num; i >= -num; i--) {
                BigDecimal b3 = new BigDecimal(i * d2);
                chartData.yLabels.add(b3.setScale(0, ROUND_HALF_UP).toString());
            }

            // Loss shape left of breakEvenPrice and profit shape right of it, each closed by
            // repeating its first point.
            chartData.lossArea.add(new ChartPoint(chartData.chartMinX, chartData.syzMin));
            chartData.lossArea.add(new ChartPoint(refPrice1, chartData.syzMin));
            chartData.lossArea.add(new ChartPoint(chartData.breakEvenPrice, 0));
            chartData.lossArea.add(new ChartPoint(chartData.chartMinX, 0));
            chartData.lossArea.add(new ChartPoint(chartData.chartMinX, chartData.syzMin));

            chartData.profitArea.add(new ChartPoint(chartData.breakEvenPrice, 0));
            chartData.profitArea.add(new ChartPoint(chartData.chartMaxX, 0));
            chartData.profitArea.add(new ChartPoint(chartData.chartMaxX, chartData.syzMax));
            chartData.profitArea.add(new ChartPoint(refPrice2, chartData.syzMax));
            chartData.profitArea.add(new ChartPoint(chartData.breakEvenPrice, 0));


            // yMax is one step above the top label (8 - num)·d2.
            d3 = (9 - num) * d2;
            BigDecimal b3 = new BigDecimal(d3);
            chartData.yMax = b3.setScale(0, ROUND_HALF_UP).intValue();

        } else if ((chartData.syzMax < 0) && (chartData.syzMin < 0) && (MaxXsyz < 0)) {
            DebugLog.logInfo(TAG, "----------全为绿-------------");
            isHasYkph = false;

            // 全为绿色趋势
            d2 = Math.abs(chartData.syzMin) / 8;
            // Labels run from 0 down to -7·d2, where d2 is |syzMin| divided by 8 in integer
            // arithmetic, then the exact syzMin ends the list.
            for (int i = 0; i >= -7; i--) {
                d1 = i * d2;
                BigDecimal b3 = new BigDecimal(d1);
                chartData.yLabels.add(b3.setScale(0, ROUND_HALF_UP).toString());
            }


            chartData.yLabels.add(String.valueOf(chartData.syzMin));

            chartData.lossArea.add(new ChartPoint(chartData.chartMinX, 0));
            chartData.lossArea.add(new ChartPoint(chartData.chartMinX, chartData.syzMin));
            chartData.lossArea.add(new ChartPoint(refPrice1, chartData.syzMin));
            chartData.lossArea.add(new ChartPoint(refPrice2, chartData.syzMax));
            chartData.lossArea.add(new ChartPoint(chartData.chartMaxX, MaxXsyz));
            chartData.lossArea.add(new ChartPoint(chartData.chartMaxX, 0));
            chartData.lossArea.add(new ChartPoint(chartData.chartMinX, 0));

            // yMax is a single step above zero.
            BigDecimal b3 = new BigDecimal(d2);
            chartData.yMax = b3.setScale(0, ROUND_HALF_UP).intValue();


        } else {
            // Any other sign mix: three regions split at breakEvenPrice and breakEvenPrice2.
            DebugLog.logInfo(TAG, "----------分3块-------------");
            isHasYkph = true;
            // 两侧的格数按图形比例分配
            int num;
            // Negative at maxX but positive at chartMaxX shares the steps between |syzMin| and
            // MaxXsyz; otherwise between syzMax and the lower of MaxXsyz and syzMin, with the same
            // 8-to-7 and 0-to-1 adjustment.
            if ((MaxXsyz > 0) && (chartData.syzMax < 0)) {
                // 按亏损值占总幅度的比例分配纵轴格数
                d3 = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin) + Math.abs(MaxXsyz), 8, 1);
                num = Math.round(Math.abs(chartData.syzMin) / d3);
                if (num == 8) {
                    num = 7;
                }
                if (num == 0) {
                    num = 1;
                }

                // 根据格数分别计算两端的刻度间距
                d1 = DecimalUtils.divideIntsToFloat(Math.abs(MaxXsyz), (8 - num), 1);
                d2 = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMin), num, 1);
            } else {
                int min = (MaxXsyz < chartData.syzMin) ? MaxXsyz : chartData.syzMin;

                // 按较小值占总幅度的比例分配纵轴格数
                d3 = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMax) + Math.abs(min), 8, 1);
                num = Math.round(Math.abs(min) / d3);
                if (num == 8) {
                    num = 7;
                }
                if (num == 0) {
                    num = 1;
                }
                d1 = DecimalUtils.divideIntsToFloat(Math.abs(chartData.syzMax), (8 - num), 1);
                d2 = DecimalUtils.divideIntsToFloat(Math.abs(min), num, 1);
            }
            if (!(d2 >= d1)) {
                d2 = d1;
            }
            for (int i = 8 - num; i >= -num; i--) {
                BigDecimal b3 = new BigDecimal(i * d2);
                chartData.yLabels.add(b3.setScale(0, ROUND_HALF_UP).toString());
            }

            d3 = (9 - num) * d2;
            BigDecimal b3 = new BigDecimal(d3);
            chartData.yMax = b3.setScale(0, ROUND_HALF_UP).intValue();

            // The left region's colour follows the sign of syzMin, with zero drawn as loss.
            if (chartData.syzMin > 0) {
                chartData.profitArea.add(new ChartPoint(chartData.chartMinX, chartData.syzMin));
                chartData.profitArea.add(new ChartPoint(refPrice1, chartData.syzMin));
                chartData.profitArea.add(new ChartPoint(chartData.breakEvenPrice, 0));
                chartData.profitArea.add(new ChartPoint(chartData.chartMinX, 0));
                chartData.profitArea.add(new ChartPoint(chartData.chartMinX, chartData.syzMin));
            } else {
                chartData.lossArea.add(new ChartPoint(chartData.chartMinX, chartData.syzMin));
                chartData.lossArea.add(new ChartPoint(refPrice1, chartData.syzMin));
                chartData.lossArea.add(new ChartPoint(chartData.breakEvenPrice, 0));
                chartData.lossArea.add(new ChartPoint(chartData.chartMinX, 0));
                chartData.lossArea.add(new ChartPoint(chartData.chartMinX, chartData.syzMin));
            }
            // The middle triangle peaks at refPrice2. When it is below zero and the right end is
            // above, it goes to extraArea and the right region to profitArea; otherwise the middle
            // is profit and the right region goes to extraArea.
            if ((chartData.syzMax < 0) && (MaxXsyz > 0)) {
                chartData.extraArea.add(new ChartPoint(chartData.breakEvenPrice, 0));
                chartData.extraArea.add(new ChartPoint(refPrice2, chartData.syzMax));
                chartData.extraArea.add(new ChartPoint(chartData.breakEvenPrice2, 0));
                chartData.extraArea.add(new ChartPoint(chartData.breakEvenPrice, 0));

                chartData.profitArea.add(new ChartPoint(chartData.breakEvenPrice2, 0));
                chartData.profitArea.add(new ChartPoint(chartData.chartMaxX, 0));
                chartData.profitArea.add(new ChartPoint(chartData.chartMaxX, MaxXsyz));
                chartData.profitArea.add(new ChartPoint(chartData.breakEvenPrice2, 0));
            } else {
                chartData.profitArea.add(new ChartPoint(chartData.breakEvenPrice, 0));
                chartData.profitArea.add(new ChartPoint(refPrice2, chartData.syzMax));
                chartData.profitArea.add(new ChartPoint(chartData.breakEvenPrice2, 0));
                chartData.profitArea.add(new ChartPoint(chartData.breakEvenPrice, 0));

                chartData.extraArea.add(new ChartPoint(chartData.breakEvenPrice2, 0));
                chartData.extraArea.add(new ChartPoint(chartData.chartMaxX, 0));
                chartData.extraArea.add(new ChartPoint(chartData.chartMaxX, MaxXsyz));
                chartData.extraArea.add(new ChartPoint(chartData.breakEvenPrice2, 0));
            }

        }
        // Ten label steps from whichever d2 the branch left, so a step of 10 gives 100.
        BigDecimal b3 = new BigDecimal(d2 * 10.f);
        chartData.yRange = b3.setScale(0, ROUND_HALF_UP).intValue();

        chartData.xLabels.clear();
        // minX, refPrice and maxX are all formatted with stock1's decimals, and the axis title
        // comes last.
        chartData.xLabels.add(DecimalUtils.formatFloatScaled(minX, stock1.decimals, stock1.decimals));
        chartData.xLabels.add(DecimalUtils.formatFloatScaled(refPrice, stock1.decimals, stock1.decimals));
        chartData.xLabels.add(DecimalUtils.formatFloatScaled(maxX, stock1.decimals, stock1.decimals));
        chartData.xLabels.add("股价");

        // isHasYkph is true only in the two-colour and three-region branches. breakEvenText needs
        // breakEvenPrice above refPrice1 and syzMax non-negative; breakEvenText2 needs
        // breakEvenPrice2 strictly inside the chart's x range.
        if (isHasYkph) {
            DebugLog.logInfo(TAG, "isHasYkph:true");
            if ((chartData.breakEvenPrice > refPrice1) && (chartData.syzMax >= 0)) {
                chartData.breakEvenText = DecimalUtils.formatFloatScaled(chartData.breakEvenPrice, stock1.decimals, stock1.decimals);
            }
            if ((chartData.breakEvenPrice2 > chartData.chartMinX) && (chartData.breakEvenPrice2 < chartData.chartMaxX)) {
                chartData.breakEvenText2 = DecimalUtils.formatFloatScaled(chartData.breakEvenPrice2, stock1.decimals, stock1.decimals);
            }

            DebugLog.logInfo(TAG, "YKPHText:" + chartData.breakEvenText + " YKPHText2:" + chartData.breakEvenText2);
        }

        // The same ChartData object is passed on every call.
        policy.setData(chartData);
    }
}
