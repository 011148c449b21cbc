/*
 * Shows a paged list of one kind of content, chosen by the "cataflag" intent extra: books or
 * magazines, courseware, statutes (or regulations when isFagui is 1), or news items. onCreate
 * reads the extras, initView sets the title and list listeners, and initData sends the request
 * that matches the flag. Each response handler appends the parsed batch to its list, creates or
 * refreshes the adapter, and turns load-more on or off by comparing the batch size with the page
 * size. It then stops the list animation and updates the empty view through setEmpty. current_page
 * and isLoading are shared by the list callbacks and every handler.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.BookListAdapter;
import com.evrilix.spaceflight.adapter.CourserListAdapter;
import com.evrilix.spaceflight.adapter.LegalCateListAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.bean.Course;
import com.evrilix.spaceflight.bean.LegalInformationBean;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookAllListActivity extends AutoLayoutActivity {
	private Context mContext;
	private AsyncHttpClient client;
	/**
	 * cateName is sent as the category filter (searchCate, category or typeId). flagStr picks the
	 * content kind and is also read by the item click listener.
	 */
	private String cateName,flagStr;
	private List<Book> bookList = new ArrayList<Book>();
	private List<Course> courseList = new ArrayList<Course>();
	private List<LegalInformationBean> legalList = new ArrayList<LegalInformationBean>();
	private XListView listView1;
	/**
	 * Guards onLoadMore against overlapping requests. onLoadMore sets it, and every success and
	 * failure handler clears it.
	 */
	protected boolean isLoading = false;
	/**
	 * One-based page number. onLoadMore increments it before requesting, and failure handlers
	 * decrement it for pages above 1, so the next load-more asks for the same page again.
	 */
	protected int current_page=1;
	private BookListAdapter bookAdapter;
	private CourserListAdapter courseListAdapter;
	private LegalCateListAdapter legalListAdapter;
	private ImageView topBarBackImg;
	private TextView topBarTv2;
	private int isFagui=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookalllist_layout);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		cateName = getIntent().getStringExtra("cateName");
		flagStr = getIntent().getStringExtra("cataflag");
		// Defaults to 0 (statutes) when the extra is absent; only the value 1 routes "legal" to getFagui.
		isFagui=getIntent().getIntExtra("isFagui", 0);
		// Without a cataflag extra no view is set up and nothing is loaded.
		if(!StringUtils.isEmpty(flagStr)){
			initView(flagStr);
			initData(1,flagStr);
		}
	}

	/**
	 * Inflated lazily on the first empty result, because a ViewStub can be inflated only once.
	 * Later calls only toggle its visibility.
	 */
	private View emptyView ;
	/**
	 * count is the size of the list for the current flag after a response. For example, 0 shows
	 * the empty view and 5 hides it.
	 */
	private void setEmpty(int count){
		if(count <= 0){
			if(emptyView == null){
				ViewStub vs = (ViewStub) findViewById(R.id.viewstub_1);
				vs.inflate();
				emptyView = findViewById(R.id.empty_layout);
				// Tapping the empty view works as a retry: it resets the page and all lists, then
				// reloads page 1.
				emptyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						current_page = 1;
						bookList.clear();
						courseList.clear();
						legalList.clear();
						listView1.setPullLoadEnable(false);
						initData(current_page,flagStr);
						emptyView.setVisibility(View.GONE);
					}
				});
			}
			emptyView.setVisibility(View.VISIBLE);
		}else{
			if(emptyView != null && emptyView.getVisibility()==View.VISIBLE){
				emptyView.setVisibility(View.GONE);
			}
		}
	}
	private void initData(final int page,String flag) {
		// Every request opens the loading dialog, and each handler closes it in both its success
		// and failure paths.
		LoadingDialog.isLoading(mContext);
		// Books and magazines share one search endpoint, told apart by searchType, with 10 items
		// per page.
		if("book".equals(flag)||"magazine".equals(flag)){
			String url="http://www.portal.example/sjbdService/hysearch/search?sortType=2&downType=epub";
			RequestParams params=new RequestParams();
			params.put("searchCate", cateName);
			params.put("searchType", flag);
			params.put("page", String.valueOf(page));
			params.put("limit", String.valueOf(10));
			client.get(url, params, new AsyncHttpResponseHandler(){
				public void onSuccess(String content) {
					LoadingDialog.finishLoading();
					isLoading = false;
					try {
						Log.i("weeeeeeeeeeeeeeeeeeee", "图书、期刊=="+content);
						// A null or empty body skips parsing but still reaches the adapter setup
						// and the finally block.
						if (content != null && !content.isEmpty()) {
							JSONObject obj = new JSONObject(content);
							String state = obj.getString("status");
							if (!StringUtils.isEmpty(state) && state.equals("1")) {
								// With totalElements 0 nothing is parsed, and bookList keeps its
								// earlier contents.
								int totalElements=obj.getInt("totalElements");
								if (totalElements > 0) {
									JSONArray array = obj.getJSONArray("content");
									List<Book> result = JSON.parseArray(array.toString(), Book.class);
									if (result != null && result.size() > 0) {
										bookList.addAll(result);
										// 如果是最后一页，禁止加载更多
										if (result.size() < 10) {
											listView1.setPullLoadEnable(false);
										} else {
											listView1.setPullLoadEnable(true);
										}
									}
								}
							}
						}
						// The adapter is built once over the shared bookList, so later appends
						// only need notifyDataSetChanged.
						if (bookAdapter == null) {
							bookAdapter = new BookListAdapter(bookList,BookAllListActivity.this);
							listView1.setAdapter(bookAdapter);
						} else {
							if (bookAdapter != null) {
								bookAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally{
						// The finally block runs even after a JSONException, so the animation
						// stops and the empty view reflects the current count.
						LoadingDialog.finishLoading();
						listView1.stopAnim();
						setEmpty(bookList.size());
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LoadingDialog.finishLoading();
					listView1.stopAnim();
					setEmpty(bookList.size());
					isLoading = false;
					// Rolls back the increment made by onLoadMore so the failed page can be
					// requested again.
					if (page > 1) {
						current_page--;
					}
				}
				
			});
			
		}else if("courseware".equals(flag)){
			RequestParams param = new RequestParams();
			param.put("category", cateName);
			param.put("page",page+"");
			param.put("limit","10");
			// Courseware is a POST whose response carries a "courses" array, with no status field
			// checked.
			client.post("http://courses.portal.example/app/api/course/get_courses_list.do?sort=2&desc=0",param,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							Log.i("weeeeeeeeee", "课件="+content);
								LoadingDialog.finishLoading();
								isLoading = false;
								// Only a non-null body reaches parsing and the finally block that
								// stops the animation and updates the empty view.
								if (content != null) {
									try {
										JSONObject obj = new JSONObject(content);
										JSONArray array = obj.getJSONArray("courses");
										List<Course> result = JSON.parseArray(array.toString(), Course.class);
										if(result != null && result.size() > 0){
											courseList.addAll(result);
											// 如果是最后一页，禁止加载更多
											if (result.size() < 10) {
												listView1.setPullLoadEnable(false);
											} else {
												listView1.setPullLoadEnable(true);
											}
										}
										if (courseListAdapter == null) {
											courseListAdapter = new CourserListAdapter(BookAllListActivity.this,courseList);
											listView1.setAdapter(courseListAdapter);
										} else if (courseListAdapter != null) {
											courseListAdapter.notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} finally {
										LoadingDialog.finishLoading();
										listView1.stopAnim();
										setEmpty(courseList.size());
									}
								}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							LoadingDialog.finishLoading();
							listView1.stopAnim();
							setEmpty(courseList.size());
							isLoading = false;
							if(page > 1)
								current_page--;
						}
					});
		}else if("legal".equals(flag)||"information".equals(flag)){
			// Statutes and news share the response handler below and use a page size of 20.
			String url=null;
			if("legal".equals(flag)){
				// When isFagui is 1, getFagui sends its own request with its own handler, and the
				// return skips the shared request below.
				if(isFagui==1){
					//书屋法规
					getFagui(page);
					return;
				}
				url="http://www.portal.example/sjbdService/hysearch/search?searchType=statute&sortType=2";
			        // The category is added only when cateName is non-empty; page and limit always.
			        if (cateName != null && !cateName.isEmpty()) {
			            // Uri.encode percent-encodes the category so spaces or non-ASCII names fit
			            // in the query string.
			            url += "&searchCate=" + Uri.encode(cateName);
			       }
			        url += "&page=" + page + "&limit=20";
			}
			else if("information".equals(flag)){
				//网站资讯
				url="http://www.portal.example/sjbdService/hysearch/search?searchType=zixun&searchCate=1246&page="+page +"&limit=20";
			}
			// No RequestParams here, since the whole query is already built into url.
			client.get(url, new AsyncHttpResponseHandler(){
				public void onSuccess(String content) {
					super.onSuccess(content);
					LoadingDialog.finishLoading();
					isLoading = false;
					if (content != null) {
						try {
							JSONObject obj = new JSONObject(content);
							String state = obj.getString("status");
							if (!StringUtils.isEmpty(state) && state.equals("1")) {
								JSONArray array = obj.getJSONArray("content");
								List<LegalInformationBean> result = JSON.parseArray(array.toString(), LegalInformationBean.class);
								if(result != null && result.size() > 0){
									legalList.addAll(result);
									// Page 1 binds a new adapter over legalList, which refresh has
									// just cleared. Later pages only notify the existing adapter.
									if(page == 1){
										LoadingDialog.finishLoading();
										legalListAdapter = new LegalCateListAdapter(BookAllListActivity.this,legalList);
										listView1.setAdapter(legalListAdapter);
									}else{
										if(legalListAdapter != null)
											legalListAdapter.notifyDataSetChanged();
									}
									// 如果是最后一页，禁止加载更多
									if (result.size() < 20) {
										listView1.setPullLoadEnable(false);
									} else {
										listView1.setPullLoadEnable(true);
									}
								}else{
									// An empty first page unbinds the adapter so no stale rows
									// stay visible. Load-more is disabled for an empty batch on
									// any page.
									if(page == 1){
										LoadingDialog.finishLoading();
										listView1.setAdapter(null);
									}
									listView1.setPullLoadEnable(false);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally{
							LoadingDialog.finishLoading();

							listView1.stopAnim();
							setEmpty(legalList.size());
						}
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LoadingDialog.finishLoading();
					setEmpty(legalList.size());
					listView1.stopAnim();
					isLoading = false;
					if(page > 1)
						current_page--;
				}
				
			});
		}
	}
	/**
	 * Posts a regulation query identified by the cached user token. It accepts the reply only when
	 * "code" is "200", and reads the "regulations" array from the first entry of "list".
	 */
	private void getFagui(final int page) {
		String url="https://www.portal.example/study/app/studyRegulation.do";
		RequestParams params=new RequestParams();
		String token = new VipUserCache(this).getUserToken();
		params.put("coAppName", "app");
		// The SSO session is the part of the token before the first underscore. For example,
		// "abc_123" gives "abc".
		String ssoSessionId = token.split("_")[0];
		params.put("ssoSessionId", ssoSessionId);
		// A fresh random UUID is sent as coSessionId on every request.
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		params.put("typeId", cateName);
		// Uses the current_page field instead of the page argument. Every caller passes
		// current_page, so the two agree.
		params.put("pageIndex", String.valueOf(current_page));
		Log.i("wedadddd", "书屋法规“URL="+url);
		client.post(url, params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String content) {
				LoadingDialog.finishLoading();
				Log.i("wedadddd", "书屋法规="+content);

				isLoading = false;
				if (content != null) {
					try {
						JSONObject obj = new JSONObject(content);
						String state = obj.getString("code");
						if (!StringUtils.isEmpty(state) && state.equals("200")) {
							JSONArray array1 = obj.getJSONArray("list");
							JSONObject obj2 = array1.getJSONObject(0);
							JSONArray array = obj2.getJSONArray("regulations");
							List<LegalInformationBean> result = JSON.parseArray(array.toString(), LegalInformationBean.class);
							if(result != null && result.size() > 0){
								legalList.addAll(result);
								if(page == 1){
									LoadingDialog.finishLoading();
									legalListAdapter = new LegalCateListAdapter(BookAllListActivity.this,legalList);
									listView1.setAdapter(legalListAdapter);
								}else{
									if(legalListAdapter != null)
										legalListAdapter.notifyDataSetChanged();
								}
								// 如果是最后一页，禁止加载更多
								if (result.size() < 10) {
									listView1.setPullLoadEnable(false);
								} else {
									listView1.setPullLoadEnable(true);
								}
							}else{
								if(page == 1){
									LoadingDialog.finishLoading();
									listView1.setAdapter(null);
								}
								listView1.setPullLoadEnable(false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally{
						LoadingDialog.finishLoading();

						listView1.stopAnim();
						setEmpty(legalList.size());
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("wedadddd", "书屋法规ERROR="+content);

				LoadingDialog.finishLoading();
				setEmpty(legalList.size());
				listView1.stopAnim();
				isLoading = false;
				if(page > 1)
					current_page--;
			}
			
		});
		
	}
	
	private void initView(final String flag) {
		topBarBackImg=(ImageView)findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarTv2=(TextView)findViewById(R.id.top_bar_tv2);
		// The title follows the flag. Any other flag leaves the layout's title text unchanged.
		if("book".equals(flag)){
			topBarTv2.setText("图书");
		}else if("magazine".equals(flag)){
			topBarTv2.setText("期刊");
        }else if("courseware".equals(flag)){
        	topBarTv2.setText("课件");
		}else if("legal".equals(flag)){
			topBarTv2.setText("法规");
        }else if("information".equals(flag)){
        	topBarTv2.setText("资讯");
        }
		listView1=(XListView)findViewById(R.id.listView1);
		listView1.setFooterDividersEnabled(false);
		listView1.setHeaderDividersEnabled(false);
		// Pull-to-refresh is always on. Load-more stays off until a response returns a full page.
		listView1.setPullRefreshEnable(true);
		listView1.setPullLoadEnable(false);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("book".equals(flagStr)) {
					if(bookList != null && bookList.size() >0){
						// List positions are one ahead of data indices, so position 1 maps to
						// bookList.get(0).
						Book book=bookList.get(position-1);
						if(book!=null){
							Intent intent=new Intent(BookAllListActivity.this,BookDetailActivity.class);
							intent.putExtra("type", "book");
							// Books and magazines open the same detail screen but pass the item
							// under different extra keys ("bookDetail" or "magazine"), alongside
							// the matching "type".
							intent.putExtra("bookDetail", book);
							startActivity(intent);
						}
					}
				} else if("magazine".equals(flagStr)){
					if(bookList != null && bookList.size() >0){
						Book book=bookList.get(position-1);
						if(book != null){
							Intent intent = new Intent(BookAllListActivity.this, BookDetailActivity.class);
							intent.putExtra("type", "magazine");
							intent.putExtra("magazine", book);
							startActivity(intent);
						}
					}
				}else if ("legal".equals(flagStr)) {
					if(legalList != null && legalList.size()>0){
						// Statutes pass isFagui as the web view mode. News always passes 2 and
						// converts the id to a string.
						WebViewActivity.start(mContext, legalList.get(position-1).id,isFagui);
					}
				} else if ("information".equals(flagStr)) {
					if(legalList != null && legalList.size()>0){
						WebViewActivity.start(mContext, String.valueOf(legalList.get(position-1).id),2);
					}
				}else if ("courseware".equals(flagStr)) {
					if (courseList != null && courseList.size() > 0) {
						CourseDetailActivity.start(mContext,String.valueOf(courseList.get(position-1).course_id), courseList.get(position-1).course_title);
					}
				}
			}
		});
		// 设置监听器
		listView1.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Clears all three lists whatever the flag, and notifies any existing adapter so
				// old rows disappear before the reload of page 1.
				current_page = 1;
				bookList.clear();
				courseList.clear();
				legalList.clear();
				if (bookAdapter != null)
					bookAdapter.notifyDataSetChanged();
				if (courseListAdapter != null)
					courseListAdapter.notifyDataSetChanged();
				if (legalListAdapter != null)
					legalListAdapter.notifyDataSetChanged();
				listView1.setPullLoadEnable(false);
				initData(current_page,flag);
			}
			@Override
			public void onLoadMore() {
				// Without this check, a second load-more while a request is pending would skip a
				// page by incrementing current_page twice.
				if (!isLoading) {
					isLoading = true;
					current_page++;
					initData(current_page,flag);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the ImageLoader's in-memory cache when this screen is destroyed.
		ImageLoader.getInstance().clearMemoryCache();
	}	
}
