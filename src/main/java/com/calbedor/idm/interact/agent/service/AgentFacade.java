/*
 * Wraps the single agent from AgentFactory so callers can ask whether SSO is in use and whether
 * the agent's socket is alive, answering false whenever no agent was obtained. The shared instance
 * is built during class loading and returned by getInstance.
 */
package com.calbedor.idm.interact.agent.service;

import com.calbedor.idm.interact.agent.AgentFactory;
import com.calbedor.idm.interact.agent.IAgent;

import org.apache.log4j.Logger;

/**
 * sso agent facade
 * 
 */
public class AgentFacade {
	private static final Logger logger = Logger.getLogger(AgentFactory.class);
	private static IAgent agent = null;
	public AgentFacade() {
		agent = AgentFactory.getInstance();
	}

	/**
	 * check sso is used or not
	 */
	public boolean useSSO() {
		if (agent == null) {
			logger.info("agent is null from agentFactory ,so return false.");
			return false;
		}
		return agent.useSSO();
	}

	public boolean isConnectionAlive() {
		if (agent == null) {
			logger.info("agent is null from agentFactory ,so return false.");
			return false;
		}
		return agent.isSocketAlive();
	}
	
 	public static AgentFacade getInstance(){
 		return agentFactory;
 	}
	/**
	 * Must stay after the agent field: static initializers run in text order, so placing this
	 * above would let agent = null run after the constructor and wipe the agent it set.
	 */
	private static AgentFacade agentFactory = new AgentFacade();
}
