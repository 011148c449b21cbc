/*
 * Collects header details for a new invoice, either ordinary or VAT, and submits them to the
 * invoice service. The "type" intent extra, which defaults to "1", picks the form: "1" shows the
 * ordinary form with a personal or unit header choice, and any other value shows the six-field VAT
 * form. The submit button routes to postPTData or postZZData according to type. Each of these
 * validates the fields and builds params, then post adds session fields and handles the reply the
 * same way for both. type and headType are shared state read at submit time, and a 200 reply
 * closes the screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.UUID;

import org.json.JSONObject;

public class EditNewFapiaoActivity extends AutoLayoutActivity implements
		View.OnClickListener {

	private AsyncHttpClient client;
	private Context mContext;
	private ImageView topBarBackImg;
	private TextView topBarTv2;
	private EditText et1, et2, et3, et4, et5, et6;
	private Button okBtn;
	private LinearLayout zengzhiLayout, putongLayout, danweiLayout, gerenLayout;
	/** type 1->普通 其他->增值 */
	private String type = "1";
	/**
	 * These are the header name inputs for the ordinary form. danweiEt is read when headType is
	 * "1" and gerenEt otherwise.
	 */
	private EditText gerenEt, danweiEt;
	/** type 1->单位 2->个人 */
	private String headType = "1";

	public static void start(Context c, String type) {
		Intent intent = new Intent(c, EditNewFapiaoActivity.class);
		intent.putExtra("type", type);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_new_fapiao);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		// The extra is read before the form is chosen below. Without it, type stays "1" and the
		// ordinary form is shown.
		if (getIntent().hasExtra("type")) {
			type = getIntent().getStringExtra("type");
		}
		// Must run before the visibility switch, since putongLayout and zengzhiLayout are null
		// until initView looks them up.
		initView();
		if (type.equals("1")) {
			putongLayout.setVisibility(View.VISIBLE);
			zengzhiLayout.setVisibility(View.GONE);
			// Matches the personal layout preselected in initView. The VAT branch leaves headType
			// at "1" unless a header layout is clicked.
			headType = "2";
		} else {
			putongLayout.setVisibility(View.GONE);
			zengzhiLayout.setVisibility(View.VISIBLE);
		}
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
		topBarTv2.setText("新开发票");

		et1 = (EditText) findViewById(R.id.edit_new_fapiao_et_1);
		et2 = (EditText) findViewById(R.id.edit_new_fapiao_et_2);
		et3 = (EditText) findViewById(R.id.edit_new_fapiao_et_3);
		et4 = (EditText) findViewById(R.id.edit_new_fapiao_et_4);
		et5 = (EditText) findViewById(R.id.edit_new_fapiao_et_5);
		et6 = (EditText) findViewById(R.id.edit_new_fapiao_et_6);
		okBtn = (Button) findViewById(R.id.edit_new_fapiao_btn);
		okBtn.setOnClickListener(this);

		zengzhiLayout = (LinearLayout) findViewById(R.id.edit_new_fapiao_zengzhi_layout);
		putongLayout = (LinearLayout) findViewById(R.id.edit_new_fapiao_putong_layout);

		gerenLayout = (LinearLayout) findViewById(R.id.edit_new_fapiao_putong_geren_layout);
		// Personal starts selected while headType starts at "1". For the ordinary form, onCreate
		// sets headType to "2" afterwards so the selection and the value agree.
		gerenLayout.setSelected(true);
		gerenLayout.setOnClickListener(this);
		gerenEt = (EditText) findViewById(R.id.edit_new_putong_geren_et);
		danweiLayout = (LinearLayout) findViewById(R.id.edit_new_fapiao_putong_danwei_layout);
		danweiLayout.setOnClickListener(this);
		danweiEt = (EditText) findViewById(R.id.edit_new_putong_danwei_et);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_new_fapiao_btn:
			// type is fixed in onCreate, so a given screen always submits through the same
			// builder.
			if (type.equals("1")) {
				// 普通
				postPTData();
			} else {
				// 增值
				postZZData();
			}
			break;
		case R.id.edit_new_fapiao_putong_geren_layout:
			gerenLayout.setSelected(true);
			danweiLayout.setSelected(false);
			headType = "2";
			break;
		case R.id.edit_new_fapiao_putong_danwei_layout:
			danweiLayout.setSelected(true);
			gerenLayout.setSelected(false);
			headType = "1";
			break;
		default:
			break;
		}
	}

	/**
	 * Sends only the header name and headType. The name is read from the chosen header's field, so
	 * text typed in the other field is ignored. An empty name shows a toast and nothing is posted.
	 */
	private void postPTData() {
		String name;
		if (headType.equals("1")) {
			name = danweiEt.getText().toString().trim();
		} else {
			name = gerenEt.getText().toString().trim();
		}
		if (name != null && !name.isEmpty()) {
			RequestParams params = new RequestParams();
			params.put("headName", name);
			params.put("headType", headType);
			post(params);
		} else {
			AppUtils.showToast(mContext, "请输入新发票抬头");
		}
	}

	/**
	 * All six VAT fields are required, checked in this order: unit name, taxpayer number, address,
	 * phone, bank, then account. The first empty one stops the submit with its own toast, and
	 * headType is sent as it stands.
	 */
	private void postZZData() {
		String name = et1.getText().toString().trim();
		if (name.isEmpty()) {
			AppUtils.showToast(mContext, "请填写单位名称");
		} else {
			String num = et2.getText().toString().trim();
			if (num.isEmpty()) {
				AppUtils.showToast(mContext, "请填写纳税人识别号");
			} else {
				String address = et3.getText().toString().trim();
				if (address.isEmpty()) {
					AppUtils.showToast(mContext, "请填写地址");
				} else {
					String phone = et4.getText().toString().trim();
					if (phone.isEmpty()) {
						AppUtils.showToast(mContext, "请填写电话");
					} else {
						String bankName = et5.getText().toString().trim();
						if (bankName.isEmpty()) {
							AppUtils.showToast(mContext, "请填写开户行");
						} else {
							String bankNum = et6.getText().toString().trim();
							if (bankNum.isEmpty()) {
								AppUtils.showToast(mContext, "请填写账号");
							} else {
								RequestParams params = new RequestParams();
								params.put("headName", name);
								params.put("headType", headType);
								params.put("taxpayeridentificationnumber", num);
								params.put("taxpayeraddress", address);
								params.put("taxpayertelephone", phone);
								params.put("taxpayerbank", bankName);
								params.put("bankaccountnumberb", bankNum);
								post(params);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shared by both builders, and here the type param is this screen's form type, so the server
	 * gets "1" for ordinary or the caller's value for VAT. ssoSessionId is the cached token up to
	 * the first underscore ("abc_42" gives "abc"), and coSessionId is a fresh UUID on each submit.
	 */
	private void post(RequestParams params) {
		VipUserCache cache = new VipUserCache(this);
		String token = cache.getUserToken();
		params.put("coAppName", "app");
		String tentString[] = token.split("_");
		String t = tentString[0];
		params.put("ssoSessionId", t);
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		params.put("type", type);
		// Kept unclickable until a callback fires, so a second tap cannot post the same invoice
		// twice.
		okBtn.setClickable(false);
		String url = "http://www.invoice-service.example/app/business/addBill.do";
		LoadingDialog.isLoading(mContext);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LoadingDialog.finishLoading();
				okBtn.setClickable(true);
				try {
					Log.i("weaddddd", String.valueOf(content));
					if (content != null) {
						JSONObject obj = new JSONObject(
								content);
						// A missing code reads as 0 through optInt, so only an explicit 200
						// finishes the screen. Other codes show the server's info text and keep
						// the entered data.
						int code = obj.optInt("code");
						AppUtils.showToast(mContext, obj.optString("info"));
						if (code == 200) {
							EditNewFapiaoActivity.this.finish();
						}
					} else {
						AppUtils.showToast(mContext, "返回数据为null");
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(mContext, "返回数据解析出错，请重试");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Clears the loading dialog and restores the button so the form can be resent
				// after a network error.
				LoadingDialog.finishLoading();
				okBtn.setClickable(true);
				AppUtils.showToast(mContext, "连接出错，请联系开发人员或重试");
				Log.i("ERROR", "ERROR=" + content);
			}

		});

	}
}
