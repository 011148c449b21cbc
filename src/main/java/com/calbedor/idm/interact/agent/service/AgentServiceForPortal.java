/*
 * Gives portal code one entry point for SSO login checks, SSO id and user lookups, and loading a
 * user into the session, whichever agent library is on the classpath. A class probe at load time
 * chooses either the factory-based agent with its servlet actor or the older singleton agent with
 * its web actor. Most methods branch on that flag to call the matching pair. The shared instance
 * is created once during class loading and returned by getWrapperInstance.
 */
package com.calbedor.idm.interact.agent.service;

import com.calbedor.idm.client.IWebCoAppActor;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.actor.v2.IServletAppActorV2;
import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.interact.agent.Agent;
import com.calbedor.idm.interact.agent.AgentFactory;
import com.calbedor.idm.interact.agent.IAgent;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AgentServiceForPortal {

	/**
	 * Must be initialized before wrapper, because static fields are set in text order and the
	 * constructor reads this flag.
	 */
	private static boolean agentFactoryExists = isAgentFactoryClassExists();

	private static AgentServiceForPortal wrapper = new AgentServiceForPortal();

	private IAgent agent = null;

	private IServletAppActorV2 appActor = null;

	private Agent oldAgent = null;

	private IWebCoAppActor oldActor = null;

	AgentServiceForPortal() {
		if (agentFactoryExists) {
			// 新版本
			agent = AgentFactory.getInstance();
			// The factory agent is started once, while the shared instance is being built, before
			// its servlet actor is fetched.
			agent.start();
			appActor = agent.getServletAppActorV2();
		} else {
			// 老版本
			oldAgent = Agent.getSingleton();
			oldActor = oldAgent.getWebAppActor();
		}
	}

	/**
	 * 判断session中是否有用户信息，有则为登录
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public boolean checkLocalLogin(HttpServletRequest request,
			HttpServletResponse response) {
		boolean ret = false;

		if (agentFactoryExists) {
			ret = (appActor.checkLocalLogin(request, response));
		} else {
			// On the old path a user counts as logged in if the session check passes or, only when
			// it fails, if canPass accepts the request; getSession() creates a session when none
			// exists.
			ret = (oldActor.checkLocalLogin(request.getSession()))
					|| oldActor.canPass(request);
		}

		return ret;
	}

	/**
	 * 根据sessionId从idm接口获得SSOID
	 * 
	 * @param sessionId
	 * @return
	 * @throws IdMException
	 */
	public String findSSOID(String sessionId) throws IdMException, IOException {

		String ret = null;

		if (agentFactoryExists) {
			ret = agent.findSSOID(sessionId);
		} else {
			ret = oldAgent.findSSOID(sessionId);
		}
		return ret;
	}

	/**
	 * 根据ssoSessId和coSessId从idm获得用户信息
	 * 
	 * @param ssoSessId
	 * @param coSessId
	 * @param clientIP
	 * @return
	 * @throws IdMException
	 * @throws IOException
	 */
	public Properties findUserBySSOSessionId(String ssoSessId,String coSessId,String clientIP)
	        throws IdMException, IOException {
		Properties prop = null;
		if (agentFactoryExists) {
			prop = agent.findUserBySSOSessionId(ssoSessId, coSessId, clientIP);
		} else {
			prop = oldAgent.findUserBySSOSessionId(ssoSessId, coSessId, clientIP);
		}
		return prop;
	}

	/**
	 * @param userProps
	 * @param request
	 * @param response
	 */
	public void loadUserInfoToSession(Properties userProps,
			HttpServletRequest request, HttpServletResponse response) {
		if (agentFactoryExists) {
			SSOUser u = new SSOUser(userProps);
			appActor.loadLoginUser(request, response, u);
		} else {
			HttpSession session = request.getSession();
			oldActor.loadUserInfoToSession(userProps, session, request);
		}
	}

	public String findProxyUserNameAndPwd(String agentName, String userName,
			String sourceName) throws IdMException, IOException {
		// Goes straight to the factory-based agent, with no branch on agentFactoryExists.
		return agent.findProxyUserNameAndPwd(agentName, userName, sourceName);
	}

	public static AgentServiceForPortal getWrapperInstance() {
		return wrapper;
	}

	/**
	 * 判断系统是否存在新版本的agent等相应类
	 * 
	 * @return
	 */
	private static boolean isAgentFactoryClassExists() {
		boolean exists = false;
		try {
			// forName also loads and initializes the class; any Throwable, including a
			// missing-class error, leaves exists false and selects the old agent path.
			Class.forName("com.calbedor.idm.interact.agent.AgentFactory");
			exists = true;
		} catch (Throwable e) {

		}
		return exists;
	}

}
