/*
 * Report request with its sub type and request type fixed at 1 and 9.
 */
package com.sellalia.bean;

public class ReportRequest extends TradeRequestBase {
    public final int subType = 1;
    public String reportCode;// 委托代码
    public int reportCount;
    public final int requestType = 9;
}
