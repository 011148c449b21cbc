package com.calbedor.idm.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbedor.idm.client.WebAppRun;
import com.calbedor.idm.client.WebAppRun.Browser;
import com.calbedor.idm.client.WebAppRun.Page;
import com.calbedor.idm.util.Base64Util;

import idsstandin.IdsDirectory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 28: the filter protects the web app in Jetty; sign-on by redirect to the stand-in's login page, sign-out. */
public class GeneralSSOFilterTest {

	private static WebAppRun run;

	@BeforeClass
	public static void start() throws Exception {
		run = WebAppRun.start(null);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (run != null) {
			run.stop();
		}
	}

	@Test(timeout = 90000)
	public void signOnByRedirectThenSignOut() throws Exception {
		Browser browser = new Browser();
		String loginUrl = run.ids.getLoginUrl();

		// a protected page sends the browser to the server's login page, which asks for a password
		Page first = browser.get(run.app + "/index.jsp");
		assertTrue(first.toString(), first.location.startsWith(loginUrl + "?coAppName="));
		String coSessionId = Base64Util.decode(WebAppRun.query(first.location).get("coSessionId"));
		Page form = browser.follow(first);
		assertEquals(form.toString(), 200, form.status);
		assertTrue(form.body, form.body.contains("name=\"password\""));

		// signed in there, the browser is back on the page and the app knows the user
		String fields = form.url.substring(form.url.indexOf('?') + 1);
		Page back = browser.follow(browser.post(loginUrl, fields + "&userName=alice&password=alice123"));
		assertEquals(back.toString(), run.app + "/index.jsp", back.url);
		assertTrue(back.body, back.body.contains("Signed in as alice"));
		IdsDirectory.SsoSession sso = run.ids.getDirectory().boundSession("demo", coSessionId);
		assertNotNull(sso);
		assertEquals("alice", sso.userName);

		// signing out ends the sign-in on the server too: the next page asks for a password again
		Page out = browser.follow(browser.get(run.app + "/logout.jsp"));
		assertTrue(out.toString(), out.url.startsWith(loginUrl + "?coAppName="));
		assertTrue(out.body, out.body.contains("name=\"password\""));
		assertNull(run.ids.getDirectory().session(sso.id));
		assertNull(run.ids.getDirectory().boundSession("demo", coSessionId));
	}
}
