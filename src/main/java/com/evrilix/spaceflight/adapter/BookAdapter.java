/*
 * A RecyclerView adapter for the bookshelf grid: each Book row shows a cover, a download progress
 * ring and a pause/continue icon. As rows bind, the progress views and action icons are stored in
 * two maps keyed by book id, so other code can fetch them through getPb and getActionImg and
 * update them while downloads run. The cover comes from a local file if one decodes; otherwise
 * ImageLoader shows the URL and a background thread saves a local copy. Tapping the action icon
 * moves a book between state 0 and state -2, stores the new state, and starts a BookDownLoadTask
 * on resume.
 */
package com.evrilix.spaceflight.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.autolayout.utils.AutoUtils;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.customview.CircleProgressView;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.BookDownLoadTask;
import com.evrilix.spaceflight.utils.ImageUtils;
import com.evrilix.spaceflight.utils.ReadBookUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.MyViewHolder> implements View.OnClickListener{
	private Activity mContext;
	private ArrayList<Book> datas;
	private MyItemClickListener mOnItemClickListener = null;
	private String readPub;//阅读的出版物id
	private Book mPub;//阅读的出版物
	/**
	 * Target size passed to ImageUtils.getBitmap when a local cover file is decoded.
	 */
	private int width = 168;//图片宽
	private int height = 204;//图片高
	/**
	 * The first tap on any action icon clears this for good; after that, icons follow each book's
	 * own state.
	 */
	private boolean mIsInit;//是否为初始化状态,是则未完成的下载显示为暂停
	/**
	 * Both maps are keyed by book id and refilled as rows bind, so they point at whichever holder
	 * last showed that book.
	 */
	private HashMap<String, CircleProgressView> pbList = new HashMap<String, CircleProgressView>();
	private HashMap<String, ImageView> imgActionList = new HashMap<String, ImageView>();
	public BookAdapter(Activity context,ArrayList<Book> datas,boolean isInit) {
		this.mContext = context;
		this.datas = datas;
		this.mIsInit = isInit;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_bookshef_layout, parent, false);
		MyViewHolder holder = new MyViewHolder(view);
		view.setOnClickListener(this);
		return holder;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		final Book book = datas.get(position);
		// A recycled holder may still be mapped under its previous book's id, so its views are
		// unmapped before they are mapped again.
		pbList.values().remove(holder.circleProgressbar);
		imgActionList.values().remove(holder.iv_action_book_item);
		// The tag lets the icon's click handler read the book that is bound to this row at the
		// moment of the click.
		holder.iv_action_book_item.setTag(book);
		if(book != null){
			
			final String mPubId = book.bookid;//出版物Id
			String mCover = book.iconPath;//封面路径
			final String coverUrl = book.coverImage;//封面地址
			final int downloadProgress = book.mDownloadProgress;
			final int state = book.state;
			
			if(!StringUtils.isEmpty(mPubId)){
				pbList.put(mPubId, holder.circleProgressbar);
				imgActionList.put(mPubId, holder.iv_action_book_item);
				// State 1 or a progress of 1000 is the same case the cover click treats as
				// readable, so the ring and the icon are both hidden.
				if(state == 1||downloadProgress == 1000){
					holder.circleProgressbar.setVisibility(View.GONE);
					holder.iv_action_book_item.setVisibility(View.GONE);
				}
				else
				{
					holder.circleProgressbar.setVisibility(View.VISIBLE);
					holder.iv_action_book_item.setVisibility(View.VISIBLE);
					if(mIsInit)
					{
						// In the initial state an unfinished book gets state -2 in memory only,
						// the value a pause tap stores, and shows the continue icon.
						book.state=-2;
						holder.iv_action_book_item.setImageResource(R.drawable.download_continue);
					}
					else
					{
						if(state == 0)
						holder.iv_action_book_item.setImageResource(R.drawable.download_pause);
						else
						holder.iv_action_book_item.setImageResource(R.drawable.download_continue);
					}
					holder.circleProgressbar.setProgress(downloadProgress);
				}
				
				//如果是刚阅读的出版物,则替换为最新的数据
				if(mPub != null && !StringUtils.isEmpty(readPub)){
					// Swaps in the object given to setReadProgress, but the views in this pass
					// were already filled from the earlier object.
					if(readPub.equals(mPubId)){
						datas.set(position, mPub);
					}
				}
			}
			
			// Cover order: decode the local file, else load the URL and download it to
			// localbookbasepath/<bookid>.png, saving the record only when downloadResource returns
			// a non-empty result.
			if(!StringUtils.isEmpty(mCover)){
				try {
					Bitmap bitmap = ImageUtils.getBitmap(mCover, width, height);
					if(bitmap != null){
						holder.img_bookShefCover.setImageBitmap(bitmap);
					}else{
						holder.img_bookShefCover.setImageResource(R.color.img_bg);
						if(!StringUtils.isEmpty(coverUrl)){
							ImageLoader.getInstance().displayImage(coverUrl, holder.img_bookShefCover);
							new Thread(){
								@Override
								public void run() {
									String localPath = Constants.localbookbasepath+"/"+mPubId+".png";
									// iconPath is set before the download finishes, so later binds
									// try the local file first and fall back again if it will not
									// decode.
									book.iconPath = localPath;
									String resource = HttpManager.downLoadResource(coverUrl, localPath);
									if(!StringUtils.isEmpty(resource)){
										ShenJiDataManager.UpdatePublicationCover(mContext, book);
									}
								}
							}.start();
						}
					}
				} catch (Exception e) {
					holder.img_bookShefCover.setImageResource(R.color.img_bg);
				}
			}else{
				// With no local path, the file name needs the book id, so both the URL and the id
				// are required.
				if(!StringUtils.isEmpty(coverUrl) && !StringUtils.isEmpty(mPubId)){
					holder.img_bookShefCover.setImageResource(R.color.img_bg);
					ImageLoader.getInstance().displayImage(coverUrl, holder.img_bookShefCover);
					new Thread(){
						@Override
						public void run() {
							String localPath = Constants.localbookbasepath+"/"+mPubId+".png";
							book.iconPath = localPath;
							String resource = HttpManager.downLoadResource(coverUrl, localPath);
							if(!StringUtils.isEmpty(resource)){
								ShenJiDataManager.UpdatePublicationCover(mContext, book);
							}
						}
					}.start();
				}
			}
		}
		
		holder.img_bookShefCover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(book != null){
					int downloadProgress = book.mDownloadProgress;
					int state = book.state;
					// Opening is allowed only in the ready case tested at bind time; otherwise a
					// "downloading" toast is shown.
					if(downloadProgress == 1000 || state == 1){
						ReadBookUtil.read(mContext,book);
					}else{
						Toast.makeText(mContext, "正在下载", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		holder.iv_action_book_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Book pu=(Book)v.getTag();
				ImageView iv=(ImageView)v;
				if(pu!=null)
				{
					//手动点击后不再按初始化状态显示
					mIsInit=false;
					if(!AppUtils.IsCanUseSdCard())
					{
						Toast.makeText(mContext, "没有可用的sdcard", Toast.LENGTH_SHORT).show();
					}
					else if(pu.state==0)
					{
						// State 0 is the value stored when a task is started below, so tapping it
						// pauses: -2 is stored in memory and through the data manager, and the
						// global change flag is raised.
						iv.setImageResource(R.drawable.download_continue);
						pu.state=-2;
						ShenJiDataManager.updatePublicationState(mContext, pu.bookid,-2);
						Constants.MSG_DOWN_STATE_CHANGE=true;
					}
					else
					{
						// Any other state resumes: state 0 is stored and a new BookDownLoadTask is
						// started for this book.
						iv.setImageResource(R.drawable.download_pause);
						pu.state=0;
						ShenJiDataManager.updatePublicationState(mContext, pu.bookid, 0);
						BookDownLoadTask task=new BookDownLoadTask(mContext,1);
						String sdk=String.valueOf(android.os.Build.VERSION.SDK_INT);
						// executeOnExecutor exists from API level 11 on; it lets several downloads
						// share the thread pool, and older versions fall back to execute.
						if(!StringUtils.isEmpty(sdk)&& Double.valueOf(sdk)>=11)
							task.executeOnExecutor(BookDownLoadTask.THREAD_POOL_EXECUTOR, pu);
						else
							task.execute(pu);
					}
				}
				
				
			}
		});
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView img_bookShefCover;
		CircleProgressView circleProgressbar;
		ImageView iv_action_book_item;//图标

		public MyViewHolder(View view) {
			super(view);
			img_bookShefCover = (ImageView) view.findViewById(R.id.img_bookShefCover);
			circleProgressbar = (CircleProgressView) view.findViewById(R.id.circleProgressbar);
			iv_action_book_item=(ImageView) view.findViewById(R.id.iv_action_book_item);
			AutoUtils.autoSize(view, 2);
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnItemClickListener != null) {
			// Whole-item clicks are forwarded with the fixed string "s", and are ignored until a
			// listener is set.
			mOnItemClickListener.onItemClick(v, "s");
		}
	}

	public void setOnItemClickListener(MyItemClickListener listener) {
		mOnItemClickListener = listener;
	}
	
	/**
	 * Returns null for any id that no row has bound, so callers must check the result before they
	 * update progress.
	 */
	public CircleProgressView getPb(String pubId){
		if(pbList.containsKey(pubId)){
			return pbList.get(pubId);
		}else{
			return null;
		}
	}
	public ImageView getActionImg(String bookId) {

		if(imgActionList.containsKey(bookId)){
			return imgActionList.get(bookId);
		}else{
			return null;
		}
	}
	
	/**
	 * 更新当前的阅读记录
	 * @param bookid
	 * @param book
	 */
	public void setReadProgress(String bookid, Book book){
		// Takes effect on the next bind of the row whose id equals bookid; no refresh is requested
		// here.
		this.readPub = bookid;
		this.mPub = book;
	}
	

}
