// Stand-in for the Baidu map SDK's InfoWindow: a view shown over the map, moved up by yOffset pixels.
// BaiduMap puts it at the centre of the map view, so the point it belongs to is not kept.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.yOffset = yOffset;
	}
}
