/*
 * Single-stock view contract keyed by a type: it supplies the stock, the type, a hand count and a
 * price, and receives a ChartData2 result.
 */
package com.sellalia.policy;

import com.sellalia.profit.ChartData2;
import com.sellalia.bean.StockInfo;

public interface PolicyTypedView {
	StockInfo getStock();
	int getType();
	int getHandNum();
	int getPrice();
	void setData(ChartData2 data);
}
