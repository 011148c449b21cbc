/*
 * Drives two topic sections reached from the store's resources tab, each with a home of short
 * lists, a category grid, list screens and article details. It also checks that a failed network
 * request dismisses the loading dialog on five of these screens. The steps share the same helpers:
 * next turns the last started Intent into a built activity of an expected class, and titles polls
 * an adapter until it holds the expected number of bean rows. assertArticle waits for a detail to
 * fill in, then checks its text and the HTML handed to its WebView. The error test changes the
 * JVM-wide proxy port and restores it afterwards.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.FupinListBean;
import com.evrilix.spaceflight.bean.YibaoListBean;
import com.evrilix.spaceflight.customview.XCFlowLayout;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicSectionsTest {

	/** The topic home the resources tab opens from the view with that id. */
	private static Activity openFromStore(int entry, Class<? extends Activity> home) {
		// A fresh store activity is built for each call, so the Intent that next reads comes from
		// this click and not from an earlier step of the test.
		TabStoreResActivity store = Robolectric.buildActivity(TabStoreResActivity.class).setup().get();
		store.findViewById(entry).performClick();
		return next(store, home);
	}

	/** The activity that from starts next, of the class expected, as it starts. */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// nextStarted consumes the Intent, so each click is followed by exactly one next call; the
		// class check fails at once when a tap opens some other screen.
		Intent intent = AppRun.nextStarted(from);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The titles a list shows, once it shows count of them (header and footer rows left out). */
	private static List<String> titles(Activity screen, int listId, int count) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		List<String> titles = new ArrayList<String>();
		// Each poll rebuilds the list from scratch because the adapter may be set or grow between
		// checks; clearing first keeps titles from an earlier pass from being counted twice.
		AppRun.waitUntil("the list", () -> {
			titles.clear();
			ListAdapter adapter = (ListAdapter) list.getAdapter();
			// Only FupinListBean and YibaoListBean rows are collected, so header and footer
			// entries are skipped; for example, header, two beans and a footer yield two titles.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				Object row = adapter.getItem(i);
				if (row instanceof FupinListBean) {
					titles.add(((FupinListBean) row).getTitle());
				} else if (row instanceof YibaoListBean) {
					titles.add(((YibaoListBean) row).getTitle());
				}
			}
			// This is an exact match, not a minimum: if more rows arrive than expected, the wait
			// never succeeds, so count must equal the backend's row count.
			return titles.size() == count;
		});
		return titles;
	}

	private static void tap(Activity screen, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		// performItemClick takes the raw adapter position with headers included, which is why a
		// list with one header row is tapped at 1 or 2 for its first or second article, while the
		// home lists are tapped from 0.
		list.performItemClick(null, position, position);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for the article, then checks its author, source and body. */
	private static void assertArticle(Activity detail, String title, String author, String source, String body) {
		// The author line is expected to read its label plus the name, and that label is three
		// characters, so a length above 3 means text beyond the label has arrived.
		AppRun.waitUntil("the article", () -> text(detail, R.id.yibao_detail_author).length() > 3);
		assertEquals(title, text(detail, R.id.yibao_detail_title));
		assertEquals("作者:" + author, text(detail, R.id.yibao_detail_author));
		assertEquals("来源:" + source, text(detail, R.id.yibao_detail_src));
		WebView web = (WebView) detail.findViewById(R.id.webview);
		// The body is matched as a substring of the data last passed to loadDataWithBaseURL, since
		// that HTML can hold more than the phrase given.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(body));
	}

	@Test
	public void povertyTopicHomeCategoryAndArticle() {
		FupinActivity home = (FupinActivity) openFromStore(R.id.layout_1, FupinActivity.class);
		assertEquals(List.of("航天科普进乡村活动启动", "乡村书屋新增科普图书"), titles(home, R.id.fupin_lv_1, 2));
		assertEquals(List.of("一个村书屋的十年", "志愿者讲解员的经验"), titles(home, R.id.fupin_lv_2, 2));
		assertEquals(List.of("科普书屋走进校园", "媒体聚焦科普书屋"), titles(home, R.id.fupin_lv_3, 2));

		// an article of a home list
		tap(home, R.id.fupin_lv_2, 0);
		assertArticle(next(home, FupinDetailActivity.class), "一个村书屋的十年", "王强", "典型经验", "三万人次");

		// a category of the grid opens its list (below the list's header row), and its articles
		tap(home, R.id.fupin_gv, 0);
		FupinSecondActivity basics = next(home, FupinSecondActivity.class);
		assertEquals("基础知识", text(basics, R.id.top_bar_tv2));
		assertEquals(List.of("卫星轨道入门", "航天基础知识问答"), titles(basics, R.id.listView, 2));
		tap(basics, R.id.listView, 2);
		assertArticle(next(basics, FupinDetailActivity.class), "航天基础知识问答", "吴芳", "基础知识", "第一宇宙速度");

		// the top bar's icon opens the resource library
		home.findViewById(R.id.top_bar_img3).performClick();
		FupinSecondActivity library = next(home, FupinSecondActivity.class);
		assertEquals("资源库", text(library, R.id.top_bar_tv2));
		assertEquals(List.of("科普视频清单", "科普资源目录"), titles(library, R.id.listView, 2));

		// each list's 'more' opens the full list of its category
		home.findViewById(R.id.more_layout_1).performClick();
		// The two 'more' links are told apart only by the int id extra they pass to the list
		// screen, 1247 for the first home list and 1248 for the second.
		assertEquals(1247, next(home, FupinSecondActivity.class).getIntent().getIntExtra("id", 0));
		home.findViewById(R.id.more_layout_2).performClick();
		assertEquals(1248, next(home, FupinSecondActivity.class).getIntent().getIntExtra("id", 0));
	}

	@Test
	public void healthInsuranceTopicHomeCategoriesSubcategoriesAndArticles() {
		YibaoActivity home = (YibaoActivity) openFromStore(R.id.relative_audit, YibaoActivity.class);
		assertEquals(List.of("医保电子凭证全面推广", "门诊共济保障改革进展"), titles(home, R.id.yibao_lv_1, 2));
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.yibao_gv);
		// The grid is read without its own wait; it relies on the wait inside titles just above.
		assertEquals(6, grid.getAdapter().getCount());
		tap(home, R.id.yibao_lv_1, 1);
		assertArticle(next(home, YibaoDetailActivity.class), "门诊共济保障改革进展", "高远", "医保动态", "稳步推进");

		// two categories only answer with a message
		tap(home, R.id.yibao_gv, 4);
		// Tapping grid position 4 yields only this toast.
		assertEquals("暂无跳转", ShadowToast.getTextOfLatestToast());

		// a category with subcategories lists the first one; the popup picks another
		tap(home, R.id.yibao_gv, 1);
		YibaoSecondActivity policy = next(home, YibaoSecondActivity.class);
		assertEquals("政策解读", text(policy, R.id.top_bar_tv2));
		assertEquals("国家政策", text(policy, R.id.title_tv));
		assertEquals(List.of("国家医保目录调整解读"), titles(policy, R.id.listView, 1));
		tap(policy, R.id.listView, 1);
		assertArticle(next(policy, YibaoDetailActivity.class), "国家医保目录调整解读", "张明", "政策解读", "新增药品");

		// Tapping the title bar opens a popup, which Robolectric records on the application's
		// shadow; clicking child 1 of its flow layout switches the title and reloads the list on
		// the same activity, with no new screen started.
		policy.findViewById(R.id.title_layout).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		XCFlowLayout sons = (XCFlowLayout) pop.findViewById(R.id.layout);
		sons.getChildAt(1).performClick();
		assertEquals("地方政策", text(policy, R.id.title_tv));
		assertEquals(List.of("本地大病保险政策解读"), titles(policy, R.id.listView, 1));
		tap(policy, R.id.listView, 1);
		assertArticle(next(policy, YibaoDetailActivity.class), "本地大病保险政策解读", "李华", "政策解读", "起付线");

		// "more" opens the news category on its own
		home.findViewById(R.id.more_layout_1).performClick();
		YibaoSecondActivity news = next(home, YibaoSecondActivity.class);
		assertEquals("医保政策法规", text(news, R.id.top_bar_tv2));
		// Only the count is checked for this list.
		assertEquals(2, titles(news, R.id.listView, 2).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aNetworkErrorClosesTheLoadingDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the rows the lists pass on, as the screens parse them
		FupinListBean fupin = JSON.parseObject("{\"id\":\"5003\",\"title\":\"一个村书屋的十年\"}", FupinListBean.class);
		YibaoListBean yibao = JSON.parseObject("{\"id\":\"6001\",\"title\":\"医保电子凭证全面推广\"}", YibaoListBean.class);
		List<Intent> screens = List.of(new Intent(app, FupinSecondActivity.class).putExtra("id", 1245),
				new Intent(app, FupinDetailActivity.class).putExtra("channelId", "1248").putExtra("bean", fupin),
				new Intent(app, YibaoActivity.class),
				new Intent(app, YibaoSecondActivity.class).putExtra("id", 1085),
				new Intent(app, YibaoDetailActivity.class).putExtra("channelId", "1085").putExtra("bean", yibao));

		// the backend out of reach: its proxy port closed
		String port = System.getProperty("http.proxyPort");
		// Binding to port 0 takes a free port, and closing it right away leaves nothing listening
		// there, so requests sent through the proxy fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			for (Intent intent : screens) {
				Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				// The dialog captured before setup lets assertNotSame show that setup opened a new
				// dialog, rather than finding the one left by the previous screen in the loop.
				Dialog before = ShadowDialog.getLatestDialog();
				Robolectric.buildActivity(screen, intent).setup();
				Dialog loading = ShadowDialog.getLatestDialog();
				assertNotSame(before, loading);
				// loading is captured anew on each pass, so the wait watches this screen's dialog;
				// it passes once the error path dismisses it.
				AppRun.waitUntil("the loading dialog of " + screen.getSimpleName() + " to close", () -> !loading.isShowing());
			}
		} finally {
			// The finally block puts the property back even when an assertion fails, since it is a
			// JVM-wide setting that later tests also see.
			System.setProperty("http.proxyPort", port);
		}
	}
}
