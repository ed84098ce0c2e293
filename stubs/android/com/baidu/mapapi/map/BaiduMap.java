// Stand-in for the Baidu map SDK's BaiduMap: the state of one map view, not a renderer. It keeps the
// overlays added and not yet removed, the centre and zoom (updates take effect at once), the location
// layer's data and the info window shown (put over the view); the map type sets the view's colour. A
// tap on the view goes to the marker nearest to it, by Web Mercator pixels from the centre at the
// current zoom.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 21;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final TextureMapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status = new MapStatus(new LatLng(0, 0), 12);
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(TextureMapView view) {
		this.view = view;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		showInfoWindow(null);
	}

	public void setMapStatus(MapStatusUpdate update) {
		LatLng target = status.target;
		float zoom = status.zoom;
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		if (update.bounds != null) {
			LatLng ne = update.bounds.northeast, sw = update.bounds.southwest;
			target = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
			// the zoom at which the box just fits the view, when both have a size
			double[] a = toPixel(ne, 0), b = toPixel(sw, 0);
			double dx = Math.abs(a[0] - b[0]), dy = Math.abs(a[1] - b[1]);
			if (view.getWidth() > 0 && view.getHeight() > 0 && (dx > 0 || dy > 0)) {
				double scale = Math.min(dx > 0 ? view.getWidth() / dx : Double.MAX_VALUE,
						dy > 0 ? view.getHeight() / dy : Double.MAX_VALUE);
				zoom = (float) (Math.log(scale) / Math.log(2));
			}
		}
		status = new MapStatus(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// The change applies at once, with no movement over time, unlike the real map, which
		// animates to the new status.
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMapType(int mapType) {
		view.showMapType(mapType == MAP_TYPE_SATELLITE);
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
	}

	/** Shows the window's view over the map view, replacing the one shown before; null hides it. */
	public void showInfoWindow(InfoWindow window) {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
		}
		infoWindow = window;
		if (window != null) {
			if (window.view.getParent() instanceof ViewGroup) {
				((ViewGroup) window.view.getParent()).removeView(window.view);
			}
			window.view.setTranslationY(window.yOffset);
			view.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	/** Tells the marker-click listener that this marker, which must be on the map, was clicked. */
	public boolean performMarkerClick(Marker marker) {
		return marker.map == this && markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** A tap at x, y of the view: clicks the marker nearest to it, if one is within slop pixels. */
	boolean onTap(float x, float y, float slop) {
		double[] centre = toPixel(status.target, status.zoom);
		Marker nearest = null;
		double best = slop * slop;
		for (Overlay overlay : overlays) {
			if (overlay instanceof Marker) {
				double[] p = toPixel(((Marker) overlay).getPosition(), status.zoom);
				double dx = view.getWidth() / 2.0 + p[0] - centre[0] - x;
				double dy = view.getHeight() / 2.0 + p[1] - centre[1] - y;
				if (dx * dx + dy * dy <= best) {
					best = dx * dx + dy * dy;
					nearest = (Marker) overlay;
				}
			}
		}
		return nearest != null && performMarkerClick(nearest);
	}

	// Web Mercator pixel position of a point, the world being 256 pixels wide at zoom 0.
	private static double[] toPixel(LatLng p, float zoom) {
		double size = 256 * Math.pow(2, zoom);
		double sin = Math.sin(Math.toRadians(p.latitude));
		return new double[] { (p.longitude + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}
}
