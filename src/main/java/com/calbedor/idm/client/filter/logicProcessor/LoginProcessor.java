/*
 * Handles the "login" command: finds the application's session id for the request, asks the agent
 * for the SSO user tied to that session and the "ssoSessionId" header, and hands that user to the
 * servlet app actor to load into the session. Outcomes are written as plain text in the response
 * body rather than as HTTP error statuses. The actor also receives the response and may commit it,
 * so the later writes check isCommitted first.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.interact.agent.AgentUtil;
import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.util.CookieHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class LoginProcessor extends AbstractIDSCmdProcessor {
	private final static Logger LOG = Logger.getLogger(LoginProcessor.class);
	/**
	 * Returned by getIDSCmd as this processor's command name.
	 */
	private final String idsCmd = "login";
	private IAgent agent;

	public LoginProcessor(IAgent agent) {
		super();
		this.agent = agent;
	}
	
	public String getIDSCmd() {
		return idsCmd;
	}

	public void process(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		LOG.debug("LoginProcessor login....");
		String coSessionId = null;
		// A null session id here ends the login at once with a bare acknowledgement, and no user
		// lookup is made.
		coSessionId = agent.getServletAppActorV2().getSessionId(req, resp,
				false);
		// Resolved up front so the failure messages below can name the host. An
		// UnknownHostException from it propagates as this method's IOException.
		InetAddress localHost = InetAddress.getLocalHost();
		// coSessionId 应用session参数,如"JSESSIONID"; ssoSessionId 单点登陆session
		String ssoSessionId = req.getHeader("ssoSessionId");
		if (coSessionId == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("ignore expired local session [" + coSessionId
						+ "], ssoSessionId=" + ssoSessionId);
			}
			// For example, with agent name "crm" the body is "crmlogin", with no session id
			// appended.
			resp.getOutputStream().print(
					agent.getAgentName()
							+ "login");
		} else {
			SSOUser ssoUser = null;
			try {
				// getHeader yields null when the "ssoSessionId" header is absent, and that null is
				// passed on as is.
				ssoUser = agent.findLoginSSOUser(ssoSessionId, coSessionId);
				LOG.debug("Find SSOUser from IDS by agent.findLoginSSOUser(ssoSessionId, coSessionId), ssoSessionId:" 
						+ ssoSessionId + "; coSessionId: " + coSessionId);
				LOG.debug("SSOUser found: " + ssoUser);
			} catch (Exception e) {
				LOG.error("agent.findUserInSession(" + coSessionId
						+ ") error! ssoSessionId=" + ssoSessionId, e);
				// The failure goes into the body instead of an error status, and the return keeps
				// anything else from being written.
				resp.getOutputStream().print(
						"agent.findUserInSession(" + coSessionId
								+ ") fail! host=" + localHost);
				return;
			}
			if (ssoUser == null) {
				LOG.error("agent.findLoginSSOUser(" + coSessionId
						+ ") == null! ssoSessionId=" + ssoSessionId + ", host="
						+ localHost);
				resp.getOutputStream()
						.print(
								"agent.findUserInSession(" + coSessionId
										+ ") == null! host=" + localHost);
			} else if (!resp.isCommitted()) {
				// Reached only with a found user and an uncommitted response. The cookie-based SSO
				// binding is removed before loadLoginUser runs.
				AgentUtil.removeSSOBind(new CookieHelper(req, resp), agent);
				try {
					agent.getServletAppActorV2().loadLoginUser(req, resp,
							ssoUser);
					// Checked again because loadLoginUser gets the response and may already have
					// committed it.
					if (!resp.isCommitted()) {
						// For example, agent "crm" and session "ABC123" give "crmlogin ABC123".
						resp.getOutputStream().print(
								agent.getAgentName()
										+ "login"
										+ " " + coSessionId);
					}
				} catch (Throwable e) {
					// Throwable is caught, so errors from the actor also end up as a body message.
					// ssoUser is known to be non-null in this branch.
					LOG.error(agent.getServletAppActorV2()
							+ ".loadLoginUser fail! (sessId,user)="
							+ coSessionId + "," + ssoUser.getUserName()
							+ ". host=" + localHost, e);
					resp.getOutputStream().print(
							agent.getServletAppActorV2()
									+ ".loadLoginUser fail! host="
									+ localHost);
				}
			}
		}
	}

	/**
	 * Sets GBK as the request encoding, which only affects parameters if it is set before any are
	 * read. It then copies each parameter into a Properties object and builds an SSOUser from
	 * them. It returns null when "userName" is missing or empty.
	 */
	private SSOUser parseLoginSSOUser(HttpServletRequest req) {
		try {
			req.setCharacterEncoding("GBK");
		} catch (UnsupportedEncodingException e) {
			LOG.error("fail set request encoding!", e);
		}
		Properties props = new Properties();
		for (Enumeration enu = req.getParameterNames(); enu.hasMoreElements();) {
			String key = (String) enu.nextElement();
			// getParameter keeps only the first value of a parameter that has several.
			props.setProperty(key, req.getParameter(key));
		}
		String userName = props.getProperty("userName");
		if (userName == null || userName.length() == 0)
			return null;
		if (LOG.isDebugEnabled()) {
			LOG.debug("user props: " + props);
		}
		return new SSOUser(props);
	}

}
