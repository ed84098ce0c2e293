/*
 * Robolectric tests that log in as the demo account and drive the main screen. They cover which
 * pager page each footer button selects, how picking a car changes the control button and the car
 * tab, and the car tab's monthly figures and banner. They also cover what the screen does without
 * a platform or with no car bound, and how the Bluetooth screen opens. Several tests first change
 * the platform's data by adding or deleting cars or stopping the server. They then build a fresh
 * MainFragmentActivity so that its start sees the change. Asynchronous answers are awaited with
 * waitFor and a timeout in milliseconds.
 */
package com.jalnovo.carassistant.mainscreen;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalnovo.carassistant.CarFragment;
import com.jalnovo.carassistant.ControlFragment;
import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.AddCarActivity;
import com.jalnovo.carassistant.activity.BleActivity;
import com.jalnovo.carassistant.biz.ADBiz;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.model.ADEntity;
import com.jalnovo.carassistant.utils.MD5;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import platform.PlatformServer;

/** The main screen's tabs, the car picker, the car tab, the Bluetooth mode screen, and no car bound. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	/**
	 * Each test runs inside the rule built by the fixture's newRun.
	 */
	@Rule
	public final TestRule run = newRun();

	/** a fresh access token of the demo account from the platform */
	private static String demoToken() throws Exception {
		// Posts the demo phone and the MD5 of the demo password to the token endpoint and reads
		// data.access_token from the JSON reply; a missing field makes getJSONObject or getString
		// throw JSONException, which fails the calling test.
		return new JSONObject(platform("/app/token", "loginName", DEMO_PHONE, "passWord", MD5.GetMD5Code(DEMO_PASSWORD)))
				.getJSONObject("data").getString("access_token");
	}

	/**
	 * Each call takes one intent off Robolectric's queue of started activities, so a second call
	 * after a single start returns null.
	 */
	private static String started(MainFragmentActivity main) {
		Intent i = shadowOf(main).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Walks the footer buttons, then adds a second car whose device has no remote control and
	 * switches between it and the demo car to see the control button and both tabs follow the
	 * current car.
	 */
	@Test
	public void tabsAndSwitchingTheCar() throws Exception {
		// the account also has a car whose device (type 3, a camera box) has no remote control
		platform("/app/car/add", "access_token", demoToken(), "terminal", "860311000000105", "carnumber", "粤B2F7H9",
				"color", "2", "carBrandId", "1", "carModelId", "101", "carYearId", "10101");
		// The car is added before logging in, so the main screen opened by the login can list it.
		MainFragmentActivity main = loginAsDemo();
		View controlButton = main.findViewById(R.id.main_foot_btn_control);
		assertEquals(View.VISIBLE, controlButton.getVisibility());
		// The control tab is page 0, and the screen opens on it.
		assertEquals(0, MainFragmentActivity.viewPager.getCurrentItem());
		int[] buttons = {R.id.main_foot_btn_car, R.id.main_foot_btn_assistance, R.id.main_foot_btn_me,
				R.id.main_foot_btn_control};
		// pages[i] is the page expected after clicking buttons[i]: car 1, assistance 2, me 3,
		// control 0; ending on control leaves the pager where it started.
		int[] pages = {1, 2, 3, 0};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(pages[i], MainFragmentActivity.viewPager.getCurrentItem());
		}
		// a swipe to the Me tab marks its button, and back returns to the control tab
		MainFragmentActivity.viewPager.setCurrentItem(3);
		// Setting the page directly, as a swipe would, must still paint the Me button in the
		// pressed colour.
		assertEquals(main.getResources().getColor(R.color.tag_text_press),
				((Button) main.findViewById(R.id.main_foot_btn_me)).getCurrentTextColor());
		// Back from the Me tab is expected to select page 0 again.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, MainFragmentActivity.viewPager.getCurrentItem());

		main.findViewById(R.id.main_foot_btn_car).performClick();
		View car = tab(main, CarFragment.class);
		View control = tab(main, ControlFragment.class);
		pickCar(car, "粤B2F7H9");
		// Picking the camera-box car hides the control button and swaps the car tab's ll_nomal
		// panel for ll_dvr.
		assertEquals(View.GONE, controlButton.getVisibility());
		assertEquals(View.VISIBLE, car.findViewById(R.id.ll_dvr).getVisibility());
		assertEquals(View.GONE, car.findViewById(R.id.ll_nomal).getVisibility());

		// Switching back to the demo car brings back the control button; the CarInfoBiz singleton
		// and the plate fields of both tabs must name it.
		pickCar(car, "粤B6Q2M1");
		assertEquals(View.VISIBLE, controlButton.getVisibility());
		assertEquals("粤B6Q2M1", CarInfoBiz.getInstance().getCurrentCarInfo().getCarNumber());
		assertEquals("粤B6Q2M1", text(car, R.id.tv_carnumber));
		assertEquals("粤B6Q2M1", text(control, R.id.tv_carnumber));
	}

	@Test
	public void carTabShowsTheMonthsDataAndTheDefaultBanner() throws Exception {
		// Compares the car tab's four monthly figures with the platform's month answer for the
		// demo device, each formatted to two decimals, e.g. 123.456 shows as 123.46.
		MainFragmentActivity main = loginAsDemo();
		main.findViewById(R.id.main_foot_btn_car).performClick();
		View car = tab(main, CarFragment.class);
		JSONObject month = new JSONObject(platform("/app/device/month", "access_token", demoToken(), "terminal",
				"860311000000101")).getJSONObject("data");
		String mileage = String.format("%.2f", month.getDouble("mileage"));
		// Only mileage is waited for; the other three figures come in the same answer and are
		// checked at once.
		assertTrue(waitFor(() -> text(car, R.id.tv_mileage).equals(mileage), 10000));
		assertEquals(String.format("%.2f", month.getDouble("monthAlarm")), text(car, R.id.tv_count));
		assertEquals(String.format("%.2f", month.getDouble("monthTripTime")), text(car, R.id.tv_time));
		assertEquals(String.format("%.2f", month.getDouble("monthAvgSpeed")), text(car, R.id.tv_speed));
		// the unread count: MessagesTest; the tiles: the tests of the screens they open

		// no ads in the local table: the three default images, one dot each
		assertEquals(3, ((ViewPager) car.findViewById(R.id.car_vp_ad)).getAdapter().getCount());
		// The dot row under the banner has one child per banner page.
		assertEquals(3, ((LinearLayout) car.findViewById(R.id.ll)).getChildCount());
	}

	@Test
	public void bannerStopsWhenTheMainScreenCloses() {
		loginAsDemo();
		// A second main screen is built by hand so the controller can drive it to destroy; the one
		// the login returned plays no part.
		ActivityController<MainFragmentActivity> screen = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		ViewPager banner = (ViewPager) tab(screen.get(), CarFragment.class).findViewById(R.id.car_vp_ad);
		// The banner reaching page 1 within 5 s shows its timer is running.
		assertTrue(waitFor(() -> banner.getCurrentItem() == 1, 5000));
		screen.pause().stop().destroy();
		// A zero-timeout wait runs before the baseline page is read.
		waitFor(() -> true, 0);
		int shown = banner.getCurrentItem();
		// the timer's next tick is 5 s after the first
		waitFor(() -> false, 5500);
		// 5.5 s covers the next 5 s tick with margin; an unchanged page means the timer stopped
		// with the screen.
		assertEquals(shown, banner.getCurrentItem());
	}

	@Test
	public void mainScreenSaysWhenItCannotReachThePlatform() {
		loginAsDemo();
		// Stopping the server before a new main screen is built makes that screen's requests fail.
		PlatformServer.stop();
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// the car list's failure shows in the app's own toast (the tabs' own calls show plain ones)
		assertTrue(waitFor(() -> shadowOf(app()).getShownToasts().stream()
				.anyMatch(t -> t.getView() != null && texts(t.getView()).contains("网络连接失败，请检查网络")), 10000));
	}

	@Test
	public void bannerShowsTheLocalAdsAndOpensTheirLink() {
		ADEntity ad = new ADEntity();
		// The image url names a packaged drawable by its resource id.
		ad.setUrl("drawable://" + R.drawable.ad_2);
		ad.setPictype(2);
		ad.setLinkPath("http://www.app-share.example/ad");
		ArrayList<ADEntity> ads = new ArrayList<ADEntity>();
		ads.add(ad);
		// The ad is saved to the local ad_info table before login, so the banner shows it instead
		// of the three default images.
		new ADBiz(app()).save(ads, "ad_info");
		MainFragmentActivity main = loginAsDemo();
		ViewPager banner = (ViewPager) tab(main, CarFragment.class).findViewById(R.id.car_vp_ad);
		// One saved ad gives exactly one banner page.
		assertEquals(1, banner.getAdapter().getCount());
		// Tapping the page must start an ACTION_VIEW intent carrying the ad's link.
		banner.getChildAt(0).performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.app-share.example/ad", link.getDataString());
	}

	@Test
	public void withNoCarBoundCommandsAndTilesAskToAddOne() throws Exception {
		// Logging in first leaves the cars in place; both are then deleted on the platform and a
		// new main screen is opened, which finds none.
		loginAsDemo();
		// the user's cars are deleted on another phone; the main screen opens again
		String token = demoToken();
		platform("/app/car/delete", "access_token", token, "id", "1");
		platform("/app/car/delete", "access_token", token, "id", "2");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		View control = tab(main, ControlFragment.class);
		// The control tab's add-car panel appears, and CarInfoBiz then holds no current car.
		assertTrue(waitFor(() -> control.findViewById(R.id.ll_add).getVisibility() == View.VISIBLE, 10000));
		assertNull(CarInfoBiz.getInstance().getCurrentCarInfo());

		// Unlock with no car opens the add-a-car dialog instead of sending a command.
		control.findViewById(R.id.ib_unlock).performClick();
		assertTrue(dialogText().contains("您还未添加绑定车辆设备，请先前往添加绑定"));
		press("前往");
		// Time is moved on 600 ms before reading what started, so a start that follows the
		// dialog's button is caught.
		later(600);
		assertEquals(AddCarActivity.class.getName(), started(main));
		// No unlock toast means the command was never sent.
		assertFalse(toastShown("开锁命令已发送"));

		View car = tab(main, CarFragment.class);
		// With no car, the mileage shows "--" instead of a number.
		assertEquals("--", text(car, R.id.tv_mileage));
		car.findViewById(R.id.ll_location).performClick();
		assertTrue(dialogText().contains("您还未添加绑定车辆设备，请先前往添加绑定"));
		press("取消");
		later(600);
		// Cancel starts nothing, which started() reports as null.
		assertNull(started(main));
	}

	@Test
	public void bluetoothModeOpensFromTheControlTab() {
		MainFragmentActivity main = loginAsDemo();
		// Bluetooth is off at first, so the BLE screen shows its off state and the open button.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		tab(main, ControlFragment.class).findViewById(R.id.ll_bt).performClick();
		BleActivity ble = next(main, BleActivity.class);
		assertTrue(texts(ble).contains("蓝牙未开启"));
		ble.findViewById(R.id.btn_ble_open).performClick();
		ShadowActivity screen = shadowOf(ble);
		// Clicking the open button first asks for BLUETOOTH_CONNECT.
		assertEquals("android.permission.BLUETOOTH_CONNECT", screen.getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
		// The test grants the permission itself and calls onRequestPermissionsResult directly to
		// hand the grant back.
		ble.onRequestPermissionsResult(2, new String[] {"android.permission.BLUETOOTH_CONNECT"},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// After the grant, the screen asks the system to enable Bluetooth with
		// ACTION_REQUEST_ENABLE for a result.
		ShadowActivity.IntentForResult ask = screen.getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		// The adapter is turned on before RESULT_OK arrives, so the screen reads it as on and
		// hides the open button.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		screen.receiveResult(ask.intent, android.app.Activity.RESULT_OK, null);
		assertTrue(texts(ble).contains("蓝牙已开启"));
		assertEquals(View.GONE, ble.findViewById(R.id.btn_ble_open).getVisibility());
	}
}
