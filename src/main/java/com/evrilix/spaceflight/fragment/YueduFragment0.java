/*
 * Shows one user's reading records as a paged list in an XListView. Data is fetched only the first
 * time the fragment both has a view and is visible. onCreate reads position, type and userId from
 * the arguments. onCreateView builds the list and calls isCanLoadData, which setUserVisibleHint
 * also calls, so whichever of the two runs last starts the first getData. getData posts a page
 * request only when type is 1, and jilu appends each returned page to data, which is the list
 * handed to the adapter, then sets load-more and the empty view. Pull-to-refresh, load-more and a
 * tap on the empty view reset or advance page and call getData again.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.activity.BookDetailActivity;
import com.evrilix.spaceflight.adapter.YueduAdapter0;
import com.evrilix.spaceflight.bean.YueduBean;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读
 */
public class YueduFragment0 extends Fragment {

    private View rootView;
    private Context mContext;
    private String TAG = "YueduFragment";
    private XListView xListView;
    private YueduAdapter0 adapter;
    /**
     * Passed to the adapter in initView and filled in place by jilu; item taps index into it.
     */
    private List<YueduBean> data = new ArrayList<>();
    /**
     * Set by onLoadMore and cleared in both response callbacks, so a second load-more is ignored
     * while a page request is in flight.
     */
    protected boolean isLoading = false;
    /**
     * Total count reported by the server; once data.size() reaches it, load-more is turned off.
     */
    private int totalElements = 0;
    /**
     * Page number starting at 1, sent as search_page. onLoadMore raises it before the request and
     * onFailure lowers it again, so a failed load of page 3 leaves page at 2.
     */
    private int page = 1;
    private AsyncHttpClient client;
    private String userId = "";
    private int position = 0;
    private View emptyView;
    /**
     * Stays -1 only when there are no arguments; a bundle without the key gives 0. Only type 1
     * makes getData send a request, and only type 1 opens a book on tap.
     */
    private int type = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the field defaults above stay; a missing key yields 0 for the ints and
        // null for userId.
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
            type = bundle.getInt("type");
            userId = bundle.getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_yuedu, null);
        mContext = getActivity();
        client = new AsyncHttpClient(mContext);
        // isInit has to be true before isCanLoadData runs, or the check returns early and the
        // first load waits for a later setUserVisibleHint call.
        isInit = true;
        initView(rootView);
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
        // This can run before onCreateView; isCanLoadData then returns early until the view
        // exists.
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
        // isFirst is cleared before getData, so later visibility changes never start a second
        // automatic load.
        if (getUserVisibleHint() && isFirst) {
            isFirst = false;
            getData();
        }
    }

    private void initView(View view) {
        xListView = (XListView) view.findViewById(R.id.list);
        adapter = new YueduAdapter0(data, mContext);
        xListView.setAdapter(adapter);
        xListView.setFooterDividersEnabled(false);
        xListView.setHeaderDividersEnabled(false);
        // Both pull gestures start disabled; jilu enables load-more only when more rows remain.
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 and clears data, so the reply replaces the list
                // instead of being appended to it.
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
                // The tapped list position minus one indexes data, so a tap at position 3 opens
                // data.get(2).
                final YueduBean bean = data.get(position - 1);
                // Only type 1 opens a detail screen; taps on other types do nothing.
                switch (type) {
                    //书籍
                    case 1:
                        BookDetailActivity.start(mContext, "book", bean.getObjId());
                        break;
                }
            }
        });
    }

    private void setEmpty(int size) {
        // A count of zero or less shows the empty view. The ViewStub is inflated only the first
        // time it is needed, and the same view is reused after that.
        if (size <= 0) {
            if (emptyView == null) {
                ViewStub vs = (ViewStub) rootView.findViewById(R.id.viewstub_1);
                vs.inflate();
                // 取得inflated的空布局实例
                emptyView = rootView.findViewById(R.id.empty_layout);
                // Tapping the empty view reloads from page 1 and hides it.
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
        if (type == 1) {
            // Both callbacks close this dialog; in onSuccess the finally block closes it even when
            // parsing throws.
            LoadingDialog.isLoading(mContext);
            final String url = "http://api.spaceflight.example/sjbdService/JSONController/get";
            RequestParams params = new RequestParams();
            params.put("search_userId", userId);
            params.put("url", "http://203.0.113.10:8081/sjbd/stat/getStatRead");
            params.put("search_objType", String.valueOf(type));
            params.put("search_page", String.valueOf(page));
            // Ten rows per page, with search_page giving the current page.
            params.put("search_limit", String.valueOf(10));
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        // A null or empty body leaves data and the list unchanged, but the finally
                        // block still resets isLoading and closes the dialog.
                        if (content != null && !content.isEmpty()) {
                            JSONObject obj1 = new JSONObject(content);
                            jilu(obj1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isLoading = false;
                        LoadingDialog.finishLoading();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    isLoading = false;
                    Log.i(TAG, content);
                    LoadingDialog.finishLoading();
                    // This undoes the increment from onLoadMore, so the next load-more asks for
                    // the same page again; page never drops below 1.
                    if (page > 1) {
                        page = page - 1;
                    }
                    // If rows are already shown this hides the empty view; if none are shown it
                    // displays it.
                    setEmpty(data.size());
                }

            });
        }
    }

    private void jilu(JSONObject obj1) throws Exception {
        // optInt returns 0 when status is absent, so such a reply takes the error branch.
        if (1 == obj1.optInt("status")) {// 判断请求结果是否成功
            JSONObject obj = obj1.getJSONObject("object");
            totalElements = obj.getInt("totalElements");
            if (totalElements == 0) {// 如果无数据，禁用上拉、下拉
                xListView.setPullRefreshEnable(false);
                xListView.setPullLoadEnable(false);
            } else {
                JSONArray array = obj.getJSONArray("content");
                // Rows are appended, so the list grows page by page. With a total of 25 and ten
                // per page, load-more is on after 10 and 20 rows and off at 25.
                data.addAll(JSON.parseArray(array.toString(), YueduBean.class));
                if (data.size() >= totalElements) {// 判断界面数据和后台数据是否相等，相等则不支持上拉
                    Toast.makeText(mContext, "无更多数据", Toast.LENGTH_SHORT).show();
                    xListView.setPullLoadEnable(false);
                } else {
                    xListView.setPullLoadEnable(true);
                }
            }
            adapter.notifyDataSetChanged();
            setEmpty(data.size());
        } else {
            // getString throws if the reply has no error field; the catch in onSuccess prints the
            // exception.
            Toast.makeText(mContext, obj1.getString("error"), Toast.LENGTH_SHORT).show();
        }
    }
}
