package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.LabelBean;
import com.evrilix.spaceflight.bean.ZhuanjiaQueBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the questions tab, asking with tags, a question's answers and an expert's reply. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	@Test
	public void askedQuestionIsListedAndTheExpertsReplyShowsUnderIt() {
		AppRun.signIn("reader002", "secret002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.question_layout).performClick();
		TabQuesitionActivity tab = (TabQuesitionActivity) main.getLocalActivityManager().getActivity("quesition");

		// ask, with the tag "卫星"
		tab.findViewById(R.id.question_edit_layout).performClick();
		Intent toSubmit = AppRun.nextStarted(tab);
		assertEquals(SubmitQueActivity.class.getName(), toSubmit.getComponent().getClassName());
		SubmitQueActivity submit = Robolectric.buildActivity(SubmitQueActivity.class, toSubmit).setup().get();
		String title = "空间站怎样补给？" + System.nanoTime();
		((EditText) submit.findViewById(R.id.edit)).setText(title);
		submit.findViewById(R.id.tag_layout).performClick();
		Intent toTags = AppRun.nextStarted(submit);
		TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, toTags).setup().get();
		GridView tagGrid = tags.findViewById(R.id.tags_gv);
		AppRun.waitUntil("the labels", () -> tagGrid.getAdapter().getCount() > 0);
		int satellite = -1;
		for (int i = 0; i < tagGrid.getAdapter().getCount(); i++) {
			if ("卫星".equals(((LabelBean) tagGrid.getAdapter().getItem(i)).getLabelName())) {
				satellite = i;
			}
		}
		tagGrid.performItemClick(null, satellite, satellite);
		tags.findViewById(R.id.top_bar_tv3).performClick();
		assertTrue(tags.isFinishing());
		shadowOf(submit).receiveResult(toTags, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
		assertEquals(1, ((GridView) submit.findViewById(R.id.tags_gv)).getAdapter().getCount());
		submit.findViewById(R.id.top_bar_tv3).performClick();
		AppRun.waitUntil("the question sent", submit::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// the expert's unanswered list holds it, with its tag
		tab.findViewById(R.id.question_daida_layout).performClick();
		AppRun.waitUntil("the unanswered list", () -> tab.getSupportFragmentManager().getFragments().size() == 2);
		ListView list = tab.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.que_list);
		int[] row = {-1};
		AppRun.waitUntil("the question in the list", () -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Object o = list.getAdapter().getItem(i);
				if (o instanceof ZhuanjiaQueBean && title.equals(((ZhuanjiaQueBean) o).getAskTitle())) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		assertEquals("[卫星]", ((ZhuanjiaQueBean) list.getAdapter().getItem(row[0])).getLi().toString());

		// its detail, then the reply
		list.performItemClick(null, row[0], row[0]);
		Intent toDetail = AppRun.nextStarted(tab);
		assertEquals(1, toDetail.getIntExtra("state", -1));
		QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class, toDetail).setup().get();
		TextView titleTv = detail.findViewById(R.id.que_detail_title);
		AppRun.waitUntil("the detail", () -> title.equals(titleTv.getText().toString()));
		ListView answers = detail.findViewById(R.id.que_detail_list);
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
		assertEquals("读者二号", ((TextView) answer.findViewById(R.id.item_que_detail_name_tv)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.que_detail_see_pinglun)).getText().toString().endsWith("1 评论"));
	}
}
