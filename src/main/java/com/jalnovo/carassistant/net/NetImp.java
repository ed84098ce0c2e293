/*
 * Wraps each platform call in a method that takes positional string parameters and a Handler, and
 * runs the request on a new thread. Most methods go through post, which builds the form; request
 * then picks the body kind, sends it, parses the reply and passes it to deliver. deliver decides
 * what the handler receives. That is the raw JSONObject for most calls, parsed lists for brands
 * and track, or a RemindBean for reminders. For a token refresh it first stores the new tokens in
 * SpBiz and resets TApplication's refresh state. Each call has its own thread, so replies from
 * different calls may arrive in any order.
 */
package com.jalnovo.carassistant.net;

import android.content.Context;
import android.os.Handler;

import com.jalnovo.carassistant.TApplication;
import com.jalnovo.carassistant.biz.SpBiz;
import com.jalnovo.carassistant.model.CarBrandInfo;
import com.jalnovo.carassistant.model.CarEntity;
import com.jalnovo.carassistant.model.RemindBean;
import com.jalnovo.carassistant.utils.Constants;
import com.jalnovo.carassistant.utils.DateUtil;
import com.jalnovo.carassistant.utils.ExceptionUtil;
import com.jalnovo.carassistant.utils.GsonUtil;
import com.jalnovo.carassistant.utils.HttpUtils;
import com.jalnovo.carassistant.utils.ResponseUtil;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 车联平台接口。每个方法在后台线程以表单POST请求平台（地址为 Constants.PLATFORM_URL 加下面的路径），
 * 令牌放在 Authorization 头里，应答解析成 JSONObject（失败为 null）后以调用方读取的 what 发给 handler。
 * 连不上平台发 1003，应答不是 JSON 发 1004；handler 可以为 null。
 */
public class NetImp {

	/**
	 * Every path is appended to Constants.PLATFORM_URL in request, and each one is used by exactly
	 * one method below.
	 */
	private static final String URL_TOKEN = "/app/token";
	private static final String URL_TOKEN_REFRESH = "/app/token/refresh";
	private static final String URL_LOGIN = "/app/login";
	private static final String URL_SMS_REGISTER = "/app/sms/register";
	private static final String URL_SMS_FORGET = "/app/sms/forget";
	private static final String URL_REGISTER = "/app/register";
	private static final String URL_PASSWORD_RESET = "/app/password/reset";
	private static final String URL_USER_INFO = "/app/user/info";
	private static final String URL_USER_UPDATE = "/app/user/update";
	private static final String URL_FILE_UPLOAD = "/app/file/upload";
	private static final String URL_CAR_LIST = "/app/car/list";
	private static final String URL_CAR_ADD = "/app/car/add";
	private static final String URL_CAR_UPDATE = "/app/car/update";
	private static final String URL_CAR_DELETE = "/app/car/delete";
	private static final String URL_CAR_BRANDS = "/app/car/brands";
	private static final String URL_CAR_MODELS = "/app/car/models";
	private static final String URL_CAR_YEARS = "/app/car/years";
	private static final String URL_DEVICE_INFO = "/app/device/info";
	private static final String URL_DEVICE_BASE = "/app/device/base";
	private static final String URL_DEVICE_OBD = "/app/device/obd";
	private static final String URL_DEVICE_MONTH = "/app/device/month";
	private static final String URL_DEVICE_LOCATION = "/app/device/location";
	private static final String URL_DEVICE_TRACK = "/app/device/track";
	private static final String URL_CONTROL_ENGINE = "/app/control/engine";
	private static final String URL_CONTROL_DOOR = "/app/control/door";
	private static final String URL_CONTROL_TRUNK = "/app/control/trunk";
	private static final String URL_CONTROL_FIND = "/app/control/find";
	private static final String URL_TRIP_LIST = "/app/trip/list";
	private static final String URL_ALARM_TYPES = "/app/alarm/types";
	private static final String URL_ALARM_LIST = "/app/alarm/list";
	private static final String URL_MESSAGE_UNREAD = "/app/message/unread";
	private static final String URL_MESSAGE_LIST = "/app/message/list";
	private static final String URL_MESSAGE_READ = "/app/message/read";
	private static final String URL_ORDER_LIST = "/app/order/list";
	private static final String URL_ORDER_DETAIL = "/app/order/detail";
	private static final String URL_SERVICE_LIST = "/app/service/list";
	private static final String URL_MY_SERVICE_LIST = "/app/service/mine";
	private static final String URL_MY_SERVICE_DETAIL = "/app/service/mine/detail";
	private static final String URL_FEEDBACK_LIST = "/app/feedback/list";
	private static final String URL_FEEDBACK_ADD = "/app/feedback/add";
	private static final String URL_VERSION = "/app/version";
	private static final String URL_VIDEO_OPEN = "/app/video/open";
	private static final String URL_VIDEO_CLOSE = "/app/video/close";
	private static final String URL_REMIND_LIST = "/app/remind/list";

