/*
 * Shows the signed-in user's training and certification classes in a list and opens a class's
 * study screen when a row is tapped. onCreate reads the user name from VipUserCache, wires the
 * list to an adapter over the shared data list, and then makes a single POST with that name. Pull
 * refresh and load-more are turned off, so that one request is the only thing that fills the list.
 * Whether the request succeeds or fails, the loading dialog closes and setEmpty shows a
 * placeholder when no rows were loaded.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.PeixunAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.PeixunBean;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PeixunActivity extends AutoLayoutActivity {

	/**
	 * Needs no extras, because the user name is read from the cache in onCreate.
	 */
	public static void start(Context c) {
		Intent intent = new Intent(c, PeixunActivity.class);
		c.startActivity(intent);
	}
	private Context mContext;
	private AsyncHttpClient client;
	
	private ImageView topBarBackImg;
	private TextView topBarTv1;
	
	private XListView xListView;
	private View emptyView;
	private PeixunAdapter adapter;
	/**
	 * The adapter holds this same list instance, so rows that getData appends here appear after
	 * notifyDataSetChanged.
	 */
	private List<PeixunBean> data = new ArrayList<PeixunBean>();
	private String userName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peixun);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		VipUserCache vipCache = new VipUserCache(mContext);
		// Read before getData because it is the only request parameter, and the row click passes
		// it on as well.
		userName = vipCache.getUserName();
		
		initView();
		getData();
	}
	
	private void initView(){
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarTv1 = (TextView) findViewById(R.id.top_bar_tv1);
		topBarTv1.setText("我的培训/认证");
		
		xListView = (XListView) findViewById(R.id.listview);
		adapter = new PeixunAdapter(mContext, data);
		xListView.setAdapter(adapter);
		xListView.setFooterDividersEnabled(false);
		xListView.setHeaderDividersEnabled(false);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is offset by the list header
				String trainId = data.get(position-1).getTrainId();
				TrainClassStudyActivity.start(mContext, userName, trainId);
			}
		});
	}
	
	/**
	 * For a size of zero or less, the ViewStub is inflated only the first time; after that the
	 * non-null emptyView is reused, since a stub can be inflated once. Tapping the placeholder
	 * hides it. A positive size hides it only if it exists and is visible.
	 */
	private void setEmpty(int size) {
		if (size <= 0) {
			if (emptyView == null) {
				ViewStub vs = (ViewStub) findViewById(R.id.viewstub_1);
				vs.inflate();
				emptyView = findViewById(R.id.empty_layout);
				emptyView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						emptyView.setVisibility(View.GONE);
					}
				});
			}
			emptyView.setVisibility(View.VISIBLE);
		} else {
			if(emptyView!=null && emptyView.getVisibility()==View.VISIBLE){
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	
	private void getData(){
		LoadingDialog.isLoading(mContext);
		String url = "http://audit.portal.example/app/api/train/get_mystudy_trainclass.do";
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// A null or empty body skips parsing, but the finally block still runs, so the
					// placeholder appears when nothing has been loaded.
					if (content != null && !content.isEmpty()) {
						JSONObject obj = new JSONObject(content);
						String status = obj.getString("status");
						if ("OK".equals(status)) {
							List<PeixunBean> tempList = JSON.parseArray(obj.getString("trainClass"),
									PeixunBean.class);
							// Parsed entries are appended to the existing rows rather than
							// replacing them, and an empty array leaves the list unchanged.
							if(tempList!=null && tempList.size()>0){
								data.addAll(tempList);
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Because this is in finally, the dialog closes and the empty state updates
					// even when parsing throws, for example when the "trainClass" key is missing.
					LoadingDialog.finishLoading();
					setEmpty(data.size());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				setEmpty(data.size());
				Log.i("weeeeeeeeeeeeeeeeeeeeeee", "ERR=" + content);
			}
		});
	}
}
