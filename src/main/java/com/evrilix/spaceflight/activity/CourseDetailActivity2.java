/*
 * Shows one chapter of a course passed in through the start intent and drives its download and
 * play button. onCreate reads the CourseWareBean and chapter position, fills the views, and then
 * initDetailData checks the local records through CourseDataManager. A stored chapter with state 1
 * turns the button into the watch label; otherwise downBook starts or offers a download.
 * downMethod stores the course and chapter records and runs CourseDownLoadTask1, and
 * CourseDownloadProgressReceiver then updates the button from broadcast progress, completion and
 * failure codes. pubState, mPub and the button's label together hold the download state that
 * onClick consults, while sharing goes through ShareUtil, a SHARE broadcast and the Tencent SDK
 * listener.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.AutoLayoutActivity;
import com.evrilix.spaceflight.bean.Chapters;
import com.evrilix.spaceflight.bean.CourseWareBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.CourseDataManager;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.CourseDownLoadTask;
import com.evrilix.spaceflight.utils.CourseDownLoadTask1;
import com.evrilix.spaceflight.utils.MyDialog;
import com.evrilix.spaceflight.utils.ShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, so onClick tells the back, share, play and download taps
 * apart by view id.
 */
public class CourseDetailActivity2 extends AutoLayoutActivity implements View.OnClickListener{
    private Context mContext;
    private CourseDownloadProgressReceiver receiver;
    private MyDialog dialog;
    private TextView tv_title,tv_detail_des,styleTv,tv_item_bookName,tv_detail_bookPress,tv_detail_bookAuthor,tv_dowbload;
    private ImageView video_detail_cover,img_download,shareImg;
    /**
     * code starts empty, and shareReceiver overwrites it from each broadcast's type extra; an
     * intent without that extra leaves the previous value in place.
     */
    private String resourceId,courseId,chapterId,code = "";
    /**
     * Fraction from the latest progress broadcast; the receiver formats it as a percentage, so
     * 0.4567 is shown as 45.67% in an English locale.
     */
    private double progress;
    private RelativeLayout relative_download;
    private PopupWindow sharePop;
    
