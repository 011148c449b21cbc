/*
 * Shows one of two lists chosen by the "position" argument: at 0 it pages through followed users
 * and lets each be unfollowed after a confirm dialog, and at 1 it loads the user's followed tags,
 * then the full tag catalogue, and merges them so followed tags show as selected. onCreateView and
 * setUserVisibleHint both call isCanLoadData, which starts getData only once the view exists and
 * the fragment is visible. Every request sends the same session parameters, built from the cached
 * token and a fresh UUID. Tag selections gather in idList, which postTags submits, while the user
 * path shares data and cancelPosition between the row callback and the unfollow response.
 */
package com.evrilix.spaceflight.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.GuanzhuRenAdapter;
import com.evrilix.spaceflight.adapter.GuanzhuTagsAdapter;
import com.evrilix.spaceflight.bean.AllTagsBean;
import com.evrilix.spaceflight.bean.AllTagsChildBean;
import com.evrilix.spaceflight.bean.GuanzhuRenBean;
import com.evrilix.spaceflight.bean.GuanzhuTagsBean;
import com.evrilix.spaceflight.bean.GuanzhuTagsChildBean;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuanzhuFragment extends Fragment {
	private View rootView, emptyView;
	private Context mContext;
	private GuanzhuRenAdapter adapter;
	private GuanzhuTagsAdapter tagsAdapter;
	/**
	 * Followed-user rows: each page from ren is appended, a refresh clears them, and a successful
	 * unfollow removes one row.
	 */
	private List<GuanzhuRenBean> data = new ArrayList<GuanzhuRenBean>();
	private List<AllTagsBean> tagsData = new ArrayList<AllTagsBean>();//全部标签列表
	private List<AllTagsBean> tagsTempData = new ArrayList<AllTagsBean>();//全部标签临时列表
	private List<AllTagsChildBean> tagsTempChildData = new ArrayList<AllTagsChildBean>();//全部标签的子临时列表
	private List<GuanzhuTagsBean> tagData = new ArrayList<GuanzhuTagsBean>();//用户已关注的标签列表
	private List<GuanzhuTagsChildBean> tagChildData = new ArrayList<GuanzhuTagsChildBean>();//用户已关注的标签的子列表
	private AsyncHttpClient client;
	private XListView xListView;
	/**
	 * Holds tag ids as strings: hebing fills it, tag taps toggle entries, and postTags serializes
	 * it.
	 */
	private List<String> idList = new ArrayList<String>();//关注标签的id集合
	/**
	 * Stops onLoadMore from asking for another page while one is pending; both getData callbacks
	 * reset it.
	 */
	private boolean isLoading = false;
	private int totalElements = 0;
	/**
	 * One-based page sent as pageNo; onFailure steps it back when it is above 1.
	 */
	private int page = 1;
	/**
	 * Selects the list: 0 is followed users and 1 is tags; any other value leaves the request url
	 * empty.
	 */
	private int position = 0;
	/**
	 * Row whose cancel button was tapped last, read when the unfollow response arrives; -1 until a
	 * tap.
	 */
	private int cancelPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt gives 0 when the key is absent, so the default is the followed-user list.
			position = bundle.getInt("position");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_guanzhu, null);
		mContext = getActivity();
		client = new AsyncHttpClient(mContext);
		// Must be set before isCanLoadData, or a fragment that is already visible would not load
		// here.
		isInit = true;
		initView(rootView);
		isCanLoadData();
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can run before onCreateView; isInit is still false then, so loading waits for view
		// creation.
		isCanLoadData();
	}

	protected boolean isInit = false;
	protected boolean isFirst = true;

	private void isCanLoadData() {
		if (isInit && getUserVisibleHint() && isFirst) {
			// Cleared before the fetch so later visibility changes do not refetch; refresh and
			// load-more call getData directly.
			isFirst = false;
			getData();
		}
	}

	private void initView(View view) {
		xListView = (XListView) view.findViewById(R.id.list);
		xListView.setFooterDividersEnabled(false);
		xListView.setHeaderDividersEnabled(false);
		xListView.setPullRefreshEnable(false);
		// Both pulls start off; ren turns load-more on while rows remain.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Resets to page 1 and empties the rows first, so the fresh results are not
				// appended to the old ones.
				page = 1;
				data.clear();
				xListView.setPullLoadEnable(false);
				getData();
			}

			@Override
			public void onLoadMore() {
				if (!isLoading) {
					isLoading = true;
					// The page is advanced before the request; onFailure rolls it back.
					page = page + 1;
					getData();
				}
			}
		});
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * 确定取消 人
	 * 
	 * @param id
	 */
	private void cancelDialog(final String id) {
		// The negative button runs cancelRen, while the positive button only dismisses.
		new AlertDialog.Builder(mContext).setTitle("确定取消？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cancelRen(id);
				dialog.dismiss();
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	public void postTags(){
		LoadingDialog.isLoading(mContext);
		String url = "http://api.example/pubsns/pub/app/saveTag";
		RequestParams params = new RequestParams();
		params.put("coAppName", "app");
		String token = new VipUserCache(mContext).getUserToken();
		// The session id is the token text before the first underscore, so "abc_123" gives "abc";
		// a token with no underscore is used whole.
		String ssoSessionId = token.split("_")[0];
		params.put("ssoSessionId", ssoSessionId);
		UUID randomUUID = UUID.randomUUID();
		// A new random id is generated for each request.
		String coSessionId = randomUUID.toString();
		params.put("coSessionId", coSessionId);
		// Builds a bracketed list of raw ids, so "3","7","12" becomes "[3,7,12]" and an empty list
		// becomes "[]".
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		int index = 0;
		for (String str:idList) {
			sb.append(str);
			index++;
			if (index < idList.size()) {
				sb.append(",");
			}	
		}
		sb.append("]");
		params.put("tagIds", sb.toString());
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (content == null || content.isEmpty()) {
					} else {
						JSONObject object = new JSONObject(content);
						// Only code "200" counts as success; any other code shows the failure
						// toast.
						if ("200".equals(object.getString("code"))) {
							Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(mContext, "提交失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Running in finally closes the loading dialog even when parsing throws.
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

	/**
	 * 获取列表数据 (position == 0 关注的人, position == 1 标签)
	 */
	private void getData() {
		LoadingDialog.isLoading(mContext);
		String url = "";
		RequestParams params = new RequestParams();
		params.put("coAppName", "app");
		String token = new VipUserCache(mContext).getUserToken();
		String ssoSessionId = token.split("_")[0];
		params.put("ssoSessionId", ssoSessionId);
		UUID randomUUID = UUID.randomUUID();
		String coSessionId = randomUUID.toString();
		params.put("coSessionId", coSessionId);
		// Only the user list is paged; the tag endpoint gets no paging parameters.
		switch (position) {
		case 0:
			url = "http://api.example/pubsns/pub/app/follows";
			params.put("pageNo", String.valueOf(page));
			params.put("maxResults", String.valueOf(10));
			break;
		case 1:
			url = "http://api.example/pubsns/pub/app/userTag";
			break;
		default:
			break;
		}
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (content == null || content.isEmpty()) {
					} else {
						JSONObject object = new JSONObject(content);
						switch (position) {
						case 0:
							ren(object);//去解析关注的人或者粉丝
							break;
						case 1:
							tags(object);//解析用户已关注的标签
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					LoadingDialog.finishLoading();
					// Takes the larger size because only one list is used per position. For tags,
					// getAllTags has not answered yet, so tagsData can still be empty here; hebing
					// later calls setEmpty again with the filled list.
					setEmpty(Math.max(data.size(), tagsData.size()));
					isLoading = false;
					xListView.stopAnim();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				setEmpty(Math.max(data.size(), tagsData.size()));
				isLoading = false;
				xListView.stopAnim();
				// Undoes the increment from onLoadMore so the next attempt asks for the same page.
				if (page > 1)
					page--;
			}
		});
	}
	
	/**
	 * 获取所有的标签
	 */
	private void getAllTags(){
		String url = "http://api.example/pubsns/pub/tag/appTagSort";
		RequestParams params = new RequestParams();
		params.put("coAppName", "app");
		String token = new VipUserCache(mContext).getUserToken();
		String ssoSessionId = token.split("_")[0];
		params.put("ssoSessionId", ssoSessionId);
		UUID randomUUID = UUID.randomUUID();
		String coSessionId = randomUUID.toString();
		params.put("coSessionId", coSessionId);
		client.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (content == null || content.isEmpty()) {
					} else {
						JSONObject object = new JSONObject(content);
						String string = object.getString("code");
						if ("200".equals(string)) {
							
							String string2 = object.getString("data");
							// Appends to the temporary list rather than replacing it.
							tagsTempData.addAll(JSON.parseArray(string2, AllTagsBean.class));
							// Runs only after both responses, because getAllTags is called only
							// from tags.
							hebing();
						}
						else {
							// On a non-200 code, shows the server's "Info" message instead.
							String string2 = object.getString("Info");
							Toast.makeText(mContext, string2, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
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

	/**
	 * 处理用户关注的标签，把已经“选择”状态的界面显示出来
	 * @param object
	 * @throws Exception
	 */
	private void tags(JSONObject object) throws Exception{
		// optString returns an empty string when "code" is missing, so nothing is parsed and
		// getAllTags is not requested.
		String string = object.optString("code");
		if ("200".equals(string)) {
			String json = object.getString("data");
			tagData.addAll(JSON.parseArray(json, GuanzhuTagsBean.class));
			getAllTags();
		}
	}
	
	/**
	 * 把用户已关注的标签和所有的标签结合起来 设置界面
	 */
	private void hebing(){
		// Merges the two lists: a catalogue child is marked selected, and its id added to idList,
		// when a followed category with the same tag type id holds a child with the same tagId.
		// For example, category 2 with children 5 and 6, against followed type 2 containing tag 6,
		// marks only 6 and adds "6".
		int size = tagsTempData.size();
		for (int i = 0; i < size; i++) {
			AllTagsBean bean = tagsTempData.get(i);
			List<AllTagsChildBean> tempChild = new ArrayList<AllTagsChildBean>();
			// These temporary lists are reused as scratch space and cleared on every pass.
			tagsTempChildData.clear();
			tagsTempChildData.addAll(bean.getTags());//获取单个列表子标签列表
			for (AllTagsChildBean atcBean:tagsTempChildData) {//遍历所有标签
				for (GuanzhuTagsBean tagsBean:tagData) {//遍历已关注的标签
					tagChildData.clear();
					tagChildData.addAll(tagsBean.getTags());
					if (tagsBean.getTagTypeId() == bean.getId()) {//如果遍历的用户已经关注的标签大类是当前新标签的大类
						for (GuanzhuTagsChildBean gzcBean:tagChildData) {//遍历用户已经关注的标签的子列表
							if (gzcBean.getTagId() == atcBean.getTagId()) {//如果是已经关注过的标签，则把它设置成“选择”状态,并把ID存入最后要提交的idList中
								atcBean.setSelect(true);
								idList.add(String.valueOf(atcBean.getTagId()));
							}
						}
					}
				}
				tempChild.add(atcBean);
			}
			bean.setTags(tempChild);
			// Inserting at i into a list that starts empty keeps the catalogue order, the same as
			// appending.
			tagsData.add(i, bean);
		}
		
		tagsAdapter = new GuanzhuTagsAdapter(mContext, tagsData, new GuanzhuTagsAdapter.TagsClick() {
			
			@Override
			public void click(View v, int position, int childPosition) {
				AllTagsBean atBean = tagsData.get(position);
				AllTagsChildBean atcBean = atBean.getTags().get(childPosition);
				// Toggles the id: if it is present, it is removed and the method returns at once,
				// so the loop never continues past the removal; otherwise the id is added.
				for (String str:idList) {
					if (str.equals(String.valueOf(atcBean.getTagId()))) {//如果是已经关注过的标签,就把它从idList中移除
						idList.remove(str);
						return;
					}
				}
				idList.add(String.valueOf(atcBean.getTagId()));//如果是没有关注过的标签,就把它的ID存入idList中
			}
		});
		xListView.setAdapter(tagsAdapter);
		setEmpty(tagsData.size());
	}

	/**
	 * 处理关注或者粉丝
	 * @param object
	 * @throws Exception
	 */
	private void ren(JSONObject object) throws Exception{
		String codeResult = object.optString("code");
		if ("200".equals(codeResult)) {
			JSONObject obj = object.getJSONObject("data");
			// A totalCount of 0 disables both pulls and appends no rows.
			totalElements = obj.getInt("totalCount");
			if (totalElements == 0) {
				xListView.setPullRefreshEnable(false);
				xListView.setPullLoadEnable(false);
			} else {
				JSONArray array = obj.getJSONArray("results");
				data.addAll(JSON.parseArray(array.toString(), GuanzhuRenBean.class));
				// With totalCount 25 and pages of 10, after page 2 data holds 20 and load-more
				// stays on; after page 3 it holds 25, so the toast shows and load-more turns off.
				if (data.size() >= totalElements) {
					Toast.makeText(mContext, "无更多数据", Toast.LENGTH_SHORT).show();
					xListView.setPullLoadEnable(false);
				} else {
					xListView.setPullLoadEnable(true);
				}
			}
			// The adapter is created once over the data list itself, so later appends and removals
			// only need notifyDataSetChanged.
			if (adapter == null) {
				adapter = new GuanzhuRenAdapter(mContext, data, new GuanzhuRenAdapter.CancelClick() {
					
					@Override
					public void cancel(View v, int position) {
						// The row is remembered because the unfollow response arrives
						// asynchronously and must know which row to remove.
						cancelPosition = position;
						GuanzhuRenBean bean = data.get(position);
						cancelDialog(String.valueOf(bean.getId()));
					}
				});
				xListView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The ViewStub is inflated only on the first empty result; after that the cached emptyView is
	 * just shown or hidden.
	 */
	private void setEmpty(int size) {
		if (size <= 0) {
			if (emptyView == null) {
				ViewStub vs = (ViewStub) rootView.findViewById(R.id.viewstub_1);
				vs.inflate();
				emptyView = rootView.findViewById(R.id.empty_layout);
				emptyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping the empty view reloads from page 1 and hides the view until the
						// response decides again.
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
			if (emptyView != null) {
				if (emptyView.getVisibility() == View.VISIBLE) {
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * 取消关注人
	 * @param id
	 */
	private void cancelRen(String id){
		LoadingDialog.isLoading(mContext);
		String url = "http://api.example/pubsns/pub/app/unfollow";
		RequestParams params = new RequestParams();
		params.put("coAppName", "app");
		String token = new VipUserCache(mContext).getUserToken();
		String ssoSessionId = token.split("_")[0];
		params.put("ssoSessionId", ssoSessionId);
		UUID randomUUID = UUID.randomUUID();
		String coSessionId = randomUUID.toString();
		params.put("coSessionId", coSessionId);
		params.put("id", id);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if (content == null || content.isEmpty()) {
					} else {						
						JSONObject object = new JSONObject(content);
						String code = object.getString("code");
						if ("200".equals(code)) {
							// The recorded row is removed only on code 200, but the server's Info
							// toast shows whatever the code.
							if (cancelPosition >= 0) {
								data.remove(cancelPosition);
								adapter.notifyDataSetChanged();
							}
						}
						String info = object.getString("Info");
						Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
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

}
