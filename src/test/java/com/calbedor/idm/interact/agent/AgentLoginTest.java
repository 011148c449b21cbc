/*
 * Starts an IdsStandIn server on a free port and restarts the shared AgentFactory agent against it
 * once for the whole class, so every test drives that same agent and server. Each test uses its
 * own local session ids (co-1 to co-8), so one test's logout or timeout does not remove a session
 * another test relies on. The tests cover password sign-in, lookups by local or sign-in id, a
 * second session joining a sign-in, timeout and logout, credential checks, the signed URL
 * builders, reminders and application info, and the portal wrapper.
 */
package com.calbedor.idm.interact.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.filter.VerifyResult;
import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.interact.agent.service.AgentServiceForPortal;
import com.calbedor.idm.model.sso.samedomain.SameDomainSSOHelper;
import com.calbedor.idm.util.Base64Util;

import idsstandin.IdsStandIn;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The agent API's sign-in, lookups, sign-out and URL builders against the stand-in. */
public class AgentLoginTest {

	/**
	 * Both fields are set once in startAgent and shared by every test method.
	 */
	private static IdsStandIn ids;
	private static AgentBase agent;

	@BeforeClass
	public static void startAgent() throws Exception {
		// A null extra map means the agent runs with the plain "demo" settings only.
		ids = IdsStandInAgent.startStandIn();
		agent = IdsStandInAgent.restartAgent(ids.getPort(), null);
	}

	@AfterClass
	public static void stopAgent() {
		// The agent is stopped before the server it is connected to.
		agent.stop();
		ids.stop();
	}

	@Test(timeout = 60000)
	public void loginLookupAndLogout() throws Exception {
		// The leading null asks for a new sign-in; "co-1" is the application's own session id that
		// later lookups use.
		LoginResult lr = agent.loginUser(null, "co-1", "alice", "alice123", null, "127.0.0.1");
		assertTrue(lr.toString(), lr.isSuccess());
		assertEquals("alice@example.org", lr.getSSOUser().getMail());
		// The token must hold the sign-in id and an expiry time that is still in the future.
		assertTrue(SameDomainSSOHelper.isSDTokenValid(lr.getSdToken()));

		assertEquals("Alice", agent.findSSOUserByLocalSessionId("co-1").getNickName());
		// Maps the local session "co-1" to the server's sign-in id, which "co-2" then joins below.
		String ssoId = agent.findSSOID("co-1");
		assertNotNull(ssoId);
		// a second application session joins the same sign-in
		SSOUser same = agent.findSSOUser(ssoId, "co-2", "127.0.0.1");
		assertEquals("alice", same.getUserName());
		assertEquals("Development", same.getSSOGroup().getGroupDisplayName());
		assertEquals("alice", agent.findLoginSSOUser(ssoId, "co-2").getUserName());
		assertTrue(agent.refresh(ssoId, "co-2", "127.0.0.1"));
		// This overload takes an existing sign-in id and returns JSON text rather than a
		// LoginResult.
		assertTrue(agent.loginUser(ssoId, "co-8", "127.0.0.1").contains("\"userName\":\"alice\""));
		assertEquals("alice_demo-wonder1", agent.findProxyUserNameAndPwd("demo", "alice", "ids_internal"));

		// a timed-out session leaves, a logout ends the sign-in for every session
		assertTrue(agent.notifyTimeout("co-2"));
		assertNull(agent.findUserInSession("co-2"));
		assertTrue(agent.logout("co-1"));
		assertNull(agent.findUserInSession("co-1"));
		assertNull(agent.findSSOID("co-1"));
	}

	@Test(timeout = 60000)
	public void wrongPasswordAndVerify() {
		LoginResult bad = agent.loginUser(null, "co-3", "bob", "nope", null, "127.0.0.1");
		assertFalse(bad.isSuccess());
		// The test expects code 1020 for this refused login.
		assertEquals(1020, bad.getFailCode());

		// Unlike loginUser, this call takes no local session id.
		VerifyResult ok = agent.verifyUser("bob", "bob123", "127.0.0.1");
		assertTrue(ok.isLegal());
		assertEquals("bob@example.org", ok.getUserEmail());
		assertFalse(agent.verifyUser("bob", "nope", "127.0.0.1").isLegal());
	}

