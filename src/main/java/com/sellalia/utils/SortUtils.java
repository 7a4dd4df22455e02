/*
 * Keeps a fixed table from quote field ids to column names, filled once when the class loads, and
 * turns a field id plus a direction into a sort type. getFieldName only reads the table.
 * getSortType first asks MarketUtils for the sort field, then sets or clears the direction bit on
 * it.
 */
package com.sellalia.utils;

import android.util.SparseArray;

import com.sellalia.stockmarket.MarketUtils;

/**
 * 行情字段 id 的列名，以及排序请求里的排序类别。
 * 字段 id 与 ColumnIconFactory 组装单元格用的 id 相同。
 */
public class SortUtils {

	/**
	 * Keyed by field id. Only the static block below writes to it and only getFieldName reads it,
	 * so it never changes after class load.
	 */
	private static final SparseArray<String> NAMES = new SparseArray<String>();

	static {
		NAMES.put(1, "昨收");
		NAMES.put(2, "开盘");
		NAMES.put(3, "最高");
		NAMES.put(4, "最低");
		NAMES.put(5, "最新");
		NAMES.put(6, "总量");
		NAMES.put(7, "金额");
		NAMES.put(8, "现手");
		NAMES.put(10, "代码");
		NAMES.put(12, "名称");
		NAMES.put(17, "涨跌");
		NAMES.put(23, "涨幅");
		NAMES.put(72, "买价");
		NAMES.put(73, "卖价");
		NAMES.put(160, "持仓");
		NAMES.put(171, "仓差");
		NAMES.put(172, "Delta");
		NAMES.put(173, "Gamma");
		NAMES.put(174, "Vega");
		NAMES.put(175, "Theta");
		NAMES.put(176, "Rho");
		NAMES.put(177, "隐含波动率");
		NAMES.put(178, "内在价值");
		NAMES.put(179, "时间价值");
		NAMES.put(180, "杠杆");
		NAMES.put(181, "真实杠杆");
		NAMES.put(182, "溢价率");
		NAMES.put(183, "虚实度");
	}

	/**
	 * 字段 id 的列名；未知 id 为 ""
	 */
	public static String getFieldName(int fieldId) {
		// The ids have gaps (9, 11, 13 to 16 and others), so any of those gets "" rather than
		// null.
		return NAMES.get(fieldId, "");
	}

	/**
	 * 排序类别：按字段求排序字段，升序置 0x80 位，降序清 0x80 位(与期货行情的排序规则相同)。
	 * 例: 字段 5 降序为 5，升序为 0x85。
	 */
	public static int getSortType(int fieldId, boolean ascending) {
		int sortType = MarketUtils.toSortField(fieldId);
		// Descending keeps only the low 7 bits: a sort field of 0x105 becomes 0x05, and ascending
		// turns 0x05 into 0x85.
		return ascending ? (sortType | 0x80) : (sortType & 0x7f);
	}
}
