package com.jalnovo.carassistant;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovo.carassistant.activity.LoginActivity;
import com.jalnovo.carassistant.biz.CarInfoBiz;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.biz.UserBiz;
import com.jalnovo.carassistant.dal.MySQLiteOpenHelper;
import com.jalnovo.carassistant.net.NetHelp;
import com.jalnovo.carassistant.net.NetImp;
import com.jalnovo.carassistant.service.MQTTService;
import com.jalnovo.carassistant.view.XListView;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttService;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * What the tests and the start share: the broker and the platform stand-in on this machine (at the
 * addresses of the carassistant.* system properties), the host's part of binding the MQTT
 * services and of handing results and focus between screens, logging in, and reading what a
 * screen, its lists and dialogs show.
 */
public final class AppFixture {
	public static final String DEMO_PHONE = "13800138000";
	public static final String DEMO_PASSWORD = "123456";
	private static Process broker;
	private static MQTTService mqttService;
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	private AppFixture() {
	}

	/** Starts mosquitto (unless one already listens) and the platform stand-in, once per run. */
	public static synchronized void startServers() throws Exception {
		URI mqtt = URI.create(System.getProperty("carassistant.mqtt.host"));
		// A broker already on the port is reused, and a broker is started at most once per run.
		if (broker == null && !listening(mqtt.getPort())) {
			// If mosquitto is not at the system path, it is looked up on the PATH.
			String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
			broker = new ProcessBuilder(exe, "-p", String.valueOf(mqtt.getPort())).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
			// This waits at most 100 × 50 ms = 5 s, and goes on even if the broker never listens.
			for (int i = 0; i < 100 && !listening(mqtt.getPort()); i++) {
				Thread.sleep(50);
			}
		}
		URI platform = URI.create(System.getProperty("carassistant.platform.url"));
		PlatformServer.stop();
		PlatformServer.start(platform.getPort(), mqtt.toString());
	}

