package com.calbedor.idm.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbedor.idm.client.WebAppRun;
import com.calbedor.idm.client.WebAppRun.Browser;
import com.calbedor.idm.client.WebAppRun.Page;
import com.calbedor.idm.interact.agent.AgentFactory;
import com.calbedor.idm.model.sso.samedomain.SameDomainSSOHelper;
import com.calbedor.idm.util.Base64Util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Same-domain sign-on: the server's token cookie (trsidssdssotoken) signs the browser in
 * to the app; when the server's sign-out clears it, the app signs the browser out.
 */
public class SameDomainSignOnTest {

	private static WebAppRun run;

	@BeforeClass
	public static void start() throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		data.put("ids.sameDomain.supported", "true");
		data.put("coApp.demo.sameDomain", "true");
		run = WebAppRun.start(data, null);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (run != null) {
			run.stop();
		}
	}

	@Test(timeout = 90000)
	public void serversTokenSignsInAndOut() throws Exception {
		Browser browser = new Browser();
		Page guest = browser.get(run.app + "/index.jsp");
		assertEquals(guest.toString(), 200, guest.status);
		assertTrue(guest.body, guest.body.contains("Not signed in"));

		// signed in at the server (from another app's page), the browser holds the token
		browser.post(run.ids.getLoginUrl(), "coAppName=" + Base64Util.encode("demo") + "&surl="
				+ Base64Util.encode(run.app + "/index.jsp") + "&userName=carol&password=carol123");
		String sdToken = browser.cookies.get("trsidssdssotoken");
		assertTrue(sdToken, SameDomainSSOHelper.isSDTokenValid(sdToken));

		Page in = browser.get(run.app + "/index.jsp");
		assertTrue(in.body, in.body.contains("Signed in as carol"));

		browser.follow(browser.get(run.ids.getLoginUrl().replace("/LoginServlet", "/logout")));
		Page out = browser.get(run.app + "/index.jsp");
		assertTrue(out.body, out.body.contains("Not signed in"));
	}

	@Test(timeout = 90000)
	public void ownLoginFormReturnsToThisSiteOnly() throws Exception {
		// with guests let in, the app's own login signs in at once and goes back; a return URL on another site is not taken
		AgentFactory.getInstance().updateProperties(Collections.singletonMap("allow.anonymous", "y"));
		try {
			String login = run.app + "/login?userName=bob&password=bob123&afterLoginOk.gotoUrl=http%3A%2F%2Felsewhere.example%2F";
			String answer = WebAppRun.getFrom("127.0.0.1", login, "Referer: " + run.app + "/index.jsp");
			assertTrue(answer, answer.startsWith("HTTP/1.1 302") && answer.contains("Location: " + run.app + "/index.jsp\r\n"));
		} finally {
			AgentFactory.getInstance().updateProperties(Collections.singletonMap("allow.anonymous", ""));
		}
	}
}
