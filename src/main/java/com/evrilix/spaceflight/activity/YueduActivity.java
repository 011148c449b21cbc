/*
 * Hosts three reading pages in a ViewPager under a three-tab header, where each tab is a text view
 * with an indicator view beneath it. onCreate reads the user name and id from VipUserCache, and
 * initView passes them to each fragment in its arguments, along with its position and a type
 * value. Tab clicks move the pager, and page changes call setSelect, which marks the matching text
 * and indicator as selected. The pager position therefore decides which tab is highlighted.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.ViewPagerAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.fragment.YueduFragment0;
import com.evrilix.spaceflight.fragment.YueduFragment1;
import com.evrilix.spaceflight.fragment.YueduFragment2;

import java.util.ArrayList;
import java.util.List;

public class YueduActivity extends AutoLayoutActivity implements View.OnClickListener {
    /**
     * Both default to empty strings and are replaced by the cached values in onCreate before
     * initView builds the fragment arguments.
     */
    private String userId = "";
    private String userName = "";
    private Context mContext;

    private ImageView topBarBackImg;
    private TextView topBarTv1;

    private TextView jiluTv;
    private View jiluView;
    private TextView bijiTv;
    private View bijiView;
    private TextView lixianTv;
    private View lixianView;

    private ViewPager viewPager;
    private List<Fragment> fragmentData = new ArrayList<>();
    private ViewPagerAdapter vpAdapter;


    public static void start(Context c) {
        Intent intent = new Intent(c, YueduActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuedu);
        this.mContext = this;
        VipUserCache vuc = new VipUserCache(mContext);
        this.userName = vuc.getUserName();
        this.userId = vuc.getUserId();

        // This must follow the cache read, because the fragment arguments copy userId and userName
        // at this point.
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

        topBarTv1 = (TextView) findViewById(R.id.top_bar_tv1);
        topBarTv1.setText("我的阅读");

        jiluTv = (TextView) findViewById(R.id.jilu_layout);
        jiluTv.setOnClickListener(this);
        jiluView = findViewById(R.id.jilu_view);
        bijiTv = (TextView) findViewById(R.id.biji_layout);
        bijiTv.setOnClickListener(this);
        bijiView = findViewById(R.id.biji_view);
        lixianTv = (TextView) findViewById(R.id.lixian_layout);
        lixianTv.setOnClickListener(this);
        lixianView = findViewById(R.id.lixian_view);

        // Fragments are added in tab order, so each list index matches both the position argument
        // and the setCurrentItem value used in onClick.
        YueduFragment0 f1 = new YueduFragment0();
        Bundle b1 = new Bundle();
        b1.putInt("position", 0);
        // Only the first page gets type 1; the other two pages get -1.
        b1.putInt("type", 1);
        b1.putString("userId", userId);
        b1.putString("userName", userName);
        f1.setArguments(b1);
        fragmentData.add(f1);

        YueduFragment1 f2 = new YueduFragment1();
        Bundle b2 = new Bundle();
        b2.putInt("position", 1);
        b2.putInt("type", -1);
        b2.putString("userId", userId);
        b2.putString("userName", userName);
        f2.setArguments(b2);
        fragmentData.add(f2);

        YueduFragment2 f3 = new YueduFragment2();
        Bundle b3 = new Bundle();
        b3.putInt("position", 2);
        b3.putInt("type", -1);
        b3.putString("userId", userId);
        b3.putString("userName", userName);
        f3.setArguments(b3);
        fragmentData.add(f3);

        viewPager = (ViewPager) findViewById(R.id.yuedu_vp);
        vpAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentData);
        viewPager.setAdapter(vpAdapter);
        // The listener keeps the tabs in step with both swipes and taps; a tab click only changes
        // the pager item and relies on this callback to redraw the selection.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelect(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Highlights the first tab at start, matching the pager's initial item.
        setSelect(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jilu_layout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.biji_layout:
                viewPager.setCurrentItem(1);
                break;
            case R.id.lixian_layout:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Sets each tab pair's selected state from the position; for example, position 1 selects the
     * second text and indicator and clears the other two pairs, while a value outside 0 to 2
     * clears all three.
     */
    private void setSelect(int position) {
        jiluTv.setSelected(position == 0);
        jiluView.setSelected(position == 0);
        bijiTv.setSelected(1 == position);
        bijiView.setSelected(1 == position);
        lixianTv.setSelected(2 == position);
        lixianView.setSelected(2 == position);
    }
}
