package com.calbedor.idm.saml.protocol.resolver.response;

import com.calbedor.idm.saml.interact.IResponse;

/**
 * Turns the XML the IDS answers with into an SSO protocol response.
 */
public interface IResponseResolver {

	/**
	 * @return the protocol response, or null when the XML is none of them
	 */
	public IResponse resolve(String responseXML);
}
