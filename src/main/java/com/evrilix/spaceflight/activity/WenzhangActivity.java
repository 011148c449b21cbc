/*
 * Article detail screen: start() passes an id extra, onCreate reads it, binds the views and
 * requests findById with that id. The JSON reply is parsed into WenZhangDetailBean, and setData
 * fills the author, the title and a WebView holding the article HTML behind an inline style block.
 * onDestroy tears down the WebView before the activity goes away.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.WenZhangDetailBean;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;

/**
 * 文章详情页面
 */
public class WenzhangActivity extends AutoLayoutActivity {

	private ImageView topBarBackImg;
	private TextView topBarTv1;
	private WebView webView;
	private TextView authorTv;
	private TextView titleTv;

	private WenZhangDetailBean bean;

	/**
	 * Stays "" when the extra is absent, and the request is still sent with that empty id.
	 */
	private String id = "";
	private Context mContext;
	private AsyncHttpClient client;

	public static void start(Context context,String id){
		Intent intent = new Intent(context, WenzhangActivity.class);
		intent.putExtra("id",id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenzhang_detail);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		if(getIntent().hasExtra("id")){
			id = getIntent().getStringExtra("id");
		}

		initView();
		getData();
	}

	private void initView(){
		topBarBackImg = (ImageView)findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarTv1 = (TextView)findViewById(R.id.top_bar_tv1);
		topBarTv1.setText("文章详情");
		webView = (WebView)findViewById(R.id.webview);
		// Article HTML renders as static markup; scripts inside it do not run.
		webView.getSettings().setJavaScriptEnabled(false);
		titleTv = (TextView)findViewById(R.id.title_tv);
		authorTv = (TextView)findViewById(R.id.author_tv);
	}

	private void setData(){
		authorTv.setText("作者:"+bean.getAuthor());
		titleTv.setText(bean.getTitle());
		// Gives paragraphs a two-character indent and 25px line height, and centres images capped
		// at the container width.
		String style = "<style>body{text-indent:2em;line-height:25px;color:#666;}img{display:block;margin:10px auto;max-width:100%;}</style>";
		// With a null base URL, relative links and image paths in the content have no server to
		// resolve against.
		webView.loadDataWithBaseURL(null,style+bean.getContent(), "text/html", "UTF-8", null);
	}

	/**销毁webView以前，先把webView从父布局上移除，然后再销毁webView。*/
	@Override
	protected void onDestroy() {
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	/**
	 * The request is asynchronous, so setData is only reached from onSuccess after bean has been
	 * assigned.
	 */
	private void getData(){
		String url = "http://www.portal.example/sjbdService/fragment/findById";
		RequestParams params = new RequestParams();
		params.put("id",id);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try{
					Log.i("weelll","文章=="+content);
					// An empty or null body leaves the page blank; parse exceptions are caught
					// before setData runs.
					if(content!=null&&!content.isEmpty()){
						bean = JSON.parseObject(content,WenZhangDetailBean.class);
						setData();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Failure is only logged; the screen keeps its empty views.
				Log.i("weelll","文章err=="+content);
			}
		});
	}
}
