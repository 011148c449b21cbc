/*
 * Covers the training-class flow, first as a signed-in user and then with nobody signed in. The
 * signed-in path runs from the resources tab to the class list, signs up, opens the class's detail
 * and study screens, and finds the class in the Mine tab's training list. The second test checks
 * that a sign-up with no user is refused. Screens are chained by taking the Intent each tap starts
 * and building the next activity from it. row reads the adapter's current binding rather than the
 * views on screen, and started skips Intents that the tab host fires before the wanted one.
 */
package com.evrilix.spaceflight.activity;

import static com.evrilix.spaceflight.AppRun.nextStarted;
import static com.evrilix.spaceflight.AppRun.signIn;
import static com.evrilix.spaceflight.AppRun.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evrilix.spaceflight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Training classes, sign-up, the class's detail and the study progress. */
@RunWith(RobolectricTestRunner.class)
public class TrainClassActivityTest {

	@Test
	public void signsUpThenEntersTheClassAndFindsItInMyTraining() {
		signIn("reader002", "secret002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity resources = main.getLocalActivityManager().getActivity("bookRes");
		resources.findViewById(R.id.relative_training).performClick();
		TrainClassActivity list = Robolectric.buildActivity(TrainClassActivity.class, started(resources, TrainClassActivity.class))
				.setup().get();
		ListView rows = (ListView) list.findViewById(R.id.train_listview);
		// Waiting for a count above 1 + 1 means more than the header and footer, so at least one
		// class row is present; the exact total of 4 is asserted after.
		waitUntil("the classes", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1 + 1);
		// the header row, the store's two classes, the footer
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("航天科普讲解员培训班", rowText(rows, 0, R.id.item_train_title_tv));
		assertEquals("天文观测指导员培训班", rowText(rows, 1, R.id.item_train_title_tv));
		assertEquals("开始报名", rowText(rows, 1, R.id.item_train_type_tv));

		// The first click signs up; the new label is then polled through the adapter, and a second
		// click on the same label opens the detail.
		row(rows, 1, R.id.item_train_type_tv).performClick();
		waitUntil("the sign-up", () -> "进入培训班".equals(rowText(rows, 1, R.id.item_train_type_tv)));
		row(rows, 1, R.id.item_train_type_tv).performClick();
		TrainClassDetialActivity detail = Robolectric.buildActivity(TrainClassDetialActivity.class, nextStarted(list))
				.setup().get();
		waitUntil("the class", () -> text(detail, R.id.train_detail_title_tv).length() > 0);
		assertEquals("天文观测指导员培训班", text(detail, R.id.train_detail_title_tv));
		assertEquals("培训时间：2024-04-01 至 2024-05-31", text(detail, R.id.train_detail_time_tv));
		assertEquals(1, ((ListView) detail.findViewById(R.id.list_1)).getAdapter().getCount());

		detail.findViewById(R.id.train_detail_status_tv).performClick();
		TrainClassStudyActivity study = Robolectric.buildActivity(TrainClassStudyActivity.class, nextStarted(detail))
				.setup().get();
		waitUntil("the study", () -> text(study, R.id.train_study_title_tv).length() > 0);
		assertEquals("“天文观测指导员培训班”", text(study, R.id.train_study_title_tv));
		assertEquals("培训班状态为:尚未通过", text(study, R.id.train_study_status_tv));
		assertEquals("必修内容指标:通过0门/要求1门", text(study, R.id.must_text));

		// the Mine tab's "my training" lists the class now
		main.findViewById(R.id.mine_layout).performClick();
		Activity user = main.getLocalActivityManager().getActivity("user");
		waitUntil("the user's info", () -> text(user, R.id.user_name).length() > 0);
		user.findViewById(R.id.peixun_layout).performClick();
		PeixunActivity mine = Robolectric.buildActivity(PeixunActivity.class, started(user, PeixunActivity.class)).setup().get();
		ListView mineRows = (ListView) mine.findViewById(R.id.listview);
		waitUntil("my classes", () -> mineRows.getAdapter() != null && mineRows.getAdapter().getCount() > 2);
		assertEquals(3, mineRows.getAdapter().getCount());
		// The progress Intent names the class by its trainId string and the user by the name
		// signed in at the start.
		mineRows.performItemClick(null, 1, 0);
		Intent progress = nextStarted(mine);
		assertEquals(TrainClassStudyActivity.class.getName(), progress.getComponent().getClassName());
		assertEquals("702", progress.getStringExtra("trainId"));
		assertEquals("reader002", progress.getStringExtra("userName"));
	}

	@Test
	public void aRefusedSignUpPointsToTheWebsite() {
		// nobody signed in: the training service knows no such user
		TrainClassActivity list = start(TrainClassActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.train_listview);
		waitUntil("the classes", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1 + 1);
		row(rows, 0, R.id.item_train_type_tv).performClick();
		// With no user signed in, the refusal arrives as a toast that is polled for, and the row's
		// label stays at its sign-up text.
		waitUntil("the answer", () -> "请在中国审计数字在线网上报名".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("开始报名", rowText(rows, 0, R.id.item_train_type_tv));
	}

	/** The next Intent from that opens screen (the tabs may start others before it). */
	private static Intent started(Activity from, Class<?> screen) {
		Intent next;
		// Each pass consumes one Intent, so the skipped ones are no longer available to later
		// nextStarted calls.
		do {
			next = nextStarted(from);
		} while (!screen.getName().equals(next.getComponent().getClassName()));
		return next;
	}

	private static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** A view of class row i (after the list's header), as the adapter binds it now. */
	private static TextView row(ListView rows, int i, int id) {
		// Header views come first in the adapter's positions; with one header, class row 0 is
		// adapter position 1.
		int at = rows.getHeaderViewsCount() + i;
		// getView with a null convertView builds a fresh row on every call, so the text reflects
		// the adapter's current data rather than a view already on screen.
		return (TextView) rows.getAdapter().getView(at, null, rows).findViewById(id);
	}

	private static String rowText(ListView rows, int i, int id) {
		return row(rows, i, id).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
