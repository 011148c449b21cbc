/*
 * Builds a five-tab home screen. onCreate opens the database, adds five TabHost tabs that each
 * host another activity under a string tag, wires the custom bottom bar, registers a broadcast
 * receiver, starts a version check and then selects the "bookRes" tab. A tap on a bottom-bar item
 * goes through onClick, which resets every icon to its unselected image, marks the tapped one,
 * recolours the labels through changeViewBG with a code "1" to "5" and switches the tab by tag. A
 * "com.horner.change" broadcast replays a tap on the resources tab, and the back key needs two
 * presses within two seconds to close the screen.
 */
package com.evrilix.spaceflight.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.UpDataBean;
import com.evrilix.spaceflight.data.ShenJiDataBase;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.utils.UpdateAppManager;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Kept so the anonymous HTTP handler in getUpdataInfo can build the update dialog with this
	 * activity as its context.
	 */
	private Context mContext;
	private View bookRes_layout, question_layout, bookshelf_layout, mine_layout,
			bookstore_layout;
	private ImageView imageView_bookRes, imageView_question, imageView_bookshelf,
			imageView_mine, imageView_bookstore;
	private TextView tv_question, tv_bookshelf, tv_mine, tv_bookRes, tv_bookstore;
	private ChangeReceiver receiver;

	private TabHost tabHost;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast. At 0 the first press
	 * always shows the toast, because the current time minus 0 is far above 2000.
	 */
	private long time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ShenJiDataBase.initDataBase(this);
		mContext = this;
		tabHost = this.getTabHost();
		// These tag strings are the ones onClick and onCreate pass to setCurrentTabByTag, so a tag
		// changed here must be changed there too.
		tabHost.addTab(tabHost
				.newTabSpec("quesition")
				.setIndicator("quesition")
				.setContent(new Intent(this, TabQuesitionActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("bookshelf")
				.setIndicator("bookshelf")
				.setContent(new Intent(this, TabResShelfActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("bookRes").setIndicator("bookRes")
				.setContent(new Intent(this, TabStoreResActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("bookstore").setIndicator("bookstore")
				.setContent(new Intent(this, TabBookStoreActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("user").setIndicator("user")
				.setContent(new Intent(this, TabSettingActivity.class)));
		// initView must run before the icon and label fields are used on the lines below, or those
		// calls would hit null fields.
		initView();
		initReceiver();
		getUpdataInfo();
		// Startup repeats the bookRes case of onClick (icon, label code "3", tab tag), but it
		// doesn't first reset the other icons.
		imageView_bookRes.setBackgroundResource(R.drawable.tab_bookres_selected);
		tabHost.setCurrentTabByTag("bookRes");
		changeViewBG("3");
	}

	/**
	 * 检查版本更新
	 */
	private void getUpdataInfo() {
		// Runs asynchronously. A dialog appears only when the JSON has code 100 and the "data"
		// version is above the installed versionCode. For example, installed 5 and server 6 shows
		// the dialog with updateurl and updateinfo, while 6 against 6 does nothing. Parse errors
		// and a missing package are printed and ignored, and network failures are left to the base
		// handler because onFailure isn't overridden.
		AsyncHttpClient client = new AsyncHttpClient(this);
		String url = "http://www.bookapp.example/cmepub/sjyd/version/index.json";
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Log.i("weadsfasdf", "自动更新：" + content);
				try {
					JSONObject object = new JSONObject(content);
					int code = object.optInt("code");
					if (code == 100) {
						String data = object.getString("data");
						UpDataBean bean = JSON
								.parseObject(data, UpDataBean.class);

						PackageInfo packageInfo = getPackageManager()
								.getPackageInfo(getPackageName(), 0);
						int appVersionCode = packageInfo.versionCode;
						if (appVersionCode < bean.getVersion()) {
							new UpdateAppManager(mContext).showUpDateDialog(
									bean.getUpdateurl(), bean.getUpdateinfo());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Registered here in onCreate and unregistered in onDestroy, so the receiver lives exactly as
	 * long as the activity.
	 */
	private void initReceiver() {
		receiver = new ChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.horner.change");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initPopupWindow() {
		getLayoutInflater().inflate(R.layout.layout_updata, null);
	}

	private void initView() {
		bookstore_layout = findViewById(R.id.bookstore_layout);
		bookshelf_layout = findViewById(R.id.bookshelf_layout);
		mine_layout = findViewById(R.id.mine_layout);
		question_layout = findViewById(R.id.question_layout);
		bookRes_layout = findViewById(R.id.bookRes_layout);

		imageView_bookstore = (ImageView) findViewById(R.id.imageView_bookstore);
		imageView_bookshelf = (ImageView) findViewById(R.id.imageView_bookshelf);
		imageView_mine = (ImageView) findViewById(R.id.imageView_mine);
		imageView_question = (ImageView) findViewById(R.id.imageView_question);
		imageView_bookRes = (ImageView) findViewById(R.id.imageView_bookRes);

		tv_bookstore = (TextView) findViewById(R.id.tv_bookstore);
		tv_bookshelf = (TextView) findViewById(R.id.tv_bookshelf);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		tv_question = (TextView) findViewById(R.id.tv_question);
		tv_bookRes = (TextView) findViewById(R.id.tv_bookRes);

		bookstore_layout.setOnClickListener(this);
		bookshelf_layout.setOnClickListener(this);
		mine_layout.setOnClickListener(this);
		question_layout.setOnClickListener(this);
		bookRes_layout.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: with time at 0, a press at 10000 ms shows the toast and stores 10000. A
			// second press at 11500 (1500 ms later) finishes the activity, while a press at 12500
			// would show the toast again. Returning true consumes the back key, so the framework
			// doesn't close the activity itself.
			if ((System.currentTimeMillis() - time) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出",
						Toast.LENGTH_SHORT).show();
				time = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Every icon is reset first so that only the tapped one ends up selected. A view id
		// outside the switch leaves all five unselected and keeps the current tab.
		imageView_bookstore
				.setBackgroundResource(R.drawable.tab_bookstore_unselected);
		imageView_bookshelf
				.setBackgroundResource(R.drawable.tab_bookshelf_unselected);
		imageView_mine.setBackgroundResource(R.drawable.tab_mine_unselected);
		imageView_question
				.setBackgroundResource(R.drawable.tab_question_unselected);
		imageView_bookRes.setBackgroundResource(R.drawable.tab_bookres_unselected);

		switch (v.getId()) {
		case R.id.question_layout:
			imageView_question
					.setBackgroundResource(R.drawable.tab_question_selected);
			changeViewBG("1");
			tabHost.setCurrentTabByTag("quesition");
			break;
		case R.id.bookshelf_layout:
			imageView_bookshelf
					.setBackgroundResource(R.drawable.tab_bookshelf_selected);
			changeViewBG("2");
			tabHost.setCurrentTabByTag("bookshelf");
			break;
		case R.id.bookRes_layout:
			imageView_bookRes.setBackgroundResource(R.drawable.tab_bookres_selected);
			changeViewBG("3");
			tabHost.setCurrentTabByTag("bookRes");
			break;
		case R.id.bookstore_layout:
			imageView_bookstore
					.setBackgroundResource(R.drawable.tab_bookstore_selected);
			changeViewBG("4");
			tabHost.setCurrentTabByTag("bookstore");
			break;
		case R.id.mine_layout:
			imageView_mine.setBackgroundResource(R.drawable.tab_mine_selected);
			changeViewBG("5");
			tabHost.setCurrentTabByTag("user");
			break;

		default:
			break;
		}

	}

	/**
	 * Codes map as "1" question, "2" bookshelf, "3" bookRes, "4" bookstore and "5" mine. The
	 * matching label gets the checked colour and the other four the normal one. Any other string
	 * changes nothing, and a null state throws at equals.
	 */
	private void changeViewBG(String state) {
		if (state.equals("1")) {
			tv_question.setTextColor(getResources().getColor(R.color.navigation_color_checked));
			tv_bookstore.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookshelf.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_mine.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookRes.setTextColor(getResources().getColor(R.color.navigation_color_normal));
		}
		if (state.equals("2")) {
			tv_question.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookstore.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookshelf.setTextColor(getResources().getColor(R.color.navigation_color_checked));
			tv_mine.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookRes.setTextColor(getResources().getColor(R.color.navigation_color_normal));
		}
		if (state.equals("3")) {
			tv_question.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookstore.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookshelf.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_mine.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookRes.setTextColor(getResources().getColor(R.color.navigation_color_checked));
		}
		if (state.equals("4")) {
			tv_question.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookstore.setTextColor(getResources().getColor(R.color.navigation_color_checked));
			tv_bookshelf.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_mine.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookRes.setTextColor(getResources().getColor(R.color.navigation_color_normal));
		}
		if (state.equals("5")) {
			tv_question.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookstore.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_bookshelf.setTextColor(getResources().getColor(R.color.navigation_color_normal));
			tv_mine.setTextColor(getResources().getColor(R.color.navigation_color_checked));
			tv_bookRes.setTextColor(getResources().getColor(R.color.navigation_color_normal));
		}

	}

	/**
	 * Registered for the "com.horner.change" action in initReceiver. Because it is registered
	 * without a handler, onReceive runs on the main thread and can touch views through onClick.
	 */
	private class ChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent data) {
			if (data != null) {
				// the same as a tap on the resources tab, so the other tabs' icons are reset
				onClick(bookRes_layout);
			}
		}

	}

}
