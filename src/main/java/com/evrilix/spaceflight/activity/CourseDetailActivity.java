/*
 * Shows one course's detail screen and drives its download and play button. onCreate takes the
 * course id and title from either a serialized Course extra or plain id/title extras, binds the
 * views, then posts the id to the server. On success the response becomes mCourse, and the locally
 * stored record for the course (mPub) decides whether the button offers watching or resumes a
 * download. Button taps go through downBook, which checks storage, network and Wi-Fi, and then
 * downMethod, which saves the record and starts CourseDownLoadTask. Broadcasts on
 * "action_progress" and "SHARE" update pubState and the button text, so pubState, mCourse and mPub
 * are shared by the network callback, click handlers and receivers.
 */
package com.evrilix.spaceflight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.ChapterAdapter;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.Chapters;
import com.evrilix.spaceflight.bean.Course;
import com.evrilix.spaceflight.bean.CourseWareBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.customview.MyListView;
import com.evrilix.spaceflight.data.CourseDataManager;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.CourseDownLoadTask;
import com.evrilix.spaceflight.utils.LoadingDialog;
import com.evrilix.spaceflight.utils.MyDialog;
import com.evrilix.spaceflight.utils.ShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles back, share, download and play; the list item clicks and the two broadcast
 * receivers are separate inner objects.
 */
