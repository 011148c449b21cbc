/*
 * Question tab screen that shows one of two QuestionFragment pages in a shared container, plus a
 * search field and an ask button. onCreate reads the user token and then calls getUserID. When
 * that login request answers with code 200, it stores the user's state, drops any existing
 * fragments and rebuilds the selected page. Each fragment gets position, state and token as
 * arguments when it is created, so fragments built before the response carry state -1. Until the
 * request returns, no page is shown unless the user taps a tab. Searches pass the current state to
 * QuestionSearchResultActivity.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.fragment.QuestionFragment;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;

import java.util.UUID;

import org.json.JSONObject;

public class TabQuesitionActivity extends AutoLayoutActivity implements View.OnClickListener {
	private Context mContext;
	private FragmentManager fm;
	private QuestionFragment yidaFragment;
	private QuestionFragment daidaFragment;
	private LinearLayout yidaLayout;
	private LinearLayout daidaLayout;
	private LinearLayout submitLayout;
	private EditText searchEt;
	private ImageView searchImg;
	private String token = "";
	/**
	 * Stays -1 until the login response supplies a value. It is read when fragments are created
	 * and when a search starts.
	 */
	private int state = -1;
	private AsyncHttpClient client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_quesition_layout);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		token = new VipUserCache(mContext).getUserToken();
		initView();
		// Runs after initView because its callback uses daidaLayout and the fragment manager set
		// up there.
		getUserID();
	}

	private void initView() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/scyahei.ttf");
		submitLayout = (LinearLayout)findViewById(R.id.question_edit_layout);
		submitLayout.setOnClickListener(this);
		searchEt = (EditText) findViewById(R.id.que_search_et);
		searchEt.setTypeface(typeFace);
		searchEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				boolean b = false;
				switch (keyCode) {
				// Only ACTION_DOWN starts a search, but both the down and the up events return
				// true. This keeps Enter from reaching the field's default handling. This path
				// trims the keyword; the search icon path does not.
				case KeyEvent.KEYCODE_ENTER:
					if(event.getAction() == KeyEvent.ACTION_DOWN){
						String keyword = searchEt.getText().toString().trim();
						jumpNext(keyword);
					}
					b = true;
					break;
				}
				return b;
			}
		});
		searchImg = (ImageView)findViewById(R.id.iv_search_type);
		searchImg.setOnClickListener(this);
		yidaLayout = (LinearLayout)findViewById(R.id.question_yida_layout);
		yidaLayout.setOnClickListener(this);
		// The first tab starts selected, so the first page shown after the login response is
		// position 0.
		yidaLayout.setSelected(true);
		daidaLayout = (LinearLayout)findViewById(R.id.question_daida_layout);
		daidaLayout.setOnClickListener(this);
		TextView tv_que_answer = (TextView) findViewById(R.id.tv_que_answer);
		TextView tv_que_unanswer = (TextView) findViewById(R.id.tv_que_unanswer);
		TextView tv_ask = (TextView) findViewById(R.id.tv_ask);
		tv_que_answer.setTypeface(typeFace);
		tv_que_unanswer.setTypeface(typeFace);
		tv_ask.setTypeface(typeFace);
		fm = getSupportFragmentManager();
	}
	/**
	 * Hides whichever fragments exist, creates the requested one on first use, then shows it.
	 * Arguments are captured at creation: if state is 2 when the page is first built, it gets 2,
	 * while a page built earlier keeps -1.
	 */
	private void changeFragment(int position) {
		if(fm == null){
			fm = getSupportFragmentManager();
		}
		FragmentTransaction ft = fm.beginTransaction();
		hideFragment(ft);
		switch(position){
		case 0:
			if(yidaFragment == null){
				Bundle bundle = new Bundle();
				bundle.putInt("position", 0);
				bundle.putInt("state", state);
				bundle.putString("token", token);
				yidaFragment = new QuestionFragment();
				yidaFragment.setArguments(bundle);
				ft.add(R.id.question_fragment, yidaFragment);
			}
			ft.show(yidaFragment);
			// Allowing state loss lets the commit go through even when it comes from a network
			// callback after the activity's state was saved.
			ft.commitAllowingStateLoss();
			break;
		case 1:
			if(daidaFragment == null){
				Bundle bundle = new Bundle();
				bundle.putInt("position", 1);
				bundle.putInt("state", state);
				bundle.putString("token", token);
				daidaFragment = new QuestionFragment();
				daidaFragment.setArguments(bundle);
				ft.add(R.id.question_fragment, daidaFragment);
			}
			ft.show(daidaFragment);
			ft.commitAllowingStateLoss();
			break;
		}
	}
	private void hideFragment(FragmentTransaction ft){
		if(yidaFragment != null){
			ft.hide(yidaFragment);
		}
		if(daidaFragment != null){
			ft.hide(daidaFragment);
		}
	}
	/**
	 * Nulls both fields after removing them so the next changeFragment builds fresh fragments with
	 * the current state.
	 */
	private void removeFragments(){
		FragmentTransaction ft = fm.beginTransaction();
		if(yidaFragment != null){
			ft.remove(yidaFragment);
		}
		if(daidaFragment != null){
			ft.remove(daidaFragment);
		}
		ft.commitAllowingStateLoss();
		yidaFragment = null;
		daidaFragment = null;
	}
	private void getUserID(){
		String url = "http://service.example/expertsAnswer/loginUser/loginApp.do";
		RequestParams params = new RequestParams();
		params.put("coAppName", "app");
		String ssoSessionId = token.split("_")[0];
		params.put("ssoSessionId", ssoSessionId);
		String coSessionId = UUID.randomUUID().toString();
		params.put("coSessionId", coSessionId);
		client.get(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					String code = obj.getString("code");
					if("200".equals(code)){
						JSONObject obj1 = obj.getJSONObject("list");
						// If the JSON lacks "list" or "state", the exception is caught, state
						// stays as it was and existing fragments are kept.
						state = obj1.getInt("state");
						removeFragments();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on every success path, including non-200 codes and parse errors, and shows
				// the page matching the selected tab.
				changeFragment(daidaLayout.isSelected() ? 1 : 0);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure the page is still shown, using whatever state was held, which is -1
				// if never fetched.
				changeFragment(daidaLayout.isSelected() ? 1 : 0);
			}
			
		});
	}
	/**
	 * A non-empty keyword clears the field and opens the results screen; an empty one only shows a
	 * toast.
	 */
	private void jumpNext(String keyword){
		if(!keyword.isEmpty()){
			searchEt.setText("");
			QuestionSearchResultActivity.start(mContext, keyword, state);
		}else{
			Toast.makeText(mContext, "请输入搜索条件", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.question_edit_layout:
			SubmitQueActivity.start(mContext);
			break;
		case R.id.iv_search_type:
			String keyword = searchEt.getText().toString();
			jumpNext(keyword);
			break;
		case R.id.question_yida_layout:
			// The null check matters at startup: the first tab is already selected but has no
			// fragment until the login response. A tap before then creates it.
			if(!yidaLayout.isSelected() || yidaFragment == null){
				changeFragment(0);
				daidaLayout.setSelected(false);
				yidaLayout.setSelected(true);
			}
			break;
		case R.id.question_daida_layout:
			if(!daidaLayout.isSelected()){
				changeFragment(1);
				daidaLayout.setSelected(true);
				yidaLayout.setSelected(false);
			}
			break;
		}
	}

}
