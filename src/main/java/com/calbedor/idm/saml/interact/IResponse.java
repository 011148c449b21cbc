package com.calbedor.idm.saml.interact;

import com.calbedor.idm.saml.common.IDSUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IResponse {
	/**
	 * 获取输出类型的信息，如AuthenResponse
	 * @return
	 */
	public String getResponseType();
	
	/**
	 * 设置输出的消息体
	 * @param responseString
	 */
	public void setResponseBody(String responseString);
	
	/**
	 * 获取输出消息体
	 * @return
	 */
	public String getResponseBody();
	
	/**
	 * 设置reponseCode
	 * @param responseCode
	 */
	public void setResponseCode(String responseCode);
	
	/**
	 * 获取当前的 ReponseCode
	 * @return
	 */
	public String getResponseCode();
	
	/**
	 * 验证本输出是否有效，如果有效，允许在调用SerivceProvider.doRequest()后进行本身属性的获取.如验证SAMLAuthResponse是否为成功
	 * @return
	 */
	public boolean validate(HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * 获取本次请求的用户信息。
	 *
	 * @return
	 */
	public IDSUser getIDSUser();
	
}
