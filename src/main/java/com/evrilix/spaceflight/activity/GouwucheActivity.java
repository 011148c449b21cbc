/*
 * Shows the user's shopping cart as a list where quantities can be changed, items picked for
 * checkout, and items deleted in an edit mode. getData fills the shared data list from the server
 * on resume while the static isRefresh flag is set. The adapter callback built in initView flips
 * each bean's buy or del flag or changes its count, and setNum then recomputes the picked-item
 * count and totals from data. changeCount and delMethod post to the server with the same session
 * parameters as getData. delMethod keeps the remaining items in tempData and copies them into data
 * only after a 200 reply, while isEdit decides whether select-all marks items for deletion or for
 * purchase.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.GouwucheAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.GouwucheBean;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.evrilix.spaceflight.utils.MyDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 购物车
 */
public class GouwucheActivity extends AutoLayoutActivity implements View.OnClickListener {
    private Context mContext;

    /**
     * One client, created in onCreate, is shared by the list, count-change and delete requests.
     */
    private AsyncHttpClient client;

    private ImageView topBarBackImg;
    private TextView topBarTv2;
    private TextView topBarTv3;
    private ListView listView;

    //全选
    private LinearLayout quanxuanLayout, qingdanLayout;
    //合计
    private TextView hejiTv;
    //金额
    private TextView jineTv;
    //结算
    private LinearLayout jiesuanLayout;
    //商品数量
    private TextView numTv;
    private Button delBtn;
    private LinearLayout jineLayout;

    private GouwucheAdapter adapter;
    /**
     * Public and static, so it lives beyond one instance and can be set from outside this class;
     * onResume reloads only while it is true, and only a successful load clears it, so coming back
     * to this screen reuses the shown list unless the flag has been set again.
     */
    public static boolean isRefresh = true;

    /**
     * Passed to the adapter at construction; every change is made in place on this list and
     * followed by notifyDataSetChanged, rather than assigning a new list.
     */
    private List<GouwucheBean> data = new ArrayList<>();
    /**
     * Scratch list shared by jiesuan, where it holds the items picked for purchase, and delMethod,
     * where it holds the items left after deletion; each clears it before filling it.
     */
    private List<GouwucheBean> tempData = new ArrayList<>();
    private MyDialog delDialog;
    /**
     * False means taps pick items for checkout and totals are shown; true means taps mark items
     * for deletion and the delete button is shown.
     */
    private boolean isEdit = false;
    private View emptyView;


    public static void start(Context c) {
        Intent intent = new Intent(c, GouwucheActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gouwuche);
        mContext = this;
        client = new AsyncHttpClient(mContext);
        initView();
        // Set after initView so that the onResume which follows creation always loads the cart.
        isRefresh = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 重新获取购物车列表
        if (isRefresh) {
            getData();
        }
    }

    private void initView() {
        // top bar
        topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBarTv2 = (TextView) findViewById(R.id.top_bar_tv2);
        topBarTv2.setText("购物车");
        //编辑
        topBarTv3 = (TextView) findViewById(R.id.top_bar_tv3);
        topBarTv3.setVisibility(View.VISIBLE);
        topBarTv3.setOnClickListener(this);
        topBarTv3.setText("编辑");

        jineLayout = (LinearLayout) findViewById(R.id.jine_layout);
        //结算
        jiesuanLayout = (LinearLayout) findViewById(R.id.jiesuan_layout);
        jiesuanLayout.setOnClickListener(this);
        //删除
        delBtn = (Button) findViewById(R.id.del_btn);
        delBtn.setOnClickListener(this);

        //清单
        qingdanLayout = (LinearLayout) findViewById(R.id.qingdan_layout);
        qingdanLayout.setOnClickListener(this);
        //全选
        quanxuanLayout = (LinearLayout) findViewById(R.id.quanxuan_layout);
        quanxuanLayout.setOnClickListener(this);

        //合计
        hejiTv = (TextView) findViewById(R.id.heji_tv);
        //金额
        jineTv = (TextView) findViewById(R.id.jine_tv);
        //商品数量
        numTv = (TextView) findViewById(R.id.jiesuan_num_tv);
        listView = (ListView) findViewById(R.id.gouwuche_listview);
        emptyView = findViewById(R.id.empty_view);
        // The adapter reports a tap with the row position and a step: in edit mode any tap toggles
        // deletion, otherwise 0 toggles purchase and a nonzero value is added to the quantity.
        adapter = new GouwucheAdapter(data, mContext, new GouwucheAdapter.OnClick() {
            @Override
            public void click(View v, int position, int num) {
                if (isEdit) {
                    // Any single toggle can break the all-selected state, so both select-all
                    // controls are cleared rather than recomputed.
                    quanxuanLayout.setSelected(false);
                    qingdanLayout.setSelected(false);
                    data.get(position).setDel(!data.get(position).isDel());
                    adapter.notifyDataSetChanged();
                } else {
                    /**
                     * num 等于0表示选中，否则表示数量的增减
                     */
                    if (num == 0) {
                        quanxuanLayout.setSelected(false);
                        qingdanLayout.setSelected(false);
                        data.get(position).setBuy(!data.get(position).isBuy());
                        adapter.notifyDataSetChanged();
                    } else {
                        // With a count of 3 and a step of -1, n becomes 2 and is stored; with a
                        // count of 1, n becomes 0, so the toast shows and the count stays 1.
                        int n = data.get(position).getCount();
                        n += num;
                        if (n < 1) {
                            AppUtils.showToast(mContext, "数量不能小于1");
                        } else {
                            data.get(position).setCount(n);
                            adapter.notifyDataSetChanged();
                        }
                        // Runs in both branches, so after a refused step the unchanged count is
                        // still posted.
                        changeCount(data.get(position).getId(), data.get(position).getCount());
                    }
                    // Only the purchase branch updates totals, because setNum reads the buy flags
                    // and counts and never the del flag.
                    setNum();
                }
            }
        });
        listView.setAdapter(adapter);
    }


