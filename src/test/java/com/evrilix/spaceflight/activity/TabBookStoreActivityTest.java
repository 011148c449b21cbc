/*
 * Checks the category screens: the bookstore tab's book, magazine and course trees, and a reading
 * room's regulations reached from the home page grid. The shownCategories helper takes the
 * category list from the last added fragment, since a tab switch adds a fragment above hidden
 * ones. The tapSubCategory helper taps a child in a parent row's grid and checks that a book list
 * opened. The tapFirstOf helper builds that list, waits for the expected row count and taps the
 * first row to capture what opens next.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.Book;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabBookStoreActivityTest {

	/** The category list of the tab shown now (hidden tabs stay added below it). */
	private static ListView shownCategories(ClassificationActivity store) {
		// Runs the fragment transaction queued by a tab switch, so the new tab is already in the
		// fragment list read below.
		store.getSupportFragmentManager().executePendingTransactions();
		List<Fragment> tabs = store.getSupportFragmentManager().getFragments();
		ListView list = (ListView) tabs.get(tabs.size() - 1).getView().findViewById(R.id.listview_classify_);
		// The adapter is set only after the categories load, so it is polled before the list is
		// handed back.
		AppRun.waitUntil("the categories", () -> list.getAdapter() != null);
		return list;
	}

	/** Taps the sub-category (child) of the parent category (row), as a user does, and returns what opened. */
	private static Intent tapSubCategory(ClassificationActivity store, ListView list, int row, int child, String name) {
		View parent = list.getAdapter().getView(row, null, list);
		GridView sons = (GridView) parent.findViewById(R.id.classify_gridView);
		TextView son = (TextView) sons.getAdapter().getView(child, null, sons).findViewById(R.id.content_tv);
		// The child's name is checked before the tap, so a wrong position fails with the name
		// instead of opening the wrong list.
		assertEquals(name, son.getText().toString());
		son.performClick();
		Intent open = AppRun.nextStarted(store);
		assertEquals(BookAllListActivity.class.getName(), open.getComponent().getClassName());
		return open;
	}

	/** Opens the list and taps its first row once it holds {@code rows} rows; returns what opened. */
	private static Intent tapFirstOf(Intent open, int rows) {
		BookAllListActivity all = Robolectric.buildActivity(BookAllListActivity.class, open).setup().get();
		ListView list = (ListView) all.findViewById(R.id.listView1);
		AppRun.waitUntil("the list", () -> {
			ListAdapter a = list.getAdapter();
			// Header and footer views are subtracted, so rows counts only data rows; for example,
			// an adapter count of 5 with one header and one footer means 3.
			return a != null && a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
		});
		// Position 1 is taken as the first data row, after a single header.
		list.performItemClick(null, 1, 1);
		return AppRun.nextStarted(all);
	}

	@Test
	public void bookstoreTabListsTheStoresCategoriesAndOpensACategorysList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.bookstore_layout).performClick();
		TabBookStoreActivity store = (TabBookStoreActivity) main.getLocalActivityManager().getActivity("bookstore");

		// books first: the store's two parents with their sub-categories
		ListView books = shownCategories(store);
		assertEquals(2, books.getAdapter().getCount());
		assertEquals("科普读物", ((TextView) books.getAdapter().getView(1, null, books).findViewById(R.id.toptype)).getText().toString());
		Intent rockets = tapSubCategory(store, books, 0, 0, "运载火箭");
		assertEquals("111", rockets.getStringExtra("cateName"));
		assertEquals("book", rockets.getStringExtra("cataflag"));
		// Of the rocket category's three books, the first listed has id "3".
		assertEquals("3", ((Book) tapFirstOf(rockets, 3).getSerializableExtra("bookDetail")).bookid); // its three books, newest first

		// the magazine tab: the store's magazine tree itself is the list
		store.findViewById(R.id.relative_classify_magazine).performClick();
		Intent magazines = tapSubCategory(store, shownCategories(store), 0, 0, "航天期刊");
		Intent magazine = tapFirstOf(magazines, 2);
		assertEquals("magazine", magazine.getStringExtra("type"));
		assertEquals("102", ((Book) magazine.getSerializableExtra("magazine")).id);

		// the course tab: a course category lists its courses
		store.findViewById(R.id.relative_classify_course).performClick();
		ListView courses = shownCategories(store);
		Intent space = tapSubCategory(store, courses, 0, 0, "航天技术");
		assertEquals("courseware", space.getStringExtra("cataflag"));
		Intent course = tapFirstOf(space, 2);
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("501", course.getStringExtra("id"));
	}

	@Test
	public void readingRoomRegulationsOfTheReadersStudyOpenAsRegulations() {
		AppRun.signIn("reader001", "secret001");
		// the home page's category grid opens the category screen on the statute tab
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The "bookRes" home tab is read without a click, since it is the one the main screen
		// shows first.
		TabStoreResActivity home = (TabStoreResActivity) main.getLocalActivityManager().getActivity("bookRes");
		GridView grid = (GridView) home.findViewById(R.id.res_cata_grid);
		// Grid position 2 opens the category screen, which is then expected to list statutes
		// first.
		grid.performItemClick(null, 2, 2);
		Intent open = AppRun.nextStarted(home);
		assertEquals(ClassificationActivity.class.getName(), open.getComponent().getClassName());
		ClassificationActivity store = Robolectric.buildActivity(ClassificationActivity.class, open).setup().get();
		ListView statutes = shownCategories(store);
		assertEquals("法律法规", ((TextView) statutes.getAdapter().getView(0, null, statutes).findViewById(R.id.toptype)).getText().toString());

		// the reading room's own regulations
		View shown = store.getSupportFragmentManager().getFragments().get(0).getView();
		shown.findViewById(R.id.shuwu_tv).performClick();
		// The same statutes list is reused; its first parent changes once the reading room's
		// classes load, so that name is polled.
		AppRun.waitUntil("the reading room's classes", () -> "书屋管理制度".equals(((TextView) statutes.getAdapter()
				.getView(0, null, statutes).findViewById(R.id.toptype)).getText().toString()));
		Intent rules = tapSubCategory(store, statutes, 0, 0, "借阅规定");
		// isFagui set to 1 marks this list as regulations, and its first row opens a
		// WebViewActivity with type 1.
		assertEquals(1, rules.getIntExtra("isFagui", -1));
		Intent detail = tapFirstOf(rules, 3);
		assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("801", detail.getStringExtra("id"));
		assertEquals(1, detail.getIntExtra("type", -1)); // a reading-room regulation
	}
}