	private static boolean listening(int port) {
		// A connection that succeeds means something listens; any failure counts as a free port.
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
		// Any earlier MQTTService ends first, so only one holds a broker connection.
		endMqttService();
		MqttService paho = Robolectric.setupService(MqttService.class);
		ComponentName pahoName = new ComponentName(app(), MqttService.class);
		// The binder is handed only to a bindService with an intent matching this one.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(pahoName), pahoName,
				paho.onBind(new Intent()));
		MQTTService mqtt = mqttService = Robolectric.setupService(MQTTService.class);
		ComponentName mqttName = new ComponentName(app(), MQTTService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), MQTTService.class), mqttName,
				mqtt.onBind(new Intent()));
	}

	/**
	 * The app's MQTTService ends, with its broker connection, when its process ends or another takes its place.
	 * A connect still under way is let finish first: Paho's disconnect passes over a client not yet connected,
	 * which would then stay connected (and reconnect) beside the next test's.
	 */
	private static void endMqttService() {
		if (mqttService != null) {
			MqttAndroidClient client;
			try {
				// client is a static field of MQTTService.
				client = (MqttAndroidClient) field(MQTTService.class, "client").get(null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// This waits at most 5 s; after that the service is ended anyway.
			waitFor(() -> client == null || client.isConnected(), 5000);
			mqttService.onDestroy();
			mqttService = null;
		}
	}

	/**
	 * Each test as a new run of the app: the servers start afresh (the stand-in reloads its data) and any
	 * earlier app's process is ended before it; its own app's process is ended after it.
	 */
	public static TestRule newRun() {
		return new ExternalResource() {
			@Override
			protected void before() throws Throwable {
				// An earlier test's process is ended here too, in case its own after() did not
				// finish.
				endProcess();
				startServers();
			}

			@Override
			protected void after() {
				try {
					endProcess();
				} catch (Exception e) {
					// after() cannot throw checked exceptions, so the failure is rethrown
					// unchecked.
					throw new IllegalStateException(e);
				}
			}
		};
	}

	/**
	 * What the end of an app's process does, for this test's app and for any an earlier test left: their token
	 * and heartbeat timers stop, their MQTT connection ends and the singletons go. Otherwise a test's app shares them with the apps before
	 * it: they keep the first app's context, database and preferences (and its token), and old timers share the
	 * heartbeat's static counters.
	 */
	public static void endProcess() throws Exception {
		// the screens next() opened are destroyed, so their own timers stop
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (!opened.get(i).get().isDestroyed()) {
				opened.get(i).pause().stop().destroy();
			}
		}
		opened.clear();
		// a command still waiting for its result stops waiting (its 10 s timer would toast into a later test)
		app().sendBroadcast(new Intent("com.jalnovo.carassistant.ACTION_OPER_RESULT"));
		// The loop runs so the broadcast's receivers act before the service ends.
		shadowOf(Looper.getMainLooper()).idle();
		endMqttService();
		List<Object> apps = new ArrayList<Object>();
		// The singletons may hold an earlier app than the current one, so the timers of each app
		// found are cancelled.
		apps.add(TApplication.getInstance());
		for (Class<?> c : new Class<?>[] {CarInfoBiz.class, UserBiz.class}) {
			Object single = field(c, "instance").get(null);
			if (single != null) {
				apps.add(field(c, "context").get(single));
			}
			// The singletons are cleared even when they were already null.
			field(c, "instance").set(null, null);
		}
		field(MySQLiteOpenHelper.class, "instance").set(null, null);
		field(CarInfoBiz.class, "spBiz").set(null, null);
		for (Object app : apps) {
			for (String name : new String[] {"heartTimer", "tokenTimer"}) {
				// Each context found is read as a TApplication; a null one is skipped.
				Timer t = app == null ? null : (Timer) field(TApplication.class, name).get(app);
				if (t != null) {
					t.cancel();
				}
			}
		}
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		// The fields read here are private.
		f.setAccessible(true);
		return f;
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// The condition is checked at least once, even with millis 0, and the main looper runs
			// before each check.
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
				// An interrupt ends the wait with false.
				return false;
			}
		}
	}

	public static void later(long millis) {
		// The looper's clock moves ahead, and delayed tasks due within that time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The activity {@code from} started (now or within 10 s), created and resumed; endProcess() destroys it. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// This waits up to 10 s; getNextStartedActivity then takes the intent off the queue.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// No started screen, or a screen of another class, fails the test.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(type.getSimpleName() + " not started: " + intent);
		}
		// setup() creates, starts and resumes the screen; keeping its controller lets endProcess()
		// destroy it.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** The finished screen's result, handed to the screen that started it, as the host does. */
	public static void handBack(Activity parent, Activity child) {
		if (!child.isFinishing()) {
			// The latest toast usually says why the screen stayed open.
			throw new AssertionError(child.getClass().getSimpleName() + " still open: " + latestToast());
		}
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// This runs the main looper once, so the result is handled before returning.
		waitFor(() -> true, 0);
	}

	/** What the host does when the user comes back to a screen another one covered. */
	public static void comeBack(Activity a) {
		Instrumentation host = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// The screen is paused and resumed without being stopped.
		host.callActivityOnPause(a);
		host.callActivityOnResume(a);
		waitFor(() -> true, 0);
	}

	/** What the app's token refresh does: a new access token for the refresh token it keeps. */
	private static void renewToken() {
		Replies renewed = new Replies();
		// This uses the app's own network classes and the refresh token kept in its preferences.
		// It waits for one reply and does not check what it says.
		new NetImp(app(), new NetHelp(app())).refreshToken(new String[] {new SpBiz(app()).getTokenRefresh()}, renewed);
		renewed.next();
	}

	/**
	 * A load-more while the login has run out fails and keeps the list, its rows and its footer; once the app
	 * renews its login, as its token timer does, load more again brings the next page, {@code rows} in all.
	 */
	public static void loadMoreFailsThenComes(XListView list, int rows) {
		int shown = rows(list);
		View more = list.findViewById(R.id.tv_xlistview_footer);
		PlatformServer.expireAccessTokens();
		// The footer tap starts a load more while every access token has expired.
		more.performClick();
		// Loading must end within 10 s, with the list, its row count and its footer all unchanged.
		if (!waitFor(() -> !list.isLoading(), 10000) || list.getVisibility() != View.VISIBLE || rows(list) != shown
				|| more.getVisibility() != View.VISIBLE) {
			throw new AssertionError("a failed load-more lost the list: " + rows(list) + " rows");
		}
		renewToken();
		more.performClick();
		// rows is the total after the second page, not the size of one page.
		if (!waitFor(() -> rows(list) == rows, 10000)) {
			throw new AssertionError("load more again brought " + rows(list) + " rows, not " + rows);
		}
	}

	/** Logs in as the demo account from the login screen and opens the main screen with its car list loaded. */
	public static MainFragmentActivity loginAsDemo() {
		return loginAs(DEMO_PHONE);
	}

	/** The same with another account of the stand-in's data (they share the demo password). */
	public static MainFragmentActivity loginAs(String phone) {
		grantPermissions();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_user, phone);
		type(login, R.id.login_et_pwd, DEMO_PASSWORD);
		click(login, R.id.login_btn_submit);
		// getNextStartedActivity removes the intent, so it is kept the first time it is seen.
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
		// The services are hosted before the main screen exists, so its bindService finds them.
		hostMqttServices();
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, started.get(0)).setup().get();
		// The main screen counts as ready once a current car is known.
		if (!waitFor(() -> CarInfoBiz.getInstance().getCurrentCarInfo() != null, 10000)) {
			throw new AssertionError("car list not loaded: " + latestToast());
		}
		return main;
	}

	/** the view of the main screen's tab of this fragment type */
	public static View tab(MainFragmentActivity main, Class<? extends Fragment> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	/** picks the car with this number from the car picker the tab's car number opens */
	public static void pickCar(View tab, String carNumber) {
		tab.findViewById(R.id.ll_click_choosecarnumber_showdata).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.item_list);
		int i = rowWith(list, carNumber);
		if (i < 0) {
			throw new AssertionError("no car " + carNumber + " in the picker");
		}
		tapRow(list, i);
		// 600 ms of looper time lets the pick's delayed work run.
		later(600);
	}

	/** The phone's position as Android's location service reports it (network provider). */
	public static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(30);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** posts a form to the platform stand-in and returns its answer, for what another phone of the user does */
	public static String platform(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		// The form is name, value pairs; a trailing name without a value is dropped, and only
		// values are encoded. ("a","1","b","x y") gives a=1&b=x+y.
		for (int i = 0; i + 1 < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("carassistant.platform.url") + path)
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An error status makes getInputStream throw an IOException.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A handler that keeps what it gets, for calls made straight to the app's network classes. */
	public static class Replies extends Handler {
		public final List<Message> messages = new ArrayList<Message>();

		public Replies() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// The message is copied because the looper recycles the original after handleMessage.
			messages.add(Message.obtain(msg));
		}

		/** waits for the next reply and hands it over */
		public Message next() {
			if (!waitFor(() -> !messages.isEmpty(), 10000)) {
				throw new AssertionError("no reply");
			}
			// Replies are handed over oldest first.
			return messages.remove(0);
		}
	}

	/** The text of the latest toast, plain or with the app's own view. */
	public static String latestToast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// A toast with its own view carries its text in that view.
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

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** the texts of the dialog shown last, or "" */
	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that was dismissed or hidden gives "".
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** taps the button with this text on the dialog shown last */
	public static void press(String button) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the positive and negative buttons are looked at; a dialog must have been shown.
		for (int id : new int[] {R.id.btn_dialog_positive, R.id.btn_dialog_negative}) {
			TextView b = (TextView) d.findViewById(id);
			if (button.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + button + " on " + dialogText());
	}

	/** Data rows of a list (its header and footer rows not counted). */
	public static int rows(ListView list) {
		// getCount counts header and footer rows as well; an XListView has one of each.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Data row i (from 0), as the list's adapter makes it now. */
	public static View row(ListView list, int i) {
		// A null convert view makes the adapter build a fresh row; i is moved past the header
		// rows.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** The first data row whose texts contain the text, or -1. */
	public static int rowWith(ListView list, String text) {
		for (int i = 0; i < rows(list); i++) {
			if (texts(row(list, i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	public static void tapRow(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		// The position and id include the header rows, as a real tap passes them.
		list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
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
		// A view that is invisible or gone is skipped, with its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit texts are TextViews too, so their texts are included; empty texts are
		// left out.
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
