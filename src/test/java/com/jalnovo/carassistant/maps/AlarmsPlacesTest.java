/*
 * Tests that open the alarm type list from the main screen, go into one type's alarms and then one
 * alarm's map, and page through long lists. Other tests set a phone fix, list the places near it,
 * show them on a map, and open one to call it or route to it. at() sets a fix and waits until the
 * app has stored it, because the place screens search around the stored position. Both place tests
 * and the alarm tests page with the list footer and wait for row counts.
 */
package com.jalnovo.carassistant.maps;

import static com.jalnovo.carassistant.AppFixture.*;
import static com.jalnovo.carassistant.maps.Maps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.AkeyCallNearLActivity;
import com.jalnovo.carassistant.activity.AlarmActivity;
import com.jalnovo.carassistant.activity.AlarmListActivity;
import com.jalnovo.carassistant.activity.AlarmTypeListActivity;
import com.jalnovo.carassistant.activity.NavActivity;
import com.jalnovo.carassistant.activity.PoiSearchDemo;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.utils.Tools;
import com.jalnovo.carassistant.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The car's alarms by type, one on the map; places near the user, one with its phones and the way there. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsPlacesTest {
	@Rule
	public final TestRule run = newRun();

	@Test
	public void alarmTypesAlarmsOfOneAndOneOnTheMap() {
		// The demo device has six alarm types: the second (vibration) holds two alarms, the fourth
		// none, and the first more than a page.
		AlarmTypeListActivity types = open(loginAsDemo(), R.id.ll_alarm, AlarmTypeListActivity.class);
		XListView typeList = (XListView) types.findViewById(R.id.search_list);
		// Six rows means the type list has arrived; with every type on one page, the load-more
		// footer stays hidden.
		assertTrue(waitFor(() -> rows(typeList) == 6, 10000));
		assertEquals("报警信息", text(types, R.id.tv_title));
		assertEquals("超速报警", text(row(typeList, 0), R.id.tv_name));
		assertEquals("震动报警", text(row(typeList, 1), R.id.tv_name));
		assertEquals("2", text(row(typeList, 1), R.id.tv_count));
		assertEquals("0", text(row(typeList, 3), R.id.tv_count));
		assertEquals(View.GONE, typeList.findViewById(R.id.tv_xlistview_footer).getVisibility());

		// Opening the vibration type lists its two alarms, newest first.
		tapRow(typeList, 1);
		AlarmListActivity alarms = next(types, AlarmListActivity.class);
		XListView list = (XListView) alarms.findViewById(R.id.search_list);
		assertTrue(waitFor(() -> rows(list) == 2, 10000));
		assertEquals("震动报警", text(alarms, R.id.tv_title));
		// newest first: two days ago at 23:10, then nine days ago
		String day = String.format("%tF", daysAgo(2));
		assertEquals(day + " 23:10", text(row(list, 0), R.id.tv_time));
		assertEquals("福田区梅林路梅林一村", text(row(list, 0), R.id.tv_addr));
		assertEquals("粤B8A8K8", text(row(list, 0), R.id.tv_car_number));
		assertTrue(text(row(list, 1), R.id.tv_time).endsWith(" 02:35"));
		assertEquals(View.GONE, list.findViewById(R.id.tv_xlistview_footer).getVisibility());

		tapRow(list, 0);
		AlarmActivity alarm = next(alarms, AlarmActivity.class);
		assertEquals("震动报警详情", text(alarm, R.id.tv_title));
		assertEquals("福田区梅林路梅林一村", text(alarm, R.id.tv_addr));
		BaiduMap map = map(alarm, R.id.map);
		assertEquals(1, markers(map).size());
		// The stored coordinates are GPS; Tools.convertGps maps them into the map's system, and
		// both the marker and the camera target must equal the converted point.
		LatLng at = Tools.convertGps(new LatLng(22.5705, 114.0512));
		assertAt(at, markers(map).get(0).getPosition());
		assertAt(at, map.getMapStatus().target);
		// the info window over the map
		String window = texts(alarm.findViewById(R.id.map));
		assertTrue(window, window.contains("粤B8A8K8\n") && window.contains("设备号: 860311000000101")
				&& window.contains("时间: " + day + " 23:10:00") && window.contains("震动报警"));

		// back to the types: one without alarms says there are none
		tapRow(typeList, 3);
		AlarmListActivity none = next(types, AlarmListActivity.class);
		// An empty type shows ll_search_empty and lists no rows.
		assertTrue(waitFor(() -> visible(none, R.id.ll_search_empty), 10000));
		assertEquals("断电报警", text(none, R.id.tv_title));
		assertEquals(0, rows((XListView) none.findViewById(R.id.search_list)));

		// a type with more alarms than a page of twenty (today's may be still to come) loads the rest on demand
		int count = Integer.parseInt(text(row(typeList, 0), R.id.tv_count));
		assertTrue(count > 20);
		tapRow(typeList, 0);
		AlarmListActivity speeding = next(types, AlarmListActivity.class);
		XListView many = (XListView) speeding.findViewById(R.id.search_list);
		// A page holds twenty rows: the first load fills twenty and shows the footer, and tapping
		// it loads the rest until the rows equal the type's count.
		assertTrue(waitFor(() -> rows(many) == 20, 10000));
		View more = many.findViewById(R.id.tv_xlistview_footer);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertTrue(waitFor(() -> rows(many) == count, 10000));
		// The last row is the oldest alarm, 34 days back.
		assertTrue(text(row(many, count - 1), R.id.tv_time).startsWith(String.format("%tF", daysAgo(34))));
	}

	@Test
	public void alarmsLoadMoreThatFailsKeepsTheRowsAndAsksForThatPageAgain() {
		AlarmTypeListActivity types = open(loginAsDemo(), R.id.ll_alarm, AlarmTypeListActivity.class);
		XListView typeList = (XListView) types.findViewById(R.id.search_list);
		assertTrue(waitFor(() -> rows(typeList) == 6, 10000));
		int count = Integer.parseInt(text(row(typeList, 0), R.id.tv_count));
		tapRow(typeList, 0);
		AlarmListActivity speeding = next(types, AlarmListActivity.class);
		XListView many = (XListView) speeding.findViewById(R.id.search_list);
		assertTrue(waitFor(() -> rows(many) == 20, 10000));
		// The helper loadMoreFailsThenComes drives a failing page load and its retry on this list,
		// given the full count.
		loadMoreFailsThenComes(many, count);
	}

	@Test
	public void alarmWithoutPositionOpensWithoutMarker() {
		AlarmTypeListActivity types = open(loginAsDemo(), R.id.ll_alarm, AlarmTypeListActivity.class);
		XListView typeList = (XListView) types.findViewById(R.id.search_list);
		assertTrue(waitFor(() -> rows(typeList) == 6, 10000));
		// a towing alarm the device sent without a fix: no latitude or longitude
		tapRow(typeList, 5);
		AlarmListActivity alarms = next(types, AlarmListActivity.class);
		XListView list = (XListView) alarms.findViewById(R.id.search_list);
		assertTrue(waitFor(() -> rows(list) == 1, 10000));
		tapRow(list, 0);
		AlarmActivity alarm = next(alarms, AlarmActivity.class);
		assertEquals("拖车报警详情", text(alarm, R.id.tv_title));
		// With no position, no marker is placed, and tapping the car button leaves the screen
		// open.
		assertTrue(markers(map(alarm, R.id.map)).isEmpty());
		click(alarm, R.id.iv_car);
		assertFalse(alarm.isFinishing());

		// the system ends the app's process in the background and brings the alarm back: it closes
		AlarmActivity.info = null;
		ActivityController<AlarmActivity> again = Robolectric.buildActivity(AlarmActivity.class, alarm.getIntent())
				.create(new Bundle());
		assertTrue(again.get().isFinishing());
		// The recreated screen is destroyed so it does not outlive the test.
		again.destroy();
	}

	/** The phone finds itself here, and the app keeps the position. */
	private static void at(double lat, double lng) {
		fix(lat, lng);
		SpBiz sp = new SpBiz(app());
		// The check compares String.valueOf(lat) with SpBiz.getLat, so the stored text must match
		// Double's string form, e.g. 22.54.
		assertTrue("position not kept", waitFor(() -> String.valueOf(lat).equals(sp.getLat()), 5000));
	}

	@Test
	public void gasStationsNearbyOnListAndMapOneInDetailCalledAndNavigatedTo() {
		MainFragmentActivity main = loginAsDemo();
		// The fix is set before the list opens, because the list searches around it.
		at(22.54, 114.06);
		AkeyCallNearLActivity near = open(main, R.id.ll_find_gas_station, AkeyCallNearLActivity.class);
		XListView list = (XListView) near.findViewById(R.id.search_list);
		// six within 5 km, nearest first
		assertTrue(waitFor(() -> rows(list) == 6, 10000));
		assertEquals("附近加油站信息", text(near, R.id.tv_title));
		View first = row(list, 0);
		// Rows are numbered from 1 and show the distance in km to two decimals, e.g. 0.41km.
		assertEquals("1", text(first, R.id.bt_near_lonub));
		assertEquals("福华路加油站", text(first, R.id.tv_near_title));
		assertEquals("福田区福华三路与益田路交汇处", text(first, R.id.tv_near_adress));
		assertEquals("0.41km", text(first, R.id.tv_near_km));
		assertEquals("深南加油站", text(row(list, 1), R.id.tv_near_title));
		assertEquals("0.53km", text(row(list, 1), R.id.tv_near_km));

		// on the map: a pin each, all in view; a pin opens its place
		PoiSearchDemo onMap = open(near, R.id.fl_title_right, PoiSearchDemo.class);
		BaiduMap map = map(onMap, R.id.map);
		List<Marker> pins = markers(map);
		// Six places give six pins, and the first pin is the nearest station.
		assertEquals(6, pins.size());
		assertAt(new LatLng(22.5368, 114.0581), pins.get(0).getPosition());
		LatLng centre = map.getMapStatus().target;
		// A camera centre inside this box around the fix shows the map was fitted to the pins.
		assertTrue(centre.latitude > 22.52 && centre.latitude < 22.56 && centre.longitude > 114.02 && centre.longitude < 114.08);
		// A pin opens the nav screen for its place, with the phone's stored fix as the start.
		map.performMarkerClick(pins.get(1));
		NavActivity pin = next(onMap, NavActivity.class);
		assertEquals("深南加油站", text(pin, R.id.tv_nav_endadressname));
		assertEquals(22.54, pin.getIntent().getDoubleExtra("pref_nav_startadressre_lat_w", 0), 1e-9);
		assertEquals(114.06, pin.getIntent().getDoubleExtra("pref_nav_startadressre_lat_j", 0), 1e-9);

		// the first row in detail: address, phones, hours, tags
		first.findViewById(R.id.ll_near_detail).performClick();
		NavActivity nav = next(near, NavActivity.class);
		assertEquals("详情", text(nav, R.id.tv_title));
		assertEquals("福华路加油站", text(nav, R.id.tv_nav_endadressname));
		assertEquals("福田区福华三路与益田路交汇处", text(nav, R.id.tv_nav_endadress));
		// The place's two phone numbers show joined by a comma.
		assertEquals("0755-01100002,0755-01100012", text(nav, R.id.tv_poi_phone));
		assertEquals("00:00-24:00", text(nav, R.id.tv_poi_shophours));
		LinearLayout tags = (LinearLayout) nav.findViewById(R.id.ll_list);
		assertEquals(3, tags.getChildCount());
		assertEquals("便利店", text(tags.getChildAt(2), R.id.tv_tag_name));

		// call one of its two numbers
		click(nav, R.id.ll_entenr_call);
		ListView phones = (ListView) dialog().findViewById(R.id.lv_phone);
		assertEquals(2, phones.getAdapter().getCount());
		// Clicking item 1 picks the second number, which starts ACTION_CALL for it.
		phones.performItemClick(phones.getAdapter().getView(1, null, phones), 1, 1);
		Intent call = shadowOf(nav).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0755-01100012", call.getDataString());

		// the way there with the map app
		install("com.baidu.BaiduMap");
		// With the map package installed, choosing it sends a route intent with destination and
		// origin latlng parameters.
		click(nav, R.id.ll_entenr_nav);
		dialog().findViewById(R.id.baidu_map).performClick();
		Intent route = shadowOf(nav).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		String to = route.getData().getQueryParameter("destination");
		// Only the part before "|" is checked.
		assertTrue(to, to.startsWith("latlng:22.5368,114.0581|"));
		// from where the phone is
		String from = route.getData().getQueryParameter("origin");
		assertTrue(from, from.startsWith("latlng:22.54,114.06|"));
	}

	@Test
	public void placesNeedAPositionMayBeNoneAndComeTenAPage() {
		MainFragmentActivity main = loginAsDemo();
		// With no stored fix, the parking tile only shows a toast and starts nothing.
		click(main, R.id.fl_looking_parking_lot);
		assertTrue(toastShown("定位请求中，稍后再试..."));
		assertNull(shadowOf(main).getNextStartedActivity());

		// far from every place known
		at(39.9, 116.4);
		// This fix lies far from every place, so the list comes back empty.
		AkeyCallNearLActivity none = open(main, R.id.fl_looking_parking_lot, AkeyCallNearLActivity.class);
		assertTrue(waitFor(() -> visible(none, R.id.ll_search_empty), 10000));
		assertEquals(0, rows((ListView) none.findViewById(R.id.search_list)));

		// twelve car parks around Futian, ten a page; a page with nothing more keeps the rows
		at(22.54, 114.06);
		AkeyCallNearLActivity near = open(main, R.id.fl_looking_parking_lot, AkeyCallNearLActivity.class);
		XListView list = (XListView) near.findViewById(R.id.search_list);
		// A page holds ten here: the first load shows ten rows, and the footer loads the last two.
		assertTrue(waitFor(() -> rows(list) == 10, 10000));
		View more = list.findViewById(R.id.tv_xlistview_footer);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertTrue(waitFor(() -> rows(list) == 12, 10000));
		assertEquals("12", text(row(list, 11), R.id.bt_near_lonub));
		// One more load with nothing left hides the footer but keeps all twelve rows and the list
		// visible.
		more.performClick();
		assertTrue(waitFor(() -> more.getVisibility() == View.GONE, 10000));
		assertEquals(12, rows(list));
		assertTrue(visible(near, R.id.search_list));
	}
}
