/*
 * A block type with its list of CombinationType entries.
 */
package com.sellalia.bean;

import java.util.List;

public class StockBlockInfo {
    public int blockType;
    public List<CombinationType> blocks;
}
