/*
 * Shared base for service provider implementations. It holds the injected IConfig and the
 * protocol, resource and transporter managers. It derives the server URLs, issuer, agent name and
 * auto-submit page from configuration keys. start loads the agent log4j settings from the
 * classpath, while stop only logs. Subclasses supply getClientProtocolManager and the login and
 * logout operations.
 */
package com.calbedor.idm.saml.sp.core;

import com.calbedor.idm.common.IConfig;
import com.calbedor.idm.saml.common.SPConfig;
import com.calbedor.idm.saml.protocol.IClientProtocolManager;
import com.calbedor.idm.saml.protocol.builder.request.IRequestBuilder;
import com.calbedor.idm.saml.sp.resource.IResourceManager;
import com.calbedor.idm.saml.sp.transporter.ITransporterManager;
import com.calbedor.idm.util.ResourceUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public abstract class ServiceProviderBase implements IServiceProvider {
	public static final String LOG4J_CFG_FILE = "/log4j_idsagent.properties";
	protected static final Logger LOG = Logger
			.getLogger(ServiceProviderBase.class);

	protected String forbidPage;

	protected volatile boolean isStarted;

	protected IConfig config;

	protected IResourceManager resourceManager;

	protected IClientProtocolManager clientProtocolManager;

	protected ITransporterManager transporterManager;

	protected IRequestBuilder requestBuilder;

	public void start() {
		LOG.info("ServiceProviderBase start successfully");
		appendAgentLog4JConfig(LOG4J_CFG_FILE);
	}

	public void stop() {
		LOG.info("ServiceProviderBase stop successfully");
	}

	public ITransporterManager getTransporterManager() {
		return transporterManager;
	}

	/**
	 * 获取Config
	 * 
	 * @return Config
	 */
	public IConfig getConfig() {
		return this.config;
	}

	public void setConfig(IConfig config) {
		this.config = config;
	}

	public abstract IClientProtocolManager getClientProtocolManager();

	/**
	 * @return IDP SSO服务地址
	 */
	public String getIDPUrl() {
		// This reads the same key as getIDSUrl but returns the value untrimmed, and when the key
		// is absent the caller receives the message text itself in place of a URL.
		return this.config.getConfig(SPConfig.BASIC_SSO_IDS_URL,
				"You did not config IDP SSO Service URL");
	}

	public String getIDSUrl() {
		String IDSUrl =this.config.getConfig(
				SPConfig.BASIC_SSO_IDS_URL, "You did not config IDS URL");
		//去除URL首尾的空格
		return IDSUrl.trim();
	}

	/**
	 * 获取自动提交页地址
	 * 
	 * @return 自动提交页地址
	 */
	public String getAutoSubmitPage() {
		return this.config.getConfig(SPConfig.BASIC_PAGE_AUTOSUBMIT,
				"/idsSPPages/sp.jsp");
	}

	/**
	 * 获取Agent名称
	 * 
	 * @return Agent名称
	 */
	public String getCoAppName() {
		// Unlike the other getters, this lookup passes no fallback, so with SPPropertyConfig an
		// absent agent.name key gives null.
		return this.config.getConfig("agent.name");
	}

	/**
	 * @return Issuer配置项
	 */
	public String getIssuer() {
		return this.config.getConfig(SPConfig.SSO_SAML2_CONFIG_ISSUER,
				"Issuer is not configured!");
	}

	/**
	 * 添加Agent执行过程中依赖的log4j配置，要求必须要以文件的形式存在于类路径中。
	 */
	void appendAgentLog4JConfig(String cfgFileInClassPath) {
		String agentLog4JFile = ResourceUtil.getFullPath(
				ServiceProviderBase.class, cfgFileInClassPath);
		if (agentLog4JFile != null) {
			// configureAndWatch also starts a log4j watchdog thread that re-reads the file when it
			// changes. When the resource cannot be resolved to a file path, the log4j setup is
			// left untouched.
			PropertyConfigurator.configureAndWatch(agentLog4JFile);
		}
	}

	/**
	 * @return true if first time checkSSOLogin
	 */
	public boolean isFirstTimeCheckSSOLogin(HttpServletRequest request,
			HttpServletResponse response) {
		// Always false here, and only a subclass that overrides this can report a first-time
		// check.
		return false;
	}
}
