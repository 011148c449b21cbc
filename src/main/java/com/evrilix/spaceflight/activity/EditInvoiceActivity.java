/*
 * Lets the user pick an invoice type from a horizontal strip and, for ordinary, VAT special and
 * electronic invoices, pick one saved invoice header, then returns that choice to the activity
 * that launched this screen. On each resume, getData fetches all saved headers from the server
 * into fpListList and splits them by numeric type into three sub-lists, each shown by its own
 * adapter. delFapiao deletes one header on the server and then rebuilds the same sub-lists
 * locally, with no new fetch. A tap on the strip stores the type code and calls setVisibility,
 * which shows only the section for that type. A single listPosition field holds the selected row
 * of whichever sub-list is current, so every type change, reload or delete resets it to -1.
 */
package com.evrilix.spaceflight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.FapiaoListBean;
import com.evrilix.spaceflight.bean.FapiaoTypeBean;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 编辑发票信息
 */
public class EditInvoiceActivity extends AutoLayoutActivity implements View.OnClickListener{

    /**
     * Opens this screen with request code 1230. The confirm button finishes it with result code 12
     * and an Intent carrying "resultCode" and, when a row is selected, "resultBean".
     */
    public static void start(Activity c){
        Intent intent = new Intent(c, EditInvoiceActivity.class);
        c.startActivityForResult(intent, 1230);
    }

    /**
     * Holds the activity itself. It is set in onCreate before the HTTP client, the adapters and
     * the dialogs use it.
     */
    private Context mContext;

    private ImageView topBarBackImg;
    private TextView topBarTv2;


    /**
     * Section for fixed-amount invoices. setVisibility shows it only for type "3", and tapping it
     * opens FapiaoYangzhangActivity.
     */
    private RelativeLayout dingeLayout;

    private LinearLayout dianziLayout;

    private LinearLayout putongLayout;

    private LinearLayout zengzhiLayout;

    private MyRecyclerView mRecyclerView1;
    private MyAdapter<FapiaoTypeBean> mAdapter1;
    /**
     * Strip entries in display order. This order differs from the type codes (position 1 holds
     * type "4"), so typePostition and type are kept as two separate fields.
     */
    private List<FapiaoTypeBean> fpTypeList = new ArrayList<>();

    /**
     * Index into fpTypeList that the strip draws as selected. It starts at 0, the no-invoice
     * entry, which matches the initial type "0".
     */
    private int typePostition = 0;
    /**
     * Type code sent back as "resultCode". It also decides which section is visible and which
     * sub-list listPosition indexes.
     */
    private String type = "0";



    private MyRecyclerView mRecyclerView2;
    private MyAdapter<FapiaoListBean> mAdapter2;
    private RelativeLayout newBtn;
    /**
     * All headers from the last successful fetch. A delete rebuilds the three sub-lists from this
     * list instead of requesting them again.
     */
    private List<FapiaoListBean> fpListList = new ArrayList<>();
    /**
     * Headers whose numeric type is 1; this list is the data source of mAdapter2.
     */
    private List<FapiaoListBean> fpGerenList = new ArrayList<>();
    /**
     * Selected row within the sub-list of the current type, or -1 for none. mAdapter2, mAdapter3
     * and mAdapter4 all share it, so a value set in one list would also highlight the same index
     * in the others.
     */
    private int listPosition = -1;


    private MyRecyclerView mRecyclerView3;
    private MyAdapter<FapiaoListBean> mAdapter3;
    private RelativeLayout newZengzhiLayout;
    private List<FapiaoListBean> fpZengzhiList = new ArrayList<>();

    private MyRecyclerView mRecyclerView4;
    private MyAdapter<FapiaoListBean> mAdapter4;
    private RelativeLayout newDianZiLayout;
    private List<FapiaoListBean> fpDianZiList = new ArrayList<>();

    private Button okBtn;

