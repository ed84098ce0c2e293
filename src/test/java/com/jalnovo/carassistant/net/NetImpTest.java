package com.jalnovo.carassistant.net;

import static com.jalnovo.carassistant.AppFixture.*;
import static org.junit.Assert.*;

import android.os.Message;

import com.jalnovo.carassistant.utils.MD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import platform.PlatformServer;

/**
 * NetImp's error paths against the platform stand-in: what reaches the caller's handler. Its plain replies, and
 * refreshToken with no handler, are on the paths of the screen tests (LoginTest, CarsTest, AccountTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NetImpTest {
	@Rule
	public final TestRule run = newRun();

	private final Replies handler = new Replies();
	private NetImp netImp;

	@Before
	public void setUp() {
		// A fresh NetImp for each test.
		netImp = new NetImp(app(), new NetHelp(app()));
	}

	@Test
	public void aRefusedTokenReachesTheCallerWithThePlatformsMessage() throws Exception {
		// a call whose caller gets models: the platform's message as a String, under the caller's error code
		netImp.getCarBrandList(new String[]{"no-such-token"}, handler);
		Message m = handler.next();
		// 9897 carries the platform's message as a String in obj.
		assertEquals(9897, m.what);
		assertEquals("登录已失效，请重新登录", m.obj);
	}

	@Test
	public void aPlatformThatCannotBeReachedGives1003() throws Exception {
		// With nothing listening, the call gives 1003 and a null obj. finally restarts the servers
		// for the tests after this one.
		PlatformServer.stop();
		try {
			netImp.getCarlistInfo(new String[]{"10001", "token"}, handler);
			Message m = handler.next();
			assertEquals(1003, m.what);
			assertNull(m.obj);
		} finally {
			startServers();
		}
	}

	@Test
	public void aReplyThatCannotBeParsedGives1004AndAFailedOneNull() throws Exception {
		PlatformServer.stop();
		// Binds the port the app is set to reach, so its calls land here instead.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", platformPort()), 0);
		other.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
				// The request body is read before replying.
				ex.getRequestBody().readAllBytes();
				// /app/token gets 200 with HTML that is not JSON, giving 1004. Every other path
				// gets 500, giving 1001015.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/app/token") ? 200 : 500, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		other.start();
		try {
			netImp.getToken(new String[]{DEMO_PHONE, MD5.GetMD5Code(DEMO_PASSWORD)}, handler);
			Message m = handler.next();
			assertEquals(1004, m.what);
			assertNull(m.obj);
			// a reply that is not 200 reaches the caller's code with no JSON, read as a server fault
			netImp.getCarlistInfo(new String[]{"10001", "token"}, handler);
			m = handler.next();
			assertEquals(1001015, m.what);
			assertNull(m.obj);
		} finally {
			other.stop(0);
			startServers();
		}
	}

	private static int platformPort() {
		// The port comes from the carassistant.platform.url system property.
		return URI.create(System.getProperty("carassistant.platform.url")).getPort();
	}
}
