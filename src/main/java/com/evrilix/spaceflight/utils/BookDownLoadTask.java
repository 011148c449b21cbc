/*
 * Downloads a book's file in the background, resuming from the part already on disk, then unzips
 * it and reports progress by broadcast. doInBackground runs on a worker thread and calls
 * publishProgress, whose codes reach onProgressUpdate on the main thread as an action_progress
 * Intent. The shared book object links them: its state is read on every loop pass to decide
 * whether to continue, and mCurrentRate carries the fraction downloaded.
 */
package com.evrilix.spaceflight.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.hor.common.StringUtils;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.mouee.common.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class BookDownLoadTask extends AsyncTask<Book, Integer, Boolean> {
	private Activity mActivity;
	/**
	 * Only the value 1 is checked: with it, a finished unzip also sends 100002 and stores state 1
	 * for the book.
	 */
	private int type;

	public BookDownLoadTask(Activity activity, int type) {
		this.mActivity = activity;
		this.type = type;
	}

	/**
	 * Assigned at the start of doInBackground and read by onProgressUpdate, so no progress may be
	 * published before it is set.
	 */
	Book book;

	@Override
	protected Boolean doInBackground(Book... params) {

		book = params[0];
		Log.d("mouee", "BookDownLoadTask  book id is " + book.bookid);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream fout = null;
		RandomAccessFile randomFile = null;
		File pathFile = null;
		try {
			pathFile = new File(book.mPath);
			if (!pathFile.exists()) {
				pathFile.mkdirs();
			}
			String filePath = null;
			// Only these three types set a path; for any other mType filePath stays null, new
			// File(null) throws, and the outer catch reports failure.
			switch (book.mType) {
			case Book.PUB_TYPE_PDF:
				filePath = Constants.localbookbasepath + "/" + book.bookid + "/book.zip";
				break;
			case Book.PUB_TYPE_EPUB:
				filePath = Constants.localbookbasepath + "/" + book.bookid + "/book.zip";
				break;
			case Book.PUB_TYPE_VIDEO:
				filePath = Constants.localbookbasepath + "/" + book.bookid + "/book.mp4";
				break;
			}

			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// 获得已经下载的大小
			long realSize = file.length();
			long isDownLoadCompleted = 0;

			Log.i("info", "epubPath=" + book.epubPath);
			URL url = new URL(book.epubPath);

			conn = (HttpURLConnection) url.openConnection();

			// 设置User-Agent
			conn.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");

			// Asks for the bytes from the current file length onward; with 4096 bytes on disk this
			// sends bytes=4096-.
			String range = "bytes=" + realSize + "-";
			// 设置range的格式

			conn.setRequestProperty("RANGE", range);

			randomFile = new RandomAccessFile(file, "rwd");
			// 定位文件,将新下载的数据追加到新文件的末尾
			randomFile.seek(realSize);

			double gugui_rate = 0.0;
			double array_size = 0.0;

			long array_size1 = file.length();
			long array_size2 = Long.parseLong(book.downloadSize);
			// Bytes on disk over the expected size from downloadSize; for example, 2500 of 10000
			// gives 0.25.
			array_size = (double) array_size1 / (double) array_size2;
			book.mCurrentRate = array_size;
			publishProgress(100001);
			if (!(array_size < 1.0)) {
				// 下载超过1（或比例无法计算）就不下载了，直接返回成功
				// A file exactly at the expected size goes straight to unzipping.
				isDownLoadCompleted = (array_size == 1.0) ? 1 : 0;
			} else {
				// Only a book in state 0 is downloaded, and only on a 200 or 206 reply; anything
				// else marks it -2.
				if (book.state == 0 && (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)) {
					// 支持http 206 断点续传

					in = conn.getInputStream();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// The full body is sent, so writing starts over from the beginning.
						randomFile.setLength(0);
						randomFile.seek(0);
					}

					byte[] buf = new byte[512];
					int len = 0;

					while (book.state == 0 && (len = in.read(buf, 0, 512)) != -1) {
						randomFile.write(buf, 0, len);

						/**
						 * 两个long相除精度不准。转换为double作运算。
						 */
						array_size1 = file.length();
						array_size2 = Long.parseLong(book.downloadSize);
						array_size = (double) array_size1 / (double) array_size2;

						// Publishes only when the ratio grew by more than 0.0001 since the last
						// report, for example from 0.25000 to 0.25011, which caps a download at
						// about ten thousand rate broadcasts.
						if (array_size > gugui_rate + 0.0001) {
							this.book.mCurrentRate = array_size;
							gugui_rate = array_size;
							publishProgress(100001);
						}

						// When this global flag is set, the stored list is re-read and this book
						// takes its stored state, or -1 if it is missing or the list is null; the
						// flag is then cleared.
						if (Constants.MSG_DOWN_STATE_CHANGE) {
							ArrayList<Book> localData = ShenJiDataManager.initPublicationList(mActivity);
							if (localData != null) {
								if (!localData.contains(book)) {
									book.state = -1;
								} else {
									for (int temp = 0; temp < localData.size(); temp++) {
										Book tempItem = localData.get(temp);
										if (tempItem != null) {
											String mPubID = tempItem.bookid;
											if (!StringUtils.isEmpty(mPubID)) {
												if (book.bookid.equals(mPubID)) {
													book.state = tempItem.state;
													break;
												}
											}
										}
									}
								}
							} else {
								// 如果期刊信息为null。则取消下载
								book.state = -1;
							}
							Constants.MSG_DOWN_STATE_CHANGE = false;
						}

						// Cancelling deletes the publication's stored data and ends the task
						// without sending 100003.
						if (book.state == -1) {
							ShenJiDataManager.deletePublication(mActivity,
									book);
							randomFile.close();
							isDownLoadCompleted = 0;
							return false;
						}
					}

					// State still 0 means the stream ended; any other state means it changed
					// during the download.
					if (book.state == 0) {
						// 循环结束。下载完成
						isDownLoadCompleted = 1;
					} else {
						isDownLoadCompleted = 0;
						publishProgress(100003);
						randomFile.close();
						return false;
					}

				} else {
					isDownLoadCompleted = 0;

					if (book.state == 0)
						book.state = -2;

					publishProgress(100003);
					return false;
				}
			}

			if (isDownLoadCompleted == 1) {

				// 下载完成后进行解压操作
				// 优先使用 unZipFile1 解压，失败再用 unZipFile
				boolean unZipFileResult = false;
				// Only an exception from unZipFile1 leads to unZipFile; a false result counts as a
				// failure with no retry.
				try {
					unZipFileResult = ZipUtil.unZipFile1(filePath,
							Constants.localbookbasepath + "/" + book.bookid + "/book", book.id);
				} catch (Exception e) {
					try {
						Log.i("unzip", "error=" + e.getMessage());
						unZipFileResult = ZipUtil.unZipFile(filePath,
								Constants.localbookbasepath + "/" + book.bookid + "/book", book.id);
					} catch (Exception e1) {
						Log.e("mouee", "下载失敗。", e1);
						if (book.state == 0) {
							book.state = -2;

							publishProgress(100003);
						}
						return false;
					}
				}

				if (unZipFileResult) {
					book.mCurrentRate = 1.0;
					publishProgress(100001);
				} else {
					if (book.state == 0) {
						book.state = -2;

						publishProgress(100003);
					}
					return false;
				}

				if (type == 1) {
					publishProgress(100002);
				}
			}
			// Also reached when the file was already larger than the expected size; then nothing
			// is unzipped.
			return true;
		} catch (Exception e) {
			Log.e("mouee", "下载失敗。", e);

			if (book.state == 0) {
				book.state = -2;

				publishProgress(100003);
			}
			return false;
		} finally {
			if (randomFile != null) {
				try {
					randomFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		final Integer value = values[0];
		// Every code is broadcast with the book id, the current rate and the category type.
		Intent i = new Intent("action_progress");
		i.putExtra("type", value);
		i.putExtra("bookID", book.bookid);
		i.putExtra("currentRate", book.mCurrentRate);
		i.putExtra("PubType", book.cateType);
		mActivity.sendBroadcast(i);
		
		if (type == 1 && 100002 == value) {
			ShenJiDataManager.updatePublicationState(mActivity, book.bookid, 1);
		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static class SerialExecutor implements Executor {
		final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
		Runnable mActive;

		private SerialExecutor() {
		}

		@Override
		public synchronized void execute(final Runnable r) {
			mTasks.offer(new Runnable() {
				public void run() {
					try {
						r.run();
					} finally {
						scheduleNext();
					}
				}
			});
			// A task starts right away only when none is active; otherwise the running wrapper
			// schedules it.
			if (mActive == null) {
				scheduleNext();
			}
		}

		/**
		 * Synchronized with execute so the queue and mActive change together; an empty poll leaves
		 * mActive null so the next execute starts at once.
		 */
		protected synchronized void scheduleNext() {
			if ((mActive = mTasks.poll()) != null) {
				THREAD_POOL_EXECUTOR.execute(mActive);
			}
		}
	}

}
