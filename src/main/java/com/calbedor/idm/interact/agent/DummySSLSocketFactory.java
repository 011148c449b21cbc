package com.calbedor.idm.interact.agent;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * SSL sockets that accept any server certificate (socketType "dummySSL", or no truststore
 * available): the link is encrypted but the server is not authenticated.
 */
public class DummySSLSocketFactory {

	private static final Logger LOG = Logger.getLogger(DummySSLSocketFactory.class);

	private static SocketFactory instance;

	/**
	 * The shared factory, or null when no SSL context can be made.
	 */
	public static synchronized SocketFactory getDefault() {
		if (instance == null) {
			try {
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(null, new TrustManager[] { new TrustAllManager() }, null);
				instance = ctx.getSocketFactory();
			} catch (GeneralSecurityException e) {
				LOG.error("fail to create SSL context", e);
			}
		}
		return instance;
	}

	private static class TrustAllManager implements X509TrustManager {

		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
