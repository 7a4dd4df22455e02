/*
 * One page of StockInfo positions with its total count, page size and page index.
 */
package com.sellalia.bean;

import java.util.ArrayList;
import java.util.List;

public class PositionGroup {
    public List<StockInfo> positions = new ArrayList<>(); // 持仓数据列表
    public int totalCount; // 总数
    public int pageSize;// 每页大小
    public int pageIndex;// 当前页数
}
