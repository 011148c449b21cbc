/*
 * Shows a paged, pull-to-refresh list of topic items for the one category code held in id. The
 * screen can be opened with a FupinClassBean, which loads its first sub-category and lets the user
 * pick other sub-categories from a popup under the title bar. It can also be opened with a bare
 * int id, which hides that selector. getData builds the request from id and page and clears the
 * list on page 1. Its handler appends results and turns load-more on or off by comparing the item
 * count with the total from the first page. isLoading keeps load-more from sending overlapping
 * page requests.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.FupinLvAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.FupinClassBean;
import com.evrilix.spaceflight.bean.FupinListBean;
import com.evrilix.spaceflight.bean.YibaoChildClassBean;
import com.evrilix.spaceflight.customview.XCFlowLayout;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 扶贫专题二级页
 */
public class FupinSecondActivity extends AutoLayoutActivity implements
		View.OnClickListener {

	private Context mContext;
	/**
	 * Sub-categories of bean. Its order matches childStr, so an index picked in the popup selects
	 * the entry at the same position here.
	 */
	private List<YibaoChildClassBean> childBean;
	private AsyncHttpClient client;
	private FupinClassBean bean;

	// top bar
	private ImageView topBarBackImg;
	private TextView topBarTv2;

	private RelativeLayout titleLayout;
	private PopupWindow mPopupWindow;
	private TextView titleTv;

	private XListView xListView;
	private FupinLvAdapter lvAdapter;
	// 列表显示内容
	private List<FupinListBean> data = new ArrayList<FupinListBean>();
	/**
	 * Labels for the popup tags, filled once from childBean in initPopup.
	 */
	private List<String> childStr = new ArrayList<String>();

	// 当前tag的id
	private long id = 0;
	// 当前页
	private int page = 1, countNum = -1;
	/**
	 * Set when load-more starts a request and cleared in both the success and failure handlers. In
	 * countNum, -1 means the total for the current category is not yet known.
	 */
	private boolean isLoading = false;

	public static void start(Context c, FupinClassBean bean) {
		Intent intent = new Intent(c, FupinSecondActivity.class);
		intent.putExtra("bean", bean);
		c.startActivity(intent);
	}

	public static void start(Context c, int id) {
		Intent intent = new Intent(c, FupinSecondActivity.class);
		intent.putExtra("id", id);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fupin_second);
		mContext = this;
		client = new AsyncHttpClient(mContext);

		// The bean is read before initView because initView picks the first category from it and
		// starts the first request.
		if (getIntent().hasExtra("bean")) {
			bean = (FupinClassBean) getIntent().getSerializableExtra("bean");
		}

		initView();

		// The int path runs after initView because it needs titleLayout and topBarTv2. With no
		// bean, initView fetched nothing, so getData is called here.
		if (getIntent().hasExtra("id")) {
			id = getIntent().getIntExtra("id", 0);
			titleLayout.setVisibility(View.GONE);
			topBarTv2.setText("资源库");
			getData();
		}
	}

	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FupinSecondActivity.this.finish();
			}
		});

		topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);

		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		titleLayout.setOnClickListener(this);

		titleTv = (TextView) findViewById(R.id.title_tv);

		xListView = (XListView) findViewById(R.id.listView);
		lvAdapter = new FupinLvAdapter(mContext, data);
		xListView.setAdapter(lvAdapter);
		xListView.setFooterDividersEnabled(false);
		xListView.setHeaderDividersEnabled(false);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and disables load-more until the first page reports
				// how many items exist.
				page = 1;
				data.clear();
				xListView.setPullLoadEnable(false);
				getData();
			}

			@Override
			public void onLoadMore() {
				// Skips the call while a page request is pending, so repeated load-more triggers
				// don't advance page twice.
				if (!isLoading) {
					isLoading = true;
					page++;
					getData();
				}
			}
		});

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is shifted down by one before indexing, so position 1 opens
				// data[0]. With a bean, the channel id passed is the bean's own id even when a
				// sub-category is selected; otherwise it is the numeric id this screen was started
				// with.
				if (bean != null)
					FupinDetailActivity.start(mContext,
							String.valueOf(bean.getId()), data.get(position - 1));
				else
					FupinDetailActivity.start(mContext,
							String.valueOf(FupinSecondActivity.this.id),
							data.get(position - 1));
			}
		});

		if (bean != null) {
			childBean = bean.getSonsCategory();
			topBarTv2.setText(bean.getName());
			// There are three cases. A non-empty sub-category list loads its first entry and keeps
			// the selector. An empty list loads nothing. A null list hides the selector and loads
			// the bean's own id.
			if (childBean != null) {
				if (childBean.size() > 0) {
					id = childBean.get(0).getId();
					titleTv.setText(childBean.get(0).getName());
					getData();
				}
			} else {
				titleLayout.setVisibility(View.GONE);
				id = Long.valueOf(bean.getId());
				getData();
			}
		}
	}

	private void initPopup() {
		// Called only while mPopupWindow is null, so childStr is filled once and not duplicated on
		// later clicks.
		for (YibaoChildClassBean b : childBean) {
			childStr.add(b.getName());
		}
		RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.pop_tags_layout_1, null);
		// Tapping the popup's background closes it.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		XCFlowLayout popTagsLayout = (XCFlowLayout) v.findViewById(R.id.layout);
		popTagsLayout.setData(childStr, R.layout.pop_yibao,
				new XCFlowLayout.OnItemClickListener() {
					@Override
					public void onClick(View view, int index) {
						mPopupWindow.dismiss();
						id = childBean.get(index).getId();
						titleTv.setText(childBean.get(index).getName());
						// Choosing a tag switches id, updates the title and restarts at page 1,
						// which makes getData clear the previous tag's items.
						page = 1;
						getData();
					}
				});
		mPopupWindow = new PopupWindow(v,
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT, true);
		// Clears the selected state that onClick sets when it shows the popup.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				titleLayout.setSelected(false);
			}
		});
	}

	private void getData() {
		LoadingDialog.isLoading(mContext);
		String url = "http://www.search-service.example/sjbdService/hysearch/search?searchType=fpzt&searchCate="
				+ id + "&page=" + page;
		// Page 1 starts a new result set: the items and the cached total are cleared and the list
		// is redrawn before the request goes out.
		if (page == 1) {
			data.clear();
			countNum = -1;
			lvAdapter.notifyDataSetChanged();
		}
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (content != null && !content.isEmpty()) {
						JSONObject obj = new JSONObject(content);
						// totalElements is stored only from the first response after a reset. For
						// example, with totalElements 25, load-more stays on until data holds 25
						// items and is then turned off.
						if (countNum < 0)
							countNum = obj.getInt("totalElements");

						data.addAll(JSON.parseArray(obj.getString("content"),
								FupinListBean.class));
						lvAdapter.notifyDataSetChanged();
						if (data.size() == countNum)
							xListView.setPullLoadEnable(false);
						else
							xListView.setPullLoadEnable(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after parse errors too, so a bad page still ends the loading state,
					// stops the list animation and closes the dialog.
					isLoading = false;
					xListView.stopAnim();
					LoadingDialog.finishLoading();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				isLoading = false;
				xListView.stopAnim();
				LoadingDialog.finishLoading();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout:
			if (mPopupWindow == null)
				initPopup();
			mPopupWindow.showAsDropDown(titleLayout);
			titleLayout.setSelected(true);
			break;

		default:
			break;
		}
	}
}
