/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK is not served and there is no
 * QQ app here): a plain sign-in and share service. login hands the listener an open id and an
 * access token at once, without the network; the open id belongs to this install (kept in its
 * preferences), the token is new for each sign-in. createInstance keeps one instance, and so one
 * session, per app id for the running application. shareToQQ reports the share as done.
 */
package com.tencent.tauth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
	private static final String PREFS = "tencent_standin";
	private static final String EXPIRES_IN = "7776000";
	private static final Map<String, Tencent> INSTANCES = new HashMap<String, Tencent>();

	private final Context context;
	private final QQToken token;
	private final Handler main = new Handler(Looper.getMainLooper());

	private Tencent(String appId, Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.token = new QQToken(appId);
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent t = INSTANCES.get(appId);
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (t == null || t.context != app) { // one instance per app id in each app process
			t = new Tencent(appId, context);
			INSTANCES.put(appId, t);
		}
		return t;
	}

	/** Signs in: listener.onComplete gets {openid, access_token, expires_in, ret}. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String key = "openid_" + token.getAppId();
		String openId = sp.getString(key, null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sp.edit().putString(key, openId).apply();
		}
		final JSONObject result = new JSONObject();
		try {
			result.put("ret", 0);
			result.put("openid", openId);
			result.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			result.put("expires_in", EXPIRES_IN);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(result);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.clear();
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	/** Results come to the listener directly, so there is never one waiting here. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	/** Shares the page in params; listener.onComplete gets {ret: 0}. */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		final JSONObject result = new JSONObject();
		try {
			result.put("ret", 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(result);
			}
		});
	}
}
