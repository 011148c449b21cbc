/*
 * Builds the resource-store tab screen: onCreate looks up the views, then starts separate
 * asynchronous requests for banner ads, books, magazines, statutes, courseware, news and the
 * user's study name. Each success callback parses its JSON into a list field and installs an
 * adapter on the matching grid or list. The item-click listeners registered in initView read those
 * same fields by position to open detail screens, while a category grid is built locally and arrow
 * and header taps open the full-list, search, scan and other screens. After resume, a
 * single-thread scheduler posts a message every two seconds to a main-thread Handler that advances
 * the banner pager, and onPageSelected keeps the shared currentItem in step with manual swipes.
 * onDestroy stops the scheduler and drops any queued messages.
 */
package com.evrilix.spaceflight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.BookGridAdapter;
import com.evrilix.spaceflight.adapter.CatagoryListAdatpter;
import com.evrilix.spaceflight.adapter.CourseWareGridAdapter;
import com.evrilix.spaceflight.adapter.LegalListAdapter;
import com.evrilix.spaceflight.adapter.PagerViewAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.AD;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.bean.CatagroyBean;
import com.evrilix.spaceflight.bean.Course;
import com.evrilix.spaceflight.bean.LegalInformationBean;
import com.evrilix.spaceflight.bean.UserStudyBean;
import com.evrilix.spaceflight.customview.ChildViewPager;
import com.evrilix.spaceflight.customview.FlowIndicator;
import com.evrilix.spaceflight.customview.GridViewNoScroll;
import com.evrilix.spaceflight.customview.MyListView;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.MarqueeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ssk.sskcapture.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabStoreResActivity extends AutoLayoutActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

	/**
	 * Banner pager whose page index equals the index in adList, which is how a single touch is
	 * mapped back to an ad.
	 */
	private ChildViewPager ad_viewPager;
	private FlowIndicator flowIndicator;
	private GridViewNoScroll res_cata_grid;
	/**
	 * Holds the locally built categories in grid order; the grid's click listener looks entries up
	 * here by position.
	 */
	private ArrayList<CatagroyBean> cataLiat;
	private CatagoryListAdatpter cataAdapter;
	//书籍
	private GridViewNoScroll book_grid;
	//期刊
	private GridViewNoScroll magazine_grid;
	//法规
	private MyListView legal_listview;
	//课件
	private GridViewNoScroll courseware_grid;
	//资讯
	private MyListView information_listview;

	private AsyncHttpClient client;
	/**
	 * Stays null until the banner request succeeds, so the Handler checks it before using its size
	 * as a modulus.
	 */
	private List<AD> adList;
	private List<Book> bookList;
	private List<Book> magazineList;
	private List<LegalInformationBean> legalList;
	private List<Course> courserList;
	//资讯
	private List<LegalInformationBean> informationList;
	protected int current_page=1;
	protected boolean isLoading=false;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast instead of finishing.
	 */
	private long time=0;
	//用户
	private TextView userStudyNameTv;
	private UserStudyBean userStudyBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_resstore_layout);
		// The client must exist before any of the loaders below, since each one sends its request
		// through it.
		client=new AsyncHttpClient(this);
		// initView must run first because the loaders' callbacks and initCataData set adapters on
		// the views it looks up.
		initView();
		loadAdData();
		initCataData();
		initBookList();
		initMagazineList();
		initLegalList();
		initCourserList();
		initInformationList();
		initUSer();
	}
	private void initUSer() {
		String url="http://www.bookhouse.example/study/getUserStudyName.json";
		RequestParams params=new RequestParams();
		// Reads the stored token; only the part before the first underscore is sent as the SSO
		// session id.
		String token = new VipUserCache(this).getUserToken();
		params.put("coAppName", "app");
		// For a token "abc_xyz" this sends "abc"; a token with no underscore is sent whole.
		String t =  token.split("_")[0]; 
		params.put("ssoSessionId", t);
		// A new random session id is made on every call, so each request carries a different
		// coSessionId.
		String uuid = UUID.randomUUID().toString();
		params.put("coSessionId", uuid);
		client.get(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(content!=null){
					try {
						// The catch below takes any Exception, so a parse failure or a null
						// anywhere in the getList chain is printed and leaves the name view
						// unchanged.
						userStudyBean=JSON.parseObject(content, UserStudyBean.class);
						String code = userStudyBean.getCode();
						// Code "200" fills in the study name, "250" shows the server's info text
						// as a toast, and any other code is ignored.
						if("200".equals(code)){
							userStudyNameTv.setText(userStudyBean.getList().getOrganCusTomPerson().getStudy_name());
						}else if("250".equals(code)){
							Toast.makeText(getApplicationContext(), userStudyBean.getInfo(), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		});
		
	}
	private void initInformationList() {
		// Requests the first page of news items with limit 3; the result feeds
		// information_listview.
		client.get(this, "http://www.bookhouse.example/sjbdService/hysearch/search?searchType=zixun&searchCate=1246&page=1&limit=3", new AsyncHttpResponseHandler(){
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(content!=null){
					try {
						JSONObject obj = new JSONObject(content);
						String state=obj.getString("status");
						// Only a status of "1" is accepted; any other or empty status leaves the
						// list without an adapter.
						if(!StringUtils.isEmpty(state)&&state.equals("1")){
							JSONArray array = obj.getJSONArray("content");
							informationList=JSON.parseArray(array.toString(), LegalInformationBean.class);
							// An empty list installs no adapter, so no row exists to click and the
							// click listener never indexes an empty list.
							if(informationList!=null&&informationList.size()>0){
								information_listview.setAdapter(new LegalListAdapter(TabStoreResActivity.this, informationList));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		});
	}
	private void initCourserList() {
		RequestParams param=new RequestParams();
		// Paging values go as POST parameters while the sort options travel in the query string.
		param.put("page", "1");
		param.put("limit", "2");
		client.post(this, "http://courses.bookhouse.example/app/api/course/get_courses_list.do?sort=2&desc=0", param, new AsyncHttpResponseHandler(){
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(content!=null){
					try {
						JSONObject obj = new JSONObject(content);
						// Unlike the search requests, this response has no status check; a missing
						// "courses" key throws JSONException, which is caught below.
						JSONArray array = obj.getJSONArray("courses");
						courserList=JSON.parseArray(array.toString(), Course.class);
						if(courserList!=null&&courserList.size()>0){
							courseware_grid.setAdapter(new CourseWareGridAdapter(TabStoreResActivity.this, courserList));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		});
	}
	private void initLegalList() {
		// Same status-and-content handling as the news request, but the result feeds
		// legal_listview.
		client.get("http://www.bookhouse.example/sjbdService/hysearch/search?searchType=statute&sortType=2&page=1&limit=3", new AsyncHttpResponseHandler(){
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(content!=null){
					try {
						JSONObject obj = new JSONObject(content);
						String state=obj.getString("status");
						if(!StringUtils.isEmpty(state)&&state.equals("1")){
							JSONArray array = obj.getJSONArray("content");
							legalList=JSON.parseArray(array.toString(), LegalInformationBean.class);
							if(legalList!=null&&legalList.size()>0){
								legal_listview.setAdapter(new LegalListAdapter(TabStoreResActivity.this, legalList));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		});
	}
	private void initMagazineList() {
		// Magazines reuse the Book bean and BookGridAdapter; only the searchType in the query
		// differs from the book request.
		client.get("http://www.bookhouse.example/sjbdService/hysearch/search?sortType=2&downType=epub&searchType=magazine&page=1&limit=3", new AsyncHttpResponseHandler(){
			public void onSuccess(String content) {
				super.onSuccess(content);
				if(content!=null){
					try {
						JSONObject obj = new JSONObject(content);
						String state=obj.getString("status");
						if(!StringUtils.isEmpty(state)&&state.equals("1")){
							JSONArray array = obj.getJSONArray("content");
							magazineList=JSON.parseArray(array.toString(), Book.class);
							if(magazineList!=null&&magazineList.size()>0){
								magazine_grid.setAdapter(new BookGridAdapter(TabStoreResActivity.this, magazineList));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		});
	}
	private void initBookList() {
		client.get("http://www.bookhouse.example/sjbdService/hysearch/search?sortType=2&downType=epub&searchType=book&page=1&limit=3", new AsyncHttpResponseHandler(){
			public void onSuccess(String content) {
				if(content!=null){
					// Logs the raw response before parsing; this handler does not call
					// super.onSuccess.
					Log.i("wabvvvv", content);
					try {
						JSONObject obj = new JSONObject(content);
						String state=obj.getString("status");
						if(!StringUtils.isEmpty(state)&&state.equals("1")){
							JSONArray array = obj.getJSONArray("content");
							bookList=JSON.parseArray(array.toString(), Book.class);
							if(bookList!=null&&bookList.size()>0){
								book_grid.setAdapter(new BookGridAdapter(TabStoreResActivity.this, bookList));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
		});
	}
	/**
	 * 资源列表初始化
	 */
	private void initCataData() {
		cataLiat=new ArrayList<CatagroyBean>();
		// The loop runs eight times but only indexes 0 to 4 add a category, so the list ends with
		// five entries whose type equals their position.
		for(int i=0;i<8;i++){
			if(i==0){
				CatagroyBean catag=new CatagroyBean();
				catag.setName("图书");
				catag.setType(i);
				cataLiat.add(catag);
			}else if(i==1){
				CatagroyBean catag=new CatagroyBean();
				catag.setName("期刊");
				catag.setType(i);
				cataLiat.add(catag);
			}else if(i==2){
				CatagroyBean catag=new CatagroyBean();
				catag.setName("法规");
				catag.setType(i);
				cataLiat.add(catag);
			}else if(i==3){
				CatagroyBean catag=new CatagroyBean();
				catag.setName("课件");
				catag.setType(i);
				cataLiat.add(catag);
			}else if(i==4){
				CatagroyBean catag=new CatagroyBean();
				catag.setName("资讯");
				catag.setType(i);
				cataLiat.add(catag);
			}
		}
		if(cataLiat!=null&&cataLiat.size()>0){
			cataAdapter=new CatagoryListAdatpter(cataLiat, this);
			res_cata_grid.setAdapter(cataAdapter);
		}
	}

	private void initView() {
		// Moves focus onto this view so the search field does not hold focus when the screen
		// opens; tapping the field opens SearchActivity through onClick instead.
		View view=findViewById(R.id.abcd);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		ImageView img_scale=(ImageView) findViewById(R.id.img_scale);
		img_scale.setOnClickListener(this);
		EditText et_search=(EditText) findViewById(R.id.et_search);
		et_search.setOnClickListener(this);
		et_search.clearFocus();
		ImageView img_icon_search=(ImageView) findViewById(R.id.img_icon_search);
		img_icon_search.setOnClickListener(this);
		//用户
		userStudyNameTv = (TextView) findViewById(R.id.user_study_name);
		
		ad_viewPager=(ChildViewPager) findViewById(R.id.viewPagerbr);
		flowIndicator=(FlowIndicator) findViewById(R.id.flowViewbr);
		ad_viewPager.setOnPageChangeListener(this);
		RelativeLayout relative_training=(RelativeLayout)findViewById(R.id.relative_training);
		RelativeLayout relative_audit=(RelativeLayout)findViewById(R.id.relative_audit);
		relative_training.setOnClickListener(this);
		relative_audit.setOnClickListener(this);
		RelativeLayout layout1=(RelativeLayout) findViewById(R.id.layout_1);
		layout1.setOnClickListener(this);
		res_cata_grid=(GridViewNoScroll) findViewById(R.id.res_cata_grid);
		res_cata_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The adapter was built from cataLiat, so the clicked position indexes the same
				// entry.
				CatagroyBean cata=cataLiat.get(position);
				if(cata!=null){
					Intent intent;
					// Type 4 goes to the full-list screen with the "information" flag, like the
					// information arrow; types 0 to 3 go to ClassificationActivity with the
					// integer type.
					if(cata.getType()==4){
						 intent=new Intent(TabStoreResActivity.this, BookAllListActivity.class);
						 intent.putExtra("cataflag", "information");
					}else{
						 intent=new Intent(TabStoreResActivity.this, ClassificationActivity.class);
						 intent.putExtra("type", cata.getType());
					}
					startActivity(intent);
				}
			}
		});
		ImageView book_arrow=(ImageView) findViewById(R.id.book_arrow);
		ImageView magazine_arrow=(ImageView) findViewById(R.id.magazine_arrow);
		ImageView legal_arrow=(ImageView) findViewById(R.id.legal_arrow);
		ImageView courseware_arrow=(ImageView) findViewById(R.id.courseware_arrow);
		ImageView information_arrow=(ImageView) findViewById(R.id.information_arrow);
		book_arrow.setOnClickListener(this);
		magazine_arrow.setOnClickListener(this);
		legal_arrow.setOnClickListener(this);
		courseware_arrow.setOnClickListener(this);
		information_arrow.setOnClickListener(this);
		
		book_grid=(GridViewNoScroll) findViewById(R.id.book_grid);
		magazine_grid=(GridViewNoScroll) findViewById(R.id.magazine_grid);
		legal_listview=(MyListView) findViewById(R.id.legal_listview);
		courseware_grid=(GridViewNoScroll) findViewById(R.id.courseware_grid);
		information_listview=(MyListView) findViewById(R.id.information_listview);
		book_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The grid gets an adapter only after bookList is filled and non-empty, so a
				// clickable position always falls inside the list.
				Book book =bookList.get(position);
				if(book!=null){
					Intent intent =new Intent(TabStoreResActivity.this, BookDetailActivity.class);
					// The detail screen receives "book" as the type and the Book object under the
					// "bookDetail" key.
					intent.putExtra("type", "book");
					intent.putExtra("bookDetail", book);
					startActivity(intent);
				}
			}
		});
		magazine_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Book book =magazineList.get(position);
				if(book!=null){
					Intent intent =new Intent(TabStoreResActivity.this, BookDetailActivity.class);
					intent.putExtra("type", "magazine");
					// Magazines use "magazine" as both the type value and the extra key, unlike
					// the book grid's "bookDetail" key.
					intent.putExtra("magazine", book);
					startActivity(intent);
				}
			}
		});
		legal_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				LegalInformationBean information=legalList.get(position);
				// Passes the item id as a string with mode 0; the news list uses mode 2 for the
				// same call.
				WebViewActivity.start(TabStoreResActivity.this,String.valueOf(information.id),0);
			}
		});
		courseware_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Course courser=courserList.get(position);
				if(courser!=null){
					Intent intent =new Intent(TabStoreResActivity.this, CourseDetailActivity.class);
					intent.putExtra("courseDetail", courser);
					startActivity(intent);
				}
			}
		});
		information_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				LegalInformationBean information=informationList.get(position);
				WebViewActivity.start(TabStoreResActivity.this, String.valueOf(information.id), 2);
			}
		});
		// The notice marquee scrolls a single fixed line of text.
		MarqueeView marquee_notice=(MarqueeView) findViewById(R.id.marquee_notice);
		List<String> info=new ArrayList<String>();
		info.add("审计文化书屋移动端APP试用版上线");
		marquee_notice.startWithList(info);
		ImageView lllImg =(ImageView) findViewById(R.id.lll_img);
		lllImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves every clickable view registered in initView, dispatching on the view
		// id.
		switch (v.getId()) {
		case R.id.img_scale:
			Intent intent =new Intent(TabStoreResActivity.this, CaptureActivity.class);
			startActivity(intent);
			break;
		case R.id.et_search:
		// The search field and the search icon share this case and both open SearchActivity.
		case R.id.img_icon_search:
			Intent intent2=new Intent(TabStoreResActivity.this, SearchActivity.class);
			startActivity(intent2);
			break;
		case R.id.relative_training:
			TrainClassActivity.start(this);
			break;
		case R.id.relative_audit:
			YibaoActivity.start(this);
			break;
		case R.id.book_arrow:
			Intent intent3=new Intent(TabStoreResActivity.this, BookAllListActivity.class);
			intent3.putExtra("cataflag", "book");
			startActivity(intent3);
			break;
		case R.id.magazine_arrow:
			Intent intent4=new Intent(TabStoreResActivity.this, BookAllListActivity.class);
			intent4.putExtra("cataflag", "magazine");
			startActivity(intent4);
			break;
		case R.id.legal_arrow:
			Intent intent5=new Intent(TabStoreResActivity.this, BookAllListActivity.class);
			intent5.putExtra("cataflag", "legal");
			startActivity(intent5);
			break;
		case R.id.courseware_arrow:
			Intent intent6=new Intent(TabStoreResActivity.this, BookAllListActivity.class);
			intent6.putExtra("cataflag", "courseware");
			startActivity(intent6);
			break;
		case R.id.information_arrow:
			Intent intent7=new Intent(TabStoreResActivity.this, BookAllListActivity.class);
			intent7.putExtra("cataflag", "information");
			startActivity(intent7);
			break;
		case R.id.lll_img:
			WebViewActivity1.start(this);
			break;
		case R.id.layout_1:
			FupinActivity.start(this);
			break;
		default:
			break;
		}
	}

	private void loadAdData() {
		// Fetches banner ads; each ad becomes one full-size page in the banner pager.
		client.get(this, "http://www.bookhouse.example/sjbdService/hysearch/getBanner?", new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if(content!=null){
						JSONObject obj = new JSONObject(content);
						JSONArray array = obj.getJSONArray("content");
						adList=JSON.parseArray(array.toString(), AD.class);
						if(adList!=null&&adList.size()!=0){
							ArrayList<View> viewList=new ArrayList<View>();
							for(int i=0;i<adList.size();i++){
								ImageView child_image=new ImageView(TabStoreResActivity.this);
								child_image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
								child_image.setScaleType(ImageView.ScaleType.FIT_XY);
								// The cover URL is trimmed before loading, since surrounding
								// whitespace in it would break the image request.
								ImageLoader.getInstance().displayImage(adList.get(i).coverImage.trim(),
										child_image);
								viewList.add(child_image);
							}
							// Pages are added in adList order, so pager index i shows
							// adList.get(i).
							ad_viewPager.setAdapter(new PagerViewAdapter(viewList));
							ad_viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
								
								@Override
								public void onSingleTouch() {
									// The current page index is used directly as the adList index
									// to find the touched ad.
									int index=ad_viewPager.getCurrentItem();
									final AD titleAD = adList.get(index);
									if(titleAD!=null){
										chooseAdIntent(titleAD);
									}
								}
							});
							// The indicator gets one dot per ad and starts on the first dot,
							// matching the pager's initial page.
							flowIndicator.setCount(adList.size());
							flowIndicator.setSeletion(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}
	
	private void chooseAdIntent(final AD titleAD) {
	}
	
	private ScheduledExecutorService scheduledExecutorService;

	private int currentItem;

	/**
	 * Created in a field initializer, so it is bound to the main thread and may safely change the
	 * pager from messages sent off-thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// banners may not be loaded yet
			if (adList == null || adList.size() == 0) {
				return;
			}
			// Wraps to the first page after the last one; with three ads, currentItem 2 becomes
			// (2+1)%3 = 0.
			currentItem = (currentItem + 1) % adList.size();
			ad_viewPager.setCurrentItem(currentItem);
		}

	};


	@Override
	protected void onResume() {
		super.onResume();
		// The null check makes sure only one scheduler is created even though onResume runs every
		// time the screen returns.
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// The first tick comes two seconds after scheduling, and each later tick two seconds
			// after the previous one finishes.
			scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(),
					2, 2, TimeUnit.SECONDS);
		}
	}

	private class ViewPagerTask implements Runnable {
		@Override
		public void run() {
			// Runs on the scheduler thread, so it only posts a message and leaves the view change
			// to the Handler.
			handler.obtainMessage().sendToTarget();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {


	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the indicator and the auto-advance counter on the page the user swiped to, so the
		// next tick moves on from there.
		flowIndicator.setSeletion(position);
		currentItem = position;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// A second press within 2000 ms finishes the screen; for example, presses 1500 ms
			// apart exit, while 2500 ms apart shows the toast again and restarts the window.
			if (System.currentTimeMillis() - time > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
				time = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true consumes the back key, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (scheduledExecutorService != null) {
			// shutdownNow stops further ticks; resetting to null keeps the state consistent with
			// the null check in onResume.
			scheduledExecutorService.shutdownNow();
			scheduledExecutorService = null;
		}
		// Removes tick messages still queued, so none reaches the pager after the screen is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		// Frees the banner and cover bitmaps the image loader keeps in memory.
		ImageLoader.getInstance().clearMemoryCache();
	}
	
}
