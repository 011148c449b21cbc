/*
 * Holds two GuanzhuFragment pages in a ViewPager, created with argument position 0 and position 1,
 * plus two tab layouts that switch between them. Tab clicks move the pager, while the page-change
 * listener and onResume keep the tab highlights matched to the current page. The top-bar text
 * button, which the listener shows only on the second page, toggles the shared Constants.CLICKABLE
 * flag, and when editing ends it calls postTags on the second fragment.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.FragmentAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.fragment.GuanzhuFragment;

import java.util.ArrayList;
import java.util.List;

public class GuanzhuActivity extends AutoLayoutActivity implements View.OnClickListener {
    private ImageView topBarBackImg;
    //标题
    private TextView topBarTv1;
    private RelativeLayout renLayout, biaoqianLayout;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentAdapter adapter;

    private TextView topBarTv3;

    public static void start(Context c) {
        Intent intent = new Intent(c, GuanzhuActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanzhu);
        initView();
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

        topBarTv1 = (TextView) findViewById(R.id.top_bar_tv1);
        topBarTv1.setText("我的关注");

        topBarTv3 = (TextView) findViewById(R.id.top_bar_tv3);
        topBarTv3.setText("编辑");
        topBarTv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text holds the mode: 编辑 starts editing and sets CLICKABLE to
                // true, while 保存 sets it back to false, restores the text and has the tag page
                // post its tags.
                if (topBarTv3.getText().equals("编辑")) {
                    Constants.CLICKABLE = true;
                    topBarTv3.setText("保存");
                } else if (topBarTv3.getText().equals("保存")) {
                    Constants.CLICKABLE = false;
                    topBarTv3.setText("编辑");
                    // Index 1 is the fragment created with position 1, because the list is filled
                    // in that order below.
                    GuanzhuFragment fragment = (GuanzhuFragment)fragmentList.get(1);
                    fragment.postTags();
                }
            }
        });


        renLayout = (RelativeLayout) findViewById(R.id.ren_layout);
        renLayout.setOnClickListener(this);
        biaoqianLayout = (RelativeLayout) findViewById(R.id.biaoqian_layout);
        biaoqianLayout.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        //我的关注-人
        GuanzhuFragment fragment = new GuanzhuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", 0);
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
        //我的关注-标签
        fragment = new GuanzhuFragment();
        bundle = new Bundle();
        bundle.putInt("position", 1);
        fragment.setArguments(bundle);
        fragmentList.add(fragment);

        // The adapter receives the pages in list order, so pager item 0 is the first fragment and
        // item 1 is the second.
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 highlights the first tab and hides the edit button; page 1 highlights the
                // second tab and shows it.
                switch (position) {
                    case 0:
                        renLayout.setSelected(true);
                        biaoqianLayout.setSelected(false);
                        topBarTv3.setVisibility(View.GONE);
                        break;
                    case 1:
                        renLayout.setSelected(false);
                        biaoqianLayout.setSelected(true);
                        topBarTv3.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Every resume highlights the tab of the page the pager is showing.
        boolean onTags = viewPager.getCurrentItem() == 1;
        // Needed because the listener runs only when the page changes, so without this the page
        // shown at first would have no highlighted tab.
        renLayout.setSelected(!onTags);
        biaoqianLayout.setSelected(onTags);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ren_layout:
                // Changing the current item runs onPageSelected, which updates the tab highlights
                // and the edit button.
                viewPager.setCurrentItem(0);
                break;
            case R.id.biaoqian_layout:
                viewPager.setCurrentItem(1);
                break;
        }
    }

}
