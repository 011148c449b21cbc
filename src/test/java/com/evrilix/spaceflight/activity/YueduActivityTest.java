/*
 * Opens YueduActivity as signed-in reader002 and walks its three ViewPager pages: reading records,
 * notes and offline. Each page's list is reached through the pager's FragmentPagerAdapter. Rows
 * are read and tapped through XListView's wrapped adapter, where index 0 is a header and the last
 * index a footer, so data rows sit at 1 through count-2. Each tap is judged by the Intent it
 * leaves on the application's shadow.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.customview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YueduActivityTest {

	@Test
	public void myReadingShowsTheUsersReadBooksAndNotesAndOpensThem() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.signIn("reader002", "secret002");
		// Clearing first makes the later getNextStartedActivity return the tap's Intent, not one
		// left by the sign-in.
		shadowOf(app).clearNextStartedActivities();
		YueduActivity reading = Robolectric.buildActivity(YueduActivity.class, new Intent(app, YueduActivity.class))
				.setup().get();
		ViewPager pager = reading.findViewById(R.id.yuedu_vp);

		// reading records: the books reader002 read, a tap opens the book
		XListView records = list(pager, 0);
		// A count above 2 means at least one data row besides the header and footer.
		AppRun.waitUntil("reading records", () -> records.getAdapter().getCount() > 2);
		List<String> read = titles(records, R.id.item_yuedu0_title_tv);
		assertTrue(read.toString(), read.contains("液体推进剂手册") && read.contains("火箭发动机原理"));
		// indexOf counts from the first data row, so one is added for the header: a title at index
		// 0 sits at adapter position 1.
		int row = 1 + read.indexOf("液体推进剂手册");
		records.performItemClick(records.getAdapter().getView(row, null, records), row, row);
		Intent book = shadowOf(app).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("book", book.getStringExtra("type"));
		assertEquals("3", book.getStringExtra("id"));

		// notes: reader002's own note, not another reader's; a tap shows it whole
		reading.findViewById(R.id.biji_layout).performClick();
		XListView notes = list(pager, 1);
		AppRun.waitUntil("notes", () -> notes.getAdapter().getCount() > 2);
		// Exactly one note row, holding reader002's own note.
		assertEquals("[火箭发动机原理]", titles(notes, R.id.item_yuedu1_title_tv).toString());
		notes.performItemClick(notes.getAdapter().getView(1, null, notes), 1, 1);
		Intent note = shadowOf(app).getNextStartedActivity();
		assertEquals(BijiDetailActivity.class.getName(), note.getComponent().getClassName());
		BijiDetailActivity detail = Robolectric.buildActivity(BijiDetailActivity.class, note).setup().get();
		assertEquals("火箭发动机原理", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("比冲是衡量发动机效率的关键指标。", ((TextView) detail.findViewById(R.id.content_tv)).getText().toString());

		// offline: nothing is kept, the empty view shows
		reading.findViewById(R.id.lixian_layout).performClick();
		assertEquals(2, pager.getCurrentItem());
		View offline = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.empty_layout).getVisibility());
		// Moving to the offline page leaves the records tab unselected.
		assertFalse(reading.findViewById(R.id.jilu_layout).isSelected());
	}

	private static XListView list(ViewPager pager, int page) {
		// The fragment getItem returns for the page must already have a view holding a list with
		// id list.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.list);
	}

	/** The rows' texts of one view (the list's header and footer left out). */
	private static List<String> titles(XListView list, int textId) {
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<String>();
		// Running from 1 to count-2 skips the header and footer; an adapter of 5 entries gives the
		// 3 rows at 1, 2 and 3.
		for (int i = 1; i < a.getCount() - 1; i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return out;
	}
}
