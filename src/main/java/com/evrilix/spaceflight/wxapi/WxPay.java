package com.evrilix.spaceflight.wxapi;

import org.json.JSONObject;

import android.content.Context;
import android.util.Log;

import com.evrilix.spaceflight.constant.Constants;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands a WeChat payment to the WeChat app. The server's prepay reply (appid, partnerid, prepayid,
 * package, noncestr, timestamp, sign) becomes a PayReq; the result comes back to the app through
 * Constants.WECHAT_ACTION.
 */
public class WxPay {
	private static final String TAG = "WxPay";
	private IWXAPI api;

	public WxPay(Context context) {
		api = WXAPIFactory.createWXAPI(context, Constants.APPID_WECHAT);
		api.registerApp(Constants.APPID_WECHAT);
	}

	/**
	 * @param content the server's prepay reply as JSON
	 * @return whether the request was handed to WeChat
	 */
	public boolean pay(String content) {
		try {
			JSONObject json = new JSONObject(content);
			if (json.has("list") && json.optJSONObject("list") != null) {
				json = json.getJSONObject("list");
			}
			PayReq req = new PayReq();
			req.appId = json.optString("appid", Constants.APPID_WECHAT);
			req.partnerId = json.optString("partnerid");
			req.prepayId = json.optString("prepayid");
			req.packageValue = json.optString("package", "Sign=WXPay");
			req.nonceStr = json.optString("noncestr");
			req.timeStamp = json.optString("timestamp");
			req.sign = json.optString("sign");
			return api.sendReq(req);
		} catch (Exception e) {
			Log.e(TAG, "pay", e);
			return false;
		}
	}
}
