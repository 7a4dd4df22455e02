/*
 * Number formatting helpers, plus an unrelated click throttle. The throttle shares one static
 * timestamp across every caller in the process, so a click accepted in one place blocks fast
 * clicks anywhere else.
 */
package com.sellalia.utils;

import java.math.BigDecimal;

/**
 * 成交量、成交额、持仓等大数的显示：先除以单位(如每手股数、金额的 100)，
 * 满一亿显示"x.xx亿"，满一万显示"x.xx万"，否则显示四舍五入后的整数。
 * 例: format(123456789, 1) = "1.23亿"，format(1234567, 100) = "1.23万"，format(250, 100) = "3"。
 */
public class AmountFormatter {

	private static final double YI = 100000000d;
	private static final double WAN = 10000d;
	private static final long FAST_CLICK_INTERVAL = 500;
	private static long lastClickTime;

	public static String format(double value, int unit) {
		// A unit of 0 or less means the value is not divided.
		double v = unit > 0 ? value / unit : value;
		// Thresholds use the magnitude, so negatives get the same units: -25000 with unit 1 gives
		// "-2.50万".
		double abs = Math.abs(v);
		if (abs >= YI) {
			return scale(v / YI, 2) + "亿";
		} else if (abs >= WAN) {
			return scale(v / WAN, 2) + "万";
		}
		return scale(v, 0);
	}

	/**
	 * 已格式化的数字文本，如 DecimalUtils 的结果；不是数字时原样返回
	 */
	public static String format(String value, int unit) {
		try {
			return format(Double.parseDouble(value), unit);
		} catch (Exception e) {
			// Non-numeric text and null both end up here (parseDouble throws on either), and the
			// input is returned unchanged.
			return value;
		}
	}

	/**
	 * 距上次点击不足 500ms 时为 true(本次点击应忽略)，否则记下本次时间并返回 false
	 */
	public static boolean isFastClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		// Only an accepted click moves the timestamp, so repeated fast clicks do not extend the
		// blocked window.
		lastClickTime = now;
		return false;
	}

	private static String scale(double v, int places) {
		// BigDecimal.valueOf goes through the decimal string of the double, so 2.675 rounds to
		// "2.68" rather than following its binary value. HALF_UP rounds -2.5 to "-3".
		return BigDecimal.valueOf(v).setScale(places, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
