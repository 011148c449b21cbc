package com.calbedor.idm.saml.sp.core;

import com.calbedor.idm.common.IConfig;
import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.interact.agent.validator.IAgentPropertiesValidator;
import com.calbedor.idm.saml.common.IDSUser;
import com.calbedor.idm.saml.protocol.IClientProtocolManager;
import com.calbedor.idm.saml.sp.resource.IResourceManager;
import com.calbedor.idm.saml.sp.transporter.ITransporterManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SSO Client（供Web Server 调用的SP类的接口）
 * 
 */
public interface IServiceProvider {
	/**
	 * Values of the basic SSO type setting; the factory builds SimpleServiceProvider for any
	 * value.
	 */
	public static final String SERVICE_PROVIDER_SIMPLE = "simpleToken";
	public static final String SERVICE_PROVIDER_SAML = "saml2";
	
	/**
	 * sp(simpleToken or saml2)
	 * @return String
	 */
	public String getSPType();

	/**
	 * @return boolean
	 */
	public boolean useActor();

	/**
	 * 检测票据合法性，得到用户信息
	 * 
	 * @param request
	 * @param response
	 * @return IDSUser
	 */
	public IDSUser checkSSOLogin(HttpServletRequest request,
			HttpServletResponse response) throws ServiceProviderException;

	/**
	 * 进入登录页面，进行单点登录
	 * 
	 * @param request
	 * @param response
	 * @return IDSUser
	 */
	public IDSUser doSSOLogin(HttpServletRequest request,
			HttpServletResponse response) throws ServiceProviderException;

	/**
	 * 单点登出：清除session和发送登出请求
	 * 
	 * @param request
	 * @param response
	 */
	public void doSSOLogout(HttpServletRequest request,
			HttpServletResponse response) throws ServiceProviderException;
	
	/**
	 * FOR SAML2 ONLY：是否首次检测登录，用于实现SSO
	 * 
	 * @param request
	 * @param response
	 * @return boolean
	 */
	public boolean isFirstTimeCheckSSOLogin(HttpServletRequest request,
			HttpServletResponse response);

	/**
	 * 停机
	 */
	public void stop();

	/**
	 * 开机
	 */
	public void start();

	/**
	 * 是否已开机
	 * 
	 * @return boolean
	 */
	public boolean isStarted();

	/**
	 * ServiceProviderBase reads every URL, page and name getter below from this config, so it must
	 * be set before they are called.
	 */
	public IConfig getConfig();

	public void setConfig(IConfig config);

	public IResourceManager getResourceManager();

	public IClientProtocolManager getClientProtocolManager();

	public IAgentPropertiesValidator getPropertiesValidator();

	public ITransporterManager getTransporterManager();

	/**
	 * In ServiceProviderBase this reads the same setting as getIDSUrl, but without trimming.
	 */
	public String getIDPUrl();

	public String getIDSUrl();

	public String getAutoSubmitPage();

	public String getIssuer();

	public String getCoAppName();
}
