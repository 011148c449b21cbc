/*
 * Search screen that takes a keyword from the text box, a hot tag or a history tag and opens
 * SearchResultActivity with that keyword and a category. History is kept in preferences under
 * "search_history" as a JSON object whose "search" array holds key/type pairs. setHistoryData and
 * saveBean write it, and getData reads it back filtered by the category held in type. Hot keywords
 * come from a server GET in getHotSearch. The category popup changes type and reloads the history
 * tags, and jumpNext records a search before opening results so the refreshed history shows it
 * first.
 */
package com.evrilix.spaceflight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.SearchHistoryBean;
import com.evrilix.spaceflight.customview.XCFlowLayout;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.evrilix.spaceflight.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity
        extends AutoLayoutActivity implements View.OnClickListener {

    private Context mContext;
    private PopupWindow pop;
    private View view;

    private EditText et_search;
    private TextView tv_search_type, clearTv;

    private XCFlowLayout hotTagsLayout, historyTagsLayout, popTagsLayout;
    /**
     * Labels handed to hotTagsLayout; it is filled as a copy of hotList, so tag positions match
     * hotList indices.
     */
    private List<String> hotLabList = new ArrayList<String>();
    private List<SearchHistoryBean> searchList = new ArrayList<SearchHistoryBean>();
    private List<String> hotList = new ArrayList<String>();
    private List<String> typeList = new ArrayList<String>();
    /**
     * Parallel to historyList: index i in both lists describes the same entry, which the history
     * click handler relies on.
     */
    private List<String> historyLabList = new ArrayList<String>();
    private List<SearchHistoryBean> historyList = new ArrayList<SearchHistoryBean>();
    private LinearLayout ll_search_type;
    private AsyncHttpClient httpClient;

    /**
     * Current category; "全部" turns off filtering in getData and is passed unchanged to the results
     * screen.
     */
    private String type = "全部";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_main_search);
        mContext = this;
        httpClient = new AsyncHttpClient(mContext);
        initView();
        getHotSearch();
        // Argument 1 appends to the still-empty history lists without clearing the search box.
        getData(1);
    }

    // 保存记录
    private void setHistoryData(String key, String type) {
        // Reads the stored history, moves a matching key/type pair to the front or inserts a new
        // pair at index 0, then saves the whole list. With stored [a/图书, b/期刊], searching b under
        // 期刊 gives [b/期刊, a/图书]. Searching c under 图书 gives [c/图书, a/图书, b/期刊].
        String jsonResult = PreferenceUtils.getPrefString(SearchActivity.this,
                "search_history", null);
        List<SearchHistoryBean> list = new ArrayList<SearchHistoryBean>();
        try {
            if (jsonResult != null) {
                JSONObject jsonObject = new JSONObject(jsonResult);
                JSONArray jsonArray = jsonObject.getJSONArray("search");
                List<SearchHistoryBean> lists = JSON.parseArray(
                        jsonArray.toString(), SearchHistoryBean.class);
                list.addAll(lists);
                // A match needs both the same type and the same key, so one keyword under two
                // categories is stored as two entries.
                boolean flag = false;
                for (SearchHistoryBean s : lists) {
                    if (s.getType().equals(type)) {
                        if (s.getKey().equals(key)) {
                            flag = true;
                            break;
                        }
                    }
                }
                if (flag) {
                    // 重复的删除，然后添加到List第一位，用于显示历史记录
                    for (SearchHistoryBean s : lists) {
                        if (s.getType().equals(type)) {
                            if (s.getKey().equals(key)) {
                                // s comes from lists, whose elements addAll put into list, so
                                // remove finds this entry before it is reinserted at the front.
                                list.remove(s);
                                list.add(0, s);
                                saveBean(list);
                                break;
                            }
                        }
                    }
                } else {
                    list.add(0, new SearchHistoryBean(type, key));
                    saveBean(list);
                }
            } else {
                // No history is stored yet, so the list starts with this one entry.
                list.add(0, new SearchHistoryBean(type, key));
                saveBean(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 把数据存到sp
    public void saveBean(List<SearchHistoryBean> list) {
        // Rebuilds the {"search":[{"key","type"},...]} shape that setHistoryData and getData
        // parse, and overwrites the preference with it.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (SearchHistoryBean bean : list) {
                JSONObject object2 = new JSONObject();
                object2.put("key", bean.getKey());
                object2.put("type", bean.getType());
                array.put(object2);
            }
            object.put("search", array);
            PreferenceUtils.setPrefString(SearchActivity.this,
                    "search_history", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void initView() {
        ImageView backImg = (ImageView) findViewById(R.id.back_img);
        backImg.setOnClickListener(this);
        TextView searchTv = (TextView) findViewById(R.id.search_tv);
        searchTv.setOnClickListener(this);
        view = findViewById(R.id.view);
        clearTv = (TextView) findViewById(R.id.clear_tv);
        clearTv.setOnClickListener(this);
        ll_search_type = (LinearLayout) findViewById(R.id.ll_search_type);
        ll_search_type.setOnClickListener(this);
        tv_search_type = (TextView) findViewById(R.id.tv_search_type);
        et_search = (EditText) findViewById(R.id.et_search);
        // Focused at start so the user can type straight away.
        et_search.requestFocus();
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter returns true for both key down and key up, so the event is consumed, but
                // the search runs only on ACTION_DOWN, once per press.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            String type = et_search.getText().toString().trim();
                            if (!type.isEmpty()) {
                                jumpNext(type);
                            } else {
                                Toast.makeText(mContext, "请输入搜索条件",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        return true;
                }
                return false;
            }
        });

        hotTagsLayout = (XCFlowLayout) findViewById(R.id.rl_search_hot);
        hotTagsLayout.setChildLayout(R.layout.pop_search);
        hotTagsLayout.setOnItemClickListener(new XCFlowLayout.OnItemClickListener() {
            @Override
            public void onClick(View child, int position) {
                String key = hotList.get(position);
                Intent intent = new Intent(mContext, SearchResultActivity.class);
                intent.putExtra("key", key);
                // A hot keyword is searched under the currently selected category.
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });

        historyTagsLayout = (XCFlowLayout) findViewById(R.id.rl_search_history);
        historyTagsLayout.setChildLayout(R.layout.pop_search);
        historyTagsLayout.setOnItemClickListener(new XCFlowLayout.OnItemClickListener() {
            @Override
            public void onClick(View child, int position) {
                Intent intent = new Intent(mContext, SearchResultActivity.class);
                String key = historyLabList.get(position);
                intent.putExtra("key", key);
                intent.putExtra("type", type);
                // These overwrite the extras put just above, so the results screen gets the stored
                // entry's own key and type rather than the current category.
                intent.putExtra("key", historyList.get(position).getKey());
                intent.putExtra("type", historyList.get(position).getType());
                startActivity(intent);
            }
        });
    }

    // 获取搜索历史记录
    private void getData(int num) {
        // num 0 clears the shown history and the search box before rebuilding; any other value
        // adds to the lists as they are. With type "全部" every stored entry is shown; otherwise
        // only entries whose type equals it are shown, kept in stored order with the newest first.
        String jsonResult = PreferenceUtils.getPrefString(SearchActivity.this,
                "search_history", null);
        if (jsonResult != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                // getString returns the array as JSON text, which fastjson then parses into beans.
                String date = jsonObject.getString("search");
                searchList = JSON.parseArray(date, SearchHistoryBean.class);
                if (num == 0) {
                    historyLabList.clear();
                    historyList.clear();
                    et_search.setText("");
                }
                if (type.equals("全部")) {
                    for (SearchHistoryBean bean : searchList) {
                        historyLabList.add(bean.getKey());
                        historyList.add(bean);
                    }
                } else {
                    for (SearchHistoryBean bean : searchList) {
                        if (bean.getType().equals(type)) {
                            historyLabList.add(bean.getKey());
                            historyList.add(bean);
                        }
                    }
                }

                historyTagsLayout.setData(historyLabList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With nothing stored, the history tags are emptied.
            historyLabList.clear();
            historyTagsLayout.setData(historyLabList);
        }
    }

    // 跳转界面
    private void jumpNext(String title) {
        // Saved before getData(0) below, so the refreshed tags already include this search at the
        // front.
        setHistoryData(title, type);
        Intent intent = new Intent(mContext, SearchResultActivity.class);
        intent.putExtra("key", title);
        intent.putExtra("type", type);
        startActivity(intent);
        // Rebuilds the history for the current category, which also empties the search box.
        getData(0);
    }

    public void showPopuWindow() {
        // The popup and typeList are built only on the first call; later calls show the same
        // window again, so the categories are not added twice.
        if (pop == null) {
            View v = (RelativeLayout) getLayoutInflater().inflate(
                    R.layout.pop_tags_layout, null);
            // Tapping the popup's root outside the tags closes it.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    pop.dismiss();
                }
            });
            popTagsLayout = (XCFlowLayout) v.findViewById(R.id.layout);
            typeList.add("图书");
            typeList.add("期刊");
            typeList.add("法规");
            typeList.add("书屋法规");
            typeList.add("课件");
            typeList.add("资讯");
            typeList.add("全部");
            popTagsLayout.setData(typeList, R.layout.pop_search,
                    new XCFlowLayout.OnItemClickListener() {

                        @Override
                        public void onClick(View child, int position) {
                            // Picking a category sets the filter for later searches and reloads
                            // the history tags for it.
                            type = typeList.get(position);
                            tv_search_type.setText(type);
                            getData(0);
                            pop.dismiss();
                        }
                    });
            // Full-size and focusable, so the popup takes touch and key input while it is open.
            pop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        // Anchored below the view field.
        pop.showAsDropDown(view);
    }

    // 获取热门搜索词
    public void getHotSearch() {
        LoadingDialog.isLoading(mContext);
        // Cleared first so a repeated call does not append duplicate hot tags.
        hotLabList.clear();
        hotList.clear();
        httpClient.get("http://www.app-server.example//sjbdService/hotword/getTop", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // A null or empty body leaves hotList empty, and the tags are then set to an
                    // empty list.
                    if (content != null && !content.isEmpty()) {
                        hotList.addAll(JSON.parseArray(content, String.class));
                    }
                    for (String bean : hotList) {
                        hotLabList.add(bean);
                    }
                    hotTagsLayout.setData(hotLabList);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the loading dialog whether parsing succeeds or throws.
                    LoadingDialog.finishLoading();
                }
            }

            @Deprecated
            @Override
            public void onFailure(Throwable error, String content) {
                Log.i("wab", String.valueOf(content));
                // A failed request also closes the dialog, leaving the hot tags empty.
                LoadingDialog.finishLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                et_search.clearFocus();
                finish();
                break;
            case R.id.search_tv:
                // Same input check as the Enter key path.
                String type = et_search.getText().toString().trim();
                if (!type.isEmpty()) {
                    jumpNext(type);
                } else {
                    Toast.makeText(mContext, "请输入搜索条件", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_search_type:
                showPopuWindow();
                break;
            case R.id.clear_tv:
                // Stores null under the history key and empties the displayed history tags.
                PreferenceUtils.setPrefString(SearchActivity.this,
                        "search_history", null);
                historyLabList.clear();
                historyTagsLayout.setData(historyLabList);
                break;
            default:
                break;
        }

    }

}
