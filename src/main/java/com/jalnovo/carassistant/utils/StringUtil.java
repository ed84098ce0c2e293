/*
 * Validates and reformats user text (phone numbers, emails, plate numbers, version strings) and
 * does rounded decimal arithmetic; the validators and getVersion call isNull first, so null or
 * blank input is rejected or returned unchanged.
 */
package com.jalnovo.carassistant.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 */
public class StringUtil {

	/**
	 * 是否华为手机，华为手机上的Toast需要每次重新创建
	 */
	public static boolean isHuawei = false;

	/**
	 * 判断字符串是否为空
	 *
	 * @return null或只有空白时返回true
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 判断是否为手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		if (isNull(mobiles)) {
			return false;
		}
		return Pattern.matches("^1\\d{10}$", mobiles.trim());
	}

	/**
	 * 手机号中间四位显示为*，如138****1234；不是11位时原样返回
	 */
	public static String mobileStr(String mobile) {
		// The length is taken untrimmed, so a padded number is returned as is; "13812345678"
		// becomes "138****5678".
		if (isNull(mobile) || mobile.length() != 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/**
	 * 去掉邮箱中的空白，并把全角的＠和．换成半角
	 */
	public static String emailFormat(String email) {
		if (email == null) {
			return null;
		}
		return email.replaceAll("\\s", "").replace("＠", "@").replace("．", ".");
	}

	/**
	 * 校验带后缀的邮箱格式，如name@example.com
	 */
	public static boolean checkEmailWithSuffix(String email) {
		if (isNull(email)) {
			return false;
		}
		// The input is not trimmed here, so surrounding spaces fail the match; emailFormat removes
		// them.
		return Pattern.matches("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
	}

	/**
	 * 车牌号格式校验：省份简称 + 字母 + 5到6位字母或数字
	 */
	public static boolean isCarNumber(String carNumber) {
		if (isNull(carNumber)) {
			return false;
		}
		return Pattern.matches("^[\u4e00-\u9fa5][A-Za-z][A-Za-z0-9]{5,6}$", carNumber.trim());
	}

	/**
	 * 比较版本号，如 1.0.2 和 1.1.0
	 *
	 * @param localVersion 本地版本
	 * @param serverVersion 服务器版本
	 * @return 服务器版本较新时返回true
	 */
	public static boolean getVersion(String localVersion, String serverVersion) {
		if (isNull(localVersion) || isNull(serverVersion)) {
			return false;
		}
		String[] local = localVersion.trim().split("\\.");
		String[] server = serverVersion.trim().split("\\.");
		// The shorter version is padded with 0, so "1.0" and "1.0.0" are equal and give false;
		// "1.0.2" against "1.1.0" differs at the second part, 0 < 1, so the result is true.
		int length = Math.max(local.length, server.length);
		for (int i = 0; i < length; i++) {
			int l = i < local.length ? toInt(local[i]) : 0;
			int s = i < server.length ? toInt(server[i]) : 0;
			if (s != l) {
				return s > l;
			}
		}
		return false;
	}

	private static int toInt(String str) {
		try {
			// Non-digits are stripped first, so "2beta" counts as 2; an empty or too long result
			// throws and counts as 0.
			return Integer.parseInt(str.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 除法，结果保留scale位小数（四舍五入）
	 */
	public static double div(double v1, double v2, int scale) {
		// Going through Double.toString keeps 0.1 as 0.1 instead of its binary expansion; a v2 of
		// 0 makes divide throw ArithmeticException.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * 保留两位小数显示
	 */
	public static String getDecimal(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 把字符串倒序，终端上报的状态位低位在前，倒序后高位在前
	 */
	public static String getAntitone(String str) {
		if (str == null) {
			return null;
		}
		return new StringBuilder(str).reverse().toString();
	}

}
