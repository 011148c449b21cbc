/*
 * Resolves an encrypted token locally: doRequest wraps the stored token in a
 * SimpleTokenResolveResponse without contacting the authentication server, and ignores the servlet
 * request and response.
 */
package com.calbedor.idm.saml.interact.impl.simple.request;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.RequestBase;
import com.calbedor.idm.saml.interact.impl.simple.response.SimpleTokenResolveResponse;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.util.StringHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 在本地解析token，不访问认证服务器。
 *
 */
public class SimpleTokenLocalResolveRequest extends RequestBase {
	private String encryed_token;

	public SimpleTokenLocalResolveRequest(IServiceProvider sp, String encry_token){
		// Uses the same request type name as the remote resolve request, and the token also serves
		// as the request body.
		this.requestType = "SimpleTokenResolveRequest";
		this.requestBody = encry_token;
		this.encryed_token = encry_token;
		this.serviceProvider = sp;
	}
	
	@Override
	public boolean validate() {
		return !StringHelper.isEmpty(encryed_token);
	}
	
	@Override
	public IResponse doRequest(HttpServletRequest request,HttpServletResponse response) throws ServiceProviderException{	
		return new SimpleTokenResolveResponse(encryed_token);
	}

	@Override
	public IServiceProvider getServiceProvider() {
		return this.serviceProvider;
	}
}
