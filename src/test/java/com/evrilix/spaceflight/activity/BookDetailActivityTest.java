/*
 * Drives the book detail screen through real activities, reaching it as a user does: sign in, open
 * MainActivity, wait for the resources tab's grid and tap its first book. The first test checks
 * the shown format and date, flips the favourite, downloads the book, checks the database row and
 * the EPUB on storage, reopens the screen, restores the favourite and opens the reader. The second
 * test builds the screen straight from an Intent with an id the server rejects and checks the
 * message and the inert buttons. Each wait goes through AppRun.waitUntil, which runs the main
 * looper while replies come in on background threads.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.ShenJiDataManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	/**
	 * A book of the resources home shows its detail, becomes a favourite, downloads and
	 * unpacks into the database, and opens in the reader.
	 */
	@Test
	public void bookOfTheHomeDownloadsIntoTheDatabaseAndOpensInTheReader() throws Exception {
		// a device with its storage card mounted (Robolectric reports none by default)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// reader002 keeps none of the home's first books among his favourites: the test adds one and takes it back
		AppRun.signIn("reader002", "secret002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab is looked up by its tag in MainActivity's LocalActivityManager, and the cast
		// expects that tab to be TabStoreResActivity.
		TabStoreResActivity home = (TabStoreResActivity) main.getLocalActivityManager().getActivity("bookRes");
		GridView books = home.findViewById(R.id.book_grid);
		// The grid fills only after its request returns, so the tap waits for an adapter with at
		// least one row; position 0 picks the first book, whatever its id.
		AppRun.waitUntil("the home's books", () -> books.getAdapter() != null && books.getAdapter().getCount() > 0);
		books.performItemClick(null, 0, 0);
		Intent open = AppRun.nextStarted(home);
		// This Book from the grid's Intent supplies the title and bookid that every later check
		// compares against.
		Book chosen = (Book) open.getSerializableExtra("bookDetail");

		BookDetailActivity detail = shown(open, chosen);
		assertEquals("文档格式:EPUB", ((TextView) detail.findViewById(R.id.tv_detail_geshi)).getText().toString());
		String dateAndPage = ((TextView) detail.findViewById(R.id.tv_detail_date)).getText().toString();
		// Any yyyy-mm-dd date and a page count without a leading zero pass, e.g. "出版日期:2015-03-01
		// 页码:120"; "页码:0" fails.
		assertTrue(dateAndPage, dateAndPage.matches("出版日期:\\d{4}-\\d{2}-\\d{2} 页码:[1-9]\\d*"));
		View favourite = detail.findViewById(R.id.img_shoucang);
		// The state is read before the tap, so the test holds whichever way the account starts,
		// and the expected toast is picked from it.
		boolean wasFavourite = favourite.isSelected();
		favourite.performClick();
		AppRun.waitUntil("the favourite", () -> favourite.isSelected() != wasFavourite);
		assertEquals(wasFavourite ? "取消收藏成功" : "收藏成功", ShadowToast.getTextOfLatestToast());

		TextView button = detail.findViewById(R.id.tv_dowbload);
		detail.findViewById(R.id.relative_download).performClick();
		// The download is finished once the button reads 阅读; the database row and the file are
		// checked only after that.
		AppRun.waitUntil("the download", () -> "阅读".equals(button.getText().toString()));
		Book row = ShenJiDataManager.getPublicationProgress(detail, chosen.bookid);
		assertEquals(Book.DOWNLOAD_SUCCESS, row.state);
		assertEquals("1", row.cateType);
		assertEquals(chosen.title, row.title);
		// The path is localbookbasepath/bookid/book/bookid.epub, so bookid 101 gives
		// .../101/book/101.epub.
		File epub = new File(Constants.localbookbasepath + "/" + chosen.bookid + "/book/" + chosen.bookid + ".epub");
		assertTrue(epub.isFile());
		// The first two bytes must be "PK", the ZIP signature that an EPUB container starts with.
		assertArrayEquals("PK".getBytes(), Arrays.copyOf(Files.readAllBytes(epub.toPath()), 2));

		// opened again, the detail knows the favourite (the store) and the downloaded copy (the database)
		BookDetailActivity again = shown(open, chosen);
		// A fresh screen from the same Intent must load both states itself: the favourite from the
		// server, the 阅读 label from the local row.
		assertEquals(!wasFavourite, again.findViewById(R.id.img_shoucang).isSelected());
		assertEquals("阅读", ((TextView) again.findViewById(R.id.tv_dowbload)).getText().toString());
		again.findViewById(R.id.img_shoucang).performClick(); // back as it was
		// Returns the favourite to its starting state so that a later run on this account begins
		// the same way.
		AppRun.waitUntil("the favourite undone", () -> again.findViewById(R.id.img_shoucang).isSelected() == wasFavourite);

		again.findViewById(R.id.relative_download).performClick();
		// Once the book is downloaded, the same button starts the reader instead of a download.
		Intent reader = AppRun.nextStarted(again);
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		// The reader's static fields must carry the chosen id, the downloaded file's path and a
		// probationRate of 0.
		assertEquals(chosen.bookid, FBReader.bookID);
		assertEquals(epub.getPath(), FBReader.bookPath);
		assertEquals(0, FBReader.probationRate);
	}

	/** A book the server does not know: its message, and no download. */
	@Test
	public void unknownBookShowsTheServersMessageAndCannotDownload() {
		// The Intent carries only a type and an id, with no Book, so the screen has to fetch the
		// detail itself.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
				.putExtra("type", "book").putExtra("id", "no-such-book");
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, open).setup().get();
		// Waits for any toast, then checks that it is the server's message for a missing book.
		AppRun.waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该图书不存在", ShadowToast.getTextOfLatestToast());
		// Without a loaded detail, the download area must not respond to taps.
		assertFalse(detail.findViewById(R.id.relative_download).isClickable());
		// with no detail loaded, the favourite and the share do nothing
		detail.findViewById(R.id.img_shoucang).performClick();
		detail.findViewById(R.id.img_share).performClick();
		// Neither tap may close the screen or throw.
		assertFalse(detail.isFinishing());
	}

	/**
	 * Builds a new detail screen and waits until its name field shows the chosen title, which
	 * means the detail request has returned.
	 */
	private static BookDetailActivity shown(Intent open, Book chosen) {
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, open).setup().get();
		TextView name = detail.findViewById(R.id.tv_item_bookName);
		AppRun.waitUntil("the detail", () -> chosen.title.equals(name.getText().toString()));
		return detail;
	}
}
