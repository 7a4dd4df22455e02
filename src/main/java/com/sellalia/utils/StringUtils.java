/*
 * Static null and empty checks for strings, plus a plain decimal test used without creating an
 * instance.
 */
package com.sellalia.utils;

/**
 * 字符串判断
 */
public class StringUtils {

	/**
	 * null 或长度为 0
	 */
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null、长度为 0 或只含空白字符
	 */
	public static boolean isBlank(CharSequence str) {
		if (isEmpty(str)) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 是否为十进制数，可带负号和小数部分，如 "12"、"-0.5"；"NaN"、"Infinity"、"" 都不是
	 */
	public static boolean isNumeric(String str) {
		// matches() must cover the whole string, so "+1", "1.", ".5", "1e3" and " 12" all fail,
		// while "007" and "-0.50" pass.
		return str != null && str.matches("-?\\d+(\\.\\d+)?");
	}
}
