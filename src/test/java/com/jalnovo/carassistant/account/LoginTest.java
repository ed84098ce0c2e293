/*
 * Drives the login screen as a user would, each test on its own run from newRun(). The demo
 * account reaches the main screen and SpBiz records the login. An empty password, or a wrong one,
 * keeps the user on the login screen with a toast and no stored login. Each terms link opens
 * ClauseActivity on its own page.
 */
package com.jalnovo.carassistant.account;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.ClauseActivity;
import com.jalnovo.carassistant.activity.LoginActivity;
import com.jalnovo.carassistant.biz.SpBiz;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public final TestRule run = newRun();

	@Test
	public void demoAccountReachesMainScreen() {
		MainFragmentActivity main = loginAsDemo();
		// The result is ignored: this is a plain one-second pause so the main screen can fill in
		// the driver's name and plate before its texts are read.
		waitFor(() -> false, 1000);
		String screen = texts(main);
		assertTrue(screen, screen.contains("老陈") && screen.contains("粤B8A8K8"));
		assertTrue(new SpBiz(app()).isLogin());
		assertEquals(DEMO_PHONE, new SpBiz(app()).getLoginName());
	}

	@Test
	public void emptyFieldAndWrongPasswordStayOnLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_user, DEMO_PHONE);
		// Only the phone is typed, so the password is empty; the refusal toast is checked at once,
		// without waiting.
		click(login, R.id.login_btn_submit);
		assertTrue(latestToast(), toastShown("帐号和密码不能为空！"));
		type(login, R.id.login_et_pwd, "654321");
		click(login, R.id.login_btn_submit);
		assertTrue(latestToast(), waitFor(() -> toastShown("获取令牌码失败:用户名或密码错误"), 10000));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(new SpBiz(app()).isLogin());
	}

	@Test
	public void termsPagesOpenFromLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_clause);
		ClauseActivity terms = next(login, ClauseActivity.class);
		assertTrue(texts(terms), texts(terms).contains("服务条款"));
		click(terms, R.id.btn_left);
		// Back only finishes the terms screen, so the login screen is still there for the second
		// link.
		assertTrue(terms.isFinishing());
		click(login, R.id.tv_user);
		ClauseActivity agreement = next(login, ClauseActivity.class);
		assertTrue(texts(agreement), texts(agreement).contains("用户协议"));
	}
}
