/*
 * Searches questions whose title matches a keyword and shows them page by page, ten per request,
 * in a list that opens a question's detail on tap. search sends the keyword and the current page,
 * parses the "list" array of the reply and appends it to data. A pull refresh resets to page 1 and
 * clears data. Load more raises page, with isLoading keeping only one such request in flight.
 * Every response, good or failed, ends in setEmpty, which shows a retry view while data is empty.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.QueAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.QueBean;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* @ClassName: QuestionSearchResultActivity 
* @Description:问题搜索结果界面
*/
public class QuestionSearchResultActivity extends AutoLayoutActivity {

	private Context mContext;
	private AsyncHttpClient client;
	private XListView xListView;
	private View emptyView;
	private ImageView topBarBackImg;
	private TextView topBarTitleTv;
	private String keyWord = "";
	/**
	 * Not used by the search itself; it is only passed on to QuestionDetailActivity when an item
	 * is tapped.
	 */
	private int state = 0;
	private QueAdapter adapter;
	private List<QueBean> data = new ArrayList<QueBean>();
	protected boolean isLoading = false;
	private int page = 1;
	
	public static void start(Context c,String keyWord,int state){
		Intent intent = new Intent(c,QuestionSearchResultActivity.class);
		intent.putExtra("keyWord", keyWord);
		intent.putExtra("state", state);
		c.startActivity(intent);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_search_result);
		mContext = this;
		client  = new AsyncHttpClient(mContext);
		if(getIntent().hasExtra("keyWord")){
			keyWord = getIntent().getStringExtra("keyWord");
			state = getIntent().getIntExtra("state", 0);
		}
		initView();
		search();
	}

	private void initView() {
		
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuestionSearchResultActivity.this.finish();
			}
		});
		topBarTitleTv = (TextView) findViewById(R.id.top_bar_tv2);
		topBarTitleTv.setText(keyWord);
		
		xListView = (XListView) findViewById(R.id.list);
		xListView.setFooterDividersEnabled(false);
		xListView.setHeaderDividersEnabled(false);
		xListView.setPullRefreshEnable(true);
		// Load more stays off until a response with content turns it on in search.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Load more is switched off here too, so a load-more cannot run between the reset
				// and the first page's reply.
				page = 1;
				data.clear();
				adapter.notifyDataSetChanged();
				xListView.setPullLoadEnable(false);
				search();
			}

			@Override
			public void onLoadMore() {
				// isLoading prevents overlapping load-more requests. It is cleared when the
				// request succeeds or fails.
				if(!isLoading){
					isLoading = true;
					page++;
					search();
				}
			}
			
		});
		
		adapter = new QueAdapter(mContext, data, 0);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of data indices, so position 1 opens data.get(0).
				int pos = position -1 ;
				QueBean bean = data.get(pos);
				QuestionDetailActivity.start(mContext,bean.getAskData().getAskId(), state);
			}
			
		});
	}
	
	/**
	 * Shows the retry view when length is zero or less, and hides it only if it is showing. The
	 * ViewStub is inflated on the first empty result only, and later calls reuse emptyView.
	 * Tapping the view reloads from page 1 with data cleared and hides itself.
	 */
	private void setEmpty(int length){
    	
    	if(length<=0)
    	{
	    	if(emptyView == null)
			{
				ViewStub vs = (ViewStub)findViewById(R.id.viewstub_1);
				vs.inflate();
				emptyView = findViewById(R.id.empty_layout);
				emptyView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						page = 1;
						data.clear();
						adapter.notifyDataSetChanged();
						search();
						emptyView.setVisibility(View.GONE);
					}
				});
			}
	    	emptyView.setVisibility(View.VISIBLE);
    	}
    	else if(emptyView != null
    			&& emptyView.getVisibility() == View.VISIBLE)
    	{
    		emptyView.setVisibility(View.GONE);
    	}
    }
    
    private void search(){
    	
    	String url = "https://www.backend.example/expertsAnswer/queryAllQuestion/qQuestionApp.do";
    	RequestParams params = new RequestParams();
    	VipUserCache cache = new VipUserCache(mContext);
    	String token = cache.getUserToken();
		params.put("coAppName", "app");
		String ssoid = token.split("_")[0];
		params.put("ssoSessionId", ssoid);
		String sid = UUID.randomUUID().toString();
		params.put("coSessionId", sid);
		params.put("askTitle", keyWord);
		// The page number goes out as text, so page 3 is sent as "3" alongside a fixed page size
		// of "10".
		params.put("currNum", String.valueOf(page));
		params.put("pageSize", "10");
    	LoadingDialog.isLoading(mContext);
    	client.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				Log.i("weaddddd", "搜索==="+content);
				LoadingDialog.finishLoading();
				try  
				{	
					if(content != null && !content.isEmpty()){
						JSONObject obj = new JSONObject(content);

						// The result is unused, but org.json throws when the reply has no "page"
						// object. The reply then ends up in the catch below and no items are
						// added.
						obj.getJSONObject("page");
						JSONArray list=obj.getJSONArray("list");
						
						data.addAll(JSON.parseArray(list.toString(), QueBean.class));
						
						 xListView.setPullLoadEnable(true);
						adapter.notifyDataSetChanged();
					}	
				}catch (Exception e) {
					e.printStackTrace();
					// Stepping back means the next load more asks for the same page again: a
					// failed page 3 returns page to 2, and the next pull raises it to 3.
					if(page >1){
						page--;
					}
				}finally {
					// Cleared in finally so a parse error cannot leave load more blocked, and
					// setEmpty sees the final size of data.
					isLoading = false;
					xListView.stopAnim();
					setEmpty(data.size());
				}
			}		
			
			// Same cleanup as a successful reply, so a failed request also unblocks load more and
			// may show the retry view.
			@Override
			public void onFailure(Throwable error, String content) {
				LoadingDialog.finishLoading();
				isLoading = false;
				xListView.stopAnim();
				setEmpty(data.size());
				
				// page is only ever stepped back while it is above 1, so it never drops below
				// 1.
				if(page >1){
					page--;
				}
			}		
		
		});
    } 

}
