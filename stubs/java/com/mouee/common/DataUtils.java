/*
 * Stand-in for com.mouee.common.DataUtils, an outside helper library that cannot be had: a small
 * working replacement written from the app's calls. It opens the app's one SQLite database
 * (shared with com.hor.common.DataUtils) and runs statements on it.
 */
package com.mouee.common;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataUtils {
	/** File name of the app's database, in the app's databases folder. */
	public static final String DB_NAME = "mouee.db";

	/** The open database; null until first used. */
	public static SQLiteDatabase moueeDb;

	/**
	 * The app's database, opened (or created) on first use and opened again when the one held is
	 * closed or belongs to another data folder.
	 */
	public static synchronized SQLiteDatabase open(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		if (moueeDb == null || !moueeDb.isOpen() || !path.equals(moueeDb.getPath())) {
			context.getDatabasePath(DB_NAME).getParentFile().mkdirs();
			moueeDb = SQLiteDatabase.openOrCreateDatabase(path, null);
		}
		return moueeDb;
	}

	public static boolean checkTableExists(Activity context, String table) {
		Cursor c = open(context).rawQuery(
				"select count(*) from sqlite_master where type='table' and name=?", new String[] { table });
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	public static void execSQL(Activity context, String sql) {
		open(context).execSQL(sql);
	}

	public static void execSQL(Activity context, String sql, String[] args) {
		open(context).execSQL(sql, args);
	}

	public static long insertTableValue(Activity context, String table, String nullColumnHack, ContentValues values) {
		return open(context).insert(table, nullColumnHack, values);
	}
}
