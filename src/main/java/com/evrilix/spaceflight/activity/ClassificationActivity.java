/*
 * Shows a category screen with four tabs and an extra entry that opens a separate list screen. The
 * intent's "type" extra picks the starting tab, and later taps on the tab rows pick the content.
 * Every tab change adds a new ClassificationFragment, passing the tab index as its "classify"
 * argument. It hides whichever fragment `index` holds and then records the new one there.
 * initTitle must bind all views before the first tab is selected, because setSelected uses them.
 * The back icon finishes the screen and the search icon opens SearchActivity.
 */
package com.evrilix.spaceflight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.fragment.ClassificationFragment;

public class ClassificationActivity extends AutoLayoutActivity implements OnClickListener {
    private RelativeLayout relative_classify_book, relative_classify_information,
            relative_classify_legal, relative_classify_course, relative_classify_magazine;
    private TextView tv_classify_book, tv_classify_magazine, tv_classify_legal,
            tv_classify_course, tv_classify_information;
    /**
     * Indicator views: setSelected makes only the selected tab's indicator VISIBLE and sets the
     * others to GONE.
     */
    private View bookView, magazineView, legalView, courseView, informationView;
    private FragmentManager manager;
    /**
     * A new transaction is begun on each changeFragment call and committed there.
     */
    private FragmentTransaction transaction;
    /**
     * Stays null until the first changeFragment call, which replaces it with a new instance on
     * every switch.
     */
    private ClassificationFragment classifyfragment;
    private ImageView topBarBackImg, topBarSearchImg;
    /**
     * The fragment currently shown. It stays null until the first changeFragment call, unless a
     * shown fragment was restored with the saved state.
     */
    private Fragment index = null;
    /**
     * Read from the "type" extra: 0 to 3 select a tab, 4 opens the list screen, and any other
     * value shows no fragment.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classificationofgoods_layout);
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        initTitle();
    }

    private void initTitle() {
        topBarBackImg = findViewById(R.id.top_bar_back);
        topBarBackImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topBarSearchImg = findViewById(R.id.top_bar_search);
        topBarSearchImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClassificationActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        relative_classify_book = findViewById(R.id.relative_classify_book);
        relative_classify_magazine = findViewById(R.id.relative_classify_magazine);
        relative_classify_legal = findViewById(R.id.relative_classify_legal);
        relative_classify_course = findViewById(R.id.relative_classify_course);
        relative_classify_information = findViewById(R.id.relative_classify_information);
        relative_classify_book.setOnClickListener(this);
        relative_classify_magazine.setOnClickListener(this);
        relative_classify_legal.setOnClickListener(this);
        relative_classify_course.setOnClickListener(this);
        relative_classify_information.setOnClickListener(this);
        bookView = findViewById(R.id.view_classify_book);
        tv_classify_book = findViewById(R.id.tv_classify_book);
        magazineView = findViewById(R.id.view_classify_magazine);
        tv_classify_magazine = findViewById(R.id.tv_classify_magazine);
        legalView = findViewById(R.id.view_classify_legal);
        tv_classify_legal = findViewById(R.id.tv_classify_legal);
        courseView = findViewById(R.id.view_classify_course);
        tv_classify_course = findViewById(R.id.tv_classify_course);
        informationView = findViewById(R.id.view_classify_information);
        tv_classify_information = findViewById(R.id.tv_classify_information);
        manager = getSupportFragmentManager();
        // When the activity is recreated, the frame may already hold a fragment. Finding it here
        // lets the first switch hide it instead of leaving it shown under the new one.
        index = manager.findFragmentById(R.id.frame_classify_layout);
        // This must run after every findViewById above, since changeFragment ends in setSelected,
        // which touches all these views.
        setSelectPosition();
    }

    // 设置默认选中
    private void setSelectPosition() {
        // For example, type 2 calls changeFragment with 2. That shows a fragment whose "classify"
        // argument is 2 and marks the third row selected.
        if (type == 0) {
            changeFragment(index, classifyfragment, 0);
        } else if (type == 1) {
            changeFragment(index, classifyfragment, 1);
        } else if (type == 2) {
            changeFragment(index, classifyfragment, 2);
        } else if (type == 3) {
            changeFragment(index, classifyfragment, 3);
        } else if (type == 4) {
            Intent intent = new Intent(ClassificationActivity.this, BookAllListActivity.class);
            intent.putExtra("cataflag", "information");
            startActivity(intent);
        }
    }

    /**
     * 实现Onclick事件响应的方法
     */
    @Override
    public void onClick(View v) {
        // The first four rows map to tab indices 0 to 3, the same values setSelectPosition uses
        // for the intent's type.
        switch (v.getId()) {
            case R.id.relative_classify_book:
                changeFragment(index, classifyfragment, 0);
                break;
            case R.id.relative_classify_magazine:
                changeFragment(index, classifyfragment, 1);
                break;
            case R.id.relative_classify_legal:
                changeFragment(index, classifyfragment, 2);
                break;
            case R.id.relative_classify_course:
                changeFragment(index, classifyfragment, 3);
                break;
            // Opens the list screen without changing the shown fragment or the selected row.
            case R.id.relative_classify_information:
                Intent intent = new Intent(ClassificationActivity.this, BookAllListActivity.class);
                intent.putExtra("cataflag", "information");
                startActivity(intent);
                break;

        }
    }

