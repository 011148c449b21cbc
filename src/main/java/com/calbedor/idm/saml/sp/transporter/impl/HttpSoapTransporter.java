package com.calbedor.idm.saml.sp.transporter.impl;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IRequest;
import com.calbedor.idm.saml.sp.transporter.TransporterBase;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * The SOAP binding ("httpSoap"). It is registered with the transporter manager, but the simple
 * token protocol sends no request over it, so a call is refused.
 */
public class HttpSoapTransporter extends TransporterBase {
	private static final Logger LOG = Logger.getLogger(HttpSoapTransporter.class);

	public HttpSoapTransporter() {
	}

	public String doTransport(IRequest tokenRequest, HttpServletRequest request, HttpServletResponse response)
			throws ServiceProviderException {
		LOG.error("SOAP binding is not supported by the simple token protocol, request: " + tokenRequest);
		throw new ServiceProviderException("SOAP binding is not supported, use " + HTTPCLIENT_TRANSPORTER + " or "
				+ HTTPREDIRECT_TRANSPORTER);
	}

	public String getName() {
		return HTTPSOAP_TRANSPORTER;
	}
}
