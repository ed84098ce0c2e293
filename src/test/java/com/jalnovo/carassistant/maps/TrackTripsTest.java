package com.jalnovo.carassistant.maps;

import static com.jalnovo.carassistant.AppFixture.*;
import static com.jalnovo.carassistant.maps.Maps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.CarTravelActivity;
import com.jalnovo.carassistant.activity.HistoryTrackActivity;
import com.jalnovo.carassistant.activity.TravelActivity;
import com.jalnovo.carassistant.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Replaying the track of a time range, the trips of a day and one of them on the map. */
@RunWith(RobolectricTestRunner.class)
public class TrackTripsTest {
	@Rule
	public final TestRule run = newRun();

	/**
	 * Every track test starts from the screen as it is after the tv_free tap.
	 */
	private static HistoryTrackActivity openTrack() {
		HistoryTrackActivity track = open(loginAsDemo(), R.id.ll_data, HistoryTrackActivity.class);
		click(track, R.id.tv_free);
		return track;
	}

	/** Picks start and end hour of a day with the time picker, and asks for the track. */
	private static void query(HistoryTrackActivity track, int days, int startHour, int endHour) {
		click(track, R.id.ll_start_time);
		pick(daysAgo(days), startHour, 0);
		click(track, R.id.ll_end_time);
		pick(daysAgo(days), endHour, 0);
		// Only the start field's text is checked, for example start hour 8 gives "<yyyy-MM-dd>
		// 08:00:00".
		assertEquals(String.format("%tF %02d:00:00", daysAgo(days), startHour), text(track, R.id.start_time));
		click(track, R.id.btn_dialog_positive);
	}

	/** The moving car: added after the start, end and stop pins. */
	private static LatLng car(BaiduMap map) {
		List<Marker> markers = markers(map);
		// The car marker exists only once more than three markers are on the map. Before that this
		// returns null, and assertAt fails on it.
		return markers.size() > 3 ? markers.get(markers.size() - 1).getPosition() : null;
	}

