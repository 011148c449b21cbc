/*
 * Lists training classes for the cached user in a pull-to-refresh list, loading pages of 10, and
 * lets each row either open the class details or sign the user up. page, count and isLoading are
 * shared between the list listener and the getData callbacks. Refresh resets them and clears data,
 * and load-more advances page only when no load is running. A failed or rejected load rolls page
 * back by one so the same page is asked for again. count is taken from the first successful
 * response and decides whether load-more stays enabled.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.TrainAdapter;
import com.evrilix.spaceflight.adapter.TrainAdapter.EnterInto;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.TrainBean;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.customview.XListView.IXListViewListener;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.CryptoTools;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 培训班
 */
public class TrainClassActivity extends AutoLayoutActivity {

	private Context mContext;

	private View emptyView;

	private List<TrainBean> data = new ArrayList<TrainBean>();

	private TrainAdapter adapter;

	private AsyncHttpClient client;

	/**
	 * 顶层View
	 */
	private ImageView topBarBackImg;
	private TextView topBarTv1;

	private XListView xListView;
	/**
	 * 1-based page number sent as page_num; getData rolls it back on failure.
	 */
	private int page = 1;
	/**
	 * Guards onLoadMore against a second request before the current one returns.
	 */
	protected boolean isLoading = false;
	private String userName = "";

	/**
	 * Total number of classes reported by the server; -1 means not yet known, so the next
	 * successful load reads totalCount.
	 */
	private int count = -1;

	public static void start(Context context) {
		Intent intent = new Intent(context, TrainClassActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_class);
		mContext = this;

		client = new AsyncHttpClient(mContext);
		VipUserCache userCache = new VipUserCache(mContext);
		userName = userCache.getUserName();

		initView();

		getData();

	}

	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TrainClassActivity.this.finish();
			}
		});
		topBarTv1 = (TextView) findViewById(R.id.top_bar_tv1);
		topBarTv1.setText("审计业务培训");

		xListView = (XListView) findViewById(R.id.train_listview);
		xListView.setFooterDividersEnabled(false);
		xListView.setHeaderDividersEnabled(false);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Resets paging state and empties the list before reloading page 1. Load-more
				// stays disabled until a response shows that more rows remain.
				page = 1;
				count = -1;
				data.clear();
				adapter.notifyDataSetChanged();
				xListView.setPullLoadEnable(false);
				getData();
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					isLoading = true;
					page++;
					getData();
				}
			}
		});

		adapter = new TrainAdapter(mContext, data, new EnterInto() {

			@Override
			public void enterInto(int position, boolean isApply) {
				// When isApply is true the detail screen opens with the user name and class id;
				// otherwise the row starts a sign-up for that class.
				TrainBean bean = data.get(position);
				if (isApply) {
					TrainClassDetialActivity.start(mContext, userName,
							bean.getTrainId());
				} else {
					getBaoming(bean.getTrainId(), bean.getTrainApplyType(),
							position);
				}
			}
		});
		xListView.setAdapter(adapter);
		emptyView = findViewById(R.id.empty_view);
	}

	private void getBaoming(String trainId, int type, final int position) {
		LoadingDialog.isLoading(mContext);
		String url = "http://training.portal.example/sdjj/ShuTrainCourse/signup.do";
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		params.put("train_id", trainId);
		// Apply type 1 is sent as Impower and every other value as apply.
		params.put("apply_type", type == 1 ? "Impower" : "apply");
		try {
			// The user name plus a fixed suffix is encoded with CryptoTools; if encoding throws, a
			// toast is shown and no request is sent.
			params.put("encryption", new CryptoTools().encode(userName + "1234567890"));
		} catch (Exception e) {
			e.printStackTrace();
			AppUtils.showToast(mContext, "加密错误，请重试");
			return;
		}
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i("weadddddd", "报名===" + content);
				LoadingDialog.finishLoading();
				if (content != null) {
					try {
						JSONObject json = new JSONObject(content);
						String state = json.getString("status");
						if (!StringUtils.isEmpty(state)
								&& state.equals("OK")) {
							// On status OK only the row at position is updated through the
							// adapter; any other status asks the user to sign up online instead.
							adapter.setStatus(position, true);
						} else {
							AppUtils.showToast(mContext, "请在中国审计数字在线网上报名");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						AppUtils.showToast(mContext, "报名失败，请重试");
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("weadddddd", "报名ERROR===" + content);
				LoadingDialog.finishLoading();
				isLoading = false;
			}
		});
	}

	/**
	 * 获得培训班
	 */
	private void getData() {
		LoadingDialog.isLoading(mContext);
		String url = "http://training.portal.example/app/api/train/get_train_list.do";
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		params.put("page_num", String.valueOf(page));
		params.put("page_size", String.valueOf(10));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i("weadddddd", "培训列表===" + content);
				LoadingDialog.finishLoading();
				isLoading = false;
				if (content != null) {
					try {
						JSONObject json = new JSONObject(content);
						String state = json.getString("status");
						if (!StringUtils.isEmpty(state)
								&& state.equals("OK")) {
							// count is read once per refresh cycle; a missing totalCount yields 0,
							// which turns load-more off at once.
							if (count < 0) {
								count = json.optInt("totalCount");
							}
							JSONArray array = json.getJSONArray("list");
							List<TrainBean> temp = JSON.parseArray(
									array.toString(), TrainBean.class);
							if (temp.size() > 0) {
								// the next page number is advanced in onLoadMore
								data.addAll(temp);
							}
							// Load-more stays on while fewer rows than the total are loaded. E.g.
							// a total of 25 gives 10 and then 20 rows with load-more on, and 25
							// rows after page 3, which turns it off.
							if (data.size() >= count) {
								xListView.setPullLoadEnable(false);
							} else {
								xListView.setPullLoadEnable(true);
							}
							if (data.size() > 0) {
								emptyView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						} else {
							// A rejected page is undone so the next load-more asks for the same
							// page number again.
							if (page > 1)
								page--;
							emptyView.setVisibility(View.VISIBLE);
							AppUtils.showToast(mContext, "错误信息：" + json.optString("info"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (page > 1)
							page--;
					} finally {
						// Stops the list's refresh or load animation whatever the parse outcome.
						xListView.stopAnim();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				isLoading = false;
				xListView.stopAnim();
				if (page > 1)
					page--;
				// After a failure the empty view shows only when no rows were loaded earlier.
				if (data.size() > 0) {
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

}
