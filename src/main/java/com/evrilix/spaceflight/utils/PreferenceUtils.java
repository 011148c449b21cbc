/*
 * Thin wrappers over the default SharedPreferences: each call fetches the shared instance, and
 * writes go through apply.
 */
package com.evrilix.spaceflight.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PreferenceUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		// A key stored with another type makes getString throw ClassCastException rather than
		// return the default.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	/** Stores value under key; a null value removes the key. */
	public static void setPrefString(Context context, String key, String value) {
		// apply updates the in-memory value at once and saves to disk in the background, so a read
		// right after already sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	public static void setPrefBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}
}
