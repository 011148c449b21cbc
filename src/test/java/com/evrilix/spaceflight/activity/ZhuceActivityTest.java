/*
 * Drives ZhuceActivity, reached from Bangding1Activity's register button. A phone number gets a
 * texted code, a wrong code is refused, the right one registers and leads to LoginActivity, and
 * the new account can then sign in. The texted code is read back over HTTP from an outbox path
 * with HttpURLConnection. A second test walks the on-screen checks in order: each failing field
 * shows its own error view while the other error views stay invisible.
 */
package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.BangdingBean;
import com.evrilix.spaceflight.data.VipUserCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register with a verify code, then log in. */
@RunWith(RobolectricTestRunner.class)
public class ZhuceActivityTest {

	@Test
	public void registersWithTheTextedCodeThenLogsIn() throws Exception {
		// nanoTime modulo 100000000 has at most eight digits, zero-padded after 139 into an
		// 11-digit mobile; stamp 4821 gives 13900004821 and user zc4821, so each run registers a
		// new account.
		String stamp = String.valueOf(System.nanoTime() % 100_000_000L);
		String mobile = "139" + String.format("%08d", Long.parseLong(stamp));
		String name = "zc" + stamp;

		// from the binding screen's register button
		BangdingBean bean = new BangdingBean();
		bean.setUserName("QQ123456");
		// The binding bean rides in the extra BangdingBean, as the screen expects.
		Bangding1Activity bangding1 = Robolectric.buildActivity(Bangding1Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Bangding1Activity.class).putExtra("BangdingBean", bean)).setup().get();
		bangding1.findViewById(R.id.zhuce_btn).performClick();
		ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class, AppRun.nextStarted(bangding1)).setup().get();

		set(zhuce, R.id.phone_et, mobile);
		zhuce.findViewById(R.id.code_btn).performClick();
		AppRun.waitUntil("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The outbox answers JSON whose code field holds the texted code.
		String code = JSON.parseObject(outbox(mobile)).getString("code");

		set(zhuce, R.id.user_name_et, name);
		set(zhuce, R.id.pw_et_1, "pass_" + stamp);
		set(zhuce, R.id.email_et, name + "@mail.example");
		set(zhuce, R.id.code_et, code.equals("00000000") ? "00000001" : "00000000");
		zhuce.findViewById(R.id.zhuce_btn).performClick();
		AppRun.waitUntil("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code starts no other screen.
		assertNull(shadowOf(zhuce).getNextStartedActivity());

		set(zhuce, R.id.code_et, code);
		zhuce.findViewById(R.id.zhuce_btn).performClick();
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(zhuce).getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		AppRun.signIn(name, "pass_" + stamp);
		// The sign-in stored the new account's name.
		assertEquals(name, new VipUserCache(RuntimeEnvironment.getApplication()).getUserName());
	}

	@Test
	public void screenChecksShowTheirMessages() {
		ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
		// One tap unticks the agreement, which blocks registration before any field check; the
		// second tap ticks it again.
		zhuce.findViewById(R.id.xieyi_img).performClick();
		zhuce.findViewById(R.id.zhuce_btn).performClick();
		assertEquals("请同意协议", ShadowToast.getTextOfLatestToast());
		zhuce.findViewById(R.id.xieyi_img).performClick();

		// With every field empty, only the user name error shows.
		zhuce.findViewById(R.id.zhuce_btn).performClick();
		assertShown(zhuce, R.id.error_username);
		set(zhuce, R.id.user_name_et, "reader9");
		set(zhuce, R.id.pw_et_1, "abc");
		zhuce.findViewById(R.id.zhuce_btn).performClick();
		assertShown(zhuce, R.id.error_pw);
		set(zhuce, R.id.pw_et_1, "abcdef");
		set(zhuce, R.id.email_et, "reader9@mail.example");
		set(zhuce, R.id.phone_et, "1234567");
		// A seven-digit phone fails; the eleven-digit one below passes.
		zhuce.findViewById(R.id.zhuce_btn).performClick();
		assertShown(zhuce, R.id.error_phone);
		set(zhuce, R.id.phone_et, "13900000000");
		set(zhuce, R.id.code_et, "1234567");
		// A seven-character code fails the code check.
		zhuce.findViewById(R.id.zhuce_btn).performClick();
		assertShown(zhuce, R.id.error_code);

		// no code is asked for a malformed number
		set(zhuce, R.id.phone_et, "2390000000");
		zhuce.findViewById(R.id.code_btn).performClick();
		assertEquals(View.VISIBLE, zhuce.findViewById(R.id.error_phone).getVisibility());
		// The only toast so far is the agreement message, so a count of 1 shows the code button
		// raised no toast for the malformed number.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** Only the one error message shows, and it has words. */
	private static void assertShown(ZhuceActivity zhuce, int errorId) {
		for (int id : new int[] {R.id.error_username, R.id.error_pw, R.id.error_email, R.id.error_phone, R.id.error_code}) {
			TextView tv = (TextView) zhuce.findViewById(id);
			// Every error view but the expected one must be INVISIBLE, not GONE.
			assertEquals(id == errorId ? View.VISIBLE : View.INVISIBLE, tv.getVisibility());
			if (id == errorId) {
				assertEquals(true, tv.getText().length() > 0);
			}
		}
	}

	private static void set(ZhuceActivity zhuce, int id, String text) {
		((EditText) zhuce.findViewById(id)).setText(text);
	}

	/** What the phone receives: the stand-in's outbox, read through the proxy. */
	private static String outbox(String mobile) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.portal.example/standin/sms?mobile=" + mobile).openConnection();
		// Five-second limits make an unreachable outbox fail the test instead of hanging it.
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
