/*
 * Handles the "updSSOUrl" command by passing the "newSSOUrl" header to the agent's updateSSOURL
 * and acknowledging with the agent name. Only an AgentBase agent is kept. For any other agent the
 * field stays null, and each call writes a fixed message instead.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.interact.agent.AgentBase;
import com.calbedor.idm.interact.agent.IAgent;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更新SSOUrl处理器
 */
public class UpdateSSOUrlProcessor extends AbstractIDSCmdProcessor {
	private final String idsCmd = "updSSOUrl";

	private AgentBase agent;

	public UpdateSSOUrlProcessor(IAgent agent) {
		super();
		// When the check fails the field stays null, and process treats that null as its sign that
		// updating is unsupported.
		if (agent instanceof AgentBase) {
			this.agent = (AgentBase) agent;
		}
	}

	public void process(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		if (agent == null) {
			resp.getOutputStream().print(
					"agent not a AgentBase instance!");
		} else {
			// getHeader yields null if the header is absent, and that value is passed on as is.
			String ssoUrl = req.getHeader("newSSOUrl");
			agent.updateSSOURL(ssoUrl);
			resp.getOutputStream().print(agent.getAgentName());
		}
	}

	public String getIDSCmd() {
		return idsCmd;
	}

}
