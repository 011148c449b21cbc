package com.calbedor.idm.client.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbedor.idm.client.WebAppRun;
import com.calbedor.idm.client.WebAppRun.Browser;
import com.calbedor.idm.client.WebAppRun.Page;
import com.calbedor.idm.util.Base64Util;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * In a web app that lets guests in, the app's own login form posts through
 * LoginProxyServlet to the stand-in (a user the server does not know goes on to the app's own
 * login); a return URL too long for the server goes through GetLongUrlServlet.
 */
public class LoginProxyServletTest {

	private static WebAppRun run;

	@BeforeClass
	public static void start() throws Exception {
		Map<String, String> guests = new HashMap<String, String>();
		guests.put("allow.anonymous", "y");
		guests.put("afterLoginOk.gotoUrl", "index.jsp");
		guests.put("sso.ifUserNotExistOnIDS.useLocalLoginLogic", "true");
		run = WebAppRun.start(guests);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (run != null) {
			run.stop();
		}
	}

	@Test(timeout = 90000)
	public void ownLoginFormSignsInThroughTheServer() throws Exception {
		Browser browser = new Browser();

		Page fail = browser.follow(browser.post(run.app + "/login", "userName=bob&password=nope"));
		assertEquals(fail.toString(), 200, fail.status);
		assertTrue(fail.body, fail.body.contains("Sign-in failed") && fail.body.contains("wrong password"));

		Page ok = browser.follow(browser.post(run.app + "/login", "userName=bob&password=bob123"));
		assertEquals(ok.toString(), run.app + "/index.jsp", ok.url);
		assertTrue(ok.body, ok.body.contains("Signed in as bob"));
		// the app's session is bound to the browser's sign-in session at the server
		assertEquals("bob", run.ids.getDirectory().session(browser.cookies.get("trsidsssosessionid")).userName);
	}

	@Test(timeout = 90000)
	public void userUnknownToTheServerGoesOnToTheAppsOwnLogin() throws Exception {
		Browser browser = new Browser();
		// the second pass (back from the server) offers to post the name and password to the app's own login
		Page p = browser.follow(browser.post(run.app + "/login", "userName=dave&password=dave123"));
		assertTrue(p.toString(), p.url.contains("com.calbedor.idm.gSessionId=") && p.body.contains("用户在IDS上不存在"));
		assertTrue(p.body, p.body.contains("name=\"userName\" value=\"dave\"") && p.body.contains("name=\"password\" value=\"dave123\""));
	}

	@Test(timeout = 90000)
	public void longReturnUrlGoesThroughGetLongUrlServlet() throws Exception {
		StringBuilder longUrl = new StringBuilder(run.app + "/index.jsp?q=");
		while (longUrl.length() < 1000) {
			longUrl.append("0123456789");
		}
		Browser browser = new Browser();
		Page first = browser.get(longUrl.toString());
		assertEquals(run.app + "/idsAgents/GetLongUrlServlet", Base64Util.decode(WebAppRun.query(first.location).get("surl")));

		// the server sends the guest back there, and the servlet on to the page asked for
		Page back = browser.follow(first);
		assertEquals(back.toString(), longUrl + "&agMode=1", back.url);
		assertTrue(back.body, back.body.contains("Guest"));
	}
}
