package com.evrilix.spaceflight.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.hor.common.DataUtils;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.bean.Chapters;
import com.evrilix.spaceflight.bean.Classes;
import com.evrilix.spaceflight.bean.Course;
import com.evrilix.spaceflight.bean.CourseWareBean;
import com.evrilix.spaceflight.constant.Constants;
import com.mouee.common.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over two tables: table_shenji_course_video (chapters) and table_shenji_course
 * (courses). chapterList and books are in-memory caches of these tables, shared by every caller.
 */
public class CourseDataManager {

	/**
	 * Filled lazily by initVideoList and cleared whole by deleteVideo, so it can hold chapters of
	 * any course.
	 */
	private static List<Chapters> chapterList = new ArrayList<Chapters>();//视频数据集合
	
	/**
	 * The placeholder order here must match the args array in createNewVideo.
	 */
	public static String Insert_SQL=
			"insert into table_shenji_course_video(" +
			"videoOrder,chapter_id,chapter_name,play_url," +
			"resource_id,state,downLoadProgress,courseid" +
			")values(?,?,?,?,?,?,?,?)";
	private static String Delete_SQL = " delete from table_shenji_course_video where courseid=?";
	private static String Exist_SQL = " select * from table_shenji_course_video where chapter_id=? and courseid=?";
	private static String Update_DownloadProgress_SQL = " update table_shenji_course_video set downLoadProgress=? where chapter_id=? and courseid=?";
	private static String Update_State_SQL = " update table_shenji_course_video set state=? where chapter_id=? and courseid=?";
	public static String MaxOrder_SQL = "select max(videoOrder) from table_shenji_course_video";
	private static String INIT_List_SQL = " select * from table_shenji_course_video order by videoOrder desc";
	
