/*
 * Holds a final, initially empty list of StockQuoteItem quotes.
 */
package com.sellalia.bean;

import java.util.ArrayList;
import java.util.List;

public class QuoteList {
    public final List<StockQuoteItem> quotes = new ArrayList<>();
}
