/*
 * Handles the "updGroup" command: reads the group name, source name and group DN through
 * ProcessorUtil, resolves an SSOGroup through the agent and passes it to the servlet app actor's
 * updateGroup. A null group, a thrown error or a false result is reported as a 500. Success writes
 * agent name + "updGroup". It implements IDSCmdProcessor directly rather than extending
 * AbstractIDSCmdProcessor.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.interact.agent.IAgent;

import java.io.IOException;
import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 更新组处理器
 */
public class UpdateGroupProcessor implements IDSCmdProcessor {
	private final static Logger LOG = Logger.getLogger(UpdateGroupProcessor.class);
	private final String idsCmd = "updGroup";
	private IAgent agent;
	
	public UpdateGroupProcessor(IAgent agent) {
		super();
		this.agent = agent;
	}

	public void process(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		String groupName = ProcessorUtil.getGroupNameFromRequestHeader(req);
		String sourceName = ProcessorUtil.getSourceNameFromRequestHeader(req);
		String groupDN = ProcessorUtil.getGroupDnFromRequestHeader(req);
		
		SSOGroup ssoGroup = agent.getUpdSSOGroup(groupName, sourceName, groupDN);
		
		if (ssoGroup == null) {
			LOG.error("[IDSAgent]group is null!");
			// The message carries the group name and local host. A failure to resolve the host
			// propagates as IOException.
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"[IDSAgent]group is null! (app, idsCmd,groupName)="
							+ agent.getAgentName()
							+ ", "
							+ idsCmd + " ," + groupName + ". host=" + InetAddress.getLocalHost());
		} else {
			boolean opResult;
			try {
				// Throwable is caught, so any actor failure becomes a 500 followed by a return.
				opResult = agent.getServletAppActorV2().updateGroup(req, resp, ssoGroup);
			} catch (Throwable t) {
				LOG.error("[ActorErr]update group fail!", t);
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						"[ActorErr]updateGroup() fail! err=" + t);
				return;
			}
			if (opResult) {
				// The success write has no isCommitted check here. For example, agent "crm" writes
				// "crmupdGroup".
				resp.getOutputStream().print(
						agent.getAgentName()
								+ "updGroup");
			} else if (resp.isCommitted()) {
				// sendError cannot be used once the response is committed, so a false result at
				// that point is only logged.
				LOG.error("[ActorErr]updateGroup() return false!");
			} else {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						"[ActorErr]updateGroup() return false!");
			}
		}
	}

	public String getIDSCmd() {
		return idsCmd;
	}

}
