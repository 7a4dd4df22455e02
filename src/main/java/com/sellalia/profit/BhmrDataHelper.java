/*
 * Same payoff chart as its parent, but passes buy as true so the option leg is bought rather than
 * sold.
 */
package com.sellalia.profit;

import com.sellalia.policy.PolicyCbjView;

/**
 * Protected position: the underlying shares one contract covers, held at the entry cost (cbj),
 * plus the option bought at the view's price, per lot. Otherwise as BdmcDataHelper.
 */
public class BhmrDataHelper extends BdmcDataHelper {

    public BhmrDataHelper(PolicyCbjView view) {
        super(view, true);
    }
}
