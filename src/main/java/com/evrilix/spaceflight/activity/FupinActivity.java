/*
 * Builds the poverty-relief knowledge topic screen: a fixed grid of eight categories plus three
 * lists, each filled from the search service with a different category code. onCreate binds views
 * and adapters first. Then getData fills the grid locally and sends three independent asynchronous
 * requests, whose handlers append parsed items into the list each adapter was given and refresh
 * it. Grid taps open FupinSecondActivity with the tapped category bean, and list taps open
 * FupinDetailActivity with that list's category code as channel id. The top-bar icon and the two
 * more rows open FupinSecondActivity by numeric id.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.FupinGridAdapter;
import com.evrilix.spaceflight.adapter.FupinLvAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.FupinClassBean;
import com.evrilix.spaceflight.bean.FupinListBean;
import com.evrilix.spaceflight.customview.GridViewNoScroll;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 扶贫知识专题
 */
public class FupinActivity extends AutoLayoutActivity implements
		View.OnClickListener {

	/**
	 * Set to this activity in onCreate and used as the context for the HTTP client, the adapters
	 * and every activity launched from here.
	 */
	private Context mContext;
	private AsyncHttpClient client;

	private ImageView topBarBackImg;
	private TextView topBarTv2;
	private ImageView topBarImg3;

	private GridViewNoScroll gridView;
	private FupinGridAdapter gvAdapter;
	/**
	 * Filled only by getData. The grid adapter is built on this same list, so the position in the
	 * grid click handler indexes straight into it.
	 */
	private List<FupinClassBean> gvList = new ArrayList<FupinClassBean>();

	private ListView xListView1, xListView2, xListView3;
	private FupinLvAdapter lvAdapter1, lvAdapter2, lvAdapter3;
	private LinearLayout moreLayout1, moreLayout2;

	/**
	 * Item lists for the three ListViews, one per category code. Each is given to its adapter in
	 * initView and only appended to by the matching request handler, so a click position indexes
	 * the same list the row was drawn from.
	 */
	private List<FupinListBean> data1 = new ArrayList<FupinListBean>();
	private List<FupinListBean> data2 = new ArrayList<FupinListBean>();
	private List<FupinListBean> data3 = new ArrayList<FupinListBean>();

	/**
	 * Launches the screen with no extras; everything it shows comes from the fixed grid entries
	 * and the three requests.
	 */
	public static void start(Context c) {
		Intent intent = new Intent(c, FupinActivity.class);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fupin);
		mContext = this;
		client = new AsyncHttpClient(mContext);

		// initView must run before getData, because getData notifies gvAdapter and the request
		// handlers notify lvAdapter1 to lvAdapter3, all of which are created in initView.
		initView();

		getData();
	}

	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FupinActivity.this.finish();
			}
		});
		topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("扶贫知识专题");
		topBarImg3 = (ImageView) findViewById(R.id.top_bar_img3);
		topBarImg3.setVisibility(View.VISIBLE);
		// The icon is made visible here and routed through this activity's onClick, which opens
		// FupinSecondActivity with id 1245.
		topBarImg3.setOnClickListener(this);

		moreLayout1 = (LinearLayout) findViewById(R.id.more_layout_1);
		moreLayout1.setOnClickListener(this);
		moreLayout2 = (LinearLayout) findViewById(R.id.more_layout_2);
		moreLayout2.setOnClickListener(this);

		gridView = (GridViewNoScroll) findViewById(R.id.fupin_gv);
		gvAdapter = new FupinGridAdapter(mContext, gvList);
		gridView.setAdapter(gvAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the whole FupinClassBean, so FupinSecondActivity takes its bean branch
				// rather than its numeric id branch.
				FupinSecondActivity.start(mContext, gvList.get(position));
			}
		});

		xListView1 = (ListView) findViewById(R.id.fupin_lv_1);
		lvAdapter1 = new FupinLvAdapter(mContext, data1);
		xListView1.setAdapter(lvAdapter1);
		xListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The channel id string matches the searchCate of getList1Data, so the detail
				// request goes to the same category the row came from.
				FupinDetailActivity.start(mContext, "1247", data1
						.get(position));
			}
		});

		xListView2 = (ListView) findViewById(R.id.fupin_lv_2);
		lvAdapter2 = new FupinLvAdapter(mContext, data2);
		xListView2.setAdapter(lvAdapter2);
		xListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FupinDetailActivity.start(mContext, "1248", data2
						.get(position));
			}
		});

		xListView3 = (ListView) findViewById(R.id.fupin_lv_3);
		lvAdapter3 = new FupinLvAdapter(mContext, data3);
		xListView3.setAdapter(lvAdapter3);
		xListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FupinDetailActivity.start(mContext, "1249", data3
						.get(position));
			}
		});
	}

	private void getData() {
		// Grid entries are hard-coded pairs of category code and label, in display order. Eight
		// are added, so the grid shows eight cells.
		gvList.add(new FupinClassBean("1236", "基础知识"));
		gvList.add(new FupinClassBean("1237", "政策法规"));
		gvList.add(new FupinClassBean("1238", "文件汇编"));
		gvList.add(new FupinClassBean("1239", "公开数据"));
		gvList.add(new FupinClassBean("1240", "培训视频"));
		gvList.add(new FupinClassBean("1241", "案例方法"));
		gvList.add(new FupinClassBean("1242", "报告公告"));
		gvList.add(new FupinClassBean("1243", "文档模板"));
		// Needed because the adapter was attached while gvList was still empty.
		gvAdapter.notifyDataSetChanged();

		// The three requests are sent one after another without waiting and may complete in any
		// order. Each handler touches only its own list and adapter.
		getList1Data();
		getList2Data();
		getList3Data();
	}

	private void getList1Data() {
		String url = "http://www.search-service.example/sjbdService/hysearch/search?searchType=fpzt&searchCate=1247";
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (content != null && !content.isEmpty()) {
						JSONObject obj = new JSONObject(content);
						data1.addAll(JSON.parseArray(obj.getString("content"),
								FupinListBean.class));
						lvAdapter1.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					LoadingDialog.finishLoading();
				}
			}
		});
	}

	/**
	 * Same flow as getList1Data, with category code 1248 feeding data2 and lvAdapter2.
	 */
	private void getList2Data() {
		String url = "http://www.search-service.example/sjbdService/hysearch/search?searchType=fpzt&searchCate=1248";
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (content != null && !content.isEmpty()) {
						JSONObject obj = new JSONObject(content);
						data2.addAll(JSON.parseArray(obj.getString("content"),
								FupinListBean.class));
						lvAdapter2.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					LoadingDialog.finishLoading();
				}
			}
		});
	}

	/**
	 * Same flow as getList1Data, with category code 1249 feeding data3 and lvAdapter3.
	 */
	private void getList3Data() {
		String url = "http://www.search-service.example/sjbdService/hysearch/search?searchType=fpzt&searchCate=1249";
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (content != null && !content.isEmpty()) {
						JSONObject obj = new JSONObject(content);
						data3.addAll(JSON.parseArray(obj.getString("content"),
								FupinListBean.class));
						lvAdapter3.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					LoadingDialog.finishLoading();
				}
			}
		});
	}

	/**
	 * Handles the top-bar icon and the two more rows. Each opens FupinSecondActivity through its
	 * int overload, which hides the sub-category selector on that screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_img3:
			FupinSecondActivity.start(mContext, 1245);
			break;
		case R.id.more_layout_1:
			// 1247 and 1248 are the same category codes as lists one and two, so each more row
			// opens the paged view of its list.
			FupinSecondActivity.start(mContext, 1247);
			break;
		case R.id.more_layout_2:
			FupinSecondActivity.start(mContext, 1248);
			break;
		default:
			break;
		}
	}
}
