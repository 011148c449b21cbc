/*
 * Shows one question, its tags and its answers, loaded in two steps over HTTP. getData fetches the
 * question by queId and parses it into bean. setData then fills the header views and counters, and
 * getData1 posts for the answers and replaces ansList. A local REPLY broadcast, registered in
 * onResume and dropped in onDestroy, reloads the answers and bumps the comment count without
 * refetching the question. Both requests send the same id, app name, session id taken from the
 * cached token and a fresh UUID.
 */
package com.evrilix.spaceflight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.QueAnsAdapter;
import com.evrilix.spaceflight.adapter.QueDetailTagsAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.AskDataBean;
import com.evrilix.spaceflight.bean.AskDetailBean;
import com.evrilix.spaceflight.bean.LabelBean;
import com.evrilix.spaceflight.bean.QueAnsBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.customview.GridViewNoScroll;
import com.evrilix.spaceflight.customview.MyListView;
import com.evrilix.spaceflight.customview.RoundImageView;
import com.evrilix.spaceflight.customview.ptr.OnRefreshListener;
import com.evrilix.spaceflight.customview.ptr.PullRefreshLayout;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
* @ClassName: QuestionDetailActivity 
* @Description:问题详情界面
*/
public class QuestionDetailActivity extends AutoLayoutActivity {

	private Context mContext;
	private AsyncHttpClient client;
	private ImageView backImg,shareImg;
	private LinearLayout guanzhuLayout,huidaLayout;
	private int state=-1;//1表示专业用户,其他表示普通用户
	private RoundImageView avatarImg;//头像
	private TextView userNameTv,timeTv,titleTv,seePinglunTv;
	private GridViewNoScroll myGridView;
	private List<LabelBean> llList = new ArrayList<LabelBean>();
	private QueDetailTagsAdapter tagsAdapter;
	private AskDetailBean bean;
	private MyListView myListView;
	private List<QueAnsBean> ansList = new ArrayList<QueAnsBean>();
	private QueAnsAdapter adapter;
	private PullRefreshLayout ptrLayout;
	private LocalBroadcastManager lbm;
	private View emptyView;
	/**
	 * An empty queId means onCreate starts no request, so the views keep their layout defaults.
	 */
	private String queId = "";
	private int page = 1;
	/**
	 * setData and the receiver both write these two counters, so the counter text stays consistent
	 * between a full load and a reply.
	 */
	private int commentNum = 0;
	private int clickNum = 0;
	
	
	/**
	 * Packs the question id and user state as extras under the keys onCreate reads back.
	 */
	public static void start(Context c,String queId,int state){
		Intent intent = new Intent(c,QuestionDetailActivity.class);
		intent.putExtra("queId", queId);
		intent.putExtra("state", state);
		c.startActivity(intent);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		mContext = this;
		client  = new AsyncHttpClient(mContext);
		lbm = LocalBroadcastManager.getInstance(mContext);
		// state is read only when a queId extra exists; then a missing state becomes 0, otherwise
		// it stays at its initial -1.
		if(getIntent().hasExtra("queId")){
			queId = getIntent().getStringExtra("queId");
			state = getIntent().getIntExtra("state", 0);
		}
		initView();		
		if(!queId.isEmpty()){
			getData();
		}
	}

