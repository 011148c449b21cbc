/*
 * Shows the locally stored books of category "1" as a three-column grid, with a download control
 * on each cover and a delete mode for picking several books. The list is read on a background
 * thread in onCreate and onResume, and each read ends by posting message 4 to mHandler, which
 * builds a new BookAdapter2 on the thread that owns the handler. The adapter sends long-presses
 * (100) and selection toggles (102/103) back to the same handler, which keeps isCanDelete and
 * positionList matched to the checkboxes. A receiver registered in onActivityCreated and removed
 * in onDestroy handles "action_progress" broadcasts: it either puts a new book at the front of the
 * list or updates the ring and icon that the adapter recorded for a book id.
 */
package com.evrilix.spaceflight.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hor.common.HttpManager;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.adapter.MyItemClickListener;
import com.evrilix.spaceflight.autolayout.utils.AutoUtils;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.customview.CircleProgressView;
import com.evrilix.spaceflight.customview.RecycleViewDivider;
import com.evrilix.spaceflight.customview.recycler.MyRecyclerView;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.BookDownLoadTask;
import com.evrilix.spaceflight.utils.ImageUtils;
import com.evrilix.spaceflight.utils.ReadBookUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ShelfBookFragment extends Fragment {

	private MyRecyclerView recyclerview;
	/**
	 * Passed to every new adapter as its mIsInit, and cleared again after each message the handler
	 * processes.
	 */
	private boolean isInit = false;
	/**
	 * Read by onBindViewHolder to show the checkboxes, and by item clicks to toggle selection
	 * instead of opening the book.
	 */
	private boolean isCanDelete = false;
	/**
	 * Replaced by each reload, whether on a background thread or the main thread, and shared by
	 * reference with the current adapter, so onNotifyBooksDate's insertions show up in the
	 * adapter.
	 */
	private ArrayList<Book> mDatas;
	private BookAdapter2 bookAdapter;
	private LinearLayout linear_delete;
	private RelativeLayout relative_delete;
	private RelativeLayout relative_back;

	/**
	 * Books currently ticked in delete mode; these are the same objects the adapter shows, added
	 * and removed through handler messages 103 and 102.
	 */
	private ArrayList<Book> positionList = new ArrayList<>();

	// 下载监听
	private BookDownloadProgressReceiver receiver_download;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The read runs off the main thread; the result reaches the view only through message 4,
		// so the adapter is built on the handler's thread.
		new Thread() {
			@Override
			public void run() {
				mDatas = ShenJiDataManager.initCataBookList(getActivity(), "1");
				mHandler.sendEmptyMessage(4);
			}
		}.start();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_shelf_layout, null);

		recyclerview = (MyRecyclerView) view
				.findViewById(R.id.id_shelf_recyclerview);
		recyclerview.addItemDecoration(new RecycleViewDivider(getActivity(),
				0,R.drawable.bookshelf_bar));
		// Three covers per row.
		recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		linear_delete = (LinearLayout) view.findViewById(R.id.linear_delete);
		relative_delete = (RelativeLayout) view
				.findViewById(R.id.relative_delete);
		relative_back = (RelativeLayout) view.findViewById(R.id.relative_back);
		relative_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each selected book is deleted from storage in turn. The list is then reread on
				// the main thread and a new adapter is set; when nothing is left, the delete bar
				// is hidden and delete mode ends.
				if (positionList.size() > 0) {
					int j=positionList.size();
					for(int i=0;i<j;i++){
						ShenJiDataManager.deletePublication(getActivity(), positionList.get(i));
					}
					positionList.clear();
					mDatas = ShenJiDataManager.initCataBookList(getActivity(), "1");
					if (mDatas != null && mDatas.size() > 0) {
						bookAdapter = new BookAdapter2(getActivity(), mDatas,
								isInit, mHandler);
						recyclerview.setAdapter(bookAdapter);
					}else{
						bookAdapter = new BookAdapter2(getActivity(), mDatas,
								isInit, mHandler);
						recyclerview.setAdapter(bookAdapter);
						linear_delete.setVisibility(View.GONE);
						isCanDelete=false;
					}
				}else{
					// With nothing selected, the grid is redrawn and a short toast is shown.
					bookAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "未选中资源", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Leaves delete mode without deleting. Clearing isSeleted on the chosen books makes their
		// checkboxes redraw unticked after notifyDataSetChanged.
		relative_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linear_delete.setVisibility(View.GONE);
				isCanDelete=false;
				for (Book b : positionList) {
					b.isSeleted = false;
				}
				positionList.clear();
				bookAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only one receiver is registered, even if the activity is created again while this
		// fragment lives.
		if (receiver_download == null) {
			initBookDownloadProgressReceiver();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is read again on every resume, so state stored while the fragment was hidden,
		// such as download progress, is shown.
		new Thread() {
			@Override
			public void run() {
				mDatas = ShenJiDataManager.initCataBookList(getActivity(), "1");
				mHandler.sendEmptyMessage(4);
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver_download != null) {
			// Unregistered from the same activity it was registered with, and the field is reset
			// so a later onActivityCreated registers a new one.
			getActivity().unregisterReceiver(receiver_download);
			receiver_download = null;
		}
	}

	/**
	 * Message codes: 4 means mDatas was reloaded, 100 enters delete mode, and 102/103 remove or
	 * add msg.obj in positionList. Only 102 and 103 carry a Book; for the others shopGoods is
	 * unused.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Book shopGoods = (Book) msg.obj;
			switch (msg.what) {
			case 4:
				// A null list keeps the current adapter. Delete mode is left only by the
				// delete button's own empty-list branch.
				if (mDatas == null) {
					
				} else {
					bookAdapter = new BookAdapter2(getActivity(), mDatas,
							isInit, mHandler);
					recyclerview.setAdapter(bookAdapter);
				}
				break;
			case 100:
				isCanDelete=true;
				break;
			case 102:
				positionList.remove(shopGoods);
				break;
			case 103:
				positionList.add(shopGoods);
				break;
			default:
				break;
			}
			// After the first message of any kind, adapters built later never start in the init
			// state.
			if(isInit){
				isInit=false;
			}
		}
	};

	/**
	 * Binds each Book to a cover cell with a progress ring, a pause/continue icon and a delete
	 * checkbox. It records each book id's visible ring and icon so broadcasts can update them
	 * without a position.
	 */
	private class BookAdapter2 extends RecyclerView.Adapter<BookAdapter2.MyViewHolder>
			implements  View.OnClickListener {

		private Activity mContext;
		private boolean mIsInit = false;
		private Handler mHandler;
		private ArrayList<Book> datas;
		/**
		 * Book id to the ring and action icon of the holder bound to that book, read through getPb
		 * and getActionImg.
		 */
		private HashMap<String, CircleProgressView> pbList = new HashMap<>();
		private HashMap<String, ImageView> imgActionList = new HashMap<>();
		private Book mPub;
		private String readPub;
		private MyItemClickListener mOnItemClickListener = null;

		public BookAdapter2(Activity context, ArrayList<Book> mDatas,
				boolean isInit, Handler handler) {
			this.mContext = context;
			this.datas = mDatas;
			this.mIsInit = isInit;
			this.mHandler = handler;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_bookshef_layout, viewGroup, false);
			MyViewHolder holder = new MyViewHolder(view);
			view.setOnClickListener(this);
			return holder;
		}

		/**
		 * Pixel size passed to ImageUtils.getBitmap when decoding a local cover.
		 */
		private int width=168;
		private int height=204;
		
		@Override
		public void onBindViewHolder(final MyViewHolder holder, final int pos) {
			if (isCanDelete) {
				holder.checkBox_bookshelf.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox_bookshelf.setVisibility(View.GONE);
			}
			Book pub = datas.get(pos);
			final boolean isSelected = pub.isSeleted;
			if (pub != null) {
				holder.iv_action_book_item.setTag(pub);
				String mPubId = pub.bookid;
				String mCover = pub.iconPath;
				String coverUrl = pub.coverImage;
				int downloadProgress = pub.mDownloadProgress;
				int state = pub.state;
				// Removing by value drops this holder's entry under the id it showed before, so a
				// recycled holder is not left registered under two books.
				pbList.values().remove(holder.circleProgressbar);
				imgActionList.values().remove(holder.iv_action_book_item);
				if (!StringUtils.isEmpty(mPubId)) {
					// These maps are keyed by book id and overwritten on every bind, and a reused
					// holder leaves its old id first. The receiver therefore updates whichever
					// holder shows that book now.
					pbList.put(mPubId,holder.circleProgressbar);
					imgActionList.put(mPubId,holder.iv_action_book_item);
					// State 1 or progress 100 counts as finished, and the ring and icon are
					// hidden. Otherwise the init state forces the book to -2 with the continue
					// icon. After that, state 0 means downloading and shows pause; any other state
					// shows continue.
					if (state == 1 || downloadProgress == 100) {
						holder.circleProgressbar.setVisibility(View.GONE);
						holder.iv_action_book_item.setVisibility(View.GONE);
					} else {
						holder.circleProgressbar.setVisibility(View.VISIBLE);
						holder.iv_action_book_item.setVisibility(View.VISIBLE);
						if (mIsInit) {// 进行初始化状态
							pub.state = -2;
							holder.iv_action_book_item
									.setImageResource(R.drawable.download_continue);
						} else {
							if (state == 0) {
								holder.iv_action_book_item
										.setImageResource(R.drawable.download_pause);
							} else {
								holder.iv_action_book_item
										.setImageResource(R.drawable.download_continue);
							}
						}
						holder.circleProgressbar.setProgress(downloadProgress);
					}
					if (mPub != null && !StringUtils.isEmpty(readPub)) {
						if (readPub.equals(mPubId)) {
							datas.set(pos, mPub);
						}
					}
				}

				// A local cover is decoded first. If the decode returns null, a placeholder is
				// shown, the remote image is displayed through ImageLoader, and a thread saves the
				// cover under the book id for later binds.
				if (!StringUtils.isEmpty(mCover)) {
					try {
						Bitmap bitmap = ImageUtils.getBitmap(mCover, width,
								height);
						if (bitmap != null) {
							holder.img_bookShefCover.setImageBitmap(bitmap);
						} else {
							holder.img_bookShefCover.setImageResource(R.color.img_bg);
							if (!StringUtils.isEmpty(coverUrl)) {
								ImageLoader.getInstance().displayImage(
										coverUrl, holder.img_bookShefCover);
								new Thread(){
									public void run() {
										// iconPath is set on the in-memory book before the
										// download, but it is stored only when downloadResource
										// returns a non-empty path.
										final String localPath = Constants.localbookbasepath+"/"+mPubId+".png";
										pub.iconPath=localPath;
										String path = HttpManager.downLoadResource(coverUrl, localPath);
										if (!StringUtils.isEmpty(path)) {
											ShenJiDataManager.UpdatePublicationCover(mContext, pub);
										}
									};
								}.start();
							}
						}
					} catch (Exception e) {
						holder.img_bookShefCover.setImageResource(R.color.img_bg);
					}
				} else {
					// With no local cover, the same fetch runs, but only when there is a book id,
					// because the file name is built from it.
					if (!StringUtils.isEmpty(coverUrl)&& !StringUtils.isEmpty(mPubId)) {
						holder.img_bookShefCover.setImageResource(R.color.img_bg);
						ImageLoader.getInstance().displayImage(coverUrl,holder.img_bookShefCover);
						new Thread(){
							public void run() {
								final String localPath = Constants.localbookbasepath+"/"+mPubId+".png";
								pub.iconPath=localPath;
								String path = HttpManager.downLoadResource(coverUrl, localPath);
								if (!StringUtils.isEmpty(path)) {
									ShenJiDataManager.UpdatePublicationCover(mContext, pub);
								}
							};
						}.start();
					}
				}
			}

			// Uses isSeleted as read at the start of binding, so the checkbox follows the book and
			// not the recycled holder.
			if (isSelected) {
				holder.checkBox_bookshelf.setChecked(true);
			} else {
				holder.checkBox_bookshelf.setChecked(false);
			}

			// In delete mode a tap toggles both the checkbox and the book's isSeleted and tells
			// the handler. In normal mode it opens the book only when finished (progress 100 or
			// state 1); otherwise it shows a toast.
			holder.framelayout_bookshelf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Looks up the book at click time using the position from the last bind.
					Book mPub2=datas.get(pos);
					if (isCanDelete) {
						if (holder.checkBox_bookshelf.isChecked()) {
							holder.checkBox_bookshelf.setChecked(false);
							mPub2.isSeleted=false;
							Message msg = new Message();
							msg.what = 102;
							msg.obj=mPub2;
							mHandler.sendMessage(msg);
						} else {
							holder.checkBox_bookshelf.setChecked(true);
							mPub2.isSeleted=true;
							Message msg = new Message();
							msg.what = 103;
							msg.obj=mPub2;
							mHandler.sendMessage(msg);
						}
					}else{
						//普通模式，直接跳转看书页面
						if(pub!=null){
							int downloadProgress = pub.mDownloadProgress;
							int state = pub.state;
							if (downloadProgress == 100 || state == 1) {//下载完成
								ReadBookUtil.read(mContext, pub);
							}else{
								Toast.makeText(mContext, "正在下载", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
			// Toggles one book's download. State 0 (running) is paused by storing -2 and raising
			// Constants.MSG_DOWN_STATE_CHANGE. Any other state stores 0 and starts a
			// BookDownLoadTask. Clearing mIsInit makes later binds show the stored state instead
			// of forcing -2.
			holder.iv_action_book_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Book pu = (Book) v.getTag();
					ImageView iv = (ImageView) v;
					if (pu != null) {
						mIsInit = false;
						if (!AppUtils.IsCanUseSdCard()) {
							Toast.makeText(mContext, "没有可用的sdcard",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (pu.state == 0) {
							iv.setImageResource(R.drawable.download_continue);
							pu.state = -2;
							ShenJiDataManager.updatePublicationState(mContext,pu.bookid,-2);
							Constants.MSG_DOWN_STATE_CHANGE = true;
						} else {
							iv.setImageResource(R.drawable.download_pause);
							pu.state = 0;
							ShenJiDataManager.updatePublicationState(mContext, pu.bookid,0);
							BookDownLoadTask task = new BookDownLoadTask(mContext, 1);
							// Tasks go to the serial executor, so several resumed books download
							// one after another instead of at the same time.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								task.executeOnExecutor(BookDownLoadTask.SERIAL_EXECUTOR, new Book[]{pu});
							} else {
								task.execute(new Book[]{pu});
							}
						}
					}
				}
			});

			// A long press posts 100 to turn on isCanDelete, shows the delete bar and rebinds
			// every cell so the checkboxes appear.
			holder.framelayout_bookshelf.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					Message msg = new Message();
					msg.what = 100;
					mHandler.sendMessage(msg);
					linear_delete.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					return false;
				}
			});
		}

		@Override
		public int getItemCount() {
			return datas.size();
		}

		/**
		 * Forwards clicks on the whole item view only when an item listener is set.
		 */
		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, "s");
			}
		}

		/**
		 * Null when no holder is currently bound for this id; every caller checks for it.
		 */
		public CircleProgressView getPb(String pubId) {
			return pbList.get(pubId);
		}

		public ImageView getActionImg(String bookId) {
			return imgActionList.get(bookId);
		}

		class MyViewHolder extends RecyclerView.ViewHolder  {
			ImageView img_bookShefCover, iv_action_book_item;
			CircleProgressView circleProgressbar;
			CheckBox checkBox_bookshelf;
			FrameLayout framelayout_bookshelf;

			public MyViewHolder(View itemView) {
				super(itemView);
				img_bookShefCover = (ImageView) itemView.findViewById(R.id.img_bookShefCover); // 封面
				circleProgressbar = (CircleProgressView) itemView.findViewById(R.id.circleProgressbar);
				iv_action_book_item = (ImageView) itemView.findViewById(R.id.iv_action_book_item);
				checkBox_bookshelf = (CheckBox) itemView.findViewById(R.id.checkBox_bookshelf);
				framelayout_bookshelf = (FrameLayout) itemView.findViewById(R.id.framelayout_bookshelf);
				AutoUtils.autoSize(itemView,2);
			}

		}
	}


	/**
	 * 开始下载会进入接收广播事件
	 * 
	 */
	private void initBookDownloadProgressReceiver() {
		// The filter matches only "action_progress". On Android 13 and later the receiver is
		// registered as not exported, so only this app's broadcasts reach it.
		receiver_download = new BookDownloadProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_progress");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver_download, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver_download, filter);
		}

	}
	
	/**
	 * 广播接收器
	 * 
	 */
	private class BookDownloadProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent data) {
			if (data != null) {
				// A broadcast carries either a whole Book, meaning a newly added entry, or
				// progress fields keyed by "bookID".
				Book publication = (Book) data.getSerializableExtra("book");
				if(publication!=null){//用于新插入一条数据进行列表刷新
					// 图书类型
					String mType = publication.cateType;
					// 如果是图书
					if ("1".equals(mType)) {
						onNotifyBooksDate(publication);
					}
				}else{
					String pubType = data.getStringExtra("PubType");
					if ("1".equals(pubType)) {
						String publicationId = data.getStringExtra("bookID");
						// A missing type gives 0 and falls to default; a missing rate reads as 0.
						int type = data.getIntExtra("type", 0);
						double progress = data.getDoubleExtra(
								"currentRate", 0);
						if (!StringUtils.isEmpty(publicationId)) {
							switch (type) {
							case 100001: {// 进度中
								// currentRate arrives as a fraction and is scaled to a percent and
								// truncated, so 0.456 gives 45. A value of 1.0 gives 100, which
								// hides the ring and action icon; the task stores state 1 only once
								// the book is unpacked (100002).
								int progressValue = (int) (progress * 100);
								if (bookAdapter != null) {
									CircleProgressView pb = bookAdapter.getPb(publicationId);
									if (progressValue >= 100) {
										ImageView action_img = bookAdapter.getActionImg(publicationId);
										if (pb != null)
											pb.setVisibility(View.GONE);
										if (action_img != null)
											action_img.setVisibility(View.GONE);
									} else {
										if (pb != null) {
											if (pb.getVisibility() == View.GONE)
												pb.setVisibility(View.VISIBLE);
											pb.setProgress(progressValue);
										}
									}
								}
								break;
							}
							case 100002:// 完成
								if (bookAdapter != null) {
									// On completion the list is reread in the background and
									// message 4 rebuilds the adapter with the stored state. Until
									// then the ring is hidden at once, and the icon only when a
									// ring was also found.
									new Thread(){
										public void run() {
											mDatas = ShenJiDataManager.initCataBookList(getActivity(), "1");
											mHandler.sendEmptyMessage(4);
										};
									}.start();
									CircleProgressView pb = bookAdapter.getPb(publicationId);
									ImageView actionImg = bookAdapter.getActionImg(publicationId);
									if (pb != null) {
										if (pb.getVisibility() == View.VISIBLE)
											pb.setVisibility(View.GONE);
										if (actionImg != null && actionImg.getVisibility() == View.VISIBLE)
											actionImg.setVisibility(View.GONE);
									}
								}
								break;
							case 100003: {// 手动停止或下载失败
								// A stop or failure is never finished, even with the whole file on
								// disk (its unpacking failed): it stores state -2 and at most 99, so
								// the item shows the continue icon.
								int pro = Math.min((int) (progress * 100), 99);
								if (bookAdapter != null) {
									CircleProgressView pb = bookAdapter.getPb(publicationId);
									ImageView action = bookAdapter
											.getActionImg(publicationId);
									if (action != null) {
										action.setImageResource(R.drawable.download_continue);
										action.setVisibility(View.VISIBLE);
									}
									if (pb != null) {
										if (pb.getVisibility() == View.GONE)
											pb.setVisibility(View.VISIBLE);
										pb.setProgress(pro);
									}
									// The paused state is stored only while an adapter exists, but
									// the capped progress is stored in every case.
									ShenJiDataManager.updatePublicationState(getActivity(),publicationId, -2);

								}
								ShenJiDataManager
										.updatePublicationDownloadProgress(
												getActivity(), publicationId,
												pro);
								break;
							}
							// A manual start only swaps the icon to pause; the ring moves with the
							// following progress broadcasts.
							case 100004:// 手动开始
								if (bookAdapter != null) {
									ImageView action1 = bookAdapter
											.getActionImg(publicationId);
									if (action1 != null)
										action1.setImageResource(R.drawable.download_pause);
								}
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 把新图书插到列表最前面并刷新
	 * @param pub
	 */
	private void onNotifyBooksDate(Book pub){
		// New books go to the front of the list. A missing list is started empty.
		if (mDatas == null) {
			// Dropping the adapter makes the branch below build a new one over the new list, since
			// the old adapter holds a different list.
			mDatas = new ArrayList<>();
			bookAdapter = null;
		}
		mDatas.add(0, pub);
		if (bookAdapter != null){
			bookAdapter.notifyDataSetChanged();
		}else{
			bookAdapter = new BookAdapter2(getActivity(), mDatas,isInit, mHandler);
			recyclerview.setAdapter(bookAdapter); 
		}
	}
}
