package com.jalnovo.carassistant.maps;

import static com.jalnovo.carassistant.AppFixture.app;
import static com.jalnovo.carassistant.AppFixture.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.jalnovo.carassistant.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the map, track, trip, alarm and place tests share. */
final class Maps {
	private Maps() {
	}

	/** Taps the view, then opens the activity that starts. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		return next(from, type);
	}

	/** Puts an app on the phone, as a map app the chooser may hand the route to. */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	/**
	 * Casts to TextureMapView, so the id must name one; any other view type throws
	 * ClassCastException.
	 */
	static BaiduMap map(Activity a, int id) {
		return ((TextureMapView) a.findViewById(id)).getMap();
	}

	static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The markers on the map, in the order they were added. */
	static List<Marker> markers(BaiduMap map) {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Marker) {
				list.add((Marker) o);
			}
		}
		return list;
	}

	/**
	 * Only the first polyline's points are returned. This gives null, not an empty list, when the
	 * map holds no polyline.
	 */
	static List<LatLng> line(BaiduMap map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				return ((Polyline) o).getPoints();
			}
		}
		return null;
	}

	/**
	 * Compares within 1e-9 degrees on each axis, so it is effectively an exact match for positions
	 * the app copied unchanged.
	 */
	static void assertAt(LatLng expected, LatLng actual) {
		assertEquals("latitude", expected.latitude, actual.latitude, 1e-9);
		assertEquals("longitude", expected.longitude, actual.longitude, 1e-9);
	}

	/**
	 * Always the dialog opened last, so pick acts on whichever picker the previous click brought
	 * up.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Sets the open time picker (its date, then its time if it shows one) and taps 完成. */
	static void pick(Calendar day, int hour, int minute) {
		// Child 0 is always a DatePicker. A second child, when there is one, is the TimePicker.
		// Date-only pickers ignore hour and minute.
		ViewGroup pickers = (ViewGroup) dialog().findViewById(R.id.timepicker);
		((DatePicker) pickers.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		if (pickers.getChildCount() > 1) {
			((TimePicker) pickers.getChildAt(1)).setHour(hour);
			((TimePicker) pickers.getChildAt(1)).setMinute(minute);
		}
		dialog().findViewById(R.id.tv_finish).performClick();
	}

	/**
	 * Keeps the current time of day. Calendar.add crosses month and year ends, so days 1 back from
	 * the 1st lands on the previous month's last day.
	 */
	static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}
}
