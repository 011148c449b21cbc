/*
 * Checks whether a TypedValue holds a dimension in raw pixels by pulling the unit bits out of its
 * packed data.
 */
package com.evrilix.spaceflight.autolayout.utils;

import android.util.TypedValue;

public class DimenUtils {

	private static int getComplexUnit(int data) {
		return (data >> TypedValue.COMPLEX_UNIT_SHIFT)
				& TypedValue.COMPLEX_UNIT_MASK;
	}

	public static boolean isPxVal(TypedValue val) {
		// Null or non-dimension values return false before the unit is read.
		return val != null && val.type == TypedValue.TYPE_DIMENSION
				&& getComplexUnit(val.data) == TypedValue.COMPLEX_UNIT_PX;
	}
	
}
