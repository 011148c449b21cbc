/*
 * Shows the signed-in user's orders and lets them cancel or delete one. getData posts to the
 * order-list endpoint with a session id taken from the cached token, clears the shared data list,
 * refills it from the nested list.list array and switches between the list and the empty view. The
 * adapter's delete and cancel callbacks call del and cancelData, and both reload through getData
 * when the server answers code 200. Tapping a row opens DingdanDetailActivity, and a local
 * "DEL_SUCCESS" broadcast also reloads the list. llm must be set in onCreate before onResume
 * registers the receiver with it.
 */
package com.evrilix.spaceflight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.DingDanAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.MineDingdanBean;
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

public class MineDingdanActivity extends AutoLayoutActivity {

	private Context mContext;
	private ImageView topBarBackImg;
	private TextView topBarTv2;
	private AsyncHttpClient client;
	private View emptyView;
	private ListView xListView;
	private DingDanAdapter ddAdapter;
	// 删除后刷新列表时不再重复显示加载框
	private boolean isDel = false;

    /**
     * Convenience launcher, so callers don't build the Intent themselves.
     */
    public static void start(Context c) {
        Intent intent = new Intent(c, MineDingdanActivity.class);
        c.startActivity(intent);
    }
	
	/**
	 * Handed to DingDanAdapter and changed only in place with clear and addAll followed by
	 * notifyDataSetChanged. The click callbacks index it with the adapter position.
	 */
	private List<MineDingdanBean> data = new ArrayList<MineDingdanBean>();
	/**
	 * Only read in this class, so every request asks for page 1, and with the huge pageSize that
	 * page is meant to hold all orders.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_dingdan);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		initView();
		llm = LocalBroadcastManager.getInstance(mContext);
		getData();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("DEL_SUCCESS");
		// Unregistering before registering keeps repeated onResume calls from adding the same
		// receiver twice. LocalBroadcastManager simply returns when the receiver isn't registered.
		llm.unregisterReceiver(receiver);
		llm.registerReceiver(receiver, filter);
	}



	@Override
	protected void onDestroy() {
		// Removes the receiver so the shared LocalBroadcastManager stops holding this destroyed
		// activity.
		super.onDestroy();
		if(receiver!=null){
			llm.unregisterReceiver(receiver);		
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
		topBarTv2.setText("我的订单");
		
		emptyView = findViewById(R.id.empty_layout);
		xListView = (ListView) findViewById(R.id.mine_dingdan_lv);
		ddAdapter = new DingDanAdapter(mContext, data, new DingDanAdapter.DelClick() {
			
			@Override
			public void click(View v, final int pos) {
				// The adapter position indexes data, so the id sent is that of the row the user
				// touched.
				del(data.get(pos).getId());
			}
		}, new DingDanAdapter.CancelClick() {
			
			@Override
			public void click(View v, int pos) {
				cancelData(data.get(pos));
			}
		});
		xListView.setAdapter(ddAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DingdanDetailActivity.start(mContext, data.get(position));
			}
		});
	}
	
	/**
	 * A null bean sends nothing. The session id is the token's text before the first "_", so
	 * "abc_123" gives "abc" and a token without "_" is sent whole. The server's "info" is shown as
	 * a toast whatever the code, and only code 200 reloads the list. isDel isn't set here, so that
	 * reload shows the loading dialog unless a delete already set it.
	 */
	private void cancelData(MineDingdanBean bean){
		if(bean != null){
			String url = "http://www.bookapp.example/app/business/cancelOrder.do";
			RequestParams params = new RequestParams();
			String token = new VipUserCache(this).getUserToken();
			params.put("coAppName", "app");
			String sessionId = token.split("_")[0];
			params.put("ssoSessionId", sessionId);
			String uuid = UUID.randomUUID().toString();
			params.put("coSessionId", uuid);
			params.put("id", bean.getId());
			
			LoadingDialog.isLoading(mContext);
			client.post(url, params, new AsyncHttpResponseHandler(){
				
				@Override
				public void onSuccess(String content) {
					LoadingDialog.finishLoading();
					try {
						Log.i("weaddddd", String.valueOf(content));
						if(content!=null){
							JSONObject obj = new JSONObject(content);
							int code = obj.optInt("code");
							AppUtils.showToast(mContext, obj.optString("info"));
							if(code==200){
								getData();
							}
						}else{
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
					Log.i("ERROR", "ERROR="+content);
				}
			});			
		}
	}
	
	/**
	 * Sets isDel before posting, so the reload after a successful delete doesn't open a second
	 * loading dialog. isDel stays true in this class afterwards, so every later getData call also
	 * skips the dialog.
	 */
	private void del(String id){
		String url = "http://www.bookapp.example/app/business/delOrder.do";
		RequestParams params = new RequestParams();
		String token = new VipUserCache(this).getUserToken();
		params.put("coAppName", "app");
		String sessionId = token.split("_")[0];
		params.put("ssoSessionId", sessionId);
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		params.put("id", id);
		
		LoadingDialog.isLoading(mContext);
		isDel = true;
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				LoadingDialog.finishLoading();
				try {
					Log.i("weaddddd", String.valueOf(content));
					if(content!=null){
						JSONObject obj = new JSONObject(content);
						int code = obj.optInt("code");
						AppUtils.showToast(mContext, obj.optString("info"));
						if(code==200){
							getData();
						}
					}else{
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
				Log.i("ERROR", "ERROR="+content);
			}
		});
	}
	
	/**
	 * The list is cleared and redrawn before the request, so it stays empty while loading and also
	 * after a failure or an error code. The expected reply looks like
	 * {"code":200,"list":{"list":[...],"total":n}}. A reply without "total" throws at getInt and
	 * is caught, so no rows are added.
	 */
	private void getData(){
		String url = "http://www.bookapp.example/app/business/orderList.do";
		RequestParams params = new RequestParams();
		String token = new VipUserCache(this).getUserToken();
		params.put("coAppName", "app");
		String sessionId = token.split("_")[0];
		params.put("ssoSessionId", sessionId);
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		params.put("date", "all");
		params.put("state", "all");
		params.put("pageNo", String.valueOf(page));
		// Sent as the string "2147483647", so one page can take every order.
		params.put("pageSize", String.valueOf(Integer.MAX_VALUE));
		if(!isDel){
			LoadingDialog.isLoading(mContext);			
		}
		data.clear();
		ddAdapter.notifyDataSetChanged();
		client.post(url, params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String content) {
				LoadingDialog.finishLoading();
				try {
					Log.i("weadddddd", String.valueOf(content));
					if(content!=null){
						JSONObject obj = new JSONObject(content);
						if(obj.optInt("code")==200){
							// 订单数组嵌套在 list.list 中
							String json = obj.getString("list");
							JSONObject obj1 = new JSONObject(json);
							String array = obj1.getString("list");
							obj1.getInt("total");
							data.addAll(JSON.parseArray(array, MineDingdanBean.class));
							// An empty array hides the ListView and shows the empty layout
							// instead.
							if(data.size()==0){
								emptyView.setVisibility(View.VISIBLE);
								xListView.setVisibility(View.GONE);
							}else{
								emptyView.setVisibility(View.GONE);
								xListView.setVisibility(View.VISIBLE);
							}
							
							ddAdapter.notifyDataSetChanged();
						}else{
							AppUtils.showToast(mContext, "返回数据出错");
						}
					}else{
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
				Log.i("ERROR", "ERROR="+content);
			}
		});
	}
	private LocalBroadcastManager llm;
	/**
	 * Fired by a local "DEL_SUCCESS" broadcast registered in onResume, and reloads the whole list
	 * through getData.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("DEL_SUCCESS")) {
				getData();
			}
		}
	};
	
	
}
