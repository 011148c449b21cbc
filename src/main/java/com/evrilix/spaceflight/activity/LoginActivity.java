/*
 * Login screen that signs a user in by username and password, or through WeChat or QQ
 * authorization, against a single sign-on service. Every request body is a query-style string
 * wrapped by encryptCondition, and every reply is unwrapped by decryptString before its JSON
 * "code" is read. The WeChat path is split by a broadcast: wechatLogin starts authorization, and
 * the receiver resumes with the returned code. The QQ path resumes through onActivityResult and
 * loginListener. Both third-party paths fill the shared bangdingBean and end in threeLogin. On
 * code 200, threeLogin saves the session to VipUserCache and opens MainActivity; on code 15 it
 * hands bangdingBean to Bangding1Activity for binding.
 */
package com.evrilix.spaceflight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.BangdingBean;
import com.evrilix.spaceflight.bean.QQBean;
import com.evrilix.spaceflight.bean.User;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.DesEncryptUtil;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.StringHelper;

import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

/**
 * All network callbacks run on the shared client and touch UI fields directly, so this activity
 * must stay alive until they complete.
 */
public class LoginActivity extends AutoLayoutActivity {
	private Context mContext;
	private AsyncHttpClient client;
	
	private EditText userNameEt;
	private EditText pwEt;
	private Button submitBtn;
	private LinearLayout weixinSubmitLayout;
	private LinearLayout qqSubmitLayout;
	private LinearLayout weiboSubmitLayout;
	
	/**
	 * Holds the WeChat authorization code taken from the LOGIN broadcast. It is read later when
	 * wechatLogin2 builds its token URL, so it must be set before that call.
	 */
	private String code = "";//微信登录时返回的code
	
	/**
	 * Convenience launcher; passing a non-activity context would need FLAG_ACTIVITY_NEW_TASK,
	 * which this intent does not set.
	 */
	public static void start(Context c){
		Intent intent = new Intent(c, LoginActivity.class);
		c.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		if (mTencent == null) {
			mTencent = Tencent.createInstance(Constants.APPID_QQ, getApplicationContext());
		}
		// The WeChat API must be created and registered before any wechatLogin click can send a
		// request.
		api = WXAPIFactory.createWXAPI(LoginActivity.this, null);
		api.registerApp(Constants.APPID_WECHAT);
		
		initView();
		//微信登录返回的广播与之对应
		IntentFilter intentFilter = new IntentFilter();
		// The receiver is registered here and unregistered in onDestroy. It is a non-null field
		// initializer, so the unregister in onDestroy always runs.
		intentFilter.addAction("LOGIN");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Each login layout disables itself when clicked to block double taps. Restoring
		// clickability here means returning from an authorization screen re-enables them.
		super.onStart();
		//恢复登录按钮的可点击状态
		if(weixinSubmitLayout != null)
			weixinSubmitLayout.setClickable(true);
		if(qqSubmitLayout != null)
			qqSubmitLayout.setClickable(true);
		if(weiboSubmitLayout != null)
			weiboSubmitLayout.setClickable(true);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, this terminates the whole process rather than just
		// finishing the activity.
		System.exit(0);
	}

