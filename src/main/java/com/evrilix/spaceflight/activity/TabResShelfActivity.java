/*
 * Bookshelf screen that switches three fragments in one container using a radio group. It also
 * offers a read-only search field that opens SearchLocalActivity. Fragments are tagged, so after
 * recreation the book fragment is found again instead of being added twice, while the other two
 * are built on their first selection. index tracks the visible fragment so changeFragment knows
 * what to hide. Back must be pressed twice within two seconds to finish the screen.
 */
package com.evrilix.spaceflight.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.autolayout.AutoRadioGroup;
import com.evrilix.spaceflight.fragment.ShelfBookFragment;
import com.evrilix.spaceflight.fragment.ShelfMagazineFragment;
import com.evrilix.spaceflight.fragment.ShelfVideoFragment;

public class TabResShelfActivity extends AutoLayoutActivity {
	private FragmentTransaction transaction;
	private FragmentManager manager;
	private ShelfBookFragment shelfbookFragment;
	private ShelfMagazineFragment shelfMagazineFragment;
	private ShelfVideoFragment shelfvideoFragment;
	/**
	 * The fragment currently shown; changeFragment hides it and then replaces it with the new one.
	 */
	private Fragment index = null;
	/**
	 * Time of the last prompting back press. It starts at 0, so the first press always prompts.
	 */
	private long time=0; // 点击时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_resshelf_layout);
		initView();
	}
	// 初始化控件
	private void initView() {
		// 查找按钮
		EditText et_search = (EditText) findViewById(R.id.et_search);
		// TYPE_NULL keeps the keyboard from opening, so the field acts only as a button to the
		// search screen.
		et_search.setInputType(InputType.TYPE_NULL);
		et_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到本地搜索的页面
				Intent intent_search=new Intent(TabResShelfActivity.this,SearchLocalActivity.class);
				startActivity(intent_search);
			}
		});
		
		AutoRadioGroup bookshef_nav_content = (AutoRadioGroup) findViewById(R.id.bookshef_nav_content);
		final RadioButton img_book_shef = (RadioButton) findViewById(R.id.img_book_shef);
		final RadioButton img_magazine_shef = (RadioButton) findViewById(R.id.img_magazine_shef);
		final RadioButton img_video_shef = (RadioButton) findViewById(R.id.img_video_shef);

		// 拿到Fragment管理者
		manager = getSupportFragmentManager();
		img_book_shef.setTextColor(getResources().getColor(R.color.cata_item_red));
		img_video_shef.setTextColor(getResources().getColor(R.color.book_name_color_black));
		img_magazine_shef.setTextColor(getResources().getColor(R.color.book_name_color_black));

		// Looking up by tag first lets a restored book fragment be reused. The magazine and video
		// fragments are only looked up here and are created later in changeFragment if missing.
		shelfbookFragment = (ShelfBookFragment) manager.findFragmentByTag("shelf_book");
		if (shelfbookFragment == null) {
			shelfbookFragment = new ShelfBookFragment();
			transaction = manager.beginTransaction();
			transaction.add(R.id.frame_shelf_layout, shelfbookFragment, "shelf_book").show(shelfbookFragment).commit();
		}
		shelfMagazineFragment = (ShelfMagazineFragment) manager.findFragmentByTag("shelf_magazine");
		shelfvideoFragment = (ShelfVideoFragment) manager.findFragmentByTag("shelf_video");
		// Starts the switching logic with the book fragment treated as visible, even when it was
		// restored.
		index = shelfbookFragment;
		// 导航栏监听
		bookshef_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {

				if (checkedId == R.id.img_book_shef) {
					img_video_shef.setTextColor(getResources().getColor(R.color.book_name_color_black));
					img_book_shef.setTextColor(getResources().getColor(R.color.cata_item_red));
					img_magazine_shef.setTextColor(getResources().getColor(R.color.book_name_color_black));
					changeFragment(index, shelfbookFragment, 0);
				} else if (checkedId == R.id.img_magazine_shef) {
					img_video_shef.setTextColor(getResources().getColor(R.color.book_name_color_black));
					img_book_shef.setTextColor(getResources().getColor(R.color.book_name_color_black));
					img_magazine_shef.setTextColor(getResources().getColor(R.color.cata_item_red));
					changeFragment(index, shelfMagazineFragment, 1);
				} else if (checkedId == R.id.img_video_shef) {
					img_video_shef.setTextColor(getResources().getColor(R.color.cata_item_red));
					img_book_shef.setTextColor(getResources().getColor(R.color.book_name_color_black));
					img_magazine_shef.setTextColor(getResources().getColor(R.color.book_name_color_black));
					changeFragment(index, shelfvideoFragment, 2);
				}

			}
		});
	}
	// 切换Fragment
	@SuppressWarnings("deprecation")
	private void changeFragment(Fragment from, Fragment to, int which) {
		// 判断是否重复加载界面
		if (from != to|| from==null) {
			transaction = manager.beginTransaction();
			// A null target means that fragment was never made. It is created, stored in its
			// field, and added under the same tag initView looks for.
			if (to==null) {
				switch (which) {
				case 0:
					shelfbookFragment=new ShelfBookFragment();
					to=shelfbookFragment;
					break;
				case 1:
					shelfMagazineFragment=new ShelfMagazineFragment();
					to=shelfMagazineFragment;
					break;
				case 2:
					shelfvideoFragment=new ShelfVideoFragment();
					to=shelfvideoFragment;
					break;
				}
				// which 0 gives "shelf_book", 1 gives "shelf_magazine", and anything else gives
				// "shelf_video".
				transaction.add(R.id.frame_shelf_layout, to, which == 0 ? "shelf_book" : which == 1 ? "shelf_magazine" : "shelf_video").hide(from).show(to).commit();
			}else {
				transaction.hide(from).show(to).commit();
			}
			index = to;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First press at time t shows the prompt and records t. A second press before t+2000
			// ms finishes the screen; a later one prompts again and resets the time.
			if(System.currentTimeMillis()-time>2000){
				Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
				time=System.currentTimeMillis();
			}else {
				finish();
			}
			// Back is consumed in both branches, so the default back handling never also finishes
			// the screen on the first press.
			flag=true;
		}else {
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
