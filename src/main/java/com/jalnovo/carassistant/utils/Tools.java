/*
 * Gathers app helpers: one shared progress dialog, screen and density measures, local IPv4 and
 * Wi-Fi MAC lookups, and conversion of GPS points to BD09. The dialog methods share the static
 * currentDlg, so at most one dialog made here is showing at a time. That dialog ignores back
 * presses and outside taps, so dismissCurrentDlg must be called to close it. convertGps runs two
 * steps in order: a GCJ02 offset from transformLat and transformLng, then the BD09 shift.
 */
package com.jalnovo.carassistant.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.baidu.mapapi.model.LatLng;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.view.CustomProgressDialog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 常用工具方法
 */
public class Tools {

	/**
	 * 当前显示的进度对话框
	 */
	private static ProgressDialog currentDlg;

	public static boolean isNull(String str) {
		return StringUtil.isNull(str);
	}

	public static void showProgressDialog(Context context, int resId) {
		showProgressDialog(context, context.getString(resId));
	}

	/**
	 * 显示进度对话框，之前的对话框先关闭
	 */
	public static void showProgressDialog(Context context, String msg) {
		dismissCurrentDlg();
		currentDlg = new CustomProgressDialog(context, msg, R.drawable.frame);
		currentDlg.setCancelable(false);
		currentDlg.setCanceledOnTouchOutside(false);
		currentDlg.show();
	}

	public static void dismissCurrentDlg() {
		if (currentDlg != null) {
			// A dismiss failure is printed and the field is still cleared, so the next show starts
			// fresh.
			try {
				if (currentDlg.isShowing()) {
					currentDlg.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			currentDlg = null;
		}
	}

	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 10 dp at density 2.75 is 27.5, which gives 28 px.
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * 本机的IPv4地址，没有网络时返回空串
	 */
	public static String getIPAddress(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Returns the first non-loopback IPv4 address in interface order; IPv6 and
					// loopback addresses are skipped.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 无线网卡的MAC地址，取不到时返回空串
	 */
	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			// Any failure, including a missing Wi-Fi service, is printed and yields the empty
			// string.
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * GPS坐标(WGS84)转百度坐标(BD09)：先转国测局坐标(GCJ02)，再转百度坐标；国外的坐标不偏移
	 */
	public static LatLng convertGps(LatLng gps) {
		double lat = gps.latitude;
		double lng = gps.longitude;
		// A point outside this longitude/latitude box skips the GCJ02 offset and gets only the
		// BD09 shift below.
		if (!(lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271)) {
			double dLat = transformLat(lng - 105.0, lat - 35.0);
			double dLng = transformLng(lng - 105.0, lat - 35.0);
			double radLat = lat / 180.0 * Math.PI;
			double magic = Math.sin(radLat);
			magic = 1 - EE * magic * magic;
			double sqrtMagic = Math.sqrt(magic);
			// Scales the raw offsets by A, EE and the latitude's sine and cosine to turn them into
			// degree offsets.
			dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
			dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
			lat = lat + dLat;
			lng = lng + dLng;
		}
		// The BD09 shift reverses bd2gcj in OpenLocalMapUtil: it adds the radius and angle terms,
		// then adds 0.006 to latitude and 0.0065 to longitude.
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	/**
	 * Both transforms take the point's offset from longitude 105 and latitude 35 as (x, y) and
	 * return a raw offset built from a polynomial plus sine terms.
	 */
	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}

}
