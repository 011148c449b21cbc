/*
 * Turns an incoming servlet request into one of the simple-protocol request objects. build tries
 * its cases in a fixed order: a token parameter, then the configured login-action path, then a
 * login or logout command header, then request attributes for the SSO status check and logout
 * types. When nothing matches it falls back to a local SSO status check. The target service
 * provider's config decides between the remote and local token check and between the post and
 * redirect login bindings.
 */
package com.calbedor.idm.saml.protocol.builder.request.impl;

import com.calbedor.idm.saml.common.SPConfig;
import com.calbedor.idm.saml.interact.IRequest;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleLocalCheckSSOStatusRequest;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleNotifyLoginRequest;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleNotifyLogoutRequest;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleRedirectCheckSSOStatusRequest;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleSSOLogoutHttpPostRequest;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleSSOLogoutRedirectRequest;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleSelfPageLoginHttpPostRequest;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleSelfPageLoginRedirectRequest;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleTokenLocalResolveRequest;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleTokenRemoteResolveRequest;
import com.calbedor.idm.saml.protocol.builder.request.IRequestBuilder;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class SimpleTokenRequestBuilder implements IRequestBuilder {

	private static final Logger LOG = Logger.getLogger(SimpleTokenRequestBuilder.class);
	
	/**
	 * These fields are overwritten on each self-page login build, so they reflect the most recent
	 * request handled.
	 */
	private String passwordField;
	private String userNameField;
	private IServiceProvider sp;
	
	public SimpleTokenRequestBuilder(IServiceProvider sp) {
		this.sp = sp;
	}
	
	@Override
	public IRequest build(HttpServletRequest request) {
		IRequest serviceProviderRequest;
		LOG.debug("about to build IRequest from HttpServletRequest");
		// A non-empty token parameter takes priority over every other way of choosing the request
		// type.
		final String encry_token = request.getParameter("com.calbedor.idm.token");
		if(!StringHelper.isEmpty(encry_token)) {
			// If the setting is absent the default is true, so tokens are checked remotely unless
			// the config turns this off.
			final boolean checkTokenOnIDP = sp.getConfig().getConfigAsBool(SPConfig.SSO_SIMPLETOKEN_SERCURITYMODE, true);
			LOG.info("has token in http request, this is a tokenResolveRequest !");
			LOG.info("checkTokenOnIDP: " + checkTokenOnIDP);
			if(checkTokenOnIDP) {
				serviceProviderRequest = createRemoteTokenResolveRequest(encry_token);
			} else {
				serviceProviderRequest = createLocalTokenResolveRequest(encry_token);
			}
		} else if(isSelLoginActionUri(request)) {
			serviceProviderRequest = createSelfPageLoginRequest(sp, request);			
		} else {
			// The header is compared exactly; values other than "login" or "logout" fall through
			// to the attribute checks.
			String idsCmd = request.getHeader("trs-ids-cmd");
			LOG.debug("idsCmd is : " + idsCmd);
			if(!StringHelper.isEmpty(idsCmd) && "login".equals(idsCmd)) {
				serviceProviderRequest = new SimpleNotifyLoginRequest(sp, request);
			} else if(!StringHelper.isEmpty(idsCmd) && "logout".equals(idsCmd)) {
				serviceProviderRequest = new SimpleNotifyLogoutRequest(sp, request);
			} else {
				// "first" and "second" return at once; any other non-empty value falls through to
				// the request_type checks.
				String checkSSOLoginStatus = RequestUtil.getAttributeAsTrimStr(request, "si.simple.check.ssoLogin.flag");
				if (!StringHelper.isEmpty(checkSSOLoginStatus)) {
					if ("si.simple.check.ssoLogin.first".equals(checkSSOLoginStatus)) {
						return createSimpleRedirectCheckSSOStatusRequest(sp,request);
					} else if ("si.simple.check.ssoLogin.second".equals(checkSSOLoginStatus)) {
						return createSimpleLocalCheckSSOStatusRequest(sp, request);
					}
				}
				// The request_type attribute is read again for each comparison. A request matching
				// none of these gets a local SSO status check.
				if("SimpleSSOLogoutHttpPostRequest".equals(RequestUtil.getAttributeAsTrimStr(request, "request_type"))) {
					serviceProviderRequest = new SimpleSSOLogoutHttpPostRequest(sp, request);
				} else if("SimpleSSOLogoutRedirectRequest".equals(RequestUtil.getAttributeAsTrimStr(request, "request_type"))){
					serviceProviderRequest = new SimpleSSOLogoutRedirectRequest(sp, request);
				} else {
					serviceProviderRequest = createSimpleLocalCheckSSOStatusRequest(sp,request);
				}
			} 
		}
		return serviceProviderRequest;
	}

	/**
	 * Compares the servlet path exactly with the configured "loginAction.uri". If that setting is
	 * missing, equals(null) is false, so no request is treated as a login action.
	 */
	private boolean isSelLoginActionUri(HttpServletRequest request) {
  	final String selfLoginPageLoginActionUri = sp.getConfig().getConfig("loginAction.uri");
  	LOG.info("login action url of selfLoginPage Action is: " + selfLoginPageLoginActionUri
  			+ "; request.getServletPath() is: " + request.getServletPath());
  	if(request.getServletPath().equals(selfLoginPageLoginActionUri)) {
  		LOG.info(request.getRequestURI() + " is a selfLoginPageLoginAction, return true");
  	  return true;
  	}
	  return false;
  }

	/**
	 * The configured field names, defaulting to "userName" and "password", are used here only to
	 * log the submitted user name. The binding type defaults to "httpPost"; any other value,
	 * including a misspelled one, chooses the redirect form.
	 */
	private IRequest createSelfPageLoginRequest(IServiceProvider sp, HttpServletRequest request) {
		userNameField = sp.getConfig().getConfig("sso.selfLoginPage.userName.field", "userName");
		passwordField = sp.getConfig().getConfig("sso.selfLoginPage.password.field", "password");
		LOG.info("userNameField: " + userNameField + "; passwordField: " + passwordField);
		LOG.info("this is a http request from selfLoginPage, userName : " + RequestUtil.getParameterAndTrim(request, userNameField));
		
		IRequest serviceProviderRequest;
		String bindingsType = sp.getConfig().getConfig("sp.simple.sso.bindings.type", "httpPost");
		LOG.info("bindingsType: " + bindingsType);
		if ("httpPost".equals(bindingsType)) {
			serviceProviderRequest = new SimpleSelfPageLoginHttpPostRequest(sp, request);
		} else {
			serviceProviderRequest = new SimpleSelfPageLoginRedirectRequest(sp, request);
		}
		LOG.info("serviceProviderRequest is: " + serviceProviderRequest);
		return serviceProviderRequest;
  }

	private IRequest createSimpleRedirectCheckSSOStatusRequest(IServiceProvider sp,
    HttpServletRequest request) {
		LOG.info("create a SimpleRedirectCheckSSOStatusRequest to check SSO status");
		return new SimpleRedirectCheckSSOStatusRequest(sp,request);
  }

	private IRequest createSimpleLocalCheckSSOStatusRequest(IServiceProvider sp,
		    HttpServletRequest request) {
			LOG.info("create a SimpleLocalCheckSSOStatusRequest to check SSO status");
			return new SimpleLocalCheckSSOStatusRequest(sp,request);
	  }
	
	/**
	 * Both token helpers pass the still-encoded token unchanged; decoding happens later, in the
	 * request object.
	 */
	private IRequest createRemoteTokenResolveRequest(String encry_token) {
	  return new SimpleTokenRemoteResolveRequest(sp,encry_token);
  }
	
	private IRequest createLocalTokenResolveRequest(String encry_token) {
	  return new SimpleTokenLocalResolveRequest(sp,encry_token);
  }
}
