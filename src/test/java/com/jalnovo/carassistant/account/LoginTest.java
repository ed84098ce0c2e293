package com.jalnovo.carassistant.account;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;

import com.jalnovo.carassistant.MainFragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@BeforeClass
	public static void servers() throws Exception {
		startServers();
	}

	@Test
	public void demoAccountReachesMainScreen() {
		MainFragmentActivity main = loginAsDemo();
		waitFor(() -> false, 1000);
		System.out.println("SCREEN:\n" + texts(main));
	}
}
