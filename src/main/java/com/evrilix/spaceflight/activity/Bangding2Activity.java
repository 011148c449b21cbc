/*
 * Collects an account name and password, joins them with the openid, token and type from a
 * BangdingBean, and posts the result as one encoded "data" parameter. postData checks both inputs,
 * disables the button and shows the loading dialog, then sends the request. Each callback
 * re-enables the button and closes the dialog. encryptCondition and decryptString are paired: each
 * message is a digest, an "&", and the encoded body, and a reply whose digest does not match
 * decodes to an empty string. On code 0 the bean's third-party fields are stored in VipUserCache
 * and LoginActivity opens.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.BangdingBean;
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

import org.json.JSONObject;

/** 
 * 绑定 
*/
public class Bangding2Activity extends AutoLayoutActivity {
	private Context mContext;
	private ImageView topBarBackImg;
	private TextView topBarTv2;
	
	private EditText zhanghaoEt;
	private EditText mimaEt;
	private Button bangdingBtn;
	
	private BangdingBean bangdingBean;
	
	private AsyncHttpClient client;
	
	/**
	 * Stays false unless the Intent carries the bean extra, because the flag is read only inside
	 * that branch in onCreate.
	 */
	private boolean isRegister = false;
	
	/**
	 * Convenience overload that always passes isRegister as false.
	 */
	public static void start(Context context, BangdingBean bean) {
		start(context, bean, false);
	}
	
	public static void start(Context context, BangdingBean bean, boolean isRegister) {
		Intent intent = new Intent(context, Bangding2Activity.class);
		intent.putExtra("BangdingBean", bean);
		intent.putExtra("isRegister", isRegister);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bangding2);
		
		mContext = this;
		client = new AsyncHttpClient(mContext);
		
		if(getIntent().hasExtra("BangdingBean")){
			bangdingBean = (BangdingBean) getIntent().getSerializableExtra("BangdingBean");
			isRegister = getIntent().getBooleanExtra("isRegister", false);
		}
		
		initView();
	}
	
	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		
		topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("绑定账号");
		
		zhanghaoEt = (EditText) findViewById(R.id.zhanghao_et);
		mimaEt = (EditText) findViewById(R.id.mima_et);
		bangdingBtn = (Button) findViewById(R.id.bangding_btn);
		bangdingBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				postData();
			}});
	}
	
	private void postData() {
		final String zhanghao = zhanghaoEt.getText().toString();
		// Only a completely empty field is rejected, so whitespace-only input is still sent.
		if(zhanghao.isEmpty()){
			AppUtils.showToast(mContext, "请填写账号");
			return;
		}
		final String mima = mimaEt.getText().toString();
		if(mima.isEmpty()){
			AppUtils.showToast(mContext, "请填写密码");
			return;
		}
		// The button is disabled and the loading dialog shown so no second post starts before a
		// callback runs. Both onSuccess and onFailure undo this.
		bangdingBtn.setClickable(false);
		LoadingDialog.isLoading(mContext);
		
		final String url = "http://www.idsportal.example/ids/service?idsServiceType=remoteapi&method=addAccountMapping&type=json";
		RequestParams params = new RequestParams();
		params.put("appName", "app");
		// Builds a query-style string such as
		// "uid=o1&accessToken=t1&authSite=qq&userName=u&password=p&isBindExistUser=false". Values
		// are appended exactly as held, with no escaping.
		StringBuffer sb = new StringBuffer();
		sb.append("uid=").append(bangdingBean.getOpenid()).append("&");
		sb.append("accessToken=").append(bangdingBean.getToken()).append("&");
		sb.append("authSite=").append(bangdingBean.getType()).append("&");
		sb.append("userName=").append(zhanghao).append("&");
		sb.append("password=").append(mima).append("&");
		// The isRegister flag travels to the server under the name isBindExistUser.
		sb.append("isBindExistUser=").append(String.valueOf(isRegister));
		Log.i("weeeeeeeeeeeeee", url);
		params.put("data", encryptCondition(sb.toString()));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// The button and dialog are reset before any parsing, so they are restored
					// even when decoding or JSON parsing throws below.
					bangdingBtn.setClickable(true);
					LoadingDialog.finishLoading();
					
					// decryptString returns "" for a malformed reply or a digest mismatch. new
					// JSONObject("") then throws, which leads to the "绑定失败" toast in the catch.
					String json = decryptString(content);
					Log.i("weeeeeeeeeeeee", "绑定第三方返回==="+json);
					JSONObject obj = new JSONObject(json);
					int code = obj.getInt("code");
					// The server's desc text is shown for every code, success included.
					AppUtils.showToast(mContext, obj.getString("desc"));
					
					// Only code 0 counts as success. Any other code leaves the user on this screen
					// after the toast.
					if(code==0){
						VipUserCache userCache = new VipUserCache(mContext);
						userCache.setThreeType(bangdingBean.getType());
						userCache.setOpenId(bangdingBean.getOpenid());
						userCache.setThreeToken(bangdingBean.getToken());
						
						LoginActivity.start(mContext);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(mContext, "绑定失败");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// The raw response content is shown. String.valueOf in the log keeps a null
				// content from breaking the log call.
				super.onFailure(error, content);
				Log.i("weeeeeeeeeeeee12", String.valueOf(content));
				AppUtils.showToast(mContext, "ERROR:"+content);
				bangdingBtn.setClickable(true);
				LoadingDialog.finishLoading();
			}
		});
	}
	
	/**
	 * Returns "digest&body". The digest is the MD5 of the plain string's UTF-8 bytes, converted by
	 * StringHelper. The body is the plain string Base64Util-encoded and then run through
	 * DesEncryptUtil. If any step throws, the result is "".
	 */
	public static String encryptCondition(String encryptString) {
		String result = "";
		try {
			MessageDigest digester;
			digester = MessageDigest.getInstance("MD5");
			digester.update(encryptString.toString().getBytes("UTF-8"));
			byte[] digestByte = digester.digest();
			String digest = StringHelper.toString(digestByte);
			String afterEncrypt = DesEncryptUtil.encryptToHex(Base64Util.encode(encryptString.toString(), "UTF-8").getBytes("UTF-8"),
					"DES_KEY_");
			// The "&" separator here is what decryptString splits on, so the two methods must keep
			// the same format.
			result = digest + "&" + afterEncrypt;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Reverses encryptCondition. It splits the reply on "&", decrypts and decodes the second part,
	 * then recomputes the MD5 of the decoded text and compares it with the first part. Both
	 * Exception and Throwable are caught, and the result is returned as it stands at that point.
	 */
	public static String decryptString(String decryptsTring) {
		String result = "";
		try {
			String[] digestAndEncodeData = StringHelper.split(decryptsTring, "&");
			// A reply must split into exactly two parts. One part or three or more parts yields
			// "".
			if (digestAndEncodeData.length != 2) {
				System.out.println("响应格式不合法！！！！");
				result = "";
			} else {
				String digestFromServer = digestAndEncodeData[0];

				String processedDataString = digestAndEncodeData[1];
				result = Base64Util.decode(DesEncryptUtil.decrypt(processedDataString, "DES_KEY_"), "UTF-8");

				MessageDigest digester = MessageDigest.getInstance("MD5");
				digester.update(result.getBytes("UTF-8"));
				String digestOfLocal = StringHelper.toString(digester.digest());

				// 验证结果的完整性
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
}
