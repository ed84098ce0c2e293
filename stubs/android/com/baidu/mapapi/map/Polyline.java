// Stand-in for the Baidu map SDK's Polyline: a line through points, as addOverlay(PolylineOptions)
// returns it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;

public class Polyline extends Overlay {

	private final List<LatLng> points;
	final int width;
	final int color;

	Polyline(List<LatLng> points, int width, int color) {
		this.points = points;
		this.width = width;
		this.color = color;
	}

	public List<LatLng> getPoints() {
		return Collections.unmodifiableList(points);
	}
}
