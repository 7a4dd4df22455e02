/*
 * Position summary for one security and market: a total quantity plus its StockInfo rows.
 */
package com.sellalia.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 持仓分析
 */
public class PositionSummary {
    public String stockCode;// 证券代码
    public byte marketCode;// 市场
    public int quantity;// 总数量
    public List<StockInfo> positions = new ArrayList<>();
}
