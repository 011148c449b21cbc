/*
 * Drives the settings flow end to end under Robolectric. The first test signs in, opens the
 * settings screen from the Mine tab's gear, and clears a seeded cache file. It then toggles the
 * push switch and confirms the change survives a second settings screen, before running the update
 * check, feedback, about and log-out. Started intents are captured from the application shadow,
 * and each target activity is rebuilt from the captured intent. The second test runs with no
 * account and checks that only the settings entry still opens.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.customview.rebound.MyToggleButton;
import com.evrilix.spaceflight.data.VipUserCache;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void mineTabOpensSettingsWhichClearTheCacheKeepThePushSwitchAndLogOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The Mine tab is expected to show this account's name, and log-out is expected to clear
		// it, so a signed-in account is needed before the main screen is built.
		AppRun.signIn("reader001", "secret001");
		// A 3072-byte file in the app's cache directory makes the size label read something other
		// than "0B" before clearing, and lets the test check afterwards that the file itself is
		// gone.
		File cached = new File(app.getCacheDir(), "page.tmp");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[3072]);
		}
		// Empties the queue of recorded starts so that the intent read back after the gear tap is
		// the settings one, not something started earlier.
		shadowOf(app).clearNextStartedActivities();

		// the Mine tab shows the signed-on user, its gear opens the settings
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine_layout).performClick();
		// The main screen hosts its tabs through a LocalActivityManager; "user" is the id under
		// which the Mine tab's activity is registered after the tab is clicked.
		TabSettingActivity mine = (TabSettingActivity) main.getLocalActivityManager().getActivity("user");
		TextView name = mine.findViewById(R.id.user_name);
		// The name arrives asynchronously, so the label is polled until it is non-empty before its
		// text is compared.
		AppRun.waitUntil("the user's name", () -> name.getText().length() > 0);
		assertEquals("读者一号", name.getText().toString());
		mine.findViewById(R.id.img_setting).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
		// Robolectric only records a start, so the settings screen is built by hand from the
		// captured intent.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();

		// the cache's size is shown; clearing empties it
		TextView size = settings.findViewById(R.id.huancun_num_tv);
		assertNotEquals("0B", size.getText().toString());
		settings.findViewById(R.id.layout_qingchu).performClick();
		assertEquals("0B", size.getText().toString());
		assertFalse(cached.exists());

		// the push switch is kept: a settings screen opened later shows it as left
		MyToggleButton push = settings.findViewById(R.id.switchBtn);
		assertTrue(push.isToggleOn());
		push.performClick();
		assertFalse(push.isToggleOn());
		// A second instance built from the same intent must read the switch as off. This shows the
		// choice is kept outside the first activity object, and the cache still reads "0B" there.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		assertFalse(((MyToggleButton) again.findViewById(R.id.switchBtn)).isToggleOn());
		assertEquals("0B", ((TextView) again.findViewById(R.id.huancun_num_tv)).getText().toString());

		// the update check finds the installed version current
		settings.findViewById(R.id.layout_gengxin).performClick();
		// The toast appears only after the update request answers, so it is polled instead of read
		// once.
		AppRun.waitUntil("the update answer", () -> "暂无更新".equals(ShadowToast.getTextOfLatestToast()));

		// feedback goes out through an app the user picks; about opens its page
		settings.findViewById(R.id.feedback_tv).performClick();
		Intent fb = shadowOf(app).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), fb.getComponent().getClassName());
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, fb).setup().get();
		feedback.findViewById(R.id.feedback_submit_btn).performClick();
		// Submitting with an empty content field must stop at the validation toast; only after
		// text is set does a send start.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedback_content_et)).setText("目录页加载慢");
		feedback.findViewById(R.id.feedback_submit_btn).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		// The recorded start is a chooser, and the real ACTION_SEND intent with the typed text is
		// carried inside it as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("目录页加载慢", send.getStringExtra(Intent.EXTRA_TEXT));
		settings.findViewById(R.id.about_tv).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// logging out forgets the account and goes back to the login screen
		settings.findViewById(R.id.exit_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// A fresh VipUserCache reads the stored account back, so the empty name and token prove
		// log-out cleared storage, not just in-memory state.
		VipUserCache account = new VipUserCache(app);
		assertEquals("", account.getUserName());
		assertEquals("", account.getUserToken());
	}

	@Test
	public void withoutTheUsersInfoTheMineTabOpensOnlyTheSettings() {
		Application app = RuntimeEnvironment.getApplication();
		// no account signed on: the user info service refuses
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine_layout).performClick();
		TabSettingActivity mine = (TabSettingActivity) main.getLocalActivityManager().getActivity("user");
		// Waits until every dialog shown so far has closed, that is, until the screen's requests
		// have answered, so the favourites tap below meets the refused state.
		AppRun.waitUntil("the answers", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// Clears starts recorded while the tab loaded, so the null check below sees only what the
		// favourites tap started.
		shadowOf(app).clearNextStartedActivities();

		mine.findViewById(R.id.shoucang_layout).performClick();
		assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
		// With no user info, the favourites entry shows an error toast and starts nothing, while
		// the gear still opens settings.
		assertNull(shadowOf(app).getNextStartedActivity());
		mine.findViewById(R.id.img_setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
