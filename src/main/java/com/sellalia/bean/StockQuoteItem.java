/*
 * Serializable quote request item: security, market, expiry, paging range and the underlying's
 * previous close. menuType is fixed at 0. codes is a final list that callers fill in place.
 */
package com.sellalia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 行情
 */

public class StockQuoteItem implements Serializable {
    public String stockCode;// 证券代码
    public String stockName;// 证券名称
    public final List<Integer> codes = new ArrayList<>();
    public short startPosition;// 请求开始位置
    public int expiryDate;// 合约到期日
    public final byte menuType = 0; // 菜单类型
    public byte marketCode;// 市场代码
    public short requestCount; // 请求数量
    public double prevClose;// 标的昨收价

    @Override
    public String toString() {
        // Labels run together without separators after the expiry date. The codes list is not
        // printed.
        return "股票名称：" + stockName + " 股票市场代码:" + marketCode +
                " 股票代码:" + stockCode + " 合约日期:" + expiryDate + "菜单类型:" + menuType +
                "起始位置：" + startPosition + "请求数量:" + requestCount + "标的昨收价:" + prevClose;
    }
}
