package com.jalnovo.carassistant.maps;

import static com.jalnovo.carassistant.AppFixture.app;
import static com.jalnovo.carassistant.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.jalnovo.carassistant.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** What the map, track, trip, alarm and place tests share. */
final class Maps {
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	private Maps() {
	}

	/** The activity {@code from} starts (now or within 10 s), as next() builds it; close() destroys it (its timers stop). */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(type.getSimpleName() + " not started: " + intent);
		}
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** Taps the view, then opens the activity that starts. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> type) {
		from.findViewById(viewId).performClick();
		return open(from, type);
	}

	static void close() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			ActivityController<?> c = opened.get(i);
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		opened.clear();
	}

	/** The phone's position as Android's location service reports it (network provider). */
	static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(30);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Puts an app on the phone, as a map app the chooser may hand the route to. */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	static BaiduMap map(Activity a, int id) {
		return ((TextureMapView) a.findViewById(id)).getMap();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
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

	static List<LatLng> line(BaiduMap map) {
		for (Overlay o : map.getOverlays()) {
			if (o instanceof Polyline) {
				return ((Polyline) o).getPoints();
			}
		}
		return null;
	}

	static void assertAt(LatLng expected, LatLng actual) {
		assertEquals("latitude", expected.latitude, actual.latitude, 1e-9);
		assertEquals("longitude", expected.longitude, actual.longitude, 1e-9);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Sets the open time picker (its date, then its time if it shows one) and taps 完成. */
	static void pick(Calendar day, int hour, int minute) {
		ViewGroup pickers = (ViewGroup) dialog().findViewById(R.id.timepicker);
		((DatePicker) pickers.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		if (pickers.getChildCount() > 1) {
			((TimePicker) pickers.getChildAt(1)).setHour(hour);
			((TimePicker) pickers.getChildAt(1)).setMinute(minute);
		}
		dialog().findViewById(R.id.tv_finish).performClick();
	}

	static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}

	/** The rows a list shows, its header and footer not counted. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row n (from 0) under the list's header, as the screen shows it. */
	static View row(ListView list, int n) {
		int position = list.getHeaderViewsCount() + n;
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	static void tapRow(ListView list, int n) {
		int position = list.getHeaderViewsCount() + n;
		list.performItemClick(row(list, n), position, position);
	}
}
