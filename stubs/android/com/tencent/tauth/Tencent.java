// Stand-in for the Tencent QQ SDK's Tencent class, a sign-in and share service that is not
// rebuilt here. It shares through the QQ app when one is installed and otherwise reports an
// error to the listener, which is what a share without QQ ends in.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Tencent {
	private static final int REQUEST_QQ_SHARE = 10103;
	private static final int REQUEST_QZONE_SHARE = 10104;
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, REQUEST_QQ_SHARE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, REQUEST_QZONE_SHARE);
	}

	private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/to_fri?src_type=app&app_id=" + appId));
		intent.setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			listener.onError(new UiError());
			return;
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/** Hands a QQ share's result to the listener; returns false for a request that is not QQ's. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
			return false;
		}
		// Any OK result completes and any other cancels; the SDK reads QQ's reply and can also
		// report an error.
		if (resultCode == Activity.RESULT_OK) {
			listener.onComplete(data == null ? null : data.getExtras());
		} else {
			listener.onCancel();
		}
		return true;
	}
}
