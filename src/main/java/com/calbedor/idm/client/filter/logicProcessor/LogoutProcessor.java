/*
 * Handles the "logout" command: finds the application session id and, when there is one and the
 * response is still open, removes the cookie-based SSO binding and asks the servlet app actor to
 * log the session out. The body acknowledges with agent name + "logout " + session id.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.interact.agent.AgentUtil;
import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.util.CookieHelper;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 单点登出处理器
 */

public class LogoutProcessor extends AbstractIDSCmdProcessor {
	private final static Logger LOG = Logger.getLogger(LogoutProcessor.class);
	private final String idsCmd = "logout";
	private IAgent agent;

	public LogoutProcessor(IAgent agent) {
		super();
		this.agent = agent;
	}

	public void process(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		String sessionId = agent.getServletAppActorV2().getSessionId(req, resp,
				false);
		if (sessionId == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("ignore expired session. sessionId=" + sessionId
						+ ", apphost=" + InetAddress.getLocalHost());
			}
			// With no session the id concatenates as the text "null", giving for example
			// "crmlogout null".
			resp.getOutputStream().print(
					agent.getAgentName() + "logout"
							+ " " + sessionId);
			return;
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("process logout ssoSession[" + sessionId + "] by idsCmd["
					+ "logout"+ "], agentName[" + agent.getAgentName() + "]");
			}
			if (!resp.isCommitted()) {
				AgentUtil.removeSSOBind(new CookieHelper(req, resp), agent);
				
					// There is no try/catch here, so any exception from the actor's logout
					// propagates to the caller.
					agent.getServletAppActorV2().logout(req, resp);
					// The acknowledgement is skipped if the actor has already committed the
					// response.
					if (!resp.isCommitted()) {
						resp.getOutputStream().print(
								agent.getAgentName()
										+ "logout"
										+ " " + sessionId);
					}
			}
		}
	}

	public String getIDSCmd() {
		return idsCmd;
	}
}
