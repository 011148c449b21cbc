package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.bean.Course;
import com.evrilix.spaceflight.bean.CourseWareBean;
import com.evrilix.spaceflight.data.CourseDataManager;
import com.evrilix.spaceflight.data.ShenJiDataBase;
import com.evrilix.spaceflight.data.ShenJiDataManager;

import java.io.File;
import java.nio.file.Files;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchLocalActivityTest {

	/** Types the text and presses Enter, as on the keyboard; waits for the new list or the notice. */
	private static void search(SearchLocalActivity local, String text) {
		ListView list = (ListView) local.findViewById(R.id.listView2);
		View none = local.findViewById(R.id.content_layout);
		ListAdapter before = list.getAdapter();
		boolean noticed = none.getVisibility() == View.VISIBLE; // an earlier notice is not this search's answer
		EditText edit = (EditText) local.findViewById(R.id.editText1);
		edit.setText(text);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		AppRun.waitUntil("the local result", () -> list.getAdapter() != before || !noticed && none.getVisibility() == View.VISIBLE);
	}

	private static String shownTitle(SearchLocalActivity local, int row, int titleId) {
		ListView list = (ListView) local.findViewById(R.id.listView2);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(titleId)).getText().toString();
	}

	@Test
	public void downloadedBooksAndCoursesAreFoundByTitleAndOpen() throws Exception {
		// the shelf's rows as finished downloads leave them (MainActivity makes the tables)
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShenJiDataBase.initDataBase(host);
		Book book = new Book();
		book.bookid = "local-b1";
		book.title = "卫星轨道力学";
		book.cateType = "1";
		book.mType = Book.PUB_TYPE_EPUB;
		book.epubPath = "http://www.portal.example/epub/local-b1.epub";
		book.downloadSize = "4";
		ShenJiDataManager.createNewPublication(host, book);
		ShenJiDataManager.updatePublicationDownloadProgress(host, book.bookid, 100);
		ShenJiDataManager.updatePublicationState(host, book.bookid, Book.DOWNLOAD_SUCCESS);
		File epub = new File(book.mPath, book.bookid + ".epub");
		epub.getParentFile().mkdirs();
		Files.write(epub.toPath(), new byte[] {1, 2, 3, 4});
		CourseWareBean course = new CourseWareBean();
		course.course = new Course();
		course.course.course_id = "501";
		course.course.course_title = "火箭发射入门";
		course.cateType = "3";
		course.state = 1;
		CourseDataManager.createNewCourseWare(host, course);

		// the bookshelf tab's search box opens the local search
		TabResShelfActivity shelf = Robolectric.buildActivity(TabResShelfActivity.class).setup().get();
		shelf.findViewById(R.id.et_search).performClick();
		Intent open = AppRun.nextStarted(shelf);
		assertEquals(SearchLocalActivity.class.getName(), open.getComponent().getClassName());
		SearchLocalActivity local = Robolectric.buildActivity(SearchLocalActivity.class, open).setup().get();
		ListView list = (ListView) local.findViewById(R.id.listView2);
		View none = local.findViewById(R.id.content_layout);
		// the search box has room to type in beside the kind chosen
		assertTrue(local.findViewById(R.id.editText1).getWidth() > 0);

		// nothing by that title: the notice
		search(local, "无此书");
		assertEquals(View.VISIBLE, none.getVisibility());
		assertNull(list.getAdapter());

		// books (the first kind) by a part of the title; a tap opens the book in the reader
		search(local, "轨道");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("卫星轨道力学", shownTitle(local, 0, R.id.tv_item_bookName));
		assertTrue(list.isShown());
		assertFalse(none.isShown());
		list.performItemClick(null, 0, 0);
		assertEquals(FBReader.class.getName(), AppRun.nextStarted(local).getComponent().getClassName());
		assertEquals(epub.getPath(), FBReader.bookPath);

		// courses, chosen in the popup; a tap opens the course
		local.findViewById(R.id.relative_cate).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.tv_cate_course).performClick();
		assertEquals("课件", ((TextView) local.findViewById(R.id.tv_cate)).getText().toString());
		// until the next search the books stay, and open as books
		list.performItemClick(null, 0, 0);
		assertEquals(FBReader.class.getName(), AppRun.nextStarted(local).getComponent().getClassName());
		search(local, "火箭");
		assertEquals("火箭发射入门", shownTitle(local, 0, R.id.tv_item_courseName));
		list.performItemClick(null, 0, 0);
		Intent detail = AppRun.nextStarted(local);
		assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("501", detail.getStringExtra("id"));
	}
}
