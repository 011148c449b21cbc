/*
 * Starts an IdsStandIn server and restarts the factory's agent once for the class, then checks the
 * agent's fetches of new, updated and deleted users and groups against the server's default data.
 * A name the data lacks gives null rather than an exception.
 */
package com.calbedor.idm.interact.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;

import idsstandin.IdsStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The user and group fetches the sync commands make. */
public class AgentSyncTest {

	private static IdsStandIn ids;
	private static AgentBase agent;

	@BeforeClass
	public static void startAgent() throws Exception {
		ids = IdsStandInAgent.startStandIn();
		agent = IdsStandInAgent.restartAgent(ids.getPort(), null);
	}

	@AfterClass
	public static void stopAgent() {
		agent.stop();
		ids.stop();
	}

	@Test(timeout = 60000)
	public void userAndGroupFetches() {
		// The second argument selects a user source; the one-argument overload is used at the null
		// lookup below.
		SSOUser carol = agent.getNewSSOUser("carol", "ldap");
		assertEquals("carol@example.org", carol.getMail());
		assertEquals("2", carol.getSSOGroup().getGroupId());
		assertEquals("Bob Builder", agent.getUpdateSSOUser("bob").getTrueName());
		assertEquals("bob", agent.getDelUser("bob").getProperty("userName"));
		assertNull(agent.getNewSSOUser("nobody"));

		// Passes two more arguments, the last an empty string, where the lookup below passes only
		// the name.
		SSOGroup dev = agent.getNewSSOGroup("dev", "ids_internal", "");
		assertEquals("Company/Development", dev.getGroupFullPath());
		assertEquals("1", dev.getParentGroupId());
		assertEquals("OPS", agent.getUpdSSOGroup("ops").getGroupCode());
		assertEquals("3", agent.getDelSSOGroup("ops").getGroupId());
		assertNull(agent.getNewSSOGroup("nogroup"));
	}
}
