/*
 * Opens a downloaded publication in the viewer that matches its type and scans local folders for
 * readable files. read chooses a branch from book.mType, checks the file on disk, starts the
 * viewer Activity and records the read time on a background thread. getFiles walks a directory
 * tree and reports progress and found documents to a Handler as message codes. getNameFile and
 * checkFile pick a file in a folder by its extension, and getVideoFileName lists the file names in
 * a folder.
 */
package com.evrilix.spaceflight.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evrilix.spaceflight.activity.VerVideoPlayActivity;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.ShenJiDataManager;
import com.mouee.common.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import org.geometerplus.android.fbreader.FBReader;

public class ReadBookUtil {

	static Vector<String> list;
	static ProgressDialog mydialog = null;

	/**
	 * 阅读
	 * 
	 * @param context
	 * @param book
	 */
	public static void read(final Activity context, final Book book) {

		// The reader is configured only through static fields on FBReader, set here before it
		// starts; the Intent that starts it carries no extras.
		if (book.mType == Book.PUB_TYPE_EPUB) {
			//epub跳转
			FBReader.bookID = book.bookid;
			FBReader.probationRate = book.probationrate;
			String epubpath;

			// When epubPath is set, the path is rebuilt from mPath and bookid. For example, mPath
			// "/books" and bookid "42" give "/books/42.epub" before contactForFile. Otherwise
			// mPath itself is used as the file.
			if (!StringUtils.isEmpty(book.epubPath))
				epubpath = StringUtils.contactForFile(book.mPath + "/" + book.bookid + ".epub");
			else
				epubpath = book.mPath;

			Log.i("weeeeeeeeeeeeee2", "epubpath==" + epubpath);
			
			FBReader.bookPath = epubpath;
			FBReader.coverPath = book.iconPath;
			File f = new File(FBReader.bookPath);
			// A missing path or a path that is a directory both show the error alert instead of
			// opening the reader.
			if (f.exists() && f.isFile()) {
				Intent intent = new Intent(context, FBReader.class);
				context.startActivity(intent);
				// The read time, in current epoch milliseconds, is written off the UI thread after
				// the viewer has been asked to start.
				new Thread() {
					public void run() {
						long time = new Date().getTime();
						ShenJiDataManager.updatePublicationReadTime(context,
								book, time);
					}
				}
				.start();
			} else {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_menu_more)
						.setMessage("打开出错，请删除后重新下载")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
		} else if (book.mType == Book.PUB_TYPE_MEB) {
			// For this type only the missing-file case is acted on, and it shows the same error
			// alert.
			String newPath = book.mPath;
			File f1 = new File(newPath);
			if (f1 != null && !f1.exists()) {
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_menu_more)
						.setMessage("打开出错，请删除后重新下载")
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}

		} else if (book.mType == Book.PUB_TYPE_VIDEO) {//视频跳转
			Intent intent = new Intent(context, VerVideoPlayActivity.class);
			// The whole Book travels as an extra under the key "pulication", so Book must be
			// Serializable or Parcelable, and the player must read that exact key.
			intent.putExtra("pulication", book);
			context.startActivity(intent);
			new Thread() {
				public void run() {
					long time = new Date().getTime();
					ShenJiDataManager.updatePublicationReadTime(context, book,
							time);
				}
			}.start();
		}

		
	}

	/**
	 * 获取本地文档
	 * @param path
	 * @param handler
	 */
	public static void getFiles(String path, Handler handler){
		 // 创建文件夹，如果该文件存在则不创建
	        File mFile = new File(path);
	        if (!mFile.exists()) {
	            mFile.mkdirs();
	        }

	        // 列出文件目录下的所有文件和文件夹
	        File[] files = mFile.listFiles();
	        // The root folder is created first if it is missing. If listFiles still returns null,
	        // nothing is sent, not even the closing message 3.
	        if (null == files) {
	            return;
	        }
	        // The scan stops as soon as Constants.isRunning turns false, checked before each
	        // entry.
	        for (int i = 0; i < files.length&&Constants.isRunning; i++) {
	            File file = files[i];
	            // 即是文件夹
	            if (file.isDirectory()) {
	                // 递归
	            	getFiles(file.getPath(), handler);
	            }
	            // 即是文件
	            else {
	                // One message 0 is sent for every plain file scanned, whatever its extension.
	                handler.sendEmptyMessage(0);
	                String fName = file.getName();
	                // Files without a dot are skipped. The extension is the text after the last
	                // dot, upper-cased. For example, "Moon.Trip.epub" gives EPUB and sends message
	                // 1 with {"Moon.Trip", full path}; TXT sends 2 and PDF sends 8 with the same
	                // pair.
	                if (fName.indexOf(".") > -1) {
	                    String end = fName.substring(
	                            (fName.lastIndexOf(".") + 1), fName.length())
	                            .toUpperCase();// 获取路径后缀名
	                    if ("EPUB".equals(end)) {
	                        Message msg = Message.obtain();
	                        msg.what = 1;
	                        msg.obj = new String[] {
	                                fName.substring(0, fName.lastIndexOf(".")),
	                                file.getPath() };
	                        handler.sendMessage(msg);
	                    } else if ("TXT".equals(end)) {
	                        Message msg = Message.obtain();
	                        msg.what = 2;
	                        msg.obj = new String[] {
	                                fName.substring(0, fName.lastIndexOf(".")),
	                                file.getPath() };
	                        handler.sendMessage(msg);
	                    } else if ("PDF".equals(end)) {
	                        Message msg = Message.obtain();
	                        msg.what = 8;
	                        msg.obj = new String[] {
	                                fName.substring(0, fName.lastIndexOf(".")),
	                                file.getPath() };
	                        handler.sendMessage(msg);
	                    }
	                }
	            }
	        }
	        // Message 3 is posted 2000 ms later at the end of every call, including each recursive
	        // one, so one arrives per directory scanned rather than once per tree.
	        handler.sendEmptyMessageDelayed(3, 2000);
		
	}

	/**
	 * Returns the last file in the listing of path's parent folder whose extension checkFile
	 * recognises. It returns null if none matches or if the folder is empty or unreadable. path
	 * must contain "/", or the substring call throws.
	 */
	public static File getNameFile(String path) {
		File ff = null;
		String pp = path.substring(0, path.lastIndexOf("/"));
		File mfile = new File(pp);
		File[] files = mfile.listFiles();

		if (null == files || files.length == 0) {
			return ff;
		} else {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				int j = checkFile(file.getPath());

				// All thirteen recognised types are treated alike, so a later match overwrites an
				// earlier one, and type 0 leaves ff unchanged.
				switch (j) {
				case 1:
					ff = file;
					break;

				case 2:
					ff = file;
					break;

				case 3:
					ff = file;
					break;

				case 4:
					ff = file;
					break;

				// excel
				case 5:

					ff = file;
					break;

				case 6:

					ff = file;
					break;

				// flv
				case 7:

					ff = file;
					break;

				case 8:

					ff = file;
					break;

				case 9:

					ff = file;
					break;

				case 10:

					ff = file;
					break;

				case 11:

					ff = file;
					break;
				case 12:
					ff = file;
					break;

				case 13:
					ff = file;
					break;
				default:
					break;
				}
			}
			return ff;
		}
	}

	/**
	 * Maps the lower-cased text after the last dot to a type code. For example, "/a/Report.DOCX"
	 * gives "docx" and type 2, and an unknown extension gives 0. With no dot, the whole path is
	 * compared instead.
	 */
	private static int checkFile(String fName) {
		int type = 0;
		String FileEnd = fName.substring(fName.lastIndexOf(".") + 1,
				fName.length()).toLowerCase();// 获取路径后缀名
		if (FileEnd.equals("doc")) {
			type = 1;
		} else if (FileEnd.equals("docx")) {
			type = 2;
		} else if (FileEnd.equals("ppt")) {
			type = 3;
		} else if (FileEnd.equals("pptx")) {
			type = 4;
		} else if (FileEnd.equals("xls")) {
			type = 5;
		} else if (FileEnd.equals("xlsx")) {
			type = 6;
		} else if (FileEnd.equals("flv")) {
			type = 7;
		} else if (FileEnd.equals("avi")) {
			type = 8;
		} else if (FileEnd.equals("wmv")) {
			type = 9;
		} else if (FileEnd.equals("jpg")) {
			type = 10;
		} else if (FileEnd.equals("png")) {
			type = 11;
		} else if (FileEnd.equals("gif")) {
			type = 12;
		} else if (FileEnd.equals("txt")) {
			type = 13;
		}
		return type;
	}
	
	/**
	 * Creates the folder when it is missing and returns the names, not the paths, of the files
	 * directly inside it. Any exception, such as a null listing, is printed and the names gathered
	 * so far are returned.
	 */
	public static Vector<String> getVideoFileName(String fileAbsolutePath) {
        Vector<String> vecFile = null;
        try {
            vecFile = new Vector<String>();
            File file = new File(fileAbsolutePath);
            if(!file.exists())
                file.mkdir();
            File[] subFile = file.listFiles();
            for (int iFileLength = 0; iFileLength < subFile.length; iFileLength++) {
                // 判断是否为文件夹
                if (!subFile[iFileLength].isDirectory()) {
                    String filename = subFile[iFileLength].getName();
                    vecFile.add(filename);
                }else{
                	getVideoFileName(subFile[iFileLength].getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vecFile;
    }

}
