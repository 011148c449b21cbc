/*
 * Shows the detail page of one book or magazine. onCreate takes an id from the launching intent,
 * initView wires up the views, and initDetailData fetches the record, fills the screen and checks
 * the local publication store. The download button calls downBook, which either starts a
 * BookDownLoadTask or opens the downloaded copy through ReadBookUtil. DownloadProgressReceiver
 * updates that button from "action_progress" broadcasts for the same bookId, so pubState and the
 * button label are shared by the click handler, downBook and the receiver. The favourite icon
 * posts a toggle in shoucang1, and sharing uses a lazily built PopupWindow with result toasts from
 * a broadcast or an SDK callback.
 */
package com.evrilix.spaceflight.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.RecommendAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.bean.DownLoadInfo;
import com.evrilix.spaceflight.bean.TuijianBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.fragment.ShoucangFragment;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.BookDownLoadTask;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.evrilix.spaceflight.utils.ReadBookUtil;
import com.evrilix.spaceflight.utils.ShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍详情
 */
public class BookDetailActivity extends AutoLayoutActivity implements View.OnClickListener{
	private RecommendAdapter recommendAdapter;
	private GridView recommendGv;
	private Context mContext;
	private TextView tv_detail_des;
	private TextView authorTv, dateAndPageTv, geshiTv;
	private RelativeLayout relative_download;
	private TextView tv_dowbload;
	private ImageView img_download;

	/** 0 未下载 1下载中 2下载完毕 */
	private int pubState = 0;
	/**
	 * type is the "type" extra ("book" or "magazine") and picks the endpoint, the page title, the
	 * parsed fields and the favourite objType; bookId is the record id sent in every request and
	 * matched against progress broadcasts.
	 */
	private String type, bookId;
	/**
	 * Path and size of the "epub" entry in the record's downloadInfo, filled in by downBook just
	 * before a download starts.
	 */
	private String downloadUrl, size;
	/**
	 * "1" for books and "2" for magazines, set when the detail request is built and copied onto
	 * the stored publication as cateType.
	 */
	private String cateType;
	private ImageView shoucangImg, shareImg;
	/**
	 * bookDes is the record's remark, rendered as HTML in the description view; shareUrl is the
	 * record's detail URL handed to the share popup.
	 */
	private String bookDes, shareUrl;

	private PopupWindow sharePop;
	private DownloadProgressReceiver receiver;
	/**
	 * One filter is shared by both receivers, so each receives both "action_progress" and "SHARE"
	 * intents and must check which one it got.
	 */
	private IntentFilter filter = new IntentFilter("action_progress");
	/**
	 * Backing list shared with RecommendAdapter; grid item clicks index into it by position.
	 */
	private List<TuijianBean> tuijianList   = new ArrayList<TuijianBean>();
	private ImageView video_detail_cover;
	private TextView tv_item_bookName;
	private AsyncHttpClient client;
	/**
	 * Server record parsed in initDetailData; it stays null until a detail response succeeds, and
	 * favourite and share do nothing while it is null.
	 */
	private Book mBook;
	/**
	 * isAddToFavourite mirrors the server's favourite flag and is flipped after each successful
	 * toggle; collectId identifies the favourite entry and is sent as "id" when removing it.
	 */
	private boolean isAddToFavourite;
	private String collectId ;
	/**
	 * Local publication record used to open the reader, taken from the store in initDetailData or
	 * set to mBook in downBook.
	 */
	private Book mPub;
	private String code = "";
	/**
	 * userId and userName come from VipUserCache in onCreate; userId is appended to the detail URL
	 * and both are sent with favourite toggles.
	 */
	private String userId = "";
	private String userName = "";

