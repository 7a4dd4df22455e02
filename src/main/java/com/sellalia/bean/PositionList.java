/*
 * Holds a final, initially empty list of StockInfo positions.
 */
package com.sellalia.bean;

import java.util.ArrayList;
import java.util.List;

public class PositionList {
    public final List<StockInfo> positions = new ArrayList<>();
}
