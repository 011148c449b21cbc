package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	/** Job 9: a book of the resources home shows its detail, downloads, unpacks and opens in the reader. */
	@Test
	public void bookOfTheHomeDownloadsIntoTheDatabaseAndOpensInTheReader() throws Exception {
		AppRun.signIn("reader001", "secret001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabStoreResActivity home = (TabStoreResActivity) main.getLocalActivityManager().getActivity("bookRes");
		GridView books = home.findViewById(R.id.book_grid);
		AppRun.waitUntil("the home's books", () -> books.getAdapter() != null && books.getAdapter().getCount() > 0);
		books.performItemClick(null, 0, 0);
		Intent open = AppRun.nextStarted(home);
		Book chosen = (Book) open.getSerializableExtra("bookDetail");

		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, open).setup().get();
		TextView name = detail.findViewById(R.id.tv_item_bookName);
		TextView button = detail.findViewById(R.id.tv_dowbload);
		AppRun.waitUntil("the detail", () -> chosen.title.equals(name.getText().toString()));
		assertEquals("文档格式:EPUB", ((TextView) detail.findViewById(R.id.tv_detail_geshi)).getText().toString());

		detail.findViewById(R.id.relative_download).performClick();
		AppRun.waitUntil("the download", () -> "阅读".equals(button.getText().toString()));
		Book row = ShenJiDataManager.getPublicationProgress(detail, chosen.bookid);
		assertEquals(Book.DOWNLOAD_SUCCESS, row.state);
		assertEquals("1", row.cateType);
		assertEquals(chosen.title, row.title);
		File epub = new File(Constants.localbookbasepath + "/" + chosen.bookid + "/book/" + chosen.bookid + ".epub");
		assertTrue(epub.isFile());
		assertArrayEquals("PK".getBytes(), Arrays.copyOf(Files.readAllBytes(epub.toPath()), 2));

		detail.findViewById(R.id.relative_download).performClick();
		Intent reader = AppRun.nextStarted(detail);
		assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
		assertEquals(chosen.bookid, FBReader.bookID);
		assertEquals(epub.getPath(), FBReader.bookPath);
		assertEquals(0, FBReader.probationRate);
	}
}
