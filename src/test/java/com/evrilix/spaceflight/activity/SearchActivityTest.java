package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.SearchResultBean;
import com.evrilix.spaceflight.customview.XCFlowLayout;
import com.evrilix.spaceflight.customview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/** SearchActivity as the resources tab opens it from its search box. */
	private static SearchActivity openSearch() {
		TabStoreResActivity store = Robolectric.buildActivity(TabStoreResActivity.class).setup().get();
		store.findViewById(R.id.et_search).performClick();
		Intent intent = AppRun.nextStarted(store);
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	private static List<String> words(SearchActivity search, int flowId) {
		XCFlowLayout flow = (XCFlowLayout) search.findViewById(flowId);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < flow.getChildCount(); i++) {
			words.add(((TextView) flow.getChildAt(i)).getText().toString());
		}
		return words;
	}

	private static List<String> hotWords(SearchActivity search) {
		AppRun.waitUntil("the hot words", () -> !words(search, R.id.rl_search_hot).isEmpty());
		return words(search, R.id.rl_search_hot);
	}

	/** Types the keyword and taps search; the result screen as SearchActivity starts it. */
	private static SearchResultActivity search(SearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.et_search)).setText(keyword);
		search.findViewById(R.id.search_tv).performClick();
		Intent intent = AppRun.nextStarted(search);
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(keyword, intent.getStringExtra("key"));
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		TextView count = (TextView) result.findViewById(R.id.search_result_count);
		AppRun.waitUntil("the result count", () -> count.getText().toString().startsWith("累计共:"));
		return result;
	}

	private static int total(SearchResultActivity result) {
		String text = ((TextView) result.findViewById(R.id.search_result_count)).getText().toString();
		return Integer.parseInt(text.replaceAll("\\D", ""));
	}

	/** The rows the result list shows (below its header). */
	private static List<Object> rows(SearchResultActivity result) {
		ListAdapter adapter = ((XListView) result.findViewById(R.id.search_detail_listview)).getAdapter();
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static void tapRow(SearchResultActivity result, int row) {
		XListView list = (XListView) result.findViewById(R.id.search_detail_listview);
		list.performItemClick(null, row + 1, row + 1);
	}

	@Test
	public void aKeywordSearchesPagesItsResultsAndIsCountedAndKept() {
		SearchActivity search = openSearch();
		assertTrue(hotWords(search).contains("火箭"));

		// "出版" is in the text of every book: two pages of them
		SearchResultActivity result = search(search, "出版");
		assertEquals("出版", ((TextView) result.findViewById(R.id.search_key)).getText().toString());
		int total = total(result);
		assertTrue(total > 10);
		AppRun.waitUntil("the first page", () -> rows(result).size() == 10);

		// the next page, until all are shown
		XListView list = (XListView) result.findViewById(R.id.search_detail_listview);
		while (rows(result).size() < total) {
			int shown = rows(result).size();
			loadMore(list);
			AppRun.waitUntil("the next page", () -> rows(result).size() > shown);
		}
		assertEquals(total, rows(result).size());

		// a book opens its detail
		SearchResultBean last = (SearchResultBean) rows(result).get(total - 1);
		assertEquals(5, last.getType());
		tapRow(result, total - 1);
		Intent detail = AppRun.nextStarted(result);
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(last.getId(), detail.getStringExtra("id"));

		// the keyword is kept first in the history, and counted among the hot words
		assertEquals("出版", words(search, R.id.rl_search_history).get(0));
		SearchActivity again = openSearch();
		assertTrue(hotWords(again).contains("出版"));
		assertEquals("出版", words(again, R.id.rl_search_history).get(0));
	}

	/** Taps the word on the child of the flow layout that shows it. */
	private static void tap(XCFlowLayout flow, String word) {
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (word.equals(((TextView) flow.getChildAt(i)).getText().toString())) {
				flow.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError(word + " not shown");
	}

	@Test
	public void hotWordsAndHistoryEntriesSearchAgainAndTheChecksHold() {
		SearchActivity search = openSearch();
		hotWords(search);

		// an empty keyword: the screen's own message, nothing searched
		search.findViewById(R.id.search_tv).performClick();
		assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		// a hot word searches it, in the chosen kind
		tap((XCFlowLayout) search.findViewById(R.id.rl_search_hot), "火箭");
		Intent hot = AppRun.nextStarted(search);
		assertEquals("火箭", hot.getStringExtra("key"));
		assertEquals("全部", hot.getStringExtra("type"));

		// the kind chosen in the popup goes with the search, and into the history
		search.findViewById(R.id.ll_search_type).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap((XCFlowLayout) pop.findViewById(R.id.layout), "课件");
		assertEquals("课件", ((TextView) search.findViewById(R.id.tv_search_type)).getText().toString());
		SearchResultActivity courses = search(search, "火箭");
		assertEquals(1, total(courses));
		AppRun.waitUntil("the course", () -> rows(courses).size() == 1);
		tapRow(courses, 0);
		Intent course = AppRun.nextStarted(courses);
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("501", course.getStringExtra("id"));

		// a history entry searches its keyword in its own kind
		search(search, "卫星");
		assertEquals(List.of("卫星", "火箭"), words(search, R.id.rl_search_history));
		tap((XCFlowLayout) search.findViewById(R.id.rl_search_history), "火箭");
		Intent again = AppRun.nextStarted(search);
		assertEquals("火箭", again.getStringExtra("key"));
		assertEquals("课件", again.getStringExtra("type"));

		// clearing empties it, also for the next visit
		search.findViewById(R.id.clear_tv).performClick();
		assertTrue(words(search, R.id.rl_search_history).isEmpty());
		assertTrue(words(openSearch(), R.id.rl_search_history).isEmpty());

		// a reader of a study searches its statutes ("书屋法规") with the session, over https
		AppRun.signIn("reader001", "secret001");
		search.findViewById(R.id.ll_search_type).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap((XCFlowLayout) pop.findViewById(R.id.layout), "书屋法规");
		assertEquals(1, total(search(search, "借阅")));
		assertTrue(AppRun.lastCall("/study/app/studyRegulationSearch.do").https);
	}

	@Test
	public void aKeywordWithNoMatchShowsTheEmptyView() {
		SearchResultActivity result = search(openSearch(), "无此关键词");
		assertEquals(0, total(result));
		AppRun.waitUntil("the empty view", () -> {
			View empty = result.findViewById(R.id.empty_layout);
			return empty != null && empty.getVisibility() == View.VISIBLE;
		});
		assertTrue(rows(result).isEmpty());
	}

	/** Taps the list's "more" footer (its last row). */
	private static void loadMore(XListView list) {
		ListAdapter adapter = list.getAdapter();
		adapter.getView(adapter.getCount() - 1, null, list).performClick();
	}
}
