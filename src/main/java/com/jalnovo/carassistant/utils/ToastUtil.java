/*
 * Shows short toasts through one shared Toast field and cancels the previous one, so a new message
 * replaces it at once.
 */
package com.jalnovo.carassistant.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类，同一时间只显示一个Toast，新的提示取消旧的提示
 */
public class ToastUtil {

	private static Toast toast;

	public static void showToast(Context context, String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	/**
	 * 带表情的提示
	 *
	 * @param moodhappy true为笑脸，false为哭脸
	 */
	public static void showToast(Context context, String msg, boolean moodhappy) {
		// Goes through MyToast and leaves the shared field untouched, so it neither cancels the
		// other toasts nor is cancelled by them.
		MyToast.showToast(context, msg, Toast.LENGTH_SHORT, moodhappy);
	}

}
