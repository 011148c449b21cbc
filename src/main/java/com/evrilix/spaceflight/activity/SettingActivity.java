/*
 * Shows the settings screen and handles each of its actions through one click handler. onCreate
 * reads the saved push flag and the total cache size before initView, because initView writes both
 * into the views. A tap on the push switch flips it and saves the new state. A tap on the cache
 * row clears the cache. The update row fetches a version file and compares it with the installed
 * versionCode. Exit clears the cached user and moves to the login screen.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.UpDataBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.customview.rebound.MyToggleButton;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.DataCleanManager;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.evrilix.spaceflight.utils.PreferenceUtils;
import com.evrilix.spaceflight.utils.UpdateAppManager;

import org.json.JSONObject;

/**
 * 设置界面
 *
 */
public class SettingActivity extends AutoLayoutActivity implements View.OnClickListener {

    private Context mContext;

    // 网络请求
    private AsyncHttpClient client;

    // 返回
    private ImageView backImg;

    private TextView topBarTv;

    // 消息推送开关
    private MyToggleButton switchBtn;

    /**
     * Mirrors the preference stored under Constants.PUSH_MSG and only sets the switch's first
     * state; taps after that read the switch itself, not this field.
     */
    private boolean isPush = true;

    // 清除缓存布局
    private LinearLayout cleanLayout;

    // 缓存大小
    private TextView sizeTv;

    /**
     * Shown as the cache size when DataCleanManager.getTotalCacheSize throws, since the catch
     * leaves this default in place.
     */
    private String size = "0M";

    // 检查更新
    private LinearLayout gengxinLayout;

    // 新版本图标
    private TextView newTv;

    // 意见反馈
    private TextView feedbackTv;

    // 关于
    private TextView aboutTv;

    // 退出按钮
    private Button exitBtn;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mContext = this;
        client = new AsyncHttpClient(mContext);
        // Defaults to true when the preference has never been written, so a fresh install starts
        // with the switch on.
        isPush = PreferenceUtils.getPrefBoolean(mContext, Constants.PUSH_MSG,
                true);
        try {
            size = DataCleanManager.getTotalCacheSize(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fills the versionCode field, falling back to 1 if the package lookup fails.
        getAppVersion();
        initView();
    }

    private void initView() {
        backImg = (ImageView) findViewById(R.id.top_bar_back);
        backImg.setOnClickListener(this);
        topBarTv = (TextView) findViewById(R.id.top_bar_tv1);
        topBarTv.setText("系统设置");
        // 开关及事件处理
        switchBtn = (MyToggleButton) findViewById(R.id.switchBtn);
        // Sets the switch from the stored flag; the switch must exist first, so this runs after
        // findViewById.
        if (isPush) {
            switchBtn.setToggleOn();
        } else {
            switchBtn.setToggleOff();
        }
        switchBtn.setOnClickListener(this);

        // 清除缓存
        cleanLayout = (LinearLayout) findViewById(R.id.layout_qingchu);
        cleanLayout.setOnClickListener(this);
        sizeTv = (TextView) findViewById(R.id.huancun_num_tv);
        sizeTv.setText(size);

        // 检查更新
        gengxinLayout = (LinearLayout) findViewById(R.id.layout_gengxin);
        gengxinLayout.setOnClickListener(this);
        newTv = (TextView) findViewById(R.id.new_tv);
        newTv.setVisibility(View.GONE);

        // 意见反馈
        feedbackTv = (TextView) findViewById(R.id.feedback_tv);
        feedbackTv.setOnClickListener(this);

        // 关于
        aboutTv = (TextView) findViewById(R.id.about_tv);
        aboutTv.setOnClickListener(this);

        // 退出按钮
        exitBtn = (Button) findViewById(R.id.exit_btn);
        exitBtn.setOnClickListener(this);
    }

    /**
     * Uses its own AsyncHttpClient, not the field, and shows the loading dialog. Every response
     * path closes it: each branch of onSuccess, the catch, and onFailure.
     */
    private void getUpDate() {
        AsyncHttpClient client = new AsyncHttpClient(this);
        LoadingDialog.isLoading(mContext);
        String url = "http://www.publisher.example/cmepub/sjyd/version/index.json";
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LoadingDialog.finishLoading();
                try {
                    JSONObject obj = new JSONObject(content);
                    // Only code 100 is handled. Any other code closes the dialog and shows no
                    // message.
                    if (obj.optInt("code") == 100) {
                        UpDataBean bean = JSON.parseObject(
                                obj.getString("data"), UpDataBean.class);
                        PackageInfo packageInfo = getPackageManager()
                                .getPackageInfo(getPackageName(), 0);
                        int appVersionCode = packageInfo.versionCode;
                        // Example: installed versionCode 3 and server version 5 gives 3 < 5, so
                        // the update dialog opens with the server's URL and notes. Equal or higher
                        // installed versions show the no-update toast.
                        if (appVersionCode < bean.getVersion()) {
                            new UpdateAppManager(mContext).showUpDateDialog(
                                    bean.getUpdateurl(), bean.getUpdateinfo());
                        } else {
                            AppUtils.showToast(mContext, "暂无更新");
                        }
                    }
                } catch (Exception e) {
                    // A parse error, a missing "data" key or a failed package lookup all end here
                    // and look to the user like "no update".
                    e.printStackTrace();
                    AppUtils.showToast(mContext, "暂无更新");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LoadingDialog.finishLoading();
                AppUtils.showToast(mContext, "暂无更新");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                finish();
                break;
            case R.id.switchBtn:
                // The handler flips the switch itself and then saves the state it ends in, so the
                // stored flag always matches what is on screen.
                if (switchBtn.isToggleOn()) {
                    switchBtn.setToggleOff();
                } else {
                    switchBtn.setToggleOn();
                }
                PreferenceUtils.setPrefBoolean(mContext, Constants.PUSH_MSG, switchBtn.isToggleOn());
                break;
            case R.id.layout_qingchu:
                // The label is reset only when clearAllCache reports success. On failure the old
                // size stays on screen.
                if (DataCleanManager.clearAllCache(mContext)) {
                    sizeTv.setText("0B");
                }
                break;
            case R.id.layout_gengxin:
                getUpDate();
                break;
            case R.id.feedback_tv:
                // 意见反馈
                FeedbackActivity.start(mContext);
                break;
            case R.id.about_tv:
                // 关于
                AboutActivity.start(mContext);
                break;
            case R.id.exit_btn:
                // 清除个人信息缓存
                new VipUserCache(mContext).clean();
                LoginActivity.start(mContext);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Set by getAppVersion during onCreate; stays 1 if the package lookup throws.
     */
    private int versionCode = 1; // 版本号

    /**
     * 获取app版本号
     *
     * @return 版本号
     */
    private int getAppVersion() {
        // Reads versionCode from PackageManager for this app's own package. Any exception is
        // logged and the current field value is returned.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionCode;
    }

}
