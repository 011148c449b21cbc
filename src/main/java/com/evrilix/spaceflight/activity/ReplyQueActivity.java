/*
 * Lets the user write a reply of up to 50 characters to a question and submit it with an HTTP GET.
 * The question's id arrives through start. onCreate reads that id, then initView wires the back
 * arrow, the "完成" action and the name toggle. Tapping the action runs postData, which builds the
 * request from the text, the cached user token and the toggle state. On server code 200 the
 * handler broadcasts Constants.REPLY locally and closes the screen, and onFinish hides the loading
 * dialog and re-enables the action in every case.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.customview.rebound.MyToggleButton;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 回复专家提问
 */
public class ReplyQueActivity extends AutoLayoutActivity implements View.OnClickListener {

    private Context mContext;
    /**
     * Question id sent as askId; it stays empty when the launching intent has no "queId" extra.
     */
    private String queId = "";

    private ImageView topBarBackImg;
    private TextView topBarTv2;
    private TextView topBarTv3;

    private EditText editText;
    private MyToggleButton nameTb;

    private AsyncHttpClient client;

    /**
     * Launch helper that sets the "queId" extra onCreate looks for.
     */
    public static void start(Context c, String queId) {
        Intent intent = new Intent(c, ReplyQueActivity.class);
        intent.putExtra("queId", queId);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_que);
        mContext = this;
        client = new AsyncHttpClient(mContext);
        if (getIntent().hasExtra("queId")) {
            queId = getIntent().getStringExtra("queId");
        }
        initView();
    }

    private void initView() {
        topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
        topBarTv2.setText("回复");

        topBarTv3 = (TextView) findViewById(R.id.top_bar_tv3);
        topBarTv3.setOnClickListener(this);
        topBarTv3.setText("完成");
        topBarTv3.setVisibility(View.VISIBLE);

        editText = (EditText) findViewById(R.id.edit);
        editText.setHint("请输入回复内容");

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming re-enters this callback with exactly 50 characters, so the check stops
                // there. Pasting text that reaches 53 characters keeps the first 50, shows the
                // limit toast and moves the cursor to the end, because setText resets the
                // selection.
                if (s.length() > 50) {
                    editText.setText(s.subSequence(0, 50));
                    Toast.makeText(mContext, "最多输入50个字", Toast.LENGTH_SHORT).show();
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        nameTb = (MyToggleButton) findViewById(R.id.name_tb);
        nameTb.setOnClickListener(this);
        // The toggle starts on, which postData sends as name_state "0".
        nameTb.setToggleOn();

    }

    /**
     * 提交回复
     */
    private void postData() {
        String editStr = editText.getText().toString();

        // Only a truly empty string is rejected; text made only of spaces is still submitted.
        if (editStr.isEmpty()) {
            Toast.makeText(mContext, "请填写后提交", Toast.LENGTH_SHORT).show();

        } else {
            // Kept unclickable until onFinish runs, so repeated taps cannot send the reply twice
            // while the request is pending.
            topBarTv3.setClickable(false);
            String url = "http://www.app-server.example/expertsAnswer/answer/replyApp.do"; //回复专家提问

            RequestParams params = new RequestParams();

            String token = new VipUserCache(mContext).getUserToken();

            params.put("coAppName", "app");
            // The session id is the token part before the first underscore: "abc_42" gives "abc",
            // and a token without "_" is sent whole.
            String ssoSessionId = token.split("_")[0];
            params.put("ssoSessionId", ssoSessionId); //ssoSessionId
            // A new random id is generated for every submission.
            String coSessionId = UUID.randomUUID().toString();
            params.put("coSessionId", coSessionId); //coSessionId
            params.put("content", editStr);
            params.put("askId", queId);
            // Toggle on maps to "0" and off maps to "1".
            if (nameTb.isToggleOn()) {
                params.put("name_state", "0");
            } else {
                params.put("name_state", "1");
            }
            LoadingDialog.isLoading(mContext);
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    Log.i("weeeee", String.valueOf(content));
                    if (content != null) {
                        try {
                            JSONObject object = new JSONObject(content);
                            int code = object.optInt("code");
                            // Only code 200 counts as success; a missing code reads as 0 through
                            // optInt and falls into the failure toast.
                            if (code == 200) {
                                Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
                                // Notifies local receivers registered for this action before the
                                // screen closes.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Constants.REPLY));
                                ReplyQueActivity.this.finish();
                            } else {
                                Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
                            LoadingDialog.finishLoading();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    Log.i("weeeee", "ERROR=" + content);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after both success and failure, so the dialog closes and the action
                    // works again even when the server rejects the reply.
                    LoadingDialog.finishLoading();
                    topBarTv3.setClickable(true);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_tv3:
                postData();
                break;
            case R.id.name_tb:
                // The toggle is flipped by hand here; its state is read only when postData builds
                // the request.
                if (nameTb.isToggleOn()) {
                    nameTb.setToggleOff();
                } else {
                    nameTb.setToggleOn();
                }
                break;
        }
    }
}