	// 请求体：普通表单，或 HttpUtils 现有的几种 multipart 上传
	private static final int BODY_FORM = 0;
	/**
	 * For the three multipart kinds, request ignores both the form list and the token argument and
	 * passes only the parts array to HttpUtils. Anything the platform needs must therefore already
	 * be in that array.
	 */
	private static final int BODY_FILE = 1;
	private static final int BODY_OPEN_VIDEO = 2;
	private static final int BODY_CLOSE_VIDEO = 3;

	// 交给 handler 的内容：原样的 JSONObject，或解析好的品牌列表、轨迹点列表、提醒页；令牌应答先存起来
	private static final int REPLY_JSON = 0;
	/**
	 * For REPLY_JSON the ok check is never used, so a reply whose code is not "0" reaches the
	 * handler unchanged under the caller's what. Handlers of those calls must read code
	 * themselves.
	 */
	private static final int REPLY_BRANDS = 1;
	private static final int REPLY_TRACK = 2;
	private static final int REPLY_TOKEN = 3;
	private static final int REPLY_REMINDS = 4;

	/**
	 * Used only by deliver, to open SpBiz when a refreshed token is stored.
	 */
	private Context context;

	/** help 在这里用不到，调用方都会传 */
	public NetImp(Context context, NetHelp help) {
		this.context = context;
	}

	/** [0]登录名 [1]MD5密码 */
	public void getToken(String[] params, Handler handler) {
		// Unlike refreshToken, the reply goes on as plain JSON and nothing is stored. It still
		// uses 1002001, the same what as a refresh.
		post(URL_TOKEN, null, 1002001, handler, "loginName", params[0], "passWord", params[1]);
	}

	/** [0]refresh_token；新令牌存入 SpBiz，并重设刷新计时 */
	public void refreshToken(String[] params, Handler handler) {
		// No Authorization header and no access_token are sent, because the refresh token is the
		// only credential. On success the tokens are stored before the handler gets its message. A
		// failed refresh arrives as raw JSON under 1002001 with nothing stored.
		request(URL_TOKEN_REFRESH, pairs(null, "refresh_token", params[0]), null, null,
				BODY_FORM, 1002001, REPLY_TOKEN, handler);
	}

	/** [0]登录名 [1]MD5密码 [2]令牌 */
	public void login(String[] params, Handler handler) {
		// Through post, the token goes into the Authorization header and also into the form as
		// access_token, next to the login name and the password the caller has already hashed.
		post(URL_LOGIN, params[2], 1005, handler, "loginName", params[0], "passWord", params[1]);
	}

	/** [0]手机号 */
	public void getCodeByPhoneToRegister(String[] params, Handler handler) {
		// Shares 1001010 with getCodeByPhoneToForget and getpostFile, so the what alone does not
		// tell these replies apart.
		post(URL_SMS_REGISTER, null, 1001010, handler, "phone", params[0]);
	}

	/** [0]手机号 */
	public void getCodeByPhoneToForget(String[] params, Handler handler) {
		post(URL_SMS_FORGET, null, 1001010, handler, "phone", params[0]);
	}

	/** [0]验证码 [1]手机号 [2]MD5密码 [3]MD5确认密码 */
	public void register(String[] params, Handler handler) {
		post(URL_REGISTER, null, 1001012, handler, "code", params[0], "phone", params[1],
				"passWord", params[2], "rePassWord", params[3]);
	}

	/** [0]验证码 [1]手机号 [2]MD5密码 [3]MD5确认密码 */
	public void resetPwd(String[] params, Handler handler) {
		post(URL_PASSWORD_RESET, null, 1001011, handler, "code", params[0], "phone", params[1],
				"passWord", params[2], "rePassWord", params[3]);
	}

	/** [0]用户id [1]令牌；应答与修改资料相同（用户资料），所以用 10052 */
	public void getUserInfo(String[] params, Handler handler) {
		post(URL_USER_INFO, params[1], 10052, handler, "id", params[0]);
	}

