package com.jalnovo.carassistant.utils;

/**
 * 偏好设置中使用的常量
 */
public class Const {

	/**
	 * 用户头像地址的默认标记，存于偏好 is_login_url
	 */
	public static final String DEFAULT_USER_HEAD_URL = "user_head_url";

}
