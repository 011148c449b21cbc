/*
 * Exercises the questions tab through its screens. It covers asking with a tag, the question
 * turning up in an expert's unanswered list, its detail, and an anonymous and a named reply. It
 * also covers paged search results, the tab when its user check is refused, the screens' own input
 * checks and the pull-up reload of a detail. Each screen is built from the Intent its predecessor
 * started, and results between screens are passed by hand with receiveResult. Asynchronous loads
 * are awaited with AppRun.waitUntil. Tests that sign in nobody expect the requests they send to be
 * refused.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.LabelBean;
import com.evrilix.spaceflight.bean.ZhuanjiaQueBean;
import com.evrilix.spaceflight.customview.ptr.PullRefreshLayout;
import com.evrilix.spaceflight.data.VipUserCache;
import com.evrilix.spaceflight.net.AsyncHttpClient;
import com.evrilix.spaceflight.net.AsyncHttpResponseHandler;
import com.evrilix.spaceflight.net.RequestParams;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The questions tab, asking with tags, a question's answers and an expert's reply. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	@Test
	public void askedQuestionIsListedAndTheExpertsReplyShowsUnderIt() {
		AppRun.signIn("reader002", "secret002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.question_layout).performClick();
		// The tab is hosted in MainActivity's LocalActivityManager under "quesition" and is taken
		// from there, so its clicks run inside that host.
		TabQuesitionActivity tab = (TabQuesitionActivity) main.getLocalActivityManager().getActivity("quesition");

		// ask, with the tag "卫星"
		tab.findViewById(R.id.question_edit_layout).performClick();
		Intent toSubmit = AppRun.nextStarted(tab);
		assertEquals(SubmitQueActivity.class.getName(), toSubmit.getComponent().getClassName());
		SubmitQueActivity submit = Robolectric.buildActivity(SubmitQueActivity.class, toSubmit).setup().get();
		// nanoTime makes the title unique, so the list search below finds this question and not
		// one left by an earlier run.
		String title = "空间站怎样补给？" + System.nanoTime();
		((EditText) submit.findViewById(R.id.edit)).setText(title);
		submit.findViewById(R.id.tag_layout).performClick();
		Intent toTags = AppRun.nextStarted(submit);
		TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, toTags).setup().get();
		GridView tagGrid = tags.findViewById(R.id.tags_gv);
		AppRun.waitUntil("the labels", () -> tagGrid.getAdapter().getCount() > 0);
		// If no label has that name, satellite stays -1; if several do, the last index wins.
		int satellite = -1;
		for (int i = 0; i < tagGrid.getAdapter().getCount(); i++) {
			if ("卫星".equals(((LabelBean) tagGrid.getAdapter().getItem(i)).getLabelName())) {
				satellite = i;
			}
		}
		// With a null view, performItemClick still calls the grid's item listener with that
		// position and id.
		tagGrid.performItemClick(null, satellite, satellite);
		tags.findViewById(R.id.top_bar_tv3).performClick();
		assertTrue(tags.isFinishing());
		// The chosen tags reach the submit screen only through this hand-delivered result; the
		// grid then shows the one tag.
		shadowOf(submit).receiveResult(toTags, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		assertEquals(1, ((GridView) submit.findViewById(R.id.tags_gv)).getAdapter().getCount());
		submit.findViewById(R.id.top_bar_tv3).performClick();
		// The submit screen finishes after the question is accepted, so isFinishing marks the send
		// as done.
		AppRun.waitUntil("the question sent", submit::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// the expert's unanswered list holds it, with its tag
		tab.findViewById(R.id.question_daida_layout).performClick();
		// The unanswered list is a second fragment; it is taken as index 1 once two fragments
		// exist.
		AppRun.waitUntil("the unanswered list", () -> tab.getSupportFragmentManager().getFragments().size() == 2);
		ListView list = tab.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.que_list);
		// A one-element array lets the lambda record the row, since a captured local must be
		// effectively final.
		int[] row = {-1};
		AppRun.waitUntil("the question in the list", () -> {
			// The adapter may still be null while the list loads, so it is checked on every pass.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Object o = list.getAdapter().getItem(i);
				if (o instanceof ZhuanjiaQueBean && title.equals(((ZhuanjiaQueBean) o).getAskTitle())) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		// getLi holds the question's tags; a one-tag list prints as "[卫星]".
		assertEquals("[卫星]", ((ZhuanjiaQueBean) list.getAdapter().getItem(row[0])).getLi().toString());
		// the expert's answered and unanswered lists went over https
		assertTrue(AppRun.lastCall("/expertsAnswer/answer/queApp.do").https);
		assertTrue(AppRun.lastCall("/expertsAnswer/answer/uqueApp.do").https);

		// its detail, then the reply
		list.performItemClick(null, row[0], row[0]);
		Intent toDetail = AppRun.nextStarted(tab);
		// State 1 opens the detail as the expert's list does; with state 0, as a later test shows,
		// replying is refused.
		assertEquals(1, toDetail.getIntExtra("state", -1));
		QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, toDetail).setup().get();
		TextView titleTv = detail.findViewById(R.id.que_detail_title);
		AppRun.waitUntil("the detail", () -> title.equals(titleTv.getText().toString()));
		ListView answers = detail.findViewById(R.id.que_detail_list);
		// The empty view appears once the answers have loaded with none.
		AppRun.waitUntil("no answers yet", () -> answers.getEmptyView() != null);
		assertEquals(0, answers.getAdapter().getCount());

		detail.findViewById(R.id.que_detail_huida).performClick();
		Intent toReply = AppRun.nextStarted(detail);
		ReplyQueActivity reply = Robolectric.buildActivity(ReplyQueActivity.class, toReply).setup().get();
		((EditText) reply.findViewById(R.id.edit)).setText("货运飞船定期对接送去补给。");
		reply.findViewById(R.id.top_bar_tv3).performClick();
		AppRun.waitUntil("the reply sent", reply::isFinishing);
		AppRun.waitUntil("the reply under the question", () -> answers.getAdapter().getCount() == 1);
		View answer = answers.getAdapter().getView(0, null, answers);
		assertEquals("货运飞船定期对接送去补给。", ((TextView) answer.findViewById(R.id.item_que_detail_content_tv)).getText().toString());
		assertEquals("匿名", ((TextView) answer.findViewById(R.id.item_que_detail_name_tv)).getText().toString());
		// The detail's count line is refreshed after the reply, so it ends with one comment.
		assertTrue(((TextView) detail.findViewById(R.id.que_detail_see_pinglun)).getText().toString().endsWith("1 评论"));

		// a second reply, with "匿名" tapped off, shows the expert's name
		ReplyQueActivity named = Robolectric.buildActivity(ReplyQueActivity.class, toReply).setup().get();
		((EditText) named.findViewById(R.id.edit)).setText("还有货运飞船返回时带回废物。");
		named.findViewById(R.id.name_tb).performClick();
		named.findViewById(R.id.top_bar_tv3).performClick();
		AppRun.waitUntil("the second reply under the question", () -> answers.getAdapter().getCount() == 2);
		View second = answers.getAdapter().getView(1, null, answers);
		// The reply now carries the name of the reader signed in above.
		assertEquals("读者二号", ((TextView) second.findViewById(R.id.item_que_detail_name_tv)).getText().toString());
	}

	@Test
	public void searchResultsLoadEachPageOnce() {
		AppRun.signIn("reader001", "secret001");
		String key = "页" + System.nanoTime();
		// The token comes from the cache filled by signIn; its part before the first "_" is sent
		// as ssoSessionId.
		String token = new VipUserCache(RuntimeEnvironment.getApplication()).getUserToken();
		AsyncHttpClient client = new AsyncHttpClient(RuntimeEnvironment.getApplication());
		AtomicInteger asked = new AtomicInteger();
		// Eleven questions share the key, one more than a page of ten, so the second page holds
		// exactly one and a third load finds none.
		for (int i = 0; i < 11; i++) {
			RequestParams params = new RequestParams();
			params.put("ssoSessionId", token.split("_")[0]);
			params.put("askTitle", key + " 第" + i + "问");
			// The questions are posted straight through the client; only successful responses are
			// counted.
			client.get("http://service.example/expertsAnswer/askdata/insertaskApp.do", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					asked.incrementAndGet();
				}
			});
		}
		// A request that fails is never counted, so this wait only ends when all eleven succeed.
		AppRun.waitUntil("11 questions asked", () -> asked.get() == 11);

		TabQuesitionActivity tab = Robolectric.buildActivity(TabQuesitionActivity.class).setup().get();
		((EditText) tab.findViewById(R.id.que_search_et)).setText(key);
		tab.findViewById(R.id.iv_search_type).performClick();
		QuestionSearchResultActivity result = Robolectric.buildActivity(QuestionSearchResultActivity.class, AppRun.nextStarted(tab)).setup().get();
		ListView list = result.findViewById(R.id.list);
		// rows between the list's header and its load-more footer
		AppRun.waitUntil("the first page", () -> list.getAdapter().getCount() - 2 == 10);
		// Index 1 is the first question, after the header at index 0.
		assertEquals("读者一号", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.item_que_username)).getText().toString());
		// The same footer view is clicked for both further loads.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		AppRun.waitUntil("the second page", () -> list.getAdapter().getCount() - 2 == 11);
		footer.performClick();
		// The third load adds nothing, so the test waits for its dialog to close and then checks
		// that the count stayed at 11.
		AppRun.waitUntil("the third page", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(11, list.getAdapter().getCount() - 2);
		// the questions tab asked for the reader's questions over https
		assertTrue(AppRun.lastCall("/expertsAnswer/askdata/selectYetaskToApp.do").https);
	}

	@Test
	public void theQuestionsTabShowsItsListWhenTheUserCheckIsRefused() {
		// nobody signed on: the stand-in refuses the tab's user check
		TabQuesitionActivity tab = Robolectric.buildActivity(TabQuesitionActivity.class).setup().get();
		// The wait for the fragment is this test's only check.
		AppRun.waitUntil("the answered questions' list",
				() -> tab.getSupportFragmentManager().findFragmentById(R.id.question_fragment) != null);
	}

	@Test
	public void screensOwnChecksAndAFailedSendLeavesItsButtonUsable() {
		// nobody signed on: the stand-in refuses what is sent
		SubmitQueActivity submit = Robolectric.buildActivity(SubmitQueActivity.class).setup().get();
		TextView send = submit.findViewById(R.id.top_bar_tv3);
		send.performClick();
		// An empty question is stopped on the screen before anything is sent.
		assertEquals("请填写问题后提交", ShadowToast.getTextOfLatestToast());
		((EditText) submit.findViewById(R.id.edit)).setText("为什么天是黑的？");
		send.performClick();
		AppRun.waitUntil("the refusal", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(submit.isFinishing());
		// After the refusal the send button is clickable again, so the reader can retry.
		assertTrue(send.isClickable());

		// Clears earlier toasts, so the next checks see only the reply screen's messages.
		ShadowToast.reset();
		ReplyQueActivity reply = Robolectric.buildActivity(ReplyQueActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ReplyQueActivity.class).putExtra("queId", "2")).setup().get();
		TextView done = reply.findViewById(R.id.top_bar_tv3);
		done.performClick();
		assertEquals("请填写后提交", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.edit)).setText("因为它一直在绕地球转。");
		done.performClick();
		AppRun.waitUntil("the refusal", () -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused reply also leaves the done button usable.
		assertTrue(done.isClickable());

		// an ordinary reader opens a question: no reply screen
		Intent open = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class).putExtra("queId", "2").putExtra("state", 0);
		QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.que_detail_huida).performClick();
		assertEquals("普通用户，不能回复", ShadowToast.getTextOfLatestToast());
		// Only a toast: no reply screen is started.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void pullingUpTheDetailLoadsItAgainWithItsTagsOnce() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailActivity.class).putExtra("queId", "1").putExtra("state", 0);
		QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, open).setup().get();
		GridView tags = detail.findViewById(R.id.que_detail_tags);
		TextView counts = detail.findViewById(R.id.que_detail_see_pinglun);
		// Question "1" is expected to carry exactly one tag; the wait ends once it has loaded.
		AppRun.waitUntil("the detail", () -> tags.getAdapter().getCount() == 1);
		// The count line includes the view count, which rises when the detail loads again.
		String before = counts.getText().toString();

		// scrolled to the end, then pulled up
		PullRefreshLayout ptr = detail.findViewById(R.id.filtrate_ptr_layout);
		// Child 1 is taken as the scrolling content; 10000 is past its height, so it sits at its
		// bottom before the pull.
		ptr.getChildAt(1).scrollTo(0, 10000);
		long t = SystemClock.uptimeMillis();
		// Down at y 300, moves to 250 and then 20, and up at 20: a 280-pixel drag upward over 150
		// ms.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 20, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 20, 0));
		// loaded again: the view count has gone up
		AppRun.waitUntil("the detail again", () -> !before.equals(counts.getText().toString()));
		// Still one tag after the reload, so the tags are replaced and not added twice.
		assertEquals(1, tags.getAdapter().getCount());
	}
}
