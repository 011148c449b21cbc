/*
 * Implements the actor contract by forwarding requests to configurable JSP pages that perform
 * login, logout, and user add, update and delete. The constructor reads trsids-agent.properties
 * and resolves each page path and the session login flag name, with a default supplied for every
 * key. Before a forward, the user object is stored in the request under ssoUser; user changes also
 * store an action marker under trsids_pageActionResult. Local login state is read from the
 * standard HTTP session. The remaining account and group operations do nothing and report success.
 */
package com.calbedor.idm.client.actor.v2;

import com.calbedor.idm.client.actor.ActorException;
import com.calbedor.idm.client.actor.FormValues;
import com.calbedor.idm.client.actor.SSOGroup;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.util.PropertyUtil;
import com.calbedor.idm.util.StringHelper;

import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class PagedServletAppActor
	implements IServletAppActorV2
{
	private static final Logger LOG = Logger.getLogger(PagedServletAppActor.class);

	/**
	 * The methods below use these keys as string literals rather than through the constants, so
	 * editing a constant alone does not change what the code reads or sets.
	 */
	public static final String PAGE_ACTION_RESULT = "trsids_pageActionResult";
	public static final String LOGIN_INPUT_NAME_KEY = "sso.selfLoginPage.userName.field";
	public static final String LOGIN_INPUT_PASSWORD_KEY = "sso.selfLoginPage.password.field";
	public static final String SESSION_LOGIN_FLAG = "pageActor.sessionLoginFlag";
	public static final String HANDLE_LOGIN_PAGE = "pageActor.handleLoginPage";
	public static final String HANDLE_LOGOUT_PAGE = "pageActor.handleLogoutPage";
	public static final String HANDLE_ADD_USER_PAGE = "pageActor.handleAddUserPage";
	public static final String HANDLE_DEL_USER_PAGE = "pageActor.handleDelUserPage";
	public static final String HANDLE_UPDATE_USER_PAGE = "pageActor.handleUpdateUserPage";
	public static final String DEFAULT_LOGIN_FLAG = "loginUser";
	public static final String SSOUSER_FLAG = "ssoUser";

	/**
	 * Prefixed to the action name stored under trsids_pageActionResult.
	 */
	private String agentName;
	private Properties props;
	private String handleLoginPage;
	private String handleLogoutPage;
	private String handleAddUserPage;
	private String handleDelUserPage;
	private String handleUpdateUserPage;
	/**
	 * Name of the session attribute whose non-null presence counts as a local login; it defaults
	 * to loginUser.
	 */
	private String sessionLoginFlag;

	/**
	 * Configuration is read eagerly, so any failure while loading the properties makes
	 * construction itself fail with that exception.
	 */
	public PagedServletAppActor() throws Exception
	{
		loadProps();
	}

	private void loadProps() throws Exception
	{
		Class thisActorClass = PagedServletAppActor.class;

		this.props = PropertyUtil.assertAndLoadFromResource(thisActorClass,
				"/trsids-agent.properties");
		this.handleLoginPage = PropertyUtil.getTrimString(this.props, "pageActor.handleLoginPage",
				"/pageactor/handleLoginPage.jsp");
		this.handleLogoutPage = PropertyUtil
				.getTrimString(this.props, "pageActor.handleLogoutPage", "/pageactor/handleLogoutPage.jsp");

		this.handleAddUserPage = PropertyUtil
				.getTrimString(this.props, "pageActor.handleAddUserPage", "/pageactor/handleAddUserPage.jsp");
		this.handleDelUserPage = PropertyUtil
				.getTrimString(this.props, "pageActor.handleDelUserPage", "/pageactor/handleDelUserPage.jsp");
		this.handleUpdateUserPage = PropertyUtil.getTrimString(this.props, "pageActor.handleUpdateUserPage",
				"/pageactor/handleUpdateUserPage.jsp");

		this.sessionLoginFlag = PropertyUtil.getTrimString(this.props, "pageActor.sessionLoginFlag",
				"loginUser");

		LOG.info("page actor info: " + "handleLoginPage:" + this.handleLoginPage + ", "
				+ "handleLogoutPage:" + this.handleLogoutPage + ", " + "handleAddUserPage:"
				+ this.handleAddUserPage + ", " + "handleDelUserPage:" + this.handleDelUserPage
				+ "," + "handleUpdateUserPage:" + this.handleUpdateUserPage + ", "
				+ "sessionLoginFlag:" + this.sessionLoginFlag);
	}

	public String getSessionId(HttpServletRequest request, HttpServletResponse response, boolean create) throws ActorException
	{
		// The create flag is passed on. Without a session and with create false, null is
		// returned and no session is started.
		HttpSession session = request.getSession(create);
		return session == null ? null : session.getId();
	}

	/**
	 * request.getSession() creates a session when none exists, so this check can start one; a
	 * freshly created session holds no flag, and the result is false.
	 */
	public boolean checkLocalLogin(HttpServletRequest request, HttpServletResponse response) throws ActorException
	{
		boolean loggedIn = false;
		// getAttribute on an invalidated session throws IllegalStateException; it is caught here
		// and treated as not logged in.
		try
		{
			if (request.getSession().getAttribute(this.sessionLoginFlag) != null)
			{
				loggedIn = true;
			}
		}
		catch (IllegalStateException e)
		{
		}
		return loggedIn;
	}

	public void loadLoginUser(HttpServletRequest request, HttpServletResponse response, SSOUser ssoUser)
			throws ActorException
	{
		// The user is put in the request before the forward, so the login page can read it under
		// ssoUser.
		request.setAttribute("ssoUser", ssoUser);
		LOG.info("user begin login by pageActor, userInfo:" + ssoUser + ", is committed?"
				+ response.isCommitted());
		try
		{
			// Forward failures are logged and reported to the caller as an ActorException.
			request.getRequestDispatcher(this.handleLoginPage).forward(request, response);
			LOG.info("user login success by pageActor, userInfo:" + ssoUser + ", is committed?"
					+ response.isCommitted());
		}
		catch (Exception e)
		{
			// Calling getSession() here just to log the id creates a session if the request had
			// none.
			LOG.error("coapp login, session id: " + request.getSession().getId() + "ssoUser:" + ssoUser
					+ ",error:", e);
			throw new ActorException("coapp login failed, ssoUser:" + ssoUser + ", error:" + e);
		}
	}

	public void logout(HttpServletRequest request, HttpServletResponse response)
			throws ActorException
	{
		LOG.info("user begin logout by pageActor, HttpResponse is committed? " + response.isCommitted());
		try
		{
			// As with login, a failed forward is logged and reported as an ActorException.
			request.getRequestDispatcher(this.handleLogoutPage).forward(request, response);
			LOG.info("user begin logout by pageActor, HttpResponse is committed? "
					+ response.isCommitted());
		}
		catch (Exception e)
		{
			LOG.error("coapp logout, error:", e);
			throw new ActorException("coapp logout failed, error:" + e);
		}
		if (response.isCommitted())
		{
		}
	}

	public FormValues extractExtraInput(HttpServletRequest request, HttpServletResponse response) throws ActorException
	{
		// No extra form input is collected; callers get null, not an empty FormValues.
		return null;
	}

	public String extractUserName(HttpServletRequest request, HttpServletResponse response) throws ActorException
	{
		// The request can name its own input field: this parameter's value is the name of the
		// field to read, and when StringHelper.isEmpty reports it empty, userName is read instead.
		// For example, sso.selfLoginPage.userName.field=acct with acct=alice yields alice.
		String key = request.getParameter("sso.selfLoginPage.userName.field");
		String usrName = request.getParameter(StringHelper.isEmpty(key) ? "userName" : key);
		LOG.info("extract submitted userName, userName : " + usrName + ", name key:" + key);
		// A missing field becomes an empty string, so callers never receive null.
		if (usrName == null)
		{
			usrName = "";
		}
		return usrName;
	}

	public String extractUserPwd(HttpServletRequest request, HttpServletResponse response) throws ActorException
	{
		// Uses the same indirection as extractUserName, with password as the fallback field name.
		String key = request.getParameter("sso.selfLoginPage.password.field");
		String pwd = request.getParameter(StringHelper.isEmpty(key) ? "password" : key);
		// Only the field name is logged; the password value is never written to the log.
		LOG.info("extract submitted password, password: notVisible" + ", password key:" + key);

		if (pwd == null)
		{
			pwd = "";
		}
		return pwd;
	}

	public void loadAnonymous(HttpServletRequest request, HttpServletResponse response) throws ActorException
	{
		// Nothing is loaded for anonymous users; the method only logs at debug level.
		if (LOG.isDebugEnabled())
		{
			LOG.debug("load anonymous");
		}
	}

	public boolean addUser(HttpServletRequest request, HttpServletResponse response, SSOUser ssouser) throws ActorException
	{
		// Unlike loadLoginUser, failures here are logged and returned as false rather than thrown.
		// True only means the forward returned without an exception.
		boolean result = false;
		LOG.info("coapp begin add user by pageActor," + "userInfo:" + ssouser
				+ ", HttpResponse is committed? " + response.isCommitted());

		request.setAttribute("ssoUser", ssouser);
		// The marker is agentName followed by addUser. Update and delete store updUser and delUser
		// under the same key, so one attribute carries which action was forwarded.
		request.setAttribute("trsids_pageActionResult", this.agentName + "addUser");
		try
		{
			request.getRequestDispatcher(this.handleAddUserPage).forward(request, response);
			LOG.info("coapp add user success by pageActor," + "userInfo:" + ssouser
					+ ", HttpResponse is committed? " + response.isCommitted());
			result = true;
		}
		catch (Exception e)
		{
			LOG.error("add user fail ,error:", e);
		}
		return result;
	}

	public boolean updateUser(HttpServletRequest request, HttpServletResponse response, SSOUser ssouser) throws ActorException
	{
		// Follows the same forward-and-report pattern as addUser, but targets the update page.
		boolean result = false;
		LOG.info("coapp begin update user by pageActor," + "userInfo:" + ssouser
				+ ", HttpResponse is committed? " + response.isCommitted());

		request.setAttribute("ssoUser", ssouser);
		request.setAttribute("trsids_pageActionResult", this.agentName + "updUser");
		try
		{
			request.getRequestDispatcher(this.handleUpdateUserPage).forward(request, response);
			LOG.info("coapp update user success by pageActor," + "userInfo:" + ssouser
					+ ", HttpResponse is committed? " + response.isCommitted());
			result = true;
		}
		catch (Exception e)
		{
			LOG.error("update user fail ,error:", e);
		}
		return result;
	}

	public boolean removeUser(HttpServletRequest request, HttpServletResponse response, SSOUser ssouser) throws ActorException
	{
		// Follows the same pattern as addUser, but targets the delete page.
		boolean result = false;
		LOG.info("coapp begin delete user by pageActor," + "userInfo:" + ssouser
				+ ", HttpResponse is committed? " + response.isCommitted());
		request.setAttribute("ssoUser", ssouser);
		request.setAttribute("trsids_pageActionResult", this.agentName + "delUser");
		try
		{
			request.getRequestDispatcher(this.handleDelUserPage).forward(request, response);
			LOG.info("coapp delete user success by pageActor," + "userInfo:" + ssouser
					+ ", HttpResponse is committed? " + response.isCommitted());
			result = true;
		}
		catch (Exception e)
		{
			LOG.error("remove user fail ,error:", e);
		}
		return result;
	}

	public boolean unremoveUser(HttpServletRequest request, HttpServletResponse response, SSOUser ssouser) throws ActorException
	{
		// Restoring, disabling and enabling accounts have no pages; each method returns true
		// without doing anything.
		return true;
	}

	public boolean disableUser(HttpServletRequest request, HttpServletResponse response, SSOUser ssouser) throws ActorException
	{
		return true;
	}

	public boolean enableUser(HttpServletRequest request, HttpServletResponse response, SSOUser ssouser) throws ActorException
	{
		return true;
	}

	public boolean userExist(HttpServletRequest request, HttpServletResponse response, SSOUser ssouser) throws ActorException
	{
		// Answers that the user exists without any lookup.
		return true;
	}

	public boolean useStandardHttpSession()
	{
		// Matches checkLocalLogin and getSessionId, which both work through the standard HTTP
		// session.
		return true;
	}

	public boolean addGroup(HttpServletRequest request, HttpServletResponse response, SSOGroup ssogroup)
	{
		// Group operations, including membership changes, are no-ops that report success.
		return true;
	}

	public boolean updateGroup(HttpServletRequest request, HttpServletResponse response, SSOGroup ssogroup)
	{
		return true;
	}

	public boolean delGroup(HttpServletRequest request, HttpServletResponse response, SSOGroup ssogroup)
	{
		return true;
	}

	public boolean moveToGroup(HttpServletRequest request, HttpServletResponse response, SSOUser ssouser, SSOGroup ssogroup) throws ActorException
	{
		return true;
	}

	public boolean removeFromGroup(HttpServletRequest request, HttpServletResponse response, SSOUser ssouser, SSOGroup ssogroup) throws ActorException
	{
		return true;
	}

	/**
	 * There is no startup or shutdown work here; configuration is already loaded in the
	 * constructor.
	 */
	public void start(ServletContext application)
	{
	}

	public void stop()
	{
	}
}
