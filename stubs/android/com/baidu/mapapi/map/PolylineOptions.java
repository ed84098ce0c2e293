// Stand-in for the Baidu map SDK's PolylineOptions. The stand-in map draws no lines, so the width and
// colour change nothing here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

	private List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline(points);
	}
}
