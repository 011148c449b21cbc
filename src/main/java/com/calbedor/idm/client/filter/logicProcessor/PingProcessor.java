/*
 * Answers the identity server's "ping" by writing the agent name to the body. When the server
 * charset is neither empty nor GBK, it also writes the application session id after a semicolon.
 * The start and end of each ping are logged at info level.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 检查IDS是否在线
 */
public class PingProcessor extends AbstractIDSCmdProcessor {
	private final static Logger LOG = Logger.getLogger(PingProcessor.class);
	private final String idsCmd = "ping";
	private IAgent agent;
	
	public PingProcessor(IAgent agent) {
		super();
		this.agent = agent;
	}
	
	public void process(HttpServletRequest req, HttpServletResponse resp)
			throws IOException {
		// The remote address is resolved with the header name the agent gives for the original
		// client IP.
		LOG.info("agent begin response ping from ids server, remote Addr = "
				+ RequestUtil.getRemoteAddr(req,
						agent.getOriginalClientIPHttpHeader()));
		String coSessionId = "";
		String idmServerCharset = agent.getIdmServerCharset();
		// For example, charset "UTF-8" with session "ABC" writes "crm;ABC". An empty or "GBK"
		// charset writes just "crm", and coSessionId stays "" in the closing log line.
		if (StringHelper.isEmpty(idmServerCharset)
				|| "GBK".equals(idmServerCharset)) {
			resp.getOutputStream().print(agent.getAgentName());
		} else {
			coSessionId = agent.getServletAppActorV2().getSessionId(req, resp,
					false);
			resp.getOutputStream().print(
					agent.getAgentName()
							+ ";" + coSessionId);
		}

		LOG.info("agent finish response ping from ids server, " + "coAppName="
				+ agent.getAgentName() + ", "
				+ "coSessionId=" + coSessionId + ", " + "idmServerCharset["
				+ idmServerCharset + "]");
	}
	
	public String getIDSCmd() {
		return idsCmd;
	}
	
}
