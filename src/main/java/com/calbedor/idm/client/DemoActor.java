/*
 * Sample IWebCoAppActor that marks a login by storing the user name under the "loginUser" session
 * attribute. loadUserInfoToSession sets it, checkLocalLogin tests for it, and the inherited logout
 * clears it by invalidating the session. Unlike the base class, its add, update and remove
 * callbacks only log and report success.
 */
package com.calbedor.idm.client;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 第三方应用接口默认实现。
 * 
 */
public class DemoActor extends AbstractWebCoAppActor {
	private static final Logger LOG = Logger.getLogger(DemoActor.class);
	/**
	 * Package-visible so DemoActor2 reads and clears the same attribute.
	 */
	static final String LOGIN_FLAG = "loginUser";

	/**
	 * 判断本地是否已登录
	 * 
	 * @param session httpsession
	 * @return true:已登录；false:未登录
	 */
	public boolean checkLocalLogin(HttpSession session) {
		boolean loggedIn = false;
		// An invalidated session throws IllegalStateException from getAttribute; it is swallowed
		// and loggedIn stays false.
		try {
			// Any non-null value counts as logged in, and a null session means not logged in.
			if (session != null && session.getAttribute(LOGIN_FLAG) != null) {
				loggedIn = true;
			}
		} catch (IllegalStateException e) {
		}
		return loggedIn;
	}

	/**
	 * 把登录成功后的用户信息加载到httpsession里.
	 * 
	 * @param userProps 返回的登录用户信息集合
	 * @param session httpsession
	 */
	public void loadUserInfoToSession(Properties userProps, HttpSession session, HttpServletRequest req) {
		// The session must be non-null. Props without "userName" store null under the flag, which
		// the servlet API treats as removing it, so checkLocalLogin then reports not logged in.
		String usrName = userProps.getProperty("userName");
		session.setAttribute(LOGIN_FLAG, usrName);
		session.setAttribute("userProps", userProps);
		if (LOG.isDebugEnabled())
			LOG.debug("loadUser: " + usrName + ", " + userProps);
	}

	/**
	 * 第三方可重载的增加用户的处理.
	 */
	public boolean addUser(String userName, Properties userProps, HttpServletRequest req) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("addUser: " + userName + ", " + userProps);
		}
		// True tells the caller the user was accepted, though nothing is stored.
		return true;
	}

	/**
	 * 第三方可实现的该方法，当IDS删除用户成功后调用.
	 */
	public boolean removeUser(String userName, HttpServletRequest req) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("removeUser: " + userName);
		}
		return true;
	}

	/**
	 * 第三方可重载的更新用户的处理.
	 */
	public boolean updateUser(String userName, Properties userProps, HttpServletRequest req) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("updateUser: " + userName + ", " + userProps);
		}
		return true;
	}
}
