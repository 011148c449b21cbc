/*
 * Stand-in for com.mouee.common.StringUtils, an outside helper library that cannot be had: a small
 * working replacement written from the app's calls.
 */
package com.mouee.common;

public class StringUtils {

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A file path with repeated separators collapsed ("a//b/c" gives "a/b/c"). */
	public static String contactForFile(String path) {
		if (path == null) {
			return null;
		}
		return path.replaceAll("/{2,}", "/");
	}
}
