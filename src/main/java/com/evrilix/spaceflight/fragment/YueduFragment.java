/*
 * Shows the user's reading records for the type given in the arguments, but only type 1 ever
 * requests data; other types just show the empty layout. Loading is lazy, like the favourites
 * list: the first request runs once the view exists and the fragment is visible. Each request asks
 * a forwarding endpoint for one page of ten rows. jilu appends the parsed rows to data and
 * switches pull-to-load on while fewer rows than the total are held. setEmpty inflates the empty
 * view on demand and makes it a tap-to-retry control. A failed request undoes the page step taken
 * by onLoadMore.
 */
package com.evrilix.spaceflight.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.activity.BookDetailActivity;
import com.evrilix.spaceflight.adapter.YueduAdapter;
import com.evrilix.spaceflight.bean.YueduBean;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YueduFragment extends Fragment {
	private Context mContext;
	private View rootView;
	private String TAG = "YueduFragment";
	private XListView xListView;
	private YueduAdapter adapter;
	private List<YueduBean> data = new ArrayList<YueduBean>();
	protected boolean isLoading = false;
	private AsyncHttpClient client;
	private int totalElements = 0;
	private int page = 1;
	private String userId = "";
	private int position = 0;
	private int type = -1;
	protected boolean isInit = false;  //是否初始化成功
	protected boolean isFirst = true;  //是否尚未首次加载数据
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			position = bundle.getInt("position");
			type = bundle.getInt("type");
			userId = bundle.getString("userId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_yuedu, null);
		mContext = getActivity();
		client = new AsyncHttpClient(mContext);
		isInit = true;
		initView(rootView);
		// Covers the case where setUserVisibleHint(true) arrived before the view existed and was
		// ignored because isInit was false.
		isCanLoadData();
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		isCanLoadData();
	}

	/**
	 * At most one automatic load per instance; later loads come only from pull gestures or a tap
	 * on the empty view.
	 */
	private void isCanLoadData() {
		if (!isInit) {
			return;
		}

		if (getUserVisibleHint()) {
			if (isFirst) {
				isFirst = false;
				getData();
			}
		}
	}

	private void initView(View view) {
		xListView = (XListView) view.findViewById(R.id.list);
		// Types other than 1 never request data, so their empty layout is inflated and shown
		// immediately.
		if (type != 1) {
			ViewStub viewStub = (ViewStub) view
					.findViewById(R.id.viewstub_1);
			viewStub.inflate();
			view.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
		}
		adapter = new YueduAdapter(data, mContext);
		xListView.setAdapter(adapter);
		xListView.setFooterDividersEnabled(false);
		xListView.setHeaderDividersEnabled(false);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				data.clear();
				xListView.setPullLoadEnable(false);
				getData();
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					isLoading = true;
					page = page + 1;
					getData();
				}
			}
		});

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are offset by one from data indexes; only type 1 rows open a
				// detail screen.
				YueduBean bean = data.get(position - 1);
				switch (type) {
				case 1:
					BookDetailActivity.start(mContext, "book", bean.getObjId());
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * Inflates the stub on the first empty result and caches emptyView, so later calls only toggle
	 * visibility; any size above zero hides it.
	 */
	private void setEmpty(int size) {
		if (size <= 0) {
			if (emptyView == null) {
				ViewStub vs = (ViewStub) rootView
						.findViewById(R.id.viewstub_1);
				vs.inflate();
				emptyView = rootView.findViewById(R.id.empty_layout);
				emptyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Restarts from page 1 with a cleared list, the same steps as onRefresh,
						// and hides the empty view while loading.
						page = 1;
						data.clear();
						xListView.setPullLoadEnable(false);
						getData();
						emptyView.setVisibility(View.GONE);
					}
				});
			}
			emptyView.setVisibility(View.VISIBLE);
		} else {
			if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	private void getData() {
		if (type == 1) { // 获取电子图书阅读记录
			LoadingDialog.isLoading(mContext);
			String url = "http://www.app-service.example/sjbdService/JSONController/get";
			RequestParams params = new RequestParams();
			params.put("search_userId", userId);
			// The address of the service that actually supplies the records is passed as a
			// parameter to this forwarding endpoint.
			params.put("url", "http://203.0.113.10:8081/sjbd/stat/getStatRead");
			params.put("search_objType", String.valueOf(type));
			params.put("search_page", String.valueOf(page));
			params.put("search_limit", String.valueOf(10));
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(final String content) {
					super.onSuccess(content);
					try {
						if (content != null && !content.isEmpty()) {
							JSONObject obj1 = new JSONObject(content);
							jilu(obj1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						isLoading = false;
						LoadingDialog.finishLoading();
					}
				};

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Log.i(TAG, String.valueOf(content));
					// Undoes the increment from onLoadMore so the next attempt asks for the same
					// page again; page 1 is never decremented.
					if (page > 1) {
						page = page - 1;
					}
					isLoading = false;
					LoadingDialog.finishLoading();
					// With no rows loaded, a failure shows the tap-to-retry view; with rows
					// present, it hides it.
					setEmpty(data.size());
				}
			});
		}
	}

	private void jilu(JSONObject obj1) throws Exception {
		if (1 == obj1.optInt("status")) {
			JSONObject obj = obj1.getJSONObject("object");
			totalElements = obj.getInt("totalElements");
			if (totalElements == 0) {
				xListView.setPullRefreshEnable(false);
				xListView.setPullLoadEnable(false);
			} else {
				JSONArray array = obj.getJSONArray("content");
				// Rows are appended; page 1 replaces the list only because onRefresh and the
				// empty-view tap clear data before requesting.
				data.addAll(JSON.parseArray(array.toString(), YueduBean.class));
				if (data.size() >= totalElements) {
					Toast.makeText(mContext, "无更多数据", Toast.LENGTH_SHORT).show();
					xListView.setPullLoadEnable(false);
				} else {
					xListView.setPullLoadEnable(true);
				}
			}
			adapter.notifyDataSetChanged();
			// Also runs when totalElements is 0, which is when the empty view first appears.
			setEmpty(data.size());
		} else {
			Toast.makeText(mContext, obj1.getString("error"),
					Toast.LENGTH_SHORT).show();
		}
	}

}
