/*
 * Declares the three collaborators a client-side protocol needs: one to build requests, one to
 * resolve responses, and an id generator.
 */
package com.calbedor.idm.saml.protocol;

import com.calbedor.idm.saml.common.StdIDGenerator;
import com.calbedor.idm.saml.protocol.builder.request.IRequestBuilder;
import com.calbedor.idm.saml.protocol.resolver.response.IResponseResolver;

public interface IClientProtocolManager {

	IRequestBuilder getRequestBuilder();
	
	IResponseResolver getResponseResolver();
	
	StdIDGenerator getIdGenerator();
}
