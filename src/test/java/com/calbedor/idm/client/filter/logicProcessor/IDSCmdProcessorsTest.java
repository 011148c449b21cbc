package com.calbedor.idm.client.filter.logicProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbedor.idm.client.WebAppRun;
import com.calbedor.idm.client.WebAppRun.Browser;
import com.calbedor.idm.client.WebAppRun.Page;
import com.calbedor.idm.http.Response;
import com.calbedor.idm.interact.agent.AgentFactory;
import com.calbedor.idm.util.Base64Util;

import idsstandin.IdsDirectory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stand-in pushes the server's commands (trs-ids-cmd, through IDSWrapper) into the web
 * app in Jetty; the filter's processors answer and change the actor's state.
 */
public class IDSCmdProcessorsTest {

	/**
	 * Shared by both tests; its stop() gives the agent back the settings it had before the class
	 * started.
	 */
	private static WebAppRun run;

	@BeforeClass
	public static void start() throws Exception {
		// The one extra agent setting makes the app load RecordingActor, so the actor's calls land
		// in RecordingActor.CHANGES; at stop() the key is reset to its plain value, or to an empty
		// value if the plain settings lack it.
		run = WebAppRun.start(Collections.singletonMap("coAppActor.className", RecordingActor.class.getName()));
	}

	@AfterClass
	public static void stop() throws Exception {
		// run stays null when start() threw, so there is nothing to stop.
		if (run != null) {
			run.stop();
		}
	}

	/**
	 * Reads keyValues in pairs (key, value, key, value), so an odd count throws
	 * ArrayIndexOutOfBoundsException. For example, push("logout", "coSessionId", "abc") sends
	 * {coSessionId=abc} for app "demo", asserts status 200 and returns the trimmed body.
	 */
	private static String push(String cmd, String... keyValues) {
		Map<String, String> args = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			args.put(keyValues[i], keyValues[i + 1]);
		}
		Response r = run.idsWeb.push("demo", cmd, args);
		assertEquals(r.toString(), 200, r.getStatusCode());
		return r.getResponseBodyAsTrimStr();
	}

	@Test(timeout = 90000)
	public void pushedCommandsChangeTheApp() throws Exception {
		// ping answers with the app name followed by ';'.
		assertTrue(push("ping").startsWith("demo;"));

		// login and logout of a browser's app session, which the server has bound to a sign-in
		Browser browser = new Browser();
		Page first = browser.get(run.app + "/index.jsp");
		// The first redirect carries the app session id Base64-encoded in coSessionId; decoded, it
		// is the id that bind and the login and logout commands use.
		String coSessionId = Base64Util.decode(WebAppRun.query(first.location).get("coSessionId"));
		IdsDirectory dir = run.ids.getDirectory();
		IdsDirectory.SsoSession sso = dir.openSession("bob", "127.0.0.1");
		dir.bind("demo", coSessionId, sso);
		// The answer is the app name, the command and the session id, e.g. "demologin " followed
		// by the id.
		assertEquals("demologin " + coSessionId, push("login", "coSessionId", coSessionId, "ssoSessionId", sso.id));
		Page in = browser.get(run.app + "/index.jsp");
		assertTrue(in.toString(), in.body.contains("Signed in as bob"));
		assertEquals("demologout " + coSessionId, push("logout", "coSessionId", coSessionId));
		// After logout the same cookies no longer sign in, so the page redirects to the login URL
		// again.
		assertTrue(browser.get(run.app + "/index.jsp").location.startsWith(run.ids.getLoginUrl()));

		// users and groups: the app gets them as the server holds them
		RecordingActor.CHANGES.clear();
		// Each user or group command answers with the app name followed by the command name.
		assertEquals("demoaddUser", push("addUser", "userName", "bob"));
		assertEquals("demoupdUser", push("updUser", "userName", "carol"));
		assertEquals("demodisableUser", push("disableUser", "userName", "bob"));
		assertEquals("demoenableUser", push("enableUser", "userName", "bob"));
		assertEquals("demodelUser", push("delUser", "userName", "bob"));
		assertEquals("demoaddGroup", push("addGroup", "groupName", "dev"));
		assertEquals("demoupdGroup", push("updGroup", "groupName", "ops"));
		assertEquals("demodelGroup", push("delGroup", "groupName", "ops"));
		assertEquals("demomoveToGroup", push("moveToGroup", "userName", "bob", "groupName", "dev"));
		assertEquals("demoremoveFromGroup", push("removeFromGroup", "userName", "bob", "groupName", "ops"));
		assertEquals(Arrays.asList("addUser bob bob@example.org", "updateUser carol Company/Development",
				"disableUser bob", "enableUser bob", "removeUser bob", "addGroup Company/Development",
				"updateGroup Company/Operations", "delGroup Operations", "moveToGroup bob Development",
				"removeFromGroup bob Operations"), RecordingActor.CHANGES);

		// a new login URL, then (empty) the server's own again
		String loginUrl = run.ids.getLoginUrl();
		// updSSOUrl answers with the app name only and makes the pushed URL the agent's global
		// login URL.
		assertEquals("demo", push("updSSOUrl", "newSSOUrl", "http://127.0.0.1:9/ids/LoginServlet"));
		assertEquals("http://127.0.0.1:9/ids/LoginServlet", AgentFactory.getInstance().getGlobalLoginUrl());
		// An empty newSSOUrl puts back the login URL the agent had from the server.
		push("updSSOUrl", "newSSOUrl", "");
		assertEquals(loginUrl, AgentFactory.getInstance().getGlobalLoginUrl());
	}

	@Test(timeout = 90000)
	public void commandsFromAnotherAddressThanTheServersAreNotTaken() throws Exception {
		// the server is at 127.0.0.1; 127.0.0.2 is another address of this machine
		String[] ids = { "user-agent: TRS Identity Server", "encoding: UTF-8" };
		// If this command were taken it would switch SSO off; useSSO() still being true shows it
		// was not.
		WebAppRun.getFrom("127.0.0.2", run.app + "/index.jsp", ids[0], "trs-ids-cmd: updAgentSsoSwitch", "agentSsoSwitchValue: false");
		assertTrue(AgentFactory.getInstance().useSSO());
		RecordingActor.CHANGES.clear();
		// A delUser with a Base64 user name, from the other address; the actor records nothing and
		// the request gets the plain unsigned-in answer, a 302 to the login page.
		String delUser = WebAppRun.getFrom("127.0.0.2", run.app + "/index.jsp", ids[0], ids[1], "trs-ids-cmd: delUser",
				"userName: " + Base64Util.encode("bob"));
		assertEquals(Collections.emptyList(), RecordingActor.CHANGES);
		assertTrue(delUser, delUser.startsWith("HTTP/1.1 302") && delUser.contains(run.ids.getLoginUrl()));
	}
}
