/*
 * Validates an encrypted token with the authentication server. The token is stored as the request
 * body. doRequest sends this request through the "httpClient" transporter, passes the XML reply to
 * the client protocol manager's response resolver, and returns the resolved IResponse. validate
 * reports whether there is a token to send.
 */
package com.calbedor.idm.saml.interact.impl.simple.request;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.RequestBase;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.saml.sp.transporter.ITransporter;
import com.calbedor.idm.util.StringHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 将加密后的Token传给认证服务器，验证有效性.
 * 过程：使用HttpClient将请求发送至认证服务器，并解析认证服务器的响应
 *
 */
public class SimpleTokenRemoteResolveRequest extends RequestBase {
	private static final Logger LOG = Logger.getLogger(SimpleTokenRemoteResolveRequest.class);
	private String encryed_token;

	public SimpleTokenRemoteResolveRequest(IServiceProvider sp, String encry_token){
		this.requestType = "SimpleTokenResolveRequest";
		this.requestBody = encry_token;
		this.encryed_token = encry_token;
		this.serviceProvider = sp;
	}
	
	@Override
	public boolean validate() {
		// Same rule as the local resolver: an empty token makes the request invalid.
		return !StringHelper.isEmpty(encryed_token);
	}
	
	@Override
	public IResponse doRequest(HttpServletRequest request,HttpServletResponse response) throws ServiceProviderException{	
		//使用httpClient，将token发送至认证服务器，
		ITransporter transporter = serviceProvider.getTransporterManager().getTransporter("httpClient");
		IResponse resolvedResponse; 
		// A missing transporter yields null rather than an exception, so callers must handle a
		// null response.
		if(transporter == null){
			LOG.error("can not find Transporter by name: httpClient");
			resolvedResponse = null;
		}else{
			String xmlResponse = transporter.doTransport(this, request, response);
			resolvedResponse = serviceProvider.getClientProtocolManager().getResponseResolver().resolve(xmlResponse);
		}
		return resolvedResponse;
	}

	@Override
	public IServiceProvider getServiceProvider() {
		return this.serviceProvider;
	}
}
