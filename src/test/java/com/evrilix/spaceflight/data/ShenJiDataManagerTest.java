/*
 * Runs ShenJiDataManager against a database set up fresh before each test. Two publications with
 * categories 1 and 2 are created, then updated, listed, searched and deleted. The checks cover how
 * stored fields come back, the shelf order and what deletion removes.
 */
package com.evrilix.spaceflight.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;

@RunWith(RobolectricTestRunner.class)
public class ShenJiDataManagerTest {
	private Activity activity;

	@Before
	public void setUp() {
		// Each test gets its own activity and an initialised database before any manager call.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShenJiDataBase.initDataBase(activity);
	}

	private static Book book(String id, String title, String cateType) {
		Book b = new Book();
		b.bookid = id;
		b.title = title;
		b.cateType = cateType;
		b.mType = Book.PUB_TYPE_EPUB;
		b.downloadSize = "2048";
		b.price = 12.5;
		return b;
	}

	@Test
	public void shelfRowsRoundTripSearchAndDelete() {
		ShenJiDataManager.createNewPublication(activity, book("b1", "Orbital Mechanics", "1"));
		ShenJiDataManager.createNewPublication(activity, book("m1", "Orbit Monthly", "2"));
		// A book's path is the base path, its bookid, then book.
		assertEquals(Constants.localbookbasepath + "/b1/book", ShenJiDataManager.getBookByID(activity, "b1").mPath);

		ShenJiDataManager.updatePublicationState(activity, "b1", Book.DOWNLOAD_SUCCESS);
		ShenJiDataManager.updatePublicationDownloadProgress(activity, "b1", 100);
		List<Book> shelf = ShenJiDataManager.initPublicationList(activity);
		assertEquals(2, shelf.size());
		// The shelf lists newest first; b1 was created first, so it sits at index 1 with a lower
		// mOrder than m1.
		Book first = shelf.get(1); // newest first
		assertEquals("b1", first.bookid);
		assertEquals("Orbital Mechanics", first.title);
		assertEquals(Book.DOWNLOAD_SUCCESS, first.state);
		assertEquals(100, first.mDownloadProgress);
		assertEquals(12.5, first.price, 0);
		assertEquals("2048", first.downloadSize);
		assertTrue(shelf.get(0).mOrder > first.mOrder);

		// local search goes by title part and category
		assertEquals(1, ShenJiDataManager.getSearchLocalContent(activity, "Orbit", "2").size());
		assertEquals("m1", ShenJiDataManager.getSearchLocalContent(activity, "Orbit", "2").get(0).bookid);
		assertTrue(ShenJiDataManager.getSearchLocalContent(activity, "Mechanics", "2").isEmpty());

		// only read books are in the reading list
		assertTrue(ShenJiDataManager.getTimePublicationList(activity).isEmpty());
		// Setting a read time puts b1 into the reading list.
		ShenJiDataManager.updatePublicationReadTime(activity, first, 1700000000000L);
		assertEquals("b1", ShenJiDataManager.getTimePublicationList(activity).get(0).bookid);

		// deleting removes the row, the cached entry (found by bookid) and the book's folder
		File folder = new File(first.mPath);
		folder.mkdirs();
		// A separate object with the same bookid and a null title is enough to delete, so deletion
		// goes by bookid and uses the mPath given.
		Book copy = book("b1", null, null);
		copy.mPath = first.mPath;
		ShenJiDataManager.deletePublication(activity, copy);
		assertFalse(folder.exists());
		assertNull(ShenJiDataManager.getBookByID(activity, "b1"));
		assertNotNull(ShenJiDataManager.getBookByID(activity, "m1"));
		assertFalse(ShenJiDataManager.getPublicationIsExist(activity, "b1"));
		// Only m1 is left on the shelf.
		assertEquals(1, ShenJiDataManager.initPublicationList(activity).size());
	}
}