	/**
	 * Launches with only "type" and "id" extras, so the new instance takes the last branch in
	 * onCreate and reads bookId from "id"; the recommendation grid uses it to open another detail
	 * page.
	 */
	public static void start(Context c, String type, String id) {
		Intent intent = new Intent(c, BookDetailActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookdetail_layout);
		mContext = this;
		client = new AsyncHttpClient(this);
		//获取UserId
		VipUserCache cache = new VipUserCache(mContext);
		userId = cache.getUserId();
		userName=cache.getUserName();
		type = getIntent().getStringExtra("type");
		if(getIntent().hasExtra("bookDetail")){
			Book bookDetail = (Book) getIntent().getSerializableExtra("bookDetail");
			if (bookDetail!=null) {
			 bookId = bookDetail.bookid;
			}
		}else if(getIntent().hasExtra("magazine")){
			//推荐的期刊
			Book bookDetail = (Book) getIntent().getSerializableExtra("magazine");
			 if (bookDetail!=null) {
				 bookId = bookDetail.id;
				}
		}else{
			//推荐的图书
			bookId = getIntent().getStringExtra("id");
		}
		initView();
		initDetailData(bookId);
		receiver = new DownloadProgressReceiver();
		// Both receivers are registered with this one filter at top priority after "SHARE" is
		// added, so progress and share results reach the same two objects.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("SHARE");
		registerAppReceiver(receiver, filter);
		registerAppReceiver(shareReceiver, filter);
	}

