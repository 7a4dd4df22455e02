package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyTypedView;

import java.util.ArrayList;
import java.util.List;

/**
 * One option bought at the view's price (view types 2 and 3): at expiry the loss is at most the
 * premium paid, the profit grows beyond the break-even.
 */
public class OneLegLineHelper extends ExpiryPayoffHelper {

    private final PolicyTypedView view;

    private final ChartData2 data = new ChartData2();

    public OneLegLineHelper(PolicyTypedView view) {
        this.view = view;
    }

    public void refresh() {
        StockInfo stock = view.getStock();
        if (stock == null) {
            return;
        }
        List<Leg> legs = new ArrayList<>();
        legs.add(option(stock, view.getPrice(), true, view.getHandNum()));

        Curve curve = curve(legs);
        data.clear();
        fill(data, curve, stock.decimalDigits);
        // The view draws upperPoints in the profit colour and lowerPoints in the loss colour.
        data.upperPoints.addAll(curve.area(1, curve.minX, curve.maxX));
        data.lowerPoints.addAll(curve.area(-1, curve.minX, curve.maxX));
        view.setData(data);
    }
}
