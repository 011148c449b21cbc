/*
 * Provides the simple-token protocol parts for one service provider. The constructor creates a
 * request builder and a response resolver, both bound to the same provider, plus a fresh id
 * generator. The getters return those same instances for the manager's whole lifetime.
 */
package com.calbedor.idm.saml.protocol;

import com.calbedor.idm.saml.common.StdIDGenerator;
import com.calbedor.idm.saml.protocol.builder.request.IRequestBuilder;
import com.calbedor.idm.saml.protocol.builder.request.impl.SimpleTokenRequestBuilder;
import com.calbedor.idm.saml.protocol.resolver.response.IResponseResolver;
import com.calbedor.idm.saml.protocol.resolver.response.impl.SimpleTokenResponseResolver;
import com.calbedor.idm.saml.sp.core.IServiceProvider;

import org.apache.log4j.Logger;

public class SimpleTokenClientProtocolManager implements IClientProtocolManager {

	protected static final Logger LOG = Logger.getLogger(SimpleTokenClientProtocolManager.class);
	
	private IServiceProvider sp;
	private IRequestBuilder requestBuilder;
	private IResponseResolver responseResolver;
	private StdIDGenerator idGenerator;  
	
	/**
	 * Everything is created eagerly here, so each call to a getter returns the same object and
	 * never builds a new one.
	 */
	public SimpleTokenClientProtocolManager(IServiceProvider sp) {
		this.sp = sp;
		if(LOG.isDebugEnabled()) {
			LOG.debug("sp:" + this.sp);
		}
		this.requestBuilder = new SimpleTokenRequestBuilder(sp);
		this.responseResolver = new SimpleTokenResponseResolver(sp);
		this.idGenerator = new StdIDGenerator();
	}
	
	@Override
	public IRequestBuilder getRequestBuilder() {
		return requestBuilder;
	}

	@Override
	public IResponseResolver getResponseResolver() {
		return responseResolver;
	}

	@Override
	public StdIDGenerator getIdGenerator() {
		return idGenerator;
	}

}
