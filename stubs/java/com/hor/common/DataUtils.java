/*
 * Stand-in for com.hor.common.DataUtils, an outside helper library that cannot be had: a small
 * working replacement written from the app's calls. It works on the same SQLite database as
 * com.mouee.common.DataUtils (the one data/ShenJiDataBase sets up).
 */
package com.hor.common;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

public class DataUtils {

	public static void execSQL(Activity context, String sql, Object[] args) {
		com.mouee.common.DataUtils.open(context).execSQL(sql, args);
	}

	/** Runs a query with its ? arguments; the caller closes the cursor. */
	public static Cursor rawQuery(Activity context, String sql, String... args) {
		return com.mouee.common.DataUtils.open(context).rawQuery(sql, args);
	}

	public static int update(Activity context, String table, ContentValues values, String where, String[] args) {
		return com.mouee.common.DataUtils.open(context).update(table, values, where, args);
	}
}