    /**
     * Reports the outcome of a share relayed as a SHARE broadcast: a type of cancel shows the
     * cancel toast, denied shows nothing, and any other non-null type shows the success toast.
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (intent.hasExtra("type")) {
                code = intent.getStringExtra("type");
            }

            if (action.equals("SHARE")) {
                // A type extra that is present but null ends here, before any toast.
                if (code == null) return;

                if (code.equals("cancel")) {
                    AppUtils.showToast(mContext, "取消分享");
                } else if (code.equals("denied")) {

                } else {
                    AppUtils.showToast(mContext, "分享成功");
                }
            }
        }
    };
    
    private Chapters chapter;
    /**
     * 0 means the chapter is not stored yet or is still downloading, and 1 means the file is
     * complete; downBook downloads on 0 and plays on 1.
     */
    private int pubState = 0;
    private IntentFilter filter = new IntentFilter();
    /**
     * mCourse comes from the intent. mPub is set from the stored course record or, once a download
     * starts, to mCourse itself; the completion UI and playback both need it non-null.
     */
    private CourseWareBean mCourse,mPub;
    /**
     * Index into mCourse.chapters that selects the chapter shown, downloaded and played.
     */
    private int pos = 0;
    /**
     * mCourse must be Serializable to fit in the intent; onCreate reads it back under the same
     * keys, and pos defaults to 0 when absent.
     */
    public static  void start(Context context, CourseWareBean mCourse,int pos){
        Intent intent = new Intent(context, CourseDetailActivity2.class);
        intent.putExtra("mCourse", mCourse);
        intent.putExtra("pos", pos);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_coursedetail2);
        mContext = this;
        // Without this extra mCourse stays null, so only the error toast appears and no receiver
        // is registered, which the null check in onDestroy relies on.
        if (getIntent().hasExtra("mCourse")) {
            mCourse = (CourseWareBean)getIntent().getSerializableExtra("mCourse");
            pos = getIntent().getIntExtra("pos", 0);
        }
        initView();
        if(mCourse != null){
            // The chapter chosen here supplies the ids used for every database lookup and for
            // matching download broadcasts.
            chapter = mCourse.chapters.get(pos);
            courseId = mCourse.course.course_id;
            chapterId = chapter.getChapter_id();
            resourceId = chapter.getResource_id();
            tv_title.setText(chapter.getChapter_name());
            tv_item_bookName.setText(chapter.getChapter_name());
            // Runs before the receivers are registered, so a download it starts can send
            // broadcasts before the receivers are listening.
            initDetailData();
            
            receiver = new CourseDownloadProgressReceiver();
            // Both receivers share one filter, so each receives both SHARE and action_progress
            // broadcasts. The progress receiver drops intents whose bookID differs, and the share
            // receiver gates only its toasts on the SHARE action.
            filter.setPriority(Integer.MAX_VALUE);
            filter.addAction("SHARE");
            filter.addAction("action_progress");
            registerReceiver(receiver, filter);
            registerReceiver(shareReceiver, filter);
        }else{
            AppUtils.showToast(mContext, "数据有问题，请联系开发！！！");
        }
        
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
            // both receivers are only registered together
            if (shareReceiver != null) {
                unregisterReceiver(shareReceiver);
                shareReceiver = null;
            }
        }
    }
    
    private void initView(){
        ImageView img_back = (ImageView)this.findViewById(R.id.img_back);
        tv_title = (TextView)this.findViewById(R.id.tv_title);
        img_back.setOnClickListener(this);
        shareImg = (ImageView)findViewById(R.id.img_share);
        shareImg.setOnClickListener(this);
        shareImg.setVisibility(View.VISIBLE);
        video_detail_cover = (ImageView)this.findViewById(R.id.video_detail_cover);
        tv_item_bookName = (TextView)this.findViewById(R.id.tv_item_bookName);
        tv_detail_bookPress = (TextView)this.findViewById(R.id.tv_detail_bookPress);
        tv_detail_bookAuthor = (TextView)this.findViewById(R.id.tv_detail_bookAuthor);
        relative_download = (RelativeLayout)this.findViewById(R.id.relative_download);
        tv_dowbload = (TextView)this.findViewById(R.id.tv_dowbload);
        img_download = (ImageView)this.findViewById(R.id.img_download);
        relative_download.setOnClickListener(this);
        RelativeLayout relative_play = (RelativeLayout)this.findViewById(R.id.relative_play);
        relative_play.setOnClickListener(this);
        styleTv = (TextView)this.findViewById(R.id.tv_detail_style);
        tv_detail_des = (TextView)this.findViewById(R.id.tv_detail_des);
    }
    /**
     * Text fields are set only for non-empty values, so the layout's defaults stay visible for
     * missing data.
     */
    private void initDetailData(){
       
        if (mCourse != null) {
            String author = mCourse.course.author;
            String presser = mCourse.course.create_unit;
            String coverUrl = mCourse.course.course_img;
            String des = mCourse.course.course_introduction;
           
            if (!StringUtils.isEmpty(presser))
                tv_detail_bookPress.setText("创建单位："+presser);
            if (!StringUtils.isEmpty(author))
                tv_detail_bookAuthor.setText("主讲人："+author);
            if (!StringUtils.isEmpty(des))
                tv_detail_des.setText(des);
            if (!StringUtils.isEmpty(coverUrl)) {
                ImageLoader.getInstance().displayImage(coverUrl.trim(), video_detail_cover);
            }
            ArrayList<Chapters> chapter = mCourse.chapters;
             if (chapter != null && chapter.size() > 0) {
                 // The format is the text after the last dot of the play URL, so a URL ending in
                 // b.mp4 shows MP4. With no dot, lastIndexOf returns -1 and the whole URL is
                 // shown.
                 String play = chapter.get(pos).getPlay_url();
                 int index = play.lastIndexOf(".");
                 String s = play.substring(index + 1);
                
                 styleTv.setText("文件格式："+s.toUpperCase());
            }
            // The course list is initialised before the two lookups below read the chapter and
            // course records.
            CourseDataManager.initCourseWareList(this);
            Chapters bean = CourseDataManager.getVideoByID(this, chapterId,courseId );
            
            Log.i("weadfasdf", ">>>>" + (bean == null ? "null" : bean.toString()));

            CourseWareBean pub = CourseDataManager.getBookByID(this, courseId);
            Log.i("weaddfasdf", "下载已经成功了"+(bean == null)+"?????????"+(pub==null));
            // If either record is missing, nothing is stored yet, so the button keeps its layout
            // state and no download starts by itself.
            if (bean == null || pub == null)
                return;

            mPub = pub;

            int state = bean.getState();
            
            try {
                Log.i("weaddfasdf", "下载已经成功了" + state);
                // State 1 is the value the progress receiver writes when a download completes.
                if (state == 1) {
                    Log.i("weaddfasdf", "下载已经成功了");
                    relative_download.setBackgroundResource(R.drawable.detail_free_bg);
                    tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
                    tv_dowbload.setText("观看");
                    tv_dowbload.setPadding(0, 0, 0, 0);
                    img_download.setVisibility(View.GONE);
                    pubState = 1;
                } else {
                    // Any other stored state starts the download again at once, subject to
                    // downBook's storage and network checks.
                    downBook();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Acts only with a course id. With pubState 0 it checks storage and network and then
     * downloads, directly on Wi-Fi or after confirmation on mobile data. With pubState 1 and a
     * stored course it opens the player instead.
     */
    private void downBook(){
        if (!StringUtils.isEmpty(courseId) && pubState == 0) {
            if (!AppUtils.IsCanUseSdCard()) {
                Toast.makeText(this, "没有可用的sdcard", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean netConnected = AppUtils.isNetConnected(this);
            boolean isWifi = AppUtils.isWifiConnected(this);

            // With no network, only a toast shows and no state changes.
            if (!netConnected)
                Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
            else if (isWifi) {
                downMethod();
            } else {
                // The dialog is built once and reused on later taps; its left button dismisses and
                // continues the download, and the right one only dismisses.
                if (null == dialog) {
                    dialog = new MyDialog(mContext);
                    dialog.setContent("当前非wifi环境，是否继续下载");
                    dialog.setLeftListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            downMethod();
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
        } else if (!StringUtils.isEmpty(courseId) && pubState == 1 && mPub != null) {
            VerVideoPlayActivity.start(mContext, mCourse,pos,"");
        }
    }
    
    /**
     * Switches the button to the downloading look before the task reports anything. mPub becomes
     * the same object as mCourse and gets category 3, the video type and a local path of the base
     * path, then courseId, then resourceId plus .mp4.
     */
    private void downMethod() {
        pubState = 0;
        relative_download.setBackgroundResource(R.drawable.bookdetail_downloading);
        tv_dowbload.setText("下载中");
        tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
        
        mPub = mCourse;
        if (mPub != null) {
            mPub.cateType = "3";
            mPub.mType = CourseWareBean.PUB_TYPE_VIDEO;
            mPub.mPath = Constants.localbookbasepath+"/"+courseId+"/"+resourceId+".mp4";
        }

        // With a stored course record, the chapter record is updated or created. Without one, the
        // course is deleted and recreated from mPub before the chapter record is added.
        Chapters pub = CourseDataManager.getVideoByID(this, chapterId,courseId);
        CourseWareBean pub2 = CourseDataManager.getBookByID(this, courseId);
            if (pub2 != null) {
                Log.i("info", "pub=" + pub2.toString());
                CourseDownLoadTask1 task = new CourseDownLoadTask1(this, courseId, resourceId, chapterId);
                pub2.state = 0;
                // A chapter not yet stored is inserted from the intent's chapter; an existing one
                // has its current state written back unchanged.
                if (pub == null){
                    pub = chapter;
                    CourseDataManager.createNewVideo(this,pub,courseId);
                  
                }else
                    CourseDataManager.updateVideoState(this, chapterId,courseId, pub.getState());

                // From API level Honeycomb on, the task runs on the pool executor; older levels
                // fall back to execute().
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    task.executeOnExecutor(CourseDownLoadTask.THREAD_POOL_EXECUTOR);
                else
                    task.execute();

            } else {
                Log.d("info", "else=");
                CourseDataManager.deleteCourseWare(this, mPub);
                CourseDataManager.createNewCourseWare(this, mPub);
                CourseDataManager.createNewVideo(this, chapter,courseId);
                CourseDownLoadTask1 task = new CourseDownLoadTask1(this, courseId, resourceId, chapterId);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    task.executeOnExecutor(CourseDownLoadTask.THREAD_POOL_EXECUTOR);
                else
                    task.execute();
            }
        // Result code 200 is returned to a calling activity once a download has been started.
        setResult(200);
    }
    
    /**
     * Handles only broadcasts whose bookID equals resourceId. type_c 100001 shows progress, 100002
     * marks completion and 100003 marks failure; any other code is ignored.
     */
    private class CourseDownloadProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bookID = intent.getStringExtra("bookID");
            int type = intent.getIntExtra("type_c", 0);
            // A missing rate extra defaults to 0.0, which shows as 0.00%.
            progress = intent.getDoubleExtra("currentRate_c", 0.0);

            Log.i("weadfasdf", "bookID==" + bookID + ",progress==" + progress + ",type===" + type);

            if (!StringUtils.isEmpty(bookID) && bookID.equals(resourceId)) {
                switch (type) {
                    case 100001: { // 开始下载 / 下载中
                        relative_download.setBackgroundResource(R.drawable.bookdetail_downloading);
                        // While downloading, the button is not clickable, so taps cannot start a
                        // second task; completion and failure make it clickable again.
                        relative_download.setClickable(false);
                        tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
                        tv_dowbload.setText("下载中");
                        img_download.setVisibility(View.GONE);

                        try {
                            // The percent format multiplies by 100, and at least two fraction
                            // digits are kept, so 0.5 shows as 50.00%.
                            NumberFormat nt = NumberFormat.getPercentInstance();
                            nt.setMinimumFractionDigits(2);
                            relative_download.setBackgroundResource(R.drawable.bookdetail_downloading);
                            tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
                            tv_dowbload.setText(nt.format(progress) + "");
                           
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 100002: { // 下载完毕
                        // pubState is set before the mPub check, so it changes even when the
                        // updates below are skipped.
                        pubState = 1;
                        Log.i("weadfasdf", ">>>>" + pubState);

                        if (mPub != null) {
                            Log.i("weadfasdf", ">>pubState>>");
                            // Storing state 1 makes a later visit's initDetailData show the watch
                            // label instead of downloading again.
                            CourseDataManager.updateVideoState(CourseDetailActivity2.this, chapterId, courseId, 1);
                            relative_download.setBackgroundResource(R.drawable.detail_free_bg);
                            relative_download.setClickable(true);
                            tv_dowbload.setTextColor(getResources().getColor(R.color.downloading_color));
                            tv_dowbload.setText("观看");
                            tv_dowbload.setPadding(0, 0, 0, 0);
                            img_download.setVisibility(View.GONE);
                        }
                        break;
                    }
                    case 100003: { // 下载失败
                        if (relative_download != null) {
                            // Resetting to 0 lets the next tap go through downBook and start the
                            // download again.
                            pubState = 0;
                            tv_dowbload.setText("继续下载");
                            tv_dowbload.setTextColor(Color.WHITE);
                            relative_download.setBackgroundResource(R.drawable.bookdetail_free_downloading);
                            relative_download.setClickable(true);
                            Toast.makeText(CourseDetailActivity2.this, "下载出问题了", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the Tencent SDK so that qqShareListener receives the share
        // outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
        // The button's current label decides the action: the label set on completion opens the
        // player, and any other label goes through downBook.
        case R.id.relative_download:
            if(!StringUtils.isEmpty(courseId)){
                String str_down = tv_dowbload.getText().toString();
                if (!StringUtils.isEmpty(str_down) && str_down.equals("观看")) {
                    VerVideoPlayActivity.start(mContext, mCourse,pos,"");
                }else{
                    downBook();
                }
                
            }
            break;
        case R.id.relative_play:
            // The play button opens the player with the string playUrl as the last argument, where
            // the download button passes an empty string.
            VerVideoPlayActivity.start(mContext, mCourse,pos,"playUrl");
            break;
        case R.id.img_back:
            finish();
            break;
        case R.id.img_share:
            if(mCourse == null){
                AppUtils.showToast(mContext, "无分享数据");
                return ;
            }
            // The share popup is built once, with the current chapter's play URL or an empty
            // string when there are no chapters, and reused on later taps.
            if (sharePop == null) {
                String url = "";
                List<Chapters> chapter = mCourse.chapters;
                if(chapter != null && chapter.size() >0){
                    url = chapter.get(pos).getPlay_url();
                }
                sharePop = new ShareUtil(mContext).shareData("", "", url);
            }
            sharePop.showAtLocation(shareImg, Gravity.BOTTOM, 0, 0);
            break ;
        }
    }
    /**
     * Shows a toast for each outcome of a share made through the Tencent SDK, including the
     * error's text on failure.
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
}
