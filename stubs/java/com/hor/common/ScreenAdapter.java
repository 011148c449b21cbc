/*
 * Stand-in for com.hor.common.ScreenAdapter, an outside helper library that cannot be had: a small
 * working replacement written from the app's calls. It scales sizes given for a design width to
 * the screen's width.
 */
package com.hor.common;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenAdapter {
	private static float designWidth = 720f;
	private static float ratio = 1f;

	/** The screen width the app's sizes were designed for, in pixels. */
	public static void initDesign(float width) {
		designWidth = width;
	}

	/** Takes the ratio of the activity's screen width to the design width. */
	public static void initRatio(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		ratio = dm.widthPixels / designWidth;
	}

	/** A design size in pixels scaled to the screen. */
	public static int calcWidth(int value) {
		return Math.round(value * ratio);
	}
}
