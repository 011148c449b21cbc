package com.calbedor.idm.client.filter;

/**
 * User name, password and client address of a request that only asks to verify a user.
 */
public class VerifyReqInfo {

	private String userName;

	private String password;

	private String clientIP;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	@Override
	public String toString() {
		return "VerifyReqInfo[userName=" + userName + ", clientIP=" + clientIP + "]";
	}
}
