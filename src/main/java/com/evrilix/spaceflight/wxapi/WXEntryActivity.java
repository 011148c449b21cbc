package com.evrilix.spaceflight.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrilix.spaceflight.constant.Constants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat starts with its answer to a sign-in or a share. It passes the answer on as the
 * broadcast "LOGIN" (LoginActivity) or "SHARE" (the sharing screens), extra "type": the auth code
 * or "success", "cancel" or "denied"; then it closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Constants.APPID_WECHAT, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		String type = null;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			//登录返回授权码，分享只需成功
			type = resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : "success";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			type = "cancel";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			type = "denied";
			break;
		}
		if (type != null) {
			//登录与分享由Constants.isLogin区分
			Intent intent = new Intent(Constants.isLogin ? "LOGIN" : "SHARE");
			intent.putExtra("type", type);
			sendBroadcast(intent);
		}
		finish();
	}
}
