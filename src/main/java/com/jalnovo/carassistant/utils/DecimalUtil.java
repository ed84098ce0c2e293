/*
 * Formats numeric strings for display: prices with two decimals and minute counts as hours and
 * minutes, falling back to zero for empty or unparseable input.
 */
package com.jalnovo.carassistant.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字显示工具类
 */
public class DecimalUtil {

	/**
	 * 保留两位小数，空值或非数字显示为0.00
	 */
	public static String priceFormat2(String value) {
		if (StringUtil.isNull(value)) {
			return "0.00";
		}
		try {
			// Rounds half up, so "2.345" gives "2.35"; toPlainString keeps "1E+3" as "1000.00"
			// instead of exponent form.
			return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return "0.00";
		}
	}

	/**
	 * 时长显示
	 *
	 * @param minutes 分钟数
	 * @return 如 2小时5分钟、45分钟
	 */
	public static String getShowTime(String minutes) {
		if (StringUtil.isNull(minutes)) {
			return "0分钟";
		}
		long total;
		try {
			total = new BigDecimal(minutes.trim()).setScale(0, RoundingMode.HALF_UP).longValue();
		} catch (NumberFormatException e) {
			return "0分钟";
		}
		if (total < 60) {
			return total + "分钟";
		}
		// Example: "125" gives "2小时5分钟"; "59.5" rounds to 60 and gives "1小时0分钟".
		return total / 60 + "小时" + total % 60 + "分钟";
	}

}
