/*
 * Posts command codes with XML data to the app's AuthorizationServiceServlet and checks the XML
 * answers. 112 lists a user's group assignments and 212 changes them; 113 lists role assignments
 * and 213 changes them. One WebAppRun is kept for the class, so role changes posted earlier in the
 * test are still held by the actor when roles are listed later.
 */
package com.calbedor.idm.client.servlet;

import static org.junit.Assert.assertEquals;

import com.calbedor.idm.client.WebAppRun;
import com.calbedor.idm.client.WebAppRun.Browser;
import com.calbedor.idm.client.WebAppRun.Page;

import java.net.URLEncoder;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server asks the web app in Jetty for a user's group and role assignments and changes
 * them through AuthorizationServiceServlet (web.xml, actor DemoAuthorizationActor).
 */
public class AuthorizationServiceServletTest {

	private static WebAppRun run;

	@BeforeClass
	public static void start() throws Exception {
		// Lists the servlet's path for the agent under ignoreUrl.prefix, so these cookie-less
		// posts are not handled as pages of an unsigned-in browser; stop() resets the setting.
		run = WebAppRun.start(Collections.singletonMap("ignoreUrl.prefix", "/idsAgents/AuthorizationServiceServlet"));
	}

	@AfterClass
	public static void stop() throws Exception {
		if (run != null) {
			run.stop();
		}
	}

	/**
	 * Each call uses a new Browser with no cookies. The data is URL-encoded because the XML holds
	 * quotes, '<', '>' and '='. The method asserts status 200 before returning the page.
	 */
	private static Page command(String command, String data) throws Exception {
		Page p = new Browser().post(run.app + "/idsAgents/AuthorizationServiceServlet",
				"command=" + command + "&data=" + URLEncoder.encode(data, "UTF-8"));
		assertEquals(p.toString(), 200, p.status);
		return p;
	}

	/**
	 * Names the user in the request; replacing alice with bob reuses it for another user.
	 */
	private static final String ASK_ALICE = "<request><parameter name=\"userName\" value=\"alice\"/></request>";

	@Test(timeout = 90000)
	public void assignmentsAreListedAndChanged() throws Exception {
		// an unknown group left unassigned is not touched (the actor refuses unknown groups)
		assertEquals("", command("212", "<uga userName=\"alice\"><group id=\"zz\" name=\"none\" assigned=\"false\"/>"
				+ "<group id=\"g11\" name=\"Development\" assigned=\"true\"/><group id=\"g2\" name=\"Partners\" assigned=\"false\"/></uga>").body);
		// Groups come back as a tree, with g11 and g12 nested under g1. Only g11 is assigned, as
		// the 212 above asked, and the unknown zz is absent from the listing.
		assertEquals("<user_group_assignments><group id=\"g1\" name=\"Head office\" assigned=\"false\">"
				+ "<group id=\"g11\" name=\"Development\" assigned=\"true\"/><group id=\"g12\" name=\"Operations\" assigned=\"false\"/>"
				+ "</group><group id=\"g2\" name=\"Partners\" assigned=\"false\"/></user_group_assignments>",
				command("112", ASK_ALICE).body);

		// Assigns admin and reader, then the next post unassigns only admin. Roles a 213 does not
		// name keep their state: after these two posts r1 is false and r3 true, and r2, never
		// named, stays false.
		command("213", "<ura userName=\"alice\"><role id=\"r1\" name=\"admin\" assigned=\"true\"/><role id=\"r3\" name=\"reader\" assigned=\"true\"/></ura>");
		command("213", "<ura userName=\"alice\"><role id=\"r1\" name=\"admin\" assigned=\"false\"/></ura>");
		assertEquals("<user_role_assignments><role id=\"r1\" name=\"admin\" assigned=\"false\"/>"
				+ "<role id=\"r2\" name=\"editor\" assigned=\"false\"/><role id=\"r3\" name=\"reader\" assigned=\"true\"/></user_role_assignments>",
				command("113", ASK_ALICE).body);
		// another user has none
		assertEquals("<user_role_assignments><role id=\"r1\" name=\"admin\" assigned=\"false\"/>"
				+ "<role id=\"r2\" name=\"editor\" assigned=\"false\"/><role id=\"r3\" name=\"reader\" assigned=\"false\"/></user_role_assignments>",
				command("113", ASK_ALICE.replace("alice", "bob")).body);

		// an unknown command gets an empty answer, a GET the servlet's refusal
		assertEquals("", command("999", ASK_ALICE).body);
		// A GET gets 405, because the servlet answers commands only when they are posted.
		assertEquals(405, new Browser().get(run.app + "/idsAgents/AuthorizationServiceServlet?command=112").status);
	}
}
