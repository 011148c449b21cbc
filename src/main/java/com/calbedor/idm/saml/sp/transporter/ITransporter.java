/*
 * Contract shared by the SP's outbound channels. Each implementation returns one of the three name
 * constants from getName(), which the manager uses as its lookup key. doTransport either answers
 * the browser itself or hands back the identity provider's reply.
 */
package com.calbedor.idm.saml.sp.transporter;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.interact.IRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 通信管理接口。
 * 
 */
public interface ITransporter {
	public final static String HTTPREDIRECT_TRANSPORTER = "httpRedirect";
	public final static String HTTPCLIENT_TRANSPORTER = "httpClient";
	public final static String HTTPSOAP_TRANSPORTER = "httpSoap";
	public String getName();
	/**
	 * 通信动作
	 * @param tokenRequest token请求对象
	 * @return String 绕过(由Transporter自身做了具体处理)/需要进一步处理(返回IDP返回的SAML响应字符串)
	 */
	public String doTransport(IRequest tokenRequest ,HttpServletRequest request, HttpServletResponse response) 
								throws ServiceProviderException ;
}
