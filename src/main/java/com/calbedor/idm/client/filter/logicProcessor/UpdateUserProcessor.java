/*
 * Handles an update-user command that arrives over HTTP. It decodes the Base64 user name from the
 * request headers and asks the agent for the matching SSOUser, then passes that user, the request
 * and the response to the agent's servlet application actor. A null user, an actor exception or a
 * false result becomes an HTTP 500. Success writes the agent name followed by "updUser" to the
 * body.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.util.Base64Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UpdateUserProcessor extends AbstractIDSCmdProcessor {
	private static final Logger LOG = Logger.getLogger(UpdateUserProcessor.class);
	/**
	 * Command name returned by getIDSCmd.
	 */
	private final String idsCmd = "updUser";
	private IAgent agent;

	public UpdateUserProcessor(IAgent agent) {
		this.agent = agent;
	}

	public void process(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		String userNameBase64 = req.getHeader("userName");
		String encoding = req.getHeader("encoding");
		// Decodes with the charset named in the "encoding" header.
		String userName = Base64Util.decode(userNameBase64, encoding);
		// Logs the name decoded three ways (header charset, UTF-8, GBK), so the log shows which
		// charset gives the expected name.
		LOG.info("get add user http request, userNameBase64:" + userNameBase64 + ", decode userName by headerEncoding:" + userName + ", decode userName by UTF-8:" + Base64Util.decode(userNameBase64, "UTF-8") + ", decode username by GBK:" + Base64Util.decode(userNameBase64, "GBK"));
		
		String sourceName = ProcessorUtil.getSourceNameFromRequestHeader(req);

		SSOUser ssoUser = this.agent.getUpdateSSOUser(userName, sourceName);
		if (ssoUser == null) {
			resp.sendError(500, "[IDSAgent]user is null! (app, idsCmd)=" + this.agent.getAgentName() + ", updUser");
		} else {
			// If the response is already committed, the actor is not called and nothing is
			// written.
			if (!resp.isCommitted()) {
				boolean opResult;
				try {
					opResult = this.agent.getServletAppActorV2().updateUser(req,resp,ssoUser);
				} catch (Throwable t) {
					LOG.error("[ActorErr]updateUser fail!", t);
					resp.sendError(500, "[ActorErr]updateUser() fail! err="	+ t);
					return;
				}

				// Checked again because the actor was given resp and may have committed it itself;
				// in that case the result is not reported.
				if (!resp.isCommitted())
					if (opResult)
						resp.getOutputStream().print(this.agent.getAgentName()+"updUser");
					else
						resp.sendError(500,
								"[ActorErr]updateUser() return false!");
			}
		}
	}

	public String getIDSCmd() {
		return this.idsCmd;
	}
}