    /**
     * Created in onCreate and used by both getData and delFapiao.
     */
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_invoice);
        mContext = this;
        client = new AsyncHttpClient(mContext);
        // initView must run after setContentView because every view it looks up comes from that
        // layout.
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
        topBarTv2.setText("设置发票信息");
        dingeLayout = (RelativeLayout) findViewById(R.id.type_3_layout);
        dingeLayout.setOnClickListener(this);




        dianziLayout = (LinearLayout) findViewById(R.id.edit_invoice_dianzi_layout);
        putongLayout = (LinearLayout) findViewById(R.id.edit_invoice_putong_layout);
        zengzhiLayout = (LinearLayout) findViewById(R.id.edit_invoice_zengzhi_layout);

        mRecyclerView1 = (MyRecyclerView) findViewById(R.id.edit_invoice_recycler1);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView1.setLayoutManager(llm);
        MyItemDecoration mid = new MyItemDecoration(10,0);
        mRecyclerView1.addItemDecoration(mid);

        // Codes "0" to "4" map to no invoice, ordinary, VAT special, fixed-amount and electronic,
        // matching the branches in setVisibility and onClick.
        fpTypeList.add(new FapiaoTypeBean("0","无需发票"));
        fpTypeList.add(new FapiaoTypeBean("4","电子发票"));
        fpTypeList.add(new FapiaoTypeBean("1","普通发票"));
        fpTypeList.add(new FapiaoTypeBean("2","增值税专用发票"));
        fpTypeList.add(new FapiaoTypeBean("3","定额发票"));

        mAdapter1 = new MyAdapter<FapiaoTypeBean>(mContext,R.layout.item_edit_invoice,fpTypeList) {
            @Override
            public void convert(MyViewHolder holder, FapiaoTypeBean bean, int position) {
                TextView textView = holder.getView(R.id.item_edit_invoice_tv);
                textView.setText(bean.getName());
                // A rebind after notifyDataSetChanged moves the highlight to whichever row equals
                // typePostition.
                textView.setSelected(typePostition == position);
            }
        };
        mRecyclerView1.setAdapter(mAdapter1);
        mAdapter1.setOnItemClickListener(new MyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
               // The code comes from the bean, not from position, because display order and codes
               // differ. For example, tapping position 1 sets type "4".
               type = fpTypeList.get(position).getType();
                typePostition = position;
                // The old selection indexes a different sub-list, so it is cleared. Otherwise
                // confirming could return a row taken from the wrong list.
                listPosition = -1;
                setVisibility();
                mAdapter1.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        mRecyclerView2 = (MyRecyclerView) findViewById(R.id.edit_invoice_recycler2);
        // This manager refuses vertical scrolling, so the list never scrolls by itself. Lists 3
        // and 4 use the same setup.
        LinearLayoutManager llm2 = new LinearLayoutManager(mContext){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        llm2.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView2.setLayoutManager(llm2);
        // Binds the type-1 headers. Each position here is an index into fpGerenList, not into
        // fpListList.
        mAdapter2 =new MyAdapter<FapiaoListBean>(mContext,R.layout.item_edit_invoice_fp,fpGerenList) {
            @Override
            public void convert(MyViewHolder holder, final FapiaoListBean bean, final int position) {
                final ImageView cb = holder.getView(R.id.item_edit_invoice_img);
                cb.setSelected(listPosition == position);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the check image toggles the selection. Tapping the selected row
                        // sets -1, and any other row becomes selected; the full notify redraws
                        // every row so at most one stays checked. For example, with listPosition
                        // 2, tapping row 2 gives -1 and tapping row 0 gives 0.
                        if(listPosition == position){
                            listPosition = -1;
                        }else {
                            listPosition = position;
                        }
                        notifyDataSetChanged();
                    }
                });

                // headType 2 is labelled personal; every other value is labelled company.
                holder.setText(R.id.item_edit_invoice_type_tv,bean.getHeadType()==2?"个人":"公司");
                holder.setText(R.id.item_edit_invoice_name_tv,bean.getHeadName());
                Button delBtn = holder.getView(R.id.item_edit_invoice_del_btn);
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built only once and shared by all three lists. Its text,
                        // its delete label and its cancel button are set only at that point.
                        if(myDialog == null){
                            myDialog = new MyDialog(mContext);
                            myDialog.setContent("确定删除吗？");
                            myDialog.setLeftText("删除");
                            myDialog.setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                }
                            });
                            myDialog.setRightText("取消");
                        }
                        // 每次都绑定当前条目，避免删除到之前点过的条目
                        myDialog.setLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delFapiao(fpGerenList.get(position));
                                myDialog.dismiss();
                            }
                        });
                        myDialog.show();
                    }
                });

            }
        };
        mRecyclerView2.setAdapter(mAdapter2);
        newBtn = (RelativeLayout) findViewById(R.id.edit_invoice_new_btn);
        newBtn.setOnClickListener(this);


        mRecyclerView3 = (MyRecyclerView) findViewById(R.id.edit_invoice_recycler3);
        LinearLayoutManager llm3 = new LinearLayoutManager(mContext){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        llm3.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView3.setLayoutManager(llm3);
        // Shows the VAT special headers (type 2), using the same toggle and delete flow as list 2
        // and the same shared listPosition.
        mAdapter3 =new MyAdapter<FapiaoListBean>(mContext,R.layout.item_edit_invoice_zengzhi_fp,fpZengzhiList) {
            @Override
            public void convert(MyViewHolder holder, final FapiaoListBean bean, final int position) {
                ImageView cb = holder.getView(R.id.item_edit_invoice_zengzhi_img);
                cb.setSelected(listPosition == position);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listPosition == position){
                            listPosition = -1;
                        }else {
                            listPosition = position;
                        }
                        notifyDataSetChanged();
                    }
                });

                holder.setText(R.id.item_edit_invoice_zengzhi_danwei_tv,bean.getHeadName());
                holder.setText(R.id.item_edit_invoice_zengzhi_shibiehao_tv,bean.getTaxpayeridentificationnumber());
                holder.setText(R.id.item_edit_invoice_zengzhi_dizhi_tv,bean.getTaxpayeraddress());
                holder.setText(R.id.item_edit_invoice_zengzhi_dianhua_tv,bean.getTaxpayertelephone());
                holder.setText(R.id.item_edit_invoice_zengzhi_kaihuhang_tv,bean.getTaxpayerbank());

                Button delBtn = holder.getView(R.id.item_edit_invoice_zengzhi_del_btn);
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(myDialog == null){
                            myDialog = new MyDialog(mContext);
                            myDialog.setContent("确定删除吗？");
                            myDialog.setLeftText("删除");
                            myDialog.setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                }
                            });
                            myDialog.setRightText("取消");
                        }
                        // The listener is rebound on each tap so the shared dialog deletes this
                        // row of fpZengzhiList.
                        myDialog.setLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delFapiao(fpZengzhiList.get(position));
                                myDialog.dismiss();
                            }
                        });
                        myDialog.show();
                    }
                });

            }
        };
        mRecyclerView3.setAdapter(mAdapter3);
        newZengzhiLayout = (RelativeLayout) findViewById(R.id.edit_invoice_abc_layout);
        newZengzhiLayout.setOnClickListener(this);


        mRecyclerView4 = (MyRecyclerView) findViewById(R.id.edit_invoice_recycler4);
        LinearLayoutManager llm4 = new LinearLayoutManager(mContext){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        llm4.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView4.setLayoutManager(llm4);
        // Shows the electronic headers (type 4). Picking a row here is optional on confirm, unlike
        // in lists 2 and 3.
        mAdapter4 =new MyAdapter<FapiaoListBean>(mContext,R.layout.item_edit_invoice_dianzi_fp,fpDianZiList) {
            @Override
            public void convert(MyViewHolder holder, final FapiaoListBean bean, final int position) {
                ImageView cb = holder.getView(R.id.item_edit_invoice_dianzi_img);
                cb.setSelected(listPosition == position);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listPosition == position){
                            listPosition = -1;
                        }else {
                            listPosition = position;
                        }
                        notifyDataSetChanged();
                    }
                });

                holder.setText(R.id.item_edit_invoice_dz_tt_tv,bean.getHeadName());
                holder.setText(R.id.item_edit_invoice_dz_shibiehao_tv,bean.getTaxpayeridentificationnumber());
                holder.setText(R.id.item_edit_invoice_dz_phone_tv,bean.getMobile());
                holder.setText(R.id.item_edit_invoice_dz_email_tv,bean.getEmail());


                Button delBtn = holder.getView(R.id.item_edit_invoice_dz_del_btn);
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(myDialog == null){
                            myDialog = new MyDialog(mContext);
                            myDialog.setContent("确定删除吗？");
                            myDialog.setLeftText("删除");
                            myDialog.setRightListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    myDialog.dismiss();
                                }
                            });
                            myDialog.setRightText("取消");
                        }
                        myDialog.setLeftListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                delFapiao(fpDianZiList.get(position));
                                myDialog.dismiss();
                            }
                        });
                        myDialog.show();
                    }
                });

            }
        };

        mRecyclerView4.setAdapter(mAdapter4);
        newDianZiLayout = (RelativeLayout) findViewById(R.id.edit_invoice_new_btn4);
        newDianZiLayout.setOnClickListener(this);


        okBtn = (Button) findViewById(R.id.edit_invoice_ok_btn);
        okBtn.setOnClickListener(this);


        // All three header lists use the same empty layout through MyRecyclerView.setEmptyView.
        mRecyclerView2.setEmptyView(R.layout.empty_layout);
        mRecyclerView3.setEmptyView(R.layout.empty_layout);
        mRecyclerView4.setEmptyView(R.layout.empty_layout);

    }


    /**
     * Hides all four sections, then shows the one that belongs to the current type. Type "0" and
     * any unknown code leave every section hidden; for example, type "4" leaves only dianziLayout
     * visible.
     */
    private void setVisibility(){

        dingeLayout.setVisibility(View.GONE);
        putongLayout.setVisibility(View.GONE);
        zengzhiLayout.setVisibility(View.GONE);
        dianziLayout.setVisibility(View.GONE);


        if(type.equals("0")){ // 无需发票

        }else if(type.equals("1")){ //普通发票

            putongLayout.setVisibility(View.VISIBLE);
            dingeLayout.setVisibility(View.GONE);
            zengzhiLayout.setVisibility(View.GONE);

        }else if(type.equals("2")){ // "增值专用发票"

            zengzhiLayout.setVisibility(View.VISIBLE);
            putongLayout.setVisibility(View.GONE);
            dingeLayout.setVisibility(View.GONE);

        }else if(type.equals("3")){ // "定额发票"

            dingeLayout.setVisibility(View.VISIBLE);
            zengzhiLayout.setVisibility(View.GONE);
            putongLayout.setVisibility(View.GONE);

        }else if (type.equals("4")){ // 电子发票

            dianziLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The lazily built delete confirmation, shared by the three header lists.
     */
    private MyDialog myDialog;
    /**
     * Because the fetch runs here and not in onCreate, headers added in EditNewFapiaoActivity or
     * EditNewDZFapiaoActivity appear on return. Each resume sends a new request, and on success
     * the current selection is cleared.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Sends the id of one header with the same session fields as getData. The server's info text
     * is toasted for any code, but the local lists change only on code 200.
     */
    private void delFapiao(final FapiaoListBean bean) {
        // 删除发票信息

        String url = "https://api.example/app/business/delBill.do";


        RequestParams params = new RequestParams();
        VipUserCache userCache = new VipUserCache(EditInvoiceActivity.this);
        String userToken = userCache.getUserToken();
        params.put("coAppName","app");
        // Only the part of the cached token before the first underscore is sent. A token with no
        // underscore is sent whole.
        String token = userToken.split("_")[0];
        params.put("ssoSessionId",token);
        // Each request carries its own random UUID.
        String coSessionId = UUID.randomUUID().toString();
        params.put("coSessionId",coSessionId);

        params.put("id",bean.getId());

        // The loading dialog is closed in both onSuccess and onFailure.
        LoadingDialog.isLoading(mContext);

        client.post(url, params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LoadingDialog.finishLoading();
                try {
                    Log.i("weaddddd", String.valueOf(content));

                    if(content != null){
                        JSONObject obj = new JSONObject(content);
                        int code = obj.optInt("code");
                        AppUtils.showToast(mContext,obj.optString("info"));

                        if(code==200) {
                            // The bean came from a sub-list filled from fpListList, so it is
                            // removed from the full list first and the sub-lists are then
                            // regrouped from what is left.
                            fpListList.remove(bean);
                            listPosition = -1; // 行已移动，需重新选择
                            // The sub-lists are rebuilt from scratch so each index matches its row
                            // again. Headers of any type other than 1, 2 or 4 stay only in
                            // fpListList and are never shown.
                            fpGerenList.clear();
                            fpZengzhiList.clear();
                            fpDianZiList.clear();
                            for(FapiaoListBean listBean : fpListList){
                                if(listBean.getType() ==1){
                                    fpGerenList.add(listBean);
                                }else if(listBean.getType() ==2){
                                    fpZengzhiList.add(listBean);
                                }else if(listBean.getType() ==4){
                                    fpDianZiList.add(listBean);
                                }
                            }
                            mAdapter2.notifyDataSetChanged();
                            mAdapter3.notifyDataSetChanged();
                            mAdapter4.notifyDataSetChanged();
                        }
                    }else {
                        AppUtils.showToast(mContext,"返回数据为null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LoadingDialog.finishLoading();
                AppUtils.showToast(mContext,"连接出错，请联系开发人员或重试");

                Log.i("ERROR", "ERROR=" + content);
            }
        });

    }

    /**
     * Loads every saved header. On code 200, fpListList is replaced by the fastjson-parsed "list"
     * array and split into the sub-lists. Any other code toasts a failure, null content toasts a
     * message, and exceptions from parsing are caught and printed.
     */
    private void getData() {
        // 获取发票列表

        String url = "https://api.example/app/business/billList.do";


        RequestParams params = new RequestParams();
        VipUserCache userCache = new VipUserCache(EditInvoiceActivity.this);
        String userToken = userCache.getUserToken();
        params.put("coAppName","app");
        String token = userToken.split("_")[0];
        params.put("ssoSessionId",token);
        String coSessionId = UUID.randomUUID().toString();
        params.put("coSessionId",coSessionId);

        LoadingDialog.isLoading(mContext);

        client.post(url, params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LoadingDialog.finishLoading();
                try {
                    Log.i("weaddddd", String.valueOf(content));
                    if(content != null){
                        JSONObject obj = new JSONObject(content);
                        int code = obj.optInt("code");


                        if(code==200) {
                            // All four lists are cleared before parsing, so a repeated resume
                            // never duplicates rows.
                            fpListList.clear();
                            listPosition = -1; // 列表已重新加载，需重新选择
                            fpGerenList.clear();
                            fpZengzhiList.clear();
                            fpDianZiList.clear();
                            String json = obj.getString("list");
                            fpListList.addAll(JSON.parseArray(json,FapiaoListBean.class));
                            // Same grouping as in delFapiao: type 1 goes to ordinary, 2 to VAT
                            // special and 4 to electronic.
                            for(FapiaoListBean bean : fpListList){
                                if(bean.getType() ==1){
                                    fpGerenList.add(bean);
                                }else if(bean.getType() ==2){
                                    fpZengzhiList.add(bean);
                                }else if(bean.getType() ==4){
                                    fpDianZiList.add(bean);
                                }
                            }
                            mAdapter2.notifyDataSetChanged();
                            mAdapter3.notifyDataSetChanged();
                            mAdapter4.notifyDataSetChanged();
                        }else {
                            AppUtils.showToast(mContext,"获取失败");
                        }
                    }else {
                        AppUtils.showToast(mContext,"返回数据为null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LoadingDialog.finishLoading();
                AppUtils.showToast(mContext,"连接出错，请联系开发人员或重试");

                Log.i("ERROR", "ERROR=" + content);
            }
        });

    }

    /**
     * Handles the fixed-amount section, the three add buttons and the confirm button, all
     * registered in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.type_3_layout:
                FapiaoYangzhangActivity.start(mContext);
                break;
            case R.id.edit_invoice_new_btn: // 普通发票 "新增按钮"
            case R.id.edit_invoice_abc_layout: // 增值专用发票 "新增按钮"
                // Both add buttons open the same editor and pass it the type code. Only types "1"
                // and "2" are accepted; any other code shows a toast.
                if(type.equals("1") || type.equals("2")){
                    EditNewFapiaoActivity.start(mContext,type);
                }else {
                    AppUtils.showToast(mContext,"只支持普通发票和增值税专用发票");
                }

                break;
            case R.id.edit_invoice_new_btn4: // 电子发票 "新增按钮"
                // The electronic add button passes the current type without checking it.
                EditNewDZFapiaoActivity.start(mContext,type);
                break;

            case R.id.edit_invoice_ok_btn:
                Intent intent = new Intent();
                intent.putExtra("resultCode",type);
                // Ordinary and VAT special invoices need a selected header. The break leaves the
                // screen open, so the user can pick a row and confirm again.
                if((type.equals("1")|| type.equals("2"))){
                    if(listPosition<0){
                        AppUtils.showToast(mContext,"请选择发票信息");
                        break;
                    }
                }
                // With no selection, only resultCode is sent; this happens for type "4" when no
                // row is picked.
                if(listPosition>=0){
                    // listPosition 是当前显示列表中的位置
                    List<FapiaoListBean> selectedList = type.equals("2") ? fpZengzhiList
                            : type.equals("4") ? fpDianZiList : fpGerenList;
                    // The list is chosen by type. For example, type "2" with listPosition 1
                    // returns fpZengzhiList.get(1); every code other than "2" and "4" reads
                    // fpGerenList.
                    intent.putExtra("resultBean",selectedList.get(listPosition));
                }
                // The result code is 12 whether or not a bean is attached.
                setResult(12,intent);
                finish();
                 break;
        }
    }

}
