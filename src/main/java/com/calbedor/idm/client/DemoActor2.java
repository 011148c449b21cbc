/*
 * Variant of DemoActor whose logout removes only the login flag and keeps the rest of the session,
 * and whose login also stores the user's X.509 certificate under "X509Cert".
 */
package com.calbedor.idm.client;

import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DemoActor2 extends DemoActor {

	/**
	 * 用户注销.
	 */
	public void logout(HttpSession session) {
		// Only LOGIN_FLAG is removed, so "userProps" and "X509Cert" remain in the session after
		// logout.
		if (session != null)
			session.removeAttribute(LOGIN_FLAG);
	}

	/**
	 * 把登录成功后的用户信息加载到httpsession里.
	 * 
	 * @param userProps 返回的登录用户信息集合
	 * @param session httpsession
	 */
	public void loadUserInfoToSession(Properties userProps, HttpSession session, HttpServletRequest request) {
		String usrName = userProps.getProperty("userName");
		// The "x509ca" value must be an X509Certificate or absent; any other type throws
		// ClassCastException.
		X509Certificate x509Cert = (X509Certificate)userProps.get("x509ca");
        session.setAttribute(LOGIN_FLAG, usrName);
        session.setAttribute("userProps", userProps);
        session.setAttribute("X509Cert", x509Cert);
    }
}
