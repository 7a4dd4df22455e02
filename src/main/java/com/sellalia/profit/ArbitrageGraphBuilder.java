/*
 * Builds the profit-and-loss chart for a two-leg option position. It reads both legs' strikes,
 * decimals and contract units from the PolicyPairView, along with the two leg prices and the hand
 * count. From these it works out up to two break-even prices, a padded price window, the extreme
 * profit values, the axis ticks and three filled polygons. calculate fills one ChartData created
 * in the constructor and hands it back through strategy.setData. When type is 6, the
 * maximum-profit side is labelled "无限"; for any other type the minimum-profit side is. It does
 * nothing while either leg's StockInfo is null.
 */
package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyPairView;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;

import java.math.BigDecimal;

public class ArbitrageGraphBuilder {

    private static final String TAG = ArbitrageGraphBuilder.class.getSimpleName();

    /**
     * Supplies both legs, their prices, the hand count and the type, and receives the finished
     * chart through setData.
     */
    private final PolicyPairView strategy;

    /**
     * Created once and refilled by every calculate call, so setData receives the same instance
     * each time.
     */
    private final ChartData result;

    public ArbitrageGraphBuilder(PolicyPairView strategy) {
        this.strategy = strategy;
        result = new ChartData();
    }

    /**
     * Returns without touching result or calling setData when either leg is missing; otherwise
     * clears and rebuilds everything before publishing.
     */
    public void calculate() {
        StockInfo stockInfo1 = strategy.getLeftStock();
        StockInfo stockInfo2 = strategy.getRightStock();
        if (stockInfo1 != null && stockInfo2 != null) {
            result.clear();
            int type = strategy.getType();

            // 行权价
            int K = stockInfo1.strikePrice;
            int K2 = stockInfo2.strikePrice;

            // 期权价格
            int C = strategy.getLeftPrice();
            int P = strategy.getRightPrice();

            DebugLog.logInfo(TAG, "认购--->" + "K:" + K + " C:" + C + " P:" + P);
            DebugLog.logInfo(TAG, "认沽--->" + "K:" + K2 + " C:" + C + " P:" + P);

            // 价格精度
            byte precision = stockInfo1.decimals;
            byte precision2 = stockInfo2.decimals;

            // 手数
            int hand = strategy.getHandNum();

            // Lower and upper x anchors of the chart window. They stay 0 only if neither
            // break-even is rejected and one of them computes to exactly 0.
            int ykpx = 0;
            int ykpx2 = 0;

            // 盈亏平衡点1
            int ykph = K2 - P - DecimalUtils.divideInts(C * stockInfo1.contractUnit.shortValue(), stockInfo2.contractUnit.shortValue());
            // The first break-even is rejected when it lies above the lower strike. It is then
            // zeroed and the window falls back to the strike range.
            if (ykph > Math.min(K, K2)) {
                DebugLog.logInfo(TAG, "盈亏平衡点1 不成立");
                ykph = 0;
                ykpx = Math.min(K, K2);
                ykpx2 = Math.max(K, K2);
            }

            // 盈亏平衡点2
            int ykph2 = K + C + DecimalUtils.divideInts(P * stockInfo2.contractUnit.shortValue(), stockInfo1.contractUnit.shortValue());
            // The second break-even is rejected when it lies below the higher strike. As above,
            // the window then falls back to the two strikes.
            if (ykph2 < Math.max(K, K2)) {
                DebugLog.logInfo(TAG, "盈亏平衡点2不成立");
                ykpx = Math.min(K, K2);
                ykpx2 = Math.max(K, K2);
                ykph2 = 0;
            }

            // Zero doubles as the "rejected" marker, so a break-even that computes to exactly 0 is
            // treated as invalid too. Only when both survive does the window span the break-evens.
            if (ykph != 0 && ykph2 != 0) {
                ykpx = Math.min(ykph, ykph2);
                ykpx2 = Math.max(ykph, ykph2);
            } else {
                DebugLog.logInfo(TAG, "无效");
            }

            // Midpoint of the window, used as the centre tick. For example, ykpx 100 and ykpx2 200
            // give 150.
            int arrow = (ykpx + ykpx2)/2;

            // A rejected break-even is 0, so it usually lands in breakEven. For example, ykph 0
            // and ykph2 3500 give breakEven 0 and breakEven2 3500, and only the second text is
            // filled below.
            result.breakEven = Math.min(ykph, ykph2);
            result.breakEven2 = Math.max(ykph, ykph2);
            DebugLog.logInfo(TAG, "ykph:" + result.breakEven + " ykph2:" + result.breakEven2);

            // 盈亏平衡点1
            if (result.breakEven != 0) {
                result.breakEvenText = DecimalUtils.formatFloatScaled(result.breakEven, precision2, precision2);
            }

            // 盈亏平衡点2
            if (result.breakEven2 != 0) {
                result.breakEvenText2 = DecimalUtils.formatFloatScaled(result.breakEven2, precision2, precision2);
            }

            // Widens each side by half the window. With ykpx 100, ykpx2 200 and arrow 150, maxX
            // becomes 250 and minX becomes 50.
            result.maxX = ykpx2*2 - arrow;
            result.minX = ykpx*2 - arrow;

            DebugLog.logInfo(TAG, "maxX:" + result.maxX + " minX:" + result.minX);

            long ypk;
            long ypk2;
            // 最大 最小盈亏值
            int YLMax;
            String YLMaxText;
            String YLMaxText2;
            int YLMin;
            String YLMinText;
            String YLMinText2;

            // For type 6 the upper profit is evaluated at the padded right edge, and the lower
            // profit depends on which strike is higher.
            if (type == 6) {
                // The (long) cast applies to the first operand, so the multiplications by unit and
                // hand run in long arithmetic rather than overflowing int.
                ypk = (long) (result.maxX - K - C) * stockInfo1.contractUnit.shortValue() * hand;
                ypk2 = (long) -P * stockInfo2.contractUnit.shortValue() * hand;
                YLMaxText = DecimalUtils.formatLongScaled(ypk, precision, precision);
                YLMaxText2 = DecimalUtils.formatLongScaled(ypk2, precision2, precision2);
                if (K >= K2) {
                    ypk = (long) -C * stockInfo1.contractUnit.shortValue() * hand;
                    ypk2 = (long) -P * stockInfo2.contractUnit.shortValue() * hand;
                    YLMinText = DecimalUtils.formatLongScaled(ypk, precision, precision);
                    YLMinText2 = DecimalUtils.formatLongScaled(ypk2, precision2, precision2);
                } else {
                    ypk = (long) (K2 - K - P) * stockInfo2.contractUnit.shortValue() * hand;
                    ypk2 = (long) -C * stockInfo1.contractUnit.shortValue() * hand;
                    YLMinText = DecimalUtils.formatLongScaled(ypk, precision2, precision2);
                    YLMinText2 = DecimalUtils.formatLongScaled(ypk2, precision, precision);
                }
                result.maxProfitText = "无限";
                result.minProfitText = DecimalUtils.addToString(YLMinText, YLMinText2, 2);
            } else {
                ypk = (long) (K + C - result.maxX) * stockInfo1.contractUnit.shortValue() * hand;
                ypk2 = (long) P * stockInfo2.contractUnit.shortValue() * hand;
                YLMinText = DecimalUtils.formatLongScaled(ypk, precision, precision);
                YLMinText2 = DecimalUtils.formatLongScaled(ypk2, precision2, precision2);
                if (K >= K2) {
                    ypk = (long) C * stockInfo1.contractUnit.shortValue() * hand;
                    ypk2 = (long) P * stockInfo2.contractUnit.shortValue() * hand;
                    YLMaxText = DecimalUtils.formatLongScaled(ypk, precision, precision);
                    YLMaxText2 = DecimalUtils.formatLongScaled(ypk2, precision2, precision2);
                } else {
                    ypk = (long) (K - K2 + C) * stockInfo1.contractUnit.shortValue() * hand;
                    ypk2 = (long) P * stockInfo2.contractUnit.shortValue() * hand;
                    YLMaxText = DecimalUtils.formatLongScaled(ypk, precision, precision);
                    YLMaxText2 = DecimalUtils.formatLongScaled(ypk2, precision2, precision2);
                }
                result.maxProfitText = DecimalUtils.addToString(YLMaxText, YLMaxText2, 2);
                result.minProfitText = "无限";
            }

            // Integer totals of the two formatted halves; they drive the axis scale and the
            // heights of the regions.
            YLMax = DecimalUtils.addToInt(YLMaxText, YLMaxText2);
            YLMin =  DecimalUtils.addToInt(YLMinText, YLMinText2);
            DebugLog.logInfo(TAG, "最大损益值:" + YLMax + " 最小损益值:" + YLMin);

            // Three x ticks (left anchor, centre, right anchor) followed by the "股价" axis title.
            result.priceLabels.clear();
            result.priceLabels.add(DecimalUtils.formatFloatScaled(ykpx, precision2, precision2));
            result.priceLabels.add(DecimalUtils.formatFloatScaled(arrow, precision, precision));
            result.priceLabels.add(DecimalUtils.formatFloatScaled(ykpx2, precision, precision));
            result.priceLabels.add("股价");

            // Y轴坐标
            float y;
            result.profitLabels.clear();
            result.profitLabels.add("损益值");
            // 计算Y轴坐标
            if (type == 6) {
                // All-non-negative case. It writes YLMax and then eight evenly spaced ticks down
                // to 0. It returns early, so axisRange below, maxProfit, minProfit and the second
                // and third regions are not assigned on this path.
                if(YLMin >= 0) {
                    result.minProfitText = "0.00";
                    result.profitLabels.add(String.valueOf(YLMax));
                    y = DecimalUtils.divideIntsToFloat(YLMax, 8, 1);
                    for(int i = 7; i >= 0; i--) {
                        result.profitLabels.add(new BigDecimal(y * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    }
                    result.axisTop = new BigDecimal(y * 9).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    result.axisRange = new BigDecimal(y * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    result.firstRegion.add(new ChartPoint(result.minX, YLMax));
                    result.firstRegion.add(new ChartPoint(result.minX, 0));
                    result.firstRegion.add(new ChartPoint(result.maxX, 0));
                    result.firstRegion.add(new ChartPoint(result.maxX, YLMax));
                    result.firstRegion.add(new ChartPoint(ykpx2, YLMin));
                    result.firstRegion.add(new ChartPoint(ykpx, YLMin));
                    result.firstRegion.add(new ChartPoint(result.minX, YLMax));
                    strategy.setData(result);
                    return;
                }
                // Mixed-sign case. row is the number of grid rows below zero. The step becomes the
                // larger of |YLMin|/row and YLMax/(8-row), so both extremes fit inside eight rows.
                y = DecimalUtils.divideIntsToFloat(Math.abs(YLMax) + Math.abs(YLMin), 8, 1);
                int row = DecimalUtils.divideIntByFloat(Math.abs(YLMin), y);
                float y2 = DecimalUtils.divideIntsToFloat(YLMax, 8-row, 1);
                if (row > 0) {
                    y = DecimalUtils.divideIntsToFloat(Math.abs(YLMin), row, 1);
                    // The negated comparison also replaces a NaN step with y2, because any
                    // comparison with NaN is false.
                    if (!(y >= y2)) {
                        y = y2;
                    }
                }
                // Emits nine ticks from (8-row)·y down to -row·y. For example, row 3 gives
                // multipliers 5 through -3.
                for (int i = 8 - row; i >= -row; i--) {
                    result.profitLabels.add(new BigDecimal(y * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                // The axis top sits one step above the highest tick.
                result.axisTop = new BigDecimal(y * ( 9 - row )).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            } else {
                // In this branch row counts grid rows above zero, so the labels run from row·y
                // down to (row-8)·y.
                int row = 0;
                // 全绿
                if (YLMax < 0) {
                    y = DecimalUtils.divideIntsToFloat(Math.abs(YLMin), 8, 1);
                    for (int i = 0; i >= -8; i--) {
                        result.profitLabels.add(new BigDecimal(y * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    }
                } else {
                    // Same scheme as the type 6 split, but it measures the positive side and
                    // checks the negative side against 8-row rows.
                    float y2 = DecimalUtils.divideIntsToFloat(Math.abs(YLMax) + Math.abs(YLMin), 8, 1);
                    row = DecimalUtils.divideIntByFloat(Math.abs(YLMax), y2);
                    float y3 = DecimalUtils.divideIntsToFloat(Math.abs(YLMin), 8 - row, 1);
                    y = y2;
                    if (row > 0) {
                        y = DecimalUtils.divideIntsToFloat(Math.abs(YLMax), row, 1);
                        if (!(y >= y3)) {
                            y = y3;
                        }
                    }
                    for (int i = row; i >= row - 8; i--) {
                        result.profitLabels.add(new BigDecimal(y * i).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                    }
                }
                result.axisTop = new BigDecimal(y * ( row + 1 )).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            }

            // Shared by every path that reaches here: ten grid steps.
            result.axisRange = new BigDecimal(y * 10).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

            int ypk0;

            // ypk0 is the height of the outer polygons at the padded edges and ypk02 is the middle
            // plateau. Type 6 puts the maximum outside and the minimum in the middle; other types
            // swap them.
            if (type == 6) {
                ypk0 = YLMax;
            } else {
                ypk0 = YLMin;
            }
            int ypk02;
            if (type == 6) {
                ypk02 = YLMin;
            } else {
                ypk02 = YLMax;
            }

            result.maxProfit = YLMax;
            result.minProfit = YLMin;
            // Left triangle from the padded left edge down to the first break-even on the zero
            // line. It is closed by repeating the first vertex.
            result.firstRegion.clear();
            result.firstRegion.add(new ChartPoint(result.minX, ypk0));
            result.firstRegion.add(new ChartPoint(ykph, 0));
            result.firstRegion.add(new ChartPoint(result.minX, 0));
            result.firstRegion.add(new ChartPoint(result.minX, ypk0));

            // Right triangle built the same way from the padded right edge to the second
            // break-even.
            result.secondRegion.clear();
            result.secondRegion.add(new ChartPoint(result.maxX, ypk0));
            result.secondRegion.add(new ChartPoint(ykph2, 0));
            result.secondRegion.add(new ChartPoint(result.maxX, 0));
            result.secondRegion.add(new ChartPoint(result.maxX, ypk0));

            // Middle polygon from break-even 1 along the plateau at the strikes in ascending order
            // to break-even 2. Equal strikes collapse the plateau to a single vertex at arrow.
            result.thirdRegion.clear();
            result.thirdRegion.add(new ChartPoint(ykph, 0));
            if (K > K2) {
                result.thirdRegion.add(new ChartPoint(K2, ypk02));
                result.thirdRegion.add(new ChartPoint(K, ypk02));
            } else if (K < K2) {
                result.thirdRegion.add(new ChartPoint(K, ypk02));
                result.thirdRegion.add(new ChartPoint(K2, ypk02));
            } else {
                result.thirdRegion.add(new ChartPoint(arrow, ypk02));
            }
            result.thirdRegion.add(new ChartPoint(ykph2, 0));
            result.thirdRegion.add(new ChartPoint(ykph, 0));
            // Publishes the rebuilt data; this is the only setData call outside the early return.
            strategy.setData(result);
        }
    }

}
