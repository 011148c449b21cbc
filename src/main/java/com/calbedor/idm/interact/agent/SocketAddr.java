/*
 * Holds a host name and a port number that cannot change once set.
 */
package com.calbedor.idm.interact.agent;

/**
 * Host and port of an IDS server.
 */
public class SocketAddr {

	private final String host;

	private final int port;

	public SocketAddr(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		// Formats as host:port; host "ids" and port 8080 give "ids:8080".
		return host + ":" + port;
	}
}
