/*
 * A checkout screen that gets an order bean through its intent, shows the order total, and starts
 * payment. The Alipay path runs in a fixed order: zfbPay posts the session ids and order fields to
 * the server, reads the signed order string from the reply, and passes it to payV2. payV2 runs the
 * SDK's blocking pay call on a new thread, and mHandler takes the result on the main thread to
 * show a toast and open the order detail screen. The WeChat path in wxPay checks that the app is
 * installed, converts the price to cents and gives the server reply to WxPay. The back key and the
 * top-bar back image both lead to backMethod's confirmation dialog.
 */
package com.evrilix.spaceflight.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.alipay.PayResult;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.MineDingdanBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.evrilix.spaceflight.utils.MyDialog;
import com.evrilix.spaceflight.wxapi.WxPay;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PayActivity extends AutoLayoutActivity implements View.OnClickListener{

	private ImageView topBarBackImg;
	private TextView priceTv;
	private TextView topBarTv2;
	private TextView topBarTv3;
	private LinearLayout zhifubaoLayout;//支付宝相关
	private LinearLayout weixinLayout;//微信相关
	private LinearLayout gongshangLayout;//工商银行
	
	private Context mContext;
	private AsyncHttpClient client;
	private MyDialog myDialog;
	private MineDingdanBean bean;
	
	private IWXAPI api;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat format  = new SimpleDateFormat("yyyyMMdd");
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat format3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Puts the order under the extra key "bean". If the caller's simple class name is
	 * GouwucheActivity or DingdanDetailActivity, the caller is finished, so it is dropped from the
	 * back stack.
	 */
	public static void start(Activity c,MineDingdanBean bean){
		Intent i = new Intent(c, PayActivity.class);
		i.putExtra("bean", bean);
		c.startActivity(i);
		if(c.getClass().getSimpleName().equals("GouwucheActivity") ||
				c.getClass().getSimpleName().equals("DingdanDetailActivity")){
			c.finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		
		// Without this extra, bean stays null and initView leaves the price label unset.
		if(getIntent().hasExtra("bean")){
			bean = (MineDingdanBean) getIntent().getSerializableExtra("bean");
		}
		// The WeChat API is created and registered with the app id here, before wxPay calls
		// isWXAppInstalled on it.
		api = WXAPIFactory.createWXAPI(mContext, Constants.APPID_WECHAT, false);
		api.registerApp(Constants.APPID_WECHAT);
		initView();
	}
	/**
	 * 注册微信支付结果广播
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.WECHAT_ACTION);
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Handles only the WeChat action that onResume registers; onDestroy unregisters it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Reads the int extra under the key "resullt", with a default of -1 when it is absent.
			if(action.equals(Constants.WECHAT_ACTION)){
				intent.getIntExtra("resullt",-1);
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}
	
	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(this);
		topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("收银台");
		topBarTv3 = (TextView) findViewById(R.id.top_bar_tv3);
		topBarTv3.setText("订单中心");
		topBarTv3.setOnClickListener(this);
		topBarTv3.setVisibility(View.VISIBLE);
		priceTv = (TextView) findViewById(R.id.pay_price_tv);
		zhifubaoLayout = (LinearLayout) findViewById(R.id.pay_zhifubao_layout);
		zhifubaoLayout.setOnClickListener(this);
		// Shows the total with a yuan sign in front, e.g. totalPrice "12.50" is shown as ¥12.50.
		if(bean != null){
			priceTv.setText("¥" + bean.getTotalPrice());
		}
	}

	@Override
	public void onClick(View v) {
		// Picks the action by the clicked view's id; ids with no case fall through to default and
		// do nothing.
		switch (v.getId()) {
		case R.id.top_bar_back:
			backMethod();
			break;
		case R.id.pay_zhifubao_layout://支付宝
			zfbPay();
			break;
		case R.id.pay_weixin_layout://微信
			wxPay();
			break;
		case R.id.top_bar_tv3:
			MineDingdanActivity.start(mContext);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 支付宝支付
	 */
	private void zfbPay() {
		String url = "http://www.shop-api.example/app/business/payByAlipayApp.do";
		RequestParams params = new RequestParams();
		// The cached token is split on "_" and only its first part is sent, e.g. "abc_123" gives
		// "abc". Each call also sends a new random UUID as coSessionId.
		String token = new VipUserCache(this).getUserToken();
		params.put("coAppName", "app");
		String t = token.split("_")[0];
		params.put("ssoSessionId", t);
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		
		params.put("orderId", bean.getOrderid());
		params.put("totalPrice", bean.getTotalPrice());
		params.put("subject", "示例书店订单");
		
		
		// The loading dialog opens before the post, and each callback closes it first.
		LoadingDialog.isLoading(mContext);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LoadingDialog.finishLoading();
				try {
					Log.i("weaddddd", "支付宝=="+content);
					if(content != null){
						// The reply must be an object whose "list" object holds an "orderInfo"
						// string. A missing key throws and lands in the catch block, which shows
						// the retry toast.
						JSONObject obj = new JSONObject(content);
						JSONObject list = obj.getJSONObject("list");
						String s = list.getString("orderInfo");
						payV2(s);
					}else{
						AppUtils.showToast(mContext, "返回数据为null");
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(mContext, "获取订单信息失败，请重试");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				AppUtils.showToast(mContext, "连接出错，请联系开发人员或重试");
				Log.i("ERROR", "ERROR="+content);
			}
		});
	}
	
	/**
	 * 支付宝
	 * @param strTrade
	 */
	public void  payV2(final String strTrade) {
	    final Runnable payRunnable = new Runnable() {
	        @Override
	        public void run() {
	            // mContext is this activity, cast back to Activity for the PayTask constructor.
	            PayTask alipay = new PayTask((Activity) mContext);
	            Map<String, String> result = alipay.payV2(strTrade, true);
	            Message msg = new Message();
	            msg.what = SDK_PAY_FLAG;
	            msg.obj = result;
	            // The SDK result map is tagged with SDK_PAY_FLAG so handleMessage can tell it
	            // apart from other messages.
	            mHandler.sendMessage(msg);
	        }
	    };
	    // 在子线程中调用支付，结果通过mHandler返回
	    Thread payThread = new Thread(payRunnable);
	    payThread.start();
	}
	
	private static final int SDK_PAY_FLAG = 1;

    /**
     * The field is set while the activity is built on the main thread, so handleMessage runs there
     * and can show toasts and start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the map returned by PayTask; only resultStatus decides the
                    // branch below.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                			// 支付宝支付成功
            				AppUtils.showToast(mContext, "支付成功");
            				//跳转到订单详情页面(并finish)
            				DingdanDetailActivity.start(mContext, bean);
            				// The cashier finishes after opening order detail, so back does not
            				// return to it.
            				finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
                        
                    } else {
                        // 其他值都判断为支付失败
        				AppUtils.showToast(mContext, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
	
	
	
	/**
	 * 微信支付
	 */
	private String ip = "";
	/**
	 * Does nothing when totalPrice is empty, and shows a toast when WeChat is not installed. The
	 * device IP is read again on every call and stored in the ip field.
	 */
	private void wxPay() {
		boolean isInstalled = api.isWXAppInstalled();
		if(isInstalled){
			if(!TextUtils.isEmpty(bean.getTotalPrice())){
				ip = AppUtils.getIPAddress(mContext);
				
				// Yuan to cents, with the int cast dropping any fraction, e.g. "12.50" becomes
				// 1250.0f, then 1250, then "1250".
				float priceF = Float.valueOf(bean.getTotalPrice()) * 100;
				int priceInt = (int) priceF;
				String price = String.valueOf(priceInt);
				try {
					RequestParams params = new RequestParams();
					params.put("ip", ip);
					params.put("notifyUrl", "");
					
					client.post("", new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String content) {
							WxPay wxPay = new WxPay(mContext);
							// The raw reply text goes straight to WxPay.pay without being parsed
							// here.
							wxPay.pay(content);
						}
						@Override
						public void onFailure(Throwable error, String content) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			AppUtils.showToast(mContext, "未安装微信");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed with true, so the default finish never runs and the dialog opens
		// instead; other keys go to the superclass.
		boolean f = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backMethod();//返回确认对话框
			f = true;
		}else{
			f = super.onKeyDown(keyCode, event);
		}
		return f;
	}
	
	private void backMethod() {
		// The dialog is built once on first use; later calls show the same instance again.
		if(myDialog == null){
			myDialog = new MyDialog(mContext, R.layout.back_pay_dialog);
			myDialog.setTitle("确认要离开收银台？");
			myDialog.setContent("超过支付失效后订单将被取消，请尽快完成支付。");
			myDialog.setLeftListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The left button only closes the dialog and leaves the user on the cashier.
					myDialog.dismiss();
				}
			});
			myDialog.setRightListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The right button leaves the cashier: it opens the order detail screen with
					// the same bean and finishes this activity.
					myDialog.dismiss();
					
					DingdanDetailActivity.start(mContext,bean);
					finish();
				}
			});
		}
		myDialog.show();
	}
	
}
