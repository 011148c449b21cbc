package com.calbedor.idm.client.actor;

import com.calbedor.idm.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 基于 Servlet 规范提供的标准 HttpSession 接口的应用集成抽象基类。
 * <p>
 * 本抽象类隐藏接口中很多不必要细节，对于普通开发者，只需要实现本抽象类的三个抽象方法： <br/>
 * (1) checkLocalLogin(HttpSession) 方法，检查本地（当前应用）是否已经登录。<br/>
 * (2) loadLoginUser(HttpServletRequest, SSOUser) 方法，在“证明”登录用户确为该用户后，在 Web
 * 应用的会话中加载登录用户相关的信息。 <br/>
 * (3) logout(HttpSession) 方法，注销 Web 应用的会话。 <br/>
 *
 */
public abstract class StdHttpSessionBasedActor implements IServletAppActor {
	private static final Logger LOG = Logger
			.getLogger(StdHttpSessionBasedActor.class);

	@Override
    public void start(ServletContext application) {
		LOG.info("actor start, application" + application);
	}

	/**
	 * 停用 CAS Servlet 应用的 Actor。
	 */
	@Override
	public void stop() {
		LOG.info("actor stop ");
	}

	/**
	 * 获取附加的登录信息。
	 * <p>
	 * 该缺省实现获取 sourceName 请求参数值。
	 *
	 * @param request 客户端 HTTP 请求。
	 * @return 返回附加信息。
	 */
	@Override
	public FormValues extractExtraInput(HttpServletRequest request)
			throws ActorException {
		String sourceName = request.getParameter("sourceName");
		FormValues values = new FormValues();
		values.put("sourceName", sourceName);
		// This logs the sourceName value at info level on every call.
		LOG.info("extract extra login info, request = " + values.toString());
		return values;
	}

	@Override
	public void loadAnonymous(HttpServletRequest request) throws ActorException {
	}

	/**
	 * Subclasses that do not override this fail every unremove request with an exception.
	 */
	@Override
	public boolean unremoveUser(SSOUser user, HttpServletRequest request)
			throws ActorException {
		throw new ActorException("not implement unremoveUser()!");
	}

	/**
	 * 判断 HttpSession 实例是否已经登录。
	 *
	 * @return 返回 true 表示 HttpSession 中保存着登录标记。
	 */
	public abstract boolean checkLocalLogin(HttpSession session)
			throws ActorException;

	/**
	 * 加载登录用户，完成之后相应的工作。
	 *
	 * @param request HTTP 请求。
	 * @param user 用户信息。
	 */
	public abstract void loadLoginUser(HttpServletRequest request,
			SSOUser user) throws ActorException;

	/**
	 * 注销会话。
	 *
	 * @param session 会话。
	 */
	public abstract void logout(HttpSession session) throws ActorException;

	/**
	 * 判断 HttpSession 实例是否已经登录。
	 * <p>
	 * 该实现提取请求对象中的 HttpSession 对象，然后调用 checkLocalLogin(HttpSession)。
	 *
	 * @return 返回 true 表示 HttpSession 中保存着登录标记；没有会话或未登录时返回 false。
	 * @param request 客户端 HTTP 请求。
	 */
	public final boolean checkLocalLogin(HttpServletRequest request)
			throws ActorException {
		// getSession(false) keeps a login check from creating a session. No session counts as not
		// logged in.
		HttpSession session = request.getSession(false);
		return (session != null) ? checkLocalLogin(session) : false;
	}

	/**
	 * 用户退出登录。
	 * <p>
	 * 该方法会在用户请求退出的时候被调用。 对于当前类，该方法调用 logout(HttpSession)。
	 *
	 * @param request 客户端 HTTP 请求。
	 * @param response 客户端 HTTP 响应。
	 */
	public final void logout(HttpServletRequest request,
			HttpServletResponse response) throws ActorException {
		// With no session there is nothing to end, so logout does nothing.
		HttpSession session = request.getSession(false);
		if (session != null) {
			logout(session);
		}
	}

