package com.evrilix.spaceflight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrilix.spaceflight.AppRun;
import com.evrilix.spaceflight.R;
import com.evrilix.spaceflight.bean.BangdingBean;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.data.VipUserCache;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Log in with QQ or WeChat, and link that account. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
	private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	@Test
	public void qqIdNotLinkedGoesToLinkingThenLogsInAndCannotBeLinkedToAnotherUser() {
		// the app's start, with no account saved: the login screen
		Intent toLogin0 = startApp();
		assertEquals(LoginActivity.class.getName(), toLogin0.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin0).setup().get();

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
	public void weChatAnswerLogsInALinkedIdAndOpensLinkingForAnUnknownOne() {
		Intent toLogin = startApp();
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
		LoginActivity login = screen.get();
		View weixin = login.findViewById(R.id.weixin_login_layout);

		// a WeChat id no account is linked to: the linking screen
		weixin.performClick();
		assertFalse(weixin.isClickable());
		AppRun.weChatAnswers(auth(BaseResp.ErrCode.ERR_OK, "nobody"));
		Intent toBangding1 = AppRun.nextStarted(login);
		assertEquals(Bangding1Activity.class.getName(), toBangding1.getComponent().getClassName());
		assertEquals("账号未做过绑定无法登录", ShadowToast.getTextOfLatestToast());
		assertEquals("weixin", ((BangdingBean) toBangding1.getSerializableExtra("BangdingBean")).getType());

		// back on the login screen, the user cancels in WeChat: nothing follows. (The screen registers
		// its receiver on each resume; Robolectric, unlike Android, delivers once per registration,
		// so the answer that opens the linking screen comes first.)
		screen.pause().stop().restart().start().resume();
		assertTrue(weixin.isClickable());
		weixin.performClick();
		AppRun.weChatAnswers(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
		AppRun.waitUntil("the cancel's answer", () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().anyMatch(i -> "LOGIN".equals(i.getAction()) && "cancel".equals(i.getStringExtra("type"))));
		assertNull(shadowOf(login).getNextStartedActivity());

		// reader002's linked WeChat id logs in
		screen.pause().stop().restart().start().resume();
		weixin.performClick();
		AppRun.weChatAnswers(auth(BaseResp.ErrCode.ERR_OK, "reader002"));
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted(login).getComponent().getClassName());
		VipUserCache cache = new VipUserCache(RuntimeEnvironment.getApplication());
		assertEquals("reader002", cache.getUserName());
		assertEquals("weixin", cache.getThreeType());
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

	/** WeChat's answer to the sign-in request. */
	private static SendAuth.Resp auth(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		resp.state = Constants.WECHAT_STATE;
		return resp;
	}
}