	@Test(timeout = 60000)
	public void urlBuildersUseTheServersLoginUrl() {
		// The context is the login URL cut at its last slash, so a login URL ending in
		// "/LoginServlet" gives everything before that segment.
		String ctx = ids.getLoginUrl().substring(0, ids.getLoginUrl().lastIndexOf('/'));
		assertEquals(ctx, agent.getIdsContextPath());
		assertEquals(ctx + "/admin/userhome/select_regType.jsp?regFlg=" + Base64Util.encode("demo"),
				agent.getRegUserFullUrl());
		String url = agent.buildSSOUrlWithSign("demo", "co-4", "carol", "http://127.0.0.1/x", "127.0.0.1");
		// Each query value is Base64-encoded and must appear in this order.
		assertTrue(url, url.startsWith(ctx + "/gLogin4CoApp?coAppName=" + Base64Util.encode("demo")
				+ "&coSessionId=" + Base64Util.encode("co-4") + "&userName=" + Base64Util.encode("carol")));
		// The pattern only matches when another parameter follows sign; without a match replaceAll
		// returns the whole URL and the check below fails.
		String sign = url.replaceAll(".*&sign=([^&]*)&.*", "$1");
		// The signed text is the local session id, user name and client address joined with
		// nothing between them, checked with the key of app "demo".
		assertTrue(url, ids.getDirectory().signatureValid("demo", "co-4" + "carol" + "127.0.0.1", sign));
	}

	@Test(timeout = 60000)
	public void remindersAndApplicationInfo() throws Exception {
		// The result goes unchecked; bob's password is confirmed by wrongPasswordAndVerify.
		agent.loginUser(null, "co-7", "bob", "bob123", null, "127.0.0.1");
		String ssoId = agent.findSSOID("co-7");
		assertEquals("demo", agent.getAllowedCoApps(ssoId));
		assertTrue(agent.getCoAppInfo(ssoId, "demo", 0, 10).contains("\"rootUrl\":\"http://127.0.0.1:8080/demo\""));

		// A LinkedHashMap keeps the insertion order, so the stored reminder reads title then user,
		// each as key~value joined by '|'.
		Map<String, Object> reminder = new LinkedHashMap<String, Object>();
		reminder.put("title", "review");
		reminder.put("user", "bob");
		assertTrue(agent.addReminder(reminder));
		assertEquals("title~review|user~bob", ids.getDirectory().app("demo").reminders.get(0));
		// An empty reminder must throw IdMException; reaching fail means it was accepted.
		try {
			agent.addReminder(new HashMap<String, Object>());
			fail("an empty reminder is refused");
		} catch (IdMException expected) {
		}
	}

	@Test(timeout = 60000)
	public void portalServiceFindsTheSignedInUser() throws Exception {
		agent.loginUser(null, "co-5", "carol", "carol123", "ldap", "127.0.0.1");
		AgentServiceForPortal portal = AgentServiceForPortal.getWrapperInstance();
		String ssoId = portal.findSSOID("co-5");
		// The portal wrapper returns the user as Properties, read below by the keys trueName and
		// groupFullPath.
		Properties user = portal.findUserBySSOSessionId(ssoId, "co-6", "127.0.0.1");
		assertEquals("Carol Danvers", user.getProperty("trueName"));
		assertEquals("Company/Development", user.getProperty("groupFullPath"));
	}

	@Test
	public void singleCharacterNodeKeyIsTakenFromTheToken() {
		// The node key is the part after the dash, whether one character or more.
		assertEquals("n", AgentBase.extractNodeKeyFromSSOSessionId("a1b2-n"));
		assertEquals("n3", AgentBase.extractNodeKeyFromSSOSessionId("a1b2-n3"));
	}
}
