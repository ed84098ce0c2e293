// Stand-in for the Baidu map SDK's MarkerOptions. The stand-in map draws no markers, so only the
// position is kept; the icon, layer, anchor and rotation change nothing here.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY) {
		return this;
	}

	public MarkerOptions rotate(float rotate) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Marker(position);
	}
}
