package com.calbedor.idm.util;

import java.util.regex.Pattern;

/**
 * Checks of text against patterns.
 */
public class StringValidator {

	private static final Pattern NUMERIC = Pattern.compile("\\d+");

	/**
	 * Whether the regular expression finds a match in the text (use ^ and $ to match all of it).
	 */
	public static boolean isMatch(String str, String regex) {
		if (str == null || regex == null) {
			return false;
		}
		return Pattern.compile(regex).matcher(str).find();
	}

	/**
	 * Whether the text is one or more decimal digits.
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}
}
