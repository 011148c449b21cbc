/*
 * Builds a check-SSO-status request. The constructor captures the current URL, GET parameters and
 * POST parameters. doRequest Base64-encodes them into request attributes, together with the
 * identity provider URL, application name and session id, and forwards inside the container to the
 * provider's configured auto-submit page. doRequest only reads values stored by the constructor,
 * so the constructor must be given the original request. Nothing is sent over HTTP from here, and
 * doRequest returns null because the forwarded page writes the response.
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
 * 通过自动提交页，来做校验单点登录状态请求。
 *
 */
public class SimpleRedirectCheckSSOStatusRequest extends RequestBase {
	private static final Logger LOG = Logger.getLogger(SimpleRedirectCheckSSOStatusRequest.class);
	/**
	 * Holds the request URL without its query string, as getRequestURL returns it; it becomes the
	 * RelayState the user comes back to.
	 */
	private String relayState;
	private String base64relayState;
	private String queryString;
	private String base64QueryString;
	private String postParameters;
	private String base64PostParameters;
	private IServiceProvider serviceProvider;
	
	public SimpleRedirectCheckSSOStatusRequest(IServiceProvider sp, HttpServletRequest request){
		this.requestType = "SimpleRedirectCheckSSOStatusRequest";
		this.relayState = request.getRequestURL().toString();
		this.base64relayState = Base64Util.encode(relayState);//编码，为了提交时避免丢失与空格等
		this.queryString = RequestUtil.getGetParametersAsString(request);
		// Encoded copies stay null when the source string is empty, and doRequest then leaves the
		// matching attribute out.
		if(!StringHelper.isEmpty(queryString)){
			this.base64QueryString = Base64Util.encode(queryString);
		}
		this.postParameters = RequestUtil.getPostParametersAsString(request);
		if(!StringHelper.isEmpty(postParameters)){
			this.base64PostParameters = Base64Util.encode(postParameters);
		}
		this.serviceProvider = sp; 
		LOG.info("create SimpleRedirectCheckSSOStatusRequest. relayState: "+ relayState + "; queryString: " + queryString +"; postParamters: " + postParameters);
	}
	
	@Override
	public IResponse doRequest(HttpServletRequest request,HttpServletResponse response) throws ServiceProviderException{		
		LOG.info("is about to forward to: " + serviceProvider.getAutoSubmitPage() +" for check sso Status");
		request.setAttribute("request_type", requestType);
		request.setAttribute("targetURL", Base64Util.encode(serviceProvider.getIDPUrl()));
		request.setAttribute("coAppName", serviceProvider.getCoAppName());
		// getSession() creates a session if none exists, so this attribute always holds an id.
		request.setAttribute("coSessionId", request.getSession().getId());
		request.setAttribute("RelayState", base64relayState);
		if(!StringHelper.isEmpty(base64QueryString)){
			request.setAttribute("queryString", base64QueryString);
		}
		if(!StringHelper.isEmpty(base64PostParameters)){
			request.setAttribute("postParameters", base64PostParameters);
		}

		try {	
			// The forward stays inside this container. Both failure types are wrapped into
			// ServiceProviderException with the page path, so the caller only sees one exception
			// type.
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
