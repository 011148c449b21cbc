/*
 * Shows the signed-in user's profile tab. On creation it binds its views and registers itself as
 * their click listener, then fetches the user's info over HTTP and shows the avatar and name. The
 * fetched UserInfoBean is the shared state: clicks are refused until it has loaded, and onResume
 * redraws the avatar from it. Most tapped rows open another screen; the cart and order rows do so
 * only when an application-wide flag is set. Back must be pressed twice to leave.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.UserInfoBean;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.framework.MyApplication;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.UUID;

import org.json.JSONObject;

public class TabSettingActivity extends AutoLayoutActivity implements View.OnClickListener{

	private Context mContext;

	private TextView userNameTv;
	private TextView fensiNumTv,yuanchuangNumTv,guanzhuNumTv;
	
	private ImageView settingImg,avatarImg;
	private LinearLayout xiaosiLayout,gouwucheLayout,dingdanLayout,shouchangLayout,guanzhuLayout,peixunLayout,
	yuanchuangLayout;
	private LinearLayout yuanchuangLayout1,guanzhuLayout1,fensiLayout1;
	private LinearLayout yueduLayout;
	
	/**
	 * Stays null until a response with code 200 parses into a bean; onClick and onResume both
	 * check it.
	 */
	private UserInfoBean userInfo;
	private TextView jifenTv;
	
	private AsyncHttpClient client;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; 0 means no press yet.
	 */
	private long time = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_setting_layout);
		mContext = this;
		// mContext must be assigned first because the client and the later loading dialog are
		// built from it.
		client = new AsyncHttpClient(mContext);
		initView();
		// getData runs after initView because the response handler writes into avatarImg and
		// userNameTv.
		getData();
	}
	private void initView(){
		
		settingImg = (ImageView) findViewById(R.id.img_setting);
		settingImg.setOnClickListener(this);
		
		avatarImg = (ImageView) findViewById(R.id.img_avatar);
		avatarImg.setOnClickListener(this);
		userNameTv = (TextView) findViewById(R.id.user_name);
		
		jifenTv = (TextView) findViewById(R.id.jifen_tv);
		
		

		yuanchuangLayout1 = (LinearLayout) findViewById(R.id.layout_yuanchuang);
		yuanchuangLayout1.setOnClickListener(this);
		yuanchuangNumTv = (TextView) findViewById(R.id.yuanchuang_num);
		
		
		guanzhuLayout1 = (LinearLayout) findViewById(R.id.layout_guanzhu);
		guanzhuLayout1.setOnClickListener(this);
		guanzhuNumTv = (TextView) findViewById(R.id.guanzhu_num);

		fensiLayout1 = (LinearLayout) findViewById(R.id.layout_fensi);
		fensiLayout1.setOnClickListener(this);
		fensiNumTv = (TextView) findViewById(R.id.fensi_num);

		xiaosiLayout = (LinearLayout) findViewById(R.id.xiaoxi_layout);
		xiaosiLayout.setOnClickListener(this);
		gouwucheLayout = (LinearLayout) findViewById(R.id.gouwuche_layout);
		gouwucheLayout.setOnClickListener(this);
		dingdanLayout = (LinearLayout) findViewById(R.id.dingdan_layout);
		dingdanLayout.setOnClickListener(this);
		shouchangLayout = (LinearLayout) findViewById(R.id.shoucang_layout);
		shouchangLayout.setOnClickListener(this);
		guanzhuLayout = (LinearLayout) findViewById(R.id.guanzhu_layout);
		guanzhuLayout.setOnClickListener(this);
		peixunLayout = (LinearLayout) findViewById(R.id.peixun_layout);
		peixunLayout.setOnClickListener(this);
		yueduLayout = (LinearLayout) findViewById(R.id.yuedu_layout);
		yueduLayout.setOnClickListener(this);
		
		yuanchuangLayout = (LinearLayout) findViewById(R.id.yuanchuang_layout);
		yuanchuangLayout.setOnClickListener(this);

	}

	private void getData(){
		LoadingDialog.isLoading(mContext);
		String url = "https://api.example/pubsns/pub/app/loginUserInfo";
		 
		RequestParams params = new RequestParams();
		String token = new VipUserCache(this).getUserToken();
		params.put("coAppName", "app");
		// the SSO session id is the part of the stored token before the first '_'
		String[] key = token.split("_");
		// A token with no '_' yields one element, so the whole token is sent; "abc_123" sends
		// "abc".
		String ssoSessionId = key[0];
		params.put("ssoSessionId", ssoSessionId);
		// A new random value is generated on every call, so each request carries a different
		// coSessionId.
		String coSessionId = UUID.randomUUID().toString();
		params.put("coSessionId", coSessionId);
		 
		client.get(url, params, new AsyncHttpResponseHandler() {
			 
			@Override
			public void onSuccess(String content) {
				Log.i("weadddddd","用户信息："+content);
				// The dialog is dismissed before parsing, so it closes even when the body is not
				// valid JSON.
				LoadingDialog.finishLoading();
				try {
					JSONObject obj = new JSONObject(content);
					int code = obj.optInt("code");
					// Any other code, or a missing one (optInt gives 0), leaves userInfo and the
					// views unchanged.
					if(code == 200){
						String json = obj.getString("data");
						userInfo = JSON.parseObject(json, UserInfoBean.class);
						if(userInfo!= null){
							setData();
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure the dialog is dismissed and userInfo stays as it was, so later clicks
				// still show the error toast.
				LoadingDialog.finishLoading();
				Log.i("weadddddd",String.valueOf(content));
			}
		});
	}
	private void setData(){
		// Only the avatar and name are filled; the count and points views keep their layout text.
		ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarImg);
		userNameTv.setText(userInfo.getName());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The first display comes from setData once the response arrives; this repeats it on every
		// later return to the tab.
		if(userInfo!= null){
			ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarImg);
		}
	}
	@Override
	public void onClick(View v) {
		// The settings icon stays usable without user data; every other click gets the error toast
		// until the data has loaded.
		if(userInfo == null && v.getId() != R.id.img_setting){
			Toast.makeText(mContext, "数据错误", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (v.getId()) {
		case R.id.img_setting:
			SettingActivity.start(mContext);
			break;
		case R.id.gouwuche_layout:
			if(MyApplication.kaifang){
				GouwucheActivity.start(mContext);
			}else{
				AppUtils.showToast(mContext, "等待开放");
			}
			break;
		case R.id.dingdan_layout:
			if(MyApplication.kaifang){
				MineDingdanActivity.start(mContext);
			}else{
				AppUtils.showToast(mContext, "等待开放");
			}
			break;
		case R.id.shoucang_layout:
			ShoucangActivity.start(mContext);
			break;
		case R.id.guanzhu_layout:
			GuanzhuActivity.start(mContext);
			break;
		case R.id.peixun_layout:
			PeixunActivity.start(mContext);
			break;
		case R.id.yuedu_layout:
			YueduActivity.start(mContext);
			break;
		// Clicks on the avatar, the three count blocks and the message and original rows end here
		// and do nothing.
		default:
			break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back must be pressed twice within two seconds to leave
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With time at 0 the first press always passes this test: it shows the hint and
			// records the time. A second press within 2000 ms, e.g. 1500 ms later, finishes the
			// activity.
			if (System.currentTimeMillis() - time > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出",
						Toast.LENGTH_SHORT).show();
				time = System.currentTimeMillis();
			} else {
				finish();
			}
			// True consumes the back key in both branches, so the default back handling never
			// runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
