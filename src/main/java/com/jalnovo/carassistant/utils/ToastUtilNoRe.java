/*
 * Shows each message as a new short Toast without cancelling any earlier one.
 */
package com.jalnovo.carassistant.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 不复用的Toast：每次提示都新建一个Toast
 */
public class ToastUtilNoRe {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
