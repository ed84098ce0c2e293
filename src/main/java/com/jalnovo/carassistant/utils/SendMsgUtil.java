/*
 * Sends a text by SMS through the default SmsManager, then shows toastMsg only when it is non-null
 * and non-empty.
 */
package com.jalnovo.carassistant.utils;

import android.content.Context;
import android.telephony.SmsManager;

import java.util.List;

public class SendMsgUtil {
	public static void sendMsg(String telephone, String message, Context context,
			String toastMsg) {
		// 如果信息超过20个字，分多条信息发送
		SmsManager smsmanager = SmsManager.getDefault();
		if (message.length() > 20) {
			// divideMessage cuts the text into SMS-sized parts, and each part is sent separately
			// with no sent or delivery intents.
			List<String> parts = smsmanager.divideMessage(message);

			for (String text : parts) {
				smsmanager.sendTextMessage(telephone, null, text, null, null);
			}
		} else {
			smsmanager.sendTextMessage(telephone, null, message, null, null);
		}

		// A failing toast is only printed, because the SMS has already been handed off by then.
		try {
			if (null != toastMsg && !toastMsg.isEmpty()) {
				ToastUtilNoRe.showToast(context, toastMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