    //请求服务器更改用户的购物车中商品数量
    private void changeCount(String id, int count) {
        String url = "https://www.shop.example/app/business/changeCartNum.do";
        RequestParams params = new RequestParams();
        VipUserCache userCache = new VipUserCache(this);
        String token = userCache.getUserToken();
        params.put("coAppName", "app");
        // The session id is the part of the stored token before the first underscore, so a token
        // "abc_123" sends "abc"; a token with no underscore is sent whole.
        String t = token.split("_")[0];
        params.put("ssoSessionId", t);
        // A new random id is generated for every request, in each of the three request methods.
        String uuid = UUID.randomUUID().toString();
        params.put("coSessionId", uuid);
        params.put("cartId", id);
        params.put("count", String.valueOf(count));
        // The loading dialog is closed in both the success and the failure callback; a reply that
        // fails to parse is only printed, with no toast.
        LoadingDialog.isLoading(mContext);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LoadingDialog.finishLoading();
                try {
                    if (content != null) {
                        JSONObject root = new JSONObject(content);
                        int code = root.optInt("code");
                        if (code == 200) {
                            AppUtils.showToast(mContext, "修改成功");
                        } else {
                            AppUtils.showToast(mContext, "修改失败");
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

    /**
     * 获取购物车内容
     */
    private void getData() {
        String url = "https://www.shop.example/app/business/myCartList.do";
        RequestParams params = new RequestParams();
        VipUserCache userCache = new VipUserCache(this);
        String token = userCache.getUserToken();
        params.put("coAppName", "app");
        String t = token.split("_")[0];
        params.put("ssoSessionId", t);
        String uuid = UUID.randomUUID().toString();
        params.put("coSessionId", uuid);
        params.put("type", "0");
        LoadingDialog.isLoading(mContext);
        // Cleared before the request is sent, so the list stays empty while waiting and remains
        // empty if the request fails.
        data.clear();
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                LoadingDialog.finishLoading();
                // This flag is cleared only once a reply with code 200 has been loaded.
                try {
                    Log.i("weadddddd", "商城===" + content);
                    if (content != null) {
                        JSONObject root = new JSONObject(content);
                        int code = root.optInt("code");
                        if (code == 200) {
                            // getString throws if "list" is missing; the catch below turns that
                            // into the error toast and leaves isRefresh set.
                            String json = root.getString("list");
                            data.addAll(JSON.parseArray(json, GouwucheBean.class));
                            // The empty view is attached only after a successful load, so it does
                            // not appear before the data arrives.
                            listView.setEmptyView(emptyView);
                            adapter.notifyDataSetChanged();
                            setNum();
                            isRefresh = false;
                        } else {
                            AppUtils.showToast(mContext, "返回数据出错");
                        }
                    } else {
                        AppUtils.showToast(mContext, "返回数据为null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(mContext, "返回数据出错");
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

    /**
     * 可购买商品为空
     */
    private void showToast() {
        AppUtils.showToast(mContext, "暂无商品");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qingdan_layout:
            case R.id.quanxuan_layout:
                // With nothing in the cart, both select-all controls only show a toast and leave
                // their state unchanged.
                if (data.size() == 0) {
                    showToast();
                    return;
                }

                allSelect();
                setNum();

                break;
            case R.id.jiesuan_layout:
                //跳转至确认订单
                jiesuan();
                break;
            case R.id.del_btn:
                // Built on first use and reused; only the left button is wired here, and it
                // deletes the marked items and closes the dialog.
                if (delDialog == null) {
                    delDialog = new MyDialog(mContext);
                    delDialog.setContent("确定删除选中的商品吗？");
                    delDialog.setLeftText("删除");
                    delDialog.setRightText("取消");
                    delDialog.setLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delMethod();
                            // Runs before the delete reply arrives, so it still counts the old
                            // list; the success handler calls setNum again after replacing data.
                            setNum();
                            delDialog.dismiss();
                        }
                    });
                }
                delDialog.show();
                break;
            case R.id.top_bar_tv3:
                editMethod();
                break;
        }
    }


    /**
     * 设置商品数量及合计金额
     */
    private void setNum() {
        // num counts picked rows, not units: two picked rows with counts 3 and 5 show "(2)".
        int num = 0;
        BigDecimal heji = BigDecimal.ZERO;
        BigDecimal jine = BigDecimal.ZERO;
        for (GouwucheBean bean : data) {
            if (bean.isBuy()) {
                num++;
                double price = bean.getTruePrice();
                int count = bean.getCount();
                // BigDecimal.valueOf goes through the double's decimal string, so a price of 19.9
                // times a count of 3 gives exactly 59.7, and toPlainString prints it without an
                // exponent.
                BigDecimal line = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(count));
                heji = heji.add(line);
                // Both totals receive the same line amounts, so the two labels always show the
                // same figure.
                jine = jine.add(line);
            }
        }
        numTv.setText("(" + num + ")");
        hejiTv.setText("合计：¥" + heji.toPlainString());
        jineTv.setText("金额：¥" + jine.toPlainString());
    }

    /**
     * 确认订单
     */
    private void jiesuan() {
        // Gathers only the beans flagged for purchase, in list order, into tempData, which is then
        // passed on to the order screen.
        tempData.clear();
        for (GouwucheBean bean : data) {
            if (bean.isBuy()) {
                tempData.add(bean);
            }
        }
        if (tempData.size() <= 0) {
            AppUtils.showToast(mContext, "至少选择一个商品");
        } else {
            QuerendingdanActivity.start(mContext, tempData);
        }
    }

    /**
     * 删除选中的商品
     */
    private void delMethod() {
        // tempData starts as a copy of the whole cart, and the marked rows are removed from it, so
        // afterwards it holds exactly the rows to keep.
        StringBuilder sb = new StringBuilder();
        tempData.clear();
        tempData.addAll(data);
        //逆序删除
        for (int i = tempData.size() - 1; i >= 0; i--) {
            GouwucheBean bean = tempData.get(i);
            boolean del = bean.isDel();
            if (del) {
                // Ids are collected back to front, each followed by a comma: with rows a, b and c
                // where a and c are marked, the value sent is "c,a,".
                sb.append(bean.getId()).append(",");
                tempData.remove(i);
            }
        }
        String url = "https://www.shop.example/app/business/deleteCart.do";
        RequestParams params = new RequestParams();
        VipUserCache userCache = new VipUserCache(this);
        String token = userCache.getUserToken();
        params.put("coAppName", "app");
        String t = token.split("_")[0];
        params.put("ssoSessionId", t);
        String uuid = UUID.randomUUID().toString();
        params.put("coSessionId", uuid);
        params.put("cartIds", sb.toString());
        LoadingDialog.isLoading(mContext);
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LoadingDialog.finishLoading();
                try {
                    if (content != null) {
                        JSONObject root = new JSONObject(content);
                        int code = root.optInt("code");
                        if (code == 200) {
                            // The local list changes only after a 200 reply; on any other reply,
                            // or on failure, the marked rows stay on screen.
                            data.clear();
                            data.addAll(tempData);
                            adapter.notifyDataSetChanged();
                            setNum();
                            AppUtils.showToast(mContext, "删除成功");
                        } else {
                            AppUtils.showToast(mContext, "删除失败");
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

    /**
     * 全选
     */
    private void allSelect() {
        // Flips the shared highlight of both select-all controls, and the new state is then
        // applied to every row.
        if (quanxuanLayout.isSelected()) {
            quanxuanLayout.setSelected(false);
            qingdanLayout.setSelected(false);
        } else {
            quanxuanLayout.setSelected(true);
            qingdanLayout.setSelected(true);
        }
        boolean isYes = quanxuanLayout.isSelected();
        // The same control marks all rows for deletion in edit mode and for purchase otherwise,
        // leaving the other flag untouched.
        if (isEdit) {
            for (int i = 0, j = data.size(); i < j; i++) {
                data.get(i).setDel(isYes);
            }
        } else {
            for (int i = 0, j = data.size(); i < j; i++) {
                data.get(i).setBuy(isYes);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 编辑购物车
     */
    private void editMethod() {
        // Switching mode clears the select-all highlight but leaves each row's buy and del flags
        // as they were.
        quanxuanLayout.setSelected(false);
        qingdanLayout.setSelected(false);
        if (!isEdit) {
            isEdit = true;
            topBarTv3.setText("完成");
            jiesuanLayout.setVisibility(View.GONE);
            // INVISIBLE keeps the amount area's space in the bar, while the checkout area is
            // removed with GONE.
            jineLayout.setVisibility(View.INVISIBLE);
            delBtn.setVisibility(View.VISIBLE);
        } else {
            isEdit = false;
            topBarTv3.setText("编辑");
            jiesuanLayout.setVisibility(View.VISIBLE);
            jineLayout.setVisibility(View.VISIBLE);
            delBtn.setVisibility(View.GONE);
        }
        // The adapter is told the new mode so it can change how rows are drawn.
        adapter.setEdit(isEdit);
    }
}
