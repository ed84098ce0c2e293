/*
 * Converts hex text to bytes, two characters per byte.
 */
package com.jalnovo.carassistant.utils;

/**
 * 数据转换工具类
 */
public class ProTools {

	/**
	 * 十六进制字符串转byte数组
	 *
	 * @return 空串或长度为奇数时返回null
	 */
	public static byte[] parseHexStr2Byte(String hexStr) {
		if (hexStr == null || hexStr.length() < 1 || hexStr.length() % 2 != 0) {
			return null;
		}
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < result.length; i++) {
			// For example "0aFF" gives {10, -1}; a non-hex pair throws NumberFormatException.
			result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

}
