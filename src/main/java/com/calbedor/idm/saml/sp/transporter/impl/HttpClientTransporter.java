/*
 * Sends a token request to the identity provider as a form POST through Commons HttpClient and
 * returns the reply body as a UTF-8 string for further processing. Each doTransport call builds
 * its own client with 20-second connect and read timeouts. It adds the request, browser and
 * session details, any global SSO session cookie, and the submitted credentials for
 * self-login-page requests. Transport failures are logged and yield null rather than an exception.
 */
package com.calbedor.idm.saml.sp.transporter.impl;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IRequest;
import com.calbedor.idm.saml.sp.transporter.TransporterBase;
import com.calbedor.idm.util.CookieHelper;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.log4j.Logger;

/**
 * 基于HttpClient的通信接口实现类。
 * 
 */
public class HttpClientTransporter extends TransporterBase {

	private static final Logger LOG = Logger.getLogger(HttpClientTransporter.class);
	
	/** http连接超时时间 */
	private static final int CONN_TIMEOUT = 20000;

	protected Map nameValuePairs = new HashMap();
	
	private String idpURL;
	
	/**
	 * 构造函数
	 * @param idpURL 认证中心请求发送地址
	 */
	public HttpClientTransporter(String idpURL) {
		this.idpURL = idpURL;
		LOG.info("HttpClientTransporter inited, IDP URL: " + idpURL);
	}

	/**
	 * 构造 HttpClient
	 * @return HttpClient 对象
	 */
	private HttpClient buildHttpClient() {
		// A new client is created on every call, so connections are never shared between calls.
		// The request also sends Connection: close.
		HttpClient httpClient = new HttpClient();
		HttpConnectionManager httpConnManager = httpClient
				.getHttpConnectionManager();
		if (httpConnManager != null) {
			HttpConnectionManagerParams mgrParams = new HttpConnectionManagerParams();
			mgrParams.setSoTimeout(CONN_TIMEOUT); // 读取超时时间
			mgrParams.setTcpNoDelay(true);
			mgrParams.setConnectionTimeout(CONN_TIMEOUT);
			// A linger time of 0 makes closing the socket drop it at once instead of waiting for
			// unsent data.
			mgrParams.setLinger(0);
			mgrParams.setStaleCheckingEnabled(false);

			httpConnManager.setParams(mgrParams);
		}
		return httpClient;
	}
	
	/**
	 * 通信动作
	 * @param tokenRequest token请求对象
	 */
	public String doTransport(IRequest tokenRequest ,HttpServletRequest request, HttpServletResponse response) 
								throws ServiceProviderException {		
		if (tokenRequest == null) {
			LOG.warn("request is null, so return null");
			return null;
		}
		
		HttpClient httpClient = buildHttpClient();

		String destination = idpURL;
		LOG.debug("destination: " + destination);
		PostMethod methodPost = new PostMethod(destination);
		CookieHelper cookieHelper = new CookieHelper(request,response);
		
		methodPost.addParameter("request_type", tokenRequest.getRequestType());
		methodPost.addParameter("SAMLRequest", tokenRequest.getBase64RequestBody());
		// Sends the browser's address, the application's base URL and the container session id.
		// getSession() creates a session if the browser has none yet.
		methodPost.addParameter("clientIP", request.getRemoteAddr().toString());
		methodPost.addParameter("coAppName", tokenRequest.getServiceProvider().getCoAppName());

		methodPost.addParameter("issuer", RequestUtil.getAppBaseURL(request));
		methodPost.addParameter("coSessionId", request.getSession().getId());
		
		// This value is only forwarded when the cookie holds one, so a request without that cookie
		// sends no global session parameter.
		String ssoSessionIdInCookie = cookieHelper.getValue("com.calbedor.idm.gSessionId");   // 从cookie中获取IDP返回的Global SSO Session ID
		if(!StringHelper.isEmpty(ssoSessionIdInCookie)) {   // 主要用于单点登出功能
			methodPost.addParameter("com.calbedor.idm.gSessionId", ssoSessionIdInCookie);
		}
		
		// 如果是简单自登录页面找回用户名和密码
		if("SimpleSelfPageLoginHttpPostRequest".equals(tokenRequest.getRequestType())) {	
			String userNameField = tokenRequest.getServiceProvider().getConfig().getConfig("sso.selfLoginPage.userName.field", "userName");
			String passwordField = tokenRequest.getServiceProvider().getConfig().getConfig("sso.selfLoginPage.password.field", "password");
			// 从http请求参数中找
			String selfLoginPageUserName = request.getParameter(userNameField);
			String selfLoginPagePassword = request.getParameter(passwordField);
			LOG.debug("this is a http post login request, userNameField: " + userNameField + "; " + "passwordField: " + passwordField + "; selfLoginPageUserName: " + selfLoginPageUserName);
			if(selfLoginPageUserName == null) {
				selfLoginPageUserName = "";
			}
			if(selfLoginPagePassword == null) {
				selfLoginPagePassword = "";
			}
			methodPost.addParameter("sp.simple.selfLoginPage.userName.vale", selfLoginPageUserName);
			methodPost.addParameter("sp.simple.selfLoginPage.password.value", selfLoginPagePassword);
		}
		
		try {
			methodPost.setRequestHeader("Connection", "close");
			httpClient.executeMethod(methodPost);
			// The body is read completely inside try, before finally releases the connection.
			// After a connect or read failure the method falls through to return null.
			return StringHelper.convertStreamToString(methodPost.getResponseBodyAsStream(), "UTF-8");
		} catch (HttpException e) {
			LOG.error("error while doPostRequest ", e);
		} catch (IOException e) {
			LOG.error("error while doPostRequest ", e);
		} finally {
			methodPost.releaseConnection();
		}
		return null;
	}
	
	public String getName() {
		return HttpClientTransporter.HTTPCLIENT_TRANSPORTER;
	}
}
