/*
 * Builds the process-wide service provider on the first call and returns that same instance
 * afterwards. getInstance is synchronized on the class, so concurrent first calls still create
 * only one provider.
 */
package com.calbedor.idm.saml.sp.core;

import com.calbedor.idm.common.IConfig;
import com.calbedor.idm.saml.common.SPConfig;
import com.calbedor.idm.saml.sp.config.SPPropertyConfig;

import org.apache.log4j.Logger;

public class ServiceProviderFactory {
	private static IServiceProvider serviceProvider;
	private static final Logger LOG = Logger
			.getLogger(ServiceProviderFactory.class);

	/**
	 * 取SSO客户端实例
	 * 
	 * @return IServiceProvider SSO客户端实例
	 */
	public static synchronized IServiceProvider getInstance() {
		if (serviceProvider != null){
			return serviceProvider;
		}
		else {
			IConfig config = new SPPropertyConfig(SPPropertyConfig.DEFAULT_CONFIG_FILE_NAME);
			String spType = config.getConfig(SPConfig.BASIC_SSO_TYPE, IServiceProvider.SERVICE_PROVIDER_SIMPLE); //默认有简易票据协议
			
			// Every spType ends up as SimpleServiceProvider. A value other than simpleToken, saml2
			// included, is only logged as an error.
			if (spType.equals(IServiceProvider.SERVICE_PROVIDER_SIMPLE))
				serviceProvider = new SimpleServiceProvider();
			else
				//其他协议暂按简易票据协议处理
			{
				LOG.error("can not find match spType: " + spType +"; so init as SimpleProvider");
				serviceProvider = new SimpleServiceProvider();
			}
			
			if(!serviceProvider.isStarted()){
				// The config is set before start, so start already sees the settings loaded from
				// the default file.
				serviceProvider.setConfig(config);
				serviceProvider.start();
			}
			LOG.debug("ServiceProviderFactory getInstance, spType is: " + spType + "; serivceProvider is: " + serviceProvider);
			return serviceProvider;
		}
	}
}
