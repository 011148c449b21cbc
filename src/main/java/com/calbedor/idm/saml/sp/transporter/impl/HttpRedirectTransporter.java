/*
 * Sends the browser to the URL stored earlier in the "redirectUrl" request attribute and returns
 * null, meaning the response was handled here and needs no further processing. If the redirect
 * fails with an IOException, it is logged and rethrown as ServiceProviderException with the cause
 * attached.
 */
package com.calbedor.idm.saml.sp.transporter.impl;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IRequest;
import com.calbedor.idm.saml.sp.transporter.TransporterBase;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class HttpRedirectTransporter extends TransporterBase {
	private static final Logger LOG = Logger.getLogger(HttpRedirectTransporter.class);

	public HttpRedirectTransporter() {}

	public String doTransport(IRequest tokenRequest ,HttpServletRequest request, HttpServletResponse response) 
								throws ServiceProviderException {
		if (tokenRequest == null) {
			LOG.error("tokenRequest is null, return null");
			return null;
		}	
	
		// The caller must set this attribute before doTransport runs; this class only reads it.
		String location = (String)request.getAttribute("redirectUrl");
		
		LOG.info("redirectUrl in HttpRedirectTransport: " + location);
		try {
			response.sendRedirect(location);		
		} catch (IOException e) {
			LOG.error("error while redirect to [" + location + "]", e);
			throw new ServiceProviderException("重定向到" + location + "时出错,请确认URL是否正确", e);
		}
		
		return null;
	}

	public String getName() {
		return HttpRedirectTransporter.HTTPREDIRECT_TRANSPORTER;
	}

}
