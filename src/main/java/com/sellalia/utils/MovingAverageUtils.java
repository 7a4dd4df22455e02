/*
 * Chart indicator math over price series. One method is a simple moving average of K-line closes,
 * returned as ToggleItem values. The other three apply exponential smoothing in place to float or
 * long arrays. Those three overwrite their input, so count or period must not exceed the array
 * length.
 */
package com.sellalia.utils;

import com.sellalia.bean.KLinePoint;
import com.sellalia.bean.ToggleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动平均数计算类
 */
public final class MovingAverageUtils {
    /**
     * 计算移动平均线
     * 
     * @param intervalNumber 均线参数
     */
    public static List<ToggleItem> calcMovingAverage(List<KLinePoint> dataList,
            int intervalNumber, int startindex, int displayNumber) {
        List<ToggleItem> maList = new ArrayList<ToggleItem>();
        if (dataList != null) {
            int endIndex = startindex + displayNumber;
            for (int index = startindex; index < endIndex
                    && index < dataList.size(); index++) {
                ToggleItem maValue = new ToggleItem();
                int successiveWeightSum = 0;
                // Before a full window exists, closes from index 0 are summed but still divided by
                // the full intervalNumber. So with period 5 and closes 10, 20, index 1 gets 30/5 =
                // 6, and selected false marks it as partial.
                if (index < (intervalNumber - 1)) {
                    // 头部数据不足一个周期，累加已有数据
                    for (int amIndex = 0; amIndex <= index; amIndex++) {
                        successiveWeightSum += dataList.get(amIndex).close;
                    }
                    maValue.selected = false;
                } else {
                    // 取相邻一个周期的数据累加
                    for (int amIndex = index - (intervalNumber - 1); amIndex <= index; amIndex++) {
                        successiveWeightSum += dataList.get(amIndex).close;
                    }
                    maValue.selected = true;
                }
                // Integer division truncates; a full window of 10, 20, 30, 40, 50 gives 150/5 =
                // 30.
                maValue.id = successiveWeightSum / intervalNumber;
                maList.add(maValue);
            }
            DebugLog.logInfo("MAList size:" + maList.size());
        }
        return maList;
    }

    /**
     * 计算EMA、DIF、DEA，数组中写回缩小10000倍后的快线EMA
     */
    public static void computeMacd(float[] d, int count, int period) {
        float emaFast = 0, emaSlow = 0, dif = 0, dea = 0, dif_deas = 0;

        for (int i = 0; i < count; i++) {

            if (i > 0) {
                // 1.计算emaFast
                emaFast = d[i] * 2.0F / ((period + 1) * 10000.0F) + (period - 1) * emaFast
                        / (period + 1);

                // 2.计算emaSlow，以前一个dea作周期参数
                emaSlow = d[i] * 2.0F / ((dea + 1.0F) * 10000.0F) + (dea - 1.0F) * emaSlow
                        / (dea + 1.0F);

                // 3.计算dif
                dif = emaFast - emaSlow;

                // 4.计算dea，以前一个dif_deas作周期参数
                dea = (dif_deas - 1.0F) * dea / (dif_deas + 1.0F) + 2.0F * dif / (dif_deas + 1.0F);
            } else {
                // The first element seeds both EMAs with the input divided by 10000, e.g. 123400
                // becomes 12.34, so dif and dea start at 0.
                emaFast = d[i] / 10000;
                emaSlow = d[i] / 10000;
                dif = emaFast - emaSlow;
                dea = dif;

            }
            dif_deas = dif - dea;

            // Only the fast EMA is written back; the other values just feed the next pass. With
            // period 12, a previous 12.34 and an input of 130000, the result is 2.0 + 11*12.34/13
            // ≈ 12.44.
            d[i] = emaFast;
        }
        System.out.print("------------------------------");
    }

    public static void computeEma(float[] d, int count, int period) {
        float emaFast = 0;

        for (int i = 0; i < count; i++) {

            if (i > 0) {
                // 1.计算emaFast
                emaFast = d[i] * 2.0F / (period + 1) + emaFast * (period - 1)
                        / (period + 1);
            } else {
                // Later values use weight 2/(period+1), so with period 3 the array [10, 16]
                // becomes [10, 13].
                emaFast = d[i];
            }
            d[i] = emaFast;
        }

    }

    // 作平滑处理

    public static void smoothLongValues(long[] data, int period, int smoothArg,
            int factor) {
        // 成交量权重因子
        if (factor < smoothArg) {
            // data[0] is kept. Each later value blends the previous result with weight
            // smoothArg-factor and the input with weight factor, rounding half up for non-negative
            // sums. With smoothArg 10 and factor 3, 100 then 200 gives (700 + 600 + 5)/10 = 130.
            long lastValue = data[0];

            for (int index = 1; index < period; index++) {
                lastValue = ((lastValue * (smoothArg - factor)) + data[index]
                        * factor + smoothArg / 2)
                        / smoothArg;

                data[index] = lastValue;
            }
        }

    }

}
