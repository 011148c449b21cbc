/*
 * Splash screen that waits two seconds and then picks a route from the credentials cached in
 * VipUserCache. A saved user name and password trigger login(), and a saved third-party type, open
 * id and token trigger threeLogin(); with neither, LoginActivity opens. Both logins wrap their
 * query string with encryptCondition and unwrap the reply with decryptString. A reply with code
 * 200 writes the returned user back to the cache and opens MainActivity, while error codes and
 * request failures open LoginActivity. Every route ends by finishing this activity, so it never
 * stays on the back stack.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hor.common.ScreenAdapter;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.User;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.DesEncryptUtil;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.StringHelper;

import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

public class WelcomeActivity extends AutoLayoutActivity {

	private Context mContext;
	private AsyncHttpClient client;

	/**
	 * Empty strings mean "nothing cached"; run() tests them with isEmpty, so these must never be
	 * null.
	 */
	private String userName = "";
	private String pw = "";

	/**
	 * Third-party credentials; threeLogin sends them as authSite, uid and accessToken
	 * respectively.
	 */
	private String threeType = "";
	private String threeOpenId = "";
	private String threeToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_layout);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		VipUserCache cache = new VipUserCache(mContext);
		userName = cache.getUserName();
		pw = cache.getPassword();

		threeType = cache.getThreeType();
		threeOpenId = cache.getOpenId();
		threeToken = cache.getThreeToken();

		// Screen-ratio setup runs off the main thread; onPostExecute runs on the main thread, so
		// the no-argument Handler created there posts the delayed routing onto the UI looper.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				ScreenAdapter.initDesign(720f);
				ScreenAdapter.initRatio(WelcomeActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Password login is checked first, so if both credential sets are cached
						// the third-party set is never tried.
						if (!userName.isEmpty() && !pw.isEmpty()) {
							// Without a network, a password user still lands on MainActivity
							// unauthenticated, whereas a third-party user is sent to
							// LoginActivity.
							if (!AppUtils.isNetConnected(mContext)) {
								AppUtils.showToast(mContext, "无网络链接");
								startActivity(new Intent(WelcomeActivity.this,
										MainActivity.class));
								finish();
							} else {
								login();
							}
						} else if (!threeType.isEmpty()
								&& !threeOpenId.isEmpty()
								&& !threeToken.isEmpty()) {
							if (!AppUtils.isNetConnected(mContext)) {
								AppUtils.showToast(mContext, "无网络链接");
								LoginActivity.start(WelcomeActivity.this);
								finish();
							} else {
								threeLogin();
							}
						} else {
							LoginActivity.start(WelcomeActivity.this);
							finish();
						}
					}
				}, 2000);

			}
		}.execute();

	}

	/**
	 * Builds "userName=...&password=...&coSessionId=<uuid>&" (trailing ampersand included) and
	 * sends it encrypted as the data parameter, with coAppName sent in plain form.
	 */
	private void login() {
		LoadingDialog.isLoading(mContext);
		String url = "https://www.portal.example/ids/service?idsServiceType=httpssoservice&serviceName=loginByUP&type=json";
		RequestParams params = new RequestParams();
		StringBuffer sb = new StringBuffer();
		sb.append("userName=" + userName + "&");
		sb.append("password=" + pw + "&");

		// A fresh random UUID per request serves as the session id inside the encrypted payload.
		String uuid = UUID.randomUUID().toString();
		sb.append("coSessionId=" + uuid + "&");
		params.put("coAppName", "app");

		params.put("data", encryptCondition(sb.toString()));
		Log.i("weaddddd", "登录请求");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LoadingDialog.finishLoading();
				try {

					if (content != null) {
						String json = decryptString(content);
						Log.i("weaddddd", "登录：=" + json);
						// decryptString returns "" on a digest mismatch, so the JSONObject
						// constructor throws and the catch block below sends the user to
						// LoginActivity.
						JSONObject obj = new JSONObject(json);
						int code = obj.optInt("code");
						if (code == 200) {
							User user = JSON.parseObject(obj.optString("data"),
									User.class);
							VipUserCache userCache = new VipUserCache(mContext);
							userCache.setUserId(user.getUser().getUserId());
							userCache.setUserName(user.getUser().getUserName());
							userCache.setNickName(user.getUser().getNickName());
							// The password comes from the local field, not from the reply, so the
							// cached value stays the one that just succeeded.
							userCache.setPassword(pw);
							userCache.setUserToken(user.getSdToken());
							Intent intent = new Intent(mContext,
									MainActivity.class);
							startActivity(intent);
							Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext, "登录失败，请重新登录",
									Toast.LENGTH_SHORT).show();
							LoginActivity.start(mContext);
						}
					}
					// Runs after either result code, so the splash closes whichever screen was
					// started.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.finishLoading();
					Toast.makeText(mContext, "登录失败，请重新登录", Toast.LENGTH_SHORT)
							.show();
					LoginActivity.start(mContext);
					finish();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				Toast.makeText(mContext, "登录失败，请重新登录", Toast.LENGTH_SHORT)
						.show();
				LoginActivity.start(mContext);
				finish();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish also dismisses the dialog, so finishLoading may be called more than
				// once per request.
				LoadingDialog.finishLoading();
			}
		});

	}

	/**
	 * Produces "<digest>&<cipher>": the digest is MD5 over the UTF-8 bytes of the plain text,
	 * rendered by StringHelper.toString. The cipher is the plain text Base64-encoded, then
	 * DES-encrypted by DesEncryptUtil.encryptToHex with a fixed key. For input "a=1&" the result
	 * is the digest of "a=1&", an ampersand, then the cipher of its Base64 form. Any exception
	 * yields "".
	 */
	public static String encryptCondition(String encryptString) {
		String result = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(encryptString.toString().getBytes("UTF-8"));
			byte[] digestByte = md5.digest();
			String digest = StringHelper.toString(digestByte);

			// DES 加密
			String afterEncrypt = DesEncryptUtil.encryptToHex(
					Base64Util.encode(encryptString.toString(), "UTF-8")
							.getBytes("UTF-8"), "DES_KEY_PLACEHOLDER");
			result = new StringBuilder(String.valueOf(digest)).append("&")
					.append(afterEncrypt).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @param decryptsTring
	 *            待解密的字符串
	 * @return 解密结果
	 */
	public static String decryptString(String decryptsTring) {
		// Reverses encryptCondition: it splits on "&", requires exactly two parts, DES-decrypts
		// the second, Base64-decodes it, and recomputes the MD5 to compare with the first part. A
		// wrong part count or a digest mismatch returns "".
		String result = "";
		try {
			// 把接收到的字符提取出来
			String[] digestAndEncodeData = StringHelper.split(decryptsTring,
					"&");
			if (digestAndEncodeData.length == 2) {
				String digestFromServer = digestAndEncodeData[0];
				// 解密后的字符串
				String decodeStr = DesEncryptUtil.decrypt(
						digestAndEncodeData[1], "DES_KEY_PLACEHOLDER");
				result = Base64Util.decode(decodeStr, "UTF-8");
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(result.getBytes("UTF-8"));
				byte[] digestFromServerByte = md5.digest();
				// 解密后字符串的签名
				String digestOfLocal = StringHelper.toString(digestFromServerByte);

				// Only a matching digest keeps the decoded text; the println calls are console
				// output only.
				if (digestFromServer.equals(digestOfLocal)) {
					System.out.println(" =============================  ");
					System.out.println(" this operation has success  ");
					System.out.println(" =============================  ");
				} else {
					System.out.println(" =============================  ");
					System.out.println(" this operation has failed  ");
					System.out.println(" =============================  ");
					result = "";
				}
			} else {
				result = "";
				System.out.println("响应格式不合法！！！！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same envelope as login(), but the payload has no trailing ampersand and coAppName travels in
	 * the URL query instead of the params.
	 */
	private void threeLogin() {
		LoadingDialog.isLoading(mContext);
		String url = "http://www.portal.example/ids/service?idsServiceType=httpssoservice&serviceName=loginByUID&type=json&coAppName=app";
		RequestParams params = new RequestParams();
		StringBuffer sb = new StringBuffer();
		sb.append("appName=app&");
		sb.append("uid=").append(threeOpenId).append("&");
		sb.append("accessToken=").append(threeToken).append("&");
		sb.append("authSite=").append(threeType).append("&");
		String uuid = UUID.randomUUID().toString();
		sb.append("coSessionId=").append(uuid);
		params.put("data", encryptCondition(sb.toString()));
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// decryptString runs twice on the same content, once for this log and once for
				// parsing below.
				Log.i("weeeeeeeeee",
						"第三方登录返回======" + decryptString(content));
				try {
					LoadingDialog.finishLoading();
					String json = decryptString(content);
					JSONObject obj = new JSONObject(json);
					int code = obj.optInt("code");
					if (code == 200) {
						User user = JSON.parseObject(obj.optString("data"),
								User.class);
						VipUserCache userCache = new VipUserCache(mContext);
						userCache.setUserId(user.getUser().getUserId());
						userCache.setUserName(user.getUser().getUserName());
						userCache.setUserToken(user.getSdToken());
						// The third-party credentials are re-saved so the next launch can repeat
						// this login; nickname and password are not touched on this path.
						userCache.setThreeType(threeType);
						userCache.setOpenId(threeOpenId);
						userCache.setThreeToken(threeToken);
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
						Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT)
								.show();
						finish();
					} else {
						// Any non-200 code except 15 shows the server's desc text; code 15 goes
						// straight to LoginActivity without a toast.
						if (code != 15) {
							AppUtils.showToast(mContext, obj.getString("desc"));
						}
						LoginActivity.start(mContext);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoginActivity.start(mContext);
					finish();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("weeeeeeeeee", String.valueOf(content));
				Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
				LoadingDialog.finishLoading();
				LoginActivity.start(mContext);
				finish();
			}
		});
	}

}
