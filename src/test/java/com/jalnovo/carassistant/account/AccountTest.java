package com.jalnovo.carassistant.account;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.LoginActivity;
import com.jalnovo.carassistant.activity.LoginPasswordActivity;
import com.jalnovo.carassistant.activity.LoginRegisterActivity;
import com.jalnovo.carassistant.activity.WelcomeActivity;
import com.jalnovo.carassistant.biz.SpBiz;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import platform.PlatformServer;

/** Register, reset the password, token refresh and log out, each from the screen the user starts on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public final TestRule run = newRun();

	@Before
	public void permissions() {
		grantPermissions();
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_find_register);
		LoginRegisterActivity register = next(login, LoginRegisterActivity.class);
		String phone = "13900139000";
		// The phone must have its code typed before the passwords, since the register request
		// sends all three together.
		String code = askCode(register, phone);
		type(register, R.id.login_et_pwd, "abc123");
		type(register, R.id.login_et_repwd, "abc124");
		click(register, R.id.login_btn_relogin);
		assertTrue(latestToast(), toastShown("两次密码不一致！！"));
		assertEquals(code, PlatformServer.lastSmsCode(phone)); // nothing was sent: the code is still unused
		type(register, R.id.login_et_repwd, "abc123");
		click(register, R.id.login_btn_relogin);
		assertTrue(latestToast(), waitFor(() -> toastShown("注册成功，请登录"), 10000));
		// This passes the register screen's result back to the login screen, which fills in the
		// phone that was registered.
		handBack(login, register);
		assertEquals(phone, text(login, R.id.login_et_user));
		assertTrue(logIn(login, "abc123"));
	}

	@Test
	public void resetPasswordWithSmsCodeThenTheNewOneLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_find_password);
		LoginPasswordActivity reset = next(login, LoginPasswordActivity.class);
		askCode(reset, DEMO_PHONE);
		type(reset, R.id.login_et_pwd, "654321");
		type(reset, R.id.login_et_repwd, "654321");
		click(reset, R.id.login_btn_relogin);
		assertTrue(latestToast(), waitFor(() -> toastShown("操作成功，请重新登录"), 10000));
		handBack(login, reset);
		assertEquals(DEMO_PHONE, text(login, R.id.login_et_user));
		assertEquals("", text(login, R.id.login_et_pwd));
		assertTrue(logIn(login, "654321"));
	}

	@Test
	public void refreshStoresNewTokensAndFollowsNewExpiry() throws Exception {
		// a lifetime of 600 s or less leaves the refresh interval at 0: the first tick, 3 s after login, refreshes
		PlatformServer.setTokenLifetime(300);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_user, DEMO_PHONE);
		assertTrue(logIn(login, DEMO_PASSWORD));
		SpBiz sp = new SpBiz(app());
		String access = sp.getTokenAccess();
		String refresh = sp.getTokenRefresh();
		assertEquals(300, sp.getTokenExpireInterval());
		// The lifetime is raised only after login, so the stored interval is still 300 and the
		// first tick refreshes. The tokens it gets back carry 7200 s.
		PlatformServer.setTokenLifetime(7200);
		// Both tokens must change. A refresh that kept the old refresh token would fail here.
		assertTrue(waitFor(() -> !access.equals(sp.getTokenAccess()) && !refresh.equals(sp.getTokenRefresh()), 10000));
		assertEquals(7200, sp.getTokenExpireInterval());
		long expires = Long.parseLong(sp.getTokenExpires());
		// The stored expiry is in milliseconds. It must lie within 10 s of now plus 7,200,000 ms.
		assertTrue(Math.abs(expires - System.currentTimeMillis() - 7200 * 1000L) < 10000);
		// the access token kept is the platform's new one
		assertTrue(platform("/app/car/list", "access_token", sp.getTokenAccess()).contains("\"code\":\"0\""));
		// the interval now follows 7200 s: no refresh on the next ticks
		String renewed = sp.getTokenAccess();
		// A condition that never holds just lets 2.5 s pass, which is long enough for more
		// heartbeat ticks.
		waitFor(() -> false, 2500);
		assertEquals(renewed, sp.getTokenAccess());
	}

	@Test
	public void logOutFromMeTabBackToLoginScreen() {
		MainFragmentActivity main = loginAsDemo();
		click(main, R.id.main_foot_btn_me);
		click(main, R.id.ll_submit_exitlogin);
		press("确认");
		// This lets the delayed work after the confirm run before the login screen is looked for.
		later(600);
		LoginActivity login = next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(new SpBiz(app()).isLogin());
		assertEquals("", text(login, R.id.login_et_user));
		assertTrue(texts(login).contains("登录"));
		// the next launch: the splash goes to the login screen (the guide was seen on the first launch)
		new SpBiz(app()).putBooleanInfo("first_time", false);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The splash moves on only after this delay.
		later(2500);
		assertNotNull(next(welcome, LoginActivity.class));
	}

	/** types the phone, taps "获得验证码" and returns the code the stand-in "sent" */
	private static String askCode(Activity a, String phone) {
		type(a, R.id.login_et_user, phone);
		click(a, R.id.ll_login_yzpwdtext);
		assertTrue(latestToast(), waitFor(() -> toastShown("操作成功，等待接收验证码"), 10000));
		assertTrue(waitFor(() -> text(a, R.id.tv_login_yzpwdtext).matches("\\d+秒"), 3000));
		String code = PlatformServer.lastSmsCode(phone);
		type(a, R.id.et_login_yzpwd, code);
		return code;
	}

	/** types the password, taps 登录; true when the main screen opens, false when an error toast shows */
	private static boolean logIn(LoginActivity login, String password) {
		type(login, R.id.login_et_pwd, password);
		// Toasts from earlier steps are counted now, so only a toast shown after this tap counts
		// as a failed login.
		int toasts = shadowOf(app()).getShownToasts().size();
		click(login, R.id.login_btn_submit);
		// getNextStartedActivity consumes what it returns. The one-slot array keeps the intent the
		// lambda polled, so it can be checked after the wait.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null
				|| shadowOf(app()).getShownToasts().size() > toasts, 10000);
		if (started[0] == null) {
			return false;
		}
		assertEquals(MainFragmentActivity.class.getName(), started[0].getComponent().getClassName());
		return true;
	}
}
