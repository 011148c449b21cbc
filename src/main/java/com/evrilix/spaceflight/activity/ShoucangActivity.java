/*
 * Shows the user's favourites as a row of type tabs above a ViewPager of ShoucangFragment pages,
 * with the two kept in step in both directions. Tapping a tab moves the pager. Any page change, by
 * swipe or by tab, calls typeAdapter.setSelect to move the highlight. Each page is told its
 * category and the logged-in user through arguments set before the pager adapter is built.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.ShoucangTypeAdapter;
import com.evrilix.spaceflight.adapter.ShoucangViewPagerAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.customview.HorizontalListView;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.fragment.ShoucangFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 * 
 * 
 */
public class ShoucangActivity extends AutoLayoutActivity {

	// 返回
	private ImageView topBarBackImg;

	private TextView topBarTv1;

	// 收藏分类listview
	private HorizontalListView hListView;

	// 分类数据源
	private List<String> typeData = new ArrayList<String>();

	private ShoucangTypeAdapter typeAdapter;

	// 滑动切换
	private ViewPager viewPager;

	// 切换viewpager的数据源
	private List<Fragment> fragmentData = new ArrayList<Fragment>();

	private ShoucangViewPagerAdapter vpAdapter;

	private Context mContext;

	// 登录的用户ID
	private String userId = "";

	// 登录的用户名
	private String userName = "";

	public static void start(Context context) {
		Intent intent = new Intent(context, ShoucangActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoucang);
		mContext = this;
		// The user id and name are read once here and copied into each fragment's arguments. A
		// login change while this screen is open does not reach the pages.
		VipUserCache vuc = new VipUserCache(mContext);
		userName = vuc.getUserName();
		userId = vuc.getUserId();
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
		topBarTv1.setText("我的收藏");
		// 数据源收藏类型
		typeData.add("图书");
		typeData.add("期刊");
		typeData.add("法规");
		typeData.add("书屋法规");
		typeData.add("文章");
		typeData.add("课件");
		// The six labels added above are tab positions 0 to 5. Tab position n selects pager page
		// n, which is the nth fragment added to fragmentData below.
		hListView = (HorizontalListView) findViewById(R.id.shoucang_hlv);
		typeAdapter = new ShoucangTypeAdapter(typeData, mContext);
		hListView.setAdapter(typeAdapter);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips setCurrentItem when the tapped tab is already the current page. For
				// example, tapping tab 2 while on page 0 moves to page 2, and onPageSelected(2)
				// then highlights tab 2.
				int p = viewPager.getCurrentItem();
				if (p != position) {
					viewPager.setCurrentItem(position);
				}
			}
		});

		// 把收藏列表添加到集合
		ShoucangFragment scf1 = new ShoucangFragment();
		// Each fragment gets position, type, userId and userName. In pager order the type values
		// are 1, 4, 3, 7, 6 and -1, following the order of the fragmentData.add calls.
		Bundle b1 = new Bundle();
		b1.putInt("position", 0);
		b1.putInt("type", 1);
		b1.putString("userId", userId);
		b1.putString("userName", userName);
		scf1.setArguments(b1);
		fragmentData.add(scf1);
		ShoucangFragment scf2 = new ShoucangFragment();
		Bundle b2 = new Bundle();
		b2.putInt("position", 1);
		b2.putInt("type", 4);
		b2.putString("userId", userId);
		b2.putString("userName", userName);
		scf2.setArguments(b2);
		fragmentData.add(scf2);
		ShoucangFragment scf3 = new ShoucangFragment();
		Bundle b3 = new Bundle();
		b3.putInt("position", 2);
		b3.putInt("type", 3);
		b3.putString("userId", userId);
		b3.putString("userName", userName);
		scf3.setArguments(b3);
		fragmentData.add(scf3);
		ShoucangFragment scf6 = new ShoucangFragment();
		Bundle b6 = new Bundle();
		b6.putInt("position", 5);
		b6.putInt("type", 7);
		b6.putString("userId", userId);
		b6.putString("userName", userName);
		scf6.setArguments(b6);
		fragmentData.add(scf6);
		ShoucangFragment scf4 = new ShoucangFragment();
		Bundle b4 = new Bundle();
		b4.putInt("position", 3);
		b4.putInt("type", 6);
		b4.putString("userId", userId);
		b4.putString("userName", userName);
		scf4.setArguments(b4);
		fragmentData.add(scf4);
		ShoucangFragment scf5 = new ShoucangFragment();
		Bundle b5 = new Bundle();
		b5.putInt("position", 4);
		b5.putInt("type", -1);
		b5.putString("userId", userId);
		b5.putString("userName", userName);
		scf5.setArguments(b5);
		fragmentData.add(scf5);

		viewPager = (ViewPager) findViewById(R.id.shoucang_vp);
		// Built only after all six fragments are in fragmentData, so the adapter starts with the
		// full page set.
		vpAdapter = new ShoucangViewPagerAdapter(getSupportFragmentManager(),
				fragmentData);
		viewPager.setAdapter(vpAdapter);
		// This is the single place that moves the tab highlight. A swipe and a tab tap both end
		// here through setCurrentItem.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				typeAdapter.setSelect(position);
			}

			// Scroll progress and state changes are ignored. Only the settled page matters.
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

}
