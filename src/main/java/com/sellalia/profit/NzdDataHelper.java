/*
 * Recomputes the chart of a two-option position on each refresh(). The view supplies both
 * contracts, prices and the lot count, and pairCurve builds the curve. fill and area then fill one
 * reused ChartData, which is handed back to the view.
 */
package com.sellalia.profit;

import com.sellalia.policy.PolicyPairView;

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
        // Only type 12 buys the left option; the right one is always taken the opposite way.
        boolean buyLeft = view.getType() == 12;
        Curve curve = pairCurve(view, buyLeft, !buyLeft);
        if (curve == null) {
            return;
        }
        // Clearing happens only after a curve exists, so while a side is still unchosen the view
        // keeps its previous data.
        data.clear();
        fill(data, curve, view.getLeftStock().decimals);
        // The view draws upperPoints in the loss colour and lowerPoints in the profit colour.
        data.upperPoints.addAll(curve.area(-1, curve.minX, curve.maxX));
        data.lowerPoints.addAll(curve.area(1, curve.minX, curve.maxX));
        view.setData(data);
    }
}