	/** UserInfo.getNameValuePair()，其中带 access_token */
	public void updateUserInfo(List<NameValuePair> params, Handler handler) {
		String token = null;
		// The token is read back out of the caller's form only to fill the Authorization header,
		// because the form already holds access_token and pairs is not called. If several
		// access_token pairs exist the last one wins. If there are none, no header is sent.
		for (NameValuePair pair : params) {
			if ("access_token".equals(pair.getName())) {
				token = pair.getValue();
			}
		}
		request(URL_USER_UPDATE, params, null, token, BODY_FORM, 10052, REPLY_JSON, handler);
	}

	/** [0]funname [1]type [2]令牌 [3]未用 [4]本地文件路径 */
	public void getpostFile(String[] params, Handler handler) {
		// The whole array, token included, goes to getEntityPost2ServerFile. request adds no
		// header for this body kind.
		request(URL_FILE_UPLOAD, null, params, params[2], BODY_FILE, 1001010, REPLY_JSON, handler);
	}

	/** [0]用户id [1]令牌 */
	public void getCarlistInfo(String[] params, Handler handler) {
		post(URL_CAR_LIST, params[1], 1001015, handler, "userId", params[0]);
	}

	/** [0]设备号 [1]令牌 */
	public void getCarInfo(String[] params, Handler handler) {
		post(URL_DEVICE_INFO, params[1], 1001026, handler, "terminal", params[0]);
	}

	/** [0]用户id [1]车牌 [2]设备号 [3]品牌 [4]车型 [5]年款 [6]颜色 [7]发动机号 [8]车架号 [9]令牌 */
	public void addDevice(String[] params, Handler handler) {
		// Same what and layout as updateDevice except index 2, which is sent here as terminal and
		// there as carId.
		post(URL_CAR_ADD, params[9], 10053, handler, "userId", params[0], "carnumber", params[1],
				"terminal", params[2], "carBrandId", params[3], "carModelId", params[4],
				"carYearId", params[5], "color", params[6], "engineNumber", params[7], "vin", params[8]);
	}

	/** [0]用户id [1]车牌 [2]carId [3]品牌 [4]车型 [5]年款 [6]颜色 [7]发动机号 [8]车架号 [9]令牌 */
	public void updateDevice(String[] params, Handler handler) {
		post(URL_CAR_UPDATE, params[9], 10053, handler, "userId", params[0], "carnumber", params[1],
				"carId", params[2], "carBrandId", params[3], "carModelId", params[4],
				"carYearId", params[5], "color", params[6], "engineNumber", params[7], "vin", params[8]);
	}

	/** [0]绑定id [1]令牌 */
	public void delCar(String[] params, Handler handler) {
		post(URL_CAR_DELETE, params[1], 10054, handler, "id", params[0]);
	}

	/** [0]令牌；成功发 1001016 + ArrayList&lt;CarBrandInfo&gt;，平台拒绝发 9897 + 提示文字 */
	public void getCarBrandList(String[] params, Handler handler) {
		// With no fields given, the form holds only access_token, and the same token also goes in
		// the header. request is used instead of post so that deliver can turn the data array into
		// CarBrandInfo objects.
		request(URL_CAR_BRANDS, pairs(params[0]), null, params[0], BODY_FORM, 1001016, REPLY_BRANDS, handler);
	}

	/** [0]品牌id [1]令牌 */
	public void getCarModelList(String[] params, Handler handler) {
		post(URL_CAR_MODELS, params[1], 1001017, handler, "brandId", params[0]);
	}

	/** [0]车型id [1]令牌 */
	public void getCarYearList(String[] params, Handler handler) {
		post(URL_CAR_YEARS, params[1], 1001018, handler, "modelId", params[0]);
	}

	/** [0]设备号 [1]令牌 */
	public void getCarBaseInfo(String[] params, Handler handler) {
		// Shares 10059 with getCarDriverInfo, so a handler cannot tell these two replies apart by
		// what alone.
		post(URL_DEVICE_BASE, params[1], 10059, handler, "terminal", params[0]);
	}

	/** [0]设备号 [1]令牌 */
	public void getCarOBDInfo(String[] params, Handler handler) {
		post(URL_DEVICE_OBD, params[1], 10060, handler, "terminal", params[0]);
	}

	/** [0]设备号 [1]令牌；本月数据，CarFragment 也以 10059 读取 */
	public void getCarDriverInfo(String[] params, Handler handler) {
		post(URL_DEVICE_MONTH, params[1], 10059, handler, "terminal", params[0]);
	}

