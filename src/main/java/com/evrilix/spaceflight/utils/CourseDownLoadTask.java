/*
 * Downloads one course's video over HTTP into a local file and resumes from the bytes already on
 * disk by sending a Range header. doInBackground first checks that the course is still in the list
 * CourseDataManager holds. It then copies the reply body in 512-byte chunks, updates
 * courseware.mCurrentRate and publishes integer codes as it goes. onProgressUpdate turns each code
 * into an "action_progress" broadcast carrying the course id and that rate. The shared bean's
 * state field governs the loop: it must be 0 for the download to start, and when
 * Constants.MSG_DOWN_STATE_CHANGE is set the state is re-read and any non-zero value stops the
 * download.
 */
package com.evrilix.spaceflight.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.hor.common.StringUtils;
import com.evrilix.spaceflight.bean.CourseWareBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.CourseDataManager;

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

/**
 * 视频下载实现类
 */
public class CourseDownLoadTask extends AsyncTask<CourseWareBean, Integer, Boolean> {
	/**
	 * Format template: the first %s takes the course id and the second takes the resource id of
	 * the first chapter.
	 */
	private static final String DOWNLOAD_VIDEO = "http://media.example/app/api/down/dowload_resource.do?type=2&course_id=%s&resource_id=%s";

	private Activity mActivity;
	/**
	 * Set at the start of doInBackground and read by onProgressUpdate on the UI thread, so its
	 * mCurrentRate and state are shared between the two threads.
	 */
	private CourseWareBean courseware;
	/**
	 * Only the value 1 builds a download URL, and only with 1 does onProgressUpdate store course
	 * state 1.
	 */
	private int type;
	/**
	 * Bytes expected once the download is done: the bytes already on disk plus the reply length,
	 * or just the reply length when a 200 reply restarts the file.
	 */
	private long realTotalSize;

	public CourseDownLoadTask(Activity activity, int type) {
		mActivity = activity;
		this.type = type;
	}

