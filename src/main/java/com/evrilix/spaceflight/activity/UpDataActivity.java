/*
 * Shows a version-update screen with a titled top bar, a back button and a list. The list is
 * backed by four default-constructed UpDataBean items handed to UpDataListAdapter, and tapping a
 * row does nothing. The activity itself is the back button's click listener, and onClick routes
 * the tap by view id.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.UpDataListAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.UpDataBean;
import com.evrilix.spaceflight.net.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

public class UpDataActivity extends AutoLayoutActivity implements View.OnClickListener {

    private Context mContext;
    private AsyncHttpClient client;
    private ImageView backImg;
    private ListView listView;
    private UpDataListAdapter adapter;
    /**
     * Filled in initView before the adapter is created, so the adapter sees the items from its
     * first draw.
     */
    private List<UpDataBean> data = new ArrayList<UpDataBean>();
    private TextView topBarTv;

    public static void start(Context c) {
        Intent intent = new Intent(c, UpDataActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata);
        mContext = this;
        client = new AsyncHttpClient(mContext);
        initView();
    }

    private void initView() {

        backImg = (ImageView) findViewById(R.id.top_bar_back);
        // The activity is the listener here, so taps arrive in onClick below and are told apart by
        // view id.
        backImg.setOnClickListener(this);
        topBarTv = (TextView) findViewById(R.id.top_bar_tv1);
        topBarTv.setText("版本更新");
        // Four entries give four rows, each built from an empty bean.
        data.add(new UpDataBean());
        data.add(new UpDataBean());
        data.add(new UpDataBean());
        data.add(new UpDataBean());
        adapter = new UpDataListAdapter(data, mContext);
        listView = (ListView) findViewById(R.id.updata_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back image is handled; any other id falls to default and is ignored.
        switch (id) {
            case R.id.top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
