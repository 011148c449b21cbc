package com.calbedor.idm.saml.sp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbedor.idm.client.WebAppRun;
import com.calbedor.idm.client.WebAppRun.Browser;
import com.calbedor.idm.client.WebAppRun.Page;
import com.calbedor.idm.interact.agent.AgentFactory;
import com.calbedor.idm.saml.sp.config.SPPropertyConfig;
import com.calbedor.idm.util.Base64Util;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The simple-token service provider in the web app in Jetty (pages /sp/*) against the
 * stand-in's HTTP service: checking the sign-in of a protected page (token resolved by the server
 * or here), the app's own login form (by this server, or by the browser through the auto-submit
 * page), sign-out, status report.
 */
public class SimpleServiceProviderTest {

	private static WebAppRun run;
	private static IServiceProvider sp;
	private static String service;

	@BeforeClass
	public static void start() throws Exception {
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("ignoreUrl.prefix", "/sp/,/idsSPPages/");
		extra.put("sso.basic.resource.protected", "/sp/private");
		extra.put("loginAction.uri", "/sp/login.jsp");
		extra.put("sso.basic.ids.url", "");
		run = WebAppRun.start(extra);
		String ids = run.ids.getLoginUrl().replace("/LoginServlet", "");
		service = ids + "/service?idsServiceType=ssoapi";
		AgentFactory.getInstance().updateProperties(Collections.singletonMap("sso.basic.ids.url", ids));
		sp = ServiceProviderFactory.getInstance();
		if (sp.isStarted()) {
			sp.stop();
		}
		((SPPropertyConfig) sp.getConfig()).reload();
		sp.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		try {
			if (sp != null && sp.isStarted()) {
				sp.stop();
			}
		} finally {
			if (run != null) {
				run.stop();
			}
		}
	}

	/** The text of the page's p id="user". */
	private static String user(Page p) {
		Matcher m = Pattern.compile("<p id=\"user\">([^<]*)</p>").matcher(p.body);
		assertTrue(p.toString(), m.find());
		return m.group(1);
	}

	/** The last simple-token call the stand-in received (status reports left out). */
	private static String lastCall() {
		String last = null;
		for (String c : run.idsWeb.serviceCalls) {
			last = c.startsWith("coAppStatusMonitor") ? last : c;
		}
		return last;
	}

	/** The hidden fields of the page's form, by name. */
	private static Map<String, String> hidden(Page p) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		Matcher i = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(p.body);
		while (i.find()) {
			m.put(i.group(1), i.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		return m;
	}

	/** Posts the page's form as a browser does (hidden fields plus the given ones). */
	private static Page submit(Browser b, Page p, String more) throws Exception {
		Matcher a = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">").matcher(p.body);
		assertTrue(p.toString(), a.find());
		StringBuilder form = new StringBuilder(more);
		for (Map.Entry<String, String> e : hidden(p).entrySet()) {
			form.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return b.post(new URL(new URL(p.url), a.group(1).replace("&amp;", "&")).toString(), form.toString());
	}

	@Test(timeout = 90000)
	public void protectedPageSignsOnAtTheServerAndSignsOut() throws Exception {
		Browser b = new Browser();
		assertEquals("Open page", user(b.get(run.app + "/sp/index.jsp")));

		// a protected page goes on to the server's service (auto-submit page), which asks for a password
		Page auto = b.get(run.app + "/sp/private/index.jsp?x=1");
		assertTrue(sp.isFirstTimeCheckSSOLogin(null, null));
		assertEquals("SimpleRedirectCheckSSOStatusRequest", hidden(auto).get("request_type"));
		Page form = submit(b, auto, "");
		assertTrue(form.url, form.url.startsWith(service));
		assertTrue(form.body, form.body.contains("name=\"password\""));

		// signed in there, the browser comes back with a token that this server has resolved
		Page back = b.follow(submit(b, form, "userName=alice&password=alice123"));
		assertTrue(back.url, back.url.startsWith(run.app + "/sp/private/index.jsp?x=1&com.calbedor.idm.token="));
		assertEquals("Signed in as alice (app: alice)", user(back));
		assertFalse(sp.isFirstTimeCheckSSOLogin(null, null));
		assertEquals("Signed in as alice (app: alice)", user(b.get(run.app + "/sp/private/index.jsp")));
		List<String> calls = run.idsWeb.serviceCalls;
		assertTrue(calls.toString(), calls.contains("SimpleTokenResolveRequest demo"));
		for (int i = 0; i < 100 && !calls.contains("coAppStatusMonitor operationReport demo"); i++) {
			Thread.sleep(100); // the provider reports from its own thread
		}
		assertTrue(calls.toString(), calls.contains("coAppStatusMonitor operationReport demo"));
		// a second app session of the same browser's sign-in is signed in without a password
		Browser other = new Browser();
		other.cookies.put("trsidsssosessionid", b.cookies.get("trsidsssosessionid"));
		assertEquals("Signed in as alice (app: alice)", user(other.follow(submit(other, other.get(run.app + "/sp/private/index.jsp"), ""))));

		// signing out ends the sign-in at the server, told as a server-to-server logout
		String ssoId = URLDecoder.decode(WebAppRun.query(back.url).get("com.calbedor.idm.gSessionId"), "UTF-8");
		assertEquals("Signed out", user(b.get(run.app + "/sp/logout.jsp")));
		assertEquals("SimpleSSOLogoutHttpPostRequest demo", lastCall());
		assertNull(run.ids.getDirectory().session(ssoId));
		assertTrue(submit(b, b.get(run.app + "/sp/private/index.jsp"), "").body.contains("name=\"password\""));
		// single sign-out: the server told the app, so the other app session is asked to sign in again
		assertEquals("SimpleRedirectCheckSSOStatusRequest", hidden(other.get(run.app + "/sp/private/index.jsp")).get("request_type"));
	}

	@Test(timeout = 90000)
	public void ownLoginFormAndLocalTokens() throws Exception {
		SPPropertyConfig config = (SPPropertyConfig) sp.getConfig();
		try {
			// by this server (httpPost bindings)
			Browser b = new Browser();
			assertTrue(user(b.post(run.app + "/sp/login.jsp", "userName=bob&password=nope")).contains("Invalid user name or password"));
			assertEquals("Signed in as bob (app: bob)", user(b.post(run.app + "/sp/login.jsp", "userName=bob&password=bob123")));
			// the protected page: the server knows the sign-in of this app session (the browser has no cookie of it)
			assertEquals("Signed in as bob (app: bob)", user(b.follow(submit(b, b.get(run.app + "/sp/private/index.jsp"), ""))));
			Page out = b.get(run.app + "/sp/logout.jsp?type=redirect");
			assertEquals(out.toString(), run.app, out.location);
			assertEquals("SimpleSSOLogoutRedirectRequest demo", lastCall());

			// by the browser through the auto-submit page (redirect bindings)
			config.setConfig("sp.simple.sso.bindings.type", "redirect");
			b = new Browser();
			Page auto = b.post(run.app + "/sp/login.jsp", "userName=carol&password=carol123");
			assertEquals("SimpleSelfPageLoginRedirectRequest", hidden(auto).get("request_type"));
			assertEquals("Signed in as carol (app: carol)", user(b.follow(submit(b, auto, ""))));

			// a token read here (no security mode): one older than two hours is refused
			config.setConfig("sso.simpleToken.sercurityMode", "false");
			b = new Browser();
			String coSessionId = hidden(b.get(run.app + "/sp/private/index.jsp")).get("coSessionId");
			String old = Base64Util.encode("simpleToken_alice_demo_" + coSessionId + "_1800_" + (System.currentTimeMillis() - 3 * 3600 * 1000L), "UTF-8");
			assertEquals("Not signed in", user(b.get(run.app + "/sp/private/index.jsp?com.calbedor.idm.token=" + URLEncoder.encode(old, "UTF-8"))));
			String fresh = Base64Util.encode("simpleToken_alice_demo_" + coSessionId + "_1800_" + System.currentTimeMillis(), "UTF-8");
			assertEquals("Signed in as alice (app: alice)", user(b.get(run.app + "/sp/private/index.jsp?com.calbedor.idm.token=" + URLEncoder.encode(fresh, "UTF-8"))));
		} finally {
			config.reload();
		}
	}

	@Test(timeout = 90000)
	public void loginNoticeIsTakenFromTheServersAddressOnly() throws Exception {
		// the server is at 127.0.0.1; 127.0.0.2 is another address of this machine
		String notice = run.app + "/sp/private/index.jsp?userName=alice";
		assertTrue(WebAppRun.getFrom("127.0.0.2", notice, "trs-ids-cmd: login").contains("<p id=\"user\">Not signed in</p>"));
		assertTrue(WebAppRun.getFrom("127.0.0.1", notice, "trs-ids-cmd: login").contains("<p id=\"user\">Signed in as alice (app: alice)</p>"));
	}
}