public class CourseDetailActivity extends AutoLayoutActivity implements
		View.OnClickListener {
	/**
	 * Set to this activity in onCreate; anonymous callbacks use it for toasts, dialogs and the
	 * adapter.
	 */
	private Context mContext;
	private TextView tv_item_bookName, tv_detail_bookPress, tv_detail_bookAuthor,
			tv_dowbload;
	private String course_title;
	private ImageView video_detail_cover, img_download,shareImg;
	// 0未下载 1下载状态 2下载完成
	private int pubState = 0;

	/**
	 * A single filter with both actions is used to register both receivers, so each receiver gets
	 * both actions and must ignore the ones it does not handle.
	 */
	private IntentFilter filter = new IntentFilter();
	private TextView tv_detail_des;
	private MyDialog dialog;
	/**
	 * mCourse is the parsed server response; mPub is the copy used for download and local play,
	 * taken from CourseDataManager or from mCourse in downMethod.
	 */
	private CourseWareBean mCourse, mPub;
	private MyListView mListView;

	private String courseId;
	private ChapterAdapter adapter;
	/**
	 * The same list instance is handed to ChapterAdapter, so clearing and refilling it followed by
	 * notifyDataSetChanged refreshes the list without a new adapter.
	 */
	private List<Chapters> chaptersList = new ArrayList<Chapters>();
	private TextView styleTv;
	private RelativeLayout relative_download;
	private CourseDownloadProgressReceiver receiver;

	private AsyncHttpClient client;

	/**
	 * Fills the "id" and "title" extras that onCreate reads when no "courseDetail" extra is
	 * present.
	 */
	public static void start(Context c, String id, String title) {
		Intent intent = new Intent(c, CourseDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursedetail_layout);
		mContext = this;
		client = new AsyncHttpClient(this);
		// A serialized Course takes precedence over the id extra; with neither, courseId stays
		// null and no request is made.
		if (getIntent().hasExtra("courseDetail")) {
			Course courseDetail = (Course) getIntent().getSerializableExtra(
					"courseDetail");
			if (courseDetail != null) {
				courseId = courseDetail.course_id;
				course_title = courseDetail.course_title;
			}
		} else if (getIntent().hasExtra("id")) {
			courseId = getIntent().getStringExtra("id");
			course_title = getIntent().getStringExtra("title");

		}
		initView(course_title);
		if (!StringUtils.isEmpty(courseId)) {
			initDetailData(courseId);
		}

		receiver = new CourseDownloadProgressReceiver();
		// Both receivers stay registered from here until onDestroy, so broadcasts arriving while
		// the screen is in the background still update it.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("SHARE");
		filter.addAction("action_progress");
		registerReceiver(receiver, filter);
		registerReceiver(shareReceiver, filter);
	}

	/**
	 * 摧毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters each receiver that onCreate registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (shareReceiver != null) {
			unregisterReceiver(shareReceiver);
			receiver = null;
		}
	}

	/**
	 * 初始化控件
	 * 
	 * @param name
	 */
	private void initView(String name) {
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		img_back.setOnClickListener(this);
		
		shareImg=(ImageView)findViewById(R.id.img_share);
		shareImg.setOnClickListener(this);
		video_detail_cover = (ImageView) findViewById(R.id.video_detail_cover);					
		tv_item_bookName = (TextView) findViewById(R.id.tv_item_bookName);
		
		tv_detail_bookPress = (TextView) findViewById(R.id.tv_detail_bookPress);
		tv_detail_bookAuthor = (TextView) findViewById(R.id.tv_detail_bookAuthor);

		relative_download = (RelativeLayout) findViewById(R.id.relative_download);
		tv_dowbload = (TextView) findViewById(R.id.tv_dowbload);
		img_download = (ImageView) findViewById(R.id.img_download);
		relative_download.setOnClickListener(this);

		RelativeLayout relative_play = (RelativeLayout) findViewById(R.id.relative_play);
		relative_play.setOnClickListener(this);
		styleTv = (TextView) findViewById(R.id.tv_detail_style);
		tv_detail_des = (TextView) findViewById(R.id.tv_detail_des);

		// Both title views keep their layout text when the name is null or empty.
		if (!StringUtils.isEmpty(name)) {
			tv_title.setText(name);
			tv_item_bookName.setText(name);
		}

		 mListView = (MyListView) findViewById(R.id.coursedetail_lv);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {

				CourseDetailActivity2.start(mContext, mCourse, pos);

			}
		});

	}

	/**
	 * 获取课件详细信息
	 * 
	 * @param id
	 */
	private void initDetailData(String id) {

		// The loading dialog is closed in both onSuccess and onFailure.
		LoadingDialog.isLoading(mContext);
		RequestParams param = new RequestParams();
		param.put("course_id", id);

		client.post(
				"http://api.example/app/api/course/get_single_course.do",
				param, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						LoadingDialog.finishLoading();
						Log.i("info", "courseDetail=" + content);
						try {
							if (content != null) {
								JSONObject obj = new JSONObject(content);
								// A status of "ERROR" only shows the server's info text; otherwise
								// the whole object is parsed by fastjson into CourseWareBean.
								if ("ERROR".equals(obj.getString("status"))) {
									Toast.makeText(mContext,
											obj.getString("info"),
											Toast.LENGTH_SHORT).show();
								} else {
									mCourse = JSON.parseObject(
											obj.toString(),
											CourseWareBean.class);
									if (mCourse != null) {
										String author = mCourse.course.author;
										String presser = mCourse.course.create_unit;
										String coverUrl = mCourse.course.course_img;
										String des = mCourse.course.course_introduction;

										// Each field replaces its layout text only when it is
										// non-empty, so missing values leave the defaults.
										if (!StringUtils.isEmpty(presser)) {
											tv_detail_bookPress.setText("创建单位："
													+ presser);
										}

										if (!StringUtils.isEmpty(author)) {
											tv_detail_bookAuthor.setText("主讲人："
													+ author);
										}
										if (!StringUtils.isEmpty(des)) {
											tv_detail_des.setText(des);
										}
										if (!StringUtils.isEmpty(coverUrl)) {
										    ImageLoader.getInstance().displayImage(coverUrl.trim(), video_detail_cover); // 显示图片
										}
									
										ArrayList<Chapters> chapter = mCourse.chapters;
										if (chapter != null && chapter.size() > 0) {
											chaptersList.clear();
											chaptersList.addAll(mCourse.chapters);
											// The format label comes from the first chapter's play
											// URL, e.g. ".../lesson.mp4" gives the index of the
											// last dot, substring "mp4", shown as "MP4"; with no
											// dot the index is -1 and the whole URL is shown.
											String play = chapter.get(0)
													.getPlay_url();

											int index = play
													.lastIndexOf(".");
											String s = play.substring(index + 1);
											styleTv.setText("文件格式："
													+ s.toUpperCase());
										}
										// The adapter is built once, with the cover URL of the
										// first response; later responses only notify it.
										if (adapter == null) {
											adapter = new ChapterAdapter(
													mContext, chaptersList, coverUrl);
											mListView.setAdapter(adapter);
										} else {
											adapter.notifyDataSetChanged();
										}
										// The local course list is loaded before the record for
										// this course is looked up.
										CourseDataManager
												.initCourseWareList(CourseDetailActivity.this);

										CourseWareBean pub = CourseDataManager
												.getBookByID(
														CourseDetailActivity.this,
														courseId);
										if (pub != null) {
											mPub = pub;
											int state = pub.state;
											// State 1 makes the button read "观看" and sets pubState
											// to 2 so a later downBook plays instead of
											// downloading; state 0 restarts the download at once;
											// any other state leaves the button as laid out.
											if (state == 1) {
												relative_download
														.setBackgroundResource(R.drawable.detail_free_bg);
												tv_dowbload
														.setTextColor(getResources()
																.getColor(
																		R.color.downloading_color));
												tv_dowbload.setText("观看");
												tv_dowbload.setPadding(0, 0, 0,
														0);
												img_download
														.setVisibility(View.GONE);
												pubState = 2;
											} else if (state == 0) {
												downBook(1);
											}
										}
									}
								}
							} else {
								// With no response body the download button is disabled, and the
								// same happens in onFailure.
								Toast.makeText(CourseDetailActivity.this,
										"数据为null", Toast.LENGTH_LONG).show();
								relative_download.setClickable(false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						LoadingDialog.finishLoading();
						relative_download.setClickable(false);
					}

				});
	}

	/**
	 * 下载课件，已下载完成时直接播放
	 */
	private void downBook(int i) {
		// Acts only when pubState is 0 (start a download) or 2 (play); while pubState is 1 a tap
		// does nothing, so a second task is not started.
		if (!StringUtils.isEmpty(courseId) && pubState == 0) {
			// Checks run in order: external storage, then any network, then Wi-Fi; only the Wi-Fi
			// case downloads without asking.
			if (!AppUtils.IsCanUseSdCard()) {
				Toast.makeText(this, "没有可用的sdcard", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			boolean netConnected = AppUtils.isNetConnected(this);
			boolean isWifi = AppUtils.isWifiConnected(this);
			if (!netConnected) {
				Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
			} else if (isWifi) {
				downMethod(i);
			} else {
				// The confirmation dialog is built on the first mobile-data attempt and reused;
				// its "是" listener keeps the i of the call that built it.
				if (dialog == null) {
					dialog = new MyDialog(mContext);
					dialog.setContent("当前非wifi环境，是否继续下载");
					dialog.setLeftListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							downMethod(i);
						}
					});
					dialog.setLeftText("是");
					dialog.setRightListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setRightText("否");
				}
				dialog.show();
			}
		} else if (!StringUtils.isEmpty(courseId) && pubState == 2
				&& mPub != null) {
			// Plays the stored record rather than the server response.
			Intent intent = new Intent(this, VerVideoPlayActivity.class);
			intent.putExtra("course", mPub);
			startActivity(intent);
		}

	}

	private void downMethod(int i) {//下载时调用的方法
		// pubState becomes 1 before any task starts, which makes downBook ignore further taps
		// until a receiver resets it.
		pubState = 1;
		relative_download.setBackgroundResource(R.drawable.bookdetail_downloading);
		tv_dowbload.setText("下载中");
		tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
		
			// The server response becomes the download record, tagged with cateType "3", video
			// type, and the local path localbookbasepath/courseId/book.mp4.
			mPub = mCourse;
			if (mPub != null) {
				mPub.cateType = "3";
				mPub.mType = CourseWareBean.PUB_TYPE_VIDEO;//视频
				mPub.mPath = Constants.localbookbasepath + "/"
						+ courseId + "/book.mp4";
			}

		// When a record already exists, its state is reset to 0 and saved, and a broadcast with
		// type_c 100004 and the bookID is sent; this activity's receiver has no case for 100004.
		CourseWareBean pub = CourseDataManager.getBookByID(this, courseId);
		if (pub != null) {
			Log.i("info", "pub=" + pub.toString());
			CourseDownLoadTask task = new CourseDownLoadTask(this, i);
			pub.state = 0;
			CourseDataManager.updateCourseWareState(this, pub.course.course_id,
					pub.state);

			Intent intent = new Intent("action_progress");
			intent.putExtra("type_c", 100004);
			intent.putExtra("bookID", pub.course.course_id);
			intent.putExtra("PubType", pub.cateType);
			sendBroadcast(intent);
			// On API 11 and later the task runs on the shared thread pool instead of the default
			// serial executor.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(
						CourseDownLoadTask.THREAD_POOL_EXECUTOR, pub);
			} else {
				task.execute(pub);
			}

		} else if (mPub != null) {
			Log.d("info", "else=");
			CourseDataManager.deleteCourseWare(CourseDetailActivity.this, mPub);
			mPub.state = 0;
			CourseDataManager.createNewCourseWare(CourseDetailActivity.this, mPub);

			Intent intent = new Intent();
			intent.putExtra("course", mPub);
			intent.setAction("action_progress");
			intent.putExtra("PubType", mPub.cateType);
			sendBroadcast(intent);
			
			CourseDownLoadTask task = new CourseDownLoadTask(this, i);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(
						CourseDownLoadTask.THREAD_POOL_EXECUTOR, mPub);
			} else {
				task.execute(mPub);
			}
		}
		// Result code 200 is set on every call, whichever branch ran.
		setResult(200);
	}

	/**
	 * 下载广播类
	 * 
	 */
	private class CourseDownloadProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts whose bookID equals this courseId are handled; "SHARE" broadcasts
			// and other courses fall through.
			String bookID = intent.getStringExtra("bookID");
			int type = intent.getIntExtra("type_c", 0);
			double progress = intent.getDoubleExtra("currentRate_c", 0.00);
			if (!StringUtils.isEmpty(bookID) && bookID.equals(courseId)) {
				switch (type) {
				case 100001:
					relative_download.setBackgroundResource(R.drawable.bookdetail_downloading);
					tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
					tv_dowbload.setText("下载中");
					img_download.setVisibility(View.GONE);
					try {
						// The percent formatter shows a fraction, e.g. currentRate_c 0.42 gives
						// "42%"; a missing extra gives 0.00 and "0%".
						NumberFormat nt = NumberFormat.getPercentInstance();
						nt.setMinimumFractionDigits(0);
						relative_download.setBackgroundResource(R.drawable.bookdetail_downloading);
						tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
						tv_dowbload.setText(nt.format(progress) + "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 100002:
					// pubState becomes 2 even when mPub is null; the saved state 1 and the "观看"
					// button are applied only with a record.
					pubState = 2;
					if (mPub != null) {
						CourseDataManager.updateCourseWareState(
								CourseDetailActivity.this, mPub.course.course_id,
								1);
						relative_download
								.setBackgroundResource(R.drawable.detail_free_bg);
						tv_dowbload.setTextColor(getResources().getColor(
								R.color.downloading_color));
						tv_dowbload.setText("观看");
						tv_dowbload.setPadding(0, 0, 0, 0);
						img_download.setVisibility(View.GONE);
					}
					break;
				case 100003:
					if (relative_download != null) {
						// Resetting pubState to 0 lets the next tap start the download again.
						pubState = 0;
						tv_dowbload.setText("下  载");
						tv_dowbload.setTextColor(Color.WHITE);
						relative_download
								.setBackgroundResource(R.drawable.bookdetail_free_downloading);
						Toast.makeText(CourseDetailActivity.this, "下载出问题了",
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		}
	}

	/**
	 * 按钮点击监听
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.relative_download:// 下载
			if (!StringUtils.isEmpty(courseId)) {
				// The download button decides by its own label: "观看" plays mPub, any other text
				// goes to downBook.
				String str_down = tv_dowbload.getText().toString();
				if (!StringUtils.isEmpty(str_down) && str_down.equals("观看")) {
					Intent intent = new Intent(this,
							VerVideoPlayActivity.class);
					intent.putExtra("course", mPub);
					startActivity(intent);
				} else {
					downBook(1);
				}
			}
			break;
		case R.id.relative_play:
			// Plays mCourse online; the "playUrl" extra only marks the request as online playback.
			Intent intent = new Intent(this, VerVideoPlayActivity.class);
			intent.putExtra("course", mCourse);
			intent.putExtra("playUrl", "playUrl");//判断是否是在线视频播放
			startActivity(intent);
			break;
		case R.id.img_back:// 返回
			finish();
			break;
		case R.id.img_share ://分享
			// Sharing needs the server response, so it is refused until initDetailData has
			// succeeded.
			if (mCourse == null) {
				AppUtils.showToast(mContext, "无分享数据");
				return;
			}
			// The popup is built once from the first chapter's play URL, or an empty URL when
			// there are no chapters, and reused afterwards.
			if (sharePop == null) {
				String url = "";
				
				List<Chapters> chapter = mCourse.chapters;
				if (chapter != null && chapter.size() > 0) {
					url = chapter.get(0).getPlay_url();
				}
				sharePop = new ShareUtil(mContext).shareData("", "",url);
			}
			sharePop.showAtLocation(shareImg, Gravity.BOTTOM, 0, 0);
			break;
		}
	}
	private PopupWindow sharePop;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the Tencent SDK so qqShareListener receives the QQ share
		// outcome.
		com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
	}
	/**
	 * Holds the last "type" extra; a broadcast without it reuses the previous value.
	 */
	private String code = "";
	
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (intent.hasExtra("type")) {
				code = intent.getStringExtra("type");
			}
			
			// For "SHARE" only: "cancel" shows a cancel toast, "denied" shows nothing, and any
			// other code is treated as success.
			if (action.equals("SHARE")) {
				if (code != null) {
					if (code.equals("cancel")) {
						AppUtils.showToast(mContext, "取消分享");
					} else if (code.equals("denied")) {
					} else {
						AppUtils.showToast(mContext, "分享成功");
					}
				}
			}
		}
	};
	/**
	 * Receives QQ share outcomes forwarded from onActivityResult and shows a toast for cancel,
	 * completion or error.
	 */
	private IUiListener qqShareListener =  new IUiListener() {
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
            AppUtils.showToast(mContext, "分享错误："+e.toString());
        }
};
}
