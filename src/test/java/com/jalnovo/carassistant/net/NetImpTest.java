package com.jalnovo.carassistant.net;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.TimerRefreshToken;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarBrandInfo;
import com.jalnovo.carassistant.utils.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import platform.PlatformServer;

/** NetImp's rules against the platform stand-in: what reaches the caller's handler, and what refreshToken keeps. */
@RunWith(RobolectricTestRunner.class)
public class NetImpTest {
	@After
	public void endProcessAfterEachTest() throws Exception {
		endProcess();
	}

	private static final String REFUSED = "登录已失效，请重新登录";
	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};
	private NetImp netImp;

	@BeforeClass
	public static void servers() throws Exception {
		startServers();
	}

	@Before
	public void setUp() {
		netImp = new NetImp(app(), new NetHelp(app()));
	}

	/** the next message the handler gets, which must carry this what code */
	private Message reply(int what) {
		assertTrue("no reply", waitFor(() -> !replies.isEmpty(), 10000));
		Message m = replies.remove(0);
		assertEquals("what", what, m.what);
		return m;
	}

	/** the demo account's token reply, as LoginActivity reads it */
	private JSONObject tokens() throws Exception {
		netImp.getToken(new String[]{DEMO_PHONE, MD5.GetMD5Code(DEMO_PASSWORD)}, handler);
		JSONObject json = (JSONObject) reply(1002001).obj;
		assertEquals("0", json.getString("code"));
		return json.getJSONObject("data");
	}

	@Test
	public void repliesReachTheHandlerUnderTheCallersCode() throws Exception {
		String token = tokens().getString("access_token");

		netImp.login(new String[]{DEMO_PHONE, MD5.GetMD5Code(DEMO_PASSWORD), token}, handler);
		JSONObject login = (JSONObject) reply(1005).obj;
		assertEquals("0", login.getString("code"));
		String userId = login.getJSONObject("data").getJSONObject("clientUserInfo").getString("id");

		netImp.getCarlistInfo(new String[]{userId, token}, handler);
		JSONObject cars = (JSONObject) reply(1001015).obj;
		assertEquals("0", cars.getString("code"));
		assertEquals("粤B8A8K8", cars.getJSONArray("data").getJSONObject(0).getString("carnumber"));

		// the brand list reaches CarBrandListActivity as models, grouped by their index letter
		netImp.getCarBrandList(new String[]{token}, handler);
		@SuppressWarnings("unchecked")
		List<CarBrandInfo> brands = (List<CarBrandInfo>) reply(1001016).obj;
		assertFalse(brands.isEmpty());
		assertEquals("奥迪", brands.get(0).getFullName());
		for (int i = 1; i < brands.size(); i++) {
			assertTrue(brands.get(i - 1).getIndex().compareTo(brands.get(i).getIndex()) <= 0);
		}
	}

	@Test
	public void aRefusedTokenReachesTheCallerWithThePlatformsMessage() throws Exception {
		netImp.getCarlistInfo(new String[]{"", "no-such-token"}, handler);
		JSONObject json = (JSONObject) reply(1001015).obj;
		assertNotEquals("0", json.getString("code"));
		assertEquals(REFUSED, json.getString("msg"));

		// an expired token on a call whose caller gets models: the platform's message as a String
		String token = tokens().getString("access_token");
		PlatformServer.expireAccessTokens();
		netImp.getCarBrandList(new String[]{token}, handler);
		assertEquals(REFUSED, reply(9897).obj);
	}

	@Test
	public void aPlatformThatCannotBeReachedGives1003() throws Exception {
		PlatformServer.stop();
		try {
			netImp.getCarlistInfo(new String[]{"10001", "token"}, handler);
			assertNull(reply(1003).obj);
		} finally {
			startServers();
		}
	}

	@Test
	public void aReplyThatCannotBeParsedGives1004AndAFailedOneNull() throws Exception {
		PlatformServer.stop();
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", platformPort()), 0);
		other.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
				ex.getRequestBody().readAllBytes();
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/app/token") ? 200 : 500, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		other.start();
		try {
			netImp.getToken(new String[]{DEMO_PHONE, MD5.GetMD5Code(DEMO_PASSWORD)}, handler);
			assertNull(reply(1004).obj);
			// a reply that is not 200 reaches the caller's code with no JSON, read as a server fault
			netImp.getCarlistInfo(new String[]{"10001", "token"}, handler);
			assertNull(reply(1001015).obj);
		} finally {
			other.stop(0);
			startServers();
		}
	}

	@Test
	public void refreshTokenWithNoHandlerStoresTheNewTokens() throws Exception {
		SpBiz spBiz = new SpBiz(app());
		String refresh = tokens().getString("refresh_token");
		spBiz.setTokenAccess("old-access");
		spBiz.setTokenRefresh(refresh);
		spBiz.setTokenExpireInterval("7200");
		// the token timer of TApplication, some ticks into its count
		TimerRefreshToken task = new TimerRefreshToken(7200);
		task.run();
		task.run();
		field(TApplication.class, "tokenTask").set(TApplication.getInstance(), task);
		PlatformServer.setTokenLifetime(1800);
		try {
			netImp.refreshToken(new String[]{refresh}, null);
			// resetting the timer's count is the last thing NetImp does with the reply
			assertTrue("count not reset", waitFor(() -> count(task) == 0, 10000));
		} finally {
			PlatformServer.setTokenLifetime(7200);
			field(TApplication.class, "tokenTask").set(TApplication.getInstance(), null);
		}
		assertNotEquals("old-access", spBiz.getTokenAccess());
		assertNotEquals(refresh, spBiz.getTokenRefresh());
		assertEquals(1800, spBiz.getTokenExpireInterval());
		long expires = Long.parseLong(spBiz.getTokenExpires());
		assertTrue(Math.abs(expires - System.currentTimeMillis() - 1800000L) < 60000);
		assertEquals(1740, field(TimerRefreshToken.class, "expireIn").getInt(task));

		// the stored access token is the platform's new one
		netImp.getCarlistInfo(new String[]{"", spBiz.getTokenAccess()}, handler);
		assertEquals("0", ((JSONObject) reply(1001015).obj).getString("code"));
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static int count(TimerRefreshToken task) {
		try {
			return field(TimerRefreshToken.class, "refreshTokenCount").getInt(task);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static int platformPort() {
		return URI.create(System.getProperty("carassistant.platform.url")).getPort();
	}
}
