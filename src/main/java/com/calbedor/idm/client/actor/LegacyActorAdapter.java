package com.calbedor.idm.client.actor;

import com.calbedor.idm.client.IWebCoAppActor;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 旧版 Actor 适配器。
 * <p>
 * 将旧版 IWebCoAppActor 适配为 IServletAppActor 接口。
 *
 */
public final class LegacyActorAdapter implements IServletAppActor {
	private static final Logger LOG = Logger.getLogger(LegacyActorAdapter.class);

	private String legacyActorClassName;
	//旧版Actor
	private IWebCoAppActor legacyActor;

	/**
	 * 带参数创建一个旧版 Actor 的适配器。
	 *
	 * @param legacyActor 旧版 actor
	 * @throws IllegalArgumentException 当 legacyActor 为 null 时抛出。
	 */
	public LegacyActorAdapter(IWebCoAppActor legacyActor) {
		if (legacyActor == null)
			throw new IllegalArgumentException("legacyActor is null!");

		// The class name is captured once here so that the group-operation exceptions can name the
		// wrapped implementation.
		legacyActorClassName = legacyActor.getClass().getName();
		this.legacyActor = legacyActor;
	}

	@Override
    public void start(ServletContext application) {
		LOG.info("actor start, application" + application);
	}

	/**
	 * 停用 CAS Servlet 应用的 Actor。
	 */
	@Override
	public void stop() {
	}

	public void stop(ServletContext application) {
		LOG.info("actor stop, application:" + application);
	}

	/**
	 * 添加用户。
	 * <p>
	 * 该实现从 user 中获取 Properties 之后，调用旧版 Actor 的相应方法。
	 *
	 * @return 返回 true 表示添加用户成功。
	 * @param user 将被添加的用户。
	 */
	@Override
	public boolean addUser(SSOUser user, HttpServletRequest request)
			throws ActorException {
		return legacyActor.addUser(user.getUserName(), user.getProperties(),
				request);
	}

	/**
	 * 检查本地是否登录过。
	 * <p>
	 * 由旧版 Actor 检查 Session 中的登录状态，或判断该请求是否可以直接放行。
	 *
	 * @return 返回 true 表示已经登录或请求可以放行，否则返回 false。
	 * @param request 客户端 HTTP 请求。
	 */
	@Override
	public boolean checkLocalLogin(HttpServletRequest request)
			throws ActorException {
		// The session check runs first, and canPass is consulted only when it returns false.
		// request.getSession() creates a session when none exists, so this check can start one.
		return legacyActor.checkLocalLogin(request.getSession())
				|| legacyActor.canPass(request);
	}

	/**
	 * 禁用用户。
	 * <p>
	 * 旧版 Actor 没有该接口。该方法不应该被调用。
	 *
	 * @param user 将被禁用的用户。
	 */
	@Override
	public boolean disableUser(SSOUser user) throws ActorException {
		// Throwing here, rather than returning false, keeps an unsupported operation from being
		// read as a refused one. The same applies to enableUser and unremoveUser.
		throw new ActorException("legacyActor not implement disableUser()!");
	}

	/**
	 * 启用用户。
	 * <p>
	 * 旧版 Actor 没有该接口。该方法不应该被调用。
	 *
	 * @param user 将被启用的用户。
	 */
	@Override
	public boolean enableUser(SSOUser user) throws ActorException {
		throw new ActorException("legacyActor not implement enableUser()!");
	}

	/**
	 * 获取附加的登录信息。
	 * <p>
	 * 旧版 Actor 没有该接口，所以默认会获取 sourceName 请求参数值。
	 *
	 * @param request 客户端 HTTP 请求。
	 * @return 返回附加信息。
	 */
	@Override
	public FormValues extractExtraInput(HttpServletRequest request)
			throws ActorException {
		// getParameter returns null when the request has no sourceName parameter, and that null is
		// stored as the value.
		String sourceName = request.getParameter("sourceName");
		FormValues values = new FormValues();
		values.put("sourceName", sourceName);
		return values;
	}

	/**
	 * 获取登录用户名。
	 *
	 * @param request 客户端 HTTP 请求。
	 */
	@Override
	public String extractUserName(HttpServletRequest request)
			throws ActorException {
		return legacyActor.extractUserName(request);
	}

	/**
	 * 获取登录用户密码。
	 *
	 * @param request 客户端 HTTP 请求。
	 */
	@Override
	public String extractUserPwd(HttpServletRequest request)
			throws ActorException {
		return legacyActor.extractUserPwd(request);
	}

	@Override
	public void loadAnonymous(HttpServletRequest request) throws ActorException {
		legacyActor.loadAnonymous(request);
	}

