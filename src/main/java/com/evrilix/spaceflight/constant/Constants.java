package com.evrilix.spaceflight.constant;

import android.os.Environment;

/**
 * App-wide constants and the few flags that screens and download tasks share.
 */
public class Constants {
	/** Folder that holds downloaded books, magazines and course videos, one subfolder per id. */
	public static String localbookbasepath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/spaceflight/book";

	/** Raised when the shelf changes a download's state; a running download task then re-reads it. */
	public static boolean MSG_DOWN_STATE_CHANGE = false;
	/** Whether the follow page's tags may be clicked (its edit mode). */
	public static boolean CLICKABLE = false;
	/** Set while a QQ sign-in is under way. */
	public static boolean isLogin = false;
	/** A local file walk goes on while this is true. */
	public static boolean isRunning = true;

	/** Local broadcast sent after a reply to a question. */
	public static final String REPLY = "com.evrilix.spaceflight.REPLY";
	/** Broadcast that carries a WeChat payment result. */
	public static final String WECHAT_ACTION = "com.evrilix.spaceflight.WECHAT_PAY";
	/** The state echoed back by a WeChat sign-in request. */
	public static final String WECHAT_STATE = "spaceflight_wechat_login";
	/** Preference key: whether push messages are on. */
	public static final String PUSH_MSG = "push_msg";

	public static final String APPID_QQ = "YOUR_QQ_APP_ID";
	public static final String APPID_WECHAT = "YOUR_WECHAT_APP_ID";
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
