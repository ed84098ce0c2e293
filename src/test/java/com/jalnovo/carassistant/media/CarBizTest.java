/*
 * Runs CarBiz's car calls one after another on the demo login, each with the same Replies handler,
 * and takes one Message per call through h.next(), checking its what code and the model it carries
 * in obj or in the data bundle. getCarList's reply also sets the app's current car, checked by
 * identity. The second test hosts CarFragment1 in a bare FragmentActivity and checks its banner,
 * the toasts of tiles that need a device, and that the banner stops advancing once the fragment is
 * removed.
 */
package com.jalnovo.carassistant.media;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;

import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.jalnovo.carassistant.CarFragment1;
import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.CarBiz;
import com.jalnovo.carassistant.model.CarBean;
import com.jalnovo.carassistant.model.CarConditionInfo;
import com.jalnovo.carassistant.model.CarDataEntity;
import com.jalnovo.carassistant.model.CarDetailInfoEntity;
import com.jalnovo.carassistant.model.CarEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/** CarBiz's car calls against the platform stand-in, and CarFragment1 hosted as the app would host it. */
@RunWith(RobolectricTestRunner.class)
public class CarBizTest {
	@Rule
	public final TestRule run = newRun();

	/**
	 * Car id passed as the first element of most calls' string array; the refusal and type-34
	 * cases below use other ids in its place.
	 */
	static final String CAR = "101";

	@SuppressWarnings("unchecked")
	@Test
	public void carCallsHandTheirModels() {
		MainFragmentActivity main = loginAsDemo();
		CarBiz biz = new CarBiz(main);
		Replies h = new Replies();
		// Now minus 86,400,000 ms (24 hours), formatted in Locale.US so the date has ASCII digits;
		// the day and track calls ask for this day, on which the demo car drove.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis() - 86400000L);

		biz.getLastPosition(h, new String[] {CAR}, false);
		Message m = h.next();
		assertEquals(1008, m.what);
		CarEntity last = (CarEntity) m.getData().getSerializable("car");
		assertEquals("粤B8A8K8", last.getCarNumber());
		assertTrue(last.getbLat() > 22 && last.getbLng() > 113);

		biz.getCarList(h, false);
		m = h.next();
		assertEquals(1410, m.what);
		List<CarDetailInfoEntity> cars = (List<CarDetailInfoEntity>) m.obj;
		assertEquals(2, cars.size());
		assertEquals("粤B8A8K8", cars.get(0).getCarnumber());
		assertEquals("860311000000102", cars.get(1).getBoxSerial());
		// assertSame, not assertEquals: the object in the handed list must be the very one held as
		// current car.
		assertSame(cars.get(0), TApplication.getInstance().getCurrentCar());

		biz.getCarList(h, new String[] {"10001", "", "", "", "20", "1"}, false);
		m = h.next();
		assertEquals(1007, m.what);
		CarBean listed = (CarBean) m.obj;
		// The paged form answers with a CarBean whose single page holds both cars, so no next
		// page.
		assertFalse(listed.getData().isHasNextPage());
		assertEquals(2, listed.getData().getResult().size());
		CarBean.Car first = listed.getData().getResult().get(0);
		assertEquals("粤B8A8K8", first.getCarnumber());
		assertEquals("860311000000101", first.getTerminal());
		assertEquals(101, first.getId());
		assertEquals(5, first.getDevicetype());
		assertTrue(Double.parseDouble(first.getBlat()) > 22 && !first.getAddress().isEmpty());

		biz.getCarsLocation(h, new String[] {"", "20", "1", "10001"}, false);
		m = h.next();
		assertEquals(1010, m.what);
		// Cast through List<?> because the bundle's list is not typed as lists of CarEntity; the
		// method's unchecked suppression covers it.
		List<List<CarEntity>> located = (List<List<CarEntity>>) (List<?>) m.getData().getParcelableArrayList("cars_location");
		assertEquals(2, located.get(0).size());

		biz.getCarCondition(h, new String[] {CAR}, false);
		m = h.next();
		assertEquals(1001, m.what);
		assertTrue(m.obj instanceof CarConditionInfo);

		biz.getCarConditionNew(h, new String[] {CAR}, false);
		m = h.next();
		assertEquals(10031001, m.what);
		assertTrue(m.obj instanceof CarConditionInfo);

		biz.getCarDetailInfo(h, new String[] {CAR, "1"}, false);
		m = h.next();
		assertEquals(1306, m.what);
		CarDetailInfoEntity detail = (CarDetailInfoEntity) m.obj;
		assertEquals("LSVAU2180N2183001", detail.getVin());
		assertEquals("大众", detail.getFactory());

		biz.getMonthDataForMain(h, new String[] {DEMO_PHONE, "3", yesterday, CAR}, false);
		m = h.next();
		assertEquals(1416, m.what);
		CarDataEntity day = (CarDataEntity) m.obj;
		assertTrue(day.getMile() > 0 && day.getRuntime() > 0);

		// Same values as getMonthDataForMain in another order, with the same what code; the
		// mileages must agree within 0.001.
		biz.getCarData(h, new String[] {"3", yesterday, CAR, DEMO_PHONE}, false);
		m = h.next();
		assertEquals(1416, m.what);
		assertEquals(day.getMile(), ((CarDataEntity) m.obj).getMile(), 0.001);

		// Date and time go as separate strings; the positions come newest first, checked by
		// comparing the first two createTime strings.
		biz.getHisPosition(h, new String[] {CAR, yesterday, "08:00", yesterday, "09:00"});
		m = h.next();
		assertEquals(1009, m.what);
		List<CarEntity> newestFirst = ((List<List<CarEntity>>) (List<?>) m.getData().getParcelableArrayList("history_position")).get(0);
		assertTrue(newestFirst.size() > 10);
		assertTrue(newestFirst.get(0).getCreateTime().compareTo(newestFirst.get(1).getCreateTime()) > 0);

		// Same hour with joined date-times; the same count and this list's last entry matching
		// getHisPosition's first show the track runs oldest first.
		biz.getHistoryTrack(h, new String[] {CAR, yesterday + " 08:00:00", yesterday + " 09:00:00"});
		m = h.next();
		assertEquals(1009, m.what);
		List<CarEntity> track = ((List<List<CarEntity>>) (List<?>) m.getData().getParcelableArrayList("history_position")).get(0);
		assertEquals(newestFirst.size(), track.size());
		assertEquals(newestFirst.get(0).getCreateTime(), track.get(track.size() - 1).getCreateTime());

		// the platform's refusal reaches the handler as 1002 with its message
		biz.getLastPosition(h, new String[] {"999"}, false);
		m = h.next();
		assertEquals(1002, m.what);
		assertEquals("车辆不存在", m.getData().getString("message"));

		// a type-34 device answers in its own form
		biz.getCarConditionNew(h, new String[] {"104"}, false);
		m = h.next();
		assertEquals(10031004, m.what);
		assertTrue(m.obj instanceof CarConditionInfo);
	}

