package com.jalnovo.carassistant;

import android.app.Activity;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {

	/**
	 * 当前界面，供需要Activity的帮助类使用
	 */
	protected Activity contextA = this;

}
