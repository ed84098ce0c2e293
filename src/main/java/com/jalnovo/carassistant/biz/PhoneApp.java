/*
 * Calls a phone number, dialling it directly when CALL_PHONE is granted and otherwise opening the
 * dialler with the number filled in.
 */
package com.jalnovo.carassistant.biz;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

/**
 * 拨打电话
 */
public class PhoneApp {

	/**
	 * 有拨号权限时直接呼叫，没有时打开拨号界面
	 */
	public static void call(Context context, String phone) {
		// Spaces around the number are trimmed before the tel: URI is built; a null phone throws
		// at this line.
		Uri uri = Uri.parse("tel:" + phone.trim());
		Intent intent;
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED) {
			intent = new Intent(Intent.ACTION_CALL, uri);
		} else {
			intent = new Intent(Intent.ACTION_DIAL, uri);
		}
		context.startActivity(intent);
	}

}
