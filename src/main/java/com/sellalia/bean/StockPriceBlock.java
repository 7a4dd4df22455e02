/*
 * A block type with a final, initially empty list of QuoteSnapshot entries.
 */
package com.sellalia.bean;

import java.util.ArrayList;
import java.util.List;

public class StockPriceBlock {
    public byte blockType;
    public final List<QuoteSnapshot> snapshots = new ArrayList<>();
}
