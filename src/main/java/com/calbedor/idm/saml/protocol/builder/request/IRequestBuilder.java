package com.calbedor.idm.saml.protocol.builder.request;

import com.calbedor.idm.saml.interact.IRequest;

import javax.servlet.http.HttpServletRequest;

/**
 * Turns an incoming HTTP request into the SSO protocol request it stands for.
 */
public interface IRequestBuilder {

	/**
	 * @return the protocol request, or null when the HTTP request is none of them
	 */
	public IRequest build(HttpServletRequest request);
}
