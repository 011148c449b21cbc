/*
 * Lists the user's delivery addresses and returns to the caller through an activity result. The
 * list loads from the server on create and reloads whenever a local "ADDRESS" broadcast arrives.
 * Tapping a row returns that address. The back arrow and the back key return with no choice.
 * Either way the current list goes back to the caller. Row buttons open the edit screen or a
 * delete confirmation, and a confirmed delete posts to the server before the row is removed
 * locally.
 */
package com.evrilix.spaceflight.activity;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.ShouhuoDizhiAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.Shouhuodizhibean;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.evrilix.spaceflight.utils.MyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 收货地址列表
 *
 *
 */
public class ShouhuodizhiListActivity extends AutoLayoutActivity {

	private Context mContext;

	/**
	 * 返回
	 */
	private ImageView topBarBackImg;

	private TextView topBarTv2;

	/**
	 * 列表数据
	 */
	private ListView listView;

	/**
	 * 网络请求
	 */
	private AsyncHttpClient client;

	/**
	 * listview的适配器
	 */
	private ShouhuoDizhiAdapter adapter;

	/**
	 * The same list object is handed to the adapter, refilled in place by getData, trimmed by
	 * delData, and returned whole by backMethod.
	 */
	private List<Shouhuodizhibean> list = new ArrayList<Shouhuodizhibean>();

	/**
	 * 新增地址布局
	 */
	private LinearLayout addLayout;

	/**
	 * 暂无数据
	 */
	private TextView emptyView;

	private LocalBroadcastManager lbm;
	/**
	 * An "ADDRESS" broadcast triggers a full reload, replacing the list with the server's copy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ADDRESS")) {
				getData();
			}
		}
	};

	/**
	 * Created on the first delete request and reused after that. Its listeners read delPosition
	 * when pressed, not when created.
	 */
	private MyDialog myDialog;

	/**
	 * 待删除地址的位置
	 */
	private int delPosition = -1;

	/**
	 * Request code 333 is what the caller's onActivityResult sees. This screen always answers with
	 * result code 2.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ShouhuodizhiListActivity.class);
		activity.startActivityForResult(intent, 333);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dizhi_list);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		initView();
		getData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check registers the receiver only on the first resume. Later resumes reuse the
		// same registration, which onDestroy removes.
		if (lbm == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("ADDRESS");
			lbm = LocalBroadcastManager.getInstance(mContext);
			lbm.registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lbm != null && receiver != null) {
			lbm.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onBackPressed() {
		// While the delete dialog is open, back only closes it. Otherwise it returns with no
		// address chosen.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		} else {
			selectedPosition = -1;
			backMethod();
		}
	}

	/**
	 * -1 means no address was picked. backMethod adds "resultBean" only for a real row index.
	 */
	private int selectedPosition = -1;

	/**
	 * "list" is always put in the result, so the caller gets the current addresses even when
	 * nothing was picked.
	 */
	private void backMethod() {
		Intent i = new Intent();
		if (selectedPosition != -1) {
			i.putExtra("resultBean", list.get(selectedPosition));
		}
		i.putExtra("list", (Serializable) list);
		setResult(2, i);
		finish();
	}

	/**
	 * 获取地址
	 */
	private void getData() {
		String url = "http://www.publisher.example/app/business/myAddress.do";
		RequestParams params = new RequestParams();
		String token = new VipUserCache(this).getUserToken();
		params.put("coAppName", "app");
		// Only the part before the first underscore is sent. For example, a token "abc_123" sends
		// "abc". coSessionId is a fresh random UUID on every call.
		String t = token.split("_")[0];
		params.put("ssoSessionId", t);
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		LoadingDialog.isLoading(mContext);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LoadingDialog.finishLoading();
				try {
					Log.i("weaddddd", "获取地址===" + content);
					if (content != null) {
						JSONObject obj = new JSONObject(content);
						// On code 200 the list is cleared and refilled from the "list" array. Any
						// other code leaves the previous rows in place.
						if (obj.optInt("code") == 200) {
							list.clear();
							String json = obj.getString("list");
							list.addAll(JSON.parseArray(json,
									Shouhuodizhibean.class));
							// The empty view is attached only after a successful load, so the
							// placeholder cannot show before the first response.
							listView.setEmptyView(emptyView);
							adapter.notifyDataSetChanged();
						} else {
							AppUtils.showToast(mContext, "获取失败");
						}
					} else {
						AppUtils.showToast(mContext, "返回数据为null");
					}
				} catch (Exception e) {
					// A parse failure closes no dialog here, because finishLoading already ran
					// above. It refreshes the adapter and shows the failure toast.
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					AppUtils.showToast(mContext, "获取失败");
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
				selectedPosition = -1;
				backMethod();
			}
		});
		topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("收货地址");
		listView = (ListView) findViewById(R.id.edit_dizhi_list);
		emptyView = (TextView) findViewById(R.id.empty_view1);
		// The callback's isDel flag selects between edit and delete for the tapped row's position.
		adapter = new ShouhuoDizhiAdapter(mContext, list,
				new ShouhuoDizhiAdapter.OnImageViewClick() {

					@Override
					public void onClick(View view, final int position,
							boolean isDel) {
						if (!isDel) {
							// 跳转到编辑界面
							EditShouhuodizhiActivity
									.start(mContext, list.get(position));
						} else {
							// Saved before the dialog opens because the shared delete listener
							// reads it on click.
							delPosition = position;
							if (myDialog == null) {
								myDialog = new MyDialog(mContext);
								myDialog.setContent("确定删除该收货地址？");
								myDialog.setLeftText("删除");
								myDialog.setLeftListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Uses delPosition as it is at click time, so the reused
										// dialog deletes whichever row opened it last.
										delData(list.get(delPosition));
										myDialog.dismiss();
									}
								});
								myDialog.setRightText("取消");
								myDialog.setRightListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										myDialog.dismiss();
									}
								});
							}
							myDialog.show();
						}
					}
				});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// A row tap returns that address as "resultBean" and closes the screen.
				selectedPosition = position;
				backMethod();
			}
		});

		addLayout = (LinearLayout) findViewById(R.id.dizhi_list_add_layout);
		addLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passing null opens the edit screen with no existing address.
				EditShouhuodizhiActivity.start(mContext, null);
			}
		});
	}

	/**
	 * 删除地址
	 */
	private void delData(final Shouhuodizhibean bean) {
		// Sends the same session parameters as getData plus the address id.
		String url = "http://www.publisher.example/app/business/delAddress.do";
		RequestParams params = new RequestParams();
		String token = new VipUserCache(mContext).getUserToken();
		params.put("coAppName", "app");
		String t = token.split("_")[0];
		params.put("ssoSessionId", t);
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		params.put("id", bean.getId());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Log.i("weaddd", "删除地址===" + content);
				LoadingDialog.finishLoading();
				if (content != null) {
					try {
						JSONObject obj = new JSONObject(content);
						int code = obj.optInt("code");
						// The server's "info" text is shown for any parsed response. The row is
						// removed only when code is 200.
						AppUtils.showToast(mContext, obj.getString("info"));
						if (code == 200) {
							// Removes the bean passed in rather than an index, so the removal does
							// not depend on delPosition at response time.
							list.remove(bean);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
						LoadingDialog.finishLoading();
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				Log.i("weaddd", "ERROR=" + content);
			}
		});
	}
}
