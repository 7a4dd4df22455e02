/*
 * Builds the expiry chart of a single option from the view's contract, price and lot count each
 * time refresh() runs, reusing one ChartData2. Whether the option is bought is fixed at
 * construction: false through the public constructor, true through the protected one that
 * OneLegLineHelper calls.
 */
package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyTypedView;

import java.util.ArrayList;
import java.util.List;

/**
 * One option sold at the view's price (view types 4 and 5): at expiry the profit is at most the
 * premium received, the loss grows beyond the break-even.
 */
public class OneLegDataHelper extends ExpiryPayoffHelper {

    private final PolicyTypedView view;

    private final boolean buy;

    /**
     * Cleared and refilled on every refresh, so the view receives the same object each time.
     */
    private final ChartData2 data = new ChartData2();

    public OneLegDataHelper(PolicyTypedView view) {
        this(view, false);
    }

    protected OneLegDataHelper(PolicyTypedView view, boolean buy) {
        this.view = view;
        this.buy = buy;
    }

    public void refresh() {
        StockInfo stock = view.getStock();
        // With no contract chosen, nothing is cleared or sent.
        if (stock == null) {
            return;
        }
        List<Leg> legs = new ArrayList<>();
        legs.add(option(stock, view.getPrice(), buy, view.getHandNum()));

        Curve curve = curve(legs);
        data.clear();
        fill(data, curve, stock.decimals);
        // The view draws upperPoints in the profit colour and lowerPoints in the loss colour.
        data.upperPoints.addAll(curve.area(1, curve.minX, curve.maxX));
        data.lowerPoints.addAll(curve.area(-1, curve.minX, curve.maxX));
        view.setData(data);
    }
}
