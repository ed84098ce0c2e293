package com.jalnovo.carassistant.media;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.activity.QueryIllegalActivity;
import com.jalnovo.carassistant.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The services tab's violation tile opens the violation page of the setting. */
@RunWith(RobolectricTestRunner.class)
public class IllegalQueryTest {
	@Rule
	public final TestRule run = newRun();

	@Test
	public void servicesTileOpensViolationPageOnceLocated() {
		MainFragmentActivity main = loginAsDemo();
		click(main, R.id.main_foot_btn_assistance);
		// 200 ms for the services tab to appear.
		waitFor(() -> false, 200);

		// no fix yet: the tile asks for one and stays put
		click(main, R.id.fl_illegal_service);
		// Without a location fix, the tile only asks for one and starts nothing.
		assertTrue(toastShown("定位请求中，稍后再试..."));
		assertNull(shadowOf(main).getNextStartedActivity());

		// Feeds a location fix to the app.
		fix(22.5431, 114.0579);
		waitFor(() -> false, 200);

		click(main, R.id.fl_illegal_service);
		QueryIllegalActivity page = next(main, QueryIllegalActivity.class);
		assertNotNull(page);
		assertTrue(texts(page).contains("违章查询"));
		WebView web = (WebView) page.findViewById(R.id.webview);
		// the page of the logged-in user: the demo account's id
		assertEquals(Constants.ILLEGAL_URL + "?userid=10001&usertype=2", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}
}
