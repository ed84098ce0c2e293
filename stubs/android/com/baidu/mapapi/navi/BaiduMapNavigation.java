// Stand-in for the Baidu navi SDK's BaiduMapNavigation: hands the route to the installed map app as
// a baidumap://map/direction intent, driving from the start to the end.
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviParaOption option, Context context)
			throws BaiduMapAppNotSupportNaviException {
		Uri uri = new Uri.Builder().scheme("baidumap").authority("map").path("direction")
				.appendQueryParameter("origin", place(option.startPoint, option.startName))
				.appendQueryParameter("destination", place(option.endPoint, option.endName))
				.appendQueryParameter("coord_type", "bd09ll")
				.appendQueryParameter("mode", "driving")
				.build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			throw new BaiduMapAppNotSupportNaviException("no installed map app takes " + uri);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static String place(LatLng point, String name) {
		String s = point == null ? "" : "latlng:" + point.latitude + "," + point.longitude;
		if (name != null && name.length() > 0) {
			s = s.length() == 0 ? name : s + "|name:" + name;
		}
		return s;
	}
}