	@Test
	public void replayYesterdaysMorningDrive() {
		HistoryTrackActivity track = openTrack();
		query(track, 1, 8, 9);
		assertTrue("no track: " + latestToast(), waitFor(() -> visible(track, R.id.ll_play), 10000));
		assertFalse(visible(track, R.id.ll_choose));
		assertEquals("粤B8A8K8", text(track, R.id.carnum));
		assertEquals("福田区梅林路梅林一村", text(track, R.id.address));
		assertTrue(text(track, R.id.date).endsWith(" 08:05:00"));
		// the drive 08:05-08:41, a position a minute: the line, the start and end pins and where it stopped
		BaiduMap map = map(track, R.id.mapview);
		List<LatLng> line = line(map);
		// 08:05 to 08:41 at one point a minute, both ends included: 36 + 1 = 37 points. The bar's
		// maximum 36 is the last index.
		assertEquals(37, line.size());
		assertEquals(3, markers(map).size());
		SeekBar seek = (SeekBar) track.findViewById(R.id.seekbar);
		assertEquals(36, seek.getMax());

		// play, faster: the car moves along the line
		click(track, R.id.ll_control);
		assertEquals("快", text(track, R.id.speed));
		click(track, R.id.ll_play_stop);
		ImageView icon = (ImageView) track.findViewById(R.id.play);
		assertEquals(R.mipmap.ic_stop, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(waitFor(() -> seek.getProgress() >= 2, 5000));
		// Bar progress is the index into the line, so the car must sit on that point.
		assertAt(line.get(seek.getProgress()), car(map));

		// pause: it stays where it is
		click(track, R.id.ll_play_stop);
		assertEquals(R.mipmap.play, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// With a condition already true and no time, this only gives pending work one turn before
		// the bar is read.
		waitFor(() -> true, 0);
		int paused = seek.getProgress();
		// An always-false condition makes waitFor spend its full 1200 ms, long enough for a
		// running playback to move the bar.
		waitFor(() -> false, 1200);
		assertEquals(paused, seek.getProgress());

		// drag the bar near the end: still paused there
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		// Start and stop tracking bracket setProgress the way a touch drag does.
		drag.onStartTrackingTouch(seek);
		seek.setProgress(30);
		drag.onStopTrackingTouch(seek);
		waitFor(() -> false, 1200);
		assertEquals(30, seek.getProgress());
		// play: it goes on from there to the end, and stops there
		click(track, R.id.ll_play_stop);
		// From 30 to 36 is six steps inside 6000 ms.
		assertTrue(waitFor(() -> seek.getProgress() == 36, 6000));
		assertAt(line.get(36), car(map));
		assertEquals("南山区科苑路深圳湾科技园", text(track, R.id.address));
		assertTrue(text(track, R.id.date).endsWith(" 08:41:00"));
		assertTrue(waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.play, 3000));
		// play again: from the start
		click(track, R.id.ll_play_stop);
		waitFor(() -> true, 0);
		// After playback has ended, play restarts at index 0 instead of staying at 36.
		assertEquals(0, seek.getProgress());
		assertAt(line.get(0), car(map));
	}

	@Test
	public void trackRangeMustEndAfterItStartsAndMayHoldNothing() {
		HistoryTrackActivity track = openTrack();
		// End hour 9 before start hour 10 is refused on the phone, and the choose panel stays
		// open.
		query(track, 1, 10, 9);
		assertTrue(toastShown("开始时间必须在结束时间之前"));
		assertTrue(visible(track, R.id.ll_choose));
		// five days ago the car did not move
		query(track, 5, 0, 23);
		assertTrue(waitFor(() -> toastShown("在这个时间段内无运行轨迹"), 10000));
		assertTrue(visible(track, R.id.ll_choose));
		assertFalse(visible(track, R.id.ll_play));
		assertTrue(map(track, R.id.mapview).getOverlays().isEmpty());
	}

	private static CarTravelActivity openTrips(int days) {
		CarTravelActivity trips = open(loginAsDemo(), R.id.ll_travel, CarTravelActivity.class);
		// today's trips come first: the day's totals show then
		assertTrue(waitFor(() -> !text(trips, R.id.tv_mileage).isEmpty(), 10000));
		click(trips, R.id.ll_date);
		pick(daysAgo(days), 0, 0);
		assertEquals(String.format("%tF", daysAgo(days)), text(trips, R.id.tv_date));
		return trips;
	}

	@Test
	public void yesterdaysTripsAndOneOnTheMap() {
		CarTravelActivity trips = openTrips(1);
		assertEquals("粤B8A8K8", text(trips, R.id.tv_title));
		XListView list = (XListView) trips.findViewById(R.id.search_list);
		// the commute there (08:05-08:41) and back (18:20-19:02)
		assertTrue(waitFor(() -> rows(list) == 2, 10000));
		// "%<td" reuses the previous argument, giving month-day of the same Calendar.
		String md = String.format("%tm-%<td", daysAgo(1));
		View first = row(list, 0);
		assertEquals("福田区梅林路梅林一村", text(first, R.id.tv_start_addr));
		assertEquals(md + " 08:05", text(first, R.id.tv_start_time));
		assertEquals("南山区科苑路深圳湾科技园", text(first, R.id.tv_end_addr));
		assertEquals(md + " 08:41", text(first, R.id.tv_end_time));
		assertTrue(text(first, R.id.tv_hint).matches("里程\\d+\\.\\d\\dKM  用时36分钟  均速\\d+\\.\\d\\dKM/h"));
		assertEquals(md + " 18:20", text(row(list, 1), R.id.tv_start_time));
		// the day's totals: 36 + 42 minutes
		assertEquals("1小时18分钟", text(trips, R.id.tv_time));
		assertTrue(text(trips, R.id.tv_mileage).matches("\\d+\\.\\d\\dKM"));
		assertTrue(text(trips, R.id.tv_speed).matches("\\d+\\.\\d\\dKM/h"));
		// the whole day on one page: nothing more to load
		assertFalse(visible(trips, R.id.tv_search_empty));
		// A GONE footer means there is no further page to load.
		assertEquals(View.GONE, list.findViewById(R.id.tv_xlistview_footer).getVisibility());

		tapRow(list, 0);
		TravelActivity trip = next(trips, TravelActivity.class);
		assertEquals("福田区梅林路梅林一村", text(trip, R.id.tv_start_addr));
		assertEquals(md + " 08:05", text(trip, R.id.tv_start_time));
		assertEquals("南山区科苑路深圳湾科技园", text(trip, R.id.tv_end_addr));
		assertEquals(md + " 08:41", text(trip, R.id.tv_end_time));
		BaiduMap map = map(trip, R.id.map);
		assertEquals(2, markers(map).size());
		assertAt(new LatLng(22.5705, 114.0512), markers(map).get(0).getPosition());
		assertAt(new LatLng(22.5405, 113.9532), markers(map).get(1).getPosition());
		// The map is centred on the end marker.
		assertAt(markers(map).get(1).getPosition(), map.getMapStatus().target);

		// the app's process ends behind the trip; Android brings the trip back from its saved state
		Bundle saved = new Bundle();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnSaveInstanceState(trip, saved);
		// Clearing the static info forces the new activity to use the saved bundle. Otherwise it
		// could pass on the stale static alone.
		TravelActivity.info = null;
		ActivityController<TravelActivity> again = Robolectric.buildActivity(TravelActivity.class, trip.getIntent()).setup(saved);
		assertEquals("福田区梅林路梅林一村", text(again.get(), R.id.tv_start_addr));
		assertEquals(md + " 08:41", text(again.get(), R.id.tv_end_time));
		again.pause().stop().destroy();
	}

	@Test
	public void aBusyDayLoadsMoreAndAnotherDayStartsAtItsFirstPage() {
		// twelve days ago the car made 22 short trips: twenty a page
		CarTravelActivity trips = openTrips(12);
		XListView list = (XListView) trips.findViewById(R.id.search_list);
		// Page size 20: 22 trips give 20 rows, then 2 more on loading.
		assertTrue(waitFor(() -> rows(list) == 20, 10000));
		View more = list.findViewById(R.id.tv_xlistview_footer);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertTrue(waitFor(() -> rows(list) == 22, 10000));
		// after loading more, picking yesterday shows yesterday from its first page
		click(trips, R.id.ll_date);
		pick(daysAgo(1), 0, 0);
		// The new day replaces the 22 rows rather than adding to them.
		assertTrue(waitFor(() -> rows(list) == 2, 10000));
		assertEquals(String.format("%tm-%<td 08:05", daysAgo(1)), text(row(list, 0), R.id.tv_start_time));
	}

	@Test
	public void aDayWithoutTrips() {
		// five days ago the car stood still
		CarTravelActivity trips = openTrips(5);
		assertTrue(waitFor(() -> visible(trips, R.id.tv_search_empty), 10000));
		assertFalse(visible(trips, R.id.search_list));
		// An empty day still shows zeros in the usual formats.
		assertEquals("0.00KM", text(trips, R.id.tv_mileage));
		assertEquals("0分钟", text(trips, R.id.tv_time));
	}
}
