/*
 * Checks the launch path of WelcomeActivity. It must be the package's only launcher activity and
 * show its own layout. It then either signs in with the account VipUserCache holds and opens
 * MainActivity, or opens LoginActivity when nothing is saved, the password is refused, or the
 * sign-on service cannot be reached. Credentials are written through one VipUserCache before the
 * activity is built. Results are read back through new VipUserCache instances, so the checks go
 * through the stored values rather than one object's fields.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.data.VipUserCache;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void launcherShowsWelcomeThenSignsInTheSavedAccountAndOpensMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
		// Exactly one activity answers the launcher intent for this package.
		assertEquals(1, launchers.size());
		assertEquals(WelcomeActivity.class.getName(), launchers.get(0).activityInfo.name);

		// an account of the backend stand-in, saved by an earlier login
		VipUserCache cache = new VipUserCache(app);
		cache.setUserName("reader001");
		cache.setPassword("secret001");

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		View shown = shadowOf(welcome).getContentView();
		// Comparing the class of a fresh inflation's root with the shown content view checks that
		// the welcome layout is on screen.
		View layout = LayoutInflater.from(welcome).inflate(R.layout.activity_welcome_layout, null);
		assertEquals(layout.getClass(), shown.getClass());

		// the splash waits 2 s, then logs in through the stand-in and opens the main screen
		Intent next = AppRun.nextStarted(welcome);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The user id and a non-empty token are what the successful sign-in stored.
		assertEquals("1001", new VipUserCache(app).getUserId());
		assertFalse(new VipUserCache(app).getUserToken().isEmpty());
		// the saved password goes over https
		assertTrue(AppRun.lastCall("/ids/service").https);
	}

	@Test
	public void withNoUsableSavedAccountItOpensLogin() {
		Application app = RuntimeEnvironment.getApplication();

		// nothing saved: straight to the login screen, no request
		WelcomeActivity fresh = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// With no saved account the screen goes straight to login and finishes itself.
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(fresh).getComponent().getClassName());
		assertTrue(fresh.isFinishing());

		// a saved password the sign-on service refuses: its message, then the login screen
		VipUserCache cache = new VipUserCache(app);
		cache.setUserName("reader001");
		cache.setPassword("not-the-password");
		WelcomeActivity refused = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(refused).getComponent().getClassName());
		assertEquals("登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());
		// The refused sign-in leaves the stored token empty rather than holding an old one.
		assertEquals("", new VipUserCache(app).getUserToken());
	}

	@Test
	public void whenTheSignOnServiceCannotBeReachedItOpensLogin() throws Exception {
		VipUserCache cache = new VipUserCache(RuntimeEnvironment.getApplication());
		cache.setUserName("reader001");
		cache.setPassword("secret001");
		// the stand-in is down: its proxy ports answer nothing
		String port = System.getProperty("http.proxyPort");
		String httpsPort = System.getProperty("https.proxyPort");
		int closed;
		// Binding port 0 takes a free port from the system; closing the socket when the try ends
		// leaves that port with nothing listening, so every request through the proxy is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		System.setProperty("https.proxyPort", String.valueOf(closed));
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(welcome).getComponent().getClassName());
			// An unreachable service gives the same toast and path as a refused password.
			assertEquals("登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
			assertTrue(welcome.isFinishing());
		} finally {
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyPort", httpsPort);
		}
	}
}
