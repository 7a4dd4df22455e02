/*
 * Quote request that fixes its timeout and empty text fields, leaving length, flags, paging and
 * sort type settable.
 */
package com.sellalia.bean;

public class QuoteRequest extends BaseRequest {
    public final int timeoutSeconds = 60;
    public final String remark = "";
    public final String extraText = "";
    public int length;
    public int flags;
    public int pageIndex;
    public int pageSize;
    public int sortType;
    public final String stockCode = "";
}
