/*
 * On each refresh() builds the curve of two options taken the same way and fills a reused
 * ChartData with labels and three areas. It then adds the P/L between the strikes and a second
 * break-even before handing the data to the view.
 */
package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyPairView;
import com.sellalia.utils.DecimalUtils;

/**
 * Two options taken the same way: both bought for type 6, both sold for every other type (the
 * view picks the prices the same way). The outer areas (left of the centre in upperPoints, right
 * of it in lowerPoints) are the profit side for type 6 and the loss side otherwise; middlePoints
 * holds the other side. changeValue is the P/L between the strikes, cursorText/cursorValue the
 * second break-even.
 */
public class TpDataHelper extends ExpiryPayoffHelper {

    private final PolicyPairView view;

    private final ChartData data = new ChartData();

    public TpDataHelper(PolicyPairView view) {
        this.view = view;
    }

    public void refresh() {
        boolean buy = view.getType() == 6;
        Curve curve = pairCurve(view, buy, buy);
        if (curve == null) {
            return;
        }
        StockInfo left = view.getLeftStock();
        data.clear();
        fill(data, curve, left.decimals);

        int outer = buy ? 1 : -1;
        // centre is always a sample, so the two outer halves meet exactly there; a half is empty
        // when its side never leaves 0.
        data.upperPoints.addAll(curve.area(outer, curve.minX, curve.centre));
        data.lowerPoints.addAll(curve.area(outer, curve.centre, curve.maxX));
        data.middlePoints.addAll(curve.area(-outer, curve.minX, curve.maxX));

        // Between the strikes the P/L is at its lowest (bought) or highest (sold).
        int middle = curve.value(curve.strikes.get(0));
        for (int strike : curve.strikes) {
            int v = curve.value(strike);
            middle = buy ? Math.min(middle, v) : Math.max(middle, v);
        }
        data.changeValue = middle;

        // Each in-range break-even other than the header's baseY overwrites the cursor, so with
        // several of them the highest one wins.
        for (int be : curve.breakEvens) {
            if (be > curve.minX && be < curve.maxX && be != data.baseY) {
                data.cursorText = DecimalUtils.formatFloatScaled((float) be, left.decimals, left.decimals);
                data.cursorValue = be;
            }
        }
        view.setData(data);
    }
}
