/*
 * Builds the profit-and-loss chart for a two-leg spread. It derives a per-price multiplier for
 * each leg from its contract unit and decimals. These feed one or two break-even prices, a price
 * window centred on a chosen arrow price, and profit values at fixed points. Those values then
 * pick one of four colouring layouts, which fill the tick labels, axis top and range, and up to
 * three polygons. Everything goes into a single ChartData owned by the builder and is returned
 * through strategy.setData. The first leg's decimals format every price label.
 */
package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyPairView;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;

import java.math.BigDecimal;

public class SpreadGraphBuilder {

    private static final String TAG = SpreadGraphBuilder.class.getSimpleName();

    /**
     * Source of both legs, their prices and the hand count, and receiver of the finished chart.
     */
    private final PolicyPairView strategy;

    /**
     * Created once and refilled on every calculate call.
     */
    private final ChartData result;

    public SpreadGraphBuilder(PolicyPairView strategy) {
        this.strategy = strategy;
        result = new ChartData();
    }

    /**
     * The result is cleared before the null check, so it is emptied even when a leg is missing.
     * setData still runs only when both legs are present.
     */
    public void calculate() {
        result.clear();
        StockInfo stockInfo1 = strategy.getLeftStock();
        StockInfo stockInfo2 = strategy.getRightStock();
        if (stockInfo1 != null && stockInfo2 != null) {
            // 策略执行手数
            int hand = strategy.getHandNum();

            // 行权价
            int K = stockInfo1.strikePrice;
            // 期权价格
            int C = strategy.getLeftPrice();
            // 合约基数
            short amount = stockInfo1.contractUnit;

            int K2 = stockInfo2.strikePrice;
            int C2 = strategy.getRightPrice();

            // 合约基数
            short amount2 = stockInfo2.contractUnit;

            // 价格精度
            double p = Math.pow(10.0, stockInfo1.decimals);
            double p2 = Math.pow(10.0, stockInfo2.decimals);

            // Per-price multipliers computed from each contract unit and 10 raised to the leg's
            // decimals. Every profit figure below weights a leg's price by its multiplier.
            float cy = DecimalUtils.divideIntByDouble(amount, p, stockInfo1.decimals);
            float cy2 = DecimalUtils.divideIntByDouble(amount2, p2, stockInfo2.decimals);

            DebugLog.logInfo(TAG, " UNIT1:" + stockInfo1.contractUnit + " UNIT2:" + stockInfo2.contractUnit);
            DebugLog.logInfo(TAG, "P1:" + C + " P2:" + C2 + " y1:" + cy + " y2:" + cy2);

            // Unpadded price window and its centre. They are widened into result.minX and
            // result.maxX later and used as-is for the price labels.
            int minX = 0;
            int maxX = 0;
            int arrow = 0;
            byte precision = stockInfo1.decimals;

            // Different per-price multipliers give two break-evens; equal multipliers give one.
            if (cy != cy2) {     // y1 != y2 的情况
                result.breakEven = Math.round(K - C + C2 * cy2 / cy);
                result.breakEven2 = Math.round(((K - C) * cy - (K2- C2) * cy2) / (cy - cy2));
                DebugLog.logInfo(TAG, "ykph:" + result.breakEven + "  ykph2:" + result.breakEven2);
                // The first matching condition decides the window. Most branches keep K as the
                // right edge and either mirror the left edge around arrow or use K2.
                if (result.breakEven2 < result.breakEven && result.breakEven < K2) {
                    arrow = result.breakEven2;
                    minX = arrow * 2 - K;
                    maxX = K;
                } else if (result.breakEven2 < result.breakEven && result.breakEven < K && result.breakEven > K2) {
                    minX = result.breakEven2;
                    // The integer division truncates before Math.round sees the value, so (101 +
                    // 200) / 2 yields 150.
                    arrow = Math.round((minX + K) / 2);
                    maxX = K;
                } else if (result.breakEven2 > K && result.breakEven > K) {
                    minX = K2;
                    maxX = K;
                    arrow = Math.round((minX + maxX) / 2);
                } else if (result.breakEven2 > K) {
                    // The window is made symmetric around the break-even using whichever strike is
                    // farther away. For example, K 3000, K2 2800 and arrow 2850 give minX 2700 and
                    // maxX 3000.
                    arrow = result.breakEven;
                    // y轴点对称
                    if (Math.abs(arrow - K) > Math.abs(arrow - K2)) {
                        minX = arrow * 2 - K;
                        maxX = K;
                    } else {
                        maxX = arrow * 2 - K2;
                        minX = K2;
                    }
                } else {
                    arrow = result.breakEven2;
                    minX = arrow * 2 - K;
                    maxX = K;
                }
            } else {     //y1 = y2的情况
                // This branch does not assign breakEven2, although the case checks and text checks
                // below still read it.
                result.breakEven = K - C + C2;
                DebugLog.logInfo(TAG, "ykph:" + result.breakEven);
                // A break-even below the lower strike leaves the window at the strikes, with arrow
                // at their truncated midpoint.
                if (result.breakEven < K2) {
                    arrow = Math.round((K + K2) / 2);
                    minX = K2;
                    maxX = K;
                } else {
                    arrow = result.breakEven;
                    // y轴点对称
                    if (Math.abs(arrow - K) > Math.abs(arrow - K2)) {
                        minX = arrow * 2 - K;
                        maxX = K;
                    } else {
                        maxX = arrow * 2 - K2;
                        minX = K2;
                    }
                }
            }

            // Pads each side by its distance from arrow. With minX 2700, maxX 3000 and arrow 2850,
            // the result spans 2550 to 3150.
            result.maxX = maxX * 2 - arrow;
            result.minX = minX * 2 - arrow;
            DebugLog.logInfo(TAG, "maxX:" + result.maxX + " minX:" + result.minX);

            float ypk;
            float ypk2;
            float YKPX;
            // ypk and SyzMax become maxProfit and minProfit, ypk2 is the profit at the padded left
            // edge, and YKPX has no price term. Each is scaled by hand.
            ypk = hand * ((K - K2 - C) * cy + C2 * cy2);
            ypk2 = hand * ((K - result.minX - C) * cy - (K2 - result.minX - C2) * cy2);
            YKPX = hand * ((K - C) * cy - (K2 - C2) * cy2);

            // 最大 最小盈亏值
            float SyzMax;
            int sykpxNum;
            SyzMax = hand * (C2 * cy2 - C * cy);
            result.maxProfit = Math.round(ypk);
            result.minProfit = Math.round(SyzMax);
            sykpxNum = Math.round(ypk2);
            DebugLog.logInfo(TAG, "SyzMax:" + result.maxProfit + " syzMin:" + result.minProfit + " minX--Syz:" + sykpxNum);
            // 收益最大最小值
            String SyzMaxText;
            String SyzMinText;
            // The text extremes take the largest and smallest of all four candidates. A maximum at
            // or below zero shows "0.00", as does a minimum at or above zero; otherwise the value
            // is rounded half-up to two places.
            float maxYl = Math.max(ypk, ypk2);
            maxYl = Math.max(maxYl, SyzMax);
            maxYl = Math.max(maxYl, YKPX);
            if (maxYl <= 0) {
                SyzMaxText = "0.00";
            } else {
                SyzMaxText = new BigDecimal(maxYl).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }
            float minYl = Math.min(ypk, ypk2);
            minYl = Math.min(minYl, SyzMax);
            minYl = Math.min(minYl, YKPX);
            if (minYl >= 0) {
                SyzMinText = "0.00";
            } else {
                SyzMinText = new BigDecimal(minYl).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }

            result.maxProfitText = SyzMaxText;
            result.minProfitText = SyzMinText;

            // Y轴坐标
            float y;
            boolean isHasYkph;
            // 收益坐标集合
            result.profitLabels.clear();
            result.profitLabels.add("损益值");
            // All-non-negative layout. Both operands are int, so the sum is divided by 8 in
            // integer arithmetic before becoming a float. For example, (100 + 3) / 8 gives 12.
            if (sykpxNum >= result.maxProfit && result.maxProfit > 0 && result.minProfit >= 0) {
                DebugLog.logInfo(TAG, "----------全为红-------------");
                result.profitLabels.add(String.valueOf(sykpxNum));
                y = (Math.abs(sykpxNum) + Math.abs(result.minProfit))/ 8;
                for (int i = 7; i >= 0; i--) {
                    result.profitLabels.add(new BigDecimal(y * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                // 点赋值
                result.secondRegion.add(new ChartPoint(result.minX, sykpxNum)); //左点
                result.secondRegion.add(new ChartPoint(minX, result.maxProfit));
                result.secondRegion.add(new ChartPoint(maxX, result.minProfit));
                result.secondRegion.add(new ChartPoint(result.maxX, result.minProfit));
                result.secondRegion.add(new ChartPoint(result.maxX, 0));
                result.secondRegion.add(new ChartPoint(result.minX, 0));
                result.secondRegion.add(new ChartPoint(result.minX, sykpxNum));

                result.axisTop = new BigDecimal(y * 9).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                isHasYkph = false;
            } else if (sykpxNum >= result.maxProfit && result.maxProfit > 0 && result.minProfit < 0) {
                DebugLog.logInfo(TAG, "----------左红右绿-------------");
                float y2 = DecimalUtils.divideIntsToFloat((Math.abs(result.minProfit) + Math.abs(sykpxNum)), 8, 1);
                int row = Math.round(Math.abs(result.minProfit) / y2);
                // row is clamped to 1..7 so that neither the division by row nor the division by 8
                // - row is by zero.
                if (row == 8) {
                    row = 7;
                }
                if (row == 0) {
                    row = 1;
                }
                y2 = DecimalUtils.divideIntsToFloat(sykpxNum, 8 - row, 1);
                float y3 = DecimalUtils.divideIntsToFloat(Math.abs(result.minProfit), row, 1);
                // 取较大值为计算单位
                if (y3 >= y2) {
                    y = y3;
                } else {
                    y = y2;
                }

                // Nine ticks from (8-row)·y down to -row·y.
                for (int i = 8 - row; i >= -row; i--) {
                    result.profitLabels.add(new BigDecimal(y * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }

                // 点赋值

                result.secondRegion.add(new ChartPoint(result.minX, sykpxNum));
                result.secondRegion.add(new ChartPoint(K2, result.maxProfit));
                result.secondRegion.add(new ChartPoint(result.breakEven, 0));
                result.secondRegion.add(new ChartPoint(result.minX, 0));
                result.secondRegion.add(new ChartPoint(result.minX, result.maxProfit));

                // The negative part is drawn separately from breakEven to the padded right edge.
                result.thirdRegion.add(new ChartPoint(result.breakEven, 0));
                result.thirdRegion.add(new ChartPoint(result.maxX, 0));
                result.thirdRegion.add(new ChartPoint(result.maxX, result.minProfit));
                result.thirdRegion.add(new ChartPoint(K, result.minProfit));
                result.thirdRegion.add(new ChartPoint(result.breakEven, 0));

                result.axisTop = new BigDecimal(y * (9 - row)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                isHasYkph = true;
            } else if(result.maxProfit < 0  && result.minProfit < 0 && sykpxNum < 0){
                DebugLog.logInfo(TAG, "----------全为绿-------------");
                y = Math.abs(result.minProfit) / 8;
                for (int i = 0; i >= -7; i--) {
                    result.profitLabels.add(new BigDecimal(y * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                result.profitLabels.add(String.valueOf(result.minProfit));

                result.firstRegion.add(new ChartPoint(result.minX, 0));
                result.firstRegion.add(new ChartPoint(result.minX, sykpxNum));
                result.firstRegion.add(new ChartPoint(minX, result.maxProfit));
                result.firstRegion.add(new ChartPoint(maxX, result.minProfit));
                result.firstRegion.add(new ChartPoint(result.maxX, result.minProfit));
                result.firstRegion.add(new ChartPoint(result.maxX, 0));
                result.firstRegion.add(new ChartPoint(result.minX, 0));

                result.axisTop = new BigDecimal(y).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                isHasYkph = false;
            } else {
                // Three-block layout. The row split comes either from minProfit against a positive
                // left-edge profit, or from maxProfit against the lower of the left-edge profit
                // and minProfit.
                DebugLog.logInfo(TAG, "----------分3块-------------");
                int row;
                float y2;
                if (sykpxNum > 0 && result.maxProfit < 0) {
                    float y4 = DecimalUtils.divideIntsToFloat((Math.abs(result.minProfit) + Math.abs(sykpxNum)), 8, 1);
                    row = Math.round(Math.abs(result.minProfit) / y4);
                    if (row == 8) {
                        row = 7;
                    }
                    if (row == 0) {
                        row = 1;
                    }
                    y2 = DecimalUtils.divideIntsToFloat(Math.abs(sykpxNum), 8 - row, 1);
                    y = DecimalUtils.divideIntsToFloat(Math.abs(result.minProfit), row, 1);
                } else {
                    int lowest;
                    // The deeper of the two negative candidates sets the size of the lower part of
                    // the axis.
                    if (sykpxNum < result.minProfit) {
                        lowest = sykpxNum;
                    } else {
                        lowest = result.minProfit;
                    }
                    float y4 = DecimalUtils.divideIntsToFloat((Math.abs(result.maxProfit) + Math.abs(lowest)), 8, 1);
                    row = Math.round(Math.abs(lowest) / y4);
                    if (row == 8) {
                        row = 7;
                    }
                    if (row == 0) {
                        row = 1;
                    }
                    y2 = DecimalUtils.divideIntsToFloat(Math.abs(result.maxProfit), 8 - row, 1);
                    y = DecimalUtils.divideIntsToFloat(Math.abs(lowest), row, 1);
                }

                // 取较大值为计算单位
                if (!(y >= y2)) {
                    y = y2;
                }

                for (int i = 8 - row; i >= -row; i--) {
                    result.profitLabels.add(new BigDecimal(y * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                result.axisTop = new BigDecimal(y * ( 9 - row )).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

                // A negative maxProfit with a positive left edge means one crossing at breakEven2.
                // Otherwise the chart alternates sign across both break-evens.
                if (result.maxProfit < 0 && sykpxNum > 0) {
                    result.firstRegion.add(new ChartPoint(result.minX, 0));
                    result.firstRegion.add(new ChartPoint(result.minX, sykpxNum));
                    result.firstRegion.add(new ChartPoint(result.breakEven2, 0));
                    result.firstRegion.add(new ChartPoint(result.minX, 0));

                    result.secondRegion.add(new ChartPoint(result.breakEven2, 0));
                    result.secondRegion.add(new ChartPoint(result.maxX, 0));
                    result.secondRegion.add(new ChartPoint(result.maxX, result.minProfit));
                    result.secondRegion.add(new ChartPoint(K, result.minProfit));
                    result.secondRegion.add(new ChartPoint(result.breakEven, result.maxProfit));
                    result.secondRegion.add(new ChartPoint(result.breakEven2, 0));
                    isHasYkph = true;
                } else {
                    result.firstRegion.add(new ChartPoint(result.minX, sykpxNum));
                    result.firstRegion.add(new ChartPoint(result.breakEven2, 0));
                    result.firstRegion.add(new ChartPoint(result.minX, 0));
                    result.firstRegion.add(new ChartPoint(result.minX, sykpxNum));

                    result.secondRegion.add(new ChartPoint(result.breakEven2, 0));
                    result.secondRegion.add(new ChartPoint(K2, result.maxProfit));
                    result.secondRegion.add(new ChartPoint(result.breakEven, 0));
                    result.secondRegion.add(new ChartPoint(result.breakEven2, 0));

                    result.thirdRegion.add(new ChartPoint(result.breakEven, 0));
                    result.thirdRegion.add(new ChartPoint(K, result.minProfit));
                    result.thirdRegion.add(new ChartPoint(result.maxX, result.minProfit));
                    result.thirdRegion.add(new ChartPoint(result.maxX, 0));
                    result.thirdRegion.add(new ChartPoint(result.breakEven, 0));
                    isHasYkph = true;
                }
            }

            // Ten grid steps in every layout.
            result.axisRange = new BigDecimal(y * 10f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            // Uses the unpadded window and its centre, all formatted with the first leg's
            // decimals.
            result.priceLabels.clear();
            result.priceLabels.add(DecimalUtils.formatFloatScaled(minX, precision, precision));
            result.priceLabels.add(DecimalUtils.formatFloatScaled(arrow, precision, precision));
            result.priceLabels.add(DecimalUtils.formatFloatScaled(maxX, precision, precision));
            result.priceLabels.add("股价");

            // Break-even texts are filled only in layouts that cross zero, and only when each
            // break-even lies inside the plotted range.
            if (isHasYkph) {
                DebugLog.logInfo(TAG, "isHasYkph:true");
                if (result.breakEven > K2 && result.maxProfit >= 0)   //大于右边的股票行权价并且不小于0时 显示 盈亏平衡点 1
                {
                    result.breakEvenText = DecimalUtils.formatFloatScaled(result.breakEven, precision, precision);
                }
                if (result.breakEven2 > result.minX && result.breakEven2 < K) //大于左下角并且小于圆括号的股票坐标时 显示 盈亏平衡点 2
                {
                    result.breakEvenText2 = DecimalUtils.formatFloatScaled(result.breakEven2, precision, precision);
                }
                DebugLog.logInfo(TAG, "YKPHText:" + result.breakEvenText + " YKPHText2:" + result.breakEvenText2);
            }
            // Publishes the rebuilt data once both legs are present.
            strategy.setData(result);
        }
    }
}
