// Stand-in for the Baidu map SDK's Marker: an icon at a point, with the caller's extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;
	final BitmapDescriptor icon;
	final int zIndex;
	final float anchorX, anchorY;
	private float rotate;
	private Bundle extraInfo;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, float anchorX, float anchorY, float rotate) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.rotate = rotate;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}
}
