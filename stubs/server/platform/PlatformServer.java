// Stand-in for the car platform that NetImp and CarBiz call (the real one commands car devices).
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the car platform (the real one commands car devices): an HTTP server on 127.0.0.1 that answers every
 * request of net.NetImp and biz.CarBiz, keeps what the app sends (accounts, SMS codes, tokens, cars, profile, avatar,
 * feedback, read marks) and computes each answer from that and from platform-data.json. Control commands change the
 * simulated device and are answered on the MQTT broker, as the devices do. It never calls outside this machine.
 * <p>
 * Run: {@code java platform.PlatformServer [port (8095)] [mqtt url (tcp://127.0.0.1:1883)]}; tests call
 * {@link #start(int, String)} (port 0 picks a free one) and {@link #stop()}. The data file is read from the classpath
 * (platform/platform-data.json), else from stubs/server/platform/ under the working directory.
 */
public class PlatformServer {

	// NetImp's endpoints, relative to the platform address
	static final String TOKEN = "/app/token";
	static final String TOKEN_REFRESH = "/app/token/refresh";
	static final String LOGIN = "/app/login";
	static final String SMS_REGISTER = "/app/sms/register";
	static final String SMS_FORGET = "/app/sms/forget";
	static final String REGISTER = "/app/register";
	static final String PASSWORD_RESET = "/app/password/reset";
	static final String USER_INFO = "/app/user/info";
	static final String USER_UPDATE = "/app/user/update";
	static final String FILE_UPLOAD = "/app/file/upload";
	static final String CAR_LIST = "/app/car/list";
	static final String CAR_ADD = "/app/car/add";
	static final String CAR_UPDATE = "/app/car/update";
	static final String CAR_DELETE = "/app/car/delete";
	static final String CAR_BRANDS = "/app/car/brands";
	static final String CAR_MODELS = "/app/car/models";
	static final String CAR_YEARS = "/app/car/years";
	static final String DEVICE_INFO = "/app/device/info";
	static final String DEVICE_BASE = "/app/device/base";
	static final String DEVICE_OBD = "/app/device/obd";
	static final String DEVICE_MONTH = "/app/device/month";
	static final String DEVICE_LOCATION = "/app/device/location";
	static final String DEVICE_TRACK = "/app/device/track";
	static final String CONTROL_ENGINE = "/app/control/engine";
	static final String CONTROL_DOOR = "/app/control/door";
	static final String CONTROL_TRUNK = "/app/control/trunk";
	static final String CONTROL_FIND = "/app/control/find";
	static final String TRIP_LIST = "/app/trip/list";
	static final String ALARM_TYPES = "/app/alarm/types";
	static final String ALARM_LIST = "/app/alarm/list";
	static final String MESSAGE_UNREAD = "/app/message/unread";
	static final String MESSAGE_LIST = "/app/message/list";
	static final String MESSAGE_READ = "/app/message/read";
	static final String ORDER_LIST = "/app/order/list";
	static final String ORDER_DETAIL = "/app/order/detail";
	static final String SERVICE_LIST = "/app/service/list";
	static final String MY_SERVICE_LIST = "/app/service/mine";
	static final String MY_SERVICE_DETAIL = "/app/service/mine/detail";
	static final String FEEDBACK_LIST = "/app/feedback/list";
	static final String FEEDBACK_ADD = "/app/feedback/add";
	static final String VERSION = "/app/version";
	static final String VIDEO_OPEN = "/app/video/open";
	static final String VIDEO_CLOSE = "/app/video/close";
	static final String REMIND_LIST = "/app/remind/list";
	/** uploaded avatars and the app download, served by GET */
	static final String MEDIA = "/media";

	static final String[] PROFILE = {"loginName", "birthDay", "picPath", "updateUser", "updateTime", "region", "qq",
			"phone1", "phone", "nickName", "name", "id", "gender", "email", "createUser", "createTime", "clientType"};
	static final String[] EDITABLE = {"birthDay", "email", "gender", "name", "nickName", "phone", "phone1", "picPath",
			"qq", "region"};
	static final String[] CAR_FIELDS = {"carnumber", "color", "carBrandId", "carModelId", "carYearId", "vin",
			"engineNumber"};
	static final Pattern RELATIVE_TIME = Pattern.compile("D[+-]?\\d+ \\d\\d:\\d\\d:\\d\\d");

	private static final Object MQTT_LOCK = new Object();
	private static HttpServer http;
	private static ScheduledExecutorService pushes;
	private static String mqttUrl;
	private static MqttClient mqtt;

	// what the platform holds; start() loads it afresh from the data file
	private static JsonObject data, settings, version;
	private static List<JsonObject> accounts, cars, alarms, messages, packages, customerPackages, orders, feedback,
			reminders;
	private static Map<String, Device> devices;
	private static Map<String, Grant> accessTokens, refreshTokens, smsCodes;
	private static Set<String> readMessages;
	private static Set<String> streams;
	private static Map<String, byte[]> media;
	private static int tokenLifetime;
	private static boolean devicesSilent;

	/** a token's or SMS code's owner and expiry */
	static class Grant {
		final String value;
		final long expires;

		Grant(String value, long expires) {
			this.value = value;
			this.expires = expires;
		}
	}

	/** one request: its form fields (from the query, a form body or a multipart body) and uploaded file */
	static class Req {
		final String path, host;
		final Map<String, String> form = new HashMap<String, String>();
		String token;
		byte[] file;
		String fileName;

		Req(HttpExchange ex) throws IOException {
			path = ex.getRequestURI().getPath();
			host = ex.getRequestHeaders().getFirst("Host");
			parseForm(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
			token = ex.getRequestHeaders().getFirst("Authorization");
			if (token == null || token.isEmpty()) {
				token = form.get("access_token");
			}
		}

		String p(String key) {
			String v = form.get(key);
			return v == null ? "" : v;
		}

		private void parseForm(String s) throws IOException {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, sep, 0);
			while (pos >= 0 && pos + sep.length + 2 <= body.length && body[pos + sep.length] != '-') {
				int start = pos + sep.length + 2;
				int next = indexOf(body, sep, start);
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || headEnd < 0) {
					return;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
				Matcher name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"").matcher(head);
				Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (file.find()) {
					this.file = content;
					fileName = file.group(1);
				} else if (name.find()) {
					form.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095,
				args.length > 1 ? args[1] : "tcp://127.0.0.1:1883");
		log("listening on http://127.0.0.1:" + port + ", MQTT broker " + mqttUrl);
	}

	/** Loads the data file afresh and serves on 127.0.0.1:port (0: a free port). Returns the port. */
	public static synchronized int start(int port, String mqttBroker) throws IOException {
		stop();
		load();
		mqttUrl = mqttBroker;
		pushes = Executors.newSingleThreadScheduledExecutor();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
		http.start();
		return http.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			pushes.shutdownNow();
			http = null;
		}
		synchronized (MQTT_LOCK) {
			try {
				if (mqtt != null) {
					if (mqtt.isConnected()) {
						mqtt.disconnect();
					}
					mqtt.close();
				}
			} catch (Exception e) {
				log("MQTT close: " + e);
			}
			mqtt = null;
		}
	}

	// ---- hooks for tests ----

	/** the last SMS code made for this phone, or null */
	public static synchronized String lastSmsCode(String phone) {
		Grant g = smsCodes.get(phone);
		return g == null ? null : g.value;
	}

	/**
	 * Pushes the device's latest alarm of the data file (msgtype 3), of the given type or any when null, to its owner's
	 * topic; returns the message.
	 */
	public static String pushAlarm(String terminal, String type) {
		String topic;
		JsonObject m = new JsonObject();
		synchronized (PlatformServer.class) {
			JsonObject car = carOf(terminal);
			JsonObject alarm = null;
			for (JsonObject a : alarms) {
				if (s(a, "terminal").equals(terminal) && (type == null || s(a, "type").equals(type))
						&& Device.when(s(a, "time")) <= now()
						&& (alarm == null || s(a, "time").compareTo(s(alarm, "time")) > 0)) {
					alarm = a;
				}
			}
			if (car == null || alarm == null) {
				return null;
			}
			topic = s(account(s(car, "userId")), "loginName");
			put(m, "msgtype", "3", "carnumber", s(car, "carnumber"), "datetime", s(alarm, "time"), "terminal", terminal,
					"deptName", s(settings, "deptName"));
			m.add("data", put(new JsonObject(), "alarmname", typeName(s(alarm, "type")), "alarmid", s(alarm, "type"),
					"address", s(alarm, "address"), "lat", s(alarm, "lat"), "lng", s(alarm, "lng"), "speed",
					s(alarm, "speed")));
		}
		publish(topic, m.toString());
		return m.toString();
	}

	/** makes a newer (or any) version the latest one */
	public static synchronized void setLatestVersion(String newVersion, String versionName, String upgradeContent) {
		put(version, "version", newVersion, "versionName", versionName, "upgradeContent", upgradeContent);
	}

	/** lifetime in seconds of the tokens issued from now on (the data file's default is 7200) */
	public static synchronized void setTokenLifetime(int seconds) {
		tokenLifetime = seconds;
	}

	/** while on, devices take commands but send no answer over MQTT (start() turns it off) */
	public static synchronized void setDevicesSilent(boolean on) {
		devicesSilent = on;
	}

	/** the live video channels open now, as "terminal_channel_n" */
	public static synchronized Set<String> openStreams() {
		return new HashSet<String>(streams);
	}

	/** every access token issued so far expires now */
	public static synchronized void expireAccessTokens() {
		for (Map.Entry<String, Grant> e : accessTokens.entrySet()) {
			e.setValue(new Grant(e.getValue().value, 0));
		}
	}

	/** the device's first service package bought again this many times, for a list longer than a page */
	public static synchronized void renewService(String terminal, int times) {
		for (JsonObject cp : new ArrayList<JsonObject>(customerPackages)) {
			if (s(cp, "terminal").equals(terminal)) {
				for (int i = 0; i < times; i++) {
					customerPackages.add(put(cp.deepCopy(), "id", nextId(customerPackages, "id")));
				}
				return;
			}
		}
	}

	/** sends the account a new (unread) system message, dated now; returns its id */
	public static synchronized String sendMessage(String loginName, String title, String content) {
		String id = nextId(messages, "id");
		messages.add(put(new JsonObject(), "id", id, "userId", s(byLoginName(loginName), "id"), "msgType", "系统消息",
				"msgTitle", title, "msgContent", content, "carnumber", "", "terminal", "", "createTime",
				Device.format(now()), "createUser", "系统", "msgState", "1"));
		return id;
	}

	// ---- loading ----

	private static void load() throws IOException {
		InputStream in = PlatformServer.class.getResourceAsStream("platform-data.json");
		if (in == null) {
			in = new FileInputStream(new File("stubs/server/platform/platform-data.json"));
		}
		try {
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			in.close();
		}
		absoluteTimes(data);
		settings = data.getAsJsonObject("settings");
		version = data.getAsJsonObject("version");
		tokenLifetime = settings.get("tokenLifetime").getAsInt();
		devicesSilent = false;
		accounts = list("accounts");
		cars = list("cars");
		alarms = list("alarms");
		messages = list("messages");
		packages = list("servicePackages");
		customerPackages = list("customerPackages");
		orders = list("orders");
		feedback = list("feedback");
		reminders = list("reminders");
		devices = new HashMap<String, Device>();
		for (JsonObject d : list("devices")) {
			devices.put(s(d, "terminal"), new Device(d, data.getAsJsonObject("routes")));
		}
		accessTokens = new HashMap<String, Grant>();
		refreshTokens = new HashMap<String, Grant>();
		smsCodes = new HashMap<String, Grant>();
		readMessages = new HashSet<String>();
		streams = new HashSet<String>();
		media = new HashMap<String, byte[]>();
	}

	private static List<JsonObject> list(String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray(key)) {
			list.add(e.getAsJsonObject());
		}
		return list;
	}

	/** "D-3 08:00:00" values become dates counted from today */
	private static void absoluteTimes(JsonElement e) {
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				absoluteTimes(x);
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				JsonElement v = x.getValue();
				if (v.isJsonPrimitive() && RELATIVE_TIME.matcher(v.getAsString()).matches()) {
					x.setValue(new com.google.gson.JsonPrimitive(Device.format(Device.when(v.getAsString()))));
				} else {
					absoluteTimes(v);
				}
			}
		}
	}

	// ---- serving ----

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith(MEDIA + "/")) {
			serveMedia(ex, path.substring(MEDIA.length() + 1));
			return;
		}
		Req r = new Req(ex);
		JsonObject answer;
		synchronized (PlatformServer.class) {
			answer = path.startsWith("/client") ? carBiz(r) : app(r);
		}
		log(path + " " + r.form.keySet() + " -> " + (answer == null ? "404" : answer.has("code")
				? s(answer, "code") + " " + s(answer, "msg") : "status " + s(answer, "status")));
		if (answer == null) {
			send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void serveMedia(HttpExchange ex, String path) throws IOException {
		byte[] bytes;
		String type = "image/jpeg";
		synchronized (PlatformServer.class) {
			bytes = media.get(path);
			if (bytes == null && path.equals(s(version, "downloadAddr"))) {
				bytes = appPackage();
				type = "application/vnd.android.package-archive";
			}
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, path.endsWith(".png") ? "image/png" : type, bytes);
		}
	}

	/** the download of the latest version: a package archive naming its version */
	private static byte[] appPackage() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("assets/version.txt"));
		zip.write((s(version, "versionName") + "\n").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** NetImp's requests */
	private static JsonObject app(Req r) {
		long now = now();
		switch (r.path) {
			case TOKEN: {
				JsonObject user = byLoginName(r.p("loginName"));
				if (user == null || !s(user, "passWord").equals(r.p("passWord"))) {
					return fail("用户名或密码错误");
				}
				return ok(issueTokens(user));
			}
			case TOKEN_REFRESH: {
				Grant g = refreshTokens.remove(r.p("refresh_token"));
				if (g == null || g.expires < now) {
					return refused();
				}
				return ok(issueTokens(account(g.value)));
			}
			case SMS_REGISTER:
				return byLoginName(r.p("phone")) != null ? fail("该手机号已注册") : sendSms(r.p("phone"));
			case SMS_FORGET:
				return byLoginName(r.p("phone")) == null ? fail("该手机号未注册") : sendSms(r.p("phone"));
			case REGISTER:
			case PASSWORD_RESET: {
				Grant code = smsCodes.get(r.p("phone"));
				JsonObject user = byLoginName(r.p("phone"));
				if (code == null || code.expires < now || !code.value.equals(r.p("code"))) {
					return fail("验证码错误或已过期");
				}
				if (r.p("passWord").isEmpty() || !r.p("passWord").equals(r.p("rePassWord"))) {
					return fail("两次输入的密码不一致");
				}
				if (r.path.equals(REGISTER) == (user != null)) {
					return fail(user != null ? "该手机号已注册" : "该手机号未注册");
				}
				smsCodes.remove(r.p("phone"));
				if (user == null) {
					user = new JsonObject();
					for (String key : PROFILE) {
						user.addProperty(key, "");
					}
					put(user, "id", nextId(accounts, "id"), "loginName", r.p("phone"), "phone", r.p("phone"),
							"clientType", "1", "createUser", r.p("phone"), "createTime", Device.format(now));
					accounts.add(user);
				}
				put(user, "passWord", r.p("passWord"), "updateUser", r.p("phone"), "updateTime", Device.format(now));
				return ok(null);
			}
			case SERVICE_LIST: {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject sp : packages) {
					list.add(copy(sp, "id", "createTime", "remark", "giveMonth", "spDisPrice", "spName", "spPrice",
							"spState", "validMonth"));
				}
				return ok(page(list, r));
			}
		}
		Grant grant = r.token == null ? null : accessTokens.get(r.token);
		if (grant == null || grant.expires < now) {
			return refused();
		}
		JsonObject user = account(grant.value);
		String userId = s(user, "id");
		if (!r.p("userId").isEmpty() && !r.p("userId").equals(userId)
				|| !r.p("userid").isEmpty() && !r.p("userid").equals(userId)) {
			return fail("用户与登录账号不符");
		}
		Device device = null;
		if (r.path.startsWith("/app/device/") || r.path.startsWith("/app/control/") || r.path.startsWith("/app/alarm/")
				|| r.path.startsWith("/app/video/") || r.path.equals(TRIP_LIST) || r.path.equals(CAR_ADD)) {
			device = devices.get(r.p("terminal"));
			JsonObject car = carOf(r.p("terminal"));
			if (device == null) {
				return fail("设备不存在");
			}
			if (!r.path.equals(DEVICE_INFO) && !r.path.equals(CAR_ADD) && (car == null || !s(car, "userId").equals(userId))) {
				return fail("该设备不属于当前用户");
			}
		}
		switch (r.path) {
			case LOGIN: {
				if (!s(user, "loginName").equals(r.p("loginName")) || !s(user, "passWord").equals(r.p("passWord"))) {
					return fail("用户名或密码错误");
				}
				JsonObject d = new JsonObject();
				d.add("clientUserInfo", profile(user, r));
				d.add("videoServerParam", settings.get("video"));
				return ok(d);
			}
			case USER_INFO:
				return ok(profile(user, r));
			case USER_UPDATE: {
				if (!r.p("id").equals(userId)) {
					return fail("用户与登录账号不符");
				}
				for (String key : EDITABLE) {
					if (r.form.containsKey(key)) {
						user.addProperty(key, r.p(key));
					}
				}
				put(user, "updateUser", s(user, "loginName"), "updateTime", Device.format(now));
				return ok(profile(user, r));
			}
			case FILE_UPLOAD: {
				if (r.file == null || r.file.length == 0) {
					return fail("没有收到文件");
				}
				String name = r.fileName.toLowerCase();
				String path = "avatar/" + userId + "_" + now + (name.endsWith(".png") ? ".png" : ".jpg");
				media.put(path, r.file);
				return ok(put(new JsonObject(), "fileurl", mediaUrl(r) + "/" + path, "filepath", path));
			}
			case CAR_LIST: {
				JsonArray list = new JsonArray();
				for (JsonObject car : cars) {
					if (s(car, "userId").equals(userId)) {
						list.add(carJson(car, devices.get(s(car, "terminal"))));
					}
				}
				return ok(list);
			}
			case DEVICE_INFO: {
				if (carOf(device.terminal) != null) {
					return fail("该设备已被绑定");
				}
				JsonObject preset = device.data.has("preset") ? device.data.getAsJsonObject("preset") : new JsonObject();
				return ok(carJson(preset, device));
			}
			case CAR_ADD: {
				if (carOf(device.terminal) != null) {
					return fail("该设备已被绑定");
				}
				if (r.p("carnumber").isEmpty()) {
					return fail("车牌号不能为空");
				}
				JsonObject car = put(new JsonObject(), "id", nextId(cars, "id"), "carId", nextId(cars, "carId"),
						"userId", userId, "terminal", device.terminal, "createTime", Device.format(now));
				for (String key : CAR_FIELDS) {
					car.addProperty(key, r.p(key));
				}
				cars.add(car);
				return ok(null);
			}
			case CAR_UPDATE:
			case CAR_DELETE: {
				JsonObject car = null;
				for (JsonObject c : cars) {
					if (s(c, "userId").equals(userId) && (r.path.equals(CAR_UPDATE) ? s(c, "carId").equals(r.p("carId"))
							: s(c, "id").equals(r.p("id")))) {
						car = c;
					}
				}
				if (car == null) {
					return fail("车辆不存在");
				}
				if (r.path.equals(CAR_DELETE)) {
					cars.remove(car);
				} else {
					for (String key : CAR_FIELDS) {
						car.addProperty(key, r.p(key));
					}
				}
				return ok(null);
			}
			case CAR_BRANDS: {
				// the data file keeps the brands in the order of their index letters
				JsonArray list = new JsonArray();
				for (JsonElement b : data.getAsJsonArray("brands")) {
					list.add(put(copy(b.getAsJsonObject(), "id", "index", "fullName"), "modelImg", ""));
				}
				return ok(list);
			}
			case CAR_MODELS:
			case CAR_YEARS: {
				boolean models = r.path.equals(CAR_MODELS);
				JsonArray list = null;
				for (JsonElement b : data.getAsJsonArray("brands")) {
					if (models && s(b.getAsJsonObject(), "id").equals(r.p("brandId"))) {
						list = b.getAsJsonObject().getAsJsonArray("models");
					}
					for (JsonElement m : b.getAsJsonObject().getAsJsonArray("models")) {
						if (!models && s(m.getAsJsonObject(), "id").equals(r.p("modelId"))) {
							list = m.getAsJsonObject().getAsJsonArray("years");
						}
					}
				}
				if (list == null) {
					return fail(models ? "品牌不存在" : "车型不存在");
				}
				JsonArray array = new JsonArray();
				for (JsonElement e : list) {
					array.add(copy(e.getAsJsonObject(), "id", models ? "fullName" : "modelName"));
				}
				return ok(array);
			}
			case DEVICE_BASE: {
				Device.Fix fix = device.fixAt(now);
				return ok(put(new JsonObject(), "gpsFlag", "1", "address", fix.address, "signal", device.get("signal"),
						"temp", device.get("temp"), "reoil", device.get("reoil"), "voltage", device.get("voltage"),
						"mileage", fixed(fix.mileage, 1)));
			}
			case DEVICE_OBD: {
				JsonObject d = new JsonObject();
				for (int i = 1; i <= 32; i++) {
					d.addProperty("s" + i, device.bit(i, now));
				}
				return ok(d);
			}
			case DEVICE_MONTH: {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(Device.when("D0 00:00:00"));
				c.set(Calendar.DAY_OF_MONTH, 1);
				double km = 0;
				int minutes = 0;
				for (Device.Trip t : device.tripsBetween(c.getTimeInMillis(), now, now)) {
					km += t.km();
					minutes += t.minutes();
				}
				int count = alarmsOf(device.terminal, null, c.getTimeInMillis(), now).size();
				return ok(put(new JsonObject(), "monthAlarm", "" + count, "monthTripTime", fixed(minutes / 60.0, 1),
						"monthAvgSpeed", fixed(minutes == 0 ? 0 : km * 60 / minutes, 1), "mileage", fixed(km, 1)));
			}
			case DEVICE_LOCATION: {
				Device.Fix fix = device.fixAt(now);
				boolean engine = device.bit(6, now) == 1;
				return ok(put(new JsonObject(), "blat", fixed(fix.lat, 6), "blng", fixed(fix.lng, 6), "address",
						fix.address, "gpsTime", Device.format(now), "direction", fixed(fix.direction, 1), "gpsFlag", "1",
						"mileage", fixed(fix.mileage, 1), "acc", fix.status == 5 || engine ? "1" : "0", "carStatus",
						fix.status == 5 ? "5" : engine ? "7" : "4"));
			}
			case DEVICE_TRACK: {
				JsonArray list = new JsonArray();
				for (Device.Fix fix : device.track(time(r.p("startTime")), time(r.p("endTime")), now)) {
					list.add(put(new JsonObject(), "blat", fixed(fix.lat, 6), "blng", fixed(fix.lng, 6), "direction",
							fixed(fix.direction, 1), "speed", fixed(fix.speed, 1), "mileage", fixed(fix.mileage, 1),
							"address", fix.address, "gpsTime", Device.format(fix.time), "carnumber",
							s(carOf(device.terminal), "carnumber"), "carStatus", "" + fix.status));
				}
				return ok(list);
			}
			case CONTROL_ENGINE:
				return control(device, user, "1".equals(r.p("type")) ? 5 : 6, r.p("time"));
			case CONTROL_DOOR:
				return control(device, user, "1".equals(r.p("type")) ? 1 : 2, null);
			case CONTROL_TRUNK:
				return control(device, user, 3, null);
			case CONTROL_FIND:
				return control(device, user, 4, null);
			case TRIP_LIST: {
				List<JsonObject> list = new ArrayList<JsonObject>();
				double km = 0;
				int minutes = 0;
				for (Device.Trip t : device.tripsBetween(time(r.p("startTime")), time(r.p("endTime")), now)) {
					km += t.km();
					minutes += t.minutes();
					double[] a = t.pts.get(0);
					double[] b = t.pts.get(t.pts.size() - 1);
					list.add(put(new JsonObject(), "startAddress", t.names.get(0), "startTime", Device.format(t.start),
							"endTime", Device.format(t.end), "endAddress", t.names.get(t.names.size() - 1), "mileage",
							fixed(t.km(), 2), "avgSpeed", fixed(t.avgSpeed(), 1), "tripTime", "" + t.minutes(),
							"startBlng", fixed(a[1], 6), "startBlat", fixed(a[0], 6), "endBlng", fixed(b[1], 6),
							"endBlat", fixed(b[0], 6)));
				}
				JsonObject d = put(new JsonObject(), "countMile", fixed(km, 2), "countTime", "" + minutes, "avgSpeed",
						fixed(minutes == 0 ? 0 : km * 60 / minutes, 1));
				d.add("pageList", page(list, r));
				return ok(d);
			}
			case ALARM_TYPES: {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonElement e : data.getAsJsonArray("alarmTypes")) {
					String type = s(e.getAsJsonObject(), "id");
					list.add(put(new JsonObject(), "alarmName", s(e.getAsJsonObject(), "name"), "alarmId", type,
							"alarmNum", "" + alarmsOf(device.terminal, type, 0, now).size()));
				}
				return ok(page(list, r));
			}
			case ALARM_LIST: {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject a : alarmsOf(device.terminal, r.p("alarmId"), 0, now)) {
					list.add(put(new JsonObject(), "alarmName", typeName(s(a, "type")), "alarmId", s(a, "type"),
							"startTime", s(a, "time"), "startLocation", s(a, "address"), "startLat", s(a, "lat"),
							"startLng", s(a, "lng"), "startSpeed", s(a, "speed"), "deptName", s(settings, "deptName"),
							"deviceId", device.terminal, "carnumber", s(carOf(device.terminal), "carnumber")));
				}
				return ok(page(list, r));
			}
			case MESSAGE_UNREAD:
			case MESSAGE_LIST: {
				List<JsonObject> list = new ArrayList<JsonObject>();
				int unread = 0;
				for (JsonObject m : newestFirst(messages, "createTime")) {
					if (s(m, "userId").equals(userId) && time(s(m, "createTime")) <= now) {
						JsonObject item = copy(m, "id", "msgType", "msgState", "msgTitle", "msgContent", "carnumber",
								"terminal", "createTime", "createUser");
						if (readMessages.contains(s(m, "id"))) {
							item.addProperty("msgState", "2");
						}
						unread += "1".equals(s(item, "msgState")) ? 1 : 0;
						list.add(item);
					}
				}
				return ok(r.path.equals(MESSAGE_LIST) ? page(list, r) : put(new JsonObject(), "unreadCount", "" + unread));
			}
			case MESSAGE_READ:
				for (JsonObject m : messages) {
					if (s(m, "id").equals(r.p("id")) && s(m, "userId").equals(userId)) {
						readMessages.add(r.p("id"));
						return ok(null);
					}
				}
				return fail("消息不存在");
			case ORDER_LIST:
			case ORDER_DETAIL: {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject o : newestFirst(orders, "orderTime")) {
					if (s(o, "userId").equals(userId)) {
						JsonObject item = put(copy(o, "id", "spId", "outTradeNo", "payWay", "orderPrice", "orderState",
								"orderTime", "payTime", "terminal"), "clientUserId", userId, "deviceId", s(o, "terminal"),
								"createTime", s(o, "orderTime"), "createUser", s(user, "loginName"), "updateTime",
								s(o, "payTime").isEmpty() ? s(o, "orderTime") : s(o, "payTime"), "updateUser",
								s(user, "loginName"), "carnumber", s(carOf(s(o, "terminal")), "carnumber"), "loginName",
								s(user, "loginName"), "name", s(user, "name"));
						if (r.path.equals(ORDER_DETAIL) && s(o, "outTradeNo").equals(r.p("outTradeNo"))) {
							JsonObject d = new JsonObject();
							d.add("orderInfo", item);
							d.add("servicePackageInfo", copy(packageOf(s(o, "spId")), "spName", "spDisPrice",
									"validMonth", "spPrice", "giveMonth", "remark", "spState"));
							return ok(d);
						}
						list.add(item);
					}
				}
				return r.path.equals(ORDER_LIST) ? ok(page(list, r)) : fail("订单不存在");
			}
			case MY_SERVICE_LIST:
			case MY_SERVICE_DETAIL: {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject cp : newestFirst(customerPackages, "end")) {
					JsonObject car = carOf(s(cp, "terminal"));
					if (car == null || !s(car, "userId").equals(userId)) {
						continue;
					}
					String state = time(s(cp, "end")) < now ? "已过期" : time(s(cp, "start")) > now ? "未生效" : "服务中";
					JsonObject sp = packageOf(s(cp, "spId"));
					if (r.path.equals(MY_SERVICE_DETAIL) && s(cp, "id").equals(r.p("id"))) {
						JsonObject d = new JsonObject();
						d.add("servicePackageCustomer", put(copy(cp, "id", "createTime", "updateTime", "terminal"),
								"carnumber", s(car, "carnumber"), "spState", state));
						d.add("servicePackageInfo", copy(sp, "spName", "spDisPrice", "validMonth", "spPrice",
								"giveMonth", "remark"));
						return ok(d);
					}
					list.add(put(copy(cp, "id", "updateTime"), "startServiceTime", s(cp, "start"), "endServiceEnd",
							s(cp, "end"), "spState", state, "spName", s(sp, "spName"), "carnumber", s(car, "carnumber")));
				}
				return r.path.equals(MY_SERVICE_LIST) ? ok(page(list, r)) : fail("服务不存在");
			}
			case FEEDBACK_LIST: {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject f : newestFirst(feedback, "createTime")) {
					if (s(f, "userId").equals(userId)) {
						list.add(copy(f, "createTime", "dealStatus", "dealTime", "dealContent", "question", "remark",
								"dealUser"));
					}
				}
				return ok(page(list, r));
			}
			case FEEDBACK_ADD: {
				if (r.p("remark").trim().isEmpty()) {
					return fail("请填写反馈内容");
				}
				feedback.add(put(new JsonObject(), "userId", userId, "question", r.p("question"), "remark", r.p("remark"),
						"dealStatus", "1", "dealTime", "", "dealContent", "", "dealUser", "", "createTime",
						Device.format(now)));
				return ok(new JsonObject());
			}
			case REMIND_LIST: {
				// the reminders of the user's cars whose device number or plate holds the keyword
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject m : newestFirst(reminders, "createtime")) {
					JsonObject car = carOf(s(m, "terminal"));
					if (car != null && s(car, "userId").equals(userId) && time(s(m, "createtime")) <= now
							&& (s(m, "terminal").contains(r.p("keyword")) || s(car, "carnumber").contains(r.p("keyword")))) {
						list.add(put(copy(m, "terminal", "remindtype", "createtime", "remindcontent"), "carnumber",
								s(car, "carnumber"), "deptname", s(settings, "deptName")));
					}
				}
				return ok(page(list, r));
			}
			case VERSION:
				return ok(put(copy(version, "version", "versionName", "upgradeContent", "downloadAddr"),
						"mediaUrlDomain", mediaUrl(r)));
			case VIDEO_OPEN: {
				int channel = num(r.p("logicChannels"), 0);
				if (channel < 1 || channel > num(device.get("camerasTotals"), 0)) {
					return fail("该通道没有摄像头");
				}
				JsonObject video = settings.getAsJsonObject("video");
				streams.add(device.terminal + "_channel_" + channel);
				return ok(put(new JsonObject(), "url", "rtmp://" + s(video, "playIp") + ":" + s(video, "playPort")
						+ "/live/" + device.terminal + "_channel_" + channel));
			}
			case VIDEO_CLOSE:
				streams.remove(device.terminal + "_channel_" + r.p("logicChannels"));
				return ok(null);
		}
		return null;
	}

	/** Runs a control command on the device; the device answers on MQTT (msgtype 5, then its status, msgtype 7). */
	private static JsonObject control(Device device, JsonObject user, int opertype, String time) {
		long now = now();
		if (!"5".equals(device.get("deviceType"))) {
			return fail("该设备不支持远程控车");
		}
		if ("2".equals(s(service(device.terminal), "serviceIsExpire"))) {
			return fail("服务已过期，控车功能已停止使用");
		}
		if (opertype == 1 || opertype == 2) {
			device.bits[10] = opertype == 1 ? 0 : 1;
		} else if (opertype == 3) {
			device.bits[11] = 1;
		} else if (opertype == 4) {
			device.lightsUntil = now + 5000;
		} else {
			device.engineUntil = opertype == 5 ? now + (num(time, 3) + 1) * 5 * Device.MINUTE : 0;
		}
		final String topic = s(user, "loginName");
		final JsonObject result = put(new JsonObject(), "msgtype", "5", "terminal", device.terminal);
		result.add("data", put(new JsonObject(), "opertype", "" + opertype, "result", "2"));
		final JsonObject status = put(new JsonObject(), "msgtype", "7", "terminal", device.terminal);
		status.add("data", device.states(now));
		if (devicesSilent) {
			return ok(null);
		}
		pushes.schedule(new Runnable() {
			public void run() {
				publish(topic, result.toString());
				publish(topic, status.toString());
			}
		}, 300, TimeUnit.MILLISECONDS);
		return ok(null);
	}

	/**
	 * the data keys, beside address, terminal, carnumber, createtime and lasthearttime, of the device types with a form of
	 * their own, and under "" the generic value1..value64
	 */
	private static final Map<String, String> MASK_KEYS = new HashMap<String, String>();
	static {
		StringBuilder generic = new StringBuilder("value1");
		for (int i = 2; i <= 64; i++) {
			generic.append(" value").append(i);
		}
		MASK_KEYS.put("", generic.toString());
		MASK_KEYS.put("28", "carid tripid vbat ect spd dtc gy gz gx lod tp ym fli times brakes rapid rpm fuelst "
				+ "milest checktime");
		MASK_KEYS.put("33", "carid tripid cvol ect spd rpm tiaa imap vbat temp taf tpos lfc arc tap kpa fli1 fli2 "
				+ "fuelst milest checktime");
		MASK_KEYS.put("34", "carid tripid rpm spd tpos cvol etc fli vbat oilwear drivermile mileage fuelt sumfuelt "
				+ "faultcode racls brakes tst starts runtime idletime hottime avgspd maxspd maxrpm sumracls "
				+ "sumbrakes sumtst remainl checktime");
		MASK_KEYS.put("35", "carid tripid value1 value2 value3 value4 value5 value6 value7 value8 value9 value10 "
				+ "value11 value12 value13 value14 value15 value16 value17 value18 value19 fuelst milest checktime");
		MASK_KEYS.put("36", "carid tripid vbat rpm spd tp lod etc ifuels avgsfuels milest miles fuelt fuels fcodes "
				+ "racls brakes tst state checktime");
	}

	/** biz.CarBiz's requests: {"status":0,...} or {"status":1,"message":...} */
	private static JsonObject carBiz(Req r) {
		if (r.p("ak").isEmpty()) {
			return carBizError("缺少访问密钥ak");
		}
		long now = now();
		JsonObject car = null;
		for (JsonObject c : cars) {
			if (s(c, "carId").equals(r.p("carid"))) {
				car = c;
			}
		}
		Device device = car == null ? null : devices.get(s(car, "terminal"));
		JsonObject answer = new JsonObject();
		answer.addProperty("status", 0);
		switch (r.path) {
			case "/clientgetAppCarList.action": {
				JsonObject user = byLoginName(r.p("phone"));
				JsonArray list = new JsonArray();
				for (JsonObject c : cars) {
					if (user != null && s(c, "userId").equals(s(user, "id"))) {
						JsonObject j = carJson(c, devices.get(s(c, "terminal")));
						list.add(put(new JsonObject(), "carnumber", s(c, "carnumber"), "factory", s(j, "carBrandName"),
								"factoryid", s(c, "carBrandId"), "carmodelname", s(j, "carModelName"), "terminal",
								s(c, "terminal"), "carid", s(c, "carId"), "carcolor", s(c, "color").isEmpty() ? "9"
										: s(c, "color")));
					}
				}
				answer.add("list", list);
				return answer;
			}
			case "/clientgetcarlist.action": {
				List<JsonObject> list = new ArrayList<JsonObject>();
				for (JsonObject c : cars) {
					Device d = devices.get(s(c, "terminal"));
					Device.Fix fix = d.fixAt(now);
					if (s(c, "userId").equals(r.p("userid")) && (r.p("terminal").isEmpty() || r.p("terminal").equals(d.terminal))
							&& (r.p("status").isEmpty() || r.p("status").equals("" + fix.status))) {
						list.add(put(positionJson(fix, c, d), "id", s(c, "carId"), "devicetype", d.get("deviceType")));
					}
				}
				JsonObject d = page(list, r.p("everypage"), r.p("currentpage"));
				d.add("result", d.remove("list"));
				answer.add("data", d);
				return answer;
			}
		}
		if (device == null) {
			return carBizError("车辆不存在");
		}
		switch (r.path) {
			case "/clientgetLastPosition.action": {
				Device.Fix fix = device.fixAt(now);
				put(answer, "devicetype", device.get("deviceType"), "rpm", device.bit(6, now) == 1 ? "800" : "0", "ct",
						device.get("temp"), "oils", device.get("reoil"), "acc", fix.status == 5 || device.bit(6, now) == 1
								? "1" : "0", "gpsflag", "1", "locatemode", "1", "voltage", "" + Math.round(
								Double.parseDouble(device.get("voltage"))), "gsm", device.get("signal"), "icon2", "",
						"icon3", "", "icon4", "", "icon5", "", "icon6", "", "icon7", "");
				for (Map.Entry<String, JsonElement> e : positionJson(fix, car, device).entrySet()) {
					answer.add(e.getKey(), e.getValue());
				}
				return answer;
			}
			case "/clientgetmaskdata.action":
			case "/clientgetnewmaskdata.action": {
				Device.Fix fix = device.fixAt(now);
				JsonObject d = put(new JsonObject(), "address", fix.address, "terminal", device.terminal, "carnumber",
						s(car, "carnumber"), "pserialnumber", device.terminal, "createtime", Device.format(now),
						"lasthearttime", Device.format(now));
				// the device type's own form, else the generic one: what the simulated device knows, "" for the rest
				String type = r.path.equals("/clientgetnewmaskdata.action") ? device.get("deviceType") : "";
				Map<String, String> known = new HashMap<String, String>();
				String rpm = device.bit(6, now) == 1 || fix.status == 5 ? "800" : "0";
				String mileage = fixed(fix.mileage, 1);
				for (String[] k : new String[][] {{"carid", s(car, "carId")}, {"checktime", Device.format(now)},
						{"rpm", rpm}, {"value1", rpm}, {"spd", fixed(fix.speed, 0)}, {"value2", fixed(fix.speed, 0)},
						{"vbat", device.get("voltage")}, {"cvol", device.get("voltage")}, {"ect", device.get("temp")},
						{"etc", device.get("temp")}, {"fli", device.get("reoil")}, {"fli1", device.get("reoil")},
						{"mileage", mileage}, {"milest", mileage}, {"miles", mileage}}) {
					known.put(k[0], k[1]);
				}
				for (String key : MASK_KEYS.getOrDefault(type, MASK_KEYS.get("")).split(" ")) {
					d.addProperty(key, known.containsKey(key) ? known.get(key) : "");
				}
				put(answer, "flag", "true", "devicetype", device.get("deviceType"));
				answer.add("data", d);
				return answer;
			}
			case "/clientgetCarInfoDetail.action": {
				JsonObject j = carJson(car, device);
				JsonObject owner = account(s(car, "userId"));
				JsonObject d = put(new JsonObject(), "phonecard", device.get("sim"), "carnumber", s(car, "carnumber"), "vin",
						s(car, "vin"), "factoryid", s(car, "carBrandId"), "terminal", device.terminal, "deptname",
						s(settings, "deptName"), "devicetypename", device.get("deviceTypeName"), "terminalno",
						device.terminal, "carnumbercolor", s(car, "color").isEmpty() ? "9" : s(car, "color"), "factory",
						s(j, "carBrandName"), "carmodel", s(j, "carModelName"), "cartype", device.get("carTypeName"),
						"adress", s(owner, "region"), "enginenumber", s(car, "engineNumber"), "ventingmeasure", "",
						"oiltype", "", "carstyle", s(j, "carYearName"), "seatnum", "", "roadtransport", "",
						"transmissiontype", "", "transmissionnumber", "", "weightingcapacity", "", "buytime", "",
						"usage1", "", "vehiclelocation", "", "carremark", "", "insuranceexpires", "", "drivername",
						s(owner, "name"), "drivlicnum", "", "jobcertification", "", "idcard", "");
				answer.add("data", d);
				return answer;
			}
			case "/clientgetCarData.action": {
				double km = 0;
				int minutes = 0;
				for (Device.Trip t : device.tripsBetween(0, now, now)) {
					if (Device.format(t.start).startsWith(r.p("time"))) {
						km += t.km();
						minutes += t.minutes();
					}
				}
				int count = 0;
				for (JsonObject a : alarmsOf(device.terminal, null, 0, now)) {
					count += s(a, "time").startsWith(r.p("time")) ? 1 : 0;
				}
				double oil = km * 0.08;
				answer.add("data", put(new JsonObject(), "avgspeed", fixed(minutes == 0 ? 0 : km * 60 / minutes, 1),
						"mile", fixed(km, 2), "alarmcount", "" + count, "runtime", "" + minutes, "oil", fixed(oil, 2),
						"avgoil", km == 0 ? "0" : "8.0", "oilprice", fixed(oil * 7.5, 2), "acceleracount", "0",
						"deceleracount", "0", "steeringcount", "0"));
				return answer;
			}
			case "/clientgetHistoricalPosition.action": {
				JsonArray list = new JsonArray();
				for (Device.Fix fix : device.track(time(r.p("stime")), time(r.p("etime")), now)) {
					list.add(put(positionJson(fix, car, device), "gpstime", Device.format(fix.time), "alarmtype", "",
							"locatemode", "1"));
				}
				put(answer, "icon2", "", "icon3", "", "icon4", "", "icon5", "", "icon6", "", "icon7", "");
				answer.add("list", list);
				return answer;
			}
		}
		return null;
	}

	private static JsonObject carBizError(String message) {
		JsonObject o = put(new JsonObject(), "message", message);
		o.addProperty("status", 1);
		return o;
	}

	// ---- answers ----

	private static JsonObject positionJson(Device.Fix fix, JsonObject car, Device device) {
		return put(new JsonObject(), "blat", fixed(fix.lat, 6), "blng", fixed(fix.lng, 6), "direction",
				fixed(fix.direction, 1), "speed", fixed(fix.speed, 1), "carstatus", "" + fix.status, "address",
				fix.address, "createtime", Device.format(fix.time), "carnumber", s(car, "carnumber"), "terminal",
				device.terminal, "mileage", fixed(fix.mileage, 1));
	}

	/** a car as the car lists read it, with its device and service; car may be a device's preset */
	private static JsonObject carJson(JsonObject car, Device device) {
		JsonObject j = copy(car, "color", "carId", "id", "carnumber", "createTime", "vin", "engineNumber", "carBrandId",
				"carModelId", "carYearId");
		put(j, "terminal", device.terminal, "carTypeName", device.get("carTypeName"), "deviceTypeName",
				device.get("deviceTypeName"), "deviceType", device.get("deviceType"), "camerasTotals",
				device.get("camerasTotals"), "modelImg", "", "carBrandName", "", "carModelName", "", "carYearName", "");
		for (JsonElement b : data.getAsJsonArray("brands")) {
			if (s(b.getAsJsonObject(), "id").equals(s(car, "carBrandId"))) {
				j.addProperty("carBrandName", s(b.getAsJsonObject(), "fullName"));
			}
			for (JsonElement m : b.getAsJsonObject().getAsJsonArray("models")) {
				if (s(m.getAsJsonObject(), "id").equals(s(car, "carModelId"))) {
					j.addProperty("carModelName", s(m.getAsJsonObject(), "fullName"));
				}
				for (JsonElement y : m.getAsJsonObject().getAsJsonArray("years")) {
					if (s(y.getAsJsonObject(), "id").equals(s(car, "carYearId"))) {
						j.addProperty("carYearName", s(y.getAsJsonObject(), "modelName"));
					}
				}
			}
		}
		for (Map.Entry<String, JsonElement> e : service(device.terminal).entrySet()) {
			j.add(e.getKey(), e.getValue());
		}
		return j;
	}

	/** the device's service from its packages: period, days left, and "2" expired / "1" ending soon / "0" */
	private static JsonObject service(String terminal) {
		String start = "";
		String end = "";
		for (JsonObject cp : customerPackages) {
			if (s(cp, "terminal").equals(terminal)) {
				start = start.isEmpty() || s(cp, "start").compareTo(start) < 0 ? s(cp, "start") : start;
				end = s(cp, "end").compareTo(end) > 0 ? s(cp, "end") : end;
			}
		}
		long left = end.isEmpty() ? -1 : time(end) - now();
		int days = left <= 0 ? 0 : (int) ((left + Device.DAY - 1) / Device.DAY);
		String minDays = s(settings, "serviceMinRemindDays");
		return put(new JsonObject(), "startServiceTime", start, "endServiceEnd", end, "serviceSurplusDays", "" + days,
				"serviceIsExpire", left <= 0 ? "2" : days <= Integer.parseInt(minDays) ? "1" : "0",
				"serviceMinRemindDays", minDays);
	}

	private static JsonObject profile(JsonObject user, Req r) {
		return put(copy(user, PROFILE), "mediaUrlDomain", mediaUrl(r));
	}

	private static JsonObject issueTokens(JsonObject user) {
		String access = UUID.randomUUID().toString().replace("-", "");
		String refresh = UUID.randomUUID().toString().replace("-", "");
		accessTokens.put(access, new Grant(s(user, "id"), now() + tokenLifetime * 1000L));
		refreshTokens.put(refresh, new Grant(s(user, "id"), now() + settings.get("refreshLifetime").getAsLong() * 1000));
		return put(new JsonObject(), "access_token", access, "refresh_token", refresh, "expires_in", "" + tokenLifetime);
	}

	private static JsonObject sendSms(String phone) {
		if (!phone.matches("1\\d{10}")) {
			return fail("手机号格式不正确");
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		smsCodes.put(phone, new Grant(code, now() + 10 * Device.MINUTE));
		// No SMS goes out; the code is only logged, and tests read it through lastSmsCode.
		log("SMS to " + phone + ": 验证码 " + code + "，10分钟内有效");
		return ok(null);
	}

	private static List<JsonObject> alarmsOf(String terminal, String type, long from, long to) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject a : newestFirst(alarms, "time")) {
			long t = time(s(a, "time"));
			if (s(a, "terminal").equals(terminal) && (type == null || s(a, "type").equals(type)) && t >= from && t <= to) {
				list.add(a);
			}
		}
		return list;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> items, final String timeKey) {
		List<JsonObject> list = new ArrayList<JsonObject>(items);
		Collections.sort(list, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return s(b, timeKey).compareTo(s(a, timeKey));
			}
		});
		return list;
	}

	private static JsonObject page(List<JsonObject> items, Req r) {
		return page(items, r.p("pageSize"), r.p("currentPage"));
	}

	/** one page of the items (page numbers from 1), whether more follow and how many pages there are */
	private static JsonObject page(List<JsonObject> items, String pageSize, String currentPage) {
		int size = num(pageSize, 20);
		int pageNo = num(currentPage, 1);
		JsonArray list = new JsonArray();
		for (int i = (pageNo - 1) * size; i >= 0 && i < Math.min(items.size(), pageNo * size); i++) {
			list.add(items.get(i));
		}
		JsonObject o = new JsonObject();
		o.addProperty("hasNextPage", pageNo * size < items.size());
		o.addProperty("totalPages", size > 0 ? (items.size() + size - 1) / size : 0);
		o.add("list", list);
		return o;
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject o = put(new JsonObject(), "code", "0", "msg", "操作成功");
		if (data != null) {
			o.add("data", data);
		}
		return o;
	}

	private static JsonObject fail(String msg) {
		return put(new JsonObject(), "code", "1", "msg", msg);
	}

	/** the answer to a call whose token is missing, unknown or expired */
	private static JsonObject refused() {
		return put(new JsonObject(), "code", "401", "msg", "登录已失效，请重新登录");
	}

	// ---- lookups and small helpers ----

	private static JsonObject account(String id) {
		for (JsonObject a : accounts) {
			if (s(a, "id").equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static JsonObject byLoginName(String loginName) {
		for (JsonObject a : accounts) {
			if (s(a, "loginName").equals(loginName)) {
				return a;
			}
		}
		return null;
	}

	/** the car bound to this device, or null */
	private static JsonObject carOf(String terminal) {
		for (JsonObject c : cars) {
			if (s(c, "terminal").equals(terminal)) {
				return c;
			}
		}
		return null;
	}

	private static JsonObject packageOf(String id) {
		for (JsonObject sp : packages) {
			if (s(sp, "id").equals(id)) {
				return sp;
			}
		}
		return new JsonObject();
	}

	private static String typeName(String type) {
		for (JsonElement e : data.getAsJsonArray("alarmTypes")) {
			if (s(e.getAsJsonObject(), "id").equals(type)) {
				return s(e.getAsJsonObject(), "name");
			}
		}
		return "";
	}

	private static String nextId(List<JsonObject> items, String key) {
		int max = 0;
		for (JsonObject o : items) {
			max = Math.max(max, num(s(o, key), 0));
		}
		return "" + (max + 1);
	}

	private static String mediaUrl(Req r) {
		return "http://" + r.host + MEDIA;
	}

	private static String s(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static JsonObject copy(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String key : keys) {
			o.addProperty(key, s(from, key));
		}
		return o;
	}

	private static JsonObject put(JsonObject o, String... pairs) {
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			o.addProperty(pairs[i], pairs[i + 1]);
		}
		return o;
	}

	private static long time(String s) {
		return s.isEmpty() ? 0 : Device.when(s);
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String fixed(double v, int decimals) {
		return String.format(java.util.Locale.US, "%." + decimals + "f", v);
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void publish(String topic, String message) {
		synchronized (MQTT_LOCK) {
			try {
				if (mqtt == null || !mqtt.isConnected()) {
					if (mqtt != null) {
						mqtt.close();
					}
					mqtt = new MqttClient(mqttUrl, "platform-" + System.nanoTime(), new MemoryPersistence());
					MqttConnectOptions options = new MqttConnectOptions();
					options.setCleanSession(true);
					options.setConnectionTimeout(5);
					mqtt.connect(options);
				}
				mqtt.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, false);
				log("MQTT " + topic + " " + message);
			} catch (Exception e) {
				log("MQTT publish to " + mqttUrl + " failed: " + e);
			}
		}
	}

	private static void log(String s) {
		System.out.println("[platform] " + s);
	}
}
