/*
 * Stand-in for com.hor.common.StringUtils, an outside helper library that cannot be had: a small
 * working replacement written from the app's calls.
 */
package com.hor.common;

public class StringUtils {

	/** True for null, "" and text of blanks only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
