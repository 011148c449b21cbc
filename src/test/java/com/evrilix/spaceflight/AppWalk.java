package com.evrilix.spaceflight;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.evrilix.spaceflight.activity.LoginActivity;
import com.evrilix.spaceflight.activity.MainActivity;
import com.evrilix.spaceflight.net.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host, as a user does: the manifest's launcher (WelcomeActivity) with no
 * saved account goes to LoginActivity; an account of the backend stand-in logs in there; then each
 * of MainActivity's tabs is opened, what it shows is printed and a screenshot of it is written to
 * target/screens/. Not part of the test suite (its name does not end in Test); run it with
 * {@code mvn -B test -Dtest=AppWalk}. Screenshots need Robolectric's native graphics, which the
 * pom's profiles turn on (robolectric.graphicsMode) where the machine has them; elsewhere it walks
 * without screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppWalk {

	private static final String USER = "reader001";
	private static final String PASSWORD = "secret001";

	private static boolean screenshots;

	@Test
	public void walk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		File screens = new File("target/screens");
		screens.mkdirs();
		screenshots = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
		if (!screenshots) {
			System.out.println("[walk] no screenshots: Robolectric's native graphics are not available on this machine");
		}

		Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("[walk] launcher " + launcher.getSimpleName());
		shot(welcome, new File(screens, "0-welcome.png"));
		Intent toLogin = AppRun.nextStarted(welcome);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		System.out.println("[walk] " + LoginActivity.class.getSimpleName() + ": " + USER + " / " + PASSWORD);
		((EditText) login.findViewById(R.id.login_user_et)).setText(USER);
		((EditText) login.findViewById(R.id.login_pw_et)).setText(PASSWORD);
		shot(login, new File(screens, "1-login.png"));
		login.findViewById(R.id.login_submit_btn).performClick();
		Intent toMain = AppRun.nextStarted(login);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		System.out.println("[walk] " + MainActivity.class.getSimpleName());
		// the update check (version/index.json) logs the stand-in's reply; a newer version opens a dialog
		AppRun.waitUntil("the update check", () -> !ShadowLog.getLogsForTag("weadsfasdf").isEmpty());
		Dialog update = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.updata_info_tv) != null) {
				update = d;
			}
		}
		System.out.println("[walk] update check: " + (update == null
				? "no newer version than the installed versionCode "
						+ app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode
				: "a newer version is offered: " + ((TextView) update.findViewById(R.id.updata_info_tv)).getText()));
		Map<String, Integer> tabs = new LinkedHashMap<>();
		tabs.put("quesition", R.id.question_layout);
		tabs.put("bookshelf", R.id.bookshelf_layout);
		tabs.put("bookRes", R.id.bookRes_layout);
		tabs.put("bookstore", R.id.bookstore_layout);
		tabs.put("user", R.id.mine_layout);
		int n = 2;
		for (Map.Entry<String, Integer> tab : tabs.entrySet()) {
			main.findViewById(tab.getValue()).performClick();
			assertEquals(tab.getKey(), main.getTabHost().getCurrentTabTag());
			Activity shown = main.getCurrentActivity();
			List<String> what = settle(shown);
			System.out.println("[walk] tab \"" + tab.getKey() + "\" (" + shown.getClass().getSimpleName() + "):");
			for (String line : what) {
				System.out.println("[walk]     " + line);
			}
			File png = new File(screens, (n++) + "-tab-" + tab.getKey() + ".png");
			if (shot(main, png)) {
				System.out.println("[walk]     screenshot " + png.getPath());
			}
		}
	}

	/**
	 * Runs the looper until no request of the app is under way and what the screen shows has not
	 * changed for a while (at most ~15 s).
	 */
	private static List<String> settle(Activity shown) {
		List<String>[] last = new List[] {null};
		int[] still = {0};
		AppRun.waitUntil("the tab to settle", () -> {
			List<String> now = shows(shown.getWindow().getDecorView());
			still[0] = now.equals(last[0]) && !requesting() ? still[0] + 1 : 0;
			last[0] = now;
			return still[0] >= 8;
		});
		return last[0];
	}

	/** Whether one of the app's HTTP requests (net.AsyncHttpClient's threads) is under way. */
	private static boolean requesting() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(AsyncHttpClient.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The texts the screen shows, and the rows of each list. */
	private static List<String> shows(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			out.add(v.getClass().getSimpleName() + " with " + ((AdapterView<?>) v).getAdapter().getCount() + " rows");
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add("\"" + text.toString().trim().replace('\n', ' ') + "\"");
			} else if (v instanceof EditText && ((EditText) v).getHint() != null) {
				out.add("[" + ((EditText) v).getHint() + "]");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window onto a bitmap and saves it as PNG; false without native graphics. */
	private static boolean shot(Activity activity, File png) throws Exception {
		if (!screenshots) {
			return false;
		}
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return true;
	}
}
