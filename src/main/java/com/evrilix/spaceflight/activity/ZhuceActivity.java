/*
 * Runs a user registration screen: the user enters a username, password, email, mobile number and
 * an SMS verification code, and must keep the agreement checkbox ticked. The code button validates
 * the phone, posts an encrypted request for an SMS code, and starts a 60-second countdown that
 * keeps the button locked. The register button validates every field in a fixed order, builds a
 * key=value string, protects it with encryptCondition, and posts it. Each response is passed
 * through decryptString, which checks an MD5 digest before the JSON is read. A success code of
 * 1009 opens the login screen.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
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

public class ZhuceActivity extends AutoLayoutActivity implements View.OnClickListener{
	
	private Context mContext;
	
	private ImageView topBarBackImg;
	private TextView topBarTv2;
	
	private EditText userNameEt,pwEt1,emailEt,phoneEt,codeEt;
	private TextView errorUserNameTv,errorPwTv,errorEmailTv,errorPhoneTv,errorCodeTv;
	private Button codeBtn;
	private ImageView xieyiImg;
	private TextView xieyiTv;
	private Button zhuceBtn;
	
	/**
	 * Read by postData and flipped by the agreement image. Although it starts false, initView sets
	 * it to true, so the box begins ticked.
	 */
	private boolean isAgreemeng = false;
	
	private AsyncHttpClient client;
	/**
	 * Created in onCreate and started only by getSMSCode. onDestroy cancels it.
	 */
	private TimeCount time;

	public static void start(Context c){
		Intent intent = new Intent(c, ZhuceActivity.class);
		c.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuce);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		// Counts down for 60000 ms, ticking every 1000 ms, so the code button shows a seconds
		// label for about a minute.
		time = new TimeCount(60000, 1000);
		initView();
	}
	
	private void initView(){
		topBarBackImg = (ImageView)findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarTv2 = (TextView)findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("用户注册");
		
		userNameEt = (EditText)findViewById(R.id.user_name_et);
		errorUserNameTv = (TextView)findViewById(R.id.error_username);
		pwEt1 = (EditText)findViewById(R.id.pw_et_1);
		errorPwTv = (TextView)findViewById(R.id.error_pw);
		emailEt = (EditText)findViewById(R.id.email_et);
		errorEmailTv = (TextView)findViewById(R.id.error_email);
		phoneEt = (EditText)findViewById(R.id.phone_et);
		errorPhoneTv = (TextView)findViewById(R.id.error_phone);
		codeEt = (EditText)findViewById(R.id.code_et);
		errorCodeTv = (TextView)findViewById(R.id.error_code);
		codeBtn = (Button)findViewById(R.id.code_btn);
		codeBtn.setOnClickListener(this);
		xieyiImg = (ImageView)findViewById(R.id.xieyi_img);
		xieyiImg.setOnClickListener(this);
		// The flag and the image's selected state are set together so the picture matches the
		// value postData checks.
		isAgreemeng = true;
		xieyiImg.setSelected(true);
		xieyiTv = (TextView)findViewById(R.id.xieyi_tv);
		xieyiTv.setOnClickListener(this);
		zhuceBtn = (Button)findViewById(R.id.zhuce_btn);
		zhuceBtn.setOnClickListener(this);
	}
	
	/**
	 * All five error labels are hidden first, so after a press only the first field that fails
	 * shows its label. Checks run in order: agreement, username, password, email, phone, code.
	 * Each failure returns before any request is made.
	 */
	private void postData(){
		errorUserNameTv.setVisibility(View.INVISIBLE);
		errorPwTv.setVisibility(View.INVISIBLE);
		errorEmailTv.setVisibility(View.INVISIBLE);
		errorPhoneTv.setVisibility(View.INVISIBLE);
		errorCodeTv.setVisibility(View.INVISIBLE);
		if(!isAgreemeng){
			AppUtils.showToast(mContext, "请同意协议");
			return;
		}
		String userName = userNameEt.getText().toString();
		if(!AppUtils.isUserName(userName)){
			errorUserNameTv.setVisibility(View.VISIBLE);
			return;
		}else{
			errorUserNameTv.setVisibility(View.INVISIBLE);
		}
		String pw1 = pwEt1.getText().toString();
		if(!AppUtils.isPW(pw1)){
			errorPwTv.setVisibility(View.VISIBLE);
			return;
		}else{
			errorPwTv.setVisibility(View.INVISIBLE);
		}
		String email = emailEt.getText().toString();
		if(!AppUtils.isEmail(email)){
			errorEmailTv.setVisibility(View.VISIBLE);
			return;
		}else{
			errorEmailTv.setVisibility(View.INVISIBLE);
		}
		String phone = phoneEt.getText().toString();
		if(!AppUtils.isMobile(phone)){
			errorPhoneTv.setVisibility(View.VISIBLE);
			return;
		}else{
			errorPhoneTv.setVisibility(View.INVISIBLE);
		}
		// Surrounding spaces are trimmed, then exactly 8 characters are required: "1234567" (7)
		// shows the error, while " 12345678 " passes.
		String code = codeEt.getText().toString().trim();
		if(code.isEmpty() || code.length() != 8){
			errorCodeTv.setVisibility(View.VISIBLE);
			return;
		}else{
			errorCodeTv.setVisibility(View.INVISIBLE);
		}
		// The button stays unclickable while the request runs. Each path (success, parse
		// exception, network failure) makes it clickable again.
		zhuceBtn.setClickable(false);
		LoadingDialog.isLoading(mContext);
		String url = "https://www.portal.example/ids/service?idsServiceType=remoteapi&method=userRegisterWithVerifyCode&type=json";
		RequestParams params = new RequestParams();
		params.put("appName", "app");
		// Values are appended as typed. The phone goes out twice, as attributeValue (paired with
		// attributeName=mobile) and as mobile. A trailing "&" is left on the string.
		StringBuffer sb = new StringBuffer();
		sb.append("userName=").append(userName).append("&");
		sb.append("password=").append(pw1).append("&");
		sb.append("attributeName=mobile&");
		sb.append("attributeValue=").append(phone).append("&");
		sb.append("activationCode=").append(code).append("&");
		sb.append("confirmType=999&");
		sb.append("email=").append(email).append("&");
		sb.append("mobile=").append(phone).append("&");
		String condition = sb.toString();
		// The form is sent only inside the "data" parameter, as the digest&cipher string from
		// encryptCondition.
		params.put("data", encryptCondition(condition));
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try{
					// The dialog is closed and the button restored before the body is parsed, so a
					// parse exception cannot leave the screen locked.
					LoadingDialog.finishLoading();
					zhuceBtn.setClickable(true);
					// decryptString returns "" on a bad format or a digest mismatch. new
					// JSONObject("") then throws, and the catch block handles it.
					String json = decryptString(content);
					JSONObject obj = new JSONObject(json);
					int code = obj.getInt("code");
					AppUtils.showToast(mContext, obj.getString("desc"));
					// Only code 1009 moves on to login. Any other code just shows the server's
					// desc text.
					if(code == 1009){
						//注册成功
						LoginActivity.start(mContext);
					}
				}catch(Exception e){
					e.printStackTrace();
					zhuceBtn.setClickable(true);
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				AppUtils.showToast(mContext, "ERROR="+content);
				LoadingDialog.finishLoading();
				zhuceBtn.setClickable(true);
			}
		});
	}
	
	/**
	 * Only the phone field is checked here. The other fields are validated later, when the user
	 * registers.
	 */
	private void getSMSCode(){
		String phone = phoneEt.getText().toString();
		if(!AppUtils.isMobile(phone)){
			errorPhoneTv.setVisibility(View.VISIBLE);
			return;
		}else{
			errorPhoneTv.setVisibility(View.INVISIBLE);
		}
		String url = "http://www.portal.example/ids/service?idsServiceType=remoteapi&method=sendVerifyCode&type=json";
		RequestParams params = new RequestParams();
		params.put("appName", "app");
		StringBuffer sb = new StringBuffer();
		sb.append("attributeName=mobile&");
		sb.append("attributeValue=").append(phone).append("&");
		String condition = sb.toString();
		params.put("data", encryptCondition(condition));
		// The countdown starts before the response arrives, so the button stays locked for the
		// full minute even if sending fails.
		time.start();
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try{
					String json = decryptString(content);
					JSONObject obj = new JSONObject(json);
					int code = obj.getInt("code");
					// Codes 0 and -6 show the server's own description. Any other code, or a
					// response that cannot be decrypted or parsed, shows the generic retry
					// message.
					if(code == 0 || code == -6){
						AppUtils.showToast(mContext, obj.getString("desc"));
					}else{
						AppUtils.showToast(mContext, "发送失败，请重试");
					}
					Log.i("weeeeeeeeeeeee12", json);
				}catch(Exception e){
					e.printStackTrace();
					AppUtils.showToast(mContext, "发送失败，请重试");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				try{
					AppUtils.showToast(mContext, "发送失败，请重试");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Clicks from the register button, the code button, the agreement image and the agreement
		// text all arrive here, because initView registers this activity as their listener.
		switch(v.getId()){
		case R.id.zhuce_btn:
			postData();
			break;
		case R.id.code_btn:
			getSMSCode();
			break;
		case R.id.xieyi_img:
			// Flips the flag and the image state together, keeping them in step for the check in
			// postData.
			if(isAgreemeng){
				isAgreemeng = false;
				xieyiImg.setSelected(false);
			}else{
				isAgreemeng = true;
				xieyiImg.setSelected(true);
			}
			break;
		case R.id.xieyi_tv:
			WangzhanxieyiActivity.start(mContext);
			break;
		}
		
	}
	

	/**
	 * Drives the code button's label. Each tick disables the button and shows whole seconds left,
	 * so 45300 ms shows 45s. onFinish re-enables the button with a re-fetch label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			codeBtn.setText("重新获取");
			codeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			codeBtn.setClickable(false);
			codeBtn.setText("等待重发（" + millisUntilFinished / 1000
					+ "s）");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later ticks from touching the button after the activity is destroyed.
		if(time != null){
			time.cancel();
		}
	}
	
	/**
	 * Computes an MD5 digest of the UTF-8 plaintext and renders it to text with
	 * StringHelper.toString. It then Base64-encodes the plaintext, DES-encrypts it to hex with the
	 * fixed key, and returns digest + "&" + cipher. If any step throws, it returns "".
	 */
	public static String encryptCondition(String encryptString) {
		String str = "";
		try {
			MessageDigest rd = MessageDigest.getInstance("MD5");
			rd.update(encryptString.toString().getBytes("UTF-8"));
			byte[] digestByte = rd.digest();
			String digest = StringHelper.toString(digestByte);
			// encrypt data
			String afterEncrypt = DesEncryptUtil.encryptToHex(
					Base64Util.encode(encryptString.toString(), "UTF-8")
							.getBytes("UTF-8"), "CHANGEME");
			// The single "&" separator is what decryptString splits on, expecting exactly two
			// parts back.
			str = digest + "&" + afterEncrypt;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return str;
	}
	
	/**
	 * Reverses encryptCondition: it splits on "&", DES-decrypts the second part with the same key,
	 * and Base64-decodes it to text. It then recomputes the MD5 digest and compares it with the
	 * first part. The text is returned only when the digests match.
	 */
	public static String decryptString(String decryptsTring) {
		String str = "";
		try {
			String[] digestAndEncodeData = StringHelper.split(decryptsTring, "&");
			// Any count other than two, such as a plain error page with no "&", returns "" at
			// once.
			if (digestAndEncodeData.length != 2) {
				System.out.println("响应格式不合法！！！！");
				return "";
			}
			String digestFromServer = digestAndEncodeData[0];
			str = Base64Util.decode(DesEncryptUtil.decrypt(
					digestAndEncodeData[1], "CHANGEME"), "UTF-8");
			MessageDigest sd = MessageDigest.getInstance("MD5");
			sd.update(str.getBytes("UTF-8"));
			String digestOfLocal = StringHelper.toString(sd.digest());
			// If the digests differ, str is cleared, so callers get "" rather than unverified
			// text.
			if (digestFromServer.equals(digestOfLocal)) {
				// 摘要相等，校验成功。
				System.out.println(" =============================  ");
				System.out.println(" this operation has success  ");
				System.out.println(" =============================  ");
			} else {
				System.out.println(" =============================  ");
				System.out.println(" this operation has failed  ");
				System.out.println(" =============================  ");
				// 摘要不相等，校验失败。
				str = "";
			}
		} catch (Exception e) {
			// If splitting or decryption throws, str is still "", and that is what is returned.
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return str;
	}
}
