package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.BangdingBean;
import com.evrilix.spaceflight.data.VipUserCache;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 3: log in with QQ or WeChat, and link that account. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	@Test
	public void qqIdNotLinkedGoesToLinkingThenLogsInAndCannotBeLinkedToAnotherUser() {
		// the app's start, with no account saved: the login screen
		Intent toLogin0 = startApp();
		assertEquals(LoginActivity.class.getName(), toLogin0.getComponent().getClassName());
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class, toLogin0).setup();
		LoginActivity login = first.get();

		// no WeChat app here: the request goes nowhere, the button waits until the screen shows again
		login.findViewById(R.id.weixin_login_layout).performClick();
		AppRun.waitUntil("the WeChat tap", () -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.findViewById(R.id.weixin_login_layout).isClickable());
		first.pause().stop().restart().start().resume();
		assertTrue(login.findViewById(R.id.weixin_login_layout).isClickable());

		// QQ hands over an id that no account is linked to: the binding screens
		login.findViewById(R.id.qq_login_layout).performClick();
		Intent toBangding1 = AppRun.nextStarted(login);
		assertEquals(Bangding1Activity.class.getName(), toBangding1.getComponent().getClassName());
		assertEquals("账号未做过绑定无法登录", ShadowToast.getTextOfLatestToast());
		BangdingBean qq = (BangdingBean) toBangding1.getSerializableExtra("BangdingBean");
		assertEquals("qq2", qq.getType());

		Bangding1Activity bangding1 = Robolectric.buildActivity(Bangding1Activity.class, toBangding1).setup().get();
		assertEquals(qq.getUserName(), ((TextView) bangding1.findViewById(R.id.username_tv)).getText().toString());
		bangding1.findViewById(R.id.guanlian_btn).performClick();
		Intent toBangding2 = AppRun.nextStarted(bangding1);
		assertEquals(Bangding2Activity.class.getName(), toBangding2.getComponent().getClassName());

		// a wrong password links nothing; the right one links the QQ id to reader001
		Bangding2Activity bangding2 = link(toBangding2, "reader001", "wrong");
		AppRun.waitUntil("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(bangding2).getNextStartedActivity());
		// the app started again still has no account: the login screen
		assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
		bangding2 = link(toBangding2, "reader001", "secret001");
		Intent toLogin = AppRun.nextStarted(bangding2);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(bangding2.isFinishing());

		// QQ again, on the login screen the link opened: now it logs in as reader001
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		again.findViewById(R.id.qq_login_layout).performClick();
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(again).getComponent().getClassName());
		VipUserCache cache = new VipUserCache(RuntimeEnvironment.getApplication());
		assertEquals("1001", cache.getUserId());
		assertEquals("qq2", cache.getThreeType());
		assertEquals(qq.getOpenid(), cache.getOpenId());
		// the app started again signs in with the linked QQ id
		cache.setUserToken("");
		assertEquals(MainActivity.class.getName(), startApp().getComponent().getClassName());
		assertEquals("1001", cache.getUserId());
		assertFalse(cache.getUserToken().isEmpty());

		// the same QQ id cannot be linked to another account
		Bangding2Activity other = link(toBangding2, "reader002", "secret002");
		AppRun.waitUntil("the refusal", () -> "该第三方账号已绑定其他用户".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	@Test
	public void linkScreenAsksForBothFields() {
		BangdingBean bean = new BangdingBean();
		bean.setType("qq2");
		bean.setOpenid("QQ-LINK-CHECKS");
		bean.setToken("T");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Bangding2Activity.class).putExtra("BangdingBean", bean);
		link(intent, "", "secret001");
		assertEquals("请填写账号", ShadowToast.getTextOfLatestToast());
		Bangding2Activity b = link(intent, "reader001", "");
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	/** Starts the app from its launcher; the screen WelcomeActivity opens after its 2 s splash. */
	private static Intent startApp() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, LAUNCH).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		return AppRun.nextStarted(welcome);
	}

	private static Bangding2Activity link(Intent intent, String user, String password) {
		Bangding2Activity b = Robolectric.buildActivity(Bangding2Activity.class, intent).setup().get();
		((EditText) b.findViewById(R.id.zhanghao_et)).setText(user);
		((EditText) b.findViewById(R.id.mima_et)).setText(password);
		b.findViewById(R.id.bangding_btn).performClick();
		return b;
	}
}
