/*
 * Notifies the authentication server of single sign-out through the "httpClient" transporter, then
 * sends the browser a redirect. The target is chosen in this order: the afterLogoutOK.gotoUrl
 * request parameter if isLocalUrl accepts it, else the same key from configuration, else the
 * context root. If the transporter is missing, the method only logs and neither notifies nor
 * redirects.
 */
package com.calbedor.idm.saml.interact.impl.simple.request;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.RequestBase;
import com.calbedor.idm.saml.sp.core.IServiceProvider;
import com.calbedor.idm.saml.sp.transporter.ITransporter;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/***
 * 单点登出请求；
 * 通知登出后重定向到afterLogoutOK.gotoUrl所指向的url
 */
public class SimpleSSOLogoutRedirectRequest extends RequestBase {
	private static final Logger LOG = Logger.getLogger(SimpleSSOLogoutRedirectRequest.class);
	
	public SimpleSSOLogoutRedirectRequest(IServiceProvider sp, HttpServletRequest request){
		this.requestType = "SimpleSSOLogoutRedirectRequest";
		this.serviceProvider = sp; 
		LOG.info("create requestSimpleSSOLogoutRedirectRequest;");
	}
	
	@Override
	public IResponse doRequest(HttpServletRequest request,HttpServletResponse response) throws ServiceProviderException{
		ITransporter transporter = serviceProvider.getTransporterManager().getTransporter("httpClient");//应设置为可配置的
		if(transporter == null){
			LOG.error("can not find Transporter by name: httpClient");
		}else{
			transporter.doTransport(this, request, response);
			//单点登出后重定向到的页面：请求参数、配置文件、应用根路径依次取
			String redirectUrl = RequestUtil.getParameterAndTrim(request, "afterLogoutOK.gotoUrl");
			if(!StringHelper.isEmpty(redirectUrl) && !isLocalUrl(request, redirectUrl)){
				LOG.warn("afterLogoutOK.gotoUrl in HttpRequest does not point to this host, ignore it: " + redirectUrl);
				redirectUrl = null;
			}
			if(StringHelper.isEmpty(redirectUrl)){
				LOG.info("there is not afterLogoutOK.gotoUrl parameter in HttpRequest, get it from configFile");
				redirectUrl = serviceProvider.getConfig().getConfig("afterLogoutOK.gotoUrl");
			}
			if(StringHelper.isEmpty(redirectUrl)){
				LOG.info("there is not afterLogoutOK.gotoUrl parameter in configFile, set context root as redirectUrl");
				redirectUrl = RequestUtil.getContextRoot(request);
			}
			LOG.info("redirectUrl is: " + redirectUrl + ", about to redirect.");
			try {
				// Errors while sending the redirect become a ServiceProviderException carrying the
				// target URL.
				response.sendRedirect(redirectUrl);
			} catch (IOException e) {
				LOG.error("error while doSSoLougou and redirect back to: " + redirectUrl , e);
				throw new ServiceProviderException("单点登出后，重定向到： " + redirectUrl + "发生错误！", e);
			}
		}
		return null;
	}

	/**
	 * Accepts a relative URL with no authority, or an http/https URL whose host matches the
	 * request's server name ignoring case. Unparseable URLs and any other scheme are rejected.
	 * Only the host name is compared, not the port.
	 */
	private static boolean isLocalUrl(HttpServletRequest request, String url) {
		URI uri;
		try {
			uri = new URI(url);
		} catch (URISyntaxException e) {
			return false;
		}
		String scheme = uri.getScheme();
		if (scheme == null) {
			// Rejects scheme-relative forms such as "//other-host/x", which browsers resolve
			// against another host.
			return uri.getRawAuthority() == null && !url.startsWith("//");
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String host = uri.getHost();
		return host != null && host.equalsIgnoreCase(request.getServerName());
	}

	@Override
	public IServiceProvider getServiceProvider() {
		return this.serviceProvider;
	}
}
