package com.evrilix.spaceflight.utils;

import java.io.File;
import java.math.BigDecimal;

import android.content.Context;

/**
 * Sizes and clears the app's caches (the internal and the external cache folder).
 */
public class DataCleanManager {

	/** The caches' total size as text, e.g. "0B", "12.5KB", "3.2MB". */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		size += getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	/** Deletes everything in the caches; true when nothing was left behind. */
	public static boolean clearAllCache(Context context) {
		boolean ok = deleteContents(context.getCacheDir());
		ok &= deleteContents(context.getExternalCacheDir());
		return ok;
	}

	private static boolean deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return true;
		}
		boolean ok = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) {
				ok &= deleteContents(f);
				ok &= f.delete();
			}
		}
		return ok;
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	private static String getFormatSize(double size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		if (unit == 0) {
			return (long) size + units[0];
		}
		return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
				.toPlainString() + units[unit];
	}
}
