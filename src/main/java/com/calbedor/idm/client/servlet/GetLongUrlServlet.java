/*
 * Reads the URL stored in the session under "tmpAppUrl" and redirects the browser to it after
 * adding the query parameter agMode=1.
 */
package com.calbedor.idm.client.servlet;

import com.calbedor.idm.util.RequestUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 获得原始跳转URL的服务类，此跳转URL是在IDS验证之前web服务器记录在session当中的
 */
public class GetLongUrlServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = Logger.getLogger(GetLongUrlServlet.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// getSession() creates a new session when none exists, and in that case the attribute is
		// absent.
		String sUrl = (String) request.getSession().getAttribute(
				"tmpAppUrl");
		if (LOG.isDebugEnabled()) {
			LOG.debug("bind coSession with GlobalSession, so return from IDS，"
					+ " the actural redirect url is : " + sUrl);
		}
		sUrl = RequestUtil.addQryParam(sUrl, "agMode=1");
		response.sendRedirect(sUrl);
	}

	public void init() throws ServletException {
		super.init();
		LOG.info("getLongUrlServlet init()");
	}
}
