package com.calbedor.idm.saml.interact;

import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.saml.sp.core.IServiceProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IRequest {
	
	/**
	 * 获取request显著地信息，如permissionRequest为Resource
	 * @return
	 */
	String getRequestType();
	
	boolean validate();
	/**
	 * 添加额外键值对
	 * @param name
	 * @param value
	 */
	public void addNameValue(String name, Object value);
	
	/**
	 * 获取Request主体
	 * @return
	 */
	String getRequestBody();
	
	/**
	 * 获取额外的键值对象
	 * @param name
	 * @return
	 */
	public Object getNameValue(String name);

	/**
	 * 获取base64编码后的requestBody
	 * @return
	 */
	String getBase64RequestBody();
	
	/**
	 * 进行具体的Request操作并返回结果
	 * @param request
	 * @return
	 * @throws ServiceProviderException 
	 */
	IResponse doRequest(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException;
	
	/**
	 * 获取本次请求相关的ServiceProvider
	 *
	 * @return
	 */
	IServiceProvider getServiceProvider();
	
	/**
	 * 从原始请求中获取参数对，以用于存放在RelayState
	 * @param request
	 * @return
	 */
	Map getOriginalParamAsMap(HttpServletRequest request);
	
}
