/*
 * Shows one article from a topic list. It reads the list item and channel id from the launching
 * intent, requests the article detail for that channel and document id, and fills in the title,
 * author, source and an HTML body. The title comes from the passed list bean, while author, source
 * and body come from the fetched FupinDetailBean. setData runs only after a successful, non-null
 * parse.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.FupinDetailBean;
import com.evrilix.spaceflight.bean.FupinListBean;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;

/**
 * 扶贫专题列表中详情页
 */
public class FupinDetailActivity extends AutoLayoutActivity {

	private Context mContext;
	private AsyncHttpClient client;
	private String channelId;
	private FupinListBean bean;
	private FupinDetailBean detailBean;

	private ImageView topBarBackImg;
	private TextView topBarTv2;

	private TextView titleTv, authorTv, srcTv;
	private WebView webView;

	/**
	 * Both extras are read back in onCreate. The bean is stored as a Serializable extra, matching
	 * getSerializableExtra there.
	 */
	public static void start(Context c, String channelId, FupinListBean bean) {
		Intent intent = new Intent(c, FupinDetailActivity.class);
		intent.putExtra("channelId", channelId);
		intent.putExtra("bean", bean);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fupin_detail);
		mContext = this;
		client = new AsyncHttpClient(mContext);

		// Only the presence of bean is checked, and channelId is read in the same branch, so both
		// must be supplied together, as start does.
		if (getIntent().hasExtra("bean")) {
			bean = (FupinListBean) getIntent().getSerializableExtra("bean");
			channelId = getIntent().getStringExtra("channelId");
		}

		initView();
		getData();
	}

	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FupinDetailActivity.this.finish();
			}
		});
		topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("扶贫专题详情");

		titleTv = (TextView) findViewById(R.id.yibao_detail_title);
		authorTv = (TextView) findViewById(R.id.yibao_detail_author);
		srcTv = (TextView) findViewById(R.id.yibao_detail_src);
		webView = (WebView) findViewById(R.id.webview);
		// The article HTML is rendered with script execution turned off.
		webView.getSettings().setJavaScriptEnabled(false);
	}

	private void getData() {
		LoadingDialog.isLoading(mContext);
		String url = "http://www.search-service.example/sjbdService/hysearch/fpztDetail";
		RequestParams params = new RequestParams();
		// The request carries channelId and the list item's id as docId, so the detail matches the
		// row tapped on the previous screen.
		params.put("channelId", channelId);
		params.put("docId", String.valueOf(bean.getId()));
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (content != null && !content.isEmpty()) {
						detailBean = JSON.parseObject(content,
								FupinDetailBean.class);
						// setData is skipped when the body parses to null, which leaves the views
						// empty.
						if (detailBean != null)
							setData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					LoadingDialog.finishLoading();
				}

			}

			// On failure only the dialog is closed; the page keeps its empty views.
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before destroy. The field is then cleared so the
		// null check stops a second teardown.
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	private void setData() {
		titleTv.setText(bean.getTitle());
		// A null author or source leaves just the label, for example 作者: with nothing after it.
		authorTv.setText("作者:"
				+ (detailBean.getAuthor() == null ? "" : detailBean.getAuthor()));
		srcTv.setText("来源:"
				+ (detailBean.getSrcname() == null ? ""
						: detailBean.getSrcname()));
		// Loads the HTML string directly, with a null base URL and UTF-8 encoding.
		webView.loadDataWithBaseURL(null, detailBean.getHtmlDocContent(),
				"text/html", "UTF-8", null);
	}
}
