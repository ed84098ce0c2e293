/*
 * Reports whether the device has a connected active network, through one lazily created shared
 * instance.
 */
package com.jalnovo.carassistant.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

	private static NetworkUtil instance;

	private NetworkUtil() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NetworkUtil getInstance() {
		if (instance == null) {
			instance = new NetworkUtil();
		}
		return instance;
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No manager or no active network counts as not connected.
		return info != null && info.isConnected();
	}

}
