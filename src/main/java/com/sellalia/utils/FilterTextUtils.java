/*
 * Maps filter values to labels through one offset lookup, so -1 always gives "全部". Values out of
 * range give "" instead of throwing.
 */
package com.sellalia.utils;

/**
 * 合约筛选条件的显示文字。参数是筛选页保存的值(按钮序号减 1)，-1 表示"全部"。
 */
public class FilterTextUtils {

	private static final String[] DIRECTION_TEXTS = {"全部", "认购", "认沽"};
	private static final String[] DATE_TEXTS = {"全部", "当月", "下月", "下季", "隔季"};
	private static final String[] XSD_TEXTS = {"全部", "深度实值", "中度实值", "轻度实值", "轻度虚值", "中度虚值", "深度虚值"};
	private static final String[] HYD_TEXTS = {"全部", "活跃", "一般", "不活跃"};

	/**
	 * 方向: -1 全部, 0 认购, 1 认沽
	 */
	public static String getDirectionText(int direction) {
		return textAt(DIRECTION_TEXTS, direction);
	}

	/**
	 * 到期日: -1 全部, 0..3 当月、下月、下季、隔季
	 */
	public static String getDateText(int date) {
		return textAt(DATE_TEXTS, date);
	}

	/**
	 * 虚实度: -1 全部, 0..5 由深度实值到深度虚值
	 */
	public static String getXsdText(int xsd) {
		return textAt(XSD_TEXTS, xsd);
	}

	/**
	 * 活跃度: -1 全部, 0..2 由活跃到不活跃
	 */
	public static String getHydText(int hyd) {
		return textAt(HYD_TEXTS, hyd);
	}

	// 值 v 对应 texts[v + 1]，超出范围时为 ""
	private static String textAt(String[] texts, int value) {
		// For example, getDateText(2) reads index 3, which is "下季". getDateText(5) reads index 6,
		// past the five entries, so it returns "". Integer.MAX_VALUE overflows to a negative index
		// and also returns "".
		int index = value + 1;
		return index >= 0 && index < texts.length ? texts[index] : "";
	}
}
