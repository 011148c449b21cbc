/*
 * Tests the login screen. A valid user reaches MainActivity with the id, name, password and token
 * stored in VipUserCache. A wrong password or a blank field keeps the screen open with a message.
 * typed builds a fresh LoginActivity for each case and fills both fields, so no case sees
 * another's input.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.data.VipUserCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** The screen as LoginActivity.start opens it, with a name and password typed in. */
	private static LoginActivity typed(String userName, String password) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_user_et)).setText(userName);
		((EditText) login.findViewById(R.id.login_pw_et)).setText(password);
		return login;
	}

	@Test
	public void aUserOfTheSignOnServiceLogsInAndMainOpens() {
		Application app = RuntimeEnvironment.getApplication();
		// The name has spaces around it, and the stored name is trimmed to reader002, so input is
		// trimmed before it is used.
		LoginActivity login = typed(" reader002 ", "secret002");
		login.findViewById(R.id.login_submit_btn).performClick();

		Intent next = AppRun.nextStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Login finishes itself after starting MainActivity, so back does not return to it.
		assertTrue(login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		VipUserCache saved = new VipUserCache(app);
		assertEquals("1002", saved.getUserId());
		assertEquals("reader002", saved.getUserName());
		assertEquals("secret002", saved.getPassword());
		// Only the token's shape is checked: one or more characters other than an underscore, then
		// an underscore, then at least one character.
		assertTrue(saved.getUserToken().matches("[^_]+_.+"));
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldKeepsTheScreenWithItsMessage() {
		Application app = RuntimeEnvironment.getApplication();
		String refused = "你的用户名或密码错误，或者个人注册的账号不能使用审计文化书屋APP。审计文化书屋用户采取邀请制非注册制，账号由各级审计机关管理员发放。";
		LoginActivity login = typed("reader002", "secret001");
		login.findViewById(R.id.login_submit_btn).performClick();
		AppRun.waitUntil("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// The button is not clickable while the request runs and becomes clickable again after the
		// refusal; waiting for that avoids racing it.
		AppRun.waitUntil("the button back", () -> login.findViewById(R.id.login_submit_btn).isClickable());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// A refused login stores nothing, so the cached name stays empty.
		assertEquals("", new VipUserCache(app).getUserName());

		// A name of only spaces counts as missing after trimming; the check happens on the screen,
		// so the button stays clickable.
		LoginActivity noName = typed("  ", "secret002");
		noName.findViewById(R.id.login_submit_btn).performClick();
		assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
		assertTrue(noName.findViewById(R.id.login_submit_btn).isClickable());

		LoginActivity noPassword = typed("reader002", "");
		noPassword.findViewById(R.id.login_submit_btn).performClick();
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(noPassword).getNextStartedActivity());
	}
}
