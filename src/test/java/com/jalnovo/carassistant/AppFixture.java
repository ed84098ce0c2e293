package com.jalnovo.carassistant;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.carassistant.activity.LoginActivity;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.UserBiz;
import com.jalnovo.carassistant.dal.MySQLiteOpenHelper;
import com.jalnovo.carassistant.service.MQTTService;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * What the tests and the start share: the broker and the platform stand-in on this machine (at the
 * addresses of the carassistant.* system properties), the host's part of binding the MQTT
 * services, logging in as the demo account, and reading what a screen shows.
 */
public final class AppFixture {
	public static final String DEMO_PHONE = "13800138000";
	public static final String DEMO_PASSWORD = "123456";
	private static Process broker;

	private AppFixture() {
	}

	/** Starts mosquitto (unless one already listens) and the platform stand-in, once per run. */
	public static synchronized void startServers() throws Exception {
		URI mqtt = URI.create(System.getProperty("carassistant.mqtt.host"));
		if (broker == null && !listening(mqtt.getPort())) {
			String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
			broker = new ProcessBuilder(exe, "-p", String.valueOf(mqtt.getPort())).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
			for (int i = 0; i < 100 && !listening(mqtt.getPort()); i++) {
				Thread.sleep(50);
			}
		}
		URI platform = URI.create(System.getProperty("carassistant.platform.url"));
		PlatformServer.stop();
		PlatformServer.start(platform.getPort(), mqtt.toString());
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void grantPermissions() {
		shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/**
	 * The host's part of the MQTT services: where Android would create and bind Paho's MqttService
	 * and the app's MQTTService, Robolectric creates them and hands their binders to bindService.
	 */
	public static void hostMqttServices() {
		MqttService paho = Robolectric.setupService(MqttService.class);
		ComponentName pahoName = new ComponentName(app(), MqttService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(pahoName), pahoName,
				paho.onBind(new Intent()));
		MQTTService mqtt = Robolectric.setupService(MQTTService.class);
		ComponentName mqttName = new ComponentName(app(), MQTTService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), MQTTService.class), mqttName,
				mqtt.onBind(new Intent()));
	}

	/**
	 * What the end of an app's process does, for this test's app and for any an earlier test left: their token
	 * and heartbeat timers stop and the singletons go. Otherwise a test's app shares them with the apps before
	 * it: they keep the first app's context, database and preferences (and its token), and old timers share the
	 * heartbeat's static counters.
	 */
	public static void endProcess() throws Exception {
		// a command still waiting for its result stops waiting (its 10 s timer would toast into a later test)
		app().sendBroadcast(new Intent("com.jalnovo.carassistant.ACTION_OPER_RESULT"));
		shadowOf(Looper.getMainLooper()).idle();
		List<Object> apps = new ArrayList<Object>();
		apps.add(TApplication.getInstance());
		for (Class<?> c : new Class<?>[] {CarInfoBiz.class, UserBiz.class}) {
			Object single = field(c, "instance").get(null);
			if (single != null) {
				apps.add(field(c, "context").get(single));
			}
			field(c, "instance").set(null, null);
		}
		field(MySQLiteOpenHelper.class, "instance").set(null, null);
		field(CarInfoBiz.class, "spBiz").set(null, null);
		for (Object app : apps) {
			for (String name : new String[] {"heartTimer", "tokenTimer"}) {
				Timer t = app == null ? null : (Timer) field(TApplication.class, name).get(app);
				if (t != null) {
					t.cancel();
				}
			}
		}
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The activity started next by {@code from}, created and resumed; null when none was started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		return c.setup().get();
	}

	/** Logs in as the demo account from the login screen and opens the main screen with its car list loaded. */
	public static MainFragmentActivity loginAsDemo() {
		grantPermissions();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_user, DEMO_PHONE);
		type(login, R.id.login_et_pwd, DEMO_PASSWORD);
		click(login, R.id.login_btn_submit);
		final List<Intent> started = new ArrayList<Intent>();
		if (!waitFor(() -> {
			Intent i = shadowOf(login).getNextStartedActivity();
			if (i != null) {
				started.add(i);
			}
			return !started.isEmpty();
		}, 10000)) {
			throw new AssertionError("login did not open the main screen: " + latestToast());
		}
		hostMqttServices();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, started.get(0)).setup().get();
		if (!waitFor(() -> CarInfoBiz.getInstance().getCurrentCarInfo() != null, 10000)) {
			throw new AssertionError("car list not loaded: " + latestToast());
		}
		return main;
	}

	/** The text of the latest toast, plain or with the app's own view. */
	public static String latestToast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null) {
			return texts(t.getView());
		}
		return ShadowToast.getTextOfLatestToast();
	}

	public static boolean toastShown(String text) {
		if (ShadowToast.showedToast(text)) {
			return true;
		}
		for (Toast t : shadowOf(app()).getShownToasts()) {
			if (t.getView() != null && texts(t.getView()).contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The visible texts of a screen, one line each. */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
