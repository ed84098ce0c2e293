/*
 * Tests for the Me tab: the share dialog with each target, with results reported as toasts, and
 * the version check. That check is run from the tab and also runs by itself 5 s after a main
 * screen opens, through to the install intent for the downloaded package. me() selects the tab and
 * returns its view. share() opens the dialog, taps one target and checks that the dialog closed.
 */
package com.jalnovo.carassistant.mainscreen;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.MeFragment;
import com.jalnovo.carassistant.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import platform.PlatformServer;

/** The Me tab's share and version check, and the version check that runs 5 s after the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/**
	 * Each test runs inside the rule built by the fixture's newRun.
	 */
	@Rule
	public final TestRule run = newRun();

	private static View me(MainFragmentActivity main) {
		main.findViewById(R.id.main_foot_btn_me).performClick();
		return tab(main, MeFragment.class);
	}

	/**
	 * Taps the target with the given view id; the 200 ms wait gives what the tap starts time to
	 * run before the caller checks the toasts.
	 */
	private static void share(View me, int choice) {
		me.findViewById(R.id.ll_me_share).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(choice).performClick();
		assertFalse(d.isShowing());
		waitFor(() -> false, 200);
	}

	@Test
	public void shareReportsWhatEachServiceAnswers() {
		// Whether the card path existed is noted, so the finally block removes it only when the
		// test created it.
		File card = new File("/mnt/sdcard");
		boolean hadCard = card.exists();
		try {
			MainFragmentActivity main = loginAsDemo();
			View me = me(main);
			// No client apps are installed yet, so the first two targets each end in a failure
			// toast.
			share(me, R.id.tv_wc);
			assertTrue(toastShown("您还未安装微信客户端"));
			share(me, R.id.tv_qq);
			assertTrue(toastShown("分享出错"));

			// with QQ on the phone the share goes to it, and the app reports what QQ answers
			ResolveInfo qq = new ResolveInfo();
			qq.activityInfo = new ActivityInfo();
			qq.activityInfo.packageName = "com.tencent.mobileqq";
			qq.activityInfo.name = "com.tencent.open.agent.AgentActivity";
			// Registering an activity for the client's share URI with the package manager makes
			// the app see the client as installed and send the share to it.
			shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
					Uri.parse("mqqapi://share/to_fri?src_type=app&app_id=QQ_APP_ID_PLACEHOLDER"))
					.setPackage("com.tencent.mobileqq"), qq);
			ShadowActivity screen = shadowOf(main);
			share(me, R.id.tv_qz);
			ShadowActivity.IntentForResult toQq = screen.getNextStartedActivityForResult();
			assertEquals("远程控车app-驾车必备", toQq.intent.getStringExtra("title"));
			// RESULT_OK delivered back to the main screen must give the success toast;
			// RESULT_CANCELED below gives the cancel one.
			screen.receiveResult(toQq.intent, Activity.RESULT_OK, new Intent());
			assertTrue(toastShown("分享成功"));
			share(me, R.id.tv_qq);
			screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			assertTrue(toastShown("取消分享"));
		} finally {
			// the QQ share writes its image to the phone's card path, here the host's
			if (!hadCard) {
				// Files are deleted innermost first, because File.delete removes a directory only
				// when it is empty.
				new File(card, "iov/shareimage.png").delete();
				new File(card, "iov").delete();
				card.delete();
			}
		}
	}

	@Test
	public void versionCheckFindsTheLatestAndInstallsANewerOne() throws Exception {
		MainFragmentActivity main = loginAsDemo();
		// After 5 s with no dialog, the automatic check stays silent while the app is on the
		// latest version.
		later(5000);
		assertEquals("", dialogText());
		me(main).findViewById(R.id.ll_me_update).performClick();
		// The manual check reports 1.0 as the latest version.
		assertTrue(waitFor(() -> dialogText().contains("当前已是最新版本：1.0"), 10000));
		press("确认");

		// a newer version on the platform: the main screen opened next finds it after 5 s
		PlatformServer.setLatestVersion("1.1", "1.1", "修复已知问题");
		// Only a main screen opened after the newer version is set runs the automatic check
		// against it, 5 s after opening.
		MainFragmentActivity next = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		later(5000);
		assertTrue(waitFor(() -> dialogText().contains("发现新版本: 1.1"), 10000));
		assertTrue(dialogText().contains("修复已知问题"));
		press("升级");
		Intent[] install = new Intent[1];
		// A one-element array holds the intent, because the lambda cannot assign a local variable.
		assertTrue(waitFor(() -> (install[0] = shadowOf(next).getNextStartedActivity()) != null, 10000));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The APK is offered through the app's content provider with read permission granted, not
		// as a file path.
		assertEquals("com.jalnovo.carassistant.provider", install[0].getData().getAuthority());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		File apk = new File(Environment.getExternalStorageDirectory(), "car_lov.apk");
		byte[] saved = Files.readAllBytes(apk.toPath());
		// The saved file must start with the zip signature, showing a real archive was downloaded.
		assertEquals("PK", new String(saved, 0, 2, "ISO-8859-1"));
		// The content path puts the file under the external root as /external/car_lov.apk.
		assertEquals("/external/car_lov.apk", install[0].getData().getPath());
		// Starting the install finishes the main screen.
		assertTrue(next.isFinishing());
	}
}