	@Test
	public void carFragment1HostedShowsBannerAndAsksForDevice() {
		// A plain FragmentActivity with nothing bound to it, so the device-dependent tiles have no
		// device.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CarFragment1()).commitNow();
		// The condition is never true, so this spends the whole 200 ms letting the fragment's
		// posted work run.
		waitFor(() -> false, 200);
		assertTrue(texts(host).contains("爱车"));
		ViewPager banner = (ViewPager) host.findViewById(R.id.car_vp_ad);
		assertEquals(3, banner.getAdapter().getCount());
		// One child in the ll row per banner page, three each.
		assertEquals(3, ((LinearLayout) host.findViewById(R.id.ll)).getChildCount());
		// the banner timer fires at once and moves on one page
		assertTrue(waitFor(() -> banner.getCurrentItem() == 1, 5000));

		click(host, R.id.ll_data);
		assertEquals("绑定设备后才有数据统计", latestToast());
		click(host, R.id.ll_location);
		assertEquals("绑定设备后才有车辆位置", latestToast());

		// taken off its screen, the banner stops turning (the timer's next tick is 6 s after the first)
		host.getSupportFragmentManager().beginTransaction()
				.remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
		waitFor(() -> true, 0);
		int shown = banner.getCurrentItem();
		// 6500 ms outlasts the 6 s tick, so a timer still running would have moved the page from
		// shown.
		waitFor(() -> false, 6500);
		assertEquals(shown, banner.getCurrentItem());
	}
}
