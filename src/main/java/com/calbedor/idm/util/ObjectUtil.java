/*
 * Compares two objects with null-safe equality, where isDifferent also treats null and an empty
 * string (as StringHelper.isEmpty judges it) as the same. For example, isDifferent(null, "") is
 * false, while isDifferent(null, "x") is true.
 */
package com.calbedor.idm.util;

public class ObjectUtil {
	public static boolean isDifferent(Object obj1, Object obj2) {
		boolean different = false;
		if (obj1 == null && obj2 == null) {
			different = false;
		} else if (obj1 == null && (obj2 instanceof String) && StringHelper.isEmpty((String) obj2)) {
			different = false;
		} else if (obj2 == null && (obj1 instanceof String) && StringHelper.isEmpty((String) obj1)) {
			different = false;
		} else {
			different = !equals(obj1, obj2);
		}
		return different;
	}

	public static boolean equals(Object obj1, Object obj2) {
		boolean result = false;
		if (obj1 == null) {
			result = obj2 == null;
		} else {
			result = obj1.equals(obj2);
		}
		return result;
	}
}
