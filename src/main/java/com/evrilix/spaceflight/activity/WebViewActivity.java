/*
 * Shows one detail item (a regulation, a 书屋 entry or a news article) chosen by the id and type
 * extras that start puts on the intent. onCreate reads those extras and the cached user, builds
 * the views, then getData fetches the item: type 1 goes through getShuwu, types 0 and 2 through a
 * GET. The success callbacks store the parsed FaguiBean, the favourite flag, collectId and
 * shareUrl in fields, then setData fills the header and loads the HTML body into the WebView. The
 * favourite button later flips isShoucang through shoucang (type 1) or shoucang1 (other types),
 * and the share button returns early while faguiBean is still null. Share results arrive either as
 * a "SHARE" broadcast or through the Tencent listener in onActivityResult.
 */
package com.evrilix.spaceflight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.FaguiBean;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.evrilix.spaceflight.utils.ShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.UUID;

import org.json.JSONObject;

/**
 * web页面
 *
 */

public class WebViewActivity extends AutoLayoutActivity {

	// title
	private ImageView topBarBackImg;
	private ImageView shareImg;
	private ImageView shoucangImg;
	private TextView topTitleTv;
	private TextView timeTv;// 资讯标题下的时间
	private TextView titleTv;// 法规/书屋 标题
	private TextView timeTvf;// 法规/书屋 日期
	private TextView typeTv;// 法规/书屋 类别
	private RelativeLayout faguiLayout;
	
