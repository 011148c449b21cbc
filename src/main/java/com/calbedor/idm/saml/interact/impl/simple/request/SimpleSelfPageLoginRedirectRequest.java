/*
 * Prepares a login from the application's own login page through a browser auto-submit page rather
 * than a server-to-server call. The constructor captures the request URL as relay state, the raw
 * query string, the original POST parameters, and the configured user name and password fields
 * with their values. doRequest copies these into request attributes, along with the identity
 * provider URL, application name, session id and the after-login success and failure URLs. It then
 * forwards to the provider's auto-submit page and returns null because that page produces the
 * response.
 */
package com.calbedor.idm.saml.interact.impl.simple.request;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.RequestBase;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 重定向自己到配置的autoSubmitPage页，该页面发送登录请求到认证服务器
 *
 */
public class SimpleSelfPageLoginRedirectRequest extends RequestBase {
	private static final Logger LOG = Logger.getLogger(SimpleSelfPageLoginRedirectRequest.class);
	private String relayState;
	private String base64relayState;
	private String queryString;
	private String base64QueryString;
	private String originalPostParameters;
	private String base64OriginalPostParameters;
	private String userNameField;
	private String passwordField;
	private String selfLoginPageUserName;
	private String selfLoginPagePassword;
	
	public SimpleSelfPageLoginRedirectRequest(IServiceProvider sp, HttpServletRequest request){
		this.requestType = "SimpleSelfPageLoginRedirectRequest";
		this.relayState = request.getRequestURL().toString();
		this.base64relayState = Base64Util.encode(relayState);//编码，为了提交时避免丢失与空格等
		// Unlike the check-status request, this uses the raw query string from the servlet API as
		// it is.
		this.queryString = request.getQueryString();
		if(!StringHelper.isEmpty(queryString)){
			this.base64QueryString = Base64Util.encode(queryString);
		}
		this.originalPostParameters = RequestUtil.getPostParametersAsString(request);
		if(!StringHelper.isEmpty(originalPostParameters)){
			this.base64OriginalPostParameters = Base64Util.encode(originalPostParameters);
		}
		this.serviceProvider = sp;
		this.userNameField = sp.getConfig().getConfig("sso.selfLoginPage.userName.field", "userName");
		this.passwordField = sp.getConfig().getConfig("sso.selfLoginPage.password.field", "password");
		this.selfLoginPageUserName = request.getParameter(userNameField);
		this.selfLoginPagePassword = request.getParameter(passwordField);
		String originalPostParametersWithoutPwd;
		// Builds a copy of the POST string with the password field and its value cut out, used
		// only for logging. The match is a plain substring search on the first occurrence of the
		// field name.
		if(originalPostParameters != null && -1 != originalPostParameters.indexOf(passwordField)){
			//去掉密码字段及其值，避免密码写入日志
			int passwordFieldIndex = originalPostParameters.indexOf(passwordField);
			// The value is searched for only after the field name. Example:
			// "a=1&password=secret&b=2" gives field index 4 and value index 13, so the logged text
			// becomes "a=1&&b=2".
			int passwordValueIndex = selfLoginPagePassword == null ? -1 : originalPostParameters.indexOf(selfLoginPagePassword, passwordFieldIndex + passwordField.length());
			// When the value is not found, everything from the field name onward is dropped.
			originalPostParametersWithoutPwd = originalPostParameters.substring(0, passwordFieldIndex) + (passwordValueIndex == -1 ? "" : originalPostParameters.substring(passwordValueIndex + selfLoginPagePassword.length()));
		}else{
			originalPostParametersWithoutPwd = originalPostParameters;
		} 
		LOG.info("relayState: "+ relayState + "; queryString: " + queryString +"; postParamters: " + originalPostParametersWithoutPwd);
		LOG.info("userNameField: " + userNameField + "; passwordField=" + passwordField );
		LOG.debug("selfLoginPageUserName: " + selfLoginPageUserName +"; originalPostParameters: " + originalPostParametersWithoutPwd);
	}
	
	@Override
	public IResponse doRequest(HttpServletRequest request,HttpServletResponse response) throws ServiceProviderException{		
		LOG.info("is about to forward to: " + serviceProvider.getAutoSubmitPage());
		LOG.debug("selfLoginPageUserName: " + selfLoginPageUserName);
		request.setAttribute("request_type", requestType);
		request.setAttribute("targetURL", Base64Util.encode(serviceProvider.getIDPUrl()));
		request.setAttribute("coAppName", serviceProvider.getCoAppName());
		request.setAttribute("coSessionId", request.getSession().getId());
		//login form parameters
		request.setAttribute("sso.selfLoginPage.userName.field", userNameField);
		request.setAttribute("sp.simple.selfLoginPage.userName.vale", selfLoginPageUserName);
		request.setAttribute("sso.selfLoginPage.password.field", passwordField);
		// The password is handed to the auto-submit page as a request attribute so the page can
		// post it on.
		request.setAttribute("sp.simple.selfLoginPage.password.value", selfLoginPagePassword);
		request.setAttribute("RelayState", base64relayState);
		if(!StringHelper.isEmpty(base64QueryString)){
			request.setAttribute("queryString", base64QueryString);
		}
		if(!StringHelper.isEmpty(base64OriginalPostParameters)){//原始POST的参数，补充用
			request.setAttribute("postParameters", base64OriginalPostParameters);
		}
		
		// The success and failure targets come from helpers inherited from RequestBase.
		String afterLoginOKUrl = this.getAferLoginOkUrl(request);
		String afterLoginFailUrl = this.getAferLoginFailUrl(request);
		request.setAttribute("afterLoginOK.gotoUrl", afterLoginOKUrl);
		request.setAttribute("afterLoginFail.gotoUrl", afterLoginFailUrl);
		try {	
			// Both failure types are wrapped in a ServiceProviderException naming the page path.
			request.getRequestDispatcher(serviceProvider.getAutoSubmitPage()).forward(request, response);
		} catch (ServletException e) {
			LOG.error("error while redicect to autoSubmit page",e);
			throw new ServiceProviderException("重定向到"+serviceProvider.getAutoSubmitPage()+"时发生异常，请确认路径是否正确!",e);
		} catch (IOException e) {	
			LOG.error("error while redicect to autoSubmit page",e);
			throw new ServiceProviderException("重定向到"+serviceProvider.getAutoSubmitPage()+"时发生异常，请确认路径是否正确!",e);
		}
		return null;
	}

	@Override
	public IServiceProvider getServiceProvider() {
		return this.serviceProvider;
	}
}
