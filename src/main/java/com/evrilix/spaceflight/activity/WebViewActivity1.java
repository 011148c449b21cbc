package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;

/**
 * The notice behind the store's scrolling notice line (TabStoreResActivity's lll_img): the same
 * announcement as fixed HTML text in a WebView, as WangzhanxieyiActivity shows its agreement.
 */
public class WebViewActivity1 extends AutoLayoutActivity {
	private TextView topBarTv1;
	private ImageView topBarBackImg;
	private WebView webView;

	public static void start(Context c) {
		Intent intent = new Intent(c, WebViewActivity1.class);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview1);
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarTv1 = (TextView) findViewById(R.id.top_bar_tv1);
		topBarTv1.setText("公告");
		webView = (WebView) findViewById(R.id.webview1);
		// the notice the store's marquee scrolls
		String s = "<b>审计文化书屋移动端APP试用版上线</b>";
		webView.loadDataWithBaseURL(null, s, "text/html", "UTF-8", null);
	}
}