	/**
	 * On Android 13 (TIRAMISU) and later, receivers are registered with RECEIVER_NOT_EXPORTED, so
	 * only broadcasts from this app are delivered; older versions use the two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver r, IntentFilter f) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(r, f);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (shareReceiver != null) {
			unregisterReceiver(shareReceiver);
			receiver = null;
		}
	}

	private void initView() {
		View v = findViewById(R.id.view);
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		img_back.setOnClickListener(this);
		shoucangImg = (ImageView) findViewById(R.id.img_shoucang);
		shoucangImg.setOnClickListener(this);
		shoucangImg.setVisibility(View.VISIBLE);
		shareImg = (ImageView) findViewById(R.id.img_share);
		shareImg.setOnClickListener(this);
		shareImg.setVisibility(View.VISIBLE);
		video_detail_cover = (ImageView) findViewById(R.id.video_detail_cover);
		video_detail_cover.setFocusable(true);
		tv_item_bookName = (TextView) findViewById(R.id.tv_item_bookName);
		authorTv = (TextView) findViewById(R.id.tv_author);
		dateAndPageTv = (TextView) findViewById(R.id.tv_detail_date);
		geshiTv = (TextView) findViewById(R.id.tv_detail_geshi);
		relative_download = (RelativeLayout) findViewById(R.id.relative_download);
		tv_dowbload = (TextView) findViewById(R.id.tv_dowbload);
		img_download = (ImageView) findViewById(R.id.img_download);
		// setOnClickListener makes the view clickable, so setClickable(false) has to come after
		// it; the button stays disabled until the detail response lists an EPUB format.
		relative_download.setOnClickListener(this);
		relative_download.setClickable(false);
		tv_detail_des = (TextView) findViewById(R.id.tv_detail_des);
		
		// 推荐
		recommendGv =(GridView)findViewById(R.id.recommend_gridview);
		recommendGv.clearFocus();
		
		recommendAdapter =new RecommendAdapter(mContext, tuijianList);
		recommendGv.setAdapter(recommendAdapter);

		recommendGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Recommendation type 2 opens a magazine page and type 1 a book page; any other
				// type is ignored.
				TuijianBean bean = tuijianList.get(position);
				if (bean.getType() == 2) {
					start(mContext, "magazine", String.valueOf(bean.getId())); // 期刊
				} else if (bean.getType() == 1) {
					start(mContext, "book", String.valueOf(bean.getId()));  // 图书籍
				}
			}
		});

		// Needs the "type" extra to be present; a value other than "book" or "magazine" leaves the
		// title text unchanged.
		if (type.equals("book")) {
			tv_title.setText("图书主页");
		} else if (type.equals("magazine")) {
			tv_title.setText("期刊主页");
		}
	}

	/**
	 * Builds the findById endpoint for the current type, records cateType, shows the loading
	 * dialog and issues a GET with userId appended. An empty or null id only shows an "id出错" toast
	 * and sends nothing.
	 */
	private void initDetailData(final String id) {
		Log.i("info", "id=" + id);
		if (id != null && !id.isEmpty()) {
			String url = null;
			if ("book".equals(type)) {
				url = String.format("http://api.library.example/sjbdService/book/findById?id=%s", id);
				cateType = "1";
			} else if ("magazine".equals(type)) {
				url = String.format("http://api.library.example/sjbdService/magazine/findById?id=%s", id);
				cateType = "2";
			}
			LoadingDialog.isLoading(this);
			client.get(url+"&userId="+userId, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// The loading dialog is closed on both success and failure, so no path leaves
					// it on screen.
					LoadingDialog.finishLoading();
					Log.i("info", type + "，bookdetail==" + content);
					// A literal "null" body is handled the same as no body: a toast is shown and
					// download stays disabled.
					if (content != null&& !content.equals("null")) {
						try {
							JSONObject obj = new JSONObject(content);
							 // A code of "1" marks an error response: its msg is shown and the
							 // record is not parsed.
							 if(obj.optString("code")!=null
									 &&obj.optString("code").equals("1")){
									Toast.makeText(getApplicationContext(), obj.getString("msg"), Toast.LENGTH_SHORT).show();
									relative_download.setClickable(false);
								}else{
									 JSONArray array = obj.optJSONArray("downloadInfo");
									 // downloadInfo is converted with fastjson; a missing array
									 // gives an empty list, so the format loops below run zero
									 // times.
									 List<DownLoadInfo> list = array != null ? JSON.parseArray(array.toString(), DownLoadInfo.class) : new ArrayList<DownLoadInfo>();
									 String json ="";
									 // Book responses nest the record under "book", while magazine
									 // responses are the record itself.
									 if ("book".equals(type)) {
										 JSONObject obj2 = obj.getJSONObject("book");
										 json =obj2.toString();
									} else if ("magazine".equals(type)) {
										//期刊
										json = obj.toString();
									}
									  mBook = JSON.parseObject(json, Book.class);
									  // isAddToFavourite is read again from the raw JSON with
									  // optBoolean, so a missing key means false.
									  JSONObject o=new JSONObject(json);
									  mBook.setAddToFavourite(o.optBoolean("isAddToFavourite"));
									if (list!=null&&list.size()>0) {
										mBook.downloadInfo=list;
									}
									String coverUrl = "";
									if (mBook != null) {
										isAddToFavourite =mBook.isAddToFavourite();
										collectId = mBook.getCollectId();
										shareUrl= mBook.getDetailUrl();
										Log.i("aaaabn", isAddToFavourite+"???????"+collectId);
										if ("book".equals(type)) {
											String author = mBook.author;
											coverUrl = mBook.coverImage;
											bookDes = mBook.remark;
											authorTv.setText(author);
											dateAndPageTv.setText("出版日期:" + mBook.impDate + " " + "页码:" + mBook.getBookPage());
											String geshi = "";
											// Joins the upper-cased download types with "/":
											// entries "epub" and "pdf" give "EPUB/PDF", and no
											// entries give "无". Only a list containing EPUB turns
											// the button on, because downBook downloads only the
											// epub path.
											int b = list.size();
											for (int a = 0; a < b; a++) {
												if (a != b - 1) {
													geshi += list.get(a).getType().toUpperCase() + "/";
												} else {
													geshi += list.get(a).getType().toUpperCase();
												}
											}
											if (geshi.isEmpty()) {
												geshi = "无";
											}
											if (geshi.contains("EPUB")) {
												relative_download.setBackground(getResources().getDrawable(R.drawable.detail_undownload_btn_bg));
												relative_download.setClickable(true);
											}
											geshiTv.setText("文档格式:" + geshi);
										} else if ("magazine".equals(type)) {
											String chubanshe = mBook.publisher;
											String presser = mBook.pubDate;
											coverUrl = mBook.coverImage;
											bookDes = mBook.remark;
											authorTv.setText(chubanshe);
											dateAndPageTv.setText("出版日期:" + presser + " " + "页码:" + mBook.getBookPage());

											String geshi = "";
											int b = list.size();
											for (int a = 0; a < b; a++) {
												if (a != b - 1) {
													// Same format join as the book branch, upper-cased
													// with Locale.CHINA.
													geshi += list.get(a).getType().toUpperCase(Locale.CHINA) + "/";
												} else {
													geshi += list.get(a).getType().toUpperCase(Locale.CHINA);
												}
											}
											if (geshi.isEmpty()) {
												geshi = "无";
											}
											if (geshi.contains("EPUB")) {
												relative_download.setBackground(getResources().getDrawable(R.drawable.detail_undownload_btn_bg));
												relative_download.setClickable(true);
											}
											geshiTv.setText("文档格式:" + geshi);
										}

										// An empty remark shows "暂无简介" in place of the HTML
										// description.
										if (!StringUtils.isEmpty(bookDes)) {
											tv_detail_des.setText(Html.fromHtml(bookDes));
										} else {
											tv_detail_des.setText("暂无简介");
										}

										tv_item_bookName.setText(mBook.title);
										if (!StringUtils.isEmpty(coverUrl)) {
											ImageLoader.getInstance().displayImage(coverUrl.trim(), video_detail_cover);
										}

										// After rendering, the local publication list is reloaded
										// and bookId looked up. A stored record with a nonzero
										// probationrate is written back through
										// updatePublicationProbationrate and then treated as 0
										// here.
										ShenJiDataManager.initPublicationList(BookDetailActivity.this);
										Book pub = ShenJiDataManager.getBookByID(BookDetailActivity.this, bookId);
										if (pub != null) {
											mPub = pub;
											int state = pub.state;
											int probationRate = pub.probationrate;
											if (probationRate != 0) {
												// 权限有更改，先更新到数据库
												ShenJiDataManager.updatePublicationProbationrate(BookDetailActivity.this, pub);
												probationRate = 0;
												mPub.probationrate = 0;
											}
											// Stored state 1 switches the button to "阅读" and sets
											// pubState 2, so the next tap opens the reader; stored
											// state 0 starts the download immediately through
											// downBook(1).
											if (state == 1) { // 已下载完成的
												if (probationRate == 0) {
													relative_download.setBackgroundResource(R.drawable.detail_free_bg);
													tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
													tv_dowbload.setText("阅读");
													tv_dowbload.setPadding(0, 0, 0, 0);
													img_download.setVisibility(View.GONE);
												}
												pubState = 2;
											} else if (state == 0) {
												// 未下载的出版物，开始下载
												downBook(1);
											}
										}
									}
									shoucangImg.setSelected(isAddToFavourite);
								}
							}  catch (Exception e) {
								e.printStackTrace();
								AppUtils.showToast(mContext, "解析出错");
							}
					} else {
						Toast.makeText(BookDetailActivity.this, "数据为null", Toast.LENGTH_LONG).show();
						relative_download.setClickable(false);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					Log.i("info", "ERR===" + content);
					LoadingDialog.finishLoading();
					relative_download.setClickable(false);
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "id出错", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Acts only with a non-empty bookId. pubState 0 starts a download, 2 opens mPub in the reader,
	 * and 1 (downloading) does nothing, so repeated taps cannot start a second task. No SD card or
	 * no network stops before any state changes.
	 */
	private void downBook(int i) {
		if (!StringUtils.isEmpty(bookId) && pubState == 0) {
			if (!AppUtils.IsCanUseSdCard()) {
				Toast.makeText(this, "没有可用的sdcard", Toast.LENGTH_SHORT).show();
				return;
			}
			boolean isNet = AppUtils.isNetConnected(this);
			if (!isNet) {
				Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
			} else {
				List<DownLoadInfo> infoList = mBook.downloadInfo;
				if (infoList != null && infoList.size() > 0) {
					// Compares the type with the exact lowercase "epub"; if several entries match,
					// the last one wins, and with none downloadUrl stays as it was.
					for (int j = 0; j < infoList.size(); j++) {
						DownLoadInfo downLoadInfo = infoList.get(j);
						String type = downLoadInfo.type;
						if ("epub".equals(type)) {
							downloadUrl = downLoadInfo.path;
							size = downLoadInfo.size;
						}
					}
				}
				Log.i("info", "下载链接===" + downloadUrl);
				if (downloadUrl == null) {
					Toast.makeText(this, "下载链接有问题", Toast.LENGTH_SHORT).show();
				} else {
					// pubState is set to 1 before the task starts, so taps or detail reloads
					// during the download do not call the task again.
					pubState = 1; // 下载中
					relative_download.setBackgroundResource(R.drawable.bookdetail_downloading);
					tv_dowbload.setText("下载中");
					tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
					// mPub becomes the same object as mBook, so the fields set here also change
					// mBook; the archive is stored at localbookbasepath/<bookId>/book.zip.
					mPub = mBook;
					mPub.bookid = bookId;
					mPub.cateType = cateType;
					mPub.mType = Book.PUB_TYPE_EPUB;
					mPub.mPath = Constants.localbookbasepath + "/" + bookId + "/book.zip";
					mPub.epubPath = downloadUrl;
					mPub.downloadSize = size;
					mPub.probationrate = 0;

					// A record already in the store is reset to state 0, announced with a type
					// 100004 progress broadcast and handed to the task. Otherwise any old row is
					// deleted, mPub is created with state 0, broadcast as a serialized "book"
					// extra and downloaded.
					Book pub = ShenJiDataManager.getBookByID(this, bookId);
					if (pub != null) {
						BookDownLoadTask task = new BookDownLoadTask(this, i);
						pub.state = 0;
						ShenJiDataManager.updatePublicationState(this, pub.bookid, pub.state);
						Intent intent = new Intent("action_progress");
						intent.putExtra("type", 100004);
						intent.putExtra("bookID", pub.bookid);
						intent.putExtra("PubType", pub.cateType);
						sendBroadcast(intent);
						// From HONEYCOMB on, executeOnExecutor with THREAD_POOL_EXECUTOR lets this
						// download run in parallel with other tasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(BookDownLoadTask.THREAD_POOL_EXECUTOR, pub);
						} else {
							task.execute(pub);
						}
					} else {
						ShenJiDataManager.deletePublication(this, mPub);
						mPub.state = 0;
						ShenJiDataManager.createNewPublication(this, mPub);
						Intent in = new Intent();
						in.putExtra("book", mPub);
						in.setAction("action_progress");
						in.putExtra("PubType", mPub.cateType);
						sendBroadcast(in);
						BookDownLoadTask task = new BookDownLoadTask(this, i);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(BookDownLoadTask.THREAD_POOL_EXECUTOR, mPub);
						} else {
							task.execute(mPub);
						}
					}
					// Result code 200 is reported to the caller whenever a download was started
					// from this page.
					setResult(200);
				}
			}
		} else if (!StringUtils.isEmpty(bookId) && pubState == 2 && mPub != null) { // 如果已经被下载完了
			ReadBookUtil.read(this, mPub);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.relative_download:
			if (!StringUtils.isEmpty(bookId)) {
				// The button label decides the action: "阅读" opens mPub, and anything else goes
				// through downBook, which still checks pubState.
				String str_down = tv_dowbload.getText().toString();
				if (!StringUtils.isEmpty(str_down) && str_down.equals("阅读")) {
					ReadBookUtil.read(BookDetailActivity.this, mPub);
				} else {
					downBook(1);
				}
			}
			break;
		case R.id.img_back:
			finish();
			break;

		case R.id.img_shoucang:
			shoucang1();
			break;

		case R.id.img_share:
			// The share popup is built once from title, remark and shareUrl and reused on later
			// taps; before the detail loads, the tap is ignored.
			if (sharePop == null) {
				if (mBook == null) {
					break;
				}
				sharePop = new ShareUtil(mContext).shareData(mBook.title, mBook.remark, shareUrl);
			}
			sharePop.showAtLocation(shareImg, Gravity.BOTTOM, 0, 0);
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles the favourite: if the item is currently a favourite, collectId is sent as "id" so
	 * that entry is removed. objType is "4" for magazines and "1" otherwise.
	 */
	private void shoucang1() {
		String url = "http://api.library.example/sjbdService/stat/updateStatMyFavourity";
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("userName", userName);
		params.put("objId", bookId);
		// This needs mBook, so nothing is sent until the detail request has succeeded.
		if (mBook == null) {
			return;
		}
		params.put("objTitle", mBook.title);
		if (type.equals("magazine")) {
			params.put("objType", String.valueOf("4"));
		} else {
			params.put("objType", String.valueOf("1"));
		}
		
		if(isAddToFavourite){
			params.put("id", collectId);
		}
		LoadingDialog.isLoading(mContext);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				LoadingDialog.finishLoading();
				Log.i("wedddaaaaa", "图书/期刊收藏==" + content);
				if (content != null) {
					try {
						JSONObject obj = new JSONObject(content);
						// Only status "1" counts as success: the flag flips,
						// ShoucangFragment.shuaxin is set to the new state, collectId is replaced
						// by the response value (empty if absent) and the icon is updated.
						if ("1".equals(obj.getString("status"))) {
							isAddToFavourite=!isAddToFavourite;
							//如果收藏了列表刷新
							ShoucangFragment.shuaxin = isAddToFavourite;
							collectId = obj.optString("collectId");
								shoucangImg.setSelected(isAddToFavourite);
							if(isAddToFavourite){
								AppUtils.showToast(mContext, "收藏成功");
							}else {
								AppUtils.showToast(mContext, "取消收藏成功");
							}
						} else {
							// Any other status leaves the flag and icon unchanged.
							AppUtils.showToast(mContext, "操作失败");		
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("wedddaaaaa", "图书/期刊收藏==" + e.getMessage());
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				LoadingDialog.finishLoading();
				Log.i("wedddaaaaa", "图书/期刊收藏==" + content);
				AppUtils.showToast(mContext, "操作失败，请重试或联系管理员");
			}
		});
	}
	
	/**
	 * Receives share results forwarded from onActivityResult and shows a toast for cancel, success
	 * or error.
	 */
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
	 * Because of the shared filter this also receives progress intents, so only "SHARE" intents
	 * are acted on. Their "type" string "cancel" shows a cancel toast, "denied" stays silent, and
	 * any other value counts as success. code is overwritten with that extra on every intent.
	 */
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			code = intent.getStringExtra("type");
			if (action.equals("SHARE")) {
				if (code != null) {
					if (code.equals("cancel")) {
						AppUtils.showToast(mContext, "取消分享");
					} else if (code.equals("denied")) {
						// 权限不足时不提示
					} else {
						AppUtils.showToast(mContext, "分享成功");
					}
				}
			}
		}
	};

	/**
	 * Ignores intents without a bookID or with a different one. The int "type" extra selects
	 * progress, completion or error, and other values, including share intents that read as 0, do
	 * nothing.
	 */
	private class DownloadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String bookID = intent.getStringExtra("bookID");
			int type = intent.getIntExtra("type", 0);
			double progress = intent.getDoubleExtra("currentRate", 0);
			if (!StringUtils.isEmpty(bookID)) {
				if (bookID.equals(bookId)) {
					switch (type) {
					case 100001: // 下载中
						tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
						tv_dowbload.setText("下载中");
						try {
							// A percent format turns currentRate 0.42 into "42%", which replaces
							// the label while downloading.
							NumberFormat nt = NumberFormat.getPercentInstance();
							nt.setMinimumFractionDigits(0); // 最小小数位数
							relative_download.setBackgroundResource(R.drawable.bookdetail_downloading);
							tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
							tv_dowbload.setText("" + nt.format(progress));
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 100002: // 下载完成
						// Completion sets pubState 2 and stores state 1, so this page and later
						// visits show "阅读" and open the reader.
						pubState = 2;
						if (mPub != null) {
							ShenJiDataManager.updatePublicationState(BookDetailActivity.this, mPub.bookid, 1);
							relative_download.setBackgroundResource(R.drawable.detail_free_bg);
							tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
							tv_dowbload.setText("阅读");
							tv_dowbload.setPadding(0, 0, 0, 0);
							img_download.setVisibility(View.GONE);
						}
						break;
					case 100003: // 下载出错
						if (relative_download != null) {
							// An error resets pubState to 0, so the next tap on "重新下载" goes
							// through downBook and starts over.
							pubState = 0;
							tv_dowbload.setText("重新下载");
							tv_dowbload.setTextColor(Color.WHITE);
							relative_download.setBackgroundResource(R.drawable.bookdetail_free_downloading);
							Toast.makeText(BookDetailActivity.this, "下载出问题了", Toast.LENGTH_LONG).show();
						}
						break;
					default:
						break;
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {// 控制popwindow关闭
		if (sharePop != null && sharePop.isShowing()) {
			sharePop.dismiss();
		} else {
			finish();
		}
	}
}