	/** [0]设备号 [1]用户id [2]1启动/2熄火 [3]1/0 [4]时长档 [5]令牌 */
	public void controlEngine(String[] params, Handler handler) {
		post(URL_CONTROL_ENGINE, params[5], 10055, handler, "terminal", params[0], "userId", params[1],
				"type", params[2], "status", params[3], "time", params[4]);
	}

	/** [0]设备号 [1]用户id [2]1开锁/2关锁 [3]令牌 */
	public void controlDoor(String[] params, Handler handler) {
		post(URL_CONTROL_DOOR, params[3], 10056, handler, "terminal", params[0], "userId", params[1],
				"type", params[2]);
	}

	/** [0]设备号 [1]用户id [2]令牌 */
	public void controlTrunk(String[] params, Handler handler) {
		post(URL_CONTROL_TRUNK, params[2], 10057, handler, "terminal", params[0], "userId", params[1]);
	}

	/** [0]设备号 [1]用户id [2]令牌 */
	public void findCar(String[] params, Handler handler) {
		post(URL_CONTROL_FIND, params[2], 10058, handler, "terminal", params[0], "userId", params[1]);
	}

	/** [0]设备号 [1]令牌 */
	public void getLocation(String[] params, Handler handler) {
		post(URL_DEVICE_LOCATION, params[1], 10061, handler, "terminal", params[0]);
	}

	/** [0]设备号 [1]开始时间 [2]结束时间 [3]令牌；成功发 10062 + ArrayList&lt;CarEntity&gt;，平台拒绝发 1100 + 提示文字 */
	public void getTravel(String[] params, Handler handler) {
		// request is used instead of post so that deliver parses the data array into CarEntity
		// points. As with post, the token is both a form field and a header.
		request(URL_DEVICE_TRACK, pairs(params[3], "terminal", params[0], "startTime", params[1],
				"endTime", params[2]), null, params[3], BODY_FORM, 10062, REPLY_TRACK, handler);
	}

	/** [0]车牌 [1]开始时间 [2]结束时间 [3]设备号 [4]令牌 [5]每页条数 [6]页码 */
	public void getTravelList(String[] params, Handler handler) {
		// Here the token sits at index 4, between the device number and the paging values.
		post(URL_TRIP_LIST, params[4], 1001019, handler, "carnumber", params[0], "startTime", params[1],
				"endTime", params[2], "terminal", params[3], "pageSize", params[5], "currentPage", params[6]);
	}

	/** [0]设备号 [1]令牌 [2]每页条数 [3]页码 */
	public void getAlarmTypeList(String[] params, Handler handler) {
		post(URL_ALARM_TYPES, params[1], 1001020, handler, "terminal", params[0], "pageSize", params[2],
				"currentPage", params[3]);
	}

	/** [0]设备号 [1]令牌 [2]报警类型id [3]每页条数 [4]页码 */
	public void getAlarmList(String[] params, Handler handler) {
		post(URL_ALARM_LIST, params[1], 1001021, handler, "terminal", params[0], "alarmId", params[2],
				"pageSize", params[3], "currentPage", params[4]);
	}

	/** [0]用户id [1]令牌 */
	public void getMessageCount(String[] params, Handler handler) {
		post(URL_MESSAGE_UNREAD, params[1], 1001030, handler, "userId", params[0]);
	}

	/** [0]用户id [1]令牌 [2]每页条数 [3]页码 */
	public void getMessageList(String[] params, Handler handler) {
		post(URL_MESSAGE_LIST, params[1], 1001029, handler, "userId", params[0], "pageSize", params[2],
				"currentPage", params[3]);
	}

	/** [0]消息id [1]令牌；应答没有人读，用列表不认的 1001031 */
	public void updateMessageState(String[] params, Handler handler) {
		post(URL_MESSAGE_READ, params[1], 1001031, handler, "id", params[0]);
	}

	/** [0]用户id [1]令牌 [2]每页条数 [3]页码 */
	public void getOrderList(String[] params, Handler handler) {
		post(URL_ORDER_LIST, params[1], 1001033, handler, "userId", params[0], "pageSize", params[2],
				"currentPage", params[3]);
	}

	/** [0]订单号 [1]令牌 */
	public void getOrderDetail(String[] params, Handler handler) {
		post(URL_ORDER_DETAIL, params[1], 1001034, handler, "outTradeNo", params[0]);
	}

