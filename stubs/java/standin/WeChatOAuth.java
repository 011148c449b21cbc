package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the app's backend servers: a plain stand-in of the WeChat sign-in
 * service's two web calls (code to access token and openid; token to the user's profile). The
 * authorization code stands for the WeChat account: its openid is "wx-openid-" + code. Profiles
 * come from the store's table "wechatAccounts" (openid, nickname, headimgurl), else a plain one.
 */
final class WeChatOAuth {
	private final Store store;
	/** access token to openid */
	private final Map<String, String> tokens = new HashMap<>();

	WeChatOAuth(Store store) {
		this.store = store;
	}

	void addTo(Map<String, StandIn.Route> routes) {
		routes.put("/sns/oauth2/access_token", this::accessToken);
		routes.put("/sns/userinfo", this::userInfo);
	}

	/** code -> {access_token, expires_in, refresh_token, openid, scope}. */
	Reply accessToken(Call c) {
		String code = c.param("code", null);
		if (code == null || !"authorization_code".equals(c.param("grant_type"))) {
			return error(40029, "invalid code");
		}
		String openid = "wx-openid-" + code;
		String token = UUID.randomUUID().toString().replace("-", "");
		synchronized (tokens) {
			tokens.put(token, openid);
		}
		JSONObject out = new JSONObject(true);
		out.put("access_token", token);
		out.put("expires_in", 7200);
		out.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		out.put("openid", openid);
		out.put("scope", "snsapi_userinfo");
		return Reply.json(out);
	}

	/** access_token + openid -> {openid, nickname, headimgurl}. */
	Reply userInfo(Call c) {
		String openid = c.param("openid", "");
		String owner;
		synchronized (tokens) {
			owner = tokens.get(c.param("access_token", ""));
		}
		if (!openid.equals(owner)) {
			return error(40001, "invalid access_token");
		}
		JSONObject account = store.first("wechatAccounts", Store.eq("openid", openid));
		JSONObject out = new JSONObject(true);
		out.put("openid", openid);
		out.put("nickname", account != null ? account.getString("nickname") : "微信用户" + openid.substring(Math.max(0, openid.length() - 4)));
		out.put("headimgurl", account != null ? account.getString("headimgurl") : "http://media.example/avatars/" + openid + ".png");
		return Reply.json(out);
	}

	private static Reply error(int code, String message) {
		JSONObject out = new JSONObject(true);
		out.put("errcode", code);
		out.put("errmsg", message);
		return Reply.json(out);
	}
}
