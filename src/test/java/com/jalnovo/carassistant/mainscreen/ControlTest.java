package com.jalnovo.carassistant.mainscreen;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalnovo.carassistant.ControlFragment;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.TimerHeartBeat;
import com.jalnovo.carassistant.activity.AlarmActivity;
import com.jalnovo.carassistant.biz.SpBiz;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import platform.PlatformServer;

/** The control tab: remote commands and their results over MQTT, the car's status, alarms pushed over MQTT. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
	@Rule
	public final TestRule run = newRun();

	/**
	 * The control tab's root view, set by open; every test but the alarm one calls open before
	 * using it.
	 */
	private View c;

	/** logs in and waits for the car's first status, which lets commands go */
	private void open() {
		c = tab(loginAsDemo(), ControlFragment.class);
		// base info (GPS) and status bits (the lock) come in two answers
		assertTrue(waitFor(() -> texts(c).contains("GPS已定位") && c.findViewById(R.id.ib_lock).isSelected(), 10000));
	}

	private boolean shown(int id) {
		// True only for VISIBLE; both INVISIBLE and GONE count as hidden.
		return c.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void command(int button, String name) {
		c.findViewById(button).performClick();
		// Each command gives two toasts: one when it is sent, one when its result comes back over
		// MQTT.
		assertTrue(name, waitFor(() -> toastShown(name + "命令已发送"), 10000));
		assertTrue(name, waitFor(() -> toastShown(name + "成功"), 10000));
	}

	@Test
	public void remoteCommandsGetTheirResultsOverMqtt() {
		open();
		// each result (msgtype 5) sets the button, and the device's new status (msgtype 7) the car's picture
		command(R.id.ib_unlock, "开锁");
		assertTrue(c.findViewById(R.id.ib_unlock).isSelected());
		assertFalse(c.findViewById(R.id.ib_lock).isSelected());
		// The application's SoundPool is shadowed to check which sound resource each result
		// played.
		ShadowSoundPool sounds = shadowOf(TApplication.getInstance().sp);
		assertTrue(sounds.wasResourcePlayed(R.raw.v_unlock_success));
		assertTrue(waitFor(() -> shown(R.id.iv_car_unlock) && !shown(R.id.iv_car_lock), 5000));
		command(R.id.ib_lock, "关锁");
		assertTrue(c.findViewById(R.id.ib_lock).isSelected());
		command(R.id.ib_trunk, "尾箱开启");
		assertTrue(c.findViewById(R.id.ib_trunk).isSelected());
		assertTrue(waitFor(() -> shown(R.id.iv_car_trunk_open) && !shown(R.id.iv_car_trunk_close), 5000));
		c.findViewById(R.id.ib_trunk).performClick();
		// A second tap on the open trunk gets the 尾箱已开启 toast instead of a new command toast.
		assertTrue(toastShown("尾箱已开启"));
		command(R.id.ib_find, "寻车");
		assertTrue(sounds.wasResourcePlayed(R.raw.v_find));
		assertTrue(waitFor(() -> shown(R.id.iv_car_light), 5000));

		// engine start: the wait time comes from the slider of the dialog
		c.findViewById(R.id.ib_engine).performClick();
		// The engine dialog opens at a 20-minute wait.
		assertTrue(dialogText().contains("设置等待时长--20分钟"));
		SeekBar slider = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.sb_time);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(slider).getOnSeekBarChangeListener();
		// The listener's start and stop calls around setProgress copy a user's drag; after the
		// stop the dialog reads 10 minutes and SpBiz holds "10".
		drag.onStartTrackingTouch(slider);
		slider.setProgress(10);
		drag.onStopTrackingTouch(slider);
		assertTrue(dialogText().contains("设置等待时长--10分钟"));
		assertEquals("10", new SpBiz(app()).getWaitTime());
		press("确认");
		assertTrue(waitFor(() -> toastShown("启动命令已发送"), 10000));
		assertTrue(waitFor(() -> toastShown("启动成功"), 10000));
		assertTrue(c.findViewById(R.id.ib_engine).isSelected());
		assertTrue(sounds.wasResourcePlayed(R.raw.v_start_success));
		assertTrue(waitFor(() -> shown(R.id.iv_car_engine), 5000));
		// A tap on the running engine sends the stop command, which clears the button.
		command(R.id.ib_engine, "熄火");
		assertFalse(c.findViewById(R.id.ib_engine).isSelected());
	}

	@Test
	public void carStatusComesFromTheHeartbeat() {
		open();
		// the heartbeat's base info and status bits
		assertEquals("46.80", text(c, R.id.tv_reoil));
		assertEquals("31.50", text(c, R.id.tv_temp));
		assertEquals("12.60", text(c, R.id.tv_voltage));
		assertNotEquals("--", text(c, R.id.tv_mileage));
		String addr = text(c, R.id.tv_addr);
		assertFalse(addr, addr.isEmpty() || addr.startsWith("当前定位地址"));
		// The signal icon's drawable level is 4.
		assertEquals(4, ((ImageView) c.findViewById(R.id.iv_sign)).getDrawable().getLevel());
		assertTrue(c.findViewById(R.id.ib_lock).isSelected());
		assertTrue(shown(R.id.iv_car_lock) && !shown(R.id.iv_car_unlock));
		assertTrue(shown(R.id.iv_car_trunk_close) && !shown(R.id.iv_car_trunk_open));
		assertFalse(shown(R.id.iv_car_window));
		assertFalse(shown(R.id.iv_car_light) || shown(R.id.iv_car_engine));
		assertTrue(shown(R.id.iv_car_door_l1_close) && !shown(R.id.iv_car_door_l1_open));
		// the status pushed over MQTT after each command: remoteCommandsGetTheirResultsOverMqtt
	}

	@Test
	public void expiredServiceStopsTheCommand() {
		open();
		// pickCar switches the tab to the second car, whose service has expired.
		pickCar(c, "粤B6Q2M1");
		assertEquals("粤B6Q2M1", text(c, R.id.tv_carnumber));
		c.findViewById(R.id.ib_unlock).performClick();
		assertTrue(dialogText().contains("服务到期提醒"));
		assertTrue(dialogText().contains("您的服务已过期"));
		press("放弃");
		// A fixed 1.5 s pause whose result is ignored, so that any command toast would have time
		// to show.
		waitFor(() -> false, 1500);
		assertFalse(toastShown("开锁命令已发送") || toastShown("开锁失败"));
		// 续费 opens the packages to renew: OrdersServicesTest.expiredServiceIsRenewedFromTheControlTab
	}

	@Test
	public void refusedTokenFailsCommandAndHeartbeat() {
		open();
		PlatformServer.expireAccessTokens();
		c.findViewById(R.id.ib_unlock).performClick();
		assertTrue(latestToast(), waitFor(() -> toastShown("开锁失败:登录已失效，请重新登录"), 10000));
		// the heartbeat's next tick asks for the base info (every 600 ticks)
		TimerHeartBeat.refreshCarBaseInfoCount = TimerHeartBeat.baseInfoRefreshTime;
		assertTrue(waitFor(() -> String.valueOf(latestToast()).startsWith("登录已失效，请重新登录"), 5000));
	}

	@Test
	public void resultThatNeverComesTimesOut() throws Exception {
		open();
		// the device takes the command but its answer never comes
		PlatformServer.setDevicesSilent(true);
		c.findViewById(R.id.ib_lock).performClick();
		assertTrue(waitFor(() -> toastShown("关锁命令已发送"), 10000));
		long sent = System.currentTimeMillis();
		assertTrue(waitFor(() -> toastShown("控制失败，连接超时！"), 15000));
		// The timeout toast comes only after more than 9 s from sending.
		assertTrue(System.currentTimeMillis() - sent > 9000);
		assertFalse(toastShown("关锁成功"));
	}

	@Test
	public void droppedConnectionIsMadeAgain() throws Exception {
		open();
		// the broker drops the app's connection: another client takes its session, then leaves
		MqttClient other = new MqttClient(System.getProperty("carassistant.mqtt.host"), DEMO_PHONE,
				new MemoryPersistence());
		other.connect();
		other.disconnect();
		other.close();
		// the app connects again by itself, and results reach it once more
		waitFor(() -> false, 3000);
		command(R.id.ib_unlock, "开锁");
	}

	@Test
	public void pushedAlarmsNotifyAndEachOpensItsOwnAlarm() throws Exception {
		loginAsDemo();
		NotificationManager nm = app().getSystemService(NotificationManager.class);
		String older = null;
		// Pushes a type-2 alarm up to five times, stopping once a notification shows; older keeps
		// the last message pushed.
		for (int i = 0; i < 5 && shadowOf(nm).size() == 0; i++) {
			older = PlatformServer.pushAlarm("860311000000101", "2");
			waitFor(() -> shadowOf(nm).size() > 0, 2000);
		}
		// Exactly one notification shows for the type-2 alarms.
		assertEquals(1, shadowOf(nm).size());
		PlatformServer.pushAlarm("860311000000101", "5");
		assertTrue(waitFor(() -> shadowOf(nm).size() == 2, 5000));
		// The pushed message's data part gives the alarm's name and address for the checks below.
		JSONObject alarm = new JSONObject(older).getJSONObject("data");
		assertEquals("震动报警", alarm.getString("alarmname"));
		Notification n = null;
		for (Notification each : shadowOf(nm).getAllNotifications()) {
			assertEquals("粤B8A8K8", each.extras.getString(Notification.EXTRA_TITLE));
			// Android 8 and later drop a notification without a channel
			assertNotNull(nm.getNotificationChannel(each.getChannelId()));
			if ("震动报警".equals(each.extras.getString(Notification.EXTRA_TEXT))) {
				n = each;
			}
		}

		// Sending the vibration alarm's content intent starts AlarmActivity, which is then built
		// with that same intent.
		n.contentIntent.send();
		Intent tap = shadowOf(app()).getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), tap.getComponent().getClassName());
		AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, tap).setup().get();
		assertTrue(texts(screen).contains("震动报警详情"));
		assertTrue(texts(screen).contains(alarm.getString("address")));
		// Opening the vibration alarm removes its notification and leaves only the collision one.
		assertEquals(1, shadowOf(nm).size());
		assertEquals("碰撞报警", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
	}
}
