/*
 * Sends the user's browser to the identity provider without an active authentication exchange. The
 * constructor captures the incoming request's POST parameters, URL and query string, and
 * Base64-encodes the URL and query string. doRequest copies these, together with the provider's
 * target details, into request attributes and forwards to the provider's auto-submit page. That
 * page renders the response, so doRequest returns null.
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
 * 这是一个类似于Local方式的简单Request，用于在不使用主动认证的情况下用于双方跳转
 *
 */

public class SimpleAuthnRequest extends RequestBase {

	private static final Logger LOG = Logger.getLogger(SimpleAuthnRequest.class);
	private String originalPostParameters;
	private String relayState; // 用于返回当源页面的上下文
	private String base64relayState;
	private String queryString;
	private String base64QueryString;
	
	public SimpleAuthnRequest(IServiceProvider sp, HttpServletRequest request) {
		super();
		this.requestType = "SimpleAuthnRequest";
		// get the parameter in form of name=value&nameNew=value
		this.originalPostParameters = RequestUtil.getPostParametersAsString(request);
		// getRequestURL leaves out the query string, which is why the query string is kept
		// separately below. The encoded URL serves as the relay state for returning to this page.
		this.relayState = request.getRequestURL().toString();
		this.base64relayState = Base64Util.encode(this.relayState);
		this.addNameValue("RelayState", this.base64relayState);
		this.serviceProvider = sp;
		this.queryString = request.getQueryString();
		// Only a non-empty query string is encoded and recorded as a pair.
		if(!StringHelper.isEmpty(this.queryString)){
			this.base64QueryString=Base64Util.encode(queryString);
			this.addNameValue("queryString", this.base64QueryString);
		}
		
		this.isDebug = RequestUtil.getParameterAsBool(request, "isDebug", false);
		
		LOG.debug("original queryString is: "+this.queryString);
		LOG.debug("original postParameters: " + originalPostParameters);
		LOG.debug("base64 queryString is: "+this.base64QueryString);
	}
	
	@Override
	public boolean validate() {
		return true;
		
	}

	@Override
	public IResponse doRequest(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException {
		LOG.debug("is about to forward to: "+serviceProvider.getAutoSubmitPage());
		request.setAttribute("request_type", requestType);
		// POST parameters are Base64-encoded here, at forward time, while the URL and query string
		// were encoded in the constructor.
		request.setAttribute("postParameters", Base64Util.encode(originalPostParameters));
		//the other side's process page
		request.setAttribute("targetURL", Base64Util.encode(serviceProvider.getIDPUrl()));
		request.setAttribute("coAppName", serviceProvider.getCoAppName());
		// getSession creates a session if none exists, so coSessionId is always set.
		request.setAttribute("coSessionId", request.getSession().getId());
		
		request.setAttribute("RelayState", base64relayState); //返回原页面链接
		if(!StringHelper.isEmpty(this.base64QueryString)){
			request.setAttribute("queryString", this.base64QueryString);
		}
		// The isDebug attribute is set, as "true", only when the request asked for debug.
		if(this.isDebug){
			request.setAttribute("isDebug", new Boolean(this.isDebug).toString());
		}
		
		// Either forward failure is logged and rethrown as ServiceProviderException naming the
		// page path.
		try {
			request.getRequestDispatcher(serviceProvider.getAutoSubmitPage()).forward(request, response);
			return null;
		} catch (ServletException e) {
			LOG.error("error while redicect to autoSubmit page", e);
			throw new ServiceProviderException("重定向到"+serviceProvider.getAutoSubmitPage()+"时发生异常，请确认路径是否正确!",e);
		} catch (IOException e) {
			LOG.error("error while redicect to autoSubmit page", e);
			throw new ServiceProviderException("重定向到"+serviceProvider.getAutoSubmitPage()+"时发生异常，请确认路径是否正确!",e);
		}
		
	}

	public String getQueryString() {
		return this.queryString;
	}

    @Override
    public IServiceProvider getServiceProvider() {
	return this.serviceProvider;
    }

	
	
}
