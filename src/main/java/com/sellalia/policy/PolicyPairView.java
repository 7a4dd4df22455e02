/*
 * Two-stock view contract: it supplies both stocks, a price for each, a hand count and a type, and
 * receives a ChartData result through setData.
 */
package com.sellalia.policy;

import com.sellalia.profit.ChartData;
import com.sellalia.bean.StockInfo;

/**选择两个合约类型的策略接口
 */
public interface PolicyPairView {
	StockInfo getLeftStock();
	StockInfo getRightStock();
	int getHandNum();
	int getLeftPrice();
	int getRightPrice();
	int getType();
	void setData(ChartData data);
}
