/*
 * Tests the splash screen under Robolectric: the countdown that leads to the guide on first
 * launch, then to the login screen, and automatic login on a later launch. It also covers the
 * permission request, where one denial keeps the splash until the permissions are granted in the
 * settings, as well as the error dialogs for partial platform replies and the skip label. Tests
 * move the countdown on with later(3000), then read which activity the shadow activity says was
 * started next.
 */
package com.jalnovo.carassistant.start;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.IndexSlide;
import com.jalnovo.carassistant.activity.LoginActivity;
import com.jalnovo.carassistant.activity.WelcomeActivity;
import com.jalnovo.carassistant.biz.SpBiz;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The splash screen's countdown, skip, guide on the first launch, and auto-login later. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	/**
	 * Each test runs under the rule newRun returns.
	 */
	@Rule
	public final TestRule run = newRun();

	/**
	 * Permissions are granted before setup so the countdown starts without a request.
	 */
	private static WelcomeActivity launch() {
		grantPermissions();
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	@Test
	public void firstLaunchShowsGuideThenLoginAndLaterLaunchLogsInByItself() {
		WelcomeActivity welcome = launch();
		// peekNextStartedActivity looks without consuming, so the wait for the guide still finds
		// its intent afterwards.
		assertNull("the countdown is still running", shadowOf(welcome).peekNextStartedActivity());
		later(3000);
		IndexSlide guide = next(welcome, IndexSlide.class);
		assertNotNull("a first launch opens the guide", guide);
		click(guide, R.id.btn_index_slide_start);
		assertNotNull(next(guide, LoginActivity.class));
		// The guide clears first_time; the default true means a missing key would fail.
		assertFalse(new SpBiz(guide).getBooleanInfo("first_time", true));

		// loginAsDemo saves a session, so the next launch logs in by itself through the platform,
		// which is why it is awaited.
		loginAsDemo();
		WelcomeActivity again = launch();
		later(3000);
		assertTrue("a saved session logs in by itself", waitFor(() -> {
			Intent i = shadowOf(again).peekNextStartedActivity();
			return i != null && i.getComponent().getClassName().equals(MainFragmentActivity.class.getName());
		}, 10000));
	}

	@Test
	public void missingPermissionsAreAskedForAndOnlyAllGrantedStartTheCountdown() {
		WelcomeActivity denied = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
		// The permission dialog's intent is consumed so that later peeks see only what the app
		// starts.
		shadowOf(denied).getNextStartedActivity(); // the system's permission dialog
		assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
		// The array starts as zeros, which is PERMISSION_GRANTED; only the first answer becomes
		// DENIED (-1). With three permissions that gives [-1, 0, 0].
		int[] answers = new int[asked.requestedPermissions.length];
		answers[0] = PackageManager.PERMISSION_DENIED;
		denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
		assertTrue(dialogText().contains("权限已禁用，请手动开启"));
		later(3000);
		assertNull("a denial keeps the splash", shadowOf(denied).peekNextStartedActivity());

		WelcomeActivity granted = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		asked = shadowOf(granted).getLastRequestedPermission();
		shadowOf(granted).getNextStartedActivity();
		// All zeros means every permission granted.
		granted.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		later(3000);
		assertNotNull("all granted, the countdown runs on", next(granted, IndexSlide.class));

		// the denied one: granted in the system settings, back on the splash the countdown runs on
		press("前往设置");
		// That press starts the settings screen.
		assertNotNull(shadowOf(denied).getNextStartedActivity());
		grantPermissions();
		// Coming back to the splash, it checks the permissions again and lets the countdown run.
		comeBack(denied);
		later(3000);
		assertNotNull("granted in the settings, the countdown runs on", next(denied, IndexSlide.class));
	}

	@Test
	public void aTokenOrLoginReplyLackingAFieldShowsTheErrorDialog() throws Exception {
		// handler is a private field, read by reflection.
		Field handler = WelcomeActivity.class.getDeclaredField("handler");
		handler.setAccessible(true);
		// Each row holds a message code, a JSON reply with unquoted keys and single quotes, which
		// org.json accepts, and the dialog text expected.
		String[][] replies = {{"1002001", "{code:'0',data:{access_token:'a',refresh_token:'r'}}", "获取令牌失败：服务器异常"},
				{"1005", "{code:'0',data:{clientUserInfo:{loginName:'" + DEMO_PHONE + "'}}}", "登录失败：服务器异常"}};
		for (String[] r : replies) {
			WelcomeActivity welcome = launch();
			// the platform's reply, handed to the splash's handler as NetImp does
			((Handler) handler.get(welcome)).obtainMessage(Integer.parseInt(r[0]), new JSONObject(r[1])).sendToTarget();
			later(600);
			assertTrue("no dialog: " + dialogText(), dialogText().contains(r[2]));
		}
	}

	@Test
	public void skipLabelSkipsTheCountdown() {
		WelcomeActivity welcome = launch();
		assertTrue(texts(welcome).contains("跳过"));
		click(welcome, R.id.next);
		// Idling the main looper runs what the skip posted before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("skipping leaves the splash at once", next(welcome, IndexSlide.class));
	}
}
