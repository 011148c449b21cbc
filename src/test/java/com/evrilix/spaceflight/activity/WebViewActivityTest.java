/*
 * Drives WebViewActivity and WenzhangActivity under Robolectric the way the app does. A bare
 * caller Activity calls the static start method, and the test builds the detail screen from the
 * Intent that call fires. It then waits for the expected title before checking views. Favourite
 * state is checked across separate openings of the same id, so a new instance's star reflects only
 * what the server returned, not what a tapped view remembers. The https flag of AppRun.lastCall
 * ties each step to the endpoint it must reach.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	/** The detail, started as its callers start it (WebViewActivity.start), once its title shows. */
	private static WebViewActivity open(String id, int type, String title) {
		// A plain Activity is enough as the caller: its shadow records the Intent that start
		// fires, carrying whatever extras start puts on it.
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		WebViewActivity.start(caller, id, type);
		Intent intent = shadowOf(caller).getNextStartedActivity();
		// setup runs create, start and resume, so the screen may still be fetching; only the title
		// wait below shows the data has arrived.
		WebViewActivity detail = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		TextView shown = (TextView) detail.findViewById(R.id.title_tv);
		// Matching the exact title, not just any text, proves the page shown belongs to this id.
		AppRun.waitUntil("the detail of " + id, () -> title.equals(shown.getText().toString()));
		return detail;
	}

	/** Taps the favourite star and waits for the answer; returns the toast. */
	private static String tapFavourite(WebViewActivity detail) {
		View star = detail.findViewById(R.id.img_shoucang);
		// The wait is on the star flipping away from its state before the tap, so the helper works
		// both for adding and for removing a favourite.
		boolean before = star.isSelected();
		star.performClick();
		AppRun.waitUntil("the favourite's answer", () -> star.isSelected() != before);
		// Read only after the flip, so the toast returned belongs to this tap and not an earlier
		// one.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void statuteDetailKeepsItsFavouriteInTheStoreAndShares() {
		AppRun.signIn("reader002", "secret002");
		// Type 0 opens a statute, whose detail comes from the statute findById path checked next.
		WebViewActivity detail = open("205", 0, "民用航空法");
		assertTrue(AppRun.lastCall("/sjbdService/statute/findById").https);
		assertEquals("类别:法律", ((TextView) detail.findViewById(R.id.type_tv)).getText().toString());
		assertFalse(detail.findViewById(R.id.img_shoucang).isSelected());

		// the favourite is kept by the store: the detail opened again shows it, and lets it go
		assertEquals("收藏成功", tapFavourite(detail));
		assertTrue(AppRun.lastCall("/sjbdService/stat/updateStatMyFavourity").https);
		// A fresh instance for the same id, whose star can only come from what the server now
		// holds.
		WebViewActivity again = open("205", 0, "民用航空法");
		assertTrue(again.findViewById(R.id.img_shoucang).isSelected());
		assertEquals("取消收藏成功", tapFavourite(again));
		// A third opening after the removal shows the star cleared again.
		assertFalse(open("205", 0, "民用航空法").findViewById(R.id.img_shoucang).isSelected());

		// share: the popup, then QQ (its stand-in answers done), then WeChat (its answer comes through the entry screen)
		again.findViewById(R.id.img_share).performClick();
		// The application shadow's latest popup is the one the share tap just showed.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(share);
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.layout_share_qq).performClick();
		// Choosing a target closes the popup before any answer arrives.
		assertFalse(share.isShowing());
		AppRun.waitUntil("the QQ share's answer", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		again.findViewById(R.id.img_share).performClick();
		// The same PopupWindow object shows again, so the screen reuses one share popup.
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.layout_share_wechat).performClick();
		assertFalse(share.isShowing());
		// The latest toast already carries the same success text from the first share, so only a
		// rise in the toast count proves the WeChat answer was handled.
		int toasts = ShadowToast.shownToastCount();
		SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
		sent.errCode = BaseResp.ErrCode.ERR_OK;
		// A SendMessageToWX.Resp with ERR_OK is handed to AppRun.weChatAnswers as the answer to
		// the share.
		AppRun.weChatAnswers(sent);
		AppRun.waitUntil("the WeChat share's answer", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStatuteTheStoreDoesNotHoldLeavesShareAndFavouriteIdle() {
		// No sign-in here, and id 299 is one the server does not hold.
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		WebViewActivity.start(caller, "299", 0);
		WebViewActivity detail = Robolectric.buildActivity(WebViewActivity.class, shadowOf(caller).getNextStartedActivity())
				.setup().get();
		AppRun.waitUntil("the answer", () -> "该法规不存在".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.img_share).performClick();
		detail.findViewById(R.id.img_shoucang).performClick();
		// Neither tap showed anything: no popup exists at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertFalse(detail.findViewById(R.id.img_shoucang).isSelected());
		// The not-found answer does not close the screen.
		assertFalse(detail.isFinishing());
	}

	@Test
	public void regulationNewsAndArticleDetails() {
		AppRun.signIn("reader001", "secret001");
		// a reading-room regulation: its favourite is the reader's kept regulation, seen on the detail
		WebViewActivity rule = open("802", 1, "逾期归还处理办法");
		assertTrue(AppRun.lastCall("/study/app/studyRegulationDetails.do").https);
		assertEquals("类别:借阅规定", ((TextView) rule.findViewById(R.id.type_tv)).getText().toString());
		assertFalse(rule.findViewById(R.id.img_shoucang).isSelected());
		tapFavourite(rule);
		assertTrue(AppRun.lastCall("/study/app/collectStudyRegulation.do").https);
		assertTrue(open("802", 1, "逾期归还处理办法").findViewById(R.id.img_shoucang).isSelected());
		// The first instance's star is still selected from its own tap, so tapping it again sends
		// the cancel call.
		tapFavourite(rule);
		assertTrue(AppRun.lastCall("/study/app/cancelCollectRegulation.do").https);
		assertFalse(open("802", 1, "逾期归还处理办法").findViewById(R.id.img_shoucang).isSelected());
		rule.findViewById(R.id.img_share).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// news: its date, and neither favourite nor share
		WebViewActivity news = open("303", 2, "移动端阅读功能更新说明");
		assertTrue(AppRun.lastCall("/sjbdService/wcmService/wcmdoc").https);
		assertEquals("2024-02-15", ((TextView) news.findViewById(R.id.time_tv)).getText().toString());
		assertEquals(View.GONE, news.findViewById(R.id.img_shoucang).getVisibility());
		assertEquals(View.GONE, news.findViewById(R.id.img_share).getVisibility());

		// an article (a favourite of the Mine tab opens it by id)
		Activity caller = Robolectric.buildActivity(Activity.class).create().get();
		WenzhangActivity.start(caller, "402");
		WenzhangActivity article = Robolectric.buildActivity(WenzhangActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		TextView title = (TextView) article.findViewById(R.id.title_tv);
		// Any text in the title means the article has loaded; its exact value is checked next.
		AppRun.waitUntil("the article", () -> title.length() > 0);
		assertEquals("给孩子的星空入门书单", title.getText().toString());
		assertEquals("作者:吴芳", ((TextView) article.findViewById(R.id.author_tv)).getText().toString());
	}
}
