package com.jalnovo.carassistant.mainscreen;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnovo.carassistant.MainFragmentActivity;
import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.utils.MD5;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** What the main screen's tests share: its tabs' views, its dialogs and car picker, and the platform's answers. */
final class Screens {
	private Screens() {
	}


	/** the view of the main screen's tab of this fragment type */
	static View tab(MainFragmentActivity main, Class<? extends Fragment> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** the texts of the dialog shown last, or "" */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** taps the button with this text on the dialog shown last */
	static void press(String button) {
		Dialog d = ShadowDialog.getLatestDialog();
		for (int id : new int[] {R.id.btn_dialog_positive, R.id.btn_dialog_negative}) {
			TextView b = (TextView) d.findViewById(id);
			if (button.equals(b.getText().toString())) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + button + " on " + dialogText());
	}

	/** picks the car with this number from the car picker the tab's car number opens */
	static void pickCar(View tab, String carNumber) {
		tab.findViewById(R.id.ll_click_choosecarnumber_showdata).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.item_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(carNumber)) {
				list.performItemClick(row, i, i);
				later(600);
				return;
			}
		}
		throw new AssertionError("no car " + carNumber + " in the picker");
	}

	/** a fresh access token of the demo account from the platform */
	static String demoToken() throws Exception {
		return new JSONObject(platform("/app/token", "loginName", DEMO_PHONE, "passWord", MD5.GetMD5Code(DEMO_PASSWORD)))
				.getJSONObject("data").getString("access_token");
	}

	/** posts a form to the platform stand-in and returns its answer, for what another phone of the user does */
	static String platform(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("carassistant.platform.url") + path)
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
