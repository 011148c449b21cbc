/*
 * Shows one training class: its title, dates, duration and image, its required and elective course
 * lists, and two fragment-backed tabs for the class introduction and the assessment targets.
 * onCreate reads the user name and class id from the intent. getData then posts them, and when the
 * parsed response has status OK, setData fills the views and builds the tab fragments. Until that
 * happens fragmentList is empty, so tapping a tab only changes the tabs' selected state. Tapping a
 * course opens its course detail, and the status text opens the study-progress screen for the same
 * user and class.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.TrainListAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.CurseBean;
import com.evrilix.spaceflight.bean.TrainDetailBean;
import com.evrilix.spaceflight.bean.TraincourseBean;
import com.evrilix.spaceflight.fragment.Fragment1;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 培训班详情
 */
public class TrainClassDetialActivity extends AutoLayoutActivity implements
		OnClickListener {

	private Context mContext;

	private AsyncHttpClient client;

	/**
	 * Both come from the extras set in start.
	 */
	private String userName, trainId;

	/**
	 * 顶层View
	 */
	private ImageView topBarBackImg, img;
	private TextView topBarTv1;

	private TextView detailTv, timeTv, countTv, statusTv, peixunbanTv,
			zhibiaoTv;
	/**
	 * Indicator views that are selected together with their tab texts in showFragment.
	 */
	private View peixunban, zhibiao;

	/** 必修课程 **/
	private ListView mustListView;
	private TrainListAdapter mustAdapter;

	/** 选修课程 **/
	private ListView choiceListView;
	private TrainListAdapter choiceAdapter;

	/**
	 * Backing lists for the two course adapters; setData refills them in place.
	 */
	private List<CurseBean> mustList = new ArrayList<CurseBean>();
	private List<CurseBean> choiceList = new ArrayList<CurseBean>();

	/**
	 * Last parsed detail response; setData reads the header, course lists and counts from it.
	 */
	private TrainDetailBean bean;

	/**
	 * Tab fragments built by setData: index 0 for the introduction and 1 for the assessment
	 * targets.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();

	public static void start(Context context, String userName, String trainId) {
		Intent intent = new Intent(context, TrainClassDetialActivity.class);
		intent.putExtra("userName", userName);
		intent.putExtra("trainId", trainId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_detail);
		mContext = this;

		client = new AsyncHttpClient(mContext);

		// trainId is read only inside this check, so both stay null when the userName extra is
		// absent.
		if (getIntent().hasExtra("userName")) {
			userName = getIntent().getStringExtra("userName");
			trainId = getIntent().getStringExtra("trainId");
		}
		
		initView();

		getData();

	}

	private void initView() {
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TrainClassDetialActivity.this.finish();
			}
		});
		topBarTv1 = (TextView) findViewById(R.id.top_bar_tv1);
		topBarTv1.setText("培训班");

		detailTv = (TextView) findViewById(R.id.train_detail_title_tv);
		detailTv.setFocusable(true);
		detailTv.setFocusableInTouchMode(true);
		detailTv.requestFocus();
		timeTv = (TextView) findViewById(R.id.train_detail_time_tv);
		countTv = (TextView) findViewById(R.id.train_detail_day_tv);
		img = (ImageView) findViewById(R.id.train_detail_img);

		peixunbanTv = (TextView) findViewById(R.id.peixunbanjieshao);
		peixunbanTv.setOnClickListener(this);
		peixunban = findViewById(R.id.peixunban);
		zhibiaoTv = (TextView) findViewById(R.id.kaohezhibiao);
		zhibiaoTv.setOnClickListener(this);
		zhibiao = findViewById(R.id.zhibiao);
		
		statusTv = (TextView) findViewById(R.id.train_detail_status_tv);
		statusTv.setOnClickListener(this);

		mustListView = (ListView) findViewById(R.id.list_1);
		mustAdapter = new TrainListAdapter(mContext, mustList);
		mustListView.setAdapter(mustAdapter);
		mustListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CurseBean bean = mustList.get(position);
				// Both lists open the same course detail screen with the course's exam id and
				// names.
				CourseDetailActivity.start(mContext, bean.getCourseExamId(), bean.getSetAllNames());
			}

		});

		choiceListView = (ListView) findViewById(R.id.list_2);
		choiceAdapter = new TrainListAdapter(mContext, choiceList);
		choiceListView.setAdapter(choiceAdapter);

		choiceListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CurseBean bean = choiceList.get(position);
				CourseDetailActivity.start(mContext, bean.getCourseExamId(), bean.getSetAllNames());
			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.train_detail_status_tv: // 学习完成情况
			// Opens study progress for the same user and class that were passed in the intent.
			TrainClassStudyActivity.start(mContext, userName, trainId);
			break;
		case R.id.peixunbanjieshao: //培训班介绍
			showFragment(0);
			break;
		case R.id.kaohezhibiao://考核指标
			showFragment(1);
			break;

		default:
			break;
		}
	}
	
	private void showFragment(int position) {
		// The size check skips the fragment swap before setData has built the fragments; e.g. with
		// an empty list, showFragment(1) changes only the tab highlight.
		if (fragmentList.size() > position) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment_1, fragmentList.get(position));
			// commitAllowingStateLoss lets the replace go through even after the activity has
			// saved its state, and then the change is not kept in that saved state.
			ft.commitAllowingStateLoss();
		}
		// For position 0 or 1, exactly one tab text and its indicator are selected.
		peixunbanTv.setSelected(0==position);
		peixunban.setSelected(0==position);
		zhibiaoTv.setSelected(1==position);
		zhibiao.setSelected(1==position);
	}

	/**
	 * 获得培训班详情
	 */
	private void getData() {
		LoadingDialog.isLoading(mContext);
		String url = "http://training.portal.example/app/api/train/get_traincrouse_detail_list.do";
		RequestParams params = new RequestParams();
		params.put("user_name", userName);
		params.put("train_id", trainId);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LoadingDialog.finishLoading();
				Log.i("weaddddd", "培训班详情===" + content);
				if (content != null) {
					try {
						bean = JSON.parseObject(content,
								TrainDetailBean.class);
						String state = bean.getStatus();
						// Only an OK status updates the screen. Any other status leaves it
						// unchanged with no message, while a parse error shows a toast.
						if (state != null && !state.isEmpty()
								&& state.equals("OK")) {
							setData();
						}
					} catch (Exception e) {
						e.printStackTrace();
						AppUtils.showToast(mContext, "数据下载错误，请退出重试");
					}
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Log.i("weaddddd", "培训班ERR===" + content);
				LoadingDialog.finishLoading();
				AppUtils.showToast(mContext, "数据下载错误，请退出重试");
			}
		});
	}

	private void setData() {
		TraincourseBean tcBean = bean.getTraincourse();
		detailTv.setText(tcBean.getTrainName());
		timeTv.setText("培训时间：" + tcBean.getTrainBeginDateStr() + " 至 "
				+ tcBean.getTrainEndDateStr());
		countTv.setText("培训时长：持续" + tcBean.getContinueDay() + "天");
		ImageLoader.getInstance().displayImage(tcBean.getTrainImglong(), img);
		
		// Each list is cleared and refilled rather than replaced, and then its adapter is
		// notified.
		choiceList.clear();
		choiceList.addAll(bean.getChoice_pageView());
		choiceAdapter.notifyDataSetChanged();

		mustList.clear();
		mustList.addAll(bean.getMust_pageView());
		mustAdapter.notifyDataSetChanged();

		String intro = tcBean.getTrainIntro();
		int choiceNum = bean.getChoiceCount();
		int mustNum = bean.getMustCount();
		TraincourseBean tBean = bean.getTraincourse();
		// Builds two fragments whose arguments differ only in position, 0 and 1, matching the tab
		// indexes used by onClick.
		for (int i = 0; i < 2; i++) {
			Bundle bundle = new Bundle();
			bundle.putString("str", intro);
			bundle.putInt("choiceNum", choiceNum);
			bundle.putInt("mustNum", mustNum);
			bundle.putSerializable("tBean", tBean);
			bundle.putInt("position", i);
			Fragment1 f1 = new Fragment1();
			f1.setArguments(bundle);
			fragmentList.add(f1);
		}

		// Opens the introduction tab once the fragments exist.
		showFragment(0);
	}

}
