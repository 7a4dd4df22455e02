/*
 * Builds an expiry payoff chart for a stock position plus one option leg and hands it to the view.
 * refresh reads the stock, entry cost, lot count and option price from the view, builds the two
 * legs, and computes the curve with the inherited helpers. A single ChartData2 is cleared and
 * refilled each time. The buy flag chooses whether the option leg is bought or sold.
 */
package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyCbjView;

import java.util.ArrayList;
import java.util.List;

/**
 * Covered position: the underlying shares one contract covers, held at the entry cost (cbj),
 * plus the option sold at the view's price, per lot.
 * The chart goes to the view through setData. Without a stock or a numeric entry cost nothing is
 * calculated and the view keeps its last chart.
 */
public class BdmcDataHelper extends ExpiryPayoffHelper {

    private final PolicyCbjView view;

    /**
     * false for the covered case, where the option is sold; true when a subclass builds the
     * protected case.
     */
    private final boolean buy;

    /**
     * Reused for every refresh, so the view receives the same object each time.
     */
    private final ChartData2 data = new ChartData2();

    public BdmcDataHelper(PolicyCbjView view) {
        this(view, false);
    }

    protected BdmcDataHelper(PolicyCbjView view, boolean buy) {
        this.view = view;
        this.buy = buy;
    }

    public void refresh() {
        StockInfo stock = view.getStock();
        if (stock == null) {
            return;
        }
        int cost = parseCost(view.getCbj(), stock.decimals);
        if (cost < 0) {
            return;
        }
        int handNum = view.getHandNum();
        List<Leg> legs = new ArrayList<>();
        legs.add(underlying(stock, cost, handNum));
        legs.add(option(stock, view.getPrice(), buy, handNum));

        Curve curve = curve(legs);
        data.clear();
        fill(data, curve, stock.decimals);
        // The view draws upperPoints in the loss colour and lowerPoints in the profit colour.
        data.upperPoints.addAll(curve.area(-1, curve.minX, curve.maxX));
        data.lowerPoints.addAll(curve.area(1, curve.minX, curve.maxX));
        view.setData(data);
    }
}
