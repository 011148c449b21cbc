/*
 * Collects header details for an electronic invoice and submits them to the invoice service.
 * Tapping the unit or personal layout sets headType and toggles img_dz2. The submit button runs
 * postDZData, which checks fields in order and stops with a toast at the first empty one. post
 * then adds session fields built from the cached user token and a fresh random id, disables the
 * button, shows the loading dialog and posts. Either callback hides the dialog and re-enables the
 * button, and a reply with code 200 closes the screen.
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

public class EditNewDZFapiaoActivity extends AutoLayoutActivity implements
		View.OnClickListener {

	private AsyncHttpClient client;
	private Context mContext;
	private ImageView topBarBackImg, img_dz2;
	private TextView topBarTv2;
	private EditText et1, et2, et3, et4;
	private Button okBtn;
	private LinearLayout gerenLayout, danweiLayout;
	/** type 1->单位 2->个人 */
	private String headType = "1";

	public static void start(Context c, String type) {
		Intent intent = new Intent(c, EditNewDZFapiaoActivity.class);
		intent.putExtra("type", type);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_new_dzfapiao);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		initView();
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

		et1 = (EditText) findViewById(R.id.edit_new_dzfapiao_et_1);
		et2 = (EditText) findViewById(R.id.edit_new_dzfapiao_et_2);
		// 纳税人识别号
		img_dz2 = (ImageView) findViewById(R.id.img_dz2);
		et3 = (EditText) findViewById(R.id.edit_new_dzfapiao_et_3);
		et4 = (EditText) findViewById(R.id.edit_new_dzfapiao_et_4);
		okBtn = (Button) findViewById(R.id.edit_new_dzfapiao_btn);
		okBtn.setOnClickListener(this);

		gerenLayout = (LinearLayout) findViewById(R.id.edit_new_fapiao_dz_geren_layout);
		gerenLayout.setOnClickListener(this);
		danweiLayout = (LinearLayout) findViewById(R.id.edit_new_fapiao_dz_danwei_layout);
		// The unit header is preselected to agree with headType's initial "1", so the form opens
		// in the mode that requires a taxpayer number.
		danweiLayout.setSelected(true);
		danweiLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_new_fapiao_dz_danwei_layout:
			danweiLayout.setSelected(true);
			gerenLayout.setSelected(false);
			headType = "1";
			// img_dz2 is visible only for the unit header, the one case where postDZData insists
			// on the taxpayer number.
			img_dz2.setVisibility(View.VISIBLE);
			break;
		case R.id.edit_new_fapiao_dz_geren_layout:
			gerenLayout.setSelected(true);
			danweiLayout.setSelected(false);
			headType = "2";
			img_dz2.setVisibility(View.GONE);
			break;
		case R.id.edit_new_dzfapiao_btn:
			postDZData();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the header name, then the taxpayer number (unit header only), then the mobile, and
	 * the first empty one shows its toast so nothing is sent. Email is never checked and may go
	 * out as "". For a personal header with no number, num is "" and is still posted as
	 * taxpayeridentificationnumber.
	 */
	private void postDZData() {
		String name = et1.getText().toString().trim();
		if (name.isEmpty()) {
			AppUtils.showToast(mContext, "请填写发票抬头");
		} else {
			String num = et2.getText().toString().trim();
			if (num.isEmpty() && headType.equals("1")) {
				AppUtils.showToast(mContext, "请填写纳税人识别号");
			} else {
				String mobile = et3.getText().toString().trim();
				if (mobile.isEmpty()) {
					AppUtils.showToast(mContext, "请填写手机号");
				} else {
					String email = et4.getText().toString().trim();

					RequestParams params = new RequestParams();
					params.put("headName", name);
					params.put("headType", headType);
					params.put("taxpayeridentificationnumber", num);
					params.put("email", email);
					params.put("mobile", mobile);
					post(params);
				}
			}
		}
	}

	/**
	 * ssoSessionId is the cached token up to its first underscore, so "abc_42" gives "abc", and a
	 * token with no underscore is sent whole. coSessionId is a new UUID on every submit, and type
	 * is always "4" on this screen.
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
		params.put("type", "4");
		// Stays unclickable until one of the callbacks runs, so a second tap cannot send the same
		// invoice again while the request is pending.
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
						// optInt yields 0 when code is missing, so only an explicit 200 closes the
						// screen. Any other reply shows the server's info text and keeps the form
						// for editing.
						int code = obj.optInt("code");
						AppUtils.showToast(mContext, obj.optString("info"));
						if (code == 200) {
							EditNewDZFapiaoActivity.this.finish();
						}
					} else {
						AppUtils.showToast(mContext, "返回数据为null");
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(mContext, "返回数据解析出错，请确认发票是否已提交");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Hides the dialog and re-enables the button so the user can retry after a
				// connection error.
				LoadingDialog.finishLoading();
				okBtn.setClickable(true);
				AppUtils.showToast(mContext, "连接出错，请联系开发人员或重试");
				Log.i("ERROR", "ERROR=" + content);
			}

		});

	}
}
