/*
 * Holds one lazily created instance that init fills with the design size, read from the app's
 * meta-data when present, and the screen size in pixels. useDeviceSize has to be called before
 * init to take effect, since init reads the flag when choosing between the real and the usable
 * display metrics.
 */
package com.evrilix.spaceflight.autolayout.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * The design size (the manifest's meta-data design_width / design_height, by default 720 x
 * 1280) and the screen size that design pixels are scaled to.
 */
public class AutoLayoutConifg {
	private static final String KEY_DESIGN_WIDTH = "design_width";
	private static final String KEY_DESIGN_HEIGHT = "design_height";
	private static AutoLayoutConifg sInstance;

	private int mScreenWidth;
	private int mScreenHeight;
	private int mDesignWidth = 720;
	private int mDesignHeight = 1280;
	private boolean useDeviceSize;

	private AutoLayoutConifg() {
	}

	/**
	 * Synchronized, so concurrent first calls still create just one instance.
	 */
	public static synchronized AutoLayoutConifg getInstance() {
		if (sInstance == null) {
			sInstance = new AutoLayoutConifg();
		}
		return sInstance;
	}

	/** Scale to the whole display, system bars included. */
	public AutoLayoutConifg useDeviceSize() {
		useDeviceSize = true;
		return this;
	}

	public void init(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null) {
				// A key missing from the meta-data keeps the current value, so the 720 x 1280
				// defaults stand; if the lookup fails, the error is printed and the screen size is
				// still read.
				mDesignWidth = meta.getInt(KEY_DESIGN_WIDTH, mDesignWidth);
				mDesignHeight = meta.getInt(KEY_DESIGN_HEIGHT, mDesignHeight);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (useDeviceSize) {
			wm.getDefaultDisplay().getRealMetrics(dm);
		} else {
			wm.getDefaultDisplay().getMetrics(dm);
		}
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	public boolean isInitialized() {
		// The screen width stays 0 until init has run, so a positive width shows that init has
		// been called.
		return mScreenWidth > 0;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public int getDesignWidth() {
		return mDesignWidth;
	}

	public int getDesignHeight() {
		return mDesignHeight;
	}
}
