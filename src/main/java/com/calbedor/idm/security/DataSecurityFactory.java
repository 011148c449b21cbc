package com.calbedor.idm.security;

import com.calbedor.idm.util.PropertyUtil;

import java.util.Properties;

/**
 * Gives the data security of the application, keyed by the classpath file
 * "/trsids-security.properties": "clientKey" (Base64 PKCS#8 private key) and "signatureAlgorithm"
 * (default {@link DefaultDataSignaturer#DEFAULT_ALGORITHM}).
 */
public class DataSecurityFactory {

	public static final String SECURITY_CONFIG_FILE = "/trsids-security.properties";

	private static DataSecurity defaultDataSecurity;

	public static synchronized DataSecurity getDefaultDataSecurity() {
		if (defaultDataSecurity == null) {
			Properties props = PropertyUtil.loadFromResource(DataSecurityFactory.class, SECURITY_CONFIG_FILE);
			defaultDataSecurity = new DataSecurity(new DefaultDataSignaturer(props.getProperty("signatureAlgorithm"),
					props.getProperty("clientKey"), null));
		}
		return defaultDataSecurity;
	}
}
