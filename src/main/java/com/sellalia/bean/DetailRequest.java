package com.sellalia.bean;

public class DetailRequest extends TradeRequestBase {
    /**
     * All string fields are null until set.
     */
    public int requestType; // 多功能查询类型
    public String stockCode;// 证券代码
    public String reserved;// 预留字段
    public String remark;// 备注
    public String startDate;// 开始日期
    public String endDate;// 结束日期
}
