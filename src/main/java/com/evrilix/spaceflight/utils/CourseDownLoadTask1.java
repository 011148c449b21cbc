/*
 * Downloads one resource video of a course into courseId/resourceId.mp4 under
 * Constants.localbookbasepath and resumes from any partial file by sending a Range header.
 * doInBackground works out the expected total and returns at once if the file already holds it.
 * Otherwise it copies the body in 512-byte chunks, keeping the highest rate in lastRate and
 * storing it with CourseDataManager.updateVideoDownloadProgress after each chunk. onProgressUpdate
 * turns each published code into an "action_progress" broadcast carrying resourceId and lastRate,
 * so lastRate is shared between the worker thread and the UI thread.
 */
package com.evrilix.spaceflight.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.CourseDataManager;
import com.evrilix.spaceflight.framework.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * 视频下载实现类,课程下载
 */
public class CourseDownLoadTask1 extends AsyncTask<Void, Integer, Boolean> {
	private static final String DOWNLOAD_VIDEO = "http://media.example/app/api/down/dowload_resource.do?type=2&course_id=%s&resource_id=%s";

	private Activity mActivity;
	/**
	 * courseId and resourceId fill in the URL and the file path; chapterId together with courseId
	 * keys the stored progress.
	 */
	private String chapterId,courseId,resourceId;
	private long realTotalSize;

	public CourseDownLoadTask1(Activity activity, String courseId,String resourceId,String chapterId) {
		mActivity = activity;
        this.courseId=courseId;
        this.resourceId=resourceId;
        this.chapterId=chapterId;
	}
	/**
	 * The highest download rate reached, between 0 and 1.
	 */
	private double lastRate=0;
	@Override
	protected Boolean doInBackground(Void... params) {

		Log.d("mouee", "CourseDownLoadTask   id is " + courseId);
		Log.d("info", "MP4=" + String.format(DOWNLOAD_VIDEO, courseId,resourceId));
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		FileOutputStream fout = null;
		boolean isFinished = false;
		boolean isCompleted = false;
		InputStream in = null;
		// With no network the method returns false and broadcasts nothing.
		if (AppUtils.isNetConnected(MyApplication.getContext())) {
			try {
				String filenamePath = Constants.localbookbasepath + "/" + courseId;

				File file = new File(filenamePath);
				if (!file.exists()) {
					new File(filenamePath).mkdirs();
				}

				String filename = Constants.localbookbasepath + "/" + courseId + "/" + resourceId+".mp4";

				File newfile = new File(filename);

				// 建立新文件
				if (!newfile.exists()) {
					newfile.createNewFile();
				}
				// The length of the partial file is the resume offset, which is 0 for a new file.
				long fileRealSize = newfile.length();

				URL u = new URL(String.format(DOWNLOAD_VIDEO, courseId, resourceId));
				Log.i("info", "MP4=" + u.toString());
				conn = (HttpURLConnection) u.openConnection();
				conn.setRequestProperty("User-Agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.2; .NET CLR 1.1.4322)");
				// 从已下载的位置继续下载
				String sProperty = "bytes=" + fileRealSize + "-";
				conn.setRequestProperty("RANGE", sProperty);

				// Mode "rwd" writes each chunk's content to storage synchronously, and the seek
				// that follows appends after the existing bytes.
				raf = new RandomAccessFile(newfile, "rwd");

				raf.seek(fileRealSize);


                // The reply holds only the bytes after the Range start: the total adds those on disk.
                long contentLength = conn.getContentLength() < 0 ? -1 : fileRealSize + conn.getContentLength();

                // This is -1 when the reply length is unknown.
                realTotalSize=contentLength;
                // Example: 4096 bytes on disk and a reply of 12288 give a total of 16384 and a
                // rate of 0.25. With an unknown length the divisor is -1, so the rate starts
                // negative.
                double rate = (double) newfile.length() / (contentLength);
                Log.i("weadfasdf","rate=="+rate+"?????fileSize==="+fileRealSize+",contentLength==="+contentLength);
                // This holds when the reply length is 0: the file counts as complete, code 100002
                // is sent and no body is read.
                if(fileRealSize==contentLength){
                    publishProgress(new Integer[] { 100002 });
                    return true;
                }

				publishProgress(Integer.valueOf(100001));


                if (conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
                    // A 200 reply carries the whole body, so it is written from the start of the file.
                    if (conn.getResponseCode() == 200 && fileRealSize > 0) {
                        raf.setLength(0);
                        raf.seek(0);
                        realTotalSize = conn.getContentLength();
                    }
                    in = conn.getInputStream();
                    byte[] perSize = new byte[512];
                    // Reset so that the first chunk with a positive rate is published.
                    lastRate=0;
                    int length;
                    while ((length = in.read(perSize, 0, 512)) != -1) {
                        raf.write(perSize, 0, length);

                        // With an unknown total, the rate keeps its earlier value.
                        if (realTotalSize > 0) {
                            rate = (double) newfile.length() / realTotalSize;
                        }
                        // A broadcast is sent only when the rate rises, but the progress is stored
                        // after every chunk.
                        if(rate>lastRate){
                            lastRate=rate;
                            publishProgress(Integer.valueOf(100001));
                        }
                        CourseDataManager.updateVideoDownloadProgress(mActivity,chapterId,courseId,lastRate);
                    }


                    // With an unknown total, reaching the end of the stream counts as done, and 1
                    // is stored.
                    if (realTotalSize <= 0) {
                        lastRate = 1;
                        CourseDataManager.updateVideoDownloadProgress(mActivity,chapterId,courseId,lastRate);
                    }
                    // Code 100001 carries the final rate, then 100002 is sent.
                    publishProgress(new Integer[] { 100001 });
                    publishProgress(new Integer[] { 100002 });
                    isCompleted = true;
                }else{
                    //下载失败
                    publishProgress(new Integer[] { 100003 });
                    return false;
                }

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("mouee", "下载失敗。", e);

				// Any exception publishes code 100003 and returns false.
				publishProgress(new Integer[] { 100003 });
				return isFinished;

			} finally {
				// Runs on every exit, including the early returns, so the file, the stream and the
				// connection are closed each time.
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

		// bookID carries the resource id, and PubType is always "3".
		intent.putExtra("bookID", resourceId);
		intent.putExtra("currentRate_c", lastRate);
		intent.putExtra("PubType", "3");
		mActivity.sendBroadcast(intent);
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
