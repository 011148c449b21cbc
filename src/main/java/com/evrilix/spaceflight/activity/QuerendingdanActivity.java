/*
 * Order confirmation screen for cart items that arrive as a serializable list. onCreate fetches
 * the user's addresses, after which setData picks one and sums the goods amount. The user picks
 * payment and delivery, an invoice and an address in other screens, whose results come back
 * through onActivityResult keyed by request code. Picking a delivery method, or changing the
 * address once one is set, calls getYunfei, which stores the server's freight and total to pay.
 * xiadan checks that address, delivery and invoice are all set, posts the order with comma-joined
 * cart ids, and opens the payment screen. The static mActivity points at the live instance.
 */
package com.evrilix.spaceflight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.ShangpinListAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.FapiaoListBean;
import com.evrilix.spaceflight.bean.GouwucheBean;
import com.evrilix.spaceflight.bean.MineDingdanBean;
import com.evrilix.spaceflight.bean.PayAndSendBean;
import com.evrilix.spaceflight.bean.Shouhuodizhibean;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 确认订单
 */
public class QuerendingdanActivity extends AutoLayoutActivity implements
		View.OnClickListener {

	/**
	 * The cast requires a list implementation that is Serializable, such as ArrayList; any other
	 * list throws ClassCastException here.
	 */
	public static void start(Context c, List<GouwucheBean> data) {
		Intent intent = new Intent(c, QuerendingdanActivity.class);
		intent.putExtra("data", (Serializable) data);
		c.startActivity(intent);
	}

	/**
	 * onDestroy clears this only while it still points at the instance being destroyed, so a newer
	 * instance's reference is not wiped.
	 */
	public static QuerendingdanActivity mActivity;

	private Context mContext;
	private AsyncHttpClient client;
	private ImageView topBarBackImg;
	private TextView topBarTv2;
	private TextView userNameAndPhoneTv;
	private TextView morenTv;
	private TextView addressTv;

	private ListView shangpinList;
	private ShangpinListAdapter shangpinAdapter;

	private TextView jineTv;
	private TextView yunfeiTv;
	private TextView shifukuanTv;

	private LinearLayout paySendLayout;
	private LinearLayout dizhiLayout;
	private LinearLayout fapiaoLayout;
	private Button xiadanBtn;

	private TextView payTypeTv;
	private TextView sendTypeTv;
	private TextView fapiaoTv;

	private LocalBroadcastManager lbm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrdd);
		mContext = this;
		mActivity = this;
		client = new AsyncHttpClient(mContext);
		// Without the extra, data stays empty, so the goods amount shows zero and the order
		// carries no cart ids.
		if (getIntent().hasExtra("data")) {
			data.addAll((List<GouwucheBean>) getIntent()
					.getSerializableExtra("data"));
		}
		initView();
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mActivity == this) {
			mActivity = null;
		}
	}

	/**
	 * Loads the address list. On code 200 the entries are appended to dizhiList and setData
	 * chooses which one to display.
	 */
	private void getData() {
		String url = "https://www.portal.example/app/business/myAddress.do";
		RequestParams params = new RequestParams();
		VipUserCache vip = new VipUserCache(this);
		String token = vip.getUserToken();
		params.put("coAppName", "app");
		// The session id is the token text before the first underscore: "abc_123" sends "abc". A
		// token with no underscore is sent whole.
		String t[] = token.split("_");
		params.put("ssoSessionId", t[0]);
		// A fresh random UUID is generated for each request.
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);

		LoadingDialog.isLoading(mContext);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LoadingDialog.finishLoading();
				try {
					Log.i("weaddddd", "订单===" + content);
					if (content != null) {
						JSONObject obj = new JSONObject(content);
						int code = obj.optInt("code");
						if (code == 200) {
							String json = obj.getString("list");
							dizhiList.addAll(JSON.parseArray(json,
									Shouhuodizhibean.class));
							setData();
						} else {
							AppUtils.showToast(mContext, "获取失败");
						}
					} else {
						AppUtils.showToast(mContext, "返回数据为null");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				AppUtils.showToast(mContext, "连接出错，请联系开发人员或重试");
				Log.i("ERROR", "ERROR=" + content);
			}
		});
	}

	/**
	 * Requires shouhuodizhiBean, psBean and jine to be set already. onClick opens the payment and
	 * delivery screen only when an address exists, and both callers check that psBean is non-null.
	 */
	private void getYunfei() {
		String url = "https://www.portal.example/app/business/getFreight.do";
		RequestParams params = new RequestParams();
		VipUserCache vip = new VipUserCache(this);
		String token = vip.getUserToken();
		params.put("coAppName", "app");
		String t[] = token.split("_");
		params.put("ssoSessionId", t[0]);
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);

		params.put("addressId", shouhuodizhiBean.getId());
		params.put("totalPrice", jine.toPlainString());
		params.put("delivery_type", psBean.getSendId());

		LoadingDialog.isLoading(mContext);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LoadingDialog.finishLoading();
				try {
					Log.i("weaddddd", "运费计算==" + content);
					if (content != null) {
						JSONObject obj = new JSONObject(content);
						int code = obj.optInt("code");
						if (code == 200) {
							String json = obj.getString("list");
							JSONObject obj1 = new JSONObject(json);
							// A missing or non-numeric "freight" makes Float.valueOf throw; the
							// catch below swallows it and the screen keeps its old values. A
							// freight of "10" displays as "¥10.0" because of float's toString.
							yunfei = Float.valueOf(obj1.optString("freight"));
							// Kept as the server's string; it is the totalPay sent with the order.
							shifukuan = obj1.optString("totalPay");
							yunfeiTv.setText("¥" + yunfei);
							shifukuanTv.setText("商品金额：¥" + shifukuan);
						} else {
							AppUtils.showToast(mContext, "获取失败");
						}
					} else {
						AppUtils.showToast(mContext, "返回数据为null");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				AppUtils.showToast(mContext, "连接出错，请联系开发人员或重试");
				Log.i("ERROR", "ERROR=" + content);
			}
		});
	}

	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("确认订单");

		userNameAndPhoneTv = (TextView) findViewById(R.id.qrdd_user_phone_tv);
		morenTv = (TextView) findViewById(R.id.qrdd_moren_tv);
		addressTv = (TextView) findViewById(R.id.qrdd_address_tv);

		shangpinList = (ListView) findViewById(R.id.shangpin_list);
		shangpinAdapter = new ShangpinListAdapter(mContext, data);
		shangpinList.setAdapter(shangpinAdapter);

		jineTv = (TextView) findViewById(R.id.qrdd_jine_tv);
		yunfeiTv = (TextView) findViewById(R.id.qrdd_yunfei_tv);
		shifukuanTv = (TextView) findViewById(R.id.qrdd_shifukuan_tv);

		paySendLayout = (LinearLayout) findViewById(R.id.qrdd_pay_send_layout);
		paySendLayout.setOnClickListener(this);
		xiadanBtn = (Button) findViewById(R.id.xiadan_btn);
		xiadanBtn.setOnClickListener(this);
		dizhiLayout = (LinearLayout) findViewById(R.id.dizhi_layout);
		dizhiLayout.setOnClickListener(this);
		payTypeTv = (TextView) findViewById(R.id.qrdd_pay_type_tv);
		sendTypeTv = (TextView) findViewById(R.id.qrdd_send_type_tv);
		fapiaoLayout = (LinearLayout) findViewById(R.id.qrdd_fapiao_layout);
		fapiaoLayout.setOnClickListener(this);
		fapiaoTv = (TextView) findViewById(R.id.qrdd_fapiao_tv);
		
	}

	/**
	 * The adapter holds the same list instance.
	 */
	private List<GouwucheBean> data = new ArrayList<GouwucheBean>();
	private BigDecimal jine = BigDecimal.ZERO; // 商品金额
	private float yunfei = 0.0F; // 运费
	/**
	 * Stays "0.0" until getYunfei succeeds.
	 */
	private String shifukuan = "0.0"; // 实付款
	private List<Shouhuodizhibean> dizhiList = new ArrayList<Shouhuodizhibean>();
	private Shouhuodizhibean shouhuodizhiBean;
	private PayAndSendBean psBean;// 支付配送方式
	private FapiaoListBean fplBean;
	
	/**
	 * Invoice result code. "0" means no invoice and "3" needs no bean; any other value requires
	 * fplBean before xiadan will submit.
	 */
	private String type = "0";
	/**
	 * Becomes true once any item has goodsType 2 and is never set back to false; it is passed to
	 * the payment and delivery screen.
	 */
	private boolean isMagazine = false;

	private void setData() {
		shouhuodizhiBean = null;
		if(dizhiList.size() > 0){
			shouhuodizhiBean = dizhiList.get(0);
			// pick the default address, otherwise the last one
			for(Shouhuodizhibean bean : dizhiList){
				shouhuodizhiBean = bean;
				if(bean.getIsDefault() == 1){
					break;
				}
			}
		}
		
		// The address views are reset first, so an empty list leaves them blank.
		morenTv.setVisibility(View.GONE);
		userNameAndPhoneTv.setText("");
		addressTv.setText("");
		if (shouhuodizhiBean != null) {
			if (shouhuodizhiBean.getIsDefault() == 1) {
				morenTv.setVisibility(View.VISIBLE);
			}
			userNameAndPhoneTv.setText(shouhuodizhiBean.getName() + " "
					+ shouhuodizhiBean.getCellphon());
			addressTv.setText(shouhuodizhiBean.getProvince()
					+ shouhuodizhiBean.getCity() + shouhuodizhiBean.getArea()
					+ shouhuodizhiBean.getAddress());
		}

		// jine is recomputed from zero on every call, so a repeated setData after an address
		// change does not count items twice. Two items at 12.5 plus one at 3 gives 28.
		jine = BigDecimal.ZERO;
		for (GouwucheBean bean : data) {
			jine = jine.add(BigDecimal.valueOf(bean.getTruePrice()).multiply(BigDecimal.valueOf(bean.getCount())));
			//判断是否是期刊
			if(!isMagazine && bean.getGoodsType() == 2){
				isMagazine = true;
			}
		}
		jineTv.setText("¥" + jine.toPlainString());
		// Only the label changes here; the shifukuan sent with the order is set only by getYunfei.
		shifukuanTv.setText("商品金额：¥" + jine.toPlainString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Once a method is chosen, freight is recalculated right away; the address is already set
		// because onClick required it before opening that screen.
		if (requestCode == 1221 && data != null) {// 选择支付和配送方式的回调
			psBean = (PayAndSendBean) data.getSerializableExtra("result");
			if (psBean != null) {
				payTypeTv.setText(psBean.getPayName());
				sendTypeTv.setText(psBean.getSendName());
				getYunfei();
			}
		}else if(requestCode == 1230){//发票
			if(data != null){
				type = data.getStringExtra("resultCode");
				// For other codes, fplBean is cleared first. If no "resultBean" extra comes back,
				// the label stays as it was and fplBean remains null, so xiadan will ask for an
				// invoice type.
				if(!type.equals("0") && !type.equals("3")){
					fplBean = null;
					if(data.hasExtra("resultBean")){
						fplBean = (FapiaoListBean) data.getSerializableExtra("resultBean");
						if(fplBean != null){
							fapiaoTv.setText("已选");
						}else{
							fapiaoTv.setText("明细（电子）单位");
						}
					}
				}else{
					fapiaoTv.setText("已选");
				}
			}else{
				// A result with no Intent resets to no invoice.
				type = "0";
				fplBean = null;
				fapiaoTv.setText("明细（电子）单位");
			}
		}else if(requestCode == 333 && data != null){//收货地址选择返回
			// The returned list replaces dizhiList, and setData re-picks the default address and
			// recomputes jine. An explicit "resultBean" then overrides that pick, and if its value
			// is null the address ends up null.
			shouhuodizhiBean = null;
			dizhiList.clear();
			dizhiList.addAll((List<Shouhuodizhibean>) data.getSerializableExtra("list"));
			setData();
			if(data.hasExtra("resultBean")){
				shouhuodizhiBean = (Shouhuodizhibean) data.getSerializableExtra("resultBean");
				morenTv.setVisibility(View.GONE);
				if (shouhuodizhiBean != null) {
					userNameAndPhoneTv.setText(shouhuodizhiBean.getName() + " "
							+ shouhuodizhiBean.getCellphon());
					addressTv.setText(shouhuodizhiBean.getProvince()
							+ shouhuodizhiBean.getCity() + shouhuodizhiBean.getArea()
							+ shouhuodizhiBean.getAddress());
					if (shouhuodizhiBean.getIsDefault() == 1) {
						morenTv.setVisibility(View.VISIBLE);
					}
				}
			}
			if (psBean != null && shouhuodizhiBean != null) {// 运费随收货地址重算
				getYunfei();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dizhi_layout:
			ShouhuodizhiListActivity.start(this);
			break;
		case R.id.qrdd_pay_send_layout:
			// getYunfei sends the address id, so the payment and delivery screen is opened only
			// once an address exists.
			if (shouhuodizhiBean == null){
				AppUtils.showToast(mContext, "请先选择收货地址");
				return;
			}
			PayAndSendActivity.start(this, psBean, isMagazine);
			break;
		case R.id.qrdd_fapiao_layout:
			EditInvoiceActivity.start(this);
			break;
		case R.id.xiadan_btn:
			xiadan();
			break;
		}
	}

	private void xiadan() {
		if(shouhuodizhiBean == null){
			AppUtils.showToast(mContext, "请选择收货地址");
			return;
		}
		if(psBean == null){
			AppUtils.showToast(mContext, "请选择配送、支付方式");
			return;
		}
		// Codes "0" and "3" go through without an invoice bean; any other code needs fplBean.
		if(type.equals("0") || type.equals("3") || fplBean != null){
			//发票类型
			
			String url = "https://www.portal.example/app/business/addorder.do";
			RequestParams params = new RequestParams();
			VipUserCache vip = new VipUserCache(this);
			String token = vip.getUserToken();
			params.put("coAppName", "app");
			String t[] = token.split("_");
			params.put("ssoSessionId", t[0]);
			String uuid = UUID.randomUUID().toString();
			params.put("coSessionId", uuid);
			// Ids 5, 8 and 9 give "5,8,9", with no trailing comma; an empty data list gives "".
			StringBuilder sb = new StringBuilder();
			int j = data.size();
			for(int i=0; i<j; i++){
				sb.append(data.get(i).getId());
				if(i < j-1){
					sb.append(",");
				}
			}
			params.put("type", "0");
			params.put("addressId", shouhuodizhiBean.getId());
			params.put("cartIds", sb.toString());
			// The invoice id sent is "-1" for code "0", "3" for code "3", and the chosen bean's id
			// otherwise, which the guard above ensures is non-null.
			if(type.equals("0")){
				params.put("invoiceid", "-1");
			}else{
				params.put("invoiceid", type.equals("3")?"3":fplBean.getId());
			}
			params.put("totalPay", shifukuan);
			params.put("sendWayId", psBean.getSendId());// 配送方式
			LoadingDialog.isLoading(mContext);
			Log.i("weaddddd", url);
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					LoadingDialog.finishLoading();
					try {
						Log.i("weaddddd", "下单==" + content);
						if (content != null) {
							JSONObject obj = new JSONObject(content);
							int code = obj.optInt("code");
							
							// The server's info message is shown whatever the code. Only code 200
							// parses the order, sets GouwucheActivity.isRefresh and opens
							// PayActivity; this screen is not finished here.
							AppUtils.showToast(mContext, obj.optString("info"));
							if (code == 200) {
								String json = obj.getString("list");
								MineDingdanBean bean = JSON.parseObject(json, MineDingdanBean.class);
								GouwucheActivity.isRefresh = true;
								PayActivity.start((Activity)mContext, bean);
							}
						} else {
							AppUtils.showToast(mContext, "返回数据为null");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LoadingDialog.finishLoading();
					AppUtils.showToast(mContext, "连接出错，请联系开发人员或重试");
					Log.i("ERROR", "ERROR=" + content);
				}
			});
			
		}else{
			AppUtils.showToast(mContext, "请选择发票类型");
		}
	}
}
