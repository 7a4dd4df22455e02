/*
 * Stateless helpers used when building ranking requests. The split works by integer division and
 * remainder by 100.
 */
package com.sellalia.stockmarket;

/**
 * 排名请求([145,17])用的市场/类别代码换算
 */
public class MarketUtils {

	/**
	 * 配置里的排名代码是 市场 * 100 + 类别，拆成 {市场, 类别}，如 101 为 {1, 1}
	 */
	public static int[] toMarketAndType(int code) {
		return new int[]{code / 100, code % 100};
	}

	/**
	 * 推送字段代码对应的排序字段：即字段代码本身，升降序由调用方在 0x80 位上标出
	 */
	public static int toSortField(int fieldCode) {
		return fieldCode;
	}
}
