/*
 * Shows a list of categories for one of four kinds, chosen by the "classify" argument, by fetching
 * them over HTTP and binding them to a ListView through StoreClassificationAdapter. onCreateView
 * reads the argument and builds the views. onActivityCreated then picks the loader: kind 3 loads
 * courses, kind 1 loads magazines, and all other kinds go through initData, which only sends a
 * request for kinds 0 and 2. For kind 2, a top bar switches between two lists. isFagui records the
 * current mode and is passed to each new adapter.
 */
package com.evrilix.spaceflight.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.StoreClassificationAdapter;
import com.evrilix.spaceflight.bean.GoodsParentClassBean;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassificationFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Kind of list to show, taken from the "classify" argument. Going by the comment in initData:
	 * 0 is book, 1 magazine, 2 statute and 3 course.
	 */
	private int classType;
	private StoreClassificationAdapter adapter;
	private AsyncHttpClient client;
	private ListView listView;
	private LinearLayout topLayout;
	private TextView faguiTv, shuwuTv;
	/**
	 * Mode handed to the adapter: -1 for book, magazine and course lists, 0 for the first tab, and
	 * 1 for the second tab, which exists only for kind 2.
	 */
	private int isFagui = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_classification_store,
				null);
		// getArguments() must be non-null here, or this throws. If the key is absent, getInt
		// returns 0, so the book list is shown.
		classType = getArguments().getInt("classify");
		client = new AsyncHttpClient(getActivity());
		listView = (ListView) view.findViewById(R.id.listview_classify_);
		topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
		faguiTv = (TextView) view.findViewById(R.id.fagui_tv);
		faguiTv.setOnClickListener(this);
		shuwuTv = (TextView) view.findViewById(R.id.shuwu_tv);
		shuwuTv.setOnClickListener(this);

		// Only kind 2 shows the top bar. The first tab starts selected, which matches the isFagui
		// 0 that initData also sets for this kind.
		if (classType == 2) {
			topLayout.setVisibility(View.VISIBLE);
			faguiTv.setSelected(true);
			isFagui = 0;
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each tab click sets both selection states so exactly one tab is highlighted. It sets
		// isFagui before loading so the new adapter gets the matching mode, then replaces the list
		// with a fresh request.
		switch (v.getId()) {
		case R.id.fagui_tv:// 法规
			faguiTv.setSelected(true);
			shuwuTv.setSelected(false);
			isFagui = 0;
			initData();
			break;
		case R.id.shuwu_tv:// 书屋法规
			faguiTv.setSelected(false);
			shuwuTv.setSelected(true);
			isFagui = 1;
			getShuwuFagui();
			break;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so classType and client are already set. Kinds 1 and 3 get
		// isFagui -1 here, while kinds 0 and 2 get theirs inside initData.
		if (classType == 3) {
			isFagui = -1;
			initCourseData();
		} else if (classType == 1) {
			isFagui = -1;
			initMagazine();
		} else {
			initData();
		}
	}

	private void initMagazine() {
		LoadingDialog.isLoading(getActivity());
		// The response is a top-level JSON array of categories, parsed straight into beans.
		client.get("http://www.app-host.example/sjbdService/category/getCategoryByParentId?id=magazine",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (content != null) {
							try {
								JSONArray array = new JSONArray(content);
								List<GoodsParentClassBean> parentList = JSON
										.parseArray(array.toString(),
												GoodsParentClassBean.class);
								// On a parse error or an empty list, the previous adapter stays in
								// place. The dialog is closed in every success case, after
								// parsing.
								if (parentList != null && parentList.size() > 0) {
									adapter = new StoreClassificationAdapter(
											getActivity(), parentList, isFagui);
									listView.setAdapter(adapter);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						LoadingDialog.finishLoading();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LoadingDialog.finishLoading();
					}
				});
	}

	private void initCourseData() {
		LoadingDialog.isLoading(getActivity());
		client.get(
				"http://course.app-host.example/app/api/course/get_course_category_list.do",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						if (content != null) {
							try {
								// Categories sit under the "categorys" key of a JSON object. A
								// parse error here also shows a short failure toast.
								JSONArray sonArray = new JSONObject(content)
										.getJSONArray("categorys");
								List<GoodsParentClassBean> parentList = JSON
										.parseArray(sonArray.toString(),
												GoodsParentClassBean.class);
								if (parentList != null && parentList.size() > 0) {
									adapter = new StoreClassificationAdapter(
											getActivity(), parentList, isFagui);
									listView.setAdapter(adapter);
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
							}
						}
						LoadingDialog.finishLoading();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LoadingDialog.finishLoading();
					}
				});
	}
	
	private void getShuwuFagui(){
		String requestUrl = "http://www.app-host.example/study/app/studyRegulationClass.do";
		RequestParams params = new RequestParams();
		// The cached token must not be null, or split throws. A token with no "_" is sent whole.
		String name = new VipUserCache(getActivity()).getUserToken();
		params.put("coAppName", "app");
		// the SSO session id is the part of the token before "_"
		String userID = name.split("_")[0];
		params.put("ssoSessionId", userID);
		// A new random id is generated and sent with every request.
		String sessionId = UUID.randomUUID().toString();
		params.put("coSessionId", sessionId);
		if (requestUrl != null) {
			LoadingDialog.isLoading(getActivity());
			client.post(requestUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// The dialog is closed before parsing, so it closes even if parsing fails.
					LoadingDialog.finishLoading();
					Log.i("weaabb", "书屋法规="+content);
					if (content != null) {
						try {
							JSONObject objList = new JSONObject(content);
							// Only the first entry of "list" is read, and its "parentClass" array
							// holds the categories. An empty "list" throws inside the try, so the
							// old adapter stays.
							JSONArray cateArray = objList.getJSONArray("list");
							JSONObject obj = cateArray.getJSONObject(0);
							JSONArray parentArray = obj.getJSONArray("parentClass");
							List<GoodsParentClassBean> parentList = JSON
									.parseArray(parentArray.toString(),
											GoodsParentClassBean.class);
							if (parentList != null && parentList.size() > 0) {
								adapter = new StoreClassificationAdapter(
										getActivity(), parentList, isFagui);
								listView.setAdapter(adapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LoadingDialog.finishLoading();
					Log.i("weaabb", "书屋法规错误="+error.getMessage()+"\n"+content);
				}
			});
		}
	}
	
	
	private void initData() {
		// Book=0,Magazine=1,Statute=2,Course=3;
		String requestUrl = null;
		switch (classType) {
		case 0:// 书屋
			requestUrl = "http://www.app-host.example/sjbdService/category/getCategoryByParentId?id=book";
			isFagui = -1;
			break;
		case 2:// 法规
			requestUrl = "http://www.app-host.example/sjbdService/category/getCategoryByParentId?id=statute";
			isFagui = 0;
			break;
		}
		if (requestUrl != null) {
			LoadingDialog.isLoading(getActivity());
			client.get(requestUrl, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					LoadingDialog.finishLoading();
					if (content != null) {
						try {
							// The response is a JSON array, and the categories are the
							// "sonsCategory" array of its first element. Any other shape is caught
							// and leaves the list unchanged.
							JSONArray objList = new JSONArray(content);
							JSONObject obj = objList.getJSONObject(0);
							JSONArray parentArray = obj.getJSONArray("sonsCategory");
							List<GoodsParentClassBean> parentList = JSON
									.parseArray(parentArray.toString(),
											GoodsParentClassBean.class);
							if (parentList != null && parentList.size() > 0) {
								adapter = new StoreClassificationAdapter(
										getActivity(), parentList, isFagui);
								listView.setAdapter(adapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					LoadingDialog.finishLoading();
				}
			});
		}
	}
}
