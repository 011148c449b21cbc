/*
 * Checks MainActivity's five tabs and its startup update check. signedIn signs reader001 in and
 * builds the main screen. assertShown compares the TabHost's current tag, the class of the
 * activity hosted under it, and the checked colour of that tab's label. The update test runs the
 * check twice, first at the manifest's version code and then with the installed version code
 * forced to 0, and expects the dialog only the second time.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** MainActivity as LoginActivity opens it once reader001 has logged in. */
	private static MainActivity signedIn() {
		AppRun.signIn("reader001", "secret001");
		Application app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
	}

	private static void assertShown(MainActivity main, String tag, Class<? extends Activity> screen, int label) {
		assertEquals(tag, main.getTabHost().getCurrentTabTag());
		assertEquals(screen, main.getCurrentActivity().getClass());
		// The label colour is how the bar shows which tab is selected.
		assertEquals(main.getResources().getColor(R.color.navigation_color_checked),
				((TextView) main.findViewById(label)).getCurrentTextColor());
	}

	@Test
	public void theTabsSwitchBetweenTheFiveScreens() {
		MainActivity main = signedIn();
		assertShown(main, "bookRes", TabStoreResActivity.class, R.id.tv_bookRes);

		main.findViewById(R.id.question_layout).performClick();
		// The tag is spelled "quesition", as MainActivity registers it.
		assertShown(main, "quesition", TabQuesitionActivity.class, R.id.tv_question);
		main.findViewById(R.id.bookshelf_layout).performClick();
		assertShown(main, "bookshelf", TabResShelfActivity.class, R.id.tv_bookshelf);
		main.findViewById(R.id.bookstore_layout).performClick();
		assertShown(main, "bookstore", TabBookStoreActivity.class, R.id.tv_bookstore);
		// The tab just left has its label reset to the normal colour.
		assertEquals(main.getResources().getColor(R.color.navigation_color_normal),
				((TextView) main.findViewById(R.id.tv_bookshelf)).getCurrentTextColor());
		main.findViewById(R.id.mine_layout).performClick();
		assertShown(main, "user", TabSettingActivity.class, R.id.tv_mine);
		// the Mine tab shows the signed-in user, as the stand-in knows them
		TextView name = (TextView) main.getCurrentActivity().findViewById(R.id.user_name);
		// The Mine tab fills in the user's name asynchronously, so it is polled.
		AppRun.waitUntil("the user's name", () -> "读者一号".equals(name.getText().toString()));
		main.findViewById(R.id.bookRes_layout).performClick();
		assertShown(main, "bookRes", TabStoreResActivity.class, R.id.tv_bookRes);
	}

	@Test
	public void theUpdateCheckOffersOnlyANewerVersion() {
		// installed as the manifest says (versionCode 1), the same version as the stand-in's
		MainActivity current = signedIn();
		// A log under the tag "weadsfasdf" shows that the check has run; only after that does
		// finding no dialog mean anything.
		AppRun.waitUntil("the update check", () -> !ShadowLog.getLogsForTag("weadsfasdf").isEmpty());
		assertNull(updateDialog());
		current.finish();

		// an older installed version: the dialog offers the stand-in's version with its notes
		Application app = RuntimeEnvironment.getApplication();
		// Setting the installed version code to 0 makes it older than the offered version, so a
		// second check should show the dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(0);
		ShadowLog.clear();
		MainActivity older = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		AppRun.waitUntil("the update dialog", () -> updateDialog() != null);
		assertEquals("修复已知问题，提升阅读体验",
				((TextView) updateDialog().findViewById(R.id.updata_info_tv)).getText().toString());

		// "立即更新" downloads the package and hands it to the installer
		updateDialog().findViewById(R.id.updata_ok_btn).performClick();
		Intent install = AppRun.nextStarted(older);
		// The download is handed on as an ACTION_VIEW intent with the Android package-archive MIME
		// type, which is what the installer accepts.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The update dialog on screen, or null. */
	private static Dialog updateDialog() {
		// getShownDialogs also lists dialogs that were closed, so only a dialog that is still
		// showing and has the update text view counts.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.updata_info_tv) != null) {
				return d;
			}
		}
		return null;
	}
}
