/*
 * Checks the favourites screen against four kinds of kept items: a magazine, a reading-room
 * regulation, an article and paged statutes. Items are kept on their own pages or posted straight
 * to the favourites service, then found on the matching ViewPager page, opened by a tap and let go
 * through a confirm dialog. The regulation and detail helpers build those pages and wait for their
 * titles to load. The titles helper reads each list's rows while skipping the first and last
 * adapter positions. Taps use the same adapter positions, hence the +1 offsets.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.customview.HorizontalListView;
import com.evrilix.spaceflight.customview.XListView;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoucangActivityTest {

	@Test
	public void aMagazineFavouredOnItsPageShowsInFavouritesAndIsLetGoThere() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.signIn("reader002", "secret002");

		// favour a magazine on its detail page
		BookDetailActivity magazine = detail("103");
		// The star must start unselected, so the click below turns it on rather than off.
		assertFalse(magazine.findViewById(R.id.img_shoucang).isSelected());
		magazine.findViewById(R.id.img_shoucang).performClick();
		AppRun.waitUntil("the favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		// it is listed on the magazines' page of my favourites, and a tap opens it
		shadowOf(app).clearNextStartedActivities();
		ShoucangActivity favourites = Robolectric.buildActivity(ShoucangActivity.class,
				new Intent(app, ShoucangActivity.class)).setup().get();
		HorizontalListView kinds = favourites.findViewById(R.id.shoucang_hlv);
		// Tapping position 1 of the horizontal kinds list moves the pager to its page 1, as the
		// next assertion checks.
		kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
		ViewPager pager = favourites.findViewById(R.id.shoucang_vp);
		assertEquals(1, pager.getCurrentItem());
		XListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.list);
		AppRun.waitUntil("the magazine listed", () -> titles(list).contains("天文爱好者"));
		// titles skips adapter position 0, so list index i is adapter position i + 1; for example,
		// index 0 is tapped at row 1.
		int row = 1 + titles(list).indexOf("天文爱好者");
		View item = list.getAdapter().getView(row, null, list);
		list.performItemClick(item, row, row);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("magazine", open.getStringExtra("type"));
		assertEquals("103", open.getStringExtra("id"));

		// let go from the list, once confirmed; the store forgets it too
		item.findViewById(R.id.cancel_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// In this confirm dialog the negative button is the one that goes ahead with letting the
		// item go.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.waitUntil("the answer", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(titles(list).contains("天文爱好者"));
		// A freshly built detail page showing the star unselected proves the removal reached the
		// store, not only the list.
		assertFalse(detail("103").findViewById(R.id.img_shoucang).isSelected());
	}

	@Test
	public void aReadingRoomRegulationKeptOnItsPageShowsInFavouritesAndIsLetGoThere() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.signIn("reader001", "secret001");

		// keep a regulation of the reader's reading room on its page
		WebViewActivity regulation = regulation("805");
		assertFalse(regulation.findViewById(R.id.img_shoucang).isSelected());
		regulation.findViewById(R.id.img_shoucang).performClick();
		// Here the star's selected state is polled, not a toast.
		AppRun.waitUntil("kept", () -> regulation.findViewById(R.id.img_shoucang).isSelected());

		// the reading room's page of my favourites lists it, a tap opens it, and it is let go there
		shadowOf(app).clearNextStartedActivities();
		ShoucangActivity favourites = Robolectric.buildActivity(ShoucangActivity.class,
				new Intent(app, ShoucangActivity.class)).setup().get();
		ViewPager pager = favourites.findViewById(R.id.shoucang_vp);
		// Page 3 of the pager holds the reading room's items; the pager is switched directly
		// rather than through the kinds list.
		pager.setCurrentItem(3);
		XListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.list);
		AppRun.waitUntil("the regulation listed", () -> titles(list).contains("值班人员职责"));
		int row = 1 + titles(list).indexOf("值班人员职责");
		View item = list.getAdapter().getView(row, null, list);
		list.performItemClick(item, row, row);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("805", open.getStringExtra("id"));
		// The int extra type 1 matches what the regulation helper passes when it opens a
		// regulation page.
		assertEquals(1, open.getIntExtra("type", -1));
		item.findViewById(R.id.cancel_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// This page answers with a different toast text than the magazine page.
		AppRun.waitUntil("the answer", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(titles(list).contains("值班人员职责"));
		assertFalse(regulation("805").findViewById(R.id.img_shoucang).isSelected());

		// the articles' page: a tap opens the article kept there
		pager.setCurrentItem(4);
		XListView articles = ((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView().findViewById(R.id.list);
		AppRun.waitUntil("the articles listed", () -> titles(articles).contains("给孩子的星空入门书单"));
		int at = 1 + titles(articles).indexOf("给孩子的星空入门书单");
		// A null view is passed, so the tap relies on the position alone.
		articles.performItemClick(null, at, at);
		WenzhangActivity article = Robolectric.buildActivity(WenzhangActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		TextView author = article.findViewById(R.id.author_tv);
		AppRun.waitUntil("the article", () -> author.getText().length() > 0);
		assertEquals("作者:吴芳", author.getText().toString());
		assertEquals("给孩子的星空入门书单", ((TextView) article.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void moreThanAPageOfFavouritesLoadsPageAfterPage() {
		Application app = RuntimeEnvironment.getApplication();
		AppRun.signIn("reader002", "secret002");
		// The nanoTime suffix makes this run's titles unique, so the count at the end counts only
		// the twelve posted here and ignores earlier runs' entries.
		String key = "法规" + System.nanoTime();
		AsyncHttpClient client = new AsyncHttpClient(app);
		AtomicInteger kept = new AtomicInteger();
		// Posts twelve favourites of objType "3" directly to the service, for the signed-in user
		// id; each success increments the counter.
		for (int i = 0; i < 12; i++) {
			RequestParams params = new RequestParams();
			params.put("userId", new VipUserCache(app).getUserId());
			params.put("objType", "3");
			params.put("objId", key + i);
			params.put("objTitle", key + " 第" + i + "条");
			client.post("http://www.app-service.example/sjbdService/stat/updateStatMyFavourity", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					kept.incrementAndGet();
				}
			});
		}
		// All twelve posts must succeed before the screen is opened, or the first page could miss
		// some.
		AppRun.waitUntil("12 statutes kept", () -> kept.get() == 12);

		// the statutes' page of my favourites shows ten, and its footer loads the rest
		ShoucangActivity favourites = Robolectric.buildActivity(ShoucangActivity.class,
				new Intent(app, ShoucangActivity.class)).setup().get();
		ViewPager pager = favourites.findViewById(R.id.shoucang_vp);
		pager.setCurrentItem(2);
		XListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.list);
		// The statutes page first shows exactly ten rows, one page, with more left to load.
		AppRun.waitUntil("the first page", () -> titles(list).size() == 10);
		// The last adapter position is the list footer; clicking it asks for the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		AppRun.waitUntil("all 12 listed", () -> titles(list).stream().filter(t -> t.startsWith(key)).count() == 12);
		// Equal list and set sizes mean the second page repeated none of the first page's rows.
		assertEquals(titles(list).size(), new HashSet<String>(titles(list)).size());
	}

	/** The reading room regulation's page, once it has loaded. */
	private static WebViewActivity regulation(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("id", id).putExtra("type", 1);
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		TextView title = w.findViewById(R.id.title_tv);
		// Returns only once the title is filled in, so the caller's reads of the star reflect the
		// loaded state.
		AppRun.waitUntil("the regulation", () -> title.getText().length() > 0);
		return w;
	}

	/** The magazine's detail page, once its detail has loaded. */
	private static BookDetailActivity detail(String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
				.putExtra("type", "magazine").putExtra("id", id);
		BookDetailActivity d = Robolectric.buildActivity(BookDetailActivity.class, i).setup().get();
		TextView title = d.findViewById(R.id.tv_item_bookName);
		// The title is non-empty only after the detail has loaded, so the star's state is read
		// after loading.
		AppRun.waitUntil("the magazine's detail", () -> title.getText().length() > 0);
		return d;
	}

	/** The titles of the listed favourites (non-book rows). */
	private static List<String> titles(XListView list) {
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<String>();
		// Positions 0 and count - 1 are skipped as header and footer; with fewer than three
		// positions the result is empty.
		for (int i = 1; i < a.getCount() - 1; i++) {
			out.add(((TextView) a.getView(i, null, list).findViewById(R.id.sc_title_tv)).getText().toString());
		}
		return out;
	}
}