    /**
     * 动态切换Fragment
     */
    private void changeFragment(Fragment from, Fragment to, int which) {
        Bundle bundle = new Bundle();
        transaction = manager.beginTransaction();
        // The fragment is built fresh from the which argument, and the index is passed through the
        // arguments bundle.
        classifyfragment = new ClassificationFragment();
        bundle.putInt("classify", which);
        classifyfragment.setArguments(bundle);
        // With nothing shown yet, there is nothing to hide.
        if (from == null) {
            transaction.add(R.id.frame_classify_layout, classifyfragment).show(classifyfragment)
                    .commit();
        } else {
            // The previous fragment is hidden, not removed, so it stays in the manager with its
            // view.
            transaction.add(R.id.frame_classify_layout, classifyfragment).hide(from)
                    .show(classifyfragment).commit();
        }
        // 记录当前显示的Fragment，下次切换时隐藏
        index = classifyfragment;
        setSelected(which);
    }

    /**
     * 用来改变分类图标的选中状态
     */
    private void setSelected(int position) {
        // For each row, the container, the indicator view and the label are switched together, so
        // exactly one row looks active when position is 0 to 3.
        relative_classify_book.setSelected((position == 0) ? true : false);
        bookView.setVisibility((position == 0) ? View.VISIBLE : View.GONE);
        tv_classify_book.setSelected((position == 0) ? true : false);
        relative_classify_magazine.setSelected((position == 1) ? true : false);
        magazineView.setVisibility((position == 1) ? View.VISIBLE : View.GONE);
        tv_classify_magazine.setSelected((position == 1) ? true : false);
        relative_classify_legal.setSelected((position == 2) ? true : false);
        legalView.setVisibility((position == 2) ? View.VISIBLE : View.GONE);
        tv_classify_legal.setSelected((position == 2) ? true : false);
        relative_classify_course.setSelected((position == 3) ? true : false);
        courseView.setVisibility((position == 3) ? View.VISIBLE : View.GONE);
        tv_classify_course.setSelected((position == 3) ? true : false);
        // These three views match only position 7. For the values 0 to 3 that changeFragment
        // passes, they are always cleared.
        relative_classify_information.setSelected((position == 7) ? true : false);
        informationView.setVisibility((position == 7) ? View.VISIBLE : View.GONE);
        tv_classify_information.setSelected((position == 7) ? true : false);
    }
}
