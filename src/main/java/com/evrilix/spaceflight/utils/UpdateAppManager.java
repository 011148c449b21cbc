/*
 * showUpDateDialog builds the dialog and wires its buttons; the update button starts a background
 * thread that streams the package into a .part file and posts progress to the dialog through a
 * main-thread handler. The thread then renames the file and, back on the main thread, closes the
 * dialog and opens the installer. mCancelled is the flag the two threads share: the cancel button
 * sets it, the download loop stops on it, and the main-thread follow-ups skip their work when it
 * is set.
 */
package com.evrilix.spaceflight.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrilix.spaceflight.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version of the app: showUpDateDialog shows what it brings (layout_updata).
 * "以后再说" closes the dialog; "立即更新" downloads the package from the given address, with its
 * progress in the dialog, and then hands it to the system installer.
 */
public class UpdateAppManager {

	private static final String APK_NAME = "update.apk";
	/**
	 * Used both for connecting and for each read, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Dialog mDialog;
	private ProgressBar mProgressBar;
	/**
	 * volatile because the main thread sets it and the download thread reads it.
	 */
	private volatile boolean mCancelled;

	public UpdateAppManager(Context context) {
		mContext = context;
	}

	public void showUpDateDialog(final String url, String info) {
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.layout_updata);
		mDialog.setCanceledOnTouchOutside(false);
		TextView infoTv = (TextView) mDialog.findViewById(R.id.updata_info_tv);
		infoTv.setText(info);
		mProgressBar = (ProgressBar) mDialog.findViewById(R.id.updata_progress);
		final Button okBtn = (Button) mDialog.findViewById(R.id.updata_ok_btn);
		Button cancelBtn = (Button) mDialog.findViewById(R.id.updata_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a download under way stops at its next block
				mCancelled = true;
				mDialog.dismiss();
			}
		});
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot start another download writing the same file.
				okBtn.setEnabled(false);
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
				startDownload(url);
			}
		});
		mDialog.show();
	}

	private void startDownload(final String url) {
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		final File apk = new File(dir, APK_NAME);
		// Network reads cannot run on the main thread on Android, so the download gets its own
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(url, apk);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!mCancelled) {
								dismiss();
								install(apk);
							}
						}
					});
				} catch (IOException e) {
					// A cancel also ends up here, through the IOException thrown in the read loop;
					// mCancelled then suppresses the failure toast.
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!mCancelled) {
								dismiss();
								Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();
	}

	private void download(String url, File target) throws IOException {
		// Bytes go to a .part file first, so update.apk only appears once the whole body has been
		// read.
		File part = new File(target.getPath() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		InputStream in = null;
		OutputStream out = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			// This is -1 when the server sends no length; then no progress is posted.
			long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			long done = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (mCancelled) {
					throw new IOException("cancelled");
				}
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// Computed in long so done*100 cannot overflow: 4096 of 8192 bytes gives 50.
					final int percent = (int) (done * 100 / total);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressBar.setProgress(percent);
						}
					});
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			conn.disconnect();
		}
		// && binds tighter than ||, so this fails when an old update.apk exists and cannot be
		// deleted, or when the rename fails.
		if (target.exists() && !target.delete() || !part.renameTo(target)) {
			throw new IOException("cannot write " + target);
		}
	}

	private void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its screen was already closed, and its window with it
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because mContext need not be an Activity, and starting a screen from any other
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (RuntimeException e) {
			// no installer, or (Android 7 and later) a file address may not leave the app
			Toast.makeText(mContext, "安装包已下载到：" + apk.getPath(), Toast.LENGTH_LONG).show();
		}
	}
}
