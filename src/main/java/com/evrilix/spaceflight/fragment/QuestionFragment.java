/*
 * Shows a paged, pull-to-refresh list of questions fetched over HTTP, in one of two modes chosen
 * by the "state" argument: state 0 parses QueBean items and state 1 parses ZhuanjiaQueBean items,
 * while "position" picks the request variant and the adapter mode. Loading is lazy: onCreateView
 * and setUserVisibleHint both call isCanLoadData, which runs getData only once the view exists, is
 * visible and has not loaded before. The response handler in getData passes the JSON to putong or
 * zhuanjia, which append to data or zData and create the adapter on first use. Refresh resets page
 * to 1, load-more increments it, and failed requests roll it back.
 */
package com.evrilix.spaceflight.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.activity.QuestionDetailActivity;
import com.evrilix.spaceflight.adapter.QueAdapter;
import com.evrilix.spaceflight.adapter.ZhuanjiaQueAdapter;
import com.evrilix.spaceflight.bean.QueBean;
import com.evrilix.spaceflight.bean.ZhuanjiaQueBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionFragment extends Fragment {

	private Context mContext;
	private XListView xListView;
	private QueAdapter adapter;
	private ZhuanjiaQueAdapter zAdapter;
	/**
	 * Both lists back the adapters directly, so they are cleared and appended in place rather than
	 * replaced.
	 */
	private List<QueBean> data = new ArrayList<QueBean>();
	private List<ZhuanjiaQueBean> zData = new ArrayList<ZhuanjiaQueBean>();
	private AsyncHttpClient client;
	/**
	 * Set by onLoadMore and cleared when a request ends either way, so a second load-more during a
	 * pending request is ignored.
	 */
	protected boolean isLoading = false;
	private int page = 1;
	private String token = "";
	private int position = 0;
	private LocalBroadcastManager lbm;
	/**
	 * Stays -1 without arguments; only 0 and 1 select a URL and a parser.
	 */
	private int state = -1;
	private View emptyView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			position = bundle.getInt("position");
			state = bundle.getInt("state");
			token = bundle.getString("token");
		}
		lbm = LocalBroadcastManager.getInstance(mContext);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.REPLY);
		lbm.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiver != null)
			lbm.unregisterReceiver(receiver);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			action.equals(Constants.REPLY);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_2, null);
		client = new AsyncHttpClient(mContext);
		// Must be set before isCanLoadData runs; setUserVisibleHint calls that arrive before the
		// view exists return without loading.
		isInit  = true;
		initView(view);
		isCanLoadData();
		return view;
	}

	/**
	 * 标志位，标志已经初始化完成。
	 */
	protected boolean isInit = false;
	/**
	 * Cleared by the first load, so a recreated view keeps the existing lists and adapters instead
	 * of fetching again.
	 */
	protected boolean isFirst = true;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isCanLoadData();
	}

	/**
	 * 是否可以加载数据 可以加载数据的条件： 1.视图已经初始化 2.视图对用户可见
	 */
	private void isCanLoadData() {
		if (!isInit) {
			return;
		}

		if (getUserVisibleHint()) {
			if(isFirst){
				isFirst = false;
				getData();
			}
		} 
	}

	/**
	 * When the view is recreated, adapters built by an earlier load are reattached, since these
	 * fields outlive the view.
	 */
	private void initView(View view) {
		xListView = (XListView) view.findViewById(R.id.que_list);
		if (adapter != null)
			xListView.setAdapter(adapter);
		if (zAdapter != null)
			xListView.setAdapter(zAdapter);

		 xListView.setFooterDividersEnabled(false);
		 xListView.setHeaderDividersEnabled(false);
		 xListView.setPullRefreshEnable(true);
		 xListView.setPullLoadEnable(false);
		 xListView.setXListViewListener(new XListView.IXListViewListener() {

			 @Override
			 public void onRefresh() {
				 // Restarts from page 1 with both lists emptied, and keeps load-more off until a
				 // successful parse turns it back on.
				 page = 1;
				 data.clear();
				 zData.clear();
				 if (adapter != null)
					 adapter.notifyDataSetChanged();
				 if (zAdapter != null)
					 zAdapter.notifyDataSetChanged();
				 xListView.setPullLoadEnable(false);
				 getData();
			 }

			 @Override
			 public void onLoadMore() {
				 if (!isLoading) {
					 isLoading = true;
					 // Page advances before the request, for example from 2 to 3, and is rolled
					 // back to 2 if that request fails.
					 page++;
					 getData();
				 }
			 }
		 });
		 
		 xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (state) {
				case 0:
					// Row positions are offset by one from the backing list, so row 1 reads index
					// 0.
					QueBean bean = data.get(position-1);
					QuestionDetailActivity.start(mContext, bean.getAskData().getAskId(),state);
					break;
				case 1:
					ZhuanjiaQueBean zBean = zData.get(position-1);
					QuestionDetailActivity.start(mContext, zBean.getAskId(),state);
					break;
				}
			}
		});
	}
	
	private void getData(){
		LoadingDialog.isLoading(mContext);
		String url = "";
		RequestParams params = new RequestParams();
		params.put("coAppName", "app");
		// Only the text before the first underscore is sent: a token "abc_def" yields "abc", and a
		// token without an underscore is sent whole.
		String t  = token.split("_")[0];
		params.put("ssoSessionId", t);
		// A new random id is generated for every request.
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		params.put("currNum", String.valueOf(page));
		switch (state) {
		case 0:
			url = "https://api.example/expertsAnswer/askdata/selectYetaskToApp.do";
			if(position == 0){
				params.put("isAnswer", "1");
			}else{
				params.put("isAnswer", "0");
			}
			break;
		case 1:
			// For any other state or position the url stays empty.
			switch (position) {
			case 0:
				url = "https://api.example/expertsAnswer/answer/queApp.do";
				break;
			case 1:
				url = "https://api.example/expertsAnswer/answer/uqueApp.do";
				break;
			}
			break;
		}
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(position == 0){
					Log.i("weeeeeeeee", "已答==" + content);
				}else{
					Log.i("weeeeeeeee", "未答==" + content);
				}
				try {
					// A null or empty body is not parsed, and the finally block still ends the
					// loading state.
					if (content != null && !content.isEmpty()) {
						JSONObject obj1 = new JSONObject(content);
						switch (state) {
						case 0:
							putong(obj1);
							break;
						case 1:
							zhuanjia(obj1);
							break;
						}
						
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
					// Parse errors undo the page increment without going below 1, so the next
					// load-more asks for the same page again.
					if (page > 1) {
						page--;
					}
				} finally{
					LoadingDialog.finishLoading();
					isLoading = false;
					xListView.stopAnim();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				isLoading = false;
				xListView.stopAnim();
				// Same rollback as on a parse error, so a failed load-more for page 3 leaves page
				// at 2.
				if (page > 1) {
					page--;
				}
			}
		});
	}

	private void zhuanjia(JSONObject obj1) throws Exception{
		// The returned object is unused, but getJSONObject throws when "page" is absent, which
		// sends control to the catch block in onSuccess.
		obj1.getJSONObject("page");
		JSONArray array = obj1.getJSONArray("list");
		List<ZhuanjiaQueBean> list = JSON.parseArray(array.toString(),ZhuanjiaQueBean.class);
		zData.addAll(list);
		// Load-more is enabled after each successful parse, however many items came back.
		xListView.setPullLoadEnable(true);
		// The empty-state view is inflated and added to the list's parent only once; later empty
		// results reuse it.
		if (zData.size() <= 0 && emptyView == null) {
			emptyView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_empty, null);
			ViewGroup parentView = (ViewGroup) xListView.getParent();
			parentView.addView(emptyView);
			xListView.setEmptyView(emptyView);
		}
		
		// The adapter wraps zData itself, so it is built once and later pages only need
		// notifyDataSetChanged; position 0 passes mode 1, any other position mode 0.
		if (zAdapter == null) {
			if(position == 0)
				zAdapter = new ZhuanjiaQueAdapter(mContext, zData,1);
			else
				zAdapter = new ZhuanjiaQueAdapter(mContext, zData,0);
			xListView.setAdapter(zAdapter);
		}
		zAdapter.notifyDataSetChanged();
	}
	
	private void putong(JSONObject obj1) throws Exception{
		String code = obj1.optString("code");
		// A response whose code is not "200" adds nothing and leaves page as already advanced.
		if ("200".equals(code)) {
			// The items sit in a list array nested inside a list object.
			JSONObject listObj = obj1.getJSONObject("list");
			JSONArray array = listObj.getJSONArray("list");
			List<QueBean> list = JSON.parseArray(array.toString(),QueBean.class);
			data.addAll(list);
			xListView.setPullLoadEnable(true);
			if (data.size() <= 0 && emptyView == null) {
				emptyView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_empty, null);
				ViewGroup parentView = (ViewGroup) xListView.getParent();
				parentView.addView(emptyView);
				xListView.setEmptyView(emptyView);
			}
			if (adapter == null) {
				if(position == 0)
					adapter = new QueAdapter(mContext, data,1);
				else
					adapter = new QueAdapter(mContext, data,0);
				xListView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
}
