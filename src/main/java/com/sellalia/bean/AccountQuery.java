package com.sellalia.bean;

/**
 * 账户查询
 */

public class AccountQuery extends TradeRequestBase {
    /**
     * Both codes default to an empty string rather than null.
     */
    public String clientCode = "";// 客户号
    public String branchCode = "";// 营业部代码
    public int pageNo;// 要查询的页码
    public int pageSize;// 每页条数
}
