package com.jalnovo.carassistant;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalnovo.carassistant.activity.IndexSlide;
import com.jalnovo.carassistant.activity.LoginActivity;
import com.jalnovo.carassistant.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: Robolectric is the app's host here. Starts the broker and the platform stand-in,
 * launches the app from its launcher activity as a user would, and prints each screen it reaches.
 * Run it with the README's start command (surefire does not pick it up as a test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static void show(Activity a) {
		System.out.println("=== " + a.getClass().getSimpleName() + " ===\n" + texts(a));
	}

	@Test
	public void start() throws Exception {
		startServers();
		grantPermissions();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		show(welcome);
		// This lets 3 s of the main looper's delayed work run, so the splash screen has started
		// the guide before next() looks for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		IndexSlide guide = next(welcome, IndexSlide.class);
		show(guide);
		click(guide, R.id.btn_index_slide_start);
		LoginActivity login = next(guide, LoginActivity.class);
		show(login);
		System.out.println("logging in as " + DEMO_PHONE);
		MainFragmentActivity main = loginAsDemo();
		// The "km" text shows that the car's status has reached the main screen. The wait gives up
		// after 5 s and prints whatever is showing.
		waitFor(() -> texts(main).contains("km"), 5000);
		show(main);
	}
}
