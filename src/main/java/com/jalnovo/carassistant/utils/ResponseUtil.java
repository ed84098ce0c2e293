/*
 * Both methods put the text into a Bundle under the key "message" and send it to the given
 * Handler; sendErrorMessage always uses what 1002, while the other lets the caller choose what.
 */
package com.jalnovo.carassistant.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ResponseUtil {
	public static void sendErrorMessage(Handler handler, String message) {
		Message msg = new Message();
		msg.what = 1002;
		Bundle b = new Bundle();
		b.putString("message", message);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	public static void sendErrorMessageChatGroup(Handler handler,
			String message,int what) {
		Message msg = new Message();
		msg.what = what;
		Bundle b = new Bundle();
		b.putString("message", message);
		msg.setData(b);
		handler.sendMessage(msg);
		
	}

}
