/*
 * Keeps a static in-memory list of Book objects alongside the book table, and maps each row onto
 * Book fields by column position 0 to 21. initPublicationList replaces the list from the table.
 * The create methods append to both the list and the table, and the delete methods remove from
 * both. The other queries build new lists and leave the cached list alone. The update methods
 * write only to the table, although some also change the passed Book's state in memory. Code that
 * changes the list locks on the list object itself.
 */
package com.evrilix.spaceflight.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.hor.common.DataUtils;
import com.hor.common.StringUtils;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.mouee.common.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ShenJiDataManager {
    /**
     * Shared cache of books. createNewPublication, createNewLocalPublication, the delete methods
     * and the reload in initPublicationList all change it inside synchronized(books).
     */
    private static ArrayList<Book> books = new ArrayList<Book>();
	/**
	 * Sorts by insertion order, highest first, so the most recently created book comes first.
	 */
	private static String NReader_List_SQL =" select * from " + ShenJiDataBase.NReader_ShenJi_Book_Name + " order by bookorder desc";
	/**
	 * Rows with no read time are left out. last_read_time is a TEXT column, so rows are ordered by
	 * comparing text, not numbers.
	 */
	private static String NReader_TimeList_SQL =" select * from " + ShenJiDataBase.NReader_ShenJi_Book_Name + " where last_read_time is not null order by last_read_time desc";
	/**
	 * The 22 placeholders line up with the columns listed here and with the values arrays in both
	 * create methods. Adding a column means changing all three together.
	 */
	public static String NReader_Insert_SQL ="insert into " + ShenJiDataBase.NReader_ShenJi_Book_Name+"(bookorder,bookId,iconPath,"
			+ "bookPath , iconUrl , downloadUrl , bookName , bookRemark , cateType , "
			+ "bookAuthor , bookPublisher , bookIssue,bookPrice , pubDate , impDate , state , book_progress , last_read_time"
			+ " , download_progress , probationrate , mType , downloadSize)"
			+"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The aggregate query always returns one row. getNextOrder adds 1 to the value in that row.
	 */
	public static String NReader_MaxOrder_SQL ="select max(bookorder) from " + ShenJiDataBase.NReader_ShenJi_Book_Name;
	private static String NReader_Delete_SQL =" delete from " + ShenJiDataBase.NReader_ShenJi_Book_Name + " where bookId=?";
	private static String NReader_Update_Book_ReadTime_SQL =" update " + ShenJiDataBase.NReader_ShenJi_Book_Name + " set last_read_time =? where bookId=?";
	private static String NReader_Update_Book_State_SQL =" update " + ShenJiDataBase.NReader_ShenJi_Book_Name + " set state=? where bookId=?";
	/**
	 * Sets probationrate to the constant 0 rather than taking it from a bound argument.
	 */
	private static String NReader_Update_Book_Probationrate_SQL =" update " + ShenJiDataBase.NReader_ShenJi_Book_Name + " set probationrate=0 where bookId=?";
	private static String NReader_Progress_SQL =" select * from " + ShenJiDataBase.NReader_ShenJi_Book_Name + " where bookId=?";
	private static String NReader_Exist_SQL =" select * from " + ShenJiDataBase.NReader_ShenJi_Book_Name + " where bookId=?";
	/**
	 * The caller supplies the % wildcards. cateType must match exactly.
	 */
	private static String NReader_Search_SQL =" select * from " + ShenJiDataBase.NReader_ShenJi_Book_Name + " where bookName like ? and cateType=?";
	private static String NReader_Update_Book_DownloadProgress_SQL =" update " + ShenJiDataBase.NReader_ShenJi_Book_Name + " set download_progress=? where bookId=?";
	/**
	 * Used by initCataBookList to list the books of one category.
	 */
	private static String NReader_Cata_BookList_SQL =" select * from " + ShenJiDataBase.NReader_ShenJi_Book_Name + " where cateType=?";

	/**
	 * state is set to -1 before the row is removed, so any other holder of this same object sees
	 * it as deleted, and getBookByID skips it. The row, the cache entry and then the folder at
	 * mPath are removed in that order.
	 */
	public static void deletePublication(Activity context , Book book) {
		synchronized (books) {
			book.state = -1;
			Object values[] = {book.bookid};
			DataUtils.execSQL(context, NReader_Delete_SQL, values);
			getBookList(context).remove(book);
			String pubBasePath = book.mPath;
			FileUtils.delFolder(pubBasePath);
		}
	}

	/**
	 * Same as deletePublication except that the files under mPath are left on disk.
	 */
	public static void deleteSQPublication(Activity context , Book pub) {
		synchronized (books) {
			pub.state = -1;
			Object values[] = {pub.bookid};
			DataUtils.execSQL(context, NReader_Delete_SQL, values);
			getBookList(context).remove(pub);
		}
	}

	/**
	 * Returns the shared cache itself, so anything a caller adds or removes changes the cache
	 * directly.
	 */
	public static ArrayList<Book> getBookList(Activity context){
		return books;
	}

	/**
	 * Writes only to the table. A cached Book with this id keeps its old state until the next
	 * reload.
	 */
	public static void updatePublicationState(Activity context, String publicationID, int state) {
		Object[] values = new Object[2];
		values[0] = state;
		values[1] = publicationID;
		DataUtils.execSQL(context, NReader_Update_Book_State_SQL, values);
	}

	/**
	 * The Book's in-memory state becomes 1, but only last_read_time is written to the table, so
	 * the stored state column is not changed. The long is stored as a decimal string, for example
	 * 1500 becomes "1500".
	 */
	public static void updatePublicationReadTime(Activity context, Book book, long readtime) {
		book.state = 1;
		Object values[] = {readtime+"",book.bookid};
        DataUtils.execSQL(context, NReader_Update_Book_ReadTime_SQL, values);
	}

	/**
	 * As with the read time, state is set to 1 only in memory. The table gets probationrate 0.
	 */
	public static void updatePublicationProbationrate(Activity context, Book book) {
		book.state = 1;
		Object values[] = {book.bookid};
        DataUtils.execSQL(context, NReader_Update_Book_Probationrate_SQL, values);
	}

	/**
	 * Writes only to the table. The cached Book's mDownloadProgress is not changed.
	 */
	public static void updatePublicationDownloadProgress(Activity context , String bookID,  int progress) {
		Object values[] = {progress,bookID};
		DataUtils.execSQL(context, NReader_Update_Book_DownloadProgress_SQL, values);
	}

	/**
	 * Copies book.iconPath into the iconPath column of the row whose bookId matches.
	 */
	public static void UpdatePublicationCover(Activity context , Book book){
		String coverurl = book.iconPath;
		ContentValues cValues = new ContentValues();
	    cValues.put("iconPath", coverurl);
	    DataUtils.update(context, ShenJiDataBase.NReader_ShenJi_Book_Name, cValues, "bookId=?", new String[]{book.bookid});
	}

	/**
	 * All rows are read into a local list first. The cache is cleared and refilled under the lock
	 * only after every row has been read, so an exception while reading leaves the cache as it was
	 * and returns the partial list. The list returned is a separate object from the cache.
	 */
	public static ArrayList<Book> initPublicationList(Activity context){
    	ArrayList<Book> booklist = new ArrayList<Book>();
    	Cursor cursor = DataUtils.rawQuery(context, NReader_List_SQL);
    	try{
        	while(cursor.moveToNext()){
        		Book book = new Book();
        		// The column indexes follow the column order of the book table's create statement.
        		book.mOrder = cursor.getInt(0);
        		book.bookid = cursor.getString(1);
        		book.iconPath = cursor.getString(2);
        		book.mPath = cursor.getString(3);
        		book.coverImage = cursor.getString(4);
        		book.epubPath = cursor.getString(5);
        		book.title = cursor.getString(6);
        		book.remark = cursor.getString(7);
        		book.cateType = cursor.getString(8);
        		book.author = cursor.getString(9);
        		book.publisher = cursor.getString(10);
        		book.issue = cursor.getString(11);
        		book.price = cursor.getDouble(12);
        		book.pubDate = cursor.getString(13);
        		book.impDate = cursor.getString(14);
        		book.state = cursor.getInt(15);
        		book.book_progress = cursor.getString(16);
        		book.mLastReadTime = cursor.getString(17);
        		book.mDownloadProgress = cursor.getInt(18);
        		book.probationrate = cursor.getInt(19);
        		book.mType = cursor.getInt(20);
        		book.downloadSize = cursor.getString(21);
        		booklist.add(book);
        	}
        	synchronized (books) {
        		books.clear();
        		books.addAll(booklist);
        	}
    	}catch(Exception e){
    		Log.e("mouee", "load book list failed", e);
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
		}
    	return booklist;
	}

	/**
	 * Same row mapping as initPublicationList, filtered by cateType. It leaves the cache
	 * untouched, and any exception is swallowed, giving an empty or partial list.
	 */
	public static ArrayList<Book> initCataBookList(final Activity context,final String type){
    	ArrayList<Book> booklist = new ArrayList<Book>();
    	Cursor cursor = DataUtils.rawQuery(context, NReader_Cata_BookList_SQL,type);
    	try{
        	while(cursor.moveToNext()){
        		Book book = new Book();
        		book.mOrder = cursor.getInt(0);
        		book.bookid = cursor.getString(1);
        		book.iconPath = cursor.getString(2);
        		book.mPath = cursor.getString(3);
        		book.coverImage = cursor.getString(4);
        		book.epubPath = cursor.getString(5);
        		book.title = cursor.getString(6);
        		book.remark = cursor.getString(7);
        		book.cateType = cursor.getString(8);
        		book.author = cursor.getString(9);
        		book.publisher = cursor.getString(10);
        		book.issue = cursor.getString(11);
        		book.price = cursor.getDouble(12);
        		book.pubDate = cursor.getString(13);
        		book.impDate = cursor.getString(14);
        		book.state = cursor.getInt(15);
        		book.book_progress = cursor.getString(16);
        		book.mLastReadTime = cursor.getString(17);
        		book.mDownloadProgress = cursor.getInt(18);
        		book.probationrate = cursor.getInt(19);
        		book.mType = cursor.getInt(20);
        		book.downloadSize = cursor.getString(21);
        		booklist.add(book);
        	}
    	}catch(Exception e){
    	}finally {
    		if (cursor != null) {
    			cursor.close();
    		}
		}
    	return booklist;
	}

	/**
	 * Reads only the rows that have a read time, most recent first by text order. The cache is not
	 * touched.
	 */
	public static ArrayList<Book> getTimePublicationList(Activity context) {
		ArrayList<Book> bookList = new ArrayList<Book>();
    	Cursor cursor = DataUtils.rawQuery(context, NReader_TimeList_SQL);
    	try{
        	while(cursor.moveToNext()){
        		Book book = new Book();
        		book.mOrder = cursor.getInt(0);
        		book.bookid = cursor.getString(1);
        		book.iconPath = cursor.getString(2);
        		book.mPath = cursor.getString(3);
        		book.coverImage = cursor.getString(4);
        		book.epubPath = cursor.getString(5);
        		book.title = cursor.getString(6);
        		book.remark = cursor.getString(7);
        		book.cateType = cursor.getString(8);
        		book.author = cursor.getString(9);
        		book.publisher = cursor.getString(10);
        		book.issue = cursor.getString(11);
        		book.price = cursor.getDouble(12);
        		book.pubDate = cursor.getString(13);
        		book.impDate = cursor.getString(14);
        		book.state = cursor.getInt(15);
        		book.book_progress = cursor.getString(16);
        		book.mLastReadTime = cursor.getString(17);
        		book.mDownloadProgress = cursor.getInt(18);
        		book.probationrate = cursor.getInt(19);
        		book.mType = cursor.getInt(20);
        		book.downloadSize = cursor.getString(21);
        		bookList.add(book);
        	}
    	}catch(Exception e){
    	}finally {
    		if (cursor != null) {
    			cursor.close();
    		}
		}
    	return bookList;
	}

	/**
	 * Always returns a Book. When no row matches, every field keeps its default value and bookid
	 * stays null, which is the only way a caller can tell the book was not found.
	 */
	public static Book getPublicationProgress(Activity context , String bookId) {
		Book book = new Book();
    	Cursor cursor = DataUtils.rawQuery(context, NReader_Progress_SQL, bookId);
    	try{
        	if(cursor.moveToNext()){
        		book.mOrder = cursor.getInt(0);
        		book.bookid = cursor.getString(1);
        		book.iconPath = cursor.getString(2);
        		book.mPath = cursor.getString(3);
        		book.coverImage = cursor.getString(4);
        		book.epubPath = cursor.getString(5);
        		book.title = cursor.getString(6);
        		book.remark = cursor.getString(7);
        		book.cateType = cursor.getString(8);
        		book.author = cursor.getString(9);
        		book.publisher = cursor.getString(10);
        		book.issue = cursor.getString(11);
        		book.price = cursor.getDouble(12);
        		book.pubDate = cursor.getString(13);
        		book.impDate = cursor.getString(14);
        		book.state = cursor.getInt(15);
        		book.book_progress = cursor.getString(16);
        		book.mLastReadTime = cursor.getString(17);
        		book.mDownloadProgress = cursor.getInt(18);
        		book.probationrate = cursor.getInt(19);
        		book.mType = cursor.getInt(20);
        		book.downloadSize = cursor.getString(21);
        	}
    	} catch(Exception e) {
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
		}
    	return book;
	}

	/**
	 * The bookPath argument is bound to the bookId column. The method returns true when at least
	 * one row matches, and false when none match or the query fails.
	 */
	public static boolean getPublicationIsExist(Activity context , String bookPath) {
		 boolean isexist = false;
		 Cursor cursor = DataUtils.rawQuery(context, NReader_Exist_SQL, bookPath);
		 try{
		        if(cursor.moveToNext()){
		        	isexist = true;
		        }
		 } catch (Exception e) {
		 } finally {
	    		if (cursor != null) {
	    			cursor.close();
	    		}
		 }
		 if(isexist){
			return true;
		 }
		 return false;
	}

	/**
	 * The order is set first, then mPath is replaced with the standard path built from bookid.
	 * Only after that is the book added to the cache and inserted, inside the lock. The order is
	 * computed outside the lock.
	 */
	public static void createNewPublication(Activity context , Book book ) {
		book.mOrder = getNextOrder(context);
		setBookPath(context,book);
		synchronized (books) {
			Log.d("mouee", "add new book");
			books.add(book);
			Object values[] = {book.mOrder ,book.bookid,book.iconPath,book.mPath,book.coverImage,book.epubPath,book.title,book.remark,book.cateType,
					book.author,book.publisher,book.issue,book.price,book.pubDate,book.impDate,book.state,book.book_progress,book.mLastReadTime,book.mDownloadProgress,book.probationrate,book.mType,book.downloadSize};
			DataUtils.execSQL(context, NReader_Insert_SQL, values);
		}
	}
	
	/**
	 * Same as createNewPublication, but the caller's mPath is kept instead of being replaced with
	 * the standard path.
	 */
	public static void createNewLocalPublication(Activity context , Book book) {
		book.mOrder = getNextOrder(context);
		synchronized (books) {
			Log.d("mouee", "add new book");
			books.add(book);
			Object values[] = {book.mOrder ,book.bookid,book.iconPath,book.mPath,book.coverImage,book.epubPath,book.title,book.remark,book.cateType,
					book.author,book.publisher,book.issue,book.price,book.pubDate,book.impDate,book.state,book.book_progress,book.mLastReadTime,book.mDownloadProgress,book.probationrate,book.mType,book.downloadSize};
			DataUtils.execSQL(context, NReader_Insert_SQL, values);
		}
	}

	/**
	 * Example: if the largest stored bookorder is 4, the method returns 5. There is no catch
	 * block, so a query failure reaches the caller once the cursor has been closed.
	 */
	public static int getNextOrder(Activity context) {
		Cursor result = null;
		int next = 0;
		try {
			result = DataUtils.rawQuery(context, NReader_MaxOrder_SQL);
			while (result.moveToNext()) {
				next = result.getInt(0) + 1;
			}
		} finally {
			if (result != null)
				result.close();
		}
		return next;
	}

	public static void setBookPath(Activity context,Book mBook) {
		// Example: a base of "/base" and bookid "42" give "/base/42/book".
		mBook.mPath = Constants.localbookbasepath + "/" + mBook.bookid + "/book";
	}

	/**
	 * Returns null for an empty id. Otherwise it scans the cache in order, skips null entries and
	 * entries with a null bookid, and returns the first match whose state is not -1.
	 */
	public static Book getBookByID(Activity context,String id){
		if (StringUtils.isEmpty(id)) {
			return null;
		}
		Iterator<Book> pubListIterator = getBookList(context).iterator();
		while(pubListIterator.hasNext()){
			Book pub = pubListIterator.next();
			if(pub==null || null==pub.bookid){
				continue;
			}
			if(pub.bookid.equals(id)  && pub.state != -1){
				return pub;
			}
		}
		return null;
	}

	public static ArrayList<Book> getSearchLocalContent(Activity context,String bookName,String type) {
		ArrayList<Book> booklist = new ArrayList<Book>();
    	// Example: bookName "sky" becomes the pattern "%sky%", which matches any title containing
    	// "sky" within the given category.
    	Cursor cursor = DataUtils.rawQuery(context, NReader_Search_SQL, "%"+bookName+"%",type);
    	try{
        	while(cursor.moveToNext()){
        		Book book = new Book();
        		book.mOrder = cursor.getInt(0);
        		book.bookid = cursor.getString(1);
        		book.iconPath = cursor.getString(2);
        		book.mPath = cursor.getString(3);
        		book.coverImage = cursor.getString(4);
        		book.epubPath = cursor.getString(5);
        		book.title = cursor.getString(6);
        		book.remark = cursor.getString(7);
        		book.cateType = cursor.getString(8);
        		book.author = cursor.getString(9);
        		book.publisher = cursor.getString(10);
        		book.issue = cursor.getString(11);
        		book.price = cursor.getDouble(12);
        		book.pubDate = cursor.getString(13);
        		book.impDate = cursor.getString(14);
        		book.state = cursor.getInt(15);
        		book.book_progress = cursor.getString(16);
        		book.mLastReadTime = cursor.getString(17);
        		book.mDownloadProgress = cursor.getInt(18);
        		book.probationrate = cursor.getInt(19);
        		book.mType = cursor.getInt(20);
        		book.downloadSize = cursor.getString(21);
        		booklist.add(book);
        	}
    	}catch(Exception e){
    	} finally {
    		if (cursor != null) {
    			cursor.close();
    		}
		}
		return booklist;
	}

}
