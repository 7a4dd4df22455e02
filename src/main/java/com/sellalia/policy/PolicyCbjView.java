/*
 * Single-stock view contract: it supplies the stock, the getCbj text, a hand count and a price,
 * and receives a ChartData2 result.
 */
package com.sellalia.policy;

import com.sellalia.profit.ChartData2;
import com.sellalia.bean.StockInfo;

public interface PolicyCbjView {
	StockInfo getStock();
	
	String getCbj();
	
	int getHandNum();
	int getPrice();
	
	void setData(ChartData2 data);
}
