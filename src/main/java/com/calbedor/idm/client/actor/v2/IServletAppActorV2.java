/*
 * Declares the operations a single-sign-on agent uses to drive a servlet application. They cover
 * reading login input from a request, loading a logged-in or anonymous user, logging out, and
 * applying user and group changes. Every request-level call also receives the response, so an
 * implementation can forward, write to the response or open a session. The lifecycle methods are
 * the exceptions: start receives the servlet context, and stop takes no arguments.
 */
package com.calbedor.idm.client.actor.v2;

import com.calbedor.idm.client.actor.ActorException;
import com.calbedor.idm.client.actor.FormValues;
import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IServletAppActorV2
{
	/**
	 * Group add, delete and update declare no ActorException, so an implementation reports their
	 * failure through the boolean result or an unchecked exception.
	 */
	public abstract boolean addGroup(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOGroup ssogroup);

	public abstract boolean addUser(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOUser ssouser) throws ActorException;

	/**
	 * Takes no user, so the answer has to come from the request or its session.
	 */
	public abstract boolean checkLocalLogin(HttpServletRequest httprequest, HttpServletResponse httpresponse) throws ActorException;

	public abstract boolean delGroup(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOGroup ssogroup);

	public abstract boolean disableUser(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOUser ssouser) throws ActorException;

	public abstract boolean enableUser(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOUser ssouser) throws ActorException;

	public abstract boolean moveToGroup(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOUser ssouser, SSOGroup ssogroup) throws ActorException;

	public abstract boolean removeFromGroup(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOUser ssouser, SSOGroup ssogroup) throws ActorException;

	public abstract FormValues extractExtraInput(HttpServletRequest httprequest, HttpServletResponse httpresponse) throws ActorException;

	public abstract String extractUserName(HttpServletRequest httprequest, HttpServletResponse httpresponse) throws ActorException;

	public abstract String extractUserPwd(HttpServletRequest httprequest, HttpServletResponse httpresponse) throws ActorException;

	/**
	 * When create is false and the request has no session, an implementation may return null
	 * instead of starting one, as PagedServletAppActor does.
	 */
	public abstract String getSessionId(HttpServletRequest httprequest, HttpServletResponse httpresponse, boolean create) throws ActorException;

	public abstract void loadAnonymous(HttpServletRequest httprequest, HttpServletResponse httpresponse) throws ActorException;

	public abstract void loadLoginUser(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOUser ssouser) throws ActorException;

	public abstract void logout(HttpServletRequest httprequest, HttpServletResponse httpresponse) throws ActorException;

	public abstract boolean removeUser(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOUser ssouser) throws ActorException;

	public abstract boolean unremoveUser(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOUser ssouser) throws ActorException;

	public abstract boolean updateGroup(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOGroup ssogroup);

	public abstract boolean updateUser(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOUser ssouser) throws ActorException;

	/**
	 * Takes no request or response, so its answer cannot depend on the request being handled.
	 */
	public abstract boolean useStandardHttpSession();

	public abstract boolean userExist(HttpServletRequest httprequest, HttpServletResponse httpresponse, SSOUser ssouser) throws ActorException;

	public abstract void start(ServletContext servletcontext);

	public abstract void stop();
}
