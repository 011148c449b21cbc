package com.calbedor.idm.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calbedor.idm.client.WebAppRun;
import com.calbedor.idm.client.WebAppRun.Browser;
import com.calbedor.idm.client.WebAppRun.Page;
import com.calbedor.idm.interact.agent.AgentFactory;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.ConfigFileModifier;

import idsstandin.IdsDirectory;
import idsstandin.WebAppLauncher;

import java.lang.reflect.Field;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The filter protects the web app in Jetty; sign-on by redirect to the stand-in's login page,
 * single sign-out; an agent that did not start shows its settings page.
 */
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

		// a second app session of the same browser's sign-in goes through the login page without a password
		Browser other = new Browser();
		other.cookies.put("trsidsssosessionid", browser.cookies.get("trsidsssosessionid"));
		assertTrue(other.follow(other.get(run.app + "/index.jsp")).body.contains("Signed in as alice"));

		// signing out ends the sign-in on the server too: the next page asks for a password again
		Page out = browser.follow(browser.get(run.app + "/logout.jsp"));
		assertTrue(out.toString(), out.url.startsWith(loginUrl + "?coAppName="));
		assertTrue(out.body, out.body.contains("name=\"password\""));
		assertNull(run.ids.getDirectory().session(sso.id));
		assertNull(run.ids.getDirectory().boundSession("demo", coSessionId));
		// single sign-out: the server told the app, so the other app session is signed out too
		Page otherOut = other.get(run.app + "/index.jsp");
		assertTrue(otherOut.toString(), otherOut.location != null && otherOut.location.startsWith(loginUrl + "?coAppName="));
	}

	@Test(timeout = 90000)
	public void agentRefusedBySettingsShowsTheSettingsPage() throws Exception {
		// as on a first start: a fresh agent (no actor yet), kept from starting by a setting the validator refuses
		Field factoryAgent = AgentFactory.class.getDeclaredField("agent");
		factoryAgent.setAccessible(true);
		Object agent = factoryAgent.get(null);
		ConfigFileModifier settings = new ConfigFileModifier(getClass().getResource("/trsids-agent.properties"));
		settings.modifyProperty("idm.server.port", "99");
		settings.saveModifies();
		factoryAgent.set(null, null);
		Server jetty = WebAppLauncher.startWebApp(0);
		try {
			for (String page : new String[] { "/index.jsp", "/private/index.jsp", "/checkIDSAgentConfig.jsp" }) {
				Page p = new Browser().get("http://127.0.0.1:" + WebAppLauncher.port(jetty) + "/demo" + page);
				assertEquals(p.toString(), 200, p.status);
				assertTrue(p.body, p.body.contains("<td>idm.server.port</td><td>99</td>"));
			}
		} finally {
			jetty.stop();
			factoryAgent.set(null, agent);
			settings.modifyProperty("idm.server.port", String.valueOf(run.ids.getPort()));
			settings.saveModifies();
		}
	}
}
