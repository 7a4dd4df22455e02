package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyPairView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two options, one bought and one sold: for type 12 the left one is bought and the right one
 * sold, for every other type the reverse (the view picks the prices the same way).
 */
public class NzdDataHelper extends ExpiryPayoffHelper {

    private final PolicyPairView view;

    private final ChartData data = new ChartData();

    public NzdDataHelper(PolicyPairView view) {
        this.view = view;
    }

    public void refresh() {
        StockInfo left = view.getLeftStock();
        StockInfo right = view.getRightStock();
        if (left == null || right == null) {
            return;
        }
        boolean buyLeft = view.getType() == 12;
        int handNum = view.getHandNum();
        List<Leg> legs = new ArrayList<>();
        legs.add(option(left, view.getLeftPrice(), buyLeft, handNum));
        legs.add(option(right, view.getRightPrice(), !buyLeft, handNum));

        Curve curve = curve(legs);
        data.clear();
        fill(data, curve, left.decimals);
        // The view draws upperPoints in the loss colour and lowerPoints in the profit colour.
        data.upperPoints.addAll(curve.area(-1, curve.minX, curve.maxX));
        data.lowerPoints.addAll(curve.area(1, curve.minX, curve.maxX));
        view.setData(data);
    }
}
