/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex; a null string
 * throws NullPointerException.
 */
package com.jalnovo.carassistant.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * @return 字符串按UTF-8编码后的MD5，32位小写十六进制
	 */
	public static String GetMD5Code(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte unsigned, so -1 prints as "ff" and not as a
				// negative number; %02x keeps leading zeros.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
