/*
 * Shows one user's study progress in one training class. start() packs the user name and class id
 * into the intent, and onCreate reads them back. onCreate then binds the views in initView and
 * calls getData, which posts both values to the server while a loading dialog is up. When the
 * parsed response carries status "OK", it is kept in bean and setData fills the header texts and
 * refills the two course lists that the adapters were built on. A network failure only closes the
 * dialog; a parse or display error also shows a short toast.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.TrainStudyAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.CurseBean;
import com.evrilix.spaceflight.bean.TrainStudyBean;
import com.evrilix.spaceflight.bean.TraincourseBean;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class TrainClassStudyActivity extends AutoLayoutActivity {
    private Context mContext;
    private AsyncHttpClient client;
    private String userName, trainId;
    /**
     * Latest parsed response; setData reads it directly, so it must be assigned before setData
     * runs.
     */
    private TrainStudyBean bean;

    private TextView topBarTv1,
            titleTv, stutasTv, timeTv, countTv, mustTv, choiceTv;
    private ImageView topBarBackImg;
    private ListView mustListView, choiceListView;
    private TrainStudyAdapter mustAdapter, choiceAdapter;

    /**
     * Backing lists handed to the two adapters in initView; setData changes them in place rather
     * than replacing them, so the adapters keep pointing at the same objects.
     */
    private List<CurseBean> mustList = new ArrayList<CurseBean>(),
            choiceList = new ArrayList<CurseBean>();

    /**
     * The extra keys here must match the ones onCreate reads back.
     */
    public static void start(Context context, String userName, String id) {
        Intent intent = new Intent(context, TrainClassStudyActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("trainId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_study);
        mContext = this;
        client = new AsyncHttpClient(mContext);

        // Only the userName key is checked; trainId is read alongside it, and if the extras are
        // absent both stay null.
        if (getIntent().hasExtra("userName")) {
            userName = getIntent().getStringExtra("userName");
            trainId = getIntent().getStringExtra("trainId");
        }

        // initView has to come first because the response handler in getData writes into the views
        // and adapters it creates.
        initView();

        getData();
    }

    private void initView() {
        topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBarTv1 = (TextView) findViewById(R.id.top_bar_tv1);
        topBarTv1.setText("我的培训/认证");

        titleTv = (TextView) findViewById(R.id.train_study_title_tv);
        titleTv.setFocusable(true);
        titleTv.setFocusableInTouchMode(true);
        titleTv.requestFocus();

        stutasTv = (TextView) findViewById(R.id.train_study_status_tv);

        timeTv = (TextView) findViewById(R.id.time_text);
        countTv = (TextView) findViewById(R.id.total_text);
        mustTv = (TextView) findViewById(R.id.must_text);
        choiceTv = (TextView) findViewById(R.id.choice_text);

        mustListView = (ListView) findViewById(R.id.list_1);
        mustAdapter = new TrainStudyAdapter(mContext, mustList);
        mustListView.setAdapter(mustAdapter);

        choiceListView = (ListView) findViewById(R.id.list_2);
        choiceAdapter = new TrainStudyAdapter(mContext, choiceList);
        choiceListView.setAdapter(choiceAdapter);
    }

    private void getData() {
        LoadingDialog.isLoading(mContext);
        String url = "http://train.example/app/api/train/get_traincourse_study_list.do";
        RequestParams params = new RequestParams();
        params.put("user_name", userName);
        params.put("train_id", trainId);
        // The callbacks below run after the request completes, so the loading dialog stays visible
        // until one of them closes it.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LoadingDialog.finishLoading();
                if (content != null) {
                    Log.i("weaddddd", "培训班===" + content);
                    try {
                        // Any exception from parsing or from setData, such as a missing
                        // traincourse object, lands in the catch below and shows the load-failure
                        // toast.
                        bean = JSON.parseObject(content, TrainStudyBean.class);
                        String state = bean.getStatus();
                        // Only an exact "OK" status refreshes the screen; any other status leaves
                        // the views as they were, with no message.
                        if (state != null && !state.isEmpty()
                                && state.equals("OK")) {
                            setData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LoadingDialog.finishLoading();
                        Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Failure only dismisses the dialog; the screen keeps its empty initial content.
                LoadingDialog.finishLoading();
            }
        });
    }

    private void setData() {
        TraincourseBean tcBean = bean.getTraincourse();
        titleTv.setText("“" + tcBean.getTrainName() + "”");

        int mustNum = tcBean.getMustNum();
        int choiceNum = tcBean.getChoiseNum();
        int mustTarget = tcBean.getMustTarget();
        int choiceTarget = tcBean.getChoiseTarget();
        String isFinish = "尚未通过";
        // Required and elective counts are pooled, e.g. 3 required plus 1 elective passed against
        // targets 2 and 2 gives 4 >= 4, so it shows as passed even though electives alone fall
        // short.
        if ((mustNum + choiceNum) >= (mustTarget + choiceTarget)) isFinish = "已通过";
        // Html.fromHtml turns the font tag into a colored span, so only the status word is drawn
        // in red.
        stutasTv.setText(Html.fromHtml("培训班状态为:<font color='#E81F18'>"
                + isFinish + "</font>"));

        timeTv.setText("培训时间：" + tcBean.getTrainBeginDateStr() + " 至 "
                + tcBean.getTrainEndDateStr());
        // The total comes from the response's own totalTrainTarget field, not from adding the two
        // targets.
        countTv.setText(Html.fromHtml("总门数:<font color='#E81F18'>"
                + bean.getTotalTrainTarget() + "</font>门"));
        mustTv.setText(Html.fromHtml("必修内容指标:通过<font color='#E81F18'>" + mustNum
                + "</font>门/要求<font color='#E81F18'>" + mustTarget + "</font>门"));
        choiceTv.setText(Html.fromHtml("选修内容指标:通过<font color='#E81F18'>"
                + choiceNum + "</font>门/要求<font color='#E81F18'>" + choiceTarget
                + "</font>门"));

        // Clearing before addAll keeps repeated loads from appending duplicates, and
        // notifyDataSetChanged makes the ListView redraw from the refilled list.
        choiceList.clear();
        choiceList.addAll(bean.getChoiceTrainTargetList());
        choiceAdapter.notifyDataSetChanged();


        mustList.clear();
        mustList.addAll(bean.getMustTrainTargetList());
        mustAdapter.notifyDataSetChanged();
    }
}
