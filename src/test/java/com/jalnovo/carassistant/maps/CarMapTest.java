package com.jalnovo.carassistant.maps;

import static com.jalnovo.carassistant.AppFixture.*;
import static com.jalnovo.carassistant.maps.Maps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.LocationActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The car on the map, navigating to it with a map app. */
@RunWith(RobolectricTestRunner.class)
public class CarMapTest {
	@Rule
	public final TestRule run = newRun();

	private static LocationActivity openCarMap() {
		LocationActivity loc = open(loginAsDemo(), R.id.ll_location, LocationActivity.class);
		TextView addr = (TextView) loc.findViewById(R.id.tv_addr);
		// The message carries the latest toast, so a failure shows why no position came.
		assertTrue("no position: " + latestToast(), waitFor(() -> addr.length() > 0, 10000));
		return loc;
	}

	@Test
	public void carOnTheMapRefreshesEveryTenSeconds() {
		LocationActivity loc = openCarMap();
		assertEquals("粤B8A8K8", text(loc, R.id.tv_title));
		assertEquals("GPS", text(loc, R.id.tv_loc_type));
		assertTrue(text(loc, R.id.tv_acc).matches("开启|关闭"));
		// The mileage has two decimals.
		assertTrue(text(loc, R.id.tv_mileage).matches("\\d+\\.\\d\\d"));
		String gpsTime = text(loc, R.id.tv_time);
		assertTrue(gpsTime, gpsTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		BaiduMap map = map(loc, R.id.map);
		assertEquals(1, markers(map).size());
		LatLng car = markers(map).get(0).getPosition();
		assertEquals(22.55, car.latitude, 0.1);
		assertEquals(114.0, car.longitude, 0.15);
		assertAt(car, map.getMapStatus().target);

		// the countdown runs, and about 10 s later the position is asked again: one car, a newer time
		assertTrue(text(loc, R.id.tv_second).matches("\\d+S"));
		// 13 s covers the 10 s countdown plus the request.
		assertTrue("no refresh", waitFor(() -> !text(loc, R.id.tv_time).equals(gpsTime), 13000));
		assertEquals(1, markers(map).size());
	}

	@Test
	public void navigateToTheCarWithAMapApp() {
		// The phone's own position, set before the map opens, is where the route starts.
		fix(22.5431, 114.0579);
		install("com.autonavi.minimap");
		LocationActivity loc = openCarMap();
		BaiduMap map = map(loc, R.id.map);
		LatLng car = markers(map).get(0).getPosition();

		click(loc, R.id.tv_navi);
		// the map also centres on the car, close up
		assertAt(car, map.getMapStatus().target);
		// Navigating also centres the map on the car at zoom 18.
		assertEquals(18f, map.getMapStatus().zoom, 0);
		dialog().findViewById(R.id.gaode_map).performClick();
		Intent route = shadowOf(loc).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("com.autonavi.minimap", route.getPackage());
		Uri uri = route.getData();
		// from the phone to the car, in the app's coordinates (a few hundred metres off Baidu's)
		assertEquals(22.5431, Double.parseDouble(uri.getQueryParameter("slat")), 0.01);
		assertEquals(114.0579, Double.parseDouble(uri.getQueryParameter("slon")), 0.01);
		assertEquals(car.latitude, Double.parseDouble(uri.getQueryParameter("dlat")), 0.01);
		assertEquals(car.longitude, Double.parseDouble(uri.getQueryParameter("dlon")), 0.01);
		// Picking a map app closes the dialog.
		assertFalse(dialog().isShowing());

		// a map app that is not installed: a word, and nothing opens
		click(loc, R.id.tv_navi);
		// Baidu Map is not installed here, so choosing it starts nothing.
		dialog().findViewById(R.id.baidu_map).performClick();
		assertNull(shadowOf(loc).getNextStartedActivity());
		assertTrue(toastShown("您尚未安装百度地图"));
	}
}