	/** [0]每页条数 [1]页码；不带令牌 */
	public void getServiceList(String[] params, Handler handler) {
		post(URL_SERVICE_LIST, null, 1001032, handler, "pageSize", params[0], "currentPage", params[1]);
	}

	/** [0]用户id [1]令牌 [2]每页条数 [3]页码 */
	public void getMyServiceList(String[] params, Handler handler) {
		post(URL_MY_SERVICE_LIST, params[1], 1001035, handler, "userId", params[0], "pageSize", params[2],
				"currentPage", params[3]);
	}

	/** [0]我的服务id [1]令牌 */
	public void getMyServiceDetail(String[] params, Handler handler) {
		post(URL_MY_SERVICE_DETAIL, params[1], 1001036, handler, "id", params[0]);
	}

	/** [0]用户id [1]令牌 [2]每页条数 [3]页码 */
	public void getSuggestionList(String[] params, Handler handler) {
		post(URL_FEEDBACK_LIST, params[1], 1001024, handler, "userId", params[0], "pageSize", params[2],
				"currentPage", params[3]);
	}

	/** 提交意见反馈：[0]用户id [1]内容 [2]问题类别 [3]令牌 */
	public void getSuggestion(String[] params, Handler handler) {
		post(URL_FEEDBACK_ADD, params[3], 1001023, handler, "userId", params[0], "remark", params[1],
				"question", params[2]);
	}

	/** [0]类型 [1]令牌 */
	public void getVersionInfo(String[] params, Handler handler) {
		post(URL_VERSION, params[1], 1001022, handler, "type", params[0]);
	}

	/** 9 项，见 HttpUtils.getEntityOpenVideo，[8]令牌 */
	public void getOpenVideo(String[] params, Handler handler) {
		request(URL_VIDEO_OPEN, null, params, params[8], BODY_OPEN_VIDEO, 1001027, REPLY_JSON, handler);
	}

	/** 7 项，见 HttpUtils.getEntityCloseVideo，[6]令牌；应答没有人读，用 1001028 */
	public void getCloseVideo(String[] params, Handler handler) {
		request(URL_VIDEO_CLOSE, null, params, params[6], BODY_CLOSE_VIDEO, 1001028, REPLY_JSON, handler);
	}

	/** [0]设备号或车牌，空为全部 [1]页码 [2]每页条数 [3]令牌；成功发 10001250 + RemindBean，平台拒绝发 1002 */
	public void getRemindList(String[] params, Handler handler) {
		// The paging order is reversed compared with the other list calls: page number at [1] and
		// page size at [2].
		request(URL_REMIND_LIST, pairs(params[3], "keyword", params[0], "currentPage", params[1],
				"pageSize", params[2]), null, params[3], BODY_FORM, 10001250, REPLY_REMINDS, handler);
	}

	/**
	 * fields alternate name and value, and the same token goes into the form as access_token and
	 * into the header, unless it is null.
	 */
	private void post(String url, String token, int what, Handler handler, String... fields) {
		request(url, pairs(token, fields), null, token, BODY_FORM, what, REPLY_JSON, handler);
	}

