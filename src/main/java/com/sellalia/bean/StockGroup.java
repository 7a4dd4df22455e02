/*
 * Named stock group holding a final, initially empty list of code items.
 */
package com.sellalia.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票组合
 */

public class StockGroup {
    public String groupCode;// 组合代码
    public String groupName;// 组合名称
    public final List<StockCodeItem> stockItems = new ArrayList<>();
}
