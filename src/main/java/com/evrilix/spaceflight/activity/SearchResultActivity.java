/*
 * Shows a paged list of search results for a keyword and category passed in the launching Intent,
 * and opens a detail screen when a row is tapped. onCreate turns the category label into the
 * selectors typeNum and typeStr, builds the list, and then calls getShuwuData or getData. These
 * fetch one page and append it to data or data1. Both fill the shared page, totalElements,
 * isLoading and count-label state from their async callbacks. Pull-to-refresh, load-more and the
 * empty-view retry all restart or continue through those same two loaders.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.SearchResultAdapter;
import com.evrilix.spaceflight.adapter.SearchResultKejianAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.SearchResultBean;
import com.evrilix.spaceflight.bean.SearchResultKejianBean;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.customview.XListView.IXListViewListener;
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

public class SearchResultActivity extends AutoLayoutActivity implements
		OnClickListener {

	private RelativeLayout backLayout;
	private XListView xListView;
	private SearchResultAdapter adapter;
	private SearchResultKejianAdapter adapter1;
	private Context mContext;
	private TextView keyTv;
	private TextView countTv;
	private View emptyView;
	private AsyncHttpClient client;
	/**
	 * Category label from the Intent; the value "书屋法规" sends every load through getShuwuData
	 * instead of getData.
	 */
	private String type = "";
	/**
	 * Only the values "A" and "B" change behaviour below: "A" selects the course list and adapter,
	 * and "B" selects the POST news search.
	 */
	private String typeNum = "";
	private String typeStr = "";
	private String key = "";
	/**
	 * 1-based page of the next request; it is advanced before a load-more and rolled back when
	 * that load fails.
	 */
	private int page = 1;
	private int totalElements = 0;
	/**
	 * Set by onLoadMore and cleared by every response callback, so a second load-more cannot start
	 * while a page is in flight.
	 */
	protected boolean isLoading = false;
	private List<SearchResultBean> data = new ArrayList<SearchResultBean>();
	private List<SearchResultKejianBean> data1 = new ArrayList<SearchResultKejianBean>();

	/**
	 * Reads the keyword and category before initView, because initView picks the adapter from
	 * typeNum and the first load needs both values. If the Intent has no "key" extra, key stays
	 * empty and the load methods return without a request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_detail);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		if (getIntent().hasExtra("key")) {
			key = getIntent().getStringExtra("key");
			type = getIntent().getStringExtra("type");
			// Labels not matched here, including "书屋法规", leave typeNum and typeStr empty, so
			// getData takes its final generic branch.
			if (type.equals("全部")) {
				typeNum = "3,8";
				typeStr = "combine";
			} else if (type.equals("法规")) {
				typeNum = "2,3,5,6,7,8";
				typeStr = "statute";
			} else if (type.equals("词条")) {
				typeNum = "1,3,5,6,7,8";
				typeStr = "entry";
			} else if (type.equals("资讯")) {
				typeNum = "B";
			} else if (type.equals("图书")) {
				typeNum = "1,2,3,6,7,8";
				typeStr = "book";
			} else if (type.equals("文集")) {
				typeNum = "1,2,3,5,7,8";
			} else if (type.equals("期刊")) {
				typeNum = "1,2,3,5,6,8";
				typeStr = "magazine";
			} else if (type.equals("商城相关")) {
				typeNum = "1,2,3,5,6,7";
			}else if (type.equals("课件")) {
				// Course results use the separate data1 list and SearchResultKejianAdapter, chosen
				// in initView and getData by this value.
				typeNum = "A";
			}
		}
		initView();
		if(type.equals("书屋法规")) {
			getShuwuData();	
		}else {
			getData();
		}
	}

	/**
	 * Wires the header views and the list listeners, and binds exactly one of the two adapters
	 * depending on typeNum.
	 */
	private void initView() {
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		keyTv = (TextView) findViewById(R.id.search_key);
		keyTv.setText(key);
		countTv = (TextView) findViewById(R.id.search_result_count);
		xListView = (XListView) findViewById(R.id.search_detail_listview);
		xListView.setFooterDividersEnabled(false);
		xListView.setHeaderDividersEnabled(false);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and clears both lists, so the next response replaces
				// the rows instead of appending to them.
				page = 1;
				data.clear();
				data1.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (adapter1 != null) {
					adapter1.notifyDataSetChanged();
				}
				// Load-more stays off until a response shows that more rows exist than are loaded.
				xListView.setPullLoadEnable(false);
				if(type.equals("书屋法规")) {
					getShuwuData();	
				}else {
					getData();
				}
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					isLoading = true;
					// The page is bumped before the call; the loaders step it back on error, so a
					// retry asks for the same page again.
					page++;
					if(type.equals("书屋法规")) {
						getShuwuData();	
					}else {
						getData();
					}
				}
			}
		});
		// Only the adapter created here is non-null, so the success callback for each branch must
		// notify the matching one.
		if(typeNum.equals("A")) {
			adapter1 = new SearchResultKejianAdapter(mContext, data1);
			xListView.setAdapter(adapter1);
		}else {
			adapter = new SearchResultAdapter(mContext, data);
			xListView.setAdapter(adapter);
		}
		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by one for the list header
				if(typeNum.equals("A")) {
					CourseDetailActivity.start(mContext,
							data1.get(position-1).course_id+"", data1.get(position-1).course_title);	
				}else {
					SearchResultBean b = data.get(position - 1);
					int t = b.getType();
					// The result type decides the target screen: 1 and 9 pass the raw id to
					// WebViewActivity with modes 0 and 1, 3 passes the id as a string with mode 2,
					// 5 and 7 open BookDetailActivity as "book" and "magazine". Any other type
					// ignores the tap.
					switch (t) {
					case 1:
						WebViewActivity.start(mContext, b.getId(), 0);
						break;
					case 3:
						WebViewActivity.start(mContext, b.getId()+"", 2);
						break;
					case 5:
						BookDetailActivity.start(mContext, "book", b.getId()+"");
						break;
					case 7:
						BookDetailActivity.start(mContext, "magazine", b.getId()+"");
						break;
					case 9:
						WebViewActivity.start(mContext, b.getId(), 1);
						break;
					default:
						break;
					}	
				}
			}
		});
	}

	/**
	 * Shows the empty view when size is zero or less, and hides it otherwise. The ViewStub is
	 * inflated only on the first empty result, because a stub can be inflated only once, so later
	 * calls reuse emptyView.
	 */
	private void setEmpty(int size) {
		if (size <= 0) {
			if (emptyView == null) {
				ViewStub vs = (ViewStub) findViewById(R.id.viewstub_1);
				vs.inflate();
				emptyView = findViewById(R.id.empty_layout);
				emptyView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the empty view retries from page 1 with both lists cleared, in
						// the same way as pull-to-refresh.
						page = 1;
						data.clear();
						data1.clear();
						if(type.equals("书屋法规")) {
							getShuwuData();	
						}else {
							getData();
						}
						emptyView.setVisibility(View.GONE);
					}
				});
			}
			emptyView.setVisibility(View.VISIBLE);
		} else if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Chooses one of three requests by typeNum: the course list (GET, total in "count", rows in
	 * "courses"), the news search (POST, searchType "zx"), or the combined search (GET with
	 * typeStr). All three append to their list and set totalElements. They enable load-more only
	 * while the list holds fewer rows than that total.
	 */
	private void getData() {
		if (key == null || key.isEmpty()) {
			return;
		}
		// The dialog opened here is closed in every success path by the finally block and in every
		// failure callback.
		LoadingDialog.isLoading(mContext);
		if (typeNum.equals("A")) {
			String url = "http://courses.portal.example/app/api/course/get_courses_list.do"
					+ "?sort=2&desc=0";
			RequestParams params = new RequestParams();
			params.put("keyword", key + "");
			params.put("page", page + "");
			params.put("limit", 10 + "");
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						if (content != null && !content.isEmpty()) {
							JSONObject obj = new JSONObject(content);
							// optInt returns 0 when "count" is missing, which takes the no-results
							// path below.
							totalElements = obj.optInt("count");
							countTv.setText(Html
									.fromHtml("累计共:<font color='#D2966D'>"
											+ totalElements + "条</font>"));
							// A zero total also turns off pull-to-refresh; the empty view's click
							// is then what retries.
							if (totalElements == 0) {
								xListView.setPullRefreshEnable(false);
								xListView.setPullLoadEnable(false);
							} else {
								JSONArray array = obj.getJSONArray("courses");
								data1.addAll(JSON
										.parseArray(array.toString(),
												SearchResultKejianBean.class));
								// Example: with a total of 25 and a limit of 10, pages 1 and 2
								// leave 10 and 20 rows, so load-more stays on; page 3 brings 25
								// rows and turns it off.
								if(data1.size() >= totalElements) {
									xListView.setPullLoadEnable(false);
								}else {
									xListView.setPullLoadEnable(true);
								}	
							}
							adapter1.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse error on a later page rolls page back so the next load-more asks
						// for it again; page 1 is never decremented.
						if (page > 1) {
							page--;
						}
					} finally {
						// Runs after both success and a caught exception, so the loading flag,
						// dialog, empty view and list animation are always reset.
						LoadingDialog.finishLoading();
						isLoading = false;
						setEmpty(data1.size());
						xListView.stopAnim();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LoadingDialog.finishLoading();
					isLoading = false;
					setEmpty(data1.size());
					xListView.stopAnim();
					if (page > 1) {
						page--;
					}
				}
			});
		}else if(typeNum.equals("B")) {
			// News search posts the keyword as title, content and searchWords, with a fixed
			// searchSort.
			String url = "http://www.portal.example/sjbdService/hysearch/search";
			RequestParams params = new RequestParams();
			params.put("searchType", "zx");
			params.put("searchSort", "4");
			params.put("title", key+"");
			params.put("content", key+"");
			params.put("searchWords", key + "");
			params.put("page", page + "");
			params.put("limit", 10 + "");
			Log.i("wwwwwwwwww", "搜索资讯==" + url + "\n" + params.toString());
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.i("wwwwwwwwww", "搜索结果==" + content);
					try {
						if (content != null && !content.isEmpty()) {
							JSONObject obj = new JSONObject(content);
							// Both hysearch branches read the total from "totalElements" and the
							// rows from "content".
							totalElements = obj.optInt("totalElements");
							countTv.setText(Html
									.fromHtml("累计共:<font color='#D2966D'>"
											+ totalElements + "条</font>"));
							if (totalElements == 0) {
								xListView.setPullRefreshEnable(false);
								xListView.setPullLoadEnable(false);
							} else {
								JSONArray array = obj.getJSONArray("content");
								data.addAll(JSON
										.parseArray(array.toString(),
												SearchResultBean.class));
								if(data.size() >= totalElements) {
									xListView.setPullLoadEnable(false);
								}else {
									xListView.setPullLoadEnable(true);
								}
							}
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (page > 1) {
							page--;
						}
					} finally {
						LoadingDialog.finishLoading();
						isLoading = false;
						setEmpty(data.size());
						xListView.stopAnim();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LoadingDialog.finishLoading();
					isLoading = false;
					xListView.stopAnim();
					setEmpty(data.size());
					if (page > 1) {
						page--;
					}
				}
			});
		} else {
			// Generic search sends typeStr as searchType with isCombine set; for labels that set
			// no typeStr, this is the empty string.
			String url = "http://www.portal.example/sjbdService/hysearch/search";
			RequestParams params = new RequestParams();
			params.put("searchType", typeStr);
			params.put("isCombine", "true");
			params.put("searchWords", key + "");
			params.put("page", page + "");
			params.put("limit", 10 + "");
			Log.i("wwwwwwwwww",
					"搜索==" + url + "\n" + params.toString());
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					Log.i("wwwwwwwwww",
							"搜索结果==" + content);
					try {
						if (content != null && !content.isEmpty()) {
							JSONObject obj = new JSONObject(content);
							totalElements = obj.optInt("totalElements");
							countTv.setText(Html
									.fromHtml("累计共:<font color='#D2966D'>"
											+ totalElements + "条</font>"));
							if (totalElements == 0) {
								xListView.setPullRefreshEnable(false);
								xListView.setPullLoadEnable(false);
							} else {
								JSONArray array = obj.getJSONArray("content");
								data.addAll(JSON
										.parseArray(array.toString(),
												SearchResultBean.class));
								if(data.size() >= totalElements) {
									xListView.setPullLoadEnable(false);
								}else {
									xListView.setPullLoadEnable(true);
								}
							}
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (page > 1) {
							page--;
						}
					} finally {
						LoadingDialog.finishLoading();
						isLoading = false;
						setEmpty(data.size());
						xListView.stopAnim();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LoadingDialog.finishLoading();
					isLoading = false;
					xListView.stopAnim();
					setEmpty(data.size());
					if (page > 1) {
						page--;
					}
				}
			});
		}
	}

	/**
	 * Regulation search for the "书屋法规" category. It posts the user's token-derived session id, a
	 * per-request random session id, the keyword and pageIndex.
	 */
	private void getShuwuData() {
		if (key == null || key.isEmpty()) {
			return;
		}
		LoadingDialog.isLoading(mContext);
		String url = "https://www.portal.example/study/app/studyRegulationSearch.do";
		RequestParams params = new RequestParams();
		// The token is read from VipUserCache at each call, so a later login is picked up on the
		// next page.
		String token = new VipUserCache(this).getUserToken();
		params.put("coAppName", "app");
		// the session id is the part of the token before the first '_'
		token = token.split("_")[0];
		params.put("ssoSessionId",token);
		// A new UUID is generated for every request, so no two pages share a coSessionId.
		String s = UUID.randomUUID().toString();
		params.put("coSessionId",s);
		params.put("title",key);
		params.put("pageIndex", String.valueOf(page));
		Log.i("wwawwwwwwww", "书屋法规搜索==" + url);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("wwwawwwwwww", "搜索结果==" + content);
				try {
					if (content != null && !content.isEmpty()) {
						JSONObject obj = new JSONObject(content);
						// A code other than "200" adds no rows and updates neither the count nor
						// the adapter, but the finally block still shows the empty view if nothing
						// is loaded.
						String code = obj.getString("code");
						if ("200".equals(code)) {
							// The total and the rows are nested in the first element of the
							// top-level "list" array rather than at the top level.
							JSONObject obj1 = obj.getJSONArray("list").getJSONObject(0);
							totalElements = obj1.optInt("total");
							countTv.setText(Html
									.fromHtml("累计共:<font color='#D2966D'>"
											+ totalElements + "条</font>"));
							if (totalElements == 0) {
								xListView.setPullRefreshEnable(false);
								xListView.setPullLoadEnable(false);
							} else {
								JSONArray array = obj1.getJSONArray("list");
								data.addAll(JSON
										.parseArray(array.toString(),
												SearchResultBean.class));
								if(data.size() >= totalElements) {
									xListView.setPullLoadEnable(false);
								}else {
									xListView.setPullLoadEnable(true);
								}
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						// Only an empty or null body shows this toast; a body with a non-200 code
						// is silent.
						AppUtils.showToast(mContext, "链接服务器错误");
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (page > 1) {
						page--;
					}
				} finally {
					LoadingDialog.finishLoading();
					isLoading = false;
					setEmpty(data.size());
					xListView.stopAnim();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				isLoading = false;
				xListView.stopAnim();
				setEmpty(data.size());
				if (page > 1) {
					page--;
				}
			}
		});
	
	}
	
	
	/**
	 * Only the back area is handled, and it closes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		default:
			break;
		}
	}
}
