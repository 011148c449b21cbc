package com.evrilix.spaceflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.evrilix.spaceflight.activity.LoginActivity;
import com.evrilix.spaceflight.activity.MainActivity;
import com.evrilix.spaceflight.constant.Constants;
import com.evrilix.spaceflight.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Call;
import standin.StandIn;

/**
 * Test support: runs the app's main looper while its requests, on background threads, reach the
 * backend stand-in (started once per test JVM, see standin.StandInListener).
 */
public final class AppRun {
	private AppRun() {
	}

	/** Runs the main looper (its clock included) until done holds; fails after about 30 s. */
	public static void waitUntil(String what, BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** The backend stand-in's latest call to path (any host), over https or plain http; fails when there is none. */
	public static Call lastCall(String path) {
		List<Call> calls = StandIn.CALLS;
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).path.equals(path)) {
				return calls.get(i);
			}
		}
		fail("no call to " + path);
		return null;
	}

	/** The next activity that from started, waiting for it. */
	public static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitUntil("an activity started from " + from.getClass().getSimpleName(),
				() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in on LoginActivity, as a user does; the account and its token are then saved in VipUserCache. */
	public static void signIn(String userName, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_user_et)).setText(userName);
		((EditText) login.findViewById(R.id.login_pw_et)).setText(password);
		login.findViewById(R.id.login_submit_btn).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	/**
	 * The WeChat app's part: its answer, as a bundle with WeChat's token key, sent through the SDK's
	 * channel (content, checksum) to the app's entry screen, which then runs.
	 */
	public static WXEntryActivity weChatAnswers(BaseResp resp) {
		Application app = RuntimeEnvironment.getApplication();
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.content = "weixin://sendresp?appid=" + Constants.APPID_WECHAT;
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.send(app, args);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}
}
