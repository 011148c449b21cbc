/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the SDK is not served): the
 * callback of a sign-in, profile or share request.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
