/*
 * Lets code written against IServletAppActorV2 drive an actor that implements the older
 * IServletAppActor. Each method makes exactly one call on the wrapped actor, reordering arguments
 * to fit the older signatures and dropping the ones they do not take. Most calls lose the
 * response, and several lose the request as well. Results and ActorExceptions come back unchanged,
 * and the adapter keeps no state besides the wrapped actor.
 */
package com.calbedor.idm.client.actor.v2;

import com.calbedor.idm.client.actor.ActorException;
import com.calbedor.idm.client.actor.FormValues;
import com.calbedor.idm.client.actor.IServletAppActor;
import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 将旧版 IServletAppActor 适配为 IServletAppActorV2，各方法均委派给旧版 actor
 */
public final class LegacyActorAdapterV2 implements IServletAppActorV2
{
	/**
	 * 以旧版 actor 作为委派对象初始化适配器
	 *
	 * @param servletActor
	 */
	public LegacyActorAdapterV2(IServletAppActor servletActor)
	{
		this.servletActor = servletActor;
	}

	/**
	 * The adapter's only state. Every method dereferences it, so a null actor passed to the
	 * constructor shows up as a NullPointerException on the first call.
	 */
	private IServletAppActor servletActor;

	public boolean addGroup(HttpServletRequest request, HttpServletResponse response, SSOGroup group)
	{
		// The older API takes the group first and the request second and has no response
		// parameter, so anything the older actor needs must come from the request.
		return this.servletActor.addGroup(group, request);
	}

	public boolean addUser(HttpServletRequest request, HttpServletResponse response,
			SSOUser ssoUser) throws ActorException
	{
		return this.servletActor.addUser(ssoUser, request);
	}

	public boolean checkLocalLogin(HttpServletRequest request, HttpServletResponse response)
			throws ActorException
	{
		return this.servletActor.checkLocalLogin(request);
	}

	public boolean delGroup(HttpServletRequest request, HttpServletResponse response, SSOGroup group)
	{
		return this.servletActor.delGroup(group, request);
	}

	public boolean disableUser(HttpServletRequest request, HttpServletResponse response,
			SSOUser ssoUser) throws ActorException
	{
		// The older disable, enable, group-membership and existence calls take no request at all,
		// so both the request and the response are discarded here.
		return this.servletActor.disableUser(ssoUser);
	}

	public boolean enableUser(HttpServletRequest request, HttpServletResponse response,
			SSOUser ssoUser) throws ActorException
	{
		return this.servletActor.enableUser(ssoUser);
	}

	public boolean moveToGroup(HttpServletRequest request, HttpServletResponse response,
			SSOUser ssoUser, SSOGroup group) throws ActorException
	{
		return this.servletActor.moveToGroup(ssoUser, group);
	}

	public boolean removeFromGroup(HttpServletRequest request, HttpServletResponse response,
			SSOUser ssoUser, SSOGroup group) throws ActorException
	{
		return this.servletActor.removeFromGroup(ssoUser, group);
	}

	public FormValues extractExtraInput(HttpServletRequest request, HttpServletResponse response)
			throws ActorException
	{
		return this.servletActor.extractExtraInput(request);
	}

	public String extractUserName(HttpServletRequest request, HttpServletResponse response)
			throws ActorException
	{
		return this.servletActor.extractUserName(request);
	}

	public String extractUserPwd(HttpServletRequest request, HttpServletResponse response)
			throws ActorException
	{
		return this.servletActor.extractUserPwd(request);
	}

	public String getSessionId(HttpServletRequest request, HttpServletResponse response,
			boolean create) throws ActorException
	{
		// This is one of three delegations, along with loadLoginUser and logout, that hand the
		// response through to the older actor.
		return this.servletActor.getSessionId(request, response, create);
	}

	public void loadAnonymous(HttpServletRequest request, HttpServletResponse response)
			throws ActorException
	{
		// Only the request reaches the older loadAnonymous; the response is dropped.
		this.servletActor.loadAnonymous(request);
	}

	public void loadLoginUser(HttpServletRequest request, HttpServletResponse response,
			SSOUser ssoUser) throws ActorException
	{
		this.servletActor.loadLoginUser(request, response, ssoUser);
	}

	public void logout(HttpServletRequest request, HttpServletResponse response)
			throws ActorException
	{
		this.servletActor.logout(request, response);
	}

	public boolean removeUser(HttpServletRequest request, HttpServletResponse response,
			SSOUser ssoUser) throws ActorException
	{
		return this.servletActor.removeUser(ssoUser, request);
	}

	public boolean unremoveUser(HttpServletRequest request, HttpServletResponse response,
			SSOUser ssoUser) throws ActorException
	{
		return this.servletActor.unremoveUser(ssoUser, request);
	}

	public boolean updateGroup(HttpServletRequest request, HttpServletResponse response,
			SSOGroup group)
	{
		return this.servletActor.updateGroup(group, request);
	}

	public boolean updateUser(HttpServletRequest request, HttpServletResponse response,
			SSOUser ssoUser) throws ActorException
	{
		return this.servletActor.updateUser(ssoUser, request);
	}

	public boolean useStandardHttpSession()
	{
		// There is no request here, so the older actor's answer is returned as is.
		return this.servletActor.useStandardHttpSession();
	}

	public boolean userExist(HttpServletRequest request, HttpServletResponse response,
			SSOUser ssoUser) throws ActorException
	{
		return this.servletActor.userExist(ssoUser);
	}

	public void start(ServletContext application)
	{
		// The servlet context is passed straight through; the adapter itself does nothing on start
		// or stop.
		this.servletActor.start(application);
	}

	public void stop()
	{
		this.servletActor.stop();
	}

}
