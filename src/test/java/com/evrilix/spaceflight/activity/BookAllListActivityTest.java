package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookAllListActivityTest {

	/** The list the resources home's arrow opens (its Intent, as the home screen puts it). */
	private static BookAllListActivity openFromHome(int arrow) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabStoreResActivity home = (TabStoreResActivity) main.getLocalActivityManager().getActivity("bookRes");
		home.findViewById(arrow).performClick();
		Intent open = AppRun.nextStarted(home);
		assertEquals(BookAllListActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(BookAllListActivity.class, open).setup().get();
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The load-more footer: shown while more pages may come; a tap loads the next page. */
	private static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static boolean loadMoreShown(ListView list) {
		return footer(list).findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE;
	}

	@Test
	public void bookListPagesThroughTheStoreAndOpensTheTappedBook() {
		BookAllListActivity all = openFromHome(R.id.book_arrow);
		ListView list = (ListView) all.findViewById(R.id.listView1);
		assertEquals("图书", ((TextView) all.findViewById(R.id.top_bar_tv2)).getText().toString());
		AppRun.waitUntil("the first page of books", () -> rows(list) > 0);
		assertEquals(10, rows(list));
		assertTrue(loadMoreShown(list));

		// load-more brings the store's last two books, newest first, and then stops
		footer(list).performClick();
		AppRun.waitUntil("the second page of books", () -> rows(list) > 10);
		assertEquals(12, rows(list));
		assertFalse(loadMoreShown(list));

		// rows count from 1 (the list's header is row 0): the last row is the oldest book
		list.performItemClick(null, 12, 12);
		Intent detail = AppRun.nextStarted(all);
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("book", detail.getStringExtra("type"));
		assertEquals("航天发展简史", ((Book) detail.getSerializableExtra("bookDetail")).title);
	}

	@Test
	public void statuteAndNewsListsFromHomeOpenTheirOwnKindOfDetail() {
		// statutes: all of the store's twelve, once each, even after load-more
		BookAllListActivity legal = openFromHome(R.id.legal_arrow);
		ListView list = (ListView) legal.findViewById(R.id.listView1);
		AppRun.waitUntil("the statutes", () -> rows(list) > 0);
		assertEquals(12, rows(list));
		footer(list).performClick();
		AppRun.waitUntil("load-more to end", () -> !loadMoreShown(list));
		assertEquals(12, rows(list));
		list.performItemClick(null, 1, 1);
		Intent statute = AppRun.nextStarted(legal);
		assertEquals(WebViewActivity.class.getName(), statute.getComponent().getClassName());
		assertEquals("209", statute.getStringExtra("id"));
		assertEquals(0, statute.getIntExtra("type", -1)); // a statute

		// news: a tap opens the news detail
		BookAllListActivity news = openFromHome(R.id.information_arrow);
		ListView newsList = (ListView) news.findViewById(R.id.listView1);
		AppRun.waitUntil("the news", () -> rows(newsList) > 0);
		assertEquals(5, rows(newsList));
		newsList.performItemClick(null, 2, 2);
		Intent item = AppRun.nextStarted(news);
		assertEquals("302", item.getStringExtra("id"));
		assertEquals(2, item.getIntExtra("type", -1)); // news
	}
}
