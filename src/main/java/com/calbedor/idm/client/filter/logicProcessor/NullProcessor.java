/*
 * A fallback processor that logs its info text as an error and answers with a 500 carrying
 * "[IDSAgent]" + info. getIDSCmd returns that same info text instead of a fixed command name.
 */
package com.calbedor.idm.client.filter.logicProcessor;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 空处理器
 * 返回错误信息
 */
public class NullProcessor extends AbstractIDSCmdProcessor {
	private final static Logger LOG = Logger.getLogger(NullProcessor.class);
	private String info;
	
	public NullProcessor(String info) {
		super();
		this.info = info;
	}
	
	public void process(HttpServletRequest req, HttpServletResponse resp)	throws IOException {
		LOG.error(info);
		resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				"[IDSAgent]" + info);
		return;
	}

	public String getIDSCmd() {
		return info;
	}
	
}
