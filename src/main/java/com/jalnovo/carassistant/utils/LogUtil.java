/*
 * Sends debug log lines under one fixed tag; a null message is logged as the text "null".
 */
package com.jalnovo.carassistant.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	private static final String TAG = "carassistant";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

}
