/*
 * Loads a properties file from the classpath into one Properties object and answers typed lookups
 * from it. The constructor falls back to the default file name when none is given, then loads
 * through initialize. reload repeats that load with the stored name. Lookups and setConfig all
 * work on the current configs object, which each load replaces outright.
 */
package com.calbedor.idm.saml.sp.config;

import com.calbedor.idm.common.IConfig;
import com.calbedor.idm.util.PropertyUtil;
import com.calbedor.idm.util.StringHelper;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Agent SDK属性配置项类
 * 
 */
public class SPPropertyConfig implements IConfig {
	public static final String DBACCESSOR_CLASS = "IDBAccessor.class";

	public static final String SEVICE_THREAD_SLEEP_MS = "st.sleep.ms";
	public static final String DEFAULT_CONFIG_FILE_NAME = "/trsids-agent.properties";

	// 测试用配置文件名
	public static final String TEST_CONFIG_FILE_NAME_SIMPLE = "/trsids-sp-forUnitTestOnly_simple.properties";
	public static final String TEST_CONFIG_FILE_NAME_SAML = "/trsids-sp-forUnitTestOnly_saml.properties";

	private static final Logger logger = Logger
			.getLogger(SPPropertyConfig.class);

	private Properties configs;
	private String configFileName;

	/**
	 * 构造方法，传入配置文件。若为空，则使用默认配置trsids-agent.properties
	 * 
	 * @param configFileName    配置文件
	 */
	public SPPropertyConfig(String configFileName) {
		logger.debug("configFileName: " + configFileName);
		// An empty or null name is replaced by the default, and the replaced name is the one
		// stored, so reload later loads that same default file.
		if (StringHelper.isEmpty(configFileName)) {
			logger
					.warn("configFileName is null, init with default configFile: "
							+ DEFAULT_CONFIG_FILE_NAME);
			configFileName = DEFAULT_CONFIG_FILE_NAME;
		}
		this.configFileName = configFileName;
		init(configFileName);
	}

	public void init(String configFileName) {
		initialize(configFileName);
	}

	public String getConfig(String cfgKey) {
		// An empty key returns null without touching configs, and a key absent from the file also
		// yields null.
		return StringHelper.isEmpty(cfgKey) ? null : configs
				.getProperty(cfgKey);
	}

	public String getConfig(String cfgKey, String defValue) {
		return PropertyUtil.getPropertyAsGBK(configs, cfgKey, defValue);
	}

	public int getConfigAsInt(String cfgKey) {
		return PropertyUtil.getPropertyAsInt(configs, cfgKey, 0);
	}

	public int getConfigAsInt(String cfgKey, int defValue) {
		return PropertyUtil.getPropertyAsInt(configs, cfgKey, defValue);
	}

	public void setConfig(String cfgKey, String cfgValue) {
		// A null key or value is ignored, since Properties rejects nulls. A value set here lives
		// only in the current configs object, so the next reload discards it.
		if (cfgKey != null && cfgValue != null) {
			configs.setProperty(cfgKey, cfgValue);
		}
	}

	public String toString() {
		return configs.toString();
	}

	public boolean isUsingLDAP() {
		// Only the exact, case-sensitive text LDAP under the userStore key gives true, and a
		// missing key gives false.
		return "LDAP".equals(getConfig("userStore")) ? true : false;
	}

	public boolean getConfigAsBool(String cfgKey, boolean defValue) {
		return PropertyUtil.getPropertyAsBool(configs, cfgKey, defValue);
	}

	protected void initialize(String configFileName) {
		Properties currConfigs = PropertyUtil.loadFromResource(getClass(),
				configFileName);
		if (logger.isDebugEnabled())
			logger.debug("[Inject config]: " + currConfigs);
		this.configs = currConfigs;
	}

	/**
	 * 重新加载配置文件
	 */
	public synchronized void reload() {
		initialize(configFileName);
	}

	/**
	 * 获取定制的Hibernate配置，即以 "hibernate" 开始的配置项
	 * 
	 * @return Hibernate配置Properties
	 */
	public Properties getCustomHBProps() {
		return PropertyUtil.getSubProperties(this.configs, "hibernate");
	}

	/**
	 * 获取配置文件（Properties）
	 * 
	 * @return 配置文件（Properties）
	 */
	public Properties getProperties() {
		// This returns the live object rather than a copy, so a caller's changes show up in every
		// later lookup until the next reload.
		return configs;
	}
}
