/*
 * Wraps the app's default shared preferences with typed getters and setters, then builds named
 * accessors on them for tokens, GPS position, start address, current car, standby time, login
 * state and per-phone code times. Every write calls commit, so the value is saved before the
 * setter returns. Setting the current car also asks CarInfoBiz to refresh its lock state, and that
 * refresh reads back the value just saved.
 */
package com.jalnovo.carassistant.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnovo.carassistant.utils.DateUtil;

import java.util.Date;

public class SpBiz {
	private SharedPreferences pref;
	private Context context;

	public SpBiz(Context context) {
		// The preferences come from the application context, so any Context passed in gives the
		// same store.
		pref = PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext());
		this.context = context;
	}

	// ==================================信息处理
	/**
	 * 获取字符串类型信息
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String getStringInfo(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	/**
	 * 设置字符串类型信息
	 * 
	 * @param key
	 * @param value
	 */
	public void putStringInfo(String key, String value) {
		// commit writes on the calling thread and returns a success flag that is ignored here.
		pref.edit().putString(key, value).commit();
	}

	/**
	 * 获取布尔类型信息
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public boolean getBooleanInfo(String key, boolean defValue) {
		return pref.getBoolean(key, defValue);
	}

	/**
	 * 设置布尔类型信息
	 * 
	 * @param key
	 * @param value
	 */
	public void putBooleanInfo(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}

	/**
	 * 获取Int类型信息
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public int getIntInfo(String key, int defValue) {
		return pref.getInt(key, defValue);
	}

	/**
	 * 设置Int类型信息
	 * 
	 * @param key
	 * @param value
	 */
	public void putIntInfo(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	/**
	 * 删除信息
	 * 
	 * @param key
	 */
	public void removeInfo(String key) {
		pref.edit().remove(key).commit();
	}

	// ==================================OAuth2.0处理 Token
	public String getTokenAccess() {
		return getStringInfo("access_token", null);
	}

	public void setTokenAccess(String access) {
		putStringInfo("access_token", access);
	}

	public String getTokenExpires() {
		String expires = getStringInfo("token_expires", null);
		// The stored expiry is epoch milliseconds kept as a string; parsing it only serves the log
		// line, and a missing or non-numeric value throws NumberFormatException.
		long expiresMillis = Long.parseLong(expires);
		System.out
				.println("tokken.getExpires: " + DateUtil.df1.format(new Date(expiresMillis)));
		return expires;
	}

	public void setTokenExpires(String expires) {
		// The value is parsed before storing, so a non-numeric expiry throws and nothing is saved.
		long expiresMillis = Long.parseLong(expires);
		System.out.println("tokken.setExpires: " + DateUtil.df1.format(new Date(expiresMillis)));
		putStringInfo("token_expires", expires);
	}

	public int getTokenExpireInterval() {
		int interval = getIntInfo("token_expire_interval", 0);
		System.out.println("tokken.getInterval: " + interval);
		return interval;
	}

	public void setTokenExpireInterval(String interval) {
		System.out.println("tokken.setInterval: " + interval);
		// The interval arrives as text but is kept as an int, e.g. "7200" is saved as 7200;
		// getTokenExpireInterval returns 0 if it was never set.
		putIntInfo("token_expire_interval", Integer.parseInt(interval));
	}

	public String getTokenRefresh() {
		return getStringInfo("refresh_token", null);
	}

	public void setTokenRefresh(String refresh) {
		putStringInfo("refresh_token", refresh);
	}
	// ==================================OAuth2.0处理结束
	/**
	 * 保存纬度信息
	 * 
	 * @param lat
	 */
	public void setLat(String lat) {
		putStringInfo("pref_gps_lat", lat);
	}

	/**
	 * 纬度信息
	 * 
	 * @return
	 */
	public String getLat() {
		return getStringInfo("pref_gps_lat", null);
	}

	/**
	 * 保存经度信息
	 * 
	 * @param lng
	 */
	public void setLng(String lng) {
		putStringInfo("pref_gps_lng", lng);
	}

	/**
	 * 经度信息
	 * 
	 * @return
	 */
	public String getLng() {
		return getStringInfo("pref_gps_lng", null);
	}

	public void setStartAdressStr(String str) {
		putStringInfo("pref_str_address", str);
	}

	public String getStartAdressStr() {
		return getStringInfo("pref_str_address", null);
	}

	public String getCurrentCarId() {
		return getStringInfo("current_car_id", null);
	}

	public void setCurrentCarId(String currentCarId) {
		// The id is committed before refreshLockType runs, because that method reads the current
		// car back from preferences.
		putStringInfo("current_car_id", currentCarId);
		CarInfoBiz.getInstance().refreshLockType();
	}
	
	
	/**
	 * 待命功能时间控制
	 */
	public String getWaitTime() {
		// Kept as text, and defaults to "20" when never set.
		return getStringInfo("wait_time", "20");
	}

	public void setWaitTime(String time) {
		putStringInfo("wait_time", time);
	}
	
	/**
	 * 保存登陆者信息
	 */
	public boolean isLogin() {
		return getBooleanInfo("is_login", false);
	}

	public void setLogin(boolean isLogin) {
		putBooleanInfo("is_login", isLogin);
	}
	
	public String getLoginName() {
		return getStringInfo("pref_login_name", "");
	}

	public void setLoginName(String loginName) {
		putStringInfo("pref_login_name", loginName);
	}

	// ===============发送验证码时间记录
	public String getCodeTime(String phoneNumber) {
		// One key per phone number, e.g. number 123 uses pref_code_time_123; a number with no
		// saved time gives an empty string.
		return getStringInfo("pref_code_time_" + phoneNumber, "");
	}

	public void setCodeTime(String phoneNumber, String value) {
		putStringInfo("pref_code_time_" + phoneNumber, value);
	}
}
