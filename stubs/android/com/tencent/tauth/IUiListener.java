// Stand-in for the Tencent QQ SDK's IUiListener (com.tencent.tauth): how a QQ share reports back.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
