/*
 * Topic page that loads its data in two chained requests. getData fetches the child categories of
 * "yljj" into the grid, and only if at least one arrives does getList1Data fetch search results
 * for category 1085 into the first list and reveal layout1. The loading dialog opened in getData
 * is closed by whichever step ends the chain. Grid taps open YibaoSecondActivity with the tapped
 * category, except two names that only show a toast. First-list taps open YibaoDetailActivity, and
 * the first "more" row opens YibaoSecondActivity with 1085.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.YibaoGridAdapter;
import com.evrilix.spaceflight.adapter.YibaoLvAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.YibaoClassBean;
import com.evrilix.spaceflight.bean.YibaoListBean;
import com.evrilix.spaceflight.customview.GridViewNoScroll;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
医保知识专题
 */
public class YibaoActivity extends AutoLayoutActivity implements View.OnClickListener{

    private ImageView topBarBackImg;
    private TextView topBarTv2;

    private LinearLayout moreLayout1;
    private LinearLayout moreLayout2;

    private GridViewNoScroll gridView;
    private ListView xListView1;
    private ListView xListView2;

    /**
     * Replaced wholesale by the parsed reply in getData; the grid adapter is bound to whichever
     * instance exists on the first success.
     */
    private List<YibaoClassBean> gvList = new ArrayList<>();
    /**
     * Filled with addAll rather than reassigned, so lvAdapter1 keeps pointing at the same list
     * instance.
     */
    private List<YibaoListBean> data1 = new ArrayList<>();
    private List<YibaoListBean> data2 = new ArrayList<>();

    private Context mContext;
    private YibaoGridAdapter gvAdapter;
    private AsyncHttpClient client;
    private YibaoLvAdapter lvAdapter1;
    private YibaoLvAdapter lvAdapter2;
    private LinearLayout layout1;

    public static void start(Context context){
        Intent intent = new Intent(context, YibaoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yibao);
        mContext = this;
        client = new AsyncHttpClient(mContext);
        initView();
        getData();
    }

    private void initView(){
        topBarBackImg = (ImageView)findViewById(R.id.top_bar_back);
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBarTv2 = (TextView)findViewById(R.id.top_bar_tv2);
        topBarTv2.setText("医保知识专题");
        moreLayout1 = (LinearLayout)findViewById(R.id.more_layout_1);
        moreLayout1.setOnClickListener(this);
        moreLayout2 = (LinearLayout)findViewById(R.id.more_layout_2);
        moreLayout2.setOnClickListener(this);
        gridView = (GridViewNoScroll)findViewById(R.id.yibao_gv);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes gvList, the same list instance the grid adapter was built from.
                YibaoClassBean bean = gvList.get(position);
                // Calling equals on the literal keeps this null-safe when a category has no name.
                if("直达医保办".equals(bean.getName())){
                    Toast.makeText(mContext,"暂无跳转",Toast.LENGTH_SHORT).show();
                }else if("往期资料".equals(bean.getName())){
                    Toast.makeText(mContext,"暂无跳转",Toast.LENGTH_SHORT).show();
                } else{
                    YibaoSecondActivity.start(mContext,gvList.get(position));
                }
            }
        });
        xListView1 = (ListView)findViewById(R.id.yibao_lv_1);
        xListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "1085" matches the searchCate value requested in getList1Data, so detail pages
                // use the same category as the list.
                YibaoDetailActivity.start(mContext,"1085",data1.get(position));
            }
        });
        xListView2 = (ListView)findViewById(R.id.yibao_lv_2);
        xListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        layout1 = (LinearLayout)findViewById(R.id.layout_1);
    }

    /**
     * Opens the dialog for the whole chain; it is closed here only when the chain stops early,
     * otherwise by getList1Data.
     */
    private void getData(){
        LoadingDialog.isLoading(mContext);
        String url = "http://www.portal.example/sjbdService/category/getCategoryByParentId?id=yljj";
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try{
                    if(content!=null&&!content.isEmpty()){
                        gvList = JSON.parseArray(content,YibaoClassBean.class);
                        // The adapter is created only once; a later call would not rebind the grid
                        // to a new gvList.
                        if(gvAdapter==null){
                            gvAdapter = new YibaoGridAdapter(mContext,gvList);
                            gridView.setAdapter(gvAdapter);
                        }
                        // An empty category list ends the chain, so list 1 is never requested and
                        // layout1 keeps its layout-defined visibility.
                        if(gvList.size()>0){
                            getList1Data();
                        }else{
                            LoadingDialog.finishLoading();
                        }
                    }else{
                        LoadingDialog.finishLoading();
                    }
                }catch (Exception e){
                    LoadingDialog.finishLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LoadingDialog.finishLoading();
            }
        });
    }
    private void getList1Data(){
        String url1 = "http://www.portal.example/sjbdService/hysearch/search?searchType=yljj&searchCate=1085";
        client.get(url1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try{
                    if(content!=null&&!content.isEmpty()){
                        JSONObject obj = new JSONObject(content);
                        // The reply is a JSON object whose "content" field holds the array string;
                        // a missing field makes getString throw, so the section is not shown.
                        data1.addAll(JSON.parseArray(obj.getString("content"),YibaoListBean.class));
                        layout1.setVisibility(View.VISIBLE);
                        if(lvAdapter1==null){
                            lvAdapter1 = new YibaoLvAdapter(mContext,data1);
                            xListView1.setAdapter(lvAdapter1);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // Closes the dialog whether parsing succeeded or threw.
                    LoadingDialog.finishLoading();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LoadingDialog.finishLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.more_layout_1:
                // Uses the int overload of start, unlike the grid, which passes a whole
                // YibaoClassBean.
                YibaoSecondActivity.start(mContext,1085);
                break;
            default:
                break;
        }
    }
}
