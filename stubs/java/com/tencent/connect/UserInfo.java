/*
 * Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (the SDK is not served): the
 * signed-in QQ user's profile, made from the session without the network. The nickname is "QQ"
 * and the end of the open id; there is no avatar.
 */
package com.tencent.connect;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/** listener.onComplete gets {ret, nickname, figureurl_qq_2}; onError when not signed in. */
	public void getUserInfo(final IUiListener listener) {
		final boolean valid = token != null && token.isSessionValid();
		final JSONObject result = new JSONObject();
		if (valid) {
			String openId = token.getOpenId();
			try {
				result.put("ret", 0);
				result.put("nickname", "QQ" + openId.substring(Math.max(0, openId.length() - 6)));
				result.put("figureurl_qq_2", "");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (valid) {
					listener.onComplete(result);
				} else {
					listener.onError(new UiError(100030, "not signed in", "the QQ session is not valid"));
				}
			}
		});
	}
}
