// Stand-in for the Baidu map SDK's TextureMapView: a plain view holding a BaiduMap. It draws no map,
// only a flat colour for the map type; the info window shown is its child view, and a tap on it goes
// to the marker nearest to the tap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		showMapType(false);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** No zoom buttons are drawn here, so there is nothing to show or hide. */
	public void showZoomControls(boolean show) {
	}

	/**
	 * This and onPause do nothing here; the real view resumes and pauses its map drawing.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	void showMapType(boolean satellite) {
		setBackgroundColor(satellite ? 0xFF3B4A3A : 0xFFEDE8DC);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			map.onTap(event.getX(), event.getY(), 24 * getResources().getDisplayMetrics().density);
		}
		return true;
	}
}
