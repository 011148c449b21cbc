/*
 * Lets the user write a question of at most 50 characters, attach tags, choose the name and
 * agreement options, and send it all as one GET request. Clicks on the toggle, the agreement
 * image, the tag row and the done button all pass through onClick. The tag row opens TagsActivity
 * with the current tag list. Tags come back through onActivityResult into the same list the grid
 * adapter shows. postData checks the input, builds the request parameters and disables the done
 * button until onFinish re-enables it.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.TagsAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.LabelBean;
import com.evrilix.spaceflight.customview.rebound.MyToggleButton;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class SubmitQueActivity extends AutoLayoutActivity implements View.OnClickListener {
	private Context mContext;
	private EditText editText;
	private GridView gridView;
	private LinearLayout addTagsLayout;
	private MyToggleButton nameTb;
	private ImageView dealImg;
	private TextView dealTv;
	private TextView topBarTv3, topBarTv2;
	private ImageView topBarBackImg;
	/**
	 * Selected tags. This same list object is given to the adapter and to TagsActivity, so it is
	 * refilled in place and never replaced.
	 */
	private List<LabelBean> tagsData = new ArrayList<LabelBean>();
	private TagsAdapter adapter;
	private AsyncHttpClient client;

	/**
	 * Plain launch with no extras; the screen always starts with an empty tag list.
	 */
	public static void start(Context c) {
		Intent intent = new Intent(c, SubmitQueActivity.class);
		c.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_que);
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
		topBarTv2.setText("提问");
		topBarTv3 = (TextView) findViewById(R.id.top_bar_tv3);
		topBarTv3.setOnClickListener(this);
		topBarTv3.setText("完成");
		topBarTv3.setVisibility(View.VISIBLE);
		editText = (EditText) findViewById(R.id.edit);
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typed or pasted text over 50 characters is cut back to its first 50. setText
				// fires this watcher again, but the new length is 50, so the check stops there.
				// The cursor is moved to the end because setText resets it.
				if (s.length() > 50){
					editText.setText(s.subSequence(0, 50));
					Toast.makeText(mContext, "最多输入50个字", Toast.LENGTH_SHORT).show();
					editText.setSelection(editText.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		addTagsLayout = (LinearLayout) findViewById(R.id.tag_layout);
		addTagsLayout.setOnClickListener(this);
		nameTb = (MyToggleButton) findViewById(R.id.name_tb);
		nameTb.setOnClickListener(this);
		// Starting in the on state means a submit without touching the toggle sends name_state
		// "0".
		nameTb.setToggleOn();
		dealImg = (ImageView) findViewById(R.id.deal_img);
		dealImg.setOnClickListener(this);
		// The agreement starts ticked, so the check in postData passes unless the user unticks it.
		dealImg.setSelected(true);
		dealTv = (TextView) findViewById(R.id.fabuxieyi);
		dealTv.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.tags_gv);
		adapter = new TagsAdapter(mContext, tagsData);
		gridView.setAdapter(adapter);
	}
	private void postData() {
		String content = editText.getText().toString();
		// Only a truly empty string is rejected; text of only spaces is sent as is.
		if (content.isEmpty()) {
			Toast.makeText(mContext, "请填写问题后提交", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!dealImg.isSelected()) {
			Toast.makeText(mContext, "请同意发布协议", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog and the unclickable done button stop a second tap from sending a duplicate
		// while a request is in flight; onFinish undoes both.
		LoadingDialog.isLoading(mContext);
		topBarTv3.setClickable(false);
		String url = "http://service.example/expertsAnswer/askdata/insertaskApp.do";
		RequestParams params = new RequestParams();
		String userToken = new VipUserCache(mContext).getUserToken();
		params.put("coAppName", "app");
		// The session id is the token text before the first underscore: "abc_123" gives "abc", and
		// a token with no underscore is sent whole.
		String ssoSessionId = userToken.split("_")[0];
		params.put("ssoSessionId", ssoSessionId);
		String coSessionId = UUID.randomUUID().toString();
		params.put("coSessionId", coSessionId);
		params.put("askTitle", content);
		StringBuffer sb = new StringBuffer();
		// Joins tag ids with commas and no trailing comma. Ids 3, 7, 9 give "3,7,9", one tag gives
		// just its id, and no tags give an empty string.
		int j = tagsData.size();
		for (int i = 0; i < j; i++) {
			LabelBean bean = tagsData.get(i);
			if (i == (j - 1)) {
				sb.append(bean.getId());
				break;
			}
			sb.append(bean.getId()).append(",");
		}
		params.put("askLable", sb.toString());
		params.put("askCount", "0");
		params.put("state", "0");
		// Toggle on sends "0" and off sends "1".
		if (nameTb.isToggleOn()) {
			params.put("name_state", "0");
		} else {
			params.put("name_state", "1");
		}
		params.put("clickcount", "0");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(content != null){
					try {
						JSONObject j = new JSONObject(content);
						int code = j.optInt("code");
						// Only code 200 closes the screen. Any other code, or a missing code
						// (optInt gives 0), shows the failure toast and keeps the text for another
						// try.
						if(code == 200){
							Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
						LoadingDialog.finishLoading();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LoadingDialog.finishLoading();
				topBarTv3.setClickable(true);
			}
		});
	}
	/**
	 * 返回时候 重新添加标签
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode. Only 1234 with a "data" extra replaces the
		// tags; any other result leaves the list unchanged.
		switch (resultCode) {
		case 1234:
			if (data != null && data.hasExtra("data")) {
				// Clearing and refilling the list the adapter already holds keeps the grid and the
				// next TagsActivity launch on one shared list.
				tagsData.clear();
				tagsData.addAll((List<LabelBean>) data.getSerializableExtra("data"));
				adapter.notifyDataSetChanged();
			}
			break;

		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_tb:
			if (nameTb.isToggleOn()) {
				nameTb.setToggleOff();
			} else {
				nameTb.setToggleOn();
			}
			break;
		case R.id.deal_img:
			if (dealImg.isSelected()) {
				dealImg.setSelected(false);
			} else {
				dealImg.setSelected(true);
			}
			break;
		case R.id.fabuxieyi:
			AppUtils.showToast(mContext, "未提供协议内容");
			break;
		case R.id.tag_layout:
			// Passes the current tags. Replacement tags are accepted only from a result with code
			// 1234 in onActivityResult.
			TagsActivity.start(this, tagsData);
			break;
		case R.id.top_bar_tv3:
			postData();
			break;
		}
	}
}
