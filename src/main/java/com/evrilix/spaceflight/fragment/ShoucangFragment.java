/*
 * Lists the user's favourites of the one object type passed in the arguments, and lets the user
 * remove entries after a confirmation dialog. The first load runs only after the view exists and
 * the fragment is visible. onResume reloads when the static flag shuaxin is false. Type 7 uses a
 * regulations endpoint authorised by the cached user token, and every other type uses a favourites
 * endpoint keyed by userId. Both paths append parsed beans to the shared data list that the
 * adapter displays. canclePosition remembers which row the dialog is about, so a successful
 * removal can drop that row.
 */
package com.evrilix.spaceflight.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.activity.BookDetailActivity;
import com.evrilix.spaceflight.activity.WebViewActivity;
import com.evrilix.spaceflight.activity.WenzhangActivity;
import com.evrilix.spaceflight.adapter.ShoucangBookAdapter;
import com.evrilix.spaceflight.bean.ShoucangBookBean;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoucangFragment extends Fragment {
	private Context mContext;
	private XListView xListView;

	/**
	 * Backing list of the adapter: loaders append to it, refresh and page 1 of tushu clear it, and
	 * successful cancellations remove the row at canclePosition.
	 */
	private List<ShoucangBookBean> data = new ArrayList<ShoucangBookBean>();
	private ShoucangBookAdapter bookAdapter;
	/**
	 * Keeps onLoadMore from advancing page twice while a request is in flight; every load handler
	 * resets it in finally or onFailure.
	 */
	protected boolean isLoading = false;
	private AsyncHttpClient client;
	/**
	 * Total reported by the server, compared with data.size() to decide whether further pages
	 * exist.
	 */
	private int totalElements = 0;
	private int page = 1;
	private String userId = "";
	/**
	 * Stays -1 when no arguments are given, which keeps the empty layout visible and makes getData
	 * return without a request.
	 */
	private int type = -1;
	/**
	 * Static, so one value is shared by all instances; onResume reloads only when it is false and
	 * sets it back to true first.
	 */
	public static boolean shuaxin = true;
	private View rootView;
	private String userName = "";
	/**
	 * Row of the last tapped cancel button; -1 until a tap happens, which the removal handlers
	 * check before calling data.remove.
	 */
	private int canclePosition = -1;
	protected boolean isInit = false;  //是否初始化成功
	protected boolean isFirst = true;  //是否尚未首次加载数据

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("type");
			userId = bundle.getString("userId");
			userName = bundle.getString("userName");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_shoucang, null);

		mContext = getActivity();
		client = new AsyncHttpClient(mContext);
		isInit = true;
		initView(rootView);
		// setUserVisibleHint can run before the view is built, when isInit is still false, so this
		// call starts the load if the fragment was already visible.
		isCanLoadData();
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		isCanLoadData();
	}

	/**
	 * Loads at most once per instance: isInit ensures the list and client exist, and isFirst stops
	 * a reload when the fragment becomes visible again.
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

	@Override
	public void onResume() {
		super.onResume();

		if (getUserVisibleHint()) {
			if (!shuaxin) {
				shuaxin = true;
				getData();
			}
		}
	}

	private void initView(View view) {
		xListView = (XListView) view.findViewById(R.id.list);
		if (type == -1) {
			view.findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.empty_layout).setVisibility(View.GONE);
		}
		bookAdapter = new ShoucangBookAdapter(data, mContext,
				new ShoucangBookAdapter.CancelClick() {
					@Override
					public void cancel(View v, int position) {
						// Stored before the dialog opens because the dialog callbacks receive only
						// the bean, while removal from data needs the index.
						canclePosition = position;
						final ShoucangBookBean scbBean = data.get(position);
						cancelDialog(scbBean);
					}
				});
		xListView.setAdapter(bookAdapter);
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
				// Clicked positions are one ahead of data indexes, so position 1 is data index 0;
				// type picks the screen to open, and other types do nothing.
				ShoucangBookBean bean = data.get(position - 1);
				switch (type) {
				case 1:
					BookDetailActivity.start(mContext, "book", bean.getObjId());
					break;
				case 3:
					WebViewActivity.start(mContext, bean.getObjId(), 0);
					break;
				case 4:
					BookDetailActivity.start(mContext, "magazine",
							bean.getObjId());
					break;
				case 6:
					WenzhangActivity.start(mContext, bean.getObjId());
					break;
				case 7:
					WebViewActivity.start(mContext, bean.getObjId(), 1);
					break;
				default:
					break;
				}
			}
		});
	}

	private void getData() {
		if (type == -1) {
			return;
		}
		// Every response path closes this dialog again, in a finally block or in onFailure.
		LoadingDialog.isLoading(mContext);
		if (type == 7) { // 获取收藏的政策法规
			shuwu();
		} else { // 获取收藏的图书、期刊、标准、文章等
			String url = "http://www.app-service.example/sjbdService/stat/getStatMyFavourity";
			RequestParams params = new RequestParams();
			params.put("userId", userId);
			params.put("objType", String.valueOf(type));
			params.put("page", String.valueOf(page));
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(final String content) {
					super.onSuccess(content);
					Log.i("weeeeeeeeeee", "收藏==" + content);
					try {
						if (content != null && !content.isEmpty()) {
							JSONObject obj1 = new JSONObject(content);
							tushu(obj1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.showToast(mContext, "操作失败，请重试或联系管理员");
					} finally {
						// Cleared for parsed, unparsable and empty responses alike, so onLoadMore
						// can fire again.
						isLoading = false;
						LoadingDialog.finishLoading();
					}
				};

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Log.i("weeeeeeeeeee", "收藏错误==" + error.toString());
					isLoading = false;
					LoadingDialog.finishLoading();
				}
			});
		}

	}

	private void shuwu() {
		String url = "http://www.app-service.example/study/app/getRegulationCollectList.do";
		RequestParams params = new RequestParams();
		// Uses the cached token's part before the first underscore as the SSO session id, together
		// with a fresh random UUID per request.
		String token = new VipUserCache(getActivity()).getUserToken();
		params.put("coAppName", "app");
		String t = token.split("_")[0];
		params.put("ssoSessionId", t);
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		params.put("pageIndexx", String.valueOf(page));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				Log.i("weddddeeeeeeeeee", "收藏==" + content);
				try {
					if (content != null && !content.isEmpty()) {
						JSONObject object = new JSONObject(content);
						JSONArray jsonObject = object.getJSONArray("list");
						// Only the first element of list is read; it carries both the items string
						// and the total.
						JSONObject obj = jsonObject.getJSONObject(0);
						String json = obj.getString("regulationCollectList");

						totalElements = obj.getInt("total");
						if (totalElements == 0) {
							xListView.setPullRefreshEnable(false);
							xListView.setPullLoadEnable(false);
						} else {
							// Appended without a page-1 clear, and pull-to-load is not switched on
							// in this path, so only the initially requested page is shown.
							data.addAll(JSON.parseArray(json,
									ShoucangBookBean.class));
							if (data.size() >= totalElements) {
								Toast.makeText(mContext, "无更多数据",
										Toast.LENGTH_SHORT).show();
							}
						}
						bookAdapter.notifyDataSetChanged();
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
				Log.i("weeeeeeeeeee", "收藏错误==" + error.toString());
				isLoading = false;
				LoadingDialog.finishLoading();
			}
		});
	}

	private void tushu(JSONObject obj1) throws Exception {
		// Status 1 means success; any other status shows the server's error text and leaves the
		// list untouched.
		if (1 == obj1.optInt("status")) {
			JSONObject obj = obj1.getJSONObject("object");
			totalElements = obj.getInt("totalElements");
			// Page 1 replaces the list, so a reload triggered from onResume doesn't duplicate
			// rows.
			if (page == 1) {
				data.clear();
			}
			if (totalElements == 0) {
				xListView.setPullRefreshEnable(false);
				xListView.setPullLoadEnable(false);
			} else {
				JSONArray array = obj.getJSONArray("content");
				data.addAll(JSON.parseArray(array.toString(),
						ShoucangBookBean.class));
				// For example, with totalElements 25, holding 20 rows keeps pull-to-load on, and
				// reaching 25 turns it off and shows the no-more-data toast.
				if (data.size() >= totalElements) {
					Toast.makeText(mContext, "无更多数据", Toast.LENGTH_SHORT).show();
					xListView.setPullLoadEnable(false);
				} else {
					xListView.setPullLoadEnable(true);
				}
			}
			bookAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(mContext, obj1.getString("error"),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void cancelDialog(final ShoucangBookBean scbBean) {
		// The negative button, labelled as confirm, sends the removal request; the positive button
		// only dismisses.
		new AlertDialog.Builder(mContext).setTitle("确定取消？")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The bean's objId is the regulation id for type 7; for other types both
						// objId and id are sent.
						if (type == 7) { // 取消收藏政策法规
							cancelShoucang(scbBean);
						} else { // 取消收藏图书、期刊、标准、文章等
							cancelSCBook(scbBean);
						}
						dialog.dismiss();
					}
				})
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void cancelShoucang(final ShoucangBookBean scbBean) {
		String url = "http://www.app-service.example/study/app/cancelCollectRegulation.do";
		RequestParams params = new RequestParams();
		String token = new VipUserCache(mContext).getUserToken();
		params.put("coAppName", "app");
		String t = token.split("_")[0];
		params.put("ssoSessionId", t);
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		params.put("regulationId", scbBean.getObjId());

		LoadingDialog.isLoading(mContext);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				LoadingDialog.finishLoading();
				Log.i("wedaaaaa", "法规收藏==" + content);
				if (content != null) {
					try {
						JSONObject obj = new JSONObject(content);
						// Code "200" means removed; the server's info text is shown whatever the
						// code.
						if ("200".equals(obj.getString("code"))) {
							if (canclePosition >= 0) {
								data.remove(canclePosition);
								bookAdapter.notifyDataSetChanged();
							}
						}
						AppUtils.showToast(mContext, obj.getString("info"));
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("wedaaaaa", "法规收藏==" + e.getMessage());
					}
				}
			};

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				Log.i("wedaaaaa", "法规收藏==" + content);
				AppUtils.showToast(mContext, "操作失败，请重试或联系管理员");
			}
		});
	}

	private void cancelSCBook(final ShoucangBookBean scbBean) {
		LoadingDialog.isLoading(mContext);
		String url = "http://www.app-service.example/sjbdService/stat/updateStatMyFavourity";
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("objType", String.valueOf(type));
		params.put("userName", userName);
		params.put("objId", String.valueOf(scbBean.getObjId()));
		params.put("id", String.valueOf(scbBean.getId()));

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(final String content) {
				super.onSuccess(content);
				try {
					if (content != null && !content.isEmpty()) {
						JSONObject obj1 = new JSONObject(content);
						// A missing status throws here and is caught below, leaving the list
						// unchanged with only the loading dialog closed.
						int status = obj1.getInt("status");
						if (status == 1) {
							Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT)
									.show();
							if (canclePosition >= 0) {
								data.remove(canclePosition);
								bookAdapter.notifyDataSetChanged();
							}
						} else {
							Toast.makeText(mContext, "取消失败", Toast.LENGTH_SHORT)
									.show();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					LoadingDialog.finishLoading();
				}
			};

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
			}
		});
	}
}
