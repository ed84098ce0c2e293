/*
 * Sends a web link to WeChat friends or Moments, to QQ, or to Qzone through the platforms' SDKs.
 * share2weixin first checks that the WeChat client is installed, then builds a webpage message
 * with the app logo as its thumbnail and sends it through an IWXAPI. The two QQ methods pack the
 * link, text and image into a Bundle and hand it to a Tencent instance, which reports the outcome
 * to the caller's IUiListener. All methods are static and keep no state between calls.
 */
package com.jalnovo.carassistant.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.jalnovo.carassistant.R;
import com.jalnovo.carassistant.utils.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享到微信（好友、朋友圈）、QQ和QQ空间
 */
public class WechatShare {
	// The ids the WeChat and QQ platforms issue to this app.
	public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";

	/**
	 * @param flag 0 微信好友，1 朋友圈
	 */
	public static void share2weixin(Context context, String url, int flag, String title, String description) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
		// Without the client nothing is registered or sent, and the user only sees a toast.
		if (!api.isWXAppInstalled()) {
			ToastUtil.showToast(context, "您还未安装微信客户端");
			return;
		}
		api.registerApp(WX_APP_ID);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ico_logo);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id comes from the current time, so requests sent in different
		// milliseconds carry different ids.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Any flag other than 0, not just 1, goes to Moments.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	public static void shareToQQ(Activity activity, String appName, String url, String imgUrl, String imgLocalUrl,
			String title, String description, IUiListener listener) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		params.putString("imageUrl", imgUrl);
		params.putString("imageLocalUrl", imgLocalUrl);
		params.putString("appName", appName);
		Tencent.createInstance(QQ_APP_ID, activity).shareToQQ(activity, params, listener);
	}

	public static void shareToQzone(Activity activity, String url, String imgUrl, String imgLocalUrl,
			String title, String description, IUiListener listener) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		ArrayList<String> images = new ArrayList<String>();
		// Qzone takes a list of images; its single entry is the remote URL when that is non-empty,
		// or else the local path.
		images.add(imgUrl.length() > 0 ? imgUrl : imgLocalUrl);
		params.putStringArrayList("imageUrl", images);
		Tencent.createInstance(QQ_APP_ID, activity).shareToQzone(activity, params, listener);
	}
}
