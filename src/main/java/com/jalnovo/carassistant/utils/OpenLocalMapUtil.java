/*
 * Hands a driving route to one of three installed map apps. Each start method first checks its
 * package with isInstalled, and if the package is missing it shows a toast and stops. Otherwise it
 * builds that app's URI, encoding free text with Uri.encode, and open sends the URI as a view
 * intent limited to that package. Coordinates arrive as BD09: the PKG_BAIDU route passes them on
 * with coord_type=bd09ll, while the other two routes convert start and end with bd2gcj first.
 */
package com.jalnovo.carassistant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.location.BDLocation;

/**
 * 调起手机上已安装的地图应用导航：百度地图、高德地图、腾讯地图
 * 传入的坐标都是百度坐标(BD09)，高德和腾讯使用国测局坐标(GCJ02)，调起前先转换
 */
public class OpenLocalMapUtil {

	private static final String PKG_BAIDU = "com.baidu.BaiduMap";
	private static final String PKG_GAODE = "com.autonavi.minimap";
	private static final String PKG_QQ = "com.tencent.map";

	/**
	 * 百度地图驾车导航
	 *
	 * @param start 起点
	 * @param endLat 终点纬度
	 * @param endLng 终点经度
	 */
	public static void startNative_Baidu(Activity activity, BDLocation start, String endLat, String endLng) {
		if (!isInstalled(activity, PKG_BAIDU)) {
			ToastUtil.showToast(activity, "您尚未安装百度地图");
			return;
		}
		// The end strings go into the URI unparsed, unlike the other two methods, which parse
		// theirs.
		String uri = "baidumap://map/direction?origin=" + Uri.encode("latlng:" + start.getLatitude() + ","
				+ start.getLongitude() + "|name:我的位置")
				+ "&destination=" + Uri.encode("latlng:" + endLat + "," + endLng + "|name:终点")
				+ "&coord_type=bd09ll&mode=driving&src=" + Uri.encode(activity.getPackageName());
		open(activity, uri, PKG_BAIDU);
	}

	/**
	 * 高德地图驾车路线
	 */
	public static void starGaoDeMap(Activity activity, String sLat, String sLng, String eLat, String eLng,
			String endAddr) {
		if (!isInstalled(activity, PKG_GAODE)) {
			ToastUtil.showToast(activity, "您尚未安装高德地图");
			return;
		}
		// Double.parseDouble inside bd2gcj throws NumberFormatException for a non-numeric
		// coordinate and NullPointerException for null; neither is caught here.
		double[] s = bd2gcj(sLat, sLng);
		double[] e = bd2gcj(eLat, eLng);
		String uri = "amapuri://route/plan/?sourceApplication=" + Uri.encode(activity.getPackageName())
				+ "&slat=" + s[0] + "&slon=" + s[1] + "&sname=" + Uri.encode("我的位置")
				+ "&dlat=" + e[0] + "&dlon=" + e[1] + "&dname=" + Uri.encode(nameOf(endAddr))
				+ "&dev=0&t=0";
		open(activity, uri, PKG_GAODE);
	}

	/**
	 * 腾讯地图驾车路线
	 */
	public static void startQQMap(Activity activity, String sLat, String sLng, String eLat, String eLng,
			String endAddr) {
		if (!isInstalled(activity, PKG_QQ)) {
			ToastUtil.showToast(activity, "您尚未安装腾讯地图");
			return;
		}
		double[] s = bd2gcj(sLat, sLng);
		double[] e = bd2gcj(eLat, eLng);
		// fromcoord and tocoord are written as latitude,longitude, which is the order bd2gcj
		// returns.
		String uri = "qqmap://map/routeplan?type=drive&from=" + Uri.encode("我的位置")
				+ "&fromcoord=" + s[0] + "," + s[1] + "&to=" + Uri.encode(nameOf(endAddr))
				+ "&tocoord=" + e[0] + "," + e[1] + "&referer=" + Uri.encode(activity.getPackageName());
		open(activity, uri, PKG_QQ);
	}

	/**
	 * 应用是否已安装
	 */
	private static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static void open(Activity activity, String uri, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage sends the intent only to that app, not to whichever handler the user would
		// pick.
		intent.setPackage(packageName);
		activity.startActivity(intent);
	}

	private static String nameOf(String addr) {
		return StringUtil.isNull(addr) ? "终点" : addr;
	}

	/**
	 * 百度坐标(BD09)转国测局坐标(GCJ02)
	 *
	 * @return {纬度, 经度}
	 */
	private static double[] bd2gcj(String lat, String lng) {
		// Removes the BD09 offsets (0.0065 from longitude, 0.006 from latitude), then corrects
		// radius and angle in polar form; the result is {z·sin θ, z·cos θ}, latitude first.
		double x_pi = Math.PI * 3000.0 / 180.0;
		double x = Double.parseDouble(lng) - 0.0065;
		double y = Double.parseDouble(lat) - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}

}
