package com.evrilix.spaceflight.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Pattern;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hor.common.ScreenAdapter;

/**
 * Small helpers the screens share: network and storage state, toasts, a result dialog, input
 * checks and time formatting.
 */
public class AppUtils {
	private static AlertDialog resultDialog;

	private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,19}$");
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_!@#$%^&*.]{6,20}$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** Whether external storage is mounted and writable. */
	public static boolean IsCanUseSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** Shows a message with a title and an OK button; dismissDialog closes it. */
	public static void showResultDialog(Context context, String msg, String title) {
		dismissDialog();
		resultDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(android.R.string.ok, null).create();
		resultDialog.show();
	}

	public static void dismissDialog() {
		if (resultDialog != null) {
			if (resultDialog.isShowing()) {
				resultDialog.dismiss();
			}
			resultDialog = null;
		}
	}

	/** Layout params of the given design size (in design pixels), scaled to the screen. */
	public static RelativeLayout.LayoutParams calculateParams(int width, int height) {
		return new RelativeLayout.LayoutParams(ScreenAdapter.calcWidth(width), ScreenAdapter.calcWidth(height));
	}

	/**
	 * A time in milliseconds (as text) formatted as yyyy-MM-dd HH:mm; any other text is returned
	 * as it is.
	 */
	public static String formatTime(String time) {
		if (time == null || !time.trim().matches("\\d+")) {
			return time;
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time.trim())));
	}

	/** The device's first non-loopback IPv4 address, or "127.0.0.1". */
	public static String getIPAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/** 4 to 20 letters, digits or '_', starting with a letter. */
	public static boolean isUserName(String s) {
		return s != null && USER_NAME.matcher(s).matches();
	}

	/** 6 to 20 letters, digits or common symbols. */
	public static boolean isPW(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** An 11-digit mobile number starting with 13..19. */
	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}
}
