/*
 * Handles the "moveToGroup" command: decodes the user name, group name, source name and group DN
 * from Base64 request headers and resolves them through the agent into an SSOUser and an SSOGroup.
 * It then asks the servlet app actor to move the user into that group. Success writes agent name +
 * "moveToGroup" to the body. A null user, a thrown error or a false result becomes a 500 response
 * through sendError.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.util.Base64Util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 将用户转移到另外一个集团
 */
public class MoveToGroupProcessor extends AbstractIDSCmdProcessor {
	private final static Logger LOG = Logger.getLogger(MoveToGroupProcessor.class);
	private final String idsCmd = "moveToGroup";
	private IAgent agent;
	
	public MoveToGroupProcessor(IAgent agent) {
		super();
		this.agent = agent;
	}
	
	public void process(HttpServletRequest req, HttpServletResponse resp)	throws IOException {
		String userNameBase64 = req.getHeader("userName");
		String encoding = req.getHeader("encoding");
		// The "encoding" header names the charset, and the same value is reused below for the
		// group name.
		String userName = Base64Util.decode(userNameBase64, encoding);
		
		String groupNameBase64 = req.getHeader("groupName");
		String groupName = Base64Util.decode(groupNameBase64, encoding);
		// Each name is logged decoded three ways (header charset, UTF-8 and GBK) so that a charset
		// mismatch shows in the log. Only the header-charset results are used.
		LOG.info("move to group http request, userNameBase64:" + userNameBase64 + ", decode userName by headerEncoding:" + userName
				+ ", decode userName by UTF-8:" + Base64Util.decode(userNameBase64, "UTF-8")
				+ ", decode username by GBK:" + Base64Util.decode(userNameBase64, "GBK")
				+ ", decode groupName by headerEncoding:" + groupName
				+ ", decode groupName by UTF-8:" + Base64Util.decode(groupNameBase64, "UTF-8")
				+ ", decode groupName by GBK:" + Base64Util.decode(groupNameBase64, "GBK"));
		String sourceName = ProcessorUtil.getSourceNameFromRequestHeader(req);
		String groupDN = ProcessorUtil.getGroupDnFromRequestHeader(req);
		
		SSOUser ssoUser = agent.getUpdateSSOUser(userName, sourceName);
		// The group is resolved before the user check. Only the user is tested for null; ssoGroup
		// goes to the actor as returned.
		SSOGroup ssoGroup = agent.getUpdSSOGroup(groupName, sourceName, groupDN);
		if (ssoUser == null) {
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"[IDSAgent]user is null! (app, idsCmd)=" + agent.getAgentName()
							+ ", " + idsCmd);
		} else if (!resp.isCommitted()) {
			boolean opResult;
			try {
				// The actor gets the response as well, which is why every write after this call
				// checks isCommitted.
				opResult = agent.getServletAppActorV2().moveToGroup(req, resp, ssoUser, ssoGroup);
			} catch (Throwable t) {
				LOG.error("[ActorErr]updateUser fail!", t);
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						"[ActorErr]updateUser() fail! err=" + t);
				return;
			}
			if (!resp.isCommitted()) {
				if (opResult) {
					resp.getOutputStream().print(
							agent.getAgentName()
									+ "moveToGroup");
				} else {
					// A false result is reported as a 500 only while the response is still
					// uncommitted; otherwise nothing more is written.
					resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							"[ActorErr]updateUser() return false!");
				}
			}
		}
	}

	public String getIDSCmd() {
		return idsCmd;
	}
	
}
