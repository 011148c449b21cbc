/*
 * Performs a login for the application's own login page. It reads the user name and password from
 * request parameters whose names come from configuration (defaults "userName" and "password"). It
 * posts them to the authentication server through the "httpClient" transporter and turns the XML
 * reply into an IResponse with the client protocol manager's resolver. The password value itself
 * is masked in the debug log.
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

/***
 * 认证服务器的登录请求，使用httpClient将自有登录页提交的用户名和密码发送至认证服务器，并解析其响应
 *
 */
public class SimpleSelfPageLoginHttpPostRequest extends RequestBase {
	private static final Logger LOG = Logger.getLogger(SimpleSelfPageLoginHttpPostRequest.class);
	
	public SimpleSelfPageLoginHttpPostRequest(IServiceProvider sp, HttpServletRequest request){
		this.requestType = "SimpleSelfPageLoginHttpPostRequest";
		this.serviceProvider = sp; 
		LOG.info("create requestSimpleSelfPageLoginHttpPostRequest;");
	}
	
	@Override
	public IResponse doRequest(HttpServletRequest request,HttpServletResponse response) throws ServiceProviderException{
		String userNameField = getServiceProvider().getConfig().getConfig("sso.selfLoginPage.userName.field", "userName");
		String passwordField = getServiceProvider().getConfig().getConfig("sso.selfLoginPage.password.field", "password");
		String selfLoginPageUserName = request.getParameter(userNameField);
		String selfLoginPagePassword = request.getParameter(passwordField);
		LOG.debug("this is a http post login request, userNameField: " + userNameField + "; passwordField: " + passwordField + "; selfLoginPageUserName: " + selfLoginPageUserName + "; selfLoginPagePassword: ******");
		IResponse resolvedResponse; 
		// Missing parameters are treated as empty strings, so the check below needs no null tests.
		if(selfLoginPageUserName == null ){
			selfLoginPageUserName = "";
		}
		if(selfLoginPagePassword == null ){
			selfLoginPagePassword = "";
		}
		// Only the case where both fields are empty is rejected here; a request with one empty
		// field still goes to the transporter.
		if("".equals(selfLoginPageUserName) && "".equals(selfLoginPagePassword)){
			//密码和用户名均为空，登录失败
			throw new ServiceProviderException("登录失败，用户名和密码均为空。 ");
		}else{
			//登录
			ITransporter transporter = serviceProvider.getTransporterManager().getTransporter("httpClient");
			if(transporter == null){
				LOG.error("can not find Transporter by name: httpClient");
				// Without a transporter the caller gets null instead of an exception.
				resolvedResponse = null;
			}else{
				String xmlResponse = transporter.doTransport(this, request, response);
				LOG.debug("xmlResponse of SimpleSelfPageLoginHttpPostRequest is:  " + xmlResponse);
				resolvedResponse = serviceProvider.getClientProtocolManager().getResponseResolver().resolve(xmlResponse);
			}
			return resolvedResponse;
		}
	}

	@Override
	public IServiceProvider getServiceProvider() {
		return this.serviceProvider;
	}
}