	/** 表单：成对的名字和值，有令牌时再加 access_token */
	private static List<NameValuePair> pairs(String token, String... fields) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			list.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		if (token != null) {
			list.add(new BasicNameValuePair("access_token", token));
		}
		return list;
	}

	/**
	 * Each call starts its own thread, with no queue or cancellation. Any exception while building
	 * or sending the entity is reported through sendConnectedTimeout. Any exception while reading,
	 * parsing or delivering is reported through sendJsonParseError, including one thrown inside
	 * deliver.
	 */
	private void request(final String url, final List<NameValuePair> form, final String[] parts,
			final String token, final int body, final int what, final int reply, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// Paths begin with a slash, so PLATFORM_URL must not end with one or the address
				// would contain a double slash.
				String address = Constants.PLATFORM_URL + url;
				HttpEntity entity;
				try {
					if (body == BODY_FILE) {
						entity = HttpUtils.getEntityPost2ServerFile(address, parts);
					} else if (body == BODY_OPEN_VIDEO) {
						entity = HttpUtils.getEntityOpenVideo(address, parts);
					} else if (body == BODY_CLOSE_VIDEO) {
						entity = HttpUtils.getEntityCloseVideo(address, parts);
					} else {
						List<NameValuePair> header = new ArrayList<NameValuePair>();
						if (token != null) {
							header.add(new BasicNameValuePair("Authorization", token));
						}
						// interfaceSource is sent on every form request, with or without a token.
						header.add(new BasicNameValuePair("interfaceSource", "2"));
						entity = HttpUtils.getEntity(address, form, header, HttpUtils.METHOD_POST);
					}
				} catch (Exception e) {
					if (handler != null) {
						ExceptionUtil.sendConnectedTimeout(handler, e);
					}
					return;
				}
				try {
					// A null entity is not treated as an error: json stays null and deliver
					// decides. For REPLY_JSON the handler then gets the caller's what with a null
					// object.
					JSONObject json = null;
					if (entity != null) {
						json = new JSONObject(StringParser.parse(HttpUtils.getStream(entity)));
					}
					deliver(json, what, reply, handler);
				} catch (Exception e) {
					if (handler != null) {
						ExceptionUtil.sendJsonParseError(handler, e);
					}
				}
			}
		}.start();
	}

	/**
	 * ok needs a reply whose code field is the string "0". optString gives an empty string when
	 * code is missing, so such a reply counts as a failure.
	 */
	private void deliver(JSONObject json, int what, int reply, Handler handler) throws JSONException {
		boolean ok = json != null && "0".equals(json.optString("code"));
		Object obj = json;
		// Each value is written to SpBiz before the message is sent, so a handler that reads SpBiz
		// sees the new tokens. For example, expires_in "7200" stores an expiry time of now plus
		// 7,200,000 ms. A missing key makes getString throw, and request reports that as a parse
		// error.
		if (reply == REPLY_TOKEN && ok) {
			JSONObject data = json.getJSONObject("data");
			String expires = data.getString("expires_in");
			SpBiz spBiz = new SpBiz(context);
			spBiz.setTokenExpireInterval(expires);
			spBiz.setTokenExpires(DateUtil.getTokenExpires(expires));
			spBiz.setTokenAccess(data.getString("access_token"));
			spBiz.setTokenRefresh(data.getString("refresh_token"));
			TApplication.getInstance().refreshTokenExpireInterval();
			TApplication.getInstance().resetRefreshCount();
		} else if ((reply == REPLY_BRANDS || reply == REPLY_TRACK) && json != null) {
			if (!ok) {
				obj = json.getString("msg");
				what = reply == REPLY_BRANDS ? 9897 : 1100;
			} else if (reply == REPLY_BRANDS) {
				obj = toBrands(json.getJSONArray("data"));
			} else {
				obj = toTrack(json.getJSONArray("data"));
			}
		} else if (reply == REPLY_REMINDS) {
			if (json != null && !ok) {
				if (handler != null) {
					ResponseUtil.sendErrorMessage(handler, json.getString("msg"));
				}
				return;
			}
			// 没有应答时这里抛出，按解析失败发 1004
			obj = GsonUtil.fromJson(json.getJSONObject("data").toString(), RemindBean.class);
		}
		// With a null handler the request still runs and a refreshed token is still stored; only
		// the message is skipped.
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	/** 平台已按索引字母排好序 */
	private static ArrayList<CarBrandInfo> toBrands(JSONArray array) throws JSONException {
		ArrayList<CarBrandInfo> list = new ArrayList<CarBrandInfo>();
		for (int i = 0; i < array.length(); i++) {
			// Every key is read with getString, so one entry that lacks a key fails the whole list
			// and nothing is delivered under 1001016.
			JSONObject o = array.getJSONObject(i);
			CarBrandInfo info = new CarBrandInfo();
			info.setBrandid(o.getString("id"));
			info.setFullName(o.getString("fullName"));
			info.setModelImg(o.getString("modelImg"));
			info.setIndex(o.getString("index"));
			list.add(info);
		}
		return list;
	}

	private static ArrayList<CarEntity> toTrack(JSONArray array) throws JSONException {
		ArrayList<CarEntity> list = new ArrayList<CarEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			CarEntity car = new CarEntity();
			// blat and blng arrive as strings and are parsed to double. A non-numeric value throws
			// NumberFormatException, which request reports as a parse error, just as it does for a
			// missing key.
			car.setbLat(Double.parseDouble(o.getString("blat")));
			car.setbLng(Double.parseDouble(o.getString("blng")));
			car.setDirection(o.getString("direction"));
			car.setSpeed(o.getString("speed"));
			car.setMileage(o.getString("mileage"));
			car.setAddress(o.getString("address"));
			car.setCreateTime(o.getString("gpsTime"));
			car.setCarNumber(o.getString("carnumber"));
			car.setCarStatus(o.getInt("carStatus"));
			list.add(car);
		}
		return list;
	}
}
