/*
 * Creates the book, course, search-record and course-video tables when they are missing, then
 * raises the version of DataUtils.moueeDb to 8. It also adds and removes search-record rows. Each
 * table is checked and created on its own, so a failure on one table is printed and the remaining
 * tables are still tried. The table-name constants are public, and the SQL in ShenJiDataManager is
 * built from them.
 */
package com.evrilix.spaceflight.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mouee.common.DataUtils;

public class ShenJiDataBase {
	/**
	 * Table names are public so that other classes can build queries against the same tables.
	 */
	public static final String NReader_ShenJi_Book_Name = "table_shenji_book";
	public static final String NReader_ShenJi_Course_Name = "table_shenji_course";
	public static final String NReader_Search_Record = "table_shenji_search_record";
	public static final String ShenJi_Course_VIDEO = "table_shenji_course_video";
	
	/** 书籍列表　生成SQL语句  */
	private static final String NReader_Tab_Create_Book_SQL ="create table "
			+ NReader_ShenJi_Book_Name + "(bookorder INTEGER, bookId TEXT,iconPath TEXT, bookPath TEXT , iconUrl TEXT, downloadUrl TEXT , bookName TEXT, bookRemark TEXT, cateType TEXT,bookAuthor TEXT , bookPublisher TEXT , bookIssue TEXT, bookPrice TEXT , pubDate TEXT , impDate TEXT , state INTEGER , book_progress TEXT , last_read_time TEXT , download_progress INTEGER , probationrate INTEGER , mType INTEGER , downloadSize String)";

	/** 课程列表　生成SQL语句  */
	private static final String NReader_Tab_Create_Course_SQL ="create table "
			+ NReader_ShenJi_Course_Name + "(courseOrder INTEGER , courseid TEXT,iconPath TEXT , coursePath TEXT , coverUrl TEXT ,resourceId TEXT , downloadUrl TEXT , courseName TEXT , norm_name TEXT , cateType TEXT,courseAuthor TEXT , createUnit TEXT , createDate TEXT , clickCount TEXT , duration TEXT , state INTEGER,download_progress INTEGER , last_read_time TEXT , mType INTEGER )";
	
	/**
	 * The search-record table has a single column and no key, so the same search text can be
	 * stored more than once.
	 */
	private static final String NReader_Tab_Search_Record_Create_SQL ="create table "
			+ NReader_Search_Record + "(record TEXT)";
	
	/**
	 * Matches on the exact record text, so one call removes every duplicate row of that text.
	 */
	private static final String Delete_Search_Record_SQL = "delete from " + NReader_Search_Record + " where record = ?";
	
	private static final String CREATE_TABLE_COURSE_VIDEO = "create table "+ShenJi_Course_VIDEO+"(videoOrder INTEGER,chapter_id TEXT , chapter_name TEXT ,play_url TEXT ,resource_id TEXT , state INTEGER,downLoadProgress INTEGER,courseid TEXT)";
	
	/**
	 * Tables are created first, and then the version is set. The version is only raised and never
	 * lowered: a database at 5 becomes 8, and one already at 9 stays at 9. Nothing is set when
	 * moueeDb is null.
	 */
	public static void initDataBase(Activity context){
		detectAndCreateBookTable(context);
		SQLiteDatabase moueeDb = DataUtils.moueeDb;
		if (moueeDb != null && moueeDb.getVersion() < 8) {
			moueeDb.setVersion(8);
		}
	}

	/**
	 * Synchronized on the class, so two callers cannot both find a table missing and both try to
	 * create it. The empty branches mean the table already exists and is left untouched.
	 */
	public static synchronized void detectAndCreateBookTable(Activity context) {
		boolean result = DataUtils.checkTableExists(context,
				NReader_ShenJi_Book_Name);
		if (result) {

		} else {
			try {
				DataUtils.execSQL(context, NReader_Tab_Create_Book_SQL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		boolean result_course = DataUtils.checkTableExists(context, NReader_ShenJi_Course_Name);
		if (result_course) {

		} else {
			try {
				DataUtils.execSQL(context, NReader_Tab_Create_Course_SQL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		boolean result_record = DataUtils.checkTableExists(context, NReader_Search_Record);
		if (result_record){
			
		} else {
			try {
				DataUtils.execSQL(context, NReader_Tab_Search_Record_Create_SQL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		boolean video = DataUtils.checkTableExists(context, ShenJi_Course_VIDEO);
		if (video) {
			
		} else {
			try {
				DataUtils.execSQL(context, CREATE_TABLE_COURSE_VIDEO);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Exceptions are printed and swallowed, so the caller gets no sign that the insert failed.
	 */
	public static void insertSearchRecord(Activity context,String strRecord){
		try {
			ContentValues values = new ContentValues();
			values.put("record", strRecord );
			DataUtils.insertTableValue(context, NReader_Search_Record, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteSearchRecord(Activity context,String strRecord){
		try {
			// The record text is passed as a bound argument, not joined into the SQL, so quotes in
			// the text need no escaping.
			DataUtils.execSQL(context, Delete_Search_Record_SQL, new String[]{strRecord});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