	/**
	 * 完成成功登录之后的相关工作，比如使用户信息生效。
	 * <p>
	 * 该实现从 user 中获取 Properties 之后，调用旧版 Actor 的相应方法。
	 *
	 * @param request 客户端 HTTP 请求。
	 * @param response 客户端 HTTP 响应。
	 * @param user 刚登录成功的用户信息。
	 */
	@Override
	public void loadLoginUser(HttpServletRequest request,
			HttpServletResponse response, SSOUser user) throws ActorException {
		// Unlike StdHttpSessionBasedActor, this path calls request.getSession(), which creates a
		// session when none exists. The legacy actor therefore always receives a session.
		legacyActor.loadUserInfoToSession(user.getProperties(),
				request.getSession(), request);
	}

	/**
	 * 用户退出登录。
	 * <p>
	 * 该方法会在用户请求退出的时候被调用。
	 *
	 * @param request 客户端 HTTP 请求。
	 * @param response 客户端 HTTP 响应。
	 */
	@Override
	public void logout(HttpServletRequest request, HttpServletResponse response)
			throws ActorException {
		// A session is created here too if the request has none, so the legacy logout always gets
		// a non-null session.
		legacyActor.logout(request.getSession());
	}

	/**
	 * 删除用户。
	 * <p>
	 * 该实现调用旧版 Actor 的相应方法。
	 *
	 * @param user 将被删除的用户。
	 * @return 如果删除成功，返回 true。
	 */
	@Override
	public boolean removeUser(SSOUser user, HttpServletRequest request)
			throws ActorException {
		return legacyActor.removeUser(user.getUserName(), request);
	}

	/**
	 * 取消删除用户。
	 * <p>
	 * 旧版 Actor 没有该接口。该方法不应该被调用。
	 *
	 * @param user 将要取消删除的用户。
	 */
	@Override
	public boolean unremoveUser(SSOUser user, HttpServletRequest request)
			throws ActorException {
		throw new ActorException("legacyActor not implement unremoveUser()!");
	}

	/**
	 * 更新用户。
	 * <p>
	 * 该实现从 user 中获取 Properties 之后，调用旧版 Actor 的相应方法。
	 *
	 * @param user 将被更新的用户。
	 */
	@Override
	public boolean updateUser(SSOUser user, HttpServletRequest request)
			throws ActorException {
		return legacyActor.updateUser(user.getUserName(),
				user.getProperties(), request);
	}

	/**
	 * 判断用户是否存在 。
	 * <p>
	 * 旧版 Actor 没有该接口，所以直接返回 true。
	 *
	 * @param user 指定用户对象。
	 * @return 用户存在返回 true。
	 */
	@Override
	public boolean userExist(SSOUser user) throws ActorException {
		// The legacy actor cannot be asked whether a user exists, so every user is reported as
		// existing.
		return true;
	}

	/**
	 * 得到该实例的字符串表示。
	 */
	@Override
	public String toString() {
		// 160 is only the initial capacity, and the buffer grows for longer text.
		StringBuffer sb = new StringBuffer(160);
		sb.append("legacyActorClassName=").append(legacyActorClassName);
		sb.append("; legacyActor=").append(legacyActor);
		sb.append(". this=").append(super.toString());
		return sb.toString();
	}

	/**
	 * 获取代表当前会话的唯一标识符的值。
	 *
	 * @param request 客户端 HTTP 请求。
	 * @param response 客户端 HTTP 响应。
	 * @param create 当前没有会话时是否创建一个新会话。
	 * @return 返回代表当前会话的唯一标识符的值，没有会话时返回 null。
	 */
	public String getSessionId(HttpServletRequest request,
			HttpServletResponse response, boolean create) throws ActorException {
		// When create is false and the request has no session, the result is null.
		HttpSession session = request.getSession(create);
		return (session == null) ? null : session.getId();
	}

	/**
	 * 用于指示是否使用了标准 HttpSession 类。
	 * <p>
	 * 该实现返回 true。
	 *
	 * @return 如果返回 true，表示使用标准 HttpSession 类，而不是自己的实现类。
	 */
	@Override
	public boolean useStandardHttpSession() {
		return true;
	}

	@Override
	public boolean addGroup(SSOGroup group, HttpServletRequest req) {
		// ActorException is thrown here without a throws clause, so it must be unchecked. Callers
		// get an exception, not false, for every group operation.
		throw new ActorException(
				"legacyActor not implement addGroup(),class name:"
						+ legacyActorClassName);
	}

	@Override
	public boolean delGroup(SSOGroup group, HttpServletRequest req) {
		throw new ActorException(
				"legacyActor not implement delGroup(),class name:"
						+ legacyActorClassName);
	}

	@Override
	public boolean updateGroup(SSOGroup group, HttpServletRequest req) {
		throw new ActorException(
				"legacyActor not implement updateGroup(),class name:"
						+ legacyActorClassName);
	}

	@Override
	public boolean moveToGroup(SSOUser user, SSOGroup group)
			throws ActorException {
		throw new ActorException(
				"legacyActor not implement moveToGroup(),class name:"
						+ legacyActorClassName);
	}

	@Override
	public boolean removeFromGroup(SSOUser user, SSOGroup group)
			throws ActorException {
		throw new ActorException(
				"legacyActor not implement removeFromGroup(),class name:"
						+ legacyActorClassName);
	}

}