	//创建视频
	public static void createNewVideo(Activity activity, Chapters bean, String courseId) {
		// The order is read before taking the lock. With a current max videoOrder of 7, the new
		// chapter gets 8.
		bean.setOrder(getNextOrder1(activity));
		synchronized (chapterList) {
			Log.d("mouee", "add new video");
			try {
				Object[] args=new Object[]{
						bean.getOrder() , 
						bean.getChapter_id() , 
						bean.getChapter_name() , 
						bean.getPlay_url() ,
						bean.getResource_id() , 
						bean.getState() , 
						bean.getDownLoadProgress() ,
						courseId
				};
				DataUtils.execSQL(activity, Insert_SQL, args);
				Log.i("info","视频插入成功");
			}catch (final Exception e) {
				// A failed insert is only printed, and the caller is not told.
				e.printStackTrace();
			}
		}
	}

	
	//删除视频	
	private static void deleteVideo(Activity  activity, String course_id) {
		// The cursor is always closed, and the cleanup in finally runs whatever the query or
		// delete does.
		Cursor  cursor = DataUtils.rawQuery(activity, Delete_SQL, course_id);
		try {
			Object[] args=new Object[]{course_id};
			if (cursor.moveToNext()) {
				DataUtils.execSQL(activity,Delete_SQL,args);
			}
		}catch (final Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
			// The whole chapter cache is cleared, not just this course's entries. The next
			// getVideoByID reloads every course from the table.
			chapterList.clear();
			// This is the same folder that setCoursePath assigns as a course's mPath.
			String path=Constants.localbookbasepath + "/" + course_id;
			FileUtils.delFolder(path);
		}
	}
	
	
	//查询视频是否存在
	public static boolean getVideoIsExist(Activity activity, String chapter_id, String courseid) {
		Cursor cursor= DataUtils.rawQuery(activity, Exist_SQL, chapter_id,courseid);
		try {
			// True on the first matching row. False when there is none or the query throws.
			while (cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return false;
	}
	
	public static void updateVideoState(Activity activity, String chapter_id, String courseid,int state) {
		Object[] args = new Object[]{state ,  chapter_id , courseid} ;
		DataUtils.execSQL(activity, Update_State_SQL, args);
	}
	
	public static void updateVideoDownloadProgress(Activity activity, String chapter_id, String courseid,double progress) {
		Object[] args = new Object[]{progress ,  chapter_id , courseid} ;
		DataUtils.execSQL(activity, Update_DownloadProgress_SQL, args);
	}
	
	//根据courseId和chapter_id取得视频信息
	public static Chapters getVideoByID(Activity activity, String chapter_id, String courseid) {
		// Returns null when either id is empty or no cached chapter matches both ids.
		Chapters video = null;
		if (!StringUtils.isEmpty(courseid) && !StringUtils.isEmpty(chapter_id)) {
			// The cache is loaded only when empty, because initVideoList appends without clearing.
			if (chapterList.isEmpty()) {
				initVideoList(activity);
			}
			for (Chapters b : chapterList) {
				if (b != null) {
					if (!TextUtils.isEmpty(b.getChapter_id()) && !TextUtils.isEmpty(b.getCourseid())) {
						// Both chapter_id and courseid must match, since chapter ids may repeat
						// across courses.
						if (b.getChapter_id().equals(chapter_id) && b.getCourseid().equals(courseid)) {
							video = b;
							break ;
						}
					}
				}
			}
		}
		return video;
		
	}
	
	//view显示所有的video
	public static void initVideoList(Activity activity) {
		// Newest first (highest videoOrder). Indices 0–7 assume the table's columns are in the
		// same order as Insert_SQL.
		Cursor cursor= DataUtils.rawQuery(activity, INIT_List_SQL);
		try {
			while (cursor.moveToNext()) {
				Chapters video=new Chapters();
				video.setOrder(cursor.getInt(0));
				video.setChapter_id(cursor.getString(1));
				video.setChapter_name(cursor.getString(2));
				video.setPlay_url(cursor.getString(3));
				video.setResource_id(cursor.getString(4));
				video.setState(cursor.getInt(5));
				video.setDownLoadProgress(cursor.getDouble(6));
				video.setCourseid(cursor.getString(7));
				// Appends to the shared cache, so calling this twice without clearing duplicates
				// every chapter.
				chapterList.add(video);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
	}
	
	//取得视频最大order值
	private static int getNextOrder1(Activity activity) {
		int order=0;
		Cursor cursor = DataUtils.rawQuery(activity, MaxOrder_SQL);
		try {
			// max() yields a single row, which is NULL when the table is empty, so the result
			// depends on getInt's handling of NULL.
			while (cursor.moveToNext()) {
				order = cursor.getInt(0) + 1;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return order;
	}
	
	
	
	private static ArrayList<CourseWareBean> books = new ArrayList<CourseWareBean>();
	/**
	 * Highest courseOrder first, so the latest-created course comes first.
	 */
	private static String NReader_List_SQL_C = " select * from table_shenji_course order by courseOrder desc";
	/**
	 * Only courses that have been played, most recently played first.
	 */
	private static String NReader_TimeList_SQL_C = " select * from table_shenji_course"
			+ " where last_read_time is not null"
			+ " order by last_read_time desc";
	/**
	 * Nineteen placeholders. Their order fixes the column indices 0–18 read back by every list
	 * method here.
	 */
	public static String NReader_Insert_SQL_C = 
			"insert into table_shenji_course(" +
			"courseOrder , courseid , iconPath,coursePath , " +
			"coverUrl , resourceId , downloadUrl , courseName , " +
			"norm_name , cateType , courseAuthor , createUnit , createDate," +
			"clickCount , duration , state , download_progress , last_read_time , mType" +
			")values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	public static String NReader_MaxOrder_SQL_C = "select max(courseOrder) from table_shenji_course";
	private static String NReader_Delete_SQL_C = " delete from table_shenji_course where courseid=?";
	private static String NReader_Update_Book_State_SQL_C = " update table_shenji_course set state=? where courseid=?";
	private static String NReader_Exist_SQL_C = " select * from table_shenji_course where courseid=?";
	private static String NReader_Search_SQL_C = " select * from table_shenji_course where courseName like ?";
	private static String NReader_Update_Book_DownloadProgress_SQL_C = " update table_shenji_course set download_progress=? where courseid=?";
	
	/**按分类图标查询列表*/
	private static String NReader_Cata_BookList_SQL_C = " select * from table_shenji_course where cateType=?";
	
	
	


	public static void deleteCourseWare(Activity activity , CourseWareBean bean) {
		synchronized (books) {
			// The bean is marked deleted first, so code still holding it sees state -1.
			bean.state = -1;
			Object[] args = new Object[] {bean.course.course_id};
			DataUtils.execSQL(activity, NReader_Delete_SQL_C, args);
			//删除该课程下的所有视频
			deleteVideo(activity, bean.course.course_id);
			getCourseList(activity).remove(bean);
			String path = bean.mPath;
			// mPath may differ from the course_id folder for local courses, so it is deleted
			// separately.
			FileUtils.delFolder(path);
		}
	}
	
	/**
	 * 	删除书籍
	 */
	public static void deleteSQCourseWare(Activity activity , CourseWareBean bean) {
		synchronized (books) {
			// Removes only the course row and cache entry. Chapter rows and files on disk stay.
			bean.state = -1;
			Object[] args = new Object[] { bean.course.course_id};
			DataUtils.execSQL(activity, NReader_Delete_SQL_C, args);
			getCourseList(activity).remove(bean);
		}
	}

	/**
	 * 	listView显示所有的课程
	 * */
	public static ArrayList<CourseWareBean> getCourseList(Activity activity) {
		// Returns the shared live list, not a copy. Removals by callers change the cache directly.
		// The activity argument is not used.
		return books;
	}

	public static void updateCourseWareState(Activity activity, String bookid, int state) {
		Object[] args = new Object[] { state, bookid };
		DataUtils.execSQL(activity,NReader_Update_Book_State_SQL_C, args);
	}

	/**
	 * 更新DB计划下载
	 * */
	public static void updateCourseWareDownloadProgress(Activity activity, String bookid, int progress) {
		Object[] args = new Object[] { progress, bookid };
		DataUtils.execSQL(activity,NReader_Update_Book_DownloadProgress_SQL_C, args);
	}

	/**
	 * 设置封面
	 */
	public static void UpdateCourseWareCover(Activity activity, CourseWareBean bean) {
		String coverurl = bean.iconPath;
		ContentValues values = new ContentValues();
		values.put("iconPath", coverurl);
		// Writes only iconPath. The bean's other fields are not saved here.
		DataUtils.update(activity, "table_shenji_course", values, "courseid=?", new String[] {bean.course.course_id });
	}

	public static ArrayList<CourseWareBean> initCourseWareList(Activity activity) {
		ArrayList<CourseWareBean> booklist = new ArrayList<CourseWareBean>();
		books = new ArrayList<CourseWareBean>();
		// Every column read below goes by position, so a change to the table's column order shifts
		// all fields.
		Cursor c = DataUtils.rawQuery(activity, NReader_List_SQL_C);
		try {
			Log.i("info", "查询所有数据=="+c.getCount());
			while (c.moveToNext()) {
				CourseWareBean bean = new CourseWareBean();
				ArrayList<Classes> mClasses = new ArrayList<Classes>();
				ArrayList<Chapters> mChapter = new ArrayList<Chapters>();
				Course mCourse = new Course();
				bean.mOrder = c.getInt(0);
				mCourse.course_id = c.getString(1);
				bean.iconPath = c.getString(2);
				bean.mPath = c.getString(3);
				// Index 5 (resourceId) and index 6 (downloadUrl) rebuild a single chapter. Only
				// the first chapter is persisted.
				mCourse.course_img = c.getString(4);//题图
				//章节
				Chapters chapter = new Chapters();
				chapter.setResource_id(c.getString(5));
				chapter.setPlay_url(c.getString(6));
				mChapter.add(chapter);
				bean.chapters = mChapter;
				
				mCourse.course_title = c.getString(7);//课程名称
				Classes classBean = new Classes();
				classBean.norm_name = c.getString(8);
				mClasses.add(classBean);
				bean.classes = mClasses;
				
				bean.cateType = c.getString(9);//课程类型（美术，数学）
				mCourse.author = c.getString(10);
				mCourse.create_unit = c.getString(11);
				mCourse.create_date = c.getString(12);
				mCourse.click_count = c.getString(13);//课程播放次数
				mCourse.duration = c.getString(14);//课程长度
				bean.course = mCourse;
				bean.state = c.getInt(15);
				
				bean.mDownloadProgress = c.getInt(16);
				bean.mLastReadTime = c.getString(17);
				bean.mType = c.getInt(18);
				booklist.add(bean);
				// Each row also goes into the shared books cache, which this load starts afresh.
				books.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return booklist;
	}
	
	/**
	 * 根据分类获取列表
	 */
	public static ArrayList<CourseWareBean> initCataCourseList(Activity activity , String type) {
		ArrayList<CourseWareBean> booklist = new ArrayList<CourseWareBean>();
		// Returns new beans only. Unlike initCourseWareList, it leaves books unchanged.
		Cursor c = DataUtils.rawQuery(activity, NReader_Cata_BookList_SQL_C , type);
		try {
			while (c.moveToNext()) {
				CourseWareBean bean = new CourseWareBean();
				ArrayList<Classes> mClasses = new ArrayList<Classes>();
				ArrayList<Chapters> mChapter = new ArrayList<Chapters>();
				Course mCourse = new Course();
				bean.mOrder = c.getInt(0);
				mCourse.course_id = c.getString(1);
				bean.iconPath = c.getString(2);
				bean.mPath = c.getString(3);
				mCourse.course_img = c.getString(4);
				
				Chapters chapter = new Chapters();
				chapter.setResource_id(c.getString(5));
				chapter.setPlay_url(c.getString(6));
				mChapter.add(chapter);
				bean.chapters = mChapter;
				
				mCourse.course_title = c.getString(7);
				Classes classBean = new Classes();
				classBean.norm_name = c.getString(8);
				mClasses.add(classBean);
				bean.classes = mClasses;
				
				bean.cateType = c.getString(9);
				mCourse.author = c.getString(10);
				mCourse.create_unit = c.getString(11);
				mCourse.create_date = c.getString(12);
				mCourse.click_count = c.getString(13);
				mCourse.duration = c.getString(14);
				bean.course = mCourse;
				bean.state = c.getInt(15);
				
				bean.mDownloadProgress = c.getInt(16);
				bean.mLastReadTime = c.getString(17);
				bean.mType = c.getInt(18);
				booklist.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return booklist;
	}	
	
	/**
	 *	课程的播放记录列表
	 */
	public static ArrayList<CourseWareBean> getTimeCourseList(Activity activity) {
		ArrayList<CourseWareBean> bookList = new ArrayList<CourseWareBean>();
		// The result is independent of books, so changes to these beans do not reach the cache.
		Cursor c = DataUtils.rawQuery(activity, NReader_TimeList_SQL_C);
		try {
			while (c.moveToNext()) {
				CourseWareBean bean = new CourseWareBean();
				ArrayList<Classes> mClasses = new ArrayList<Classes>();
				ArrayList<Chapters> mChapter = new ArrayList<Chapters>();
				Course mCourse = new Course();
				bean.mOrder = c.getInt(0);
				mCourse.course_id = c.getString(1);
				bean.iconPath = c.getString(2);
				bean.mPath = c.getString(3);
				mCourse.course_img = c.getString(4);//题图

				Chapters chapter = new Chapters();
				chapter.setResource_id(c.getString(5));
				chapter.setPlay_url(c.getString(6));
				mChapter.add(chapter);
				bean.chapters = mChapter;
				mCourse.course_title = c.getString(7);//名称
				
				Classes classBean = new Classes();
				classBean.norm_name = c.getString(8);
				mClasses.add(classBean);
				bean.classes = mClasses;
				
				bean.cateType = c.getString(9);//cataloghint
				mCourse.author = c.getString(10);
				mCourse.create_unit = c.getString(11);
				mCourse.create_date = c.getString(12);
				mCourse.click_count = c.getString(13);
				mCourse.duration = c.getString(14);
				bean.course = mCourse;
				bean.state = c.getInt(15);

				bean.mDownloadProgress = c.getInt(16);
				bean.mLastReadTime = c.getString(17);
				bean.mType = c.getInt(18);
				bookList.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bookList;
	}

	public static CourseWareBean getCourseProgress(Activity activity, String bookId) {
		return null;
	}

	/**
	 * 查询本地是否存在该出版物
	 */
	public static boolean getCourseIsExist(Activity activity, String courseId) {
		Cursor cursor = DataUtils.rawQuery(activity, NReader_Exist_SQL_C, courseId);
		try {
			while (cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}
	//向数据库表中添加一条新的课程信息
	public static void createNewCourseWare(Activity activity, CourseWareBean book) {
		// The order and the local path are set before the lock. The path is always
		// localbookbasepath plus "/" plus the course id.
		book.mOrder = getNextOrder(activity);
		setCoursePath(activity , book);//设置课程本地路径
		synchronized (books) {
			Log.d("mouee", "add new video");
			// Cached before the insert runs, so the bean stays in books even if the insert throws.
			books.add(book);
			ArrayList<Classes> mClasses = book.classes;//分类
			ArrayList<Chapters> mChapter = book.chapters;
			Object[] args = new Object[] {
				book.mOrder
				, book.course.course_id
				, book.iconPath
				, book.mPath
				, book.course.course_img,
				
				(mChapter!= null && mChapter.size() > 0) ? book.chapters.get(0).getResource_id() : null
				, (mChapter!= null && mChapter.size() > 0) ? book.chapters.get(0).getPlay_url() : null
				,book.course.course_title
				, (mClasses!= null && mClasses.size() > 0) ? book.classes.get(0).norm_name : null
				
				, book.cateType
				, book.course.author, book.course.create_unit
				, book.course.create_date, book.course.click_count
				, book.course.duration
				, book.state, book.mDownloadProgress
				, book.mLastReadTime, book.mType
			};
			DataUtils.execSQL(activity, NReader_Insert_SQL_C, args);
		}
	}
	
	/**
	 * 创建本地出版物到列表
	 */
	public static void createNewLocalCourse(Activity activity,CourseWareBean bean)
	{
		// Unlike createNewCourseWare, mPath is not set here. The caller's path is stored as given.
		bean.mOrder = getNextOrder(activity);
		synchronized (books)
		{
			books.add(bean);
			try
			{
				ArrayList<Classes> mClasses = bean.classes;//分类
				ArrayList<Chapters> mChapter = bean.chapters;
				Object[] args = new Object[] {
					bean.mOrder, bean.course.course_id, bean.iconPath, bean.mPath, bean.course.course_img,
					(mChapter!= null && mChapter.size() > 0) ? bean.chapters.get(0).getResource_id() : null,
					(mChapter!= null && mChapter.size() > 0) ? bean.chapters.get(0).getPlay_url() : null,
					bean.course.course_title,
					(mClasses!= null && mClasses.size() > 0) ? bean.classes.get(0).norm_name : null,
					bean.cateType, bean.course.author, bean.course.create_unit, bean.course.create_date, bean.course.click_count,
					bean.course.duration, bean.state, bean.mDownloadProgress, bean.mLastReadTime, bean.mType
				};
				DataUtils.execSQL(activity, NReader_Insert_SQL_C, args);
			}
			catch (Exception e)
			{
				// The bean added above stays in books after a failed insert.
				e.printStackTrace();
			}
		}
	}

	public static int getNextOrder(Activity activity) {
		Cursor cursor = DataUtils.rawQuery(activity, NReader_MaxOrder_SQL_C);
		try {
			int order = 0;
			while (cursor.moveToNext()) {
				// An empty table gives 0 or 1, depending on how getInt reads NULL. With a max
				// courseOrder of 3, the result is 4.
				order = cursor.getInt(0) + 1;
			}
			return order;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static void setCoursePath(Activity activity , CourseWareBean bean)
	{
		// For a course id "42", this gives localbookbasepath + "/42".
		bean.mPath = Constants.localbookbasepath 
				+ "/" + bean.course.course_id;
	}

	public static CourseWareBean getBookByID(Activity activity , String id) {
		CourseWareBean book = null;
		if (!StringUtils.isEmpty(id)) {
			// Searches only the in-memory cache. A course stored in the table but not yet loaded
			// into books returns null.
			for (CourseWareBean b : getCourseList(activity)) {
				if (b != null) {
					if (b.course.course_id != null && b.course.course_id.equals(id)) {
						book = b;
						break;
					}
				}
			}
		}
		return book;
	}


	/**
	 * 含有关键字的出版物
	 */
	public static ArrayList<CourseWareBean> getSearchLocalContent(Activity activity, String mSearchStr)
	{
		ArrayList<CourseWareBean> bookList = new ArrayList<CourseWareBean>();
		// Wrapped in % to match any substring of courseName. A % or _ inside mSearchStr also acts
		// as a wildcard, and a null string searches for "null".
		Cursor c = DataUtils.rawQuery(activity, NReader_Search_SQL_C,"%" + mSearchStr + "%");
		try {
			while (c.moveToNext()) {
				CourseWareBean bean = new CourseWareBean();
				ArrayList<Classes> mClasses = new ArrayList<Classes>();
				ArrayList<Chapters> mChapter = new ArrayList<Chapters>();
				Course mCourse = new Course();
				bean.mOrder = c.getInt(0);
				mCourse.course_id = c.getString(1);
				bean.iconPath = c.getString(2);
				bean.mPath = c.getString(3);
				mCourse.course_img = c.getString(4);//题图
				//章节
				Chapters chapter = new Chapters();
				chapter.setResource_id(c.getString(5));
				chapter.setPlay_url(c.getString(6));
				mChapter.add(chapter);
				bean.chapters = mChapter;
				mCourse.course_title = c.getString(7);//名称
				Classes classBean = new Classes();
				classBean.norm_name = c.getString(8);
				mClasses.add(classBean);
				bean.classes = mClasses;
				
				bean.cateType = c.getString(9);
				mCourse.author = c.getString(10);
				mCourse.create_unit = c.getString(11);
				mCourse.create_date = c.getString(12);
				mCourse.click_count = c.getString(13);
				mCourse.duration = c.getString(14);
				bean.course = mCourse;
				bean.state = c.getInt(15);
				
				bean.mDownloadProgress = c.getInt(16);
				bean.mLastReadTime = c.getString(17);
				bean.mType = c.getInt(18);
				
				bookList.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bookList;
	}
}