	@Override
	protected Boolean doInBackground(CourseWareBean... params) {
		// Only the first bean is used, so params must hold at least one.
		courseware = params[0];
		Log.d("mouee", "CourseDownLoadTask  book id is "+ courseware.course.course_id);
		Log.d("info", "MP4=" + String.format(DOWNLOAD_VIDEO, courseware.course.course_id,
				courseware.chapters.get(0).getResource_id()));
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		FileOutputStream fout = null;
		boolean isFinished = false;
		boolean isCompleted = false;
		InputStream in = null;
		// 重新查询状态
		ArrayList<CourseWareBean> mListBooks = CourseDataManager.initCourseWareList(mActivity);
		// Re-reads the stored list. If the course is no longer in it, its stored data is deleted
		// and nothing is downloaded. A null list skips this check.
		if (mListBooks != null && !mListBooks.contains(courseware)) {
			Log.d("mouee", "1111");
			CourseDataManager.deleteCourseWare(mActivity, courseware);
			return false;
		}
		if (AppUtils.isNetConnected(mActivity)) {
			Log.d("mouee", "2222");
			try {
				File file = new File(courseware.mPath);
				if (!file.exists()) {
					new File(courseware.mPath).mkdirs();
				}

				// The video is written to book.mp4 in the course's folder under
				// Constants.localbookbasepath.
				String filename = Constants.localbookbasepath + "/" + courseware.course.course_id + "/book.mp4";

				File newfile = new File(filename);

				// 建立新文件
				if (!newfile.exists()) {
					newfile.createNewFile();
				}
				// The length of the partial file is the resume offset, which is 0 for a new file.
				long fileRealSize = newfile.length();

				URL u = null;
				if (type == 1) {
					u = new URL(String.format(DOWNLOAD_VIDEO, courseware.course.course_id,
							courseware.chapters.get(0).getResource_id()));
				}
				Log.i("info", "MP4=" + u.toString());
				conn = (HttpURLConnection) u.openConnection();
				conn.setRequestProperty("User-Agent",
						"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");
				// 从已下载的位置继续下载
				String sProperty = "bytes=" + fileRealSize + "-";
				// With 4096 bytes on disk this sends "bytes=4096-", so a 206 reply carries only
				// the rest of the file.
				conn.setRequestProperty("RANGE", sProperty);

				// Mode "rwd" writes each chunk's content to storage synchronously.
				raf = new RandomAccessFile(newfile, "rwd");

				// New bytes are appended after the existing ones.
				raf.seek(fileRealSize);

				double rate = 0;
				double currentRate = 0;
				double lastRate = 0;
				long contentLength = conn.getContentLength();
				realTotalSize = fileRealSize + contentLength;
				// Example: 4096 bytes on disk and a reply length of 12288 give a total of 16384
				// and a starting rate of 0.25. A negative (unknown) length gives a rate of 0.
				rate = contentLength < 0 ? 0 : (double) newfile.length() / (fileRealSize + contentLength);

				courseware.mCurrentRate = rate;

				publishProgress(Integer.valueOf(100001));

				// The download runs only while state is 0 and the server answers 200 or 206;
				// otherwise state 0 becomes -2 and code 100003 is published.
				if (courseware.state == 0 && (conn.getResponseCode() == 200 || conn.getResponseCode() == 206)) {
					in = conn.getInputStream();
					// A 200 reply carries the whole file, so the partial file is emptied and
					// rewritten from the start, and the total becomes just the reply length.
					if (conn.getResponseCode() == 200 && fileRealSize > 0) {
						raf.setLength(0);
						raf.seek(0);
						realTotalSize = contentLength;
					}
					byte[] perSize = new byte[512];
					int length;
					while ((length = in.read(perSize, 0, 512)) != -1) {
						raf.write(perSize, 0, length);

						if (contentLength >= 0) {
							rate = (double) newfile.length() / realTotalSize;
						}
						currentRate = rate - lastRate;
						// A rate is published only when it has risen by more than 0.0001 since the
						// last published rate, which keeps broadcasts to about 10000 per download.
						if (currentRate > 0.0001) {
							lastRate = rate;

							courseware.mCurrentRate = rate;
							publishProgress(Integer.valueOf(100001));
						}
						// When the global flag is set, the state is re-read: a null list or a
						// missing course gives -1, otherwise the state of the stored entry with
						// the same course id is copied. The flag is then cleared, so only the
						// first running task to reach this check sees each change.
						if (Constants.MSG_DOWN_STATE_CHANGE) {
							ArrayList<CourseWareBean> mListPublications = CourseDataManager
									.initCourseWareList(mActivity);
							if (mListPublications != null) {
								if (!mListPublications.contains(courseware)) {
									courseware.state = -1;
								} else {
									for (int i = 0; i < mListPublications.size(); i++) {
										CourseWareBean pub = mListPublications.get(i);
										if (pub != null) {
											String mPubID = pub.course.course_id;
											if (!StringUtils.isEmpty(mPubID)) {
												if ( courseware.course.course_id.equals(mPubID) ) {
													courseware.state = pub.state;
													break;
												}
											}
										}
									}
								}
							} else {
								courseware.state = -1;
							}
							Constants.MSG_DOWN_STATE_CHANGE = false;
						}
						// State -1 deletes the stored course and stops the download; any other
						// non-zero state stops it with code 100003.
						if (courseware.state == -1) {
							CourseDataManager.deleteCourseWare(mActivity, courseware);
							return false;
						}
						if (courseware.state != 0) {
							Log.e("mouee", "state==" + courseware.state);
							Log.e("mouee", "下载失敗1111。");
							publishProgress(new Integer[] { 100003 });
							return false;
						}
					}
					// At end of stream the rate is set to 1, so listeners see completion even when
					// the length was unknown.
					courseware.mCurrentRate = 1d;
					publishProgress(Integer.valueOf(100001));
					if (type == 1) {
						publishProgress(Integer.valueOf(100002));
					}
					isCompleted = true;
				} else {
					if (courseware.state == 0) {
						courseware.state = -2;
					}

					publishProgress(Integer.valueOf(100003));
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("mouee", "下载失敗。", e);
				// Only a download still in state 0 is marked -2 and reported; a state set
				// elsewhere is kept.
				if (courseware.state == 0) {
					courseware.state = -2;
					publishProgress(Integer.valueOf(100003));
				}

				return isFinished;

			} finally {
				// Runs on every exit, including the returns inside the loop, so the file, the
				// stream and the connection are closed each time.
				if (raf != null) {
					try {
						raf.close();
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
				if (isFinished) {
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			return isFinished;
		}
		return isCompleted;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		Integer v = values[0];

		Intent intent = new Intent("action_progress");

		intent.putExtra("type_c", v);

		intent.putExtra("bookID", courseware.course.course_id);
		intent.putExtra("currentRate_c", courseware.mCurrentRate);
		intent.putExtra("PubType", courseware.cateType);
		mActivity.sendBroadcast(intent);

		// With type 1, either code 100002 or any rate of at least 1 stores state 1 for the course.
		if (type == 1 && (100002 == v.intValue() || courseware.mCurrentRate >= 1)) {
			CourseDataManager.updateCourseWareState(mActivity, courseware.course.course_id, 1);
		}
	}

	@TargetApi(11)
	static class SerialExecutor implements Executor {
		final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
		Runnable mActive;

		private SerialExecutor() {
		}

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
			if (mActive == null) {
				scheduleNext();
			}
		}

		protected synchronized void scheduleNext() {
			if ((mActive = mTasks.poll()) != null) {
				THREAD_POOL_EXECUTOR.execute(mActive);
			}
		}
	}
}
