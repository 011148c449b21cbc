/*
 * Shows the full detail of one order and lets the user pay for it, cancel it or delete it. start
 * puts a MineDingdanBean summary into the intent, and onCreate reads it back. initView binds the
 * views and the goods list, then getData posts the order id with session parameters, parses the
 * reply's "list" into dddBean, and calls setData to fill the screen. Taps route through onClick:
 * pay hands the summary bean to PayActivity, while cancelData and delData post to the server. On a
 * reply code of 200 both send the local broadcast "DEL_SUCCESS" and close the screen. The intent
 * bean drives the detail fetch, cancel and pay; the fetched dddBean drives display and delete.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.DingDanDetailBean;
import com.evrilix.spaceflight.bean.MineDingdanBean;
import com.evrilix.spaceflight.customview.recycler.MyAdapter;
import com.evrilix.spaceflight.customview.recycler.MyItemDecoration;
import com.evrilix.spaceflight.customview.recycler.MyRecyclerView;
import com.evrilix.spaceflight.customview.recycler.MyViewHolder;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.evrilix.spaceflight.utils.MyDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class DingdanDetailActivity extends AutoLayoutActivity implements View.OnClickListener {
    private Context mContext;
    private AsyncHttpClient client;
    private ImageView topBarBackImg;
    private TextView topBarTv2;
    private TextView ddhaoTv;     //订单号
    private TextView stateTv;    //付款状态
    private RelativeLayout jinduLayout;
    private TextView yonghumingTv;    //用户名
    private TextView addressTv;     //地址
    private TextView sendTypeTv;    //配送方式
    private TextView fapiaoTv;      //发票种类
    private TextView taiTouTv;       //抬头
    private TextView nsrTv;      //纳税人识别号
    private TextView phoneTv;
    private TextView zongeTv;   //总价格
    private TextView yunfeiTv;  //运费
    private TextView shifufeiTv;    //实付款
    private TextView timeTv;    //下单时间
    private TextView delTv;
    private RelativeLayout daizhifuLayout;
    private TextView cancelTv;
    private TextView payTv;
    private MyRecyclerView mRecyclerView;
    /**
     * Built in initView over goodsList; setData appends to goodsList and then calls
     * notifyDataSetChanged on this adapter, so the list field is filled in place and never
     * reassigned.
     */
    private MyAdapter<DingDanDetailBean.GoodsListBean> mAdapter;
    private List<DingDanDetailBean.GoodsListBean> goodsList = new ArrayList<>();
    /**
     * Created on the first delete tap and kept, so later taps reuse the same confirm dialog and
     * its listeners.
     */
    private MyDialog mDialog;
    /**
     * Order summary taken from the intent extra; it stays null when the extra is absent, and then
     * getData and cancelData send nothing.
     */
    private MineDingdanBean bean;
    private LinearLayout ll_fp_info;
    private RelativeLayout bottomLayout;
    /**
     * Status code from the last detail reply, used by the switch in setData to choose the label
     * and which buttons show.
     */
    private int state;

    /**
     * Opens the detail screen for one order. It then finishes QuerendingdanActivity.mActivity when
     * that static is set, so that screen is dropped from the back stack and pressing back here
     * does not return to it.
     */
    public static void start(Context c, MineDingdanBean bean) {
        Intent intent = new Intent(c, DingdanDetailActivity.class);
        intent.putExtra("bean", bean);
        c.startActivity(intent);
        if (QuerendingdanActivity.mActivity != null) {
            QuerendingdanActivity.mActivity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dd_detail);
        mContext = this;
        client = new AsyncHttpClient(mContext);
        // Checking hasExtra first avoids the cast when the activity was opened without a bean.
        if (getIntent().hasExtra("bean")) {
            bean = (MineDingdanBean) getIntent().getSerializableExtra("bean");
        }
        initView();
        // Runs after initView because the reply callback writes straight into the bound views and
        // the adapter.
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
        topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
        topBarTv2.setText("订单详情");
        ddhaoTv = (TextView) findViewById(R.id.dd_detail_ddhao_tv);
        stateTv = (TextView) findViewById(R.id.dd_detail_state_tv);
        jinduLayout = (RelativeLayout) findViewById(R.id.dd_detail_jindu_layout);
        jinduLayout.setOnClickListener(this);
        yonghumingTv = (TextView) findViewById(R.id.dd_detail_yonghuming_tv);
        addressTv = (TextView) findViewById(R.id.dd_detail_address_tv);
        sendTypeTv = (TextView) findViewById(R.id.dd_detail_sendtype_tv);
        fapiaoTv = (TextView) findViewById(R.id.dd_detail_fapiao_tv);
        ll_fp_info = (LinearLayout) findViewById(R.id.ll_fp_info);
        taiTouTv = (TextView) findViewById(R.id.dd_detail_tt_tv);
        nsrTv = (TextView) findViewById(R.id.dd_detail_nsr_tv);
        phoneTv = (TextView) findViewById(R.id.dd_detail_phone_tv);
        zongeTv = (TextView) findViewById(R.id.dd_detail_zonge_tv);
        yunfeiTv = (TextView) findViewById(R.id.dd_detail_yunfei_tv);
        shifufeiTv = (TextView) findViewById(R.id.dd_detail_shifufei_tv);
        timeTv = (TextView) findViewById(R.id.dd_detail_time_tv);
        delTv = (TextView) findViewById(R.id.dd_detail_del_tv);
        delTv.setOnClickListener(this);
        daizhifuLayout = (RelativeLayout) findViewById(R.id.daizhifu_layout);
        cancelTv = (TextView) findViewById(R.id.dd_detail_cancel_tv);
        cancelTv.setOnClickListener(this);
        payTv = (TextView) findViewById(R.id.dd_detail_pay_tv);
        payTv.setOnClickListener(this);

        mRecyclerView = (MyRecyclerView) findViewById(R.id.dd_detail_recycler);
        // Returning false from canScrollVertically stops the recycler from scrolling its own items
        // vertically.
        LinearLayoutManager llm = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(llm);
        MyItemDecoration mtd = new MyItemDecoration(10, 0);
        mRecyclerView.addItemDecoration(mtd);

        // Each row shows the title, "数量：" plus the buy count, the total price behind a "¥" sign,
        // and the thumbnail, which Universal Image Loader loads from its URL.
        mAdapter = new MyAdapter<DingDanDetailBean.GoodsListBean>(mContext, R.layout.item_dd_detail_ddd, goodsList) {
            @Override
            public void convert(MyViewHolder holder, DingDanDetailBean.GoodsListBean t) {
                super.convert(holder, t);
                holder.setText(R.id.item_dd_detail_ddd_title_Tv, t.getTitle());
                holder.setText(R.id.item_dd_detail_ddd_num_Tv, "数量：" + t.getBuyNumber());
                holder.setText(R.id.item_dd_detail_ddd_price_tv, "¥" + t.getTotalPrice());
                ImageView img = (ImageView) holder.getView(R.id.item_dd_detail_ddd_img);
                ImageLoader.getInstance().displayImage(t.getThumbImg(), img);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        // Starts in its layout state; setData shows or hides it together with the pay/cancel bar
        // and the delete button per order status.
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dd_detail_del_tv:
                // The dialog is set up only once. Its left button, "删除", deletes the order and
                // then closes; its right button, "取消", just closes.
                if (mDialog == null) {
                    mDialog = new MyDialog(mContext);
                    mDialog.setContent("是否删除该订单？");
                    mDialog.setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delData();
                            mDialog.dismiss();
                        }
                    });
                    mDialog.setLeftText("删除");
                    mDialog.setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                    mDialog.setRightText("取消");
                }
                mDialog.show();
                break;
            // Unlike delete, cancel asks for no confirmation and sends the request at once.
            case R.id.dd_detail_cancel_tv:		//取消订单
                cancelData();
                break;
            case R.id.dd_detail_pay_tv:
                // Passes the intent's summary bean, not the fetched detail, to the payment screen.
                PayActivity.start(this, bean);
                break;
        }
    }

    // 取消订单
    private void cancelData() {
        // With no bean nothing happens: no request and no loading dialog.
        if (bean != null) {
            String url = "https://www.spaceshop.example/app/business/cancelOrder.do";
            RequestParams params = new RequestParams();
            String token = new VipUserCache(this).getUserToken();
            params.put("coAppName", "app");
            // The SSO session id is the token up to its first underscore. For example, "abc_123"
            // gives "abc", and a token with no underscore is sent whole.
            String t = token.split("_")[0];
            params.put("ssoSessionId", t);
            // A new random UUID is made for every request, so no two calls share a coSessionId.
            String uuid = UUID.randomUUID().toString();
            params.put("coSessionId", uuid);
            params.put("id", bean.getId());
            // The loading dialog opens before posting; both onSuccess and onFailure close it
            // before doing anything else.
            LoadingDialog.isLoading(mContext);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    LoadingDialog.finishLoading();
                    try {
                        Log.i("weaddddd", String.valueOf(content));
                        if (content != null) {
                            JSONObject obj = new JSONObject(content);
                            int code = obj.optInt("code");
                            // The server's "info" text is toasted for every reply, success or not;
                            // only code 200 goes on to notify and close.
                            AppUtils.showToast(mContext, obj.optString("info"));
                            if (code == 200) {
                                // Sends the same broadcast action as delData, so listeners hear a
                                // cancel and a delete the same way, and the screen closes after
                                // it.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("DEL_SUCCESS"));
                                finish();
                            }
                        } else {
                            AppUtils.showToast(mContext, "返回数据为null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Network or HTTP failure: the loading dialog closes, a generic connection-error
                // toast shows, and the body is logged.
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LoadingDialog.finishLoading();
                    AppUtils.showToast(mContext, "连接出错，请联系开发人员或重试");
                    Log.i("ERROR", "ERROR=" + content);
                }
            });
        }
    }

    /**
     * Full order detail from the server. It is set only by a code-200 reply in getData, then read
     * by setData for display and by delData for the order id.
     */
    private DingDanDetailBean dddBean;

    /**
     * Fetches the order detail for bean's id with the same session parameters as cancel and
     * delete. getData is called only from onCreate, so each activity instance fetches once.
     */
    private void getData() {
        if (bean != null) {
            String url = "https://www.spaceshop.example/app/business/orderDetail.do";
            RequestParams params = new RequestParams();
            String token = new VipUserCache(this).getUserToken();
            params.put("coAppName", "app");
            String t = token.split("_")[0];
            params.put("ssoSessionId", t);
            String uuid = UUID.randomUUID().toString();
            params.put("coSessionId", uuid);
            params.put("id", bean.getId());
            LoadingDialog.isLoading(mContext);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    LoadingDialog.finishLoading();
                    try {
                        Log.i("weaddddd", String.valueOf(content));
                        if (content != null) {
                            JSONObject obj = new JSONObject(content);
                            // A reply with any code other than 200 shows no message and leaves the
                            // screen with its layout defaults.
                            if (obj.optInt("code") == 200) {
                                // getString throws when "list" is missing; the catch below
                                // swallows it, so dddBean stays unset and setData is not called.
                                String json = obj.getString("list");
                                dddBean = JSON.parseObject(json, DingDanDetailBean.class);
                                setData();
                            }
                        } else {
                            AppUtils.showToast(mContext, "返回数据为null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    LoadingDialog.finishLoading();
                    AppUtils.showToast(mContext, "连接出错，请联系开发人员或重试");
                    Log.i("ERROR", "ERROR=" + content);
                }
            });
        }
    }

    /**
     * Fills every view from dddBean and does nothing while it is null. The status switch runs
     * first, then receiver, delivery, invoice, amounts, time and goods.
     */
    private void setData() {
        if (dddBean != null) {
            ddhaoTv.setText("订单号：" + dddBean.getCode());
            state = dddBean.getState();
            // Only codes 3, 5, 8, 9 and 10 are handled; any other value leaves the label and
            // button visibility as the layout set them. Code 3 shows a red "待付款" with the
            // pay/cancel bar. Codes 5, 8 and 9 hide all actions. Code 10 shows the bottom bar with
            // only the delete button, because the pay/cancel bar is hidden.
            switch (state) {
                case 3:
                    stateTv.setTextColor(mContext.getResources().getColor(R.color.red));
                    stateTv.setText("待付款");
                    delTv.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    daizhifuLayout.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    stateTv.setTextColor(mContext.getResources().getColor(R.color.color_9));
                    stateTv.setText("已支付");
                    delTv.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    daizhifuLayout.setVisibility(View.GONE);
                    break;
                case 8:
                    stateTv.setTextColor(mContext.getResources().getColor(R.color.color_9));
                    stateTv.setText("待收货");
                    delTv.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    daizhifuLayout.setVisibility(View.GONE);
                    break;
                case 9:
                    stateTv.setTextColor(mContext.getResources().getColor(R.color.color_9));
                    stateTv.setText("已完成");
                    delTv.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    daizhifuLayout.setVisibility(View.GONE);
                    break;
                case 10:
                    stateTv.setTextColor(mContext.getResources().getColor(R.color.color_9));
                    stateTv.setText("已取消");
                    delTv.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    daizhifuLayout.setVisibility(View.GONE);
                    break;
            }

            DingDanDetailBean.ReceiverBean receiver = dddBean.getReceiver();
            // A missing receiver leaves the name, phone and address views untouched rather than
            // showing "null".
            if (receiver != null) {
                // Name and mobile share one line, joined by a single space, e.g. "Li 138…" style
                // output from the two fields.
                yonghumingTv.setText(receiver.getRcverName() + " " + receiver.getRcverMobile());
                addressTv.setText(receiver.getRcverAddress());
            }
            DingDanDetailBean.SendWayBean sendWayBean = dddBean.getSendWay();
            if (sendWayBean != null) {
                sendTypeTv.setText(sendWayBean.getSendCorpName());
            }
            DingDanDetailBean.Bill bill = dddBean.getBill();
            // Without a bill the detail block (title, taxpayer number, phone) is hidden and the
            // invoice type reads "无需发票".
            if (bill == null) {
                ll_fp_info.setVisibility(View.GONE);
                fapiaoTv.setText("无需发票");
            } else {
                ll_fp_info.setVisibility(View.VISIBLE);
                // The type string is compared as "1".."4". Calling equals on the literal keeps a
                // null type from throwing, and any other value leaves the invoice type view
                // unchanged.
                if ("1".equals(bill.getBillType())) {
                    fapiaoTv.setText("普通发票");
                } else if ("2".equals(bill.getBillType())) {
                    fapiaoTv.setText("增值税专用发票");
                } else if ("3".equals(bill.getBillType())) {
                    fapiaoTv.setText("定额发票");
                } else if ("4".equals(bill.getBillType())) {
                    fapiaoTv.setText("电子发票");
                }
                String taiTou = bill.getBullName();
                String narNum = bill.getTaxpayeridentificationnumber();
                String mobile = bill.getMobile();
                // Empty or missing invoice fields are skipped, so the view keeps its layout text
                // instead of being blanked.
                if (!StringUtils.isEmpty(taiTou)) {
                    taiTouTv.setText(taiTou);
                }
                if (!StringUtils.isEmpty(narNum)) {
                    nsrTv.setText(narNum);
                }
                if (!StringUtils.isEmpty(mobile)) {
                    phoneTv.setText(mobile);
                }
            }

            // Amounts are shown as the server sends them behind a "¥" sign, with no rounding or
            // formatting here.
            zongeTv.setText("¥" + dddBean.getGoodsTotalPrice());
            yunfeiTv.setText("¥" + dddBean.getFreight());
            shifufeiTv.setText("¥" + dddBean.getTotalAmt());
            timeTv.setText(AppUtils.formatTime(dddBean.getCreateDate()));
            // addAll appends to the adapter's list, so calling setData twice would show every item
            // twice; getData runs once per screen, which keeps it at one copy.
            goodsList.addAll(dddBean.getGoodsList());
            mAdapter.notifyDataSetChanged();
        }
    }

    // 删除订单
    private void delData() {
        // Deletes the order using the fetched detail's id rather than the intent bean's. The
        // request, loading dialog and reply handling match cancelData.
        String url = "https://www.spaceshop.example/app/business/delOrder.do";
        RequestParams params = new RequestParams();
        String token = new VipUserCache(this).getUserToken();
        params.put("coAppName", "app");
        String t = token.split("_")[0];
        params.put("ssoSessionId", t);
        String uuid = UUID.randomUUID().toString();
        params.put("coSessionId", uuid);
        params.put("id", dddBean.getId());
        LoadingDialog.isLoading(mContext);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                LoadingDialog.finishLoading();
                try {
                    Log.i("weaddddd", String.valueOf(content));
                    if (content != null) {
                        JSONObject obj = new JSONObject(content);
                        int code = obj.optInt("code");
                        AppUtils.showToast(mContext, obj.optString("info"));
                        if (code == 200) {
                            // On success it sends the same "DEL_SUCCESS" broadcast as cancel and
                            // closes the screen; a failure code only shows the server's "info"
                            // toast.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("DEL_SUCCESS"));
                            finish();
                        }
                    } else {
                        AppUtils.showToast(mContext, "返回数据为null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LoadingDialog.finishLoading();
                AppUtils.showToast(mContext, "连接出错，请联系开发人员或重试");
                Log.i("ERROR", "ERROR=" + content);
            }
        });
    }
}