	private void initView(){
		userNameEt = (EditText)findViewById(R.id.login_user_et);
		pwEt = (EditText)findViewById(R.id.login_pw_et);
		
		submitBtn = (Button)findViewById(R.id.login_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click handler only starts login(); login() re-enables the button itself on
				// validation failure or in onFinish.
				login();
			}
		});
		
		//微信登录
		weixinSubmitLayout = (LinearLayout)findViewById(R.id.weixin_login_layout);
		weixinSubmitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				weixinSubmitLayout.setClickable(false);
				Constants.isLogin = true;
				wechatLogin();
			}
		});
		//qq登录
		qqSubmitLayout = (LinearLayout)findViewById(R.id.qq_login_layout);
		qqSubmitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				qqSubmitLayout.setClickable(false);
				qqLogin();
			}
		});
		//微博登录
		weiboSubmitLayout = (LinearLayout)findViewById(R.id.weibo_login_layout);
		weiboSubmitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only disables the layout; it becomes clickable again in onStart.
				weiboSubmitLayout.setClickable(false);
				
			}
		});
    }
	
	private void login(){
		// The button stays disabled until validation fails or the request's onFinish runs, so only
		// one request is in flight from this button at a time.
		submitBtn.setClickable(false);
		String userName = userNameEt.getText().toString().trim();
		if(userName.isEmpty()){
			Toast.makeText(mContext, "请填写用户名", Toast.LENGTH_SHORT).show();
			submitBtn.setClickable(true);
			return;
		}
		String pw = pwEt.getText().toString().trim();
		if(pw.isEmpty()){
			Toast.makeText(mContext, "请填写密码", Toast.LENGTH_SHORT).show();
			submitBtn.setClickable(true);
			return;
		}
		
		String url = "http://sso.example/ids/service?idsServiceType=httpssoservice&serviceName=loginByUP&type=json";
		RequestParams params = new RequestParams();
		StringBuffer sb = new StringBuffer();
		// Plain payload looks like userName=a&password=b&coSessionId=<uuid>&, trailing ampersand
		// included. Values are appended unescaped, so the server splits on raw ampersands.
		sb.append("userName="+userName +"&");
		sb.append("password="+pw +"&");
		// A fresh random UUID per attempt gives each login its own session id.
		String uuid = UUID.randomUUID().toString();
		sb.append("coSessionId=" + uuid + "&");
		
		params.put("coAppName", "app");
		// Only the encrypted payload and coAppName are posted; the credentials never appear as
		// separate form fields.
		params.put("data", encryptCondition(sb.toString()));
		LoadingDialog.isLoading(mContext);
		Log.i("weaddddd", "登录请求");
		client.post(url,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				try {
					// Called here and again in onFinish, so the dialog is closed however the
					// callback exits.
					LoadingDialog.finishLoading();
					if(content!=null){
						// If decryptString returns an empty string (bad format or digest
						// mismatch), new JSONObject("") throws, and the catch shows the generic
						// failure toast.
						String json = decryptString(content);
						
						Log.i("weaddddd", "登录===");
						JSONObject obj = new JSONObject(json);
						// This local int shadows the WeChat code field; it holds only the server
						// status.
						int code = obj.optInt("code");
						if(code == 200){
							User user = JSON.parseObject(obj.optString("data"), User.class);
							//保存
							VipUserCache userCache = new VipUserCache(mContext);
							userCache.setUserId(user.getUser().getUserId());
							userCache.setUserName(user.getUser().getUserName());
							userCache.setNickName(user.getUser().getNickName());
							// The trimmed password from the closure is stored alongside the token
							// returned in sdToken.
							userCache.setPassword(pw);
							userCache.setUserToken(user.getSdToken());
							Intent intent = new Intent(mContext, MainActivity.class);
							startActivity(intent);
							Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
							finish();
						}else if(code == 407){
							Toast.makeText(mContext, "你的用户名或密码错误，或者个人注册的账号不能使用审计文化书屋APP。审计文化书屋用户采取邀请制非注册制，账号由各级审计机关管理员发放。", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("weeeeeeeeeeeeeeeee", "登录失败==="+content);
				Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after success or failure, so the button is always restored once the request
				// ends.
				submitBtn.setClickable(true);
				LoadingDialog.finishLoading();
			}
		});
	}
	
	/**
	 * 参数加密
	 */
	public static String encryptCondition(String encryptString) {
		
			// Returns "" if hashing, encoding or encryption throws, so callers may post an empty
			// data field.
			String str = "";
			try {
				MessageDigest sd;
				sd = MessageDigest.getInstance("MD5");
				
				// The MD5 digest is taken over the plaintext, not the ciphertext, so the receiver
				// can verify it after decrypting.
				sd.update(encryptString.toString().getBytes("UTF-8")); // 生成摘要
				byte[] digestByte = sd.digest();
				String digest = StringHelper.toString(digestByte);
				
				// Steps: Base64-encode the plaintext, take its UTF-8 bytes, then DES-encrypt them
				// to hex with the fixed key string that decryptString also uses.
				String afterEncrypt = DesEncryptUtil.encryptToHex(
						Base64Util.encode(encryptString.toString(), "UTF-8").getBytes("UTF-8"),
						"12345678");

				// Wire format is digest&ciphertext; decryptString expects exactly this two-part
				// shape back from the server.
				str = digest + "&" + afterEncrypt;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return str;
		}
	/**
	 * 结果解密
	 * @param decryptsTring 原始加密的参数
	 * @return  解密后的结果集
	 */
	public static String decryptString(String decryptsTring) {
			// Returns "" for any malformed or unverifiable reply, so callers must treat an empty
			// result as failure.
			String str = "";
			try {
				// 解析服务端传来的数据
				String[] tmp = StringHelper.split(decryptsTring, "&");
				String digest = "";
				// A reply with no ampersand, or with more than one, is rejected before any
				// decryption is attempted.
				if(tmp.length != 2)
				{
					System.out.println("响应格式不合法！！！！");
					return "";
				}else{
					digest = tmp[0];
					
					// Reverses encryptCondition: DES-decrypt the second part with the same key,
					// then Base64-decode the result as UTF-8.
					str = Base64Util.decode(DesEncryptUtil.decrypt(tmp[1],
							"12345678"), "UTF-8");
					
					// 生成摘要
					MessageDigest sd = MessageDigest.getInstance("MD5");
					sd.update(str.getBytes("UTF-8"));
					
					String digest2 = StringHelper.toString(sd.digest());
					
					// The digest is recomputed over the decrypted text. For example, a reply whose
					// first part does not equal MD5 of the decoded body is discarded by clearing
					// str.
					if(digest.equals(digest2)){
						System.out.println(" =============================  ");
						System.out.println(" this operation has success  ");
						System.out.println(" =============================  ");
					}else{
						System.out.println(" =============================  ");
						System.out.println(" this operation has failed  ");
						str = "";
						System.out.println(" =============================  ");
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return str;
		}
	
	
	
	
	//--------------------------------------------微信------------------------------------
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the WeChat authorization code in the "type" extra. A null value, "cancel" or
			// "denied" stops the flow silently, leaving the WeChat layout to be re-enabled by
			// onStart.
			if(intent.getAction().equals("LOGIN")){
				code = intent.getStringExtra("type");
				if (code == null || code.equals("cancel") || code.equals("denied")) {
					return;
				}
				wechatLogin2();
			}
		}
	};
	
	
	private IWXAPI api;
	
	/**
	 * Shared by the WeChat and QQ paths. Each path overwrites openid, token, name and avatar, and
	 * threeLogin sets the type, before it may be handed to the binding screen.
	 */
	private BangdingBean bangdingBean = new BangdingBean();
	private String wechatToken = "";
	private String wechatOpenId = "";
	
	/**
	 * Only sends the authorization request; the flow continues when the LOGIN broadcast arrives in
	 * receiver.
	 */
	private void wechatLogin(){
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = Constants.WECHAT_STATE;
		api.sendReq(req);
	}

	private void wechatLogin2(){
		//获取access_token
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+Constants.APPID_WECHAT+"&secret="+Constants.APP_SECRET+"&code="+code+"&grant_type=authorization_code";
		
		// Exchanges the code for openid and access_token. getString throws if either key is
		// missing, for example on an error reply, and the catch then stops the chain without any
		// message.
		client.get(url,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(content!=null){
					try {
						JSONObject obj = new JSONObject(content);
						
						wechatOpenId = obj.getString("openid").toString().trim();
						wechatToken = obj.getString("access_token").toString().trim();
						
						// getUserInfo reads wechatOpenId and wechatToken, so both fields are
						// assigned before it is called.
						getUserInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void getUserInfo(){
		// Fetches the WeChat profile with the token and openid obtained in wechatLogin2.
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+wechatToken+"&openid="+wechatOpenId;
		client.get(url,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					// The profile fields are stored in bangdingBean so threeLogin can pass them on
					// if the account still needs binding.
					bangdingBean.setOpenid(wechatOpenId);
					bangdingBean.setToken(wechatToken);
					bangdingBean.setAvatarUrl(obj.getString("headimgurl"));
					bangdingBean.setUserName(obj.getString("nickname"));
					
					wechatLogin3();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void wechatLogin3(){
		//登录，并进行判断
		threeLogin("weixin", wechatOpenId, wechatToken);
	}
	
	//--------------------------------------------qq------------------------------------
	private Tencent mTencent;
	//注册时需要openid，使用token获取个人信息
	private String qqOpenId;
	private String qqToken;
	/**
	 * Static, so its value outlives this activity instance; it is reset to false on every login
	 * call and on cancel.
	 */
	private static boolean isServerSideLogin = false;
	private UserInfo mInfo;
	
	//qq授权
	private void qqLogin(){
		// When a session is already valid, both branches log out and log in again, so each click
		// starts a fresh QQ authorization.
		if (!mTencent.isSessionValid()){
			mTencent.login(this, "all", loginListener);
            isServerSideLogin = false;
		}else{
			if (isServerSideLogin) {
                mTencent.logout(this);
                mTencent.login(this, "all", loginListener);
                isServerSideLogin = false;
            } else {
                mTencent.logout(this);
                mTencent.login(this, "all", loginListener);
            }
		}
	}
	
	private void qqLogin2(){
		threeLogin("qq2", qqOpenId, qqToken);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The QQ SDK returns its result through this activity, and forwarding it here is what lets
		// loginListener's callbacks fire.
		Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
	}
	
	/**
	 * On success, the openid and token must be stored first, because updateUserInfo requires a
	 * valid session before it can query the profile.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			initOpenidAndToken(values);
			updateUserInfo();
		}
	};
	
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// A null or empty JSON response is reported as a failed login and never reaches
			// doComplete.
			if (null == response) {
				AppUtils.showResultDialog(mContext, "返回为空", "登录失败");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				AppUtils.showResultDialog(mContext, "返回为空", "登录失败");
				return;
			}
			doComplete((JSONObject)response);
		}

		/**
		 * Empty hook; subclasses such as loginListener override it to act on a non-empty response.
		 */
		protected void doComplete(JSONObject values) {
		
		}

		@Override
		public void onError(UiError e) {
			AppUtils.showToast(mContext, "错误" + e.errorDetail);
			AppUtils.dismissDialog();
		}

		@Override
		public void onCancel() {
			AppUtils.showToast(mContext, "取消");
			AppUtils.dismissDialog();
			if (isServerSideLogin) {
				isServerSideLogin = false;
			}
		}
	}
	
	//2.获取OPENID和TOKEN
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// A missing key throws and is caught, possibly leaving only some of the token fields
			// set; the SDK session is then not updated.
			qqToken = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			qqOpenId = jsonObject.getString("openid");
			// The SDK token and openid are set only when all three values are non-empty, which
			// makes isSessionValid true for updateUserInfo.
			if (!TextUtils.isEmpty(qqToken)
					&& !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(qqOpenId)) {
				mTencent.setAccessToken(qqToken, expires);
				mTencent.setOpenId(qqOpenId);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//3.获取个人信息
	private void updateUserInfo() {
		// If the session is not valid, nothing happens and the QQ flow ends without any message.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					// Parses the profile with fastjson, and copies the nickname and larger avatar
					// into bangdingBean before calling qqLogin2.
					QQBean qqBean = JSON.parseObject(response.toString(), QQBean.class);
					bangdingBean.setUserName(qqBean.getNickname());
					bangdingBean.setOpenid(qqOpenId);
					bangdingBean.setToken(qqToken);
					bangdingBean.setAvatarUrl(qqBean.getFigureurl_qq_2());
					
					qqLogin2();
				}

				@Override
				public void onCancel() {

				}
			};
			// Built from the token set in initOpenidAndToken, so it queries the profile of the
			// user who just authorized.
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}
	
		
	//----------------------------------------------------------------------------------
	private void threeLogin(final String type,final String openid,final String token){
		// Records the provider type ("weixin" or "qq2") so Bangding1Activity knows which account
		// kind to bind.
		bangdingBean.setType(type);
		
		LoadingDialog.isLoading(mContext);
		String url = "http://sso.example/ids/service?idsServiceType=httpssoservice&serviceName=loginByUID&type=json&coAppName=app";
		RequestParams params = new RequestParams();
		// Payload looks like
		// appName=app&uid=<openid>&accessToken=<token>&authSite=<type>&coSessionId=<uuid>, with no
		// trailing ampersand, and is encrypted the same way as password login.
		StringBuffer sb = new StringBuffer();
		sb.append("appName=app&");
		sb.append("uid=").append(openid).append("&");
		sb.append("accessToken=").append(token).append("&");
		sb.append("authSite=").append(type).append("&");
		String uuid = UUID.randomUUID().toString();
		sb.append("coSessionId=").append(uuid);
		
		params.put("data", encryptCondition(sb.toString()));
		client.post(url,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					LoadingDialog.finishLoading();
					
					String json = decryptString(content);
					JSONObject obj = new JSONObject(json);
					int code = obj.optInt("code");
					
					// On success, the third-party type, openid and token are saved as well, unlike
					// password login, which saves the password instead.
					if(code == 200){
						User user = JSON.parseObject(obj.optString("data"), User.class);
						//保存
						VipUserCache userCache = new VipUserCache(mContext);
						userCache.setUserId(user.getUser().getUserId());
						userCache.setUserName(user.getUser().getUserName());
						userCache.setUserToken(user.getSdToken());
						
						//开放平台登录保存信息
						userCache.setThreeType(type);
						userCache.setOpenId(openid);
						userCache.setThreeToken(token);
						
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
						Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();
						finish();
						
					}else if (code == 15) {
						AppUtils.showToast(mContext, "账号未做过绑定无法登录");
						Bangding1Activity.start(mContext, bangdingBean);
					} else {
						// Shows the server's desc text; if desc is missing, getString throws and
						// the catch shows the generic failure toast.
						AppUtils.showToast(mContext, obj.getString("desc"));
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
				// There is no onFinish override here, so the dialog is closed separately on the
				// success and failure paths.
				LoadingDialog.finishLoading();
			}
			
		});
	}
	
}
