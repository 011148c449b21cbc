/*
 * Shows the user's notes in an XListView, fetched by userName in one GET with no paging. The first
 * load is lazy in the same way as the paged reading list: onCreateView and setUserVisibleHint both
 * call isCanLoadData, which runs getData once the view exists and the fragment is visible. getData
 * replaces data with the parsed array, passes it to the adapter through setData and shows or hides
 * the empty view. A tap opens the detail screen for the tapped note.
 */
package com.evrilix.spaceflight.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.activity.BijiDetailActivity;
import com.evrilix.spaceflight.adapter.YueduAdapter1;
import com.evrilix.spaceflight.bean.BijiBean;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读
 */
public class YueduFragment1 extends Fragment {

    private View rootView;
    private Context mContext;
    private String TAG = "YueduFragment";
    private XListView xListView;
    private YueduAdapter1 adapter;
    /**
     * Reassigned to the freshly parsed list on each non-empty reply, so the new list is handed to
     * the adapter through setData.
     */
    private List<BijiBean> data = new ArrayList<>();
    protected boolean isLoading = false;
    private int totalElements = 0;
    private int page = 1;
    private AsyncHttpClient client;
    private String userId = "";
    /**
     * Becomes the userName query parameter of the GET.
     */
    private String userName = "";
    private int position = 0;
    private View emptyView;
    private int type = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            type = bundle.getInt("type");
            userId = bundle.getString("userId");
            // userName is the only argument getData uses to choose whose notes are loaded.
            userName = bundle.getString("userName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_yuedu, null);
        mContext = getActivity();
        client = new AsyncHttpClient(mContext);
        isInit = true;
        initView(rootView);
        // This runs after isInit is set, so a fragment that is already visible loads at once.
        isCanLoadData();
        return rootView;
    }

    protected boolean isInit = false;
    protected boolean isFirst = true;

    /**
     * 视图是否已经对用户可见，系统的方法
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isCanLoadData();
    }

    /**
     * 是否可以加载数据 可以加载数据的条件： 1.视图已经初始化 2.视图对用户可见,true：可见，false：不可见
     * 3.加载数据只有一次
     */
    private void isCanLoadData() {
        if (!isInit) {
            return;
        }
        // isFirst is cleared before the request, so later visibility changes do not reload.
        if (getUserVisibleHint() && isFirst) {
            isFirst = false;
            getData();
        }
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.list);
        adapter = new YueduAdapter1(data, mContext);
        xListView.setAdapter(adapter);
        xListView.setFooterDividersEnabled(false);
        xListView.setHeaderDividersEnabled(false);
        // Nothing in this fragment turns either gesture back on.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // The reply replaces data as a whole, because getData always loads the full list.
                page = 1;
                data.clear();
                xListView.setPullLoadEnable(false);
                getData();
            }

            @Override
            public void onLoadMore() {
                if (!isLoading) {
                    isLoading = true;
                    page = page + 1;
                    getData();
                }
            }
        });
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position minus one indexes data, so position 1 opens data.get(0).
                final BijiBean bean = data.get(position - 1);
                BijiDetailActivity.start(mContext, bean);
            }
        });
    }

    private void setEmpty(int size) {
        // The stub is inflated only on the first empty result; later calls reuse emptyView.
        if (size <= 0) {
            if (emptyView == null) {
                ViewStub vs = (ViewStub) rootView.findViewById(R.id.viewstub_1);
                vs.inflate();
                // 取得inflated的空布局实例
                emptyView = rootView.findViewById(R.id.empty_layout);
                // The retry tap hides the empty view and requests the full list again.
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        page = 1;
                        data.clear();
                        xListView.setPullLoadEnable(false);
                        getData();
                        emptyView.setVisibility(View.GONE);
                    }
                });
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void getData() {
        LoadingDialog.isLoading(mContext);
        // The whole note list for userName is requested at once; no page or limit is sent.
        final String url = "http://api.spaceflight.example/sjbdService/note/list?userName=" + userName;
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // A null or empty body keeps the previous list, which is still passed to the
                    // adapter and counted for the empty view.
                    if (content != null && !content.isEmpty()) {
                        data = JSON.parseArray(content, BijiBean.class);
                    }
                    adapter.setData(data);
                    setEmpty(data.size());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The dialog closes even when parsing throws.
                    LoadingDialog.finishLoading();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.i(TAG, content);
                LoadingDialog.finishLoading();
                // Any failure shows the empty view, whatever is already listed.
                setEmpty(0);
            }

        });
    }

}
