/*
 * Shows all labels fetched from the server in a grid, where taps toggle each label's selected
 * flag, and pre-selects labels whose id matches one passed in by the caller. onCreate copies the
 * passed list, builds the grid in initView and then calls getData, whose callback merges the
 * response into the adapter's backing list. Tapping the done text calls result, which returns the
 * selected labels under the data extra with result code 1234; the back image finishes without
 * setting a result.
 */
package com.evrilix.spaceflight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.TagsAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.LabelBean;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择标签
 */
public class TagsActivity extends AutoLayoutActivity implements OnClickListener {

	private Context mContext;

	private TagsAdapter adapter;

	/**
	 * Backing list of the grid adapter; it holds each fetched label, and their selected flags are
	 * the grid's selection state.
	 */
	private List<LabelBean> data = new ArrayList<LabelBean>();

	/**
	 * Collects the labels returned to the caller; it is filled only in result.
	 */
	private List<LabelBean> resultData = new ArrayList<LabelBean>();

	/**
	 * Labels the caller passed in, read only to pre-select matching ids after the fetch.
	 */
	private List<LabelBean> list = new ArrayList<LabelBean>();

	private AsyncHttpClient client;

	/**
	 * 顶层View
	 */
	private ImageView topBarBackImg;
	private TextView topBarTv2, topBarTv3;

	private GridView gridView;

	public static void start(Activity context, List<LabelBean> list) {
		Intent intent = new Intent(context, TagsActivity.class);
		// The list is sent as a Serializable extra, so the caller must pass a serializable
		// implementation such as ArrayList or this cast throws.
		intent.putExtra("list", (Serializable) list);
		context.startActivityForResult(intent, 1234);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tags);
		mContext = this;

		client = new AsyncHttpClient(mContext);

		if (getIntent().hasExtra("list")) {
			list.addAll((List<LabelBean>) getIntent().getSerializableExtra(
					"list"));
		}

		initView();

		getData();

	}

	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TagsActivity.this.finish();
			}
		});
		topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
		topBarTv2.setText("选择标签");
		topBarTv3 = (TextView) findViewById(R.id.top_bar_tv3);
		topBarTv3.setOnClickListener(this);
		topBarTv3.setText("完成");
		topBarTv3.setVisibility(View.VISIBLE);

		gridView = (GridView) findViewById(R.id.tags_gv);

		adapter = new TagsAdapter(mContext, data);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LabelBean lb = data.get(position);
				// Flips the tapped label's flag, and the adapter refresh redraws its selected
				// state.
				data.get(position).setSelected(!lb.isSelected());
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 获得标签
	 */
	private void getData() {
		LoadingDialog.isLoading(mContext);
		String url = "http://www.portal.example/expertsAnswer/askdata/selectAllLabel.do";
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (content != null) {
						data.addAll(JSON.parseArray(content, LabelBean.class));

						// For each caller-supplied label, every fetched label with an equal id is
						// marked selected; e.g. passing ids 3 and 7 against fetched ids 1 to 10
						// selects two cells. An exception from parsing or from a null id lands in
						// the catch below, which shows the failure toast.
						for (LabelBean lb : list) {
							int j = data.size();
							for (int i = 0; i < j; i++) {
								if (lb.getId().equals(data.get(i).getId())) {
									data.get(i).setSelected(true);
								}
							}
						}

						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.finishLoading();
					Toast.makeText(mContext, "标签加载失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Dismisses the loading dialog when the request ends.
				LoadingDialog.finishLoading();
			}
		});

	}

	private void result() {
		// Clears the flag on each chosen label before adding it, so the returned beans carry
		// selected=false; with nothing selected an empty list is returned.
		for (LabelBean lb : data) {
			if (lb.isSelected()) {
				lb.setSelected(false);
				resultData.add(lb);
			}
		}

		Intent intent = new Intent();
		intent.putExtra("data", (Serializable) resultData);
		setResult(1234, intent);

		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_tv3:
			result();
			break;

		default:
			break;
		}

	}
}