	/**
	 * 完成成功登录之后的相关工作，比如使用户信息生效。
	 *
	 * @param request 客户端 HTTP 请求。
	 * @param response 客户端 HTTP 响应。
	 * @param user 刚登录成功的用户信息。
	 */
	public final void loadLoginUser(HttpServletRequest request,
			HttpServletResponse response, SSOUser user) throws ActorException {
		// A session is created here if none exists yet, so the user info always has a session to
		// be loaded into.
		request.getSession(true);
		loadLoginUser(request, user);
	}

	/**
	 * 用于指示是否使用了标准 HttpSession 类。
	 * <p>
	 * 该实现返回 true。
	 *
	 * @return 如果返回 true，表示使用标准 HttpSession 类，而不是自己的实现类。
	 */
	public final boolean useStandardHttpSession() {
		return true;
	}

	/**
	 * 获取代表当前会话的唯一标识符的值。
	 *
	 * @param request 客户端 HTTP 请求。
	 * @param response 客户端 HTTP 响应。
	 * @param create 当前没有会话时是否创建一个新会话。
	 * @return 返回代表当前会话的唯一标识符的值，没有会话时返回 null。
	 */
	public final String getSessionId(HttpServletRequest request,
			HttpServletResponse response, boolean create) throws ActorException {
		HttpSession session = request.getSession(create);
		String httpSessionId = null;
		if (session == null) {
			LOG.debug("can not get HttpSession, so reuturn null.");
		} else {
			httpSessionId = session.getId();
		}
		return httpSessionId;
	}
	/**
	 * The group operations here only log and report success. Subclasses must override them to
	 * change anything.
	 */
	@Override
	public boolean addGroup(SSOGroup group, HttpServletRequest req) {
		LOG.info("add group, group:" + group);
		return true;
	}

	@Override
	public boolean delGroup(SSOGroup group, HttpServletRequest req) {
		LOG.info("delete group:" + group);
		return true;
	}

	@Override
	public boolean updateGroup(SSOGroup group, HttpServletRequest req){
		LOG.info("update group, group:" + group);
		return true;
	}

	@Override
	public boolean moveToGroup(SSOUser user, SSOGroup group)
			throws ActorException {
		// group must not be null, or getGroupProperty throws NullPointerException.
		LOG.info("move user:" + user + " to  group:" + group.getGroupProperty());
		return true;
	}

	@Override
	public boolean removeFromGroup(SSOUser user, SSOGroup group)
			throws ActorException{
		LOG.info("move user:" + user + " from group:" + group.getGroupProperty());
		return true;
	}

	/**
	 * "userGroupInfos" holds entries separated by ";", each written as group DN ":" order. For
	 * example, "dnA:1;dnB:2" gives two entries for this user. An entry without a ":" part, such as
	 * "dnC", is skipped, and any parts after the second are ignored. A null user or empty value
	 * gives an empty list.
	 */
	protected List listUserGroupInfo(SSOUser user){
		List userGroups = new ArrayList();
		String userGroupValues = (user == null) ? null : user.getProperty("userGroupInfos");
		if (user == null || StringHelper.isEmpty(userGroupValues)){
			LOG.info("user [" + user + "] or userGroupInfos ["+userGroupValues+"] is null, return empty userGroupList.");
			return userGroups;
		}
		String[] userGroupInfos = StringHelper.split(userGroupValues, ";");
		if (userGroupInfos == null || userGroupInfos.length == 0){
			LOG.info("userGroupInfos ["+userGroupValues+"] after split ["+userGroupInfos+"] is null, return empty userGroupList.");
			return userGroups;
		}
		for (int i = 0; i < userGroupInfos.length; i++) {
			String[] infos = StringHelper.split(userGroupInfos[i], ":");//组织机构以":"来分割组织机构和用户顺序
			if (infos == null || infos.length < 2)
				continue;
			SSOUserGroup userGroup = new SSOUserGroup();
			userGroup.setGroupDN(infos[0]);	//这里暂时为DN
			userGroup.setUserOrderInGroup(StringHelper.parseInt(infos[1]));
			userGroup.setUserName(user.getUserName());
			userGroups.add(userGroup);
		}
		return userGroups;
	}
}
