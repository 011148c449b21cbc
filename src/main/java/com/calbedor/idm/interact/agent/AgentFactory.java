/*
 * Creates the single shared agent lazily from the default configuration file and returns the same
 * instance afterwards.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.exception.IdMException;

import org.apache.log4j.Logger;

/**
 * Agent factory
 */
public class AgentFactory {

	private final static Logger LOG = Logger.getLogger(AgentFactory.class);

	private static AgentBase agent = null;

	/**
	 * get IAgent instance by default lib config file trsids-agent.properties
	 */
	public static synchronized AgentBase getInstance() {
		// On failure the field stays null, so a later call tries again; the IdMException surfaces
		// wrapped in a RuntimeException.
		if (agent == null) {
			try {
				agent = new AgentV2(AgentConfig.CFG_FILE);
			} catch (IdMException e) {
				LOG.error("fail to create agent instance!", e);
				throw new RuntimeException(e.toString(), e);
			}
		}
		return agent;
	}

}