	private void initView() {
		backImg = (ImageView) findViewById(R.id.que_detail_back);
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuestionDetailActivity.this.finish();
			}
		});
		
		shareImg = (ImageView) findViewById(R.id.que_detail_share);
		shareImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		guanzhuLayout = (LinearLayout) findViewById(R.id.que_detail_guanzhu);
		guanzhuLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.showToast(mContext, "暂未提供功能");
			}
		});
		
		huidaLayout = (LinearLayout) findViewById(R.id.que_detail_huida);
		huidaLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only state 1 opens the reply screen; 0 or -1 gets the toast.
				if(state==1){
					ReplyQueActivity.start(mContext, queId);
				}else {
					AppUtils.showToast(mContext,"普通用户，不能回复");
				}
			}
		});
		
		avatarImg = (RoundImageView) findViewById(R.id.que_detail_avatar);
		userNameTv = (TextView) findViewById(R.id.que_detail_name);
		timeTv = (TextView) findViewById(R.id.que_detail_time);
		seePinglunTv = (TextView) findViewById(R.id.que_detail_see_pinglun);
		titleTv = (TextView) findViewById(R.id.que_detail_title);
		myGridView = (GridViewNoScroll) findViewById(R.id.que_detail_tags);
		tagsAdapter = new QueDetailTagsAdapter(mContext, llList);
		myGridView.setAdapter(tagsAdapter);
		myListView = (MyListView) findViewById(R.id.que_detail_list);
		adapter = new QueAnsAdapter(mContext, ansList);
		myListView.setAdapter(adapter);
		
		ptrLayout = (PullRefreshLayout) findViewById(R.id.filtrate_ptr_layout);
		// Pull-down is enabled but its handler does nothing, so only a pull-up starts a request,
		// raising page by one each time before calling getData.
		ptrLayout.setMode(PullRefreshLayout.MODE_BOTH);
		ptrLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onPullUpRefresh() {
				page++;
				getData();
			}
			
			@Override
			public void onPullDownRefresh() {
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.REPLY);
		// drop any earlier registration so each broadcast is handled once
		lbm.unregisterReceiver(receiver);
		lbm.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			lbm.unregisterReceiver(receiver);
		}
	}
	
	/**
	 * On REPLY it reloads only the answers and adds one to the local comment count, reusing the
	 * stored clickNum: with clickNum 12 and commentNum 3 the text becomes "12 浏览 · 4 评论".
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if(action.equals(Constants.REPLY)){
				getData1();
				commentNum++;
				seePinglunTv.setText(clickNum + " 浏览 · " + commentNum + " 评论");
			}
		
		}

    };
    /**
     * Requires bean and bean.getAskData() to be non-null. Tags replace those in llList.
     * clickNum and commentNum are kept so the receiver can rebuild the same counter text
     * later.
     */
    private void setData(){
    	userNameTv.setText(bean.getUserName());
    	AskDataBean adBean = bean.getAskData();
    	titleTv.setText(adBean.getAskTitle());
    	// Clearing first makes each load replace the tags rather than append a second copy.
    	llList.clear();
    	llList.addAll(bean.getListLibel());
    	tagsAdapter.notifyDataSetChanged();
    	timeTv.setText(AppUtils.formatTime(adBean.getStartTime()));
    	clickNum = adBean.getClickcount();
    	commentNum = adBean.getAskCount();
    	seePinglunTv.setText(clickNum + " 浏览 · " + commentNum + " 评论");
    }
    private void getData(){	
    	// Closed again in the finally block of onSuccess or in onFailure, so each path through the
    	// response hides it.
    	LoadingDialog.isLoading(mContext);
    	
    	VipUserCache cache = new VipUserCache(mContext);
    	String token = cache.getUserToken();
    	
    	RequestParams params = new RequestParams();
    	params.put("asdId", queId);
    	params.put("coAppName", "app");
    	// The session id is the token's part before the first underscore: "abc_xyz" gives "abc",
    	// and a token with no underscore is sent whole.
    	String ssoid = token.split("_")[0];
    	params.put("ssoSessionId", ssoid);
    	// A new random UUID is made for every request, so no two calls share this value.
    	String sid = UUID.randomUUID().toString();
    	params.put("coSessionId", sid);
    	String path = "https://www.backend.example/expertsAnswer/askdata/selectByasdidApp.do";
    	client.get(path, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try
		        {
					 if(content != null && !content.isEmpty()){
						// A parse error or an exception thrown inside setData is caught below and
						// only printed, leaving the views as they were.
						bean = JSON.parseObject(content, AskDetailBean.class);
			       	   if(bean != null){
				       	   
				       	   setData();
				       	   
				       	   // Answers are requested only after the question parsed into a non-null
				       	   // bean, so a failed detail load never loads answers.
				       	   getData1();
			       	   }
					 }
		        }catch (Exception e) {
		            e.printStackTrace();
		        }finally {
		        	LoadingDialog.finishLoading();
		        	ptrLayout.onRefreshComplete();
		        }
						
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				ptrLayout.onRefreshComplete();
			}
    		
    	});
    }
    
    /**
     * Posts for the answers to queId without a loading dialog. With no onFailure override here,
     * only onSuccess touches ansList, so a failed call leaves the shown answers unchanged.
     */
    private void getData1(){
    	String path = "https://www.backend.example/expertsAnswer/askdata/selectByAnswer.do";
		VipUserCache cache = new VipUserCache(mContext);
		String token = cache.getUserToken();
		RequestParams params = new RequestParams();
		params.put("asdId", queId);
		params.put("coAppName", "app");
		String ssoid = token.split("_")[0];
		params.put("ssoSessionId", ssoid);
		String sid = UUID.randomUUID().toString();
		params.put("coSessionId", sid);
		client.post(path, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try{
					// Clearing before the parse means each response replaces the list, and null or
					// empty content leaves it empty.
					ansList.clear();
					if(content != null && !content.isEmpty()){
						ansList.addAll(JSON.parseArray(content, QueAnsBean.class));
					}	
					if(ansList.size() <= 0){
						// The empty view is built and added to the list's parent only once. Later
						// empty responses reuse it, and setEmptyView hands its showing and hiding
						// to the list.
						if(emptyView == null)
						{
							emptyView =  LayoutInflater.from(mContext).inflate(
									R.layout.layout_empty, null);
							ViewGroup parentView = (ViewGroup)myListView.getParent();
							parentView.addView(emptyView);
							myListView.setEmptyView(emptyView);
						}
					}	
					adapter.notifyDataSetChanged();		
				}catch (Exception e) {
		            e.printStackTrace();
		        }	
			}	
		});
    }

}
