/*
 * Shows the user's course wares in a three-column grid where each cell can open the course, pause
 * or resume its download, or, after a long press, be ticked for deletion. The list is loaded off
 * the main thread in onResume and again when a finished-download broadcast arrives; each load then
 * posts message 4 to mHandler, which builds a new adapter on the main thread. The adapter reports
 * entering delete mode (100) and each tick or untick (103, 102) to the same handler, which keeps
 * isCanDelete and positionList in step. The delete and back buttons read and reset that shared
 * state, and the download receiver lives from onActivityCreated until onDestroy.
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
import android.util.Log;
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
import com.evrilix.spaceflight.activity.CourseDetailActivity;
import com.evrilix.spaceflight.adapter.MyItemClickListener;
import com.evrilix.spaceflight.autolayout.utils.AutoUtils;
import com.evrilix.spaceflight.bean.CourseWareBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.customview.CircleProgressView;
import com.evrilix.spaceflight.customview.RecycleViewDivider;
import com.evrilix.spaceflight.customview.recycler.MyRecyclerView;
import com.evrilix.spaceflight.data.CourseDataManager;
import com.evrilix.spaceflight.utils.AppUtils;
import com.evrilix.spaceflight.utils.CourseDownLoadTask;
import com.evrilix.spaceflight.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ShelfVideoFragment extends Fragment {
	private MyRecyclerView recyclerview;
	private CourseDownloadProgressReceiver receiver_download;
	/**
	 * Backing list for the adapter: delete and onNotifyBooksDate change it in place, but
	 * background reloads replace it with a new list, which is why those paths also build a new
	 * adapter.
	 */
	private ArrayList<CourseWareBean> mDatas = new ArrayList<CourseWareBean>();
	/**
	 * Passed to every adapter constructor, which does not keep it; the handler resets it to false
	 * after each message.
	 */
	private boolean isInit = false;
	/**
	 * True while the grid is in multi-select delete mode; every bind reads it to show or hide the
	 * checkboxes.
	 */
	private boolean isCanDelete = false;
	private LinearLayout linear_delete;
	private RelativeLayout relative_delete, relative_back;
	/**
	 * Holds the beans ticked in delete mode, added on message 103 and removed on 102.
	 */
	private ArrayList<CourseWareBean> positionList = new ArrayList<CourseWareBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shelf_layout, null);
		recyclerview = (MyRecyclerView) view
				.findViewById(R.id.id_shelf_recyclerview);
		recyclerview.addItemDecoration(new RecycleViewDivider(getActivity(),
				0, R.drawable.bookshelf_bar));
		recyclerview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		linear_delete = (LinearLayout) view.findViewById(R.id.linear_delete);
		relative_delete = (RelativeLayout) view
				.findViewById(R.id.relative_delete);
		relative_back = (RelativeLayout) view.findViewById(R.id.relative_back);
		relative_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each ticked bean is deleted through CourseDataManager, then the list is reloaded
				// on the calling thread and shown through a fresh adapter; when nothing is left,
				// delete mode is also switched off.
				if (positionList.size() > 0) {
					int j = positionList.size();
					for (int i = 0; i < j; i++) {
						com.evrilix.spaceflight.data.CourseDataManager
								.deleteCourseWare(getActivity(),
										positionList.get(i));

					}

					positionList.clear();
					mDatas.clear();
					mDatas.addAll(CourseDataManager
							.initCourseWareList(getActivity()));

					if (mDatas != null && mDatas.size() > 0) {
						bookAdapter = new BookAdapter2(getActivity(), mDatas,
								isInit, mHandler);
						recyclerview.setAdapter(bookAdapter);
					} else {

						bookAdapter = new BookAdapter2(getActivity(), mDatas,
								isInit, mHandler);
						recyclerview.setAdapter(bookAdapter);

						linear_delete.setVisibility(View.GONE);
						isCanDelete = false;

					}
				} else {
					// With nothing ticked, the grid is only refreshed and a short toast is shown.
					bookAdapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "未选中资源", Toast.LENGTH_SHORT)
							.show();

				}
			}
		});
		// Leaving delete mode clears every ticked bean's isSeleted flag, since binds restore
		// checkbox state from that flag and would otherwise show old ticks.
		relative_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linear_delete.setVisibility(View.GONE);
				isCanDelete = false;
				for (CourseWareBean b : positionList) {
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
		// Registers at most once per fragment instance; onDestroy nulls the field after
		// unregistering.
		if (receiver_download == null) {
			this.initBookDownloadProgressReceiver();
		}
	}

	private BookAdapter2 bookAdapter;

	@Override
	public void onResume() {
		super.onResume();
		// The load runs off the main thread and replaces mDatas; message 4 then moves adapter
		// creation back to the main thread.
		new Thread() {
			public void run() {
				mDatas = CourseDataManager.initCourseWareList(getActivity());
				mHandler.sendEmptyMessage(4);
			};

		}.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering on the activity that registered the receiver, then nulling it, keeps a
		// later onActivityCreated free to register again.
		if (receiver_download != null) {
			getActivity().unregisterReceiver(receiver_download);
			receiver_download = null;
		}
	}

	private void initBookDownloadProgressReceiver() {
		receiver_download = new CourseDownloadProgressReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_progress");
		getActivity().registerReceiver(receiver_download, filter);
	}

	/**
	 * Puts the new bean at position 0, and creates and attaches the adapter if none exists yet.
	 */
	private void onNotifyBooksDate(CourseWareBean pub) {
		mDatas.add(0, pub);
		if (bookAdapter != null) {
			bookAdapter.notifyDataSetChanged();
		} else {
			bookAdapter = new BookAdapter2(getActivity(), mDatas, isInit,
					mHandler);
			recyclerview.setAdapter(bookAdapter);
		}
	}



	private class BookAdapter2 extends
			RecyclerView.Adapter<BookAdapter2.MyViewHolder> implements
			View.OnClickListener {
		private Activity mContext;
		private MyItemClickListener mOnItemClickListener = null;
		/**
		 * Target size in pixels when decoding a locally stored cover.
		 */
		private int width = 168;
		private int height = 204;
		private ArrayList<CourseWareBean> datas;
		private HashMap<String, CircleProgressView> pbList = new HashMap<String, CircleProgressView>();
		private HashMap<String, ImageView> imgActionList = new HashMap<String, ImageView>();
		private Handler mHandler;

		public BookAdapter2(Activity mContext,
				ArrayList<CourseWareBean> datas, boolean isInit, Handler mHandler) {
			super();
			this.mContext = mContext;
			// The adapter keeps the caller's list itself, so in-place changes show after
			// notifyDataSetChanged, while a replaced list needs a new adapter.
			this.datas = datas;
			this.mHandler = mHandler;
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_bookshef_layout, parent, false);
			MyViewHolder holder = new MyViewHolder(view);
			view.setOnClickListener(this);

			return holder;
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {

			// Checkbox visibility is set on every bind, so one notifyDataSetChanged after a mode
			// change shows or hides all checkboxes.
			if (isCanDelete) {
				holder.checkBox_bookshelf.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox_bookshelf.setVisibility(View.GONE);
			}

			final CourseWareBean pub = datas.get(position);
			// Views are recycled, so the tick is always restored from the bean rather than left
			// from the view's previous item.
			boolean isSelected = pub.isSeleted;
			if (isSelected == true) {
				holder.checkBox_bookshelf.setChecked(true);
			} else {
				holder.checkBox_bookshelf.setChecked(false);
			}

			if (pub != null) {
				holder.iv_action_book_item.setTag(pub);
				final String mPubId = pub.course.course_id;
				String mCover = pub.iconPath;
				final String coverUrl = pub.course.course_img;

				// A local cover path is decoded first; if decoding returns null, a placeholder
				// colour is shown, the remote image is displayed, and a background thread saves it
				// as localbookbasepath/<course_id>.png.
				if (!StringUtils.isEmpty(mCover)) {
					try {
						Bitmap bitmap = ImageUtils.getBitmap(mCover, width,
								height);
						if (bitmap != null) {
							holder.img_bookShefCover.setImageBitmap(bitmap);
						} else {
							holder.img_bookShefCover
									.setImageResource(R.color.img_bg);
							if (!StringUtils.isEmpty(coverUrl)) {
								ImageLoader.getInstance().displayImage(
										coverUrl, holder.img_bookShefCover);
								new Thread() {
									public void run() {
										String localPath = Constants.localbookbasepath
												+ "/" + mPubId + ".png";
										// The path is set on the bean before the download starts;
										// the store is updated only when downloadResource returns
										// a non-empty result.
										pub.iconPath = localPath;
										String resource = HttpManager
												.downLoadResource(coverUrl,
														localPath);
										if (!StringUtils.isEmpty(resource)) {
											com.evrilix.spaceflight.data.CourseDataManager
													.UpdateCourseWareCover(
															mContext, pub);
										}

									};
								}.start();
							}
						}
					} catch (Exception e) {
						// Any decoding failure ends with the placeholder colour and no remote
						// fetch.
						holder.img_bookShefCover.setImageResource(R.color.img_bg);
					}

				} else {
					// Both values are required, since the course id names the local file the cover
					// is saved to.
					if (!StringUtils.isEmpty(coverUrl)
							&& !StringUtils.isEmpty(mPubId)) {
						holder.img_bookShefCover.setImageResource(R.color.img_bg);
						ImageLoader.getInstance().displayImage(coverUrl,
								holder.img_bookShefCover);
						new Thread() {
							public void run() {
								String localPath = Constants.localbookbasepath
										+ "/" + mPubId + ".png";
								pub.iconPath = localPath;
								String resource = HttpManager.downLoadResource(
										coverUrl, localPath);
								if (!StringUtils.isEmpty(resource)) {
									com.evrilix.spaceflight.data.CourseDataManager
											.UpdateCourseWareCover(mContext,
													pub);
								}

							};
						}.start();

					}
				}
			}

			// In delete mode a tap flips the checkbox and the bean's flag and sends 103 for a tick
			// or 102 for an untick; otherwise it opens the course detail screen with the course's
			// id and title.
			holder.framelayout_bookshelf
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CourseWareBean mPub = datas.get(position);

							if (isCanDelete) {
								if (holder.checkBox_bookshelf.isChecked()) {
									holder.checkBox_bookshelf.setChecked(false);
									mPub.isSeleted = false;
									Message msg = new Message();
									msg.what = 102;
									msg.obj = mPub;
									mHandler.sendMessage(msg);
								} else {
									holder.checkBox_bookshelf.setChecked(true);
									mPub.isSeleted = true;
									Message msg = new Message();
									msg.what = 103;
									msg.obj = mPub;
									mHandler.sendMessage(msg);
								}
							} else {
								CourseDetailActivity
								.start(mContext, pub.course.course_id, pub.course.course_title);
							}
						}
					});

			holder.iv_action_book_item
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag set during binding supplies the bean, so the listener needs
							// no position.
							CourseWareBean pu = (CourseWareBean) v.getTag();
							ImageView iv = (ImageView) v;
							if (pu != null) {
								if (!AppUtils.IsCanUseSdCard()) {
									Toast.makeText(mContext, "没有可用的sdcard",
											Toast.LENGTH_SHORT).show();
								} else {
									// State 0 is taken as downloading and a tap pauses it by
									// storing -2 and raising Constants.MSG_DOWN_STATE_CHANGE; any
									// other state resumes by storing 0 and starting a
									// CourseDownLoadTask.
									if (pu.state == 0) { // 如果是下载状态,则停止下载
										iv.setImageResource(R.drawable.download_continue);
										pu.state = -2;
										com.evrilix.spaceflight.data.CourseDataManager
												.updateCourseWareState(
														mContext,
														pu.course.course_id,
														-2);
										Constants.MSG_DOWN_STATE_CHANGE = true;
									} else { // 停止状态下.则开启下载
										iv.setImageResource(R.drawable.download_pause);
										pu.state = 0;
										com.evrilix.spaceflight.data.CourseDataManager
												.updateCourseWareState(
														mContext,
														pu.course.course_id,
														0);
										CourseDownLoadTask task = new CourseDownLoadTask(
												mContext, 1);
										// On Honeycomb and later the serial executor runs
										// downloads one after another; earlier versions use plain
										// execute.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											task.executeOnExecutor(
													CourseDownLoadTask.SERIAL_EXECUTOR,
													pu);
										} else {
											task.execute(pu);
										}
									}
								}
							}
						}
					});

			holder.framelayout_bookshelf
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							// Message 100 switches isCanDelete on only when the handler runs it;
							// returning false leaves the long press unconsumed.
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

		@Override
		public void onClick(View v) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, "s");
			}
		}

		public CircleProgressView getPb(String pubId) {
			return pbList.get(pubId);
		}

		public void setReadProgress(String pubid, CourseWareBean pub) {

		}

		public ImageView getActionImg(String bookId) {
			return imgActionList.get(bookId);
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			ImageView img_bookShefCover;
			ImageView iv_action_book_item;
			CheckBox checkBox_bookshelf;
			FrameLayout framelayout_bookshelf;

			public MyViewHolder(View view) {
				super(view);
				img_bookShefCover = (ImageView) view
						.findViewById(R.id.img_bookShefCover);

				iv_action_book_item = (ImageView) view
						.findViewById(R.id.iv_action_book_item);
				checkBox_bookshelf = (CheckBox) view
						.findViewById(R.id.checkBox_bookshelf);
				framelayout_bookshelf = (FrameLayout) view
						.findViewById(R.id.framelayout_bookshelf);
				AutoUtils.autoSize(view, 2);

			}
		}
	}

	/**
	 * Created on the thread that builds the fragment, so its messages are handled there; msg.obj
	 * is cast before the switch and is only a bean for 102 and 103, null for 4 and 100.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			CourseWareBean courseWare = (CourseWareBean) msg.obj;
			switch (msg.what) {
			// An empty result also gets a new adapter, so no stale items stay on the grid.
			case 4:
				Log.i("info", "mDatas=" + mDatas.size());
				if (mDatas != null) {
					bookAdapter = new BookAdapter2(getActivity(), mDatas,
							isInit, mHandler);
					recyclerview.setAdapter(bookAdapter);
				}
				break;
			case 100:
				isCanDelete = true;
				break;
			case 102:
				positionList.remove(courseWare);
				break;
			case 103:
				positionList.add(courseWare);
				break;
			}
			if (isInit) {
				isInit = false;
			}
		};
	};

	private class CourseDownloadProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with PubType "3" and a non-empty bookID are handled, and only type_c
			// 100002 does anything.
			if (intent != null) {
				String pubType = intent
						.getStringExtra("PubType");
				String publicationId = intent
						.getStringExtra("bookID");
				int type = intent.getIntExtra("type_c", 0);
				if ("3".equals(pubType) && !StringUtils.isEmpty(publicationId)) {
					switch (type) {
					// download finished: reload the course list
					case 100002:
						// The reload is skipped until an adapter exists, so no list is loaded
						// before the first onResume load has been shown.
						if (bookAdapter != null) {
							new Thread(){
								public void run() {
									mDatas = CourseDataManager.initCourseWareList(getActivity());
									mHandler.sendEmptyMessage(4);
								};
								
							}.start();
							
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
