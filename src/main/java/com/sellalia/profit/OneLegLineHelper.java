/*
 * Passes buy = true to OneLegDataHelper, so the same refresh() draws the chart of the single
 * option bought instead of sold.
 */
package com.sellalia.profit;

import com.sellalia.policy.PolicyTypedView;

/**
 * One option bought at the view's price (view types 2 and 3): at expiry the loss is at most the
 * premium paid, the profit grows beyond the break-even.
 */
public class OneLegLineHelper extends OneLegDataHelper {

    public OneLegLineHelper(PolicyTypedView view) {
        super(view, true);
    }
}
