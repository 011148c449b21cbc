/*
 * Signs in, builds the main screen and drives the home page it hosts under the "bookRes" tab. It
 * waits until every list, the banner pager and the study name are filled from the backend, then
 * checks their counts and first entries. Last, it taps a book, a news row and the notice area,
 * checking the Intent that AppRun.nextStarted reports after each tap. The taps run in order
 * against one home instance, so each nextStarted call is expected to return the Intent of the tap
 * just before it.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.Book;
import com.evrilix.spaceflight.customview.ChildViewPager;
import com.evrilix.spaceflight.utils.MarqueeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabStoreResActivityTest {

	@Test
	public void homeShowsTheStoresNewestOfEachKindAndOpensTheTappedOne() {
		AppRun.signIn("reader001", "secret001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home page is not built on its own: it is the child activity that MainActivity's
		// LocalActivityManager holds under the "bookRes" tag, so it exists only after main's
		// setup.
		TabStoreResActivity home = (TabStoreResActivity) main.getLocalActivityManager().getActivity("bookRes");
		GridView books = (GridView) home.findViewById(R.id.book_grid);
		// Loading is asynchronous, so the wait covers every adapter and the name at once; waiting
		// on the book grid alone could let a later assertion read a list whose adapter is still
		// null.
		AppRun.waitUntil("the home page's lists", () -> books.getAdapter() != null
				&& ((GridView) home.findViewById(R.id.magazine_grid)).getAdapter() != null
				&& ((ListView) home.findViewById(R.id.legal_listview)).getAdapter() != null
				&& ((ListView) home.findViewById(R.id.information_listview)).getAdapter() != null
				&& ((GridView) home.findViewById(R.id.courseware_grid)).getAdapter() != null
				&& ((ChildViewPager) home.findViewById(R.id.viewPagerbr)).getAdapter() != null
				&& ((TextView) home.findViewById(R.id.user_study_name)).length() > 0);

		// the store's three newest books, magazines and statutes, three news, two courses, its three banners
		assertEquals(3, books.getAdapter().getCount());
		assertEquals("太阳系探秘", ((TextView) books.getAdapter().getView(0, null, books).findViewById(R.id.tv_bookName)).getText().toString());
		assertEquals(3, ((GridView) home.findViewById(R.id.magazine_grid)).getAdapter().getCount());
		assertEquals(3, ((ListView) home.findViewById(R.id.legal_listview)).getAdapter().getCount());
		assertEquals(3, ((ListView) home.findViewById(R.id.information_listview)).getAdapter().getCount());
		assertEquals(2, ((GridView) home.findViewById(R.id.courseware_grid)).getAdapter().getCount());
		assertEquals(3, ((ChildViewPager) home.findViewById(R.id.viewPagerbr)).getAdapter().getCount());
		assertEquals("航天科普书屋", ((TextView) home.findViewById(R.id.user_study_name)).getText().toString());

		// a tapped book opens its detail with that book
		books.performItemClick(null, 1, 1);
		// performItemClick at position 1 selects the second book, and the detail Intent carries
		// the Book itself as a Serializable extra, so its bookid is read from that object rather
		// than from a plain id extra.
		Intent detail = AppRun.nextStarted(home);
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("book", detail.getStringExtra("type"));
		assertEquals("6", ((Book) detail.getSerializableExtra("bookDetail")).bookid);

		// a tapped news item opens the news detail (type 2) of that item
		((ListView) home.findViewById(R.id.information_listview)).performItemClick(null, 0, 0);
		Intent news = AppRun.nextStarted(home);
		assertEquals(WebViewActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("301", news.getStringExtra("id"));
		// The news row passes its type as an int extra; with -1 as the default, a missing extra
		// fails this check instead of passing as some other number.
		assertEquals(2, news.getIntExtra("type", -1));

		// the marquee's notice, and the page behind it
		MarqueeView marquee = (MarqueeView) home.findViewById(R.id.marquee_notice);
		// getCurrentView is the child the marquee is showing, cast to TextView, so this checks the
		// notice on display at that moment.
		assertEquals("审计文化书屋移动端APP试用版上线", ((TextView) marquee.getCurrentView()).getText().toString());
		home.findViewById(R.id.lll_img).performClick();
		assertEquals(WebViewActivity1.class.getName(), AppRun.nextStarted(home).getComponent().getClassName());
	}
}
