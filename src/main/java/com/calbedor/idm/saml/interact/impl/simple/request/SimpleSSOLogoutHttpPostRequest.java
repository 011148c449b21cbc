/*
 * Sends a single sign-out notice to the authentication server through the transporter registered
 * under "httpClient", logs the XML it returns and gives the caller no response object. The
 * constructor only records the provider; the request passed to it is not read.
 */
package com.calbedor.idm.saml.interact.impl.simple.request;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.RequestBase;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.saml.sp.transporter.ITransporter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 单点登出请求；
 * 使用httpClient通知认证服务器登出
 *
 */
public class SimpleSSOLogoutHttpPostRequest extends RequestBase {
	private static final Logger LOG = Logger.getLogger(SimpleSSOLogoutHttpPostRequest.class);
	
	public SimpleSSOLogoutHttpPostRequest(IServiceProvider sp, HttpServletRequest request){
		this.requestType = "SimpleSSOLogoutHttpPostRequest";
		this.serviceProvider = sp; 
		LOG.info("create request SimpleSSOLogoutHttpPostRequest;");
	}
	
	@Override
	public IResponse doRequest(HttpServletRequest request,HttpServletResponse response) throws ServiceProviderException{
		ITransporter transporter = serviceProvider.getTransporterManager().getTransporter("httpClient");//应设置为可配置的
		// A missing transporter is only logged: no notice is sent and no exception reaches the
		// caller.
		if(transporter == null){
			LOG.error("can not find Transporter by name: httpClient");
		}else{
			// The XML reply is not parsed; it is kept only for the debug log.
			String xmlResponse = transporter.doTransport(this, request, response);
			LOG.debug("SimpleSSOLogoutHttpPostRequest use HttpClient to notify logout,xml response: " + xmlResponse);
		}
		//没有返回值，
		return null;
	}

	@Override
	public IServiceProvider getServiceProvider() {
		return this.serviceProvider;
	}
}
