/*
 * Holds the platform, MQTT and violation-query addresses, each read once from a system property
 * with a built-in fallback when the class loads, plus fixed timeouts and action names. The public
 * non-final fields start empty and are filled after login. They are shared global state that any
 * code may read or overwrite at any time, whereas the final values stay fixed for the whole
 * process.
 */
package com.jalnovo.carassistant.utils;

/**
 * 全局常量与登录后下发的服务器设置
 */
public class Constants {

	/**
	 * 车辆平台地址，系统属性 carassistant.platform.url
	 */
	public static final String PLATFORM_URL = System.getProperty("carassistant.platform.url",
			"http://203.0.113.10:8095");
	/**
	 * MQTT服务器地址，系统属性 carassistant.mqtt.host
	 */
	public static final String MQTT_HOST = System.getProperty("carassistant.mqtt.host",
			"tcp://203.0.113.10:1883");
	/**
	 * MQTT服务器账号与密码，系统属性 carassistant.mqtt.username、carassistant.mqtt.password
	 */
	public static final String MQTT_USERNAME = System.getProperty("carassistant.mqtt.username", "admin");
	/**
	 * The MQTT account falls back to built-in defaults when these properties are not set.
	 */
	public static final String MQTT_PASSWORD = System.getProperty("carassistant.mqtt.password", "password");
	/**
	 * 违章查询页面地址，系统属性 carassistant.illegal.url
	 */
	public static final String ILLEGAL_URL = System.getProperty("carassistant.illegal.url",
			"http://203.0.113.62:800/common/index.action");

	/**
	 * 启动页请求的连接超时（毫秒）
	 */
	public static final int TIMEOUT_WELCOME = 5000;

	/**
	 * 菜单切换广播
	 */
	public static final String ACTION_MENU_CHANGE = "com.jalnovo.carassistant.ACTION_MENU_CHANGE";

	/**
	 * 是否需要重新加载（下拉刷新）
	 */
	public static boolean BOO_PULL_LOAD = false;

	/**
	 * 图片等资源的地址前缀，登录后由服务器下发
	 */
	public static String mediaUrlDomain = "";

	// 视频服务器设置，登录后由服务器下发
	public static String serverIp = "";
	public static String playIp = "";
	public static String realtimeServerPort = "";
	public static String playPort = "";
	public static String playbackServerPort = "";
	public static String streamType = "";
	public static String overTime = "";

}