	private WebView webView;
	private AsyncHttpClient client;
	private Context mContext;
	private String id = "";
	/**
	 * Stays -1 when no id extra was passed; -1 matches no case in getData or setData.
	 */
	private int type = -1;
	private PopupWindow sharePop;
	private FaguiBean faguiBean;
	/**
	 * Current favourite state, seeded from the load response and flipped only when a toggle
	 * request returns its success code; it drives the selected state of shoucangImg.
	 */
	private boolean isShoucang = false;
	private String userId = "";
	private String userName = "";
	/**
	 * Server id of the favourite record; shoucang1 sends it back when removing a favourite and
	 * replaces it after each successful toggle.
	 */
	private String collectId = "";
	private String code = "";
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getAction();
			code = intent.getStringExtra("type");
			// A null type extra is ignored; "cancel" shows the cancel toast, "denied" shows
			// nothing, and any other value shows the success toast.
			if (str.equals("SHARE") && code != null) {
				if (code.equals("cancel")) {
					AppUtils.showToast(mContext, "取消分享");
				} else if (!code.equals("denied")) {
					AppUtils.showToast(mContext, "分享成功");
				}
			}
		};
	};

	/**
	 * @param c
	 * @param id
	 *            要加载的内容id
	 * @param type
	 *            0：法规 1：书屋 2：资讯
	 */
	public static void start(Context c, String id, int type) {
		Intent intent = new Intent(c, WebViewActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mContext = this;
		client = new AsyncHttpClient(mContext);
		// type is only read when id is present, so an intent carrying type alone still leaves type
		// at -1.
		if (getIntent().hasExtra("id")) {
			id = getIntent().getStringExtra("id");
			type = getIntent().getIntExtra("type", -1);
		}
		VipUserCache cache = new VipUserCache(mContext);
		userId = cache.getUserId();
		userName = cache.getUserName();
		// initView must run before getData, because the load callbacks call setData on these
		// views, and initView's type check needs type already read.
		initView();
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SHARE");
		// Only broadcasts whose action is exactly "SHARE" reach shareReceiver.
		registerReceiver(shareReceiver, filter);
	}
	
	/**
	 * 控件初始化
	 */
	private void initView() {
		topTitleTv = (TextView) findViewById(R.id.top_bar_tv2);
		shareImg = (ImageView) findViewById(R.id.img_share);
		shareImg.setVisibility(View.VISIBLE);
		shareImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (faguiBean == null)
					return;
				// The popup is built once, on the first tap, from the title, source name and
				// shareUrl at that moment, and is reused on later taps.
				if (sharePop == null)
					sharePop = new ShareUtil(mContext).shareData(faguiBean.getTitle(), faguiBean.getSrcname(), shareUrl);
				sharePop.showAtLocation(shareImg, Gravity.BOTTOM, 0, 0);
			}
		});
		shoucangImg = (ImageView) findViewById(R.id.img_shoucang);
		shoucangImg.setVisibility(View.VISIBLE);
		shoucangImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 1 toggles through the study service; all other types go through the stat
				// service in shoucang1.
				if(type == 1){
					shoucang();
				}else{
					shoucang1();
				}
			}
		});
		topBarBackImg = (ImageView) findViewById(R.id.top_bar_back);
		topBarBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// News items hide both buttons, so favourite and share are offered only for types 0 and 1.
		if (type == 2) {
			shoucangImg.setVisibility(View.GONE);
			shareImg.setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.webview);
		// JavaScript is off, so the body renders as static HTML.
		webView.getSettings().setJavaScriptEnabled(false);
		faguiLayout = (RelativeLayout) findViewById(R.id.fagui_layout);
		titleTv = (TextView) findViewById(R.id.title_tv);
		timeTv = (TextView) findViewById(R.id.time_tv);
		timeTvf = (TextView) findViewById(R.id.time_tv_f);
		typeTv = (TextView) findViewById(R.id.type_tv);
	}
	
	@Override
	public void onBackPressed() {
		// While the share popup is open, the first back press only closes it and a second press
		// leaves the screen.
		if(sharePop!=null&&sharePop.isShowing()){
			sharePop.dismiss();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the Tencent SDK, which reports the QQ share outcome through
		// qqShareListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
	}
	
	private IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			AppUtils.showToast(mContext, "取消分享");
		}

		@Override
		public void onComplete(Object response) {
			AppUtils.showToast(mContext, "分享成功");
		}

		@Override
		public void onError(UiError e) {
			AppUtils.showToast(mContext, "分享错误：" + e.toString());
		}
	};
	
	/**
	 * Requires faguiBean to be non-null; it is called only from the load callbacks, right after
	 * they assign it.
	 */
	private void setData(){
		switch (type) {
		// Types 0 and 1 share the regulation header (date, category, statute title); type 2 shows
		// the article date and title instead.
		case 0:// 法规
		case 1:// 书屋
			shoucangImg.setSelected(isShoucang);
			topTitleTv.setText("法规详情");
			faguiLayout.setVisibility(View.VISIBLE);
			timeTvf.setText("日期:" + faguiBean.getPostDate());
			typeTv.setText("类别:" + faguiBean.getFirstLevel());
			titleTv.setText(faguiBean.getStatuteTitle());
			break;
		case 2:
			topTitleTv.setText("资讯详情");
			timeTv.setVisibility(View.VISIBLE);
			timeTv.setText(faguiBean.getDateTime());
			titleTv.setText(faguiBean.getTitle());
			break;

		default:
			break;
		}
		// Prepended to the body so that paragraphs are indented and images are centred and never
		// wider than the view.
		String mycss = "<style>body{text-indent:2em;line-height:25px;}img{display:block;margin:10px auto;max-width:100%;}</style>";
		webView.loadDataWithBaseURL(null, mycss+faguiBean.getContent(), "text/html", "UTF-8", null);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		if (shareReceiver != null) {
			unregisterReceiver(shareReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 收藏
	 */
	private void shoucang() {
		String url = "";
		// The endpoint follows the current state: collect when not yet favourited, cancel when
		// already favourited.
		if (!isShoucang) {
			url = "https://www.portal.example/study/app/collectStudyRegulation.do";
		} else {
			url = "https://www.portal.example/study/app/cancelCollectRegulation.do";
		}
		RequestParams params = new RequestParams();
		String userToken = new VipUserCache(mContext).getUserToken();
		params.put("coAppName", "app");
		// The SSO id is the token part before the first underscore, e.g. "abc_123" gives "abc"; a
		// token without an underscore is sent whole. A fresh random UUID is sent as coSessionId on
		// each request.
		String token1 = userToken.split("_")[0];
		params.put("ssoSessionId", token1);
		String token2 = UUID.randomUUID().toString();
		params.put("coSessionId", token2);
		params.put("regulationId", id);
		LoadingDialog.isLoading(mContext);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				LoadingDialog.finishLoading();
				Log.i("wedaaaaa", "书屋法规收藏==" + content);
				if (content != null) {
					try {
						JSONObject obj = new JSONObject(content);
						// The state flips only on code "200", but the server's info message is
						// shown in every case.
						if ("200".equals(obj.getString("code"))) {
							isShoucang = !isShoucang;
							shoucangImg.setSelected(isShoucang);
						}
						AppUtils.showToast(mContext, obj.getString("info"));

					} catch (Exception e) {
						e.printStackTrace();
						Log.i("wedaaaaa", "书屋法规收藏==" + e.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				Log.i("wedaaaaa", "书屋法规收藏==" + content);
				AppUtils.showToast(mContext, "操作失败，请重试或联系管理员");
			}
		});
	}
	
	private void shoucang1() {
		if (faguiBean == null)
			return;
		String url = "https://www.portal.example/sjbdService/stat/updateStatMyFavourity";
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("userName", userName);
		params.put("objId", faguiBean.getId());
		params.put("objTitle", faguiBean.getStatuteTitle());
		// The object type sent for a favourite is always 3.
		params.put("objType", String.valueOf(3));
		// 已收藏 再次点击删除收藏
		if (isShoucang) {
			params.put("id", collectId);
		}
		LoadingDialog.isLoading(mContext);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				LoadingDialog.finishLoading();
				Log.i("wedddaaaaa", "法规收藏==" + content);
				try {
					if (content != null) {
						JSONObject obj = new JSONObject(content);
						if ("1".equals(obj.getString("status"))) {
							isShoucang = !isShoucang;
							if (isShoucang) {
								AppUtils.showToast(mContext, "收藏成功");
							} else {
								AppUtils.showToast(mContext, "取消收藏成功");
							}
							// optString yields an empty string when collectId is absent, so the
							// stored id may become empty after a removal.
							collectId = obj.optString("collectId");
							shoucangImg.setSelected(isShoucang);
						} else {
							AppUtils.showToast(mContext, "收藏失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("wedddaaaaa", "法规收藏==" + e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				Log.i("wedddaaaaa", "法规收藏==" + content);
				AppUtils.showToast(mContext, "操作失败，请重试或联系管理员");
			}
		});
	}

	private void getData() {
		LoadingDialog.isLoading(mContext);
		String url = "";
		switch (type) {
		case 0:
			url = "https://www.portal.example/sjbdService/statute/findById?id=";
			break;
		case 1:
			getShuwu();
			return;
		case 2:
			url = "https://www.portal.example/sjbdService/wcmService/wcmdoc?docId=";
			break;
		}
		// For example, type 0 with id "42" appends "42&userId=" followed by the cached user id to
		// the findById query.
		if (!url.isEmpty())
			url += id + "&userId=" + userId;
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("weeeeeeeeee", "WebView=" + content);
				try {
					if (content != null && !content.isEmpty()) {
						JSONObject obj = new JSONObject(content);
						// Code "1" marks an error carrying a msg; any other or missing code means
						// the whole body is parsed as the FaguiBean.
						if ("1".equals(obj.optString("code", ""))) {// error
																	// code = 1
							Toast.makeText(mContext, obj.getString("msg"), Toast.LENGTH_SHORT).show();
						} else {
							faguiBean = JSON.parseObject(content, FaguiBean.class);
							isShoucang = faguiBean.isAddToFavourite();
							collectId = faguiBean.getCollectId();
							shareUrl = faguiBean.getDetailUrl();
							setData();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(mContext, "加载失败，请重试");
				}finally{
					// The loading dialog is closed here even when the response reports an error or
					// parsing throws.
					LoadingDialog.finishLoading();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				AppUtils.showToast(mContext, "操作失败，请重试或联系管理员");
			}

		});
	}
	
	/**
	 * Loads a 书屋 item by POST with the same session parameters as shoucang; the item comes nested
	 * under list.regulation.
	 */
	private void getShuwu() {
		String url = "https://www.portal.example/study/app/studyRegulationDetails.do";
		RequestParams params = new RequestParams();
		String userToken = new VipUserCache(mContext).getUserToken();
		String token2 = UUID.randomUUID().toString();
		params.put("coAppName", "app");
		String token1 = userToken.split("_")[0];
		params.put("ssoSessionId", token1);
		params.put("coSessionId", token2);
		params.put("regulationId", id);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				Log.i("weeeeeeeeee", "书屋法规==" + content);
				try {
					if (content != null && !content.isEmpty()) {
						JSONObject obj = new JSONObject(content);
						// "list" is read before the code is checked, so a response without it
						// throws and ends in the load-failed toast.
						JSONObject obj1 = obj.getJSONObject("list");
						if ("200".equals(obj.optString("code", ""))) {
							faguiBean = JSON.parseObject(obj1.getString("regulation"), FaguiBean.class);
							collectType = obj1.getInt("collectType");
							shareUrl = obj1.getString("sharelink");
							// collectType 2 means the item is already favourited; any other value
							// means it is not.
							if(collectType==2){
								isShoucang = true;
							}else{
								isShoucang = false;
							}
							setData();
						} else {
							Toast.makeText(mContext, obj.getString("info"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AppUtils.showToast(mContext, "加载失败，请重试");
				}finally{
					LoadingDialog.finishLoading();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				AppUtils.showToast(mContext, "操作失败，请重试或联系管理员");
			}

		});
	}
	/**
	 * Set only by getShuwu from the collectType field of the response.
	 */
	private int collectType = 0;
	/**
	 * Filled from detailUrl (types 0 and 2) or sharelink (type 1) and passed to the share popup
	 * when it is first built.
	 */
	private String shareUrl = "";
}
