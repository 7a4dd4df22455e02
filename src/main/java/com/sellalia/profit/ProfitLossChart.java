/*
 * Computes a profit-and-loss chart for a pair of stocks held in a PolicyPairView and stores the
 * result back on that view. calculate reads both strike prices, the two pair prices, the hand
 * count and each stock's contract multiplier. From these it finds up to two break-even prices of a
 * piecewise-linear payoff: flat below the right strike, one slope between the strikes and another
 * beyond the left strike. It then picks three x-axis labels and a plotted range, and evaluates the
 * payoff at the left flat part, at the left strike and at the right edge. The signs of those
 * values choose the y-axis labels and the profit and loss polygons, and the filled ChartData is
 * handed over through policy.setData.
 */
package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyPairView;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;

import java.math.BigDecimal;

public class ProfitLossChart {
    private static final String tag = ProfitLossChart.class.getSimpleName();

    private final PolicyPairView policy;
    /**
     * One ChartData is reused by every call to calculate: it is cleared at the start of each
     * computation and then passed to the policy, so the policy receives the same instance each
     * time.
     */
    private final ChartData chartData;

    public ProfitLossChart(PolicyPairView policy) {
        this.policy = policy;
        chartData = new ChartData();
    }

    /**
     * Reads the stocks, prices and hand count from the policy in one pass, so these must already
     * be set on the policy when it is called.
     */
    public void calculate() {
        StockInfo stock1 = policy.getLeftStock();
        StockInfo stock2 = policy.getRightStock();

        // When either stock is missing nothing is computed, and the policy keeps whatever chart
        // data it had before.
        if (stock1 != null && stock2 != null) {
            chartData.clear();
            int num = policy.getHandNum();
            // 股票对价格
            int p1 = stock1.strikePrice;
            int p2 = stock2.strikePrice;
            int c1 = policy.getLeftPrice();
            int c2 = policy.getRightPrice();
            short unit1 = stock1.contractUnit;
            short unit2 = stock2.contractUnit;
            // Each multiplier is the contract unit divided by 10 to the power of that stock's
            // decimals; for example, a unit of 10000 with 4 decimals gives 1.0. y1 and y2 scale
            // every price difference into money.
            float y1 = DecimalUtils.divideIntByDouble(unit1, Math.pow(10, stock1.decimals), stock1.decimals);
            float y2 = DecimalUtils.divideIntByDouble(unit2, Math.pow(10, stock2.decimals), stock2.decimals);

            DebugLog.logInfo(tag, " UNIT1:" + stock1.contractUnit + " UNIT2:" + stock2.contractUnit);
            DebugLog.logInfo(tag, "C1:" + c1  + " C2:" + c2 + " y1:" + y1 + " y2:" + y2);

            // Break-evens and axis positions stay in the same integer price units as the strikes;
            // only when the x labels are turned into text are they formatted with the left stock's
            // decimals.
            byte scale = stock1.decimals;
            // Zero of the middle segment, between the strikes, where the payoff is -c1*y1 + (c2 +
            // p2 - x)*y2. With p2 = 100, p1 = 200, c2 = 30, c1 = 20 and y1 = y2 = 1 this gives 100
            // + 30 - 20 = 110.
            chartData.breakEven1 = Math.round(p2 + c2 - c1 * y1 / y2);
            // 如果盈亏平衡点1不在股票对价格范围内，则视为不成立
            if (chartData.breakEven1 < p2 || chartData.breakEven1 > p1) {
                DebugLog.logInfo(tag, "盈亏平衡点1不成立--->" + chartData.breakEven1);
                chartData.breakEven1 = 0;  // 0表示不成立
            }
            // 如果两只股票的单位增减不同，则有可能出现第2个盈亏平衡点
            if (y1 != y2) {
                // Zero of the segment beyond p1: (x - p1 - c1)*y1 + (c2 + p2 - x)*y2 = 0. This
                // runs only when the multipliers differ, so y1 - y2 is never zero.
                chartData.breakEven2 = Math.round(((p1 + c1) * y1 - (p2 + c2) * y2) / (y1 - y2));
                // The outer segment only exists to the right of p1. With p2 = 100, p1 = 200, c2 =
                // 30, c1 = 20, y1 = 2 and y2 = 1 this gives (220*2 - 130)/1 = 310, which is kept,
                // while breakEven1 there is 130 - 40 = 90 and is dropped.
                if (chartData.breakEven2 < p1) {
                    DebugLog.logInfo(tag, "盈亏平衡点2不成立--->" + chartData.breakEven2);
                    chartData.breakEven2 = 0;  // 0表示不成立
                }
            }

            DebugLog.logInfo(tag, "ykph:" + chartData.breakEven1 + "  ykph2:" + chartData.breakEven2);

            // cn, sx and xx become the right, left and middle x labels; maxX and minX are then
            // placed by reflecting xx across cn and sx, so the plotted range extends past both
            // outer labels.
            int cn = 0;
            int sx = 0;
            int xx = 0;
            // 调整x坐标值刻度
            if (chartData.breakEven1 != 0 && chartData.breakEven2 != 0) {
                cn = chartData.breakEven2;
                xx = Math.round((p2 + cn) / 2);
                sx = p2;
            } else if (chartData.breakEven1 != 0) {
                xx = chartData.breakEven1;
                // The label on the side farther from breakEven1 is set to the mirror image of the
                // nearer strike, keeping xx centred. With p2 = 100, p1 = 200 and breakEven1 = 170,
                // p1 is nearer, so cn = 240 and sx = 100, giving maxX = 310 and minX = 30.
                if (Math.abs(xx - p1) > Math.abs(xx - p2)) {
                    sx = xx * 2 - p1;
                    cn = p1;
                } else {
                    cn = xx * 2 - p2;
                    sx = p2;
                }
            } else if (chartData.breakEven2 != 0) {
                xx = chartData.breakEven2;
                cn = xx * 2 - p2;
                chartData.minX = p2 * 2 - xx;
                sx = p2;
            } else {
                // Without any break-even, the labels are the two strikes and their integer
                // midpoint.
                cn = p1;
                sx = p2;
                xx = Math.round((p2 + p1) / 2);
            }
            // For example, cn = 200, sx = 100 and xx = 150 give maxX = 250 and minX = 50.
            chartData.maxX = cn * 2 - xx;
            chartData.minX = sx * 2 - xx;

            DebugLog.logInfo(tag, "maxX:" + chartData.maxX + " minX:" + chartData.minX);

            // 损益值
            float syta = ((p2 - p1 + c2) * y2 - c1 * y1) * num;
            // Payoff values at three points, each multiplied by the hand count: sytb on the flat
            // part left of p2, syta at p1, and xyz at maxX from the outer-segment formula. With
            // the first example above and num = 1, sytb = 10 and syta = -90.
            float sytb = (c2 * y2 - c1 * y1) * num;
            float zd = (chartData.maxX - p1 - c1) * y1;
            float zd1 = (c2 + p2 - chartData.maxX) * y2;
            float xyz = (zd + zd1) * num;
            // These rounded integers drive the sign cases and polygon heights below, while the
            // unrounded floats feed the maximum and minimum texts.
            int syz = Math.round(xyz);
            int syza = Math.round(syta);
            int syzb = Math.round(sytb);

            DebugLog.logInfo(tag, "SyzMax:" + chartData.maxProfitLoss + " syzMin:" + chartData.minProfitLoss + " MaxX--Syz:" + syz);

            // 最大收益与最大亏损
            float maxa = Float.MIN_VALUE;
            // Float.MIN_VALUE is the smallest positive float, so when all three values are
            // negative, maxa stays just above zero and the else branch formats it as 0.00.
            maxa = maxa > syta ? maxa : syta;
            maxa = maxa > sytb ? maxa : sytb;
            maxa = maxa > xyz ? maxa : xyz;
            if (maxa <= 0) {
                chartData.maxProfitText = "0.00";
            } else {
                chartData.maxProfitText = new BigDecimal(maxa).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }
            // Likewise, a minimum that is not below zero is shown as 0.00.
            float mina = Float.MAX_VALUE;
            mina = mina < syta ? mina : syta;
            mina = mina < sytb ? mina : sytb;
            mina = mina < xyz ? mina : xyz;
            if (mina >= 0) {
                chartData.minProfitText = "0.00";
            } else {
                chartData.minProfitText = new BigDecimal(mina).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }
            // 检查Y坐标点与适配Y坐标间隔
            float spacing1 = 0;
            float spacing2 = 0;
            float spacing = 0;
            // When the value at maxX rounds to the value at p1, breakEven2 is dropped, and the
            // axis is rebuilt around the strikes exactly as in the branch with no break-even.
            if (syza == syz && chartData.breakEven2 != 0 && chartData.breakEven1 == 0) {
                xx = Math.round((p2 + p1) / 2);
                chartData.maxX = p1 * 2 - xx;
                chartData.minX = p2 * 2 - xx;
                chartData.breakEven2 = 0;
                DebugLog.logInfo(tag, "不显示盈亏平衡点2");
                cn = p1;
                sx = p2;
            }
            // The same rule applied with breakEven1 present: breakEven2 is dropped, and the axis
            // is rebuilt around breakEven1 as in the single-break-even branch above.
            if (syza == syz && chartData.breakEven2 != 0 && chartData.breakEven1 != 0) {
                xx = chartData.breakEven1;
                if (Math.abs(xx - p1) > Math.abs(xx - p2)) {
                    sx = xx * 2 - p1;
                    cn = p1;
                } else {
                    cn = xx * 2 - p2;
                    sx = p2;
                }
                chartData.maxX = cn * 2 - xx;
                chartData.minX = sx * 2 - xx;
                chartData.breakEven2 = 0;
                DebugLog.logInfo(tag, "不显示盈亏平衡点2");
            }

            // 设置过程显示y坐标点正负
            chartData.yLabels.clear();
            // The first y label is the axis title, and the numeric labels follow from top to
            // bottom.
            chartData.yLabels.add("损益值");
            // The case is chosen by the signs of syzb (left), syza (at p1) and syz (right edge);
            // each case fills yLabels and yTop, and builds closed profit or loss polygons whose
            // first and last points coincide.
            if (syz > 0 && syza > 0 && syzb > 0) {// 全红
                DebugLog.logInfo(tag, "---全红---");
                int max = syz;
                max = max > syza ? max : syza;
                max = max > syzb ? max : syzb;
                chartData.yLabels.add(String.valueOf(max));
                // The maximum is divided by 8 in integer arithmetic before the cast. For example,
                // 800 gives a step of 100, labels 800, 700 down to 0, and yTop 900, one step above
                // the top label.
                spacing = (float) (max / 8);
                DebugLog.logInfo(tag, "spacing:" + spacing);
                for (int i = 7; i >= 0; i--) {
                    chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal
                            .ROUND_HALF_UP).toString());
                }
                chartData.yTop = new BigDecimal(9 * spacing).setScale(0, BigDecimal
                        .ROUND_HALF_UP).intValue();
                // The profit polygon runs along the zero line, over the payoff corners at minX,
                // p2, p1 and maxX, and closes back at its start.
                chartData.profitPoints.add(new ChartPoint(chartData.minX, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.minX, syzb));
                chartData.profitPoints.add(new ChartPoint(p2, syzb));
                chartData.profitPoints.add(new ChartPoint(p1, syza));
                chartData.profitPoints.add(new ChartPoint(chartData.maxX, syz));
                chartData.profitPoints.add(new ChartPoint(chartData.maxX, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.minX, 0));
            } else if (syz < 0 && syza < 0 && syzb < 0) {// 全绿
                DebugLog.logInfo(tag, "---全为绿---");
                int min = syz;
                min = min < syza ? min : syza;
                min = min < syzb ? min : syzb;
                // With min = -800 the step is 100, the labels run 0, -100 down to -700 and then
                // -800, and yTop is a single step, 100.
                spacing = Math.abs((float) (min / 8));
                DebugLog.logInfo(tag, "spacing:" + spacing);
                for (int i = 0; i >= -7; i--) {
                    chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal
                            .ROUND_HALF_UP).toString());
                }
                chartData.yLabels.add(String.valueOf(min));
                chartData.yTop = new BigDecimal(spacing).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                chartData.lossPoints.add(new ChartPoint(chartData.minX, 0));
                chartData.lossPoints.add(new ChartPoint(chartData.minX, syzb));
                chartData.lossPoints.add(new ChartPoint(p2, syzb));
                chartData.lossPoints.add(new ChartPoint(p1, syza));
                chartData.lossPoints.add(new ChartPoint(chartData.maxX, syz));
                chartData.lossPoints.add(new ChartPoint(chartData.maxX, 0));
                chartData.lossPoints.add(new ChartPoint(chartData.minX, 0));

            } else if (syzb > 0 && syza < 0 && syz < 0) { // 左红右绿
                // Here the left part is profit and the payoff from p1 rightwards is loss, so the
                // two polygons meet on the zero line at xx.
                DebugLog.logInfo(tag, "---左红右绿---");
                int min = (syza > syz ? syz : syza);
                float total = DecimalUtils.divideIntsToFloat(Math.abs(min) + Math.abs(syzb), 8, 1);
                DebugLog.logInfo(tag, "spacing:" + total);
                // fenGeShu is the number of the 8 label steps given to the negative side, in
                // proportion to that side's share of the total height, and it is kept between 1
                // and 7 so each side gets a step. With syzb = 10 and min = -90, total is 12.5, and
                // 90/12.5 = 7.2 rounds to 7.
                int fenGeShu = Math.round(Math.abs(min) / total);
                if (fenGeShu == 8) {
                    fenGeShu = 7;
                } else if (fenGeShu == 0) {
                    fenGeShu = 1;
                }

                // Each side's step is its extreme divided by its step count, and the larger step
                // is used for both sides, so the taller side fits and zero stays on a label. With
                // syzb = 10 over 1 step and 90 over 7 steps, about 12.9 is used.
                spacing1 = DecimalUtils.divideIntsToFloat(syzb, 8 - fenGeShu, 1);
                spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(min), fenGeShu, 1);
                if (spacing2 >= spacing1) {
                    spacing = spacing2;
                } else {
                    spacing = spacing1;
                }
                // Labels run from 8 - fenGeShu steps above zero down to fenGeShu steps below it,
                // nine values in all, and yTop sits one step above the highest.
                for (int i = 8 - fenGeShu; i >= -fenGeShu; i--) {
                    chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chartData.yTop = new BigDecimal((9 - fenGeShu) * spacing).setScale(0, BigDecimal
                        .ROUND_HALF_UP).intValue();
                chartData.profitPoints.add(new ChartPoint(chartData.minX, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.minX, syzb));
                chartData.profitPoints.add(new ChartPoint(p2, syzb));
                chartData.profitPoints.add(new ChartPoint(xx, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.minX, 0));

                chartData.lossPoints.add(new ChartPoint(xx, 0));
                chartData.lossPoints.add(new ChartPoint(p1, syza));
                chartData.lossPoints.add(new ChartPoint(chartData.maxX, syz));
                chartData.lossPoints.add(new ChartPoint(chartData.maxX, 0));
                chartData.lossPoints.add(new ChartPoint(xx, 0));
            } else if (syzb > 0 && syza < 0 && syz > 0) { // 红-绿-红
                // Profit at both ends with a loss dip at p1: the profit polygon touches zero at
                // both break-evens, and the loss triangle spans breakEven1, p1 and breakEven2. The
                // larger of the two positive ends sets the positive side.
                DebugLog.logInfo(tag, "---红- 绿 -红---");
                int max = (syzb > syz ? syzb : syz);
                float total = DecimalUtils.divideIntsToFloat(Math.abs(max) + Math.abs(syza), 8, 1);
                DebugLog.logInfo(tag, "spacing:" + total);
                int fenGeShu = Math.round(Math.abs(syza) / total);
                if (fenGeShu == 8) {
                    fenGeShu = 7;
                } else if (fenGeShu == 0) {
                    fenGeShu = 1;
                }

                spacing1 = DecimalUtils.divideIntsToFloat(Math.abs(max), 8 - fenGeShu, 1);
                spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(syza), fenGeShu, 1);
                if (spacing2 >= spacing1) {
                    spacing = spacing2;
                } else {
                    spacing = spacing1;
                }
                for (int i = 8 - fenGeShu; i >= -fenGeShu; i--) {
                    chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chartData.yTop = new BigDecimal((9 - fenGeShu) * spacing).setScale(0, BigDecimal
                        .ROUND_HALF_UP).intValue();
                chartData.profitPoints.add(new ChartPoint(chartData.minX, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.minX, syzb));
                chartData.profitPoints.add(new ChartPoint(p2, syzb));
                chartData.profitPoints.add(new ChartPoint(chartData.breakEven1, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.breakEven2, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.maxX, syz));
                chartData.profitPoints.add(new ChartPoint(chartData.maxX, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.minX, 0));

                chartData.lossPoints.add(new ChartPoint(chartData.breakEven1, 0));
                chartData.lossPoints.add(new ChartPoint(p1, syza));
                chartData.lossPoints.add(new ChartPoint(chartData.breakEven2, 0));
                chartData.lossPoints.add(new ChartPoint(chartData.breakEven1, 0));
            } else if (syza > 0 && syzb > 0 && syz < 0) { // 红--红--绿
                // Profit on the left and at p1, with a loss at the right edge: the polygons meet
                // at xx on the zero line, and the loss is a triangle from xx to maxX.
                DebugLog.logInfo(tag, "---红--红--绿---");
                int max = (syza > syzb ? syza : syzb);
                float total = DecimalUtils.divideIntsToFloat(Math.abs(max) + Math.abs(syz), 8, 1);
                DebugLog.logInfo(tag, "spacing:" + total);
                int fenGeShu = Math.round(Math.abs(syz) / total);
                if (fenGeShu == 8) {
                    fenGeShu = 7;
                } else if (fenGeShu == 0) {
                    fenGeShu = 1;
                }

                spacing1 = DecimalUtils.divideIntsToFloat(Math.abs(max), 8 - fenGeShu, 1);
                spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(syz), fenGeShu, 1);
                if (spacing2 >= spacing1) {
                    spacing = spacing2;
                } else {
                    spacing = spacing1;
                }
                for (int i = 8 - fenGeShu; i >= -fenGeShu; i--) {
                    chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chartData.yTop = new BigDecimal((9 - fenGeShu) * spacing).setScale(0, BigDecimal
                        .ROUND_HALF_UP).intValue();
                chartData.profitPoints.add(new ChartPoint(chartData.minX, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.minX, syzb));
                chartData.profitPoints.add(new ChartPoint(p2, syzb));
                chartData.profitPoints.add(new ChartPoint(p1, syza));
                chartData.profitPoints.add(new ChartPoint(xx, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.minX, 0));

                chartData.lossPoints.add(new ChartPoint(xx, 0));
                chartData.lossPoints.add(new ChartPoint(chartData.maxX, 0));
                chartData.lossPoints.add(new ChartPoint(chartData.maxX, syz));
                chartData.lossPoints.add(new ChartPoint(xx, 0));
            } else { // 绿--绿--红
                // Any sign pattern not matched above lands here, including ones where a value is
                // exactly zero. The loss polygon covers the left part up to xx, and a profit
                // triangle covers xx to maxX.
                DebugLog.logInfo(tag, "---绿--绿--红---");
                int min = (syza > syzb ? syzb : syza);
                float total = DecimalUtils.divideIntsToFloat(Math.abs(min) + Math.abs(syz), 8, 1);
                DebugLog.logInfo(tag, "spacing:" + total);
                int fenGeShu = Math.round(Math.abs(min) / total);
                if (fenGeShu == 8) {
                    fenGeShu = 7;
                } else if (fenGeShu == 0) {
                    fenGeShu = 1;
                }

                spacing1 = DecimalUtils.divideIntsToFloat(syz, 8 - fenGeShu, 1);
                spacing2 = DecimalUtils.divideIntsToFloat(Math.abs(min), fenGeShu, 1);
                if (spacing2 >= spacing1) {
                    spacing = spacing2;
                } else {
                    spacing = spacing1;
                }
                for (int i = 8 - fenGeShu; i >= -fenGeShu; i--) {
                    chartData.yLabels.add(new BigDecimal(i * spacing).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
                }
                chartData.yTop = new BigDecimal((9 - fenGeShu) * spacing).setScale(0, BigDecimal
                        .ROUND_HALF_UP).intValue();
                chartData.lossPoints.add(new ChartPoint(chartData.minX, 0));
                chartData.lossPoints.add(new ChartPoint(chartData.minX, syzb));
                chartData.lossPoints.add(new ChartPoint(p2, syzb));
                chartData.lossPoints.add(new ChartPoint(p1, syza));
                chartData.lossPoints.add(new ChartPoint(xx, 0));
                chartData.lossPoints.add(new ChartPoint(chartData.minX, 0));

                chartData.profitPoints.add(new ChartPoint(xx, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.maxX, 0));
                chartData.profitPoints.add(new ChartPoint(chartData.maxX, syz));
                chartData.profitPoints.add(new ChartPoint(xx, 0));
            }

            // The yRange set next spans ten steps of the chosen spacing; for example, a spacing of
            // 100 gives 1000.
            DebugLog.logInfo(tag, " spacing1:" + spacing1 + " spacing2:" + spacing2);

            // 设置Y坐标适配参数(10个间隔)
            chartData.yRange = new BigDecimal(spacing * 10).setScale(0, BigDecimal
                    .ROUND_HALF_UP).intValue();

            // 设置x坐标点数据
            chartData.xLabels.clear();
            // The x labels are sx, xx and cn in left-to-right order, formatted with the left
            // stock's decimals and followed by the axis title.
            chartData.xLabels.add(DecimalUtils.formatFloatScaled((float) sx, scale, scale));
            chartData.xLabels.add(DecimalUtils.formatFloatScaled((float) xx, scale, scale));
            chartData.xLabels.add(DecimalUtils.formatFloatScaled((float) cn, scale, scale));
            chartData.xLabels.add("股价");
            // 设置盈亏平衡点
            if (chartData.breakEven1 != 0) {
                // Texts are set only for break-evens that are still non-zero after the pruning
                // above.
                chartData.breakEven1Text = DecimalUtils.formatFloatScaled((float) chartData.breakEven1, scale, scale);
            }
            if (chartData.breakEven2 != 0) {
                chartData.breakEven2Text = (DecimalUtils.formatFloatScaled((float) chartData.breakEven2, scale, scale));
            }

            // The policy receives the shared ChartData only after every field above has been
            // filled.
            policy.setData(chartData);
        }
        // end of if(stock1 != null && stock2 != null)
    }
    // end of calculate
}
