package com.calbedor.idm.interact.agent;

import idsstandin.IdsDirectory;
import idsstandin.IdsStandIn;

import java.util.HashMap;
import java.util.Map;

/**
 * Test support: an identity-server stand-in on a free port, and the agent of AgentFactory pointed
 * at it. The agent reads /trsids-agent.properties from the classpath (the test copy in
 * src/test/resources); {@link AgentBase#updateProperties} writes the port and the other settings
 * into that copy, and restart() reads them again.
 */
public final class IdsStandInAgent {

	private IdsStandInAgent() {
	}

	/** Starts a stand-in with the users of stubs/data on a free port. */
	public static IdsStandIn startStandIn() throws Exception {
		IdsStandIn ids = new IdsStandIn(IdsDirectory.load(IdsStandIn.DEFAULT_DATA));
		ids.start(0);
		return ids;
	}

	/** The settings of a plain agent "demo" talking to the stand-in on port. */
	public static Map<String, String> settings(int port) {
		Map<String, String> s = new HashMap<String, String>();
		s.put("agent.name", "demo");
		s.put("idm.server.host", "127.0.0.1");
		s.put("idm.server.port", String.valueOf(port));
		s.put("idm.sockets.amount", "2");
		s.put("soTimeout", "15000");
		s.put("coAppActor.className", "com.calbedor.idm.client.actor.DemoAppActor");
		s.put("loginAction.uri", "/login");
		s.put("agent.first.start", "false");
		s.put("coApp.type", "web");
		return s;
	}

	/** Writes the settings (plus extra ones) and restarts the factory's agent with them. */
	public static AgentBase restartAgent(int port, Map<String, String> extra) throws Exception {
		Map<String, String> s = settings(port);
		if (extra != null) {
			s.putAll(extra);
		}
		AgentBase agent = AgentFactory.getInstance();
		agent.updateProperties(s);
		agent.restart();
		return agent;
	}
}
