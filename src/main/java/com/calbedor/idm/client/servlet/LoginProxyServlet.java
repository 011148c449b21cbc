/*
 * Handles a login form posted on the application's own login page: it authenticates through an
 * agent against the central identity server, performs the application-local login and then sends
 * the browser on. service first checks that the agent exists and is connected, then chooses the
 * same-domain path (anonymous app with same-domain SSO) or the cross-domain path. The same-domain
 * path reuses a token cookie when it can, and otherwise logs in and plants the domain cookies. The
 * cross-domain path may first redirect to the global login URL to obtain a global session id,
 * holding the posted credentials in cookies until the browser comes back. Both paths end in the
 * success helpers or handleLoginFail, which read the agent and URL settings that init stores in
 * fields once.
 */
package com.calbedor.idm.client.servlet;

import com.calbedor.idm.client.actor.FormValues;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.exception.IdMException;
import com.calbedor.idm.interact.agent.AgentFactory;
import com.calbedor.idm.interact.agent.AgentUtil;
import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.interact.agent.LoginResult;
import com.calbedor.idm.model.sso.samedomain.SameDomainSSOHelper;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.CookieHelper;
import com.calbedor.idm.util.LoginEncoder;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;
import com.calbedor.idm.util.UrlUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * One servlet instance serves all requests, so the fields below are written only in init and only
 * read afterwards.
 */
public class LoginProxyServlet extends HttpServlet {

	// ////////////////////// log ////////////////////////
	private static final Logger LOG = Logger
			.getLogger(LoginProxyServlet.class);

	private static final long serialVersionUID = 1L;

	// ///////////////////////// url and forward manage ////////////////////////
	public static final String LOGIN_OK_URL = "afterLoginOk.gotoUrl";
	/**
	 * Serves both as the request parameter name read by getLoginFailReturnUrl and as the agent
	 * property key read in init, just as LOGIN_OK_URL does.
	 */
	public static final String LOGIN_FAIL_URL = "afterLoginFail.gotoUrl";
	/**
	 * The property value "forward", in any case, makes success forward inside the container; any
	 * other value, or none, makes it redirect.
	 */
	public static final String FORWARD_FOR_OK = "afterLoginOk.gotoType";
	/**
	 * Unlike FORWARD_FOR_OK, init treats a missing value as "forward".
	 */
	public static final String FORWARD_FOR_FAIL = "afterLoginFail.gotoType";
	public static final String SESS_ATTRS_USERNAME = "com.calbedor.ids.sessAttrs.username";
	public static final String SESS_ATTRS_PASSWD = "com.calbedor.ids.sessAttrs.passwd";
	/**
	 * Cookie that keeps the login source name across the redirect to the global login URL; the
	 * value is LoginEncoder-encoded, then URL-encoded as UTF-8, and it is removed after a
	 * successful login.
	 */
	public static final String SESS_ATTR_SOURCENAME = "com.calbedor.ids.sessAttrs.sourcename";

	public static final String CK_POST_PARAM = "com.calbedor.ids.app.postParam";

	/**
	 * Cookie that carries the encoded user name and password across the same redirect; on return
	 * it is read with decodeUser and decodePwd, and it is removed once login succeeds.
	 */
	public static final String CK_LOGIN_INFO = "com.calbedor.ids.app.lInfo";

	// ////////////////////////////////////////////////////////////////////
	private IAgent agent;

	/**
	 * When true, goToReturlUrl forwards and exposes the user, password and refer URL as request
	 * attributes; when false it redirects.
	 */
	private boolean forwardForOk;
	private boolean forwardForFail;
	/**
	 * Configured success target, used only when the request gives no acceptable local return URL.
	 */
	private String loginOkUrl;
	/**
	 * Also the dispatch target in service when the agent is missing or disconnected.
	 */
	private String loginFailUrl;
	/**
	 * Passed to every CookieHelper built here; read from "cookie.domain.level" with default 0, and
	 * a non-numeric value makes init throw NumberFormatException.
	 */
	private int domainLevel; // 控制Cookie所属的域级别

	// ///////////////////////////////////////////////////////////////////////
	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// The agent is null when init could not obtain one; both cases show the same generic
		// message on the configured fail page.
		if (agent == null || !agent.isSocketAlive()) {
			req.setAttribute("ids.ssoLogin.failInfo", "系统暂时无法提供认证服务，请稍候重试!");
			final RequestDispatcher loginFailPage = req
					.getRequestDispatcher(loginFailUrl);
			if (loginFailPage != null) {
				loginFailPage.forward(req, resp);
			} else {
				// Used only when no dispatcher is available for loginFailUrl.
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						"cannot login, because agent not connected to ids!"); // 输出错误信息
			}
		} else {
			// Both conditions are needed for the same-domain flow; an anonymous app without
			// same-domain support still takes the cross-domain flow.
			if (agent.isAllowAnonymous() && agent.supportSameDomainSSO()) {
				processSameDomainSSOSelfPageLoginRequest(req, resp);
			} else {
				processCrossDomainSSOSelfPageLoginRequest(req, resp);
			}
		}
	}

	/**
	 * Tries three sources in order: a still-valid same-domain token cookie, then login into the
	 * SSO session named by the server's session cookie, then a fresh same-domain login that
	 * creates a new SSO session.
	 */
	private void processSameDomainSSOSelfPageLoginRequest(
			HttpServletRequest req, HttpServletResponse resp)
			throws IOException, ServletException {
		LOG.debug("This is a same domain anonymous app, and this is a self page login request");

		// The application session id goes with every lookup and login call below so the server can
		// tie the SSO session to this application session.
		final String coSessionId = agent.getServletAppActorV2().getSessionId(
				req, resp, true);

		CookieHelper cookieHelper = new CookieHelper(req, resp,
				agent.getRequestServerName(req), domainLevel);

		// The token carries both an SSO id and an expiry time in milliseconds, which
		// SameDomainSSOHelper extracts.
		String sdToken = cookieHelper
				.getValue("trsidssdssotoken");
		if (!StringHelper.isEmpty(sdToken)) {
			LOG.debug("SDToken in Cookie: " + sdToken);
			String ssoId = SameDomainSSOHelper.getSSOIdFromSDToken(sdToken);
			long validTime = SameDomainSSOHelper
					.getValidTimeFromSDToken(sdToken);
			boolean timeout = false;
			// Equality already counts as expired: a token valid until time T is rejected when the
			// clock reads exactly T.
			if (System.currentTimeMillis() >= validTime) {
				timeout = true;
			}

			if (!timeout) {
				SSOUser ssoUser = null;
				// A lookup error is logged and handled like "not found", so the flow falls through
				// to removing the cookie and to the form login.
				try {
					ssoUser = agent.findSSOUser(ssoId, coSessionId, RequestUtil
							.getRemoteAddr(req, agent
									.getOriginalClientIPHttpHeader()));
				} catch (IdMException e1) {
					LOG.error(
							"Find SSOUser from IDS by SameDomain SSOSessionID error",
							e1);
				}
				LOG.info("SSOUser found by SSOId[" + ssoId
						+ "] in SDToken from IDS Server: " + ssoUser);

				// A known user gets a local account if it is missing, a refreshed app cookie and a
				// local login; the password passed on is the SSOUser property "plainUserPwd",
				// because no form password is used on this path.
				if (ssoUser != null) {
					// 获取到用户信息就尝试登录应用并种Cookie
					if (!agent.getServletAppActorV2().userExist(req, resp,
							ssoUser)) {
						agent.getServletAppActorV2()
								.addUser(req, resp, ssoUser);
					}
					// 重新种Same SSO Domain Cookie
					SameDomainSSOHelper
							.plantAppCurrentLoginedSSOIDCookie(req, resp, true,
									ssoId, agent.getSDSSOCookieDomain(), agent
											.getSDSSOIDSCookiePath(), agent
											.getAgentName());

					// let this to do local login work
					agent.getServletAppActorV2().loadLoginUser(req, resp,
							ssoUser);
					LOG.info("User SSOUser[" + ssoUser.getUserName()
							+ "] to do localLogin by actor.loadLoginUser finished");

					handleLoginOK(req, resp, ssoUser.getUserName(), ssoUser.getProperty("plainUserPwd"), null);
					// Returning here skips the form-based login below.
					return;
				} else {
					LOG.info("Can not find SSOUser by SDToken in Cookie: "
							+ sdToken + ", so clear same domain cookie");
				}
			}
			// Reached when the token is expired or names no user; either way the token cookie is
			// removed so it is not tried again.
			if (timeout) {
				LOG.info("SDToken[" + sdToken + "] in Cookie is time out");
			}
			LOG.info("About to remove Same Domain Cookie, sdToken: " + sdToken);
			cookieHelper
					.removeCookie("trsidssdssotoken",
							agent.getSDSSOCookiePath(), agent
									.getSDSSOCookieDomain());
		}
		// sd cookie 失效
		String userName = agent.getServletAppActorV2().extractUserName(req,
				resp);
		String passwd = agent.getServletAppActorV2().extractUserPwd(req, resp);
		String sourceName = null;
		String isAutoLoginForApp = null;
		final FormValues extraValues = agent.getServletAppActorV2()
				.extractExtraInput(req, resp);
		if (extraValues != null) {
			// An empty source name becomes "ids_internal"; when extraValues is null, both
			// sourceName and isAutoLoginForApp stay null, so no auto-login cookie is planted.
			sourceName = extraValues.getParamValue("sourceName");

			if (StringHelper.isEmpty(sourceName)) {
				sourceName = "ids_internal";
			}
			isAutoLoginForApp = extraValues.getParamValue("isAutoLogin");
		}

		// An existing server session cookie lets the login join that SSO session instead of
		// creating a new one.
		String ssoIdInIDSCookie = cookieHelper
				.getValue("trsidsssosessionid");
		// With no session cookie this fresh result is kept, and whether it reports success decides
		// below whether the fallback login runs.
		LoginResult lr = new LoginResult();
		if (!StringHelper.isEmpty(ssoIdInIDSCookie)) {
			LOG.info("Using SSOID[" + ssoIdInIDSCookie
					+ "] in IDS Cookie for globalLogin");

			lr = agent.loginUser(ssoIdInIDSCookie, coSessionId, userName,
					passwd, sourceName, RequestUtil.getRemoteAddr(req, agent
							.getOriginalClientIPHttpHeader()), extraValues);
		}

		LOG.info("LoginResut : " + lr);
		// The fallback runs when the first attempt fails, or when it reports fail code 10, and the
		// server then creates a new SSO session before logging in.
		if (!lr.isSuccess() || lr.getFailCode() == 10) {
			LOG.info("Using loginUserForSameDomainSSO method for globalLogin, will create a ssoSession in IDS first and excute global login");
			lr = agent.loginUserForSameDomainSSO(userName, passwd, sourceName,
					coSessionId, RequestUtil.getRemoteAddr(req, agent
							.getOriginalClientIPHttpHeader()), extraValues);
		}
		// On success the same-domain token cookie and the server's SSO id cookie are planted, both
		// derived from the token returned in the result.
		if (lr.isSuccess()) {
			String sdTokenInLoginResult = lr.getSdToken();
			String ssoId = SameDomainSSOHelper
					.getSSOIdFromSDToken(sdTokenInLoginResult);
			LOG.info("User[" + userName + "] login in IDS ok, SDToken: "
					+ sdTokenInLoginResult + "; ssoId: " + ssoId);

			// 种Same SSO Domain Cookie
			SameDomainSSOHelper.plantSameDomainCookie(req, resp,
					sdTokenInLoginResult, true, agent.getSDSSOCookieDomain(),
					agent.getSDSSOCookiePath(), agent
							.getOriginalHostHttpHeader());
			SameDomainSSOHelper.plantIDSCookie(req, resp, true, ssoId, agent
					.getSDSSOCookieDomain(), agent.getSDSSOIDSCookiePath(),
					agent.getOriginalHostHttpHeader());
			// The encoded credentials are used only for the auto-login cookie.
			final String userInfoCookie = LoginEncoder
					.encodeInfo(userName, passwd);
			// Only the exact string "true" turns the cookie on.
			if ("true".equals(isAutoLoginForApp)) { // 记住密码功能
				SameDomainSSOHelper.plantAutoLoginCookie(req, resp,
						userInfoCookie, sourceName, 864000,
						agent.getSDSSOCookieDomain(), agent
								.getSDSSOIDSCookiePath());
			}

			SSOUser ssoUser = lr.getSSOUser();
			// Success without a user is treated as a failure; no global session id is passed, so
			// the log shows null for it.
			if (ssoUser == null) {
				LOG.error("Login in IDS OK, but SSOUser from IDS is null!");
				handleLoginFail(req, resp, lr, null, userName, passwd,
						coSessionId);
			} else {
				// 用获取的SSOUser执行整个应用的登录
				SameDomainSSOHelper.plantAppCurrentLoginedSSOIDCookie(req,
						resp, true, ssoId, agent.getSDSSOCookieDomain(),
						agent.getSDSSOIDSCookiePath(), agent.getAgentName());

				// 接入应用执行局部登录
				agent.getServletAppActorV2().loadLoginUser(req, resp, ssoUser);
				LOG.info("localLogin by actor done");

				// 跳转回应用获取
				handleLoginOK(req, resp, userName, passwd, lr);
			}
		} else {
			LOG.info("Self page login in same domain sso app fail");
			handleLoginFail(req, resp, lr, null, userName, passwd, coSessionId);
		}
	}

	/**
	 * Resolves the return URL and refer URL and passes the result message on; the token path
	 * passes a null result, so the message is empty and goToReturlUrl sends the browser straight
	 * to the target.
	 */
	private void handleLoginOK(HttpServletRequest req,
			HttpServletResponse resp, String userName, String passwd,
			LoginResult lr) throws ServletException, IOException {
		// forward to path according to auth result
		final String loginOKReturnUrl = getLoginOkReturnUrl(req);
		final String referUrl = RequestUtil.getReferUrl(req);
		LOG.info("localLogin OK,about to go to return url: " + loginOKReturnUrl);
		String msg = "";
		if (lr != null) {
			msg = lr.getFailInfoMessage();
		}
		goToReturlUrl(req, resp, loginOKReturnUrl, referUrl, userName, passwd,
				msg);
	}

	/**
	 * Works as a two-request exchange. On the first post, with no bound SSO id and no gSessionId
	 * parameter, the credentials are stored in cookies and the browser is redirected to the global
	 * login URL. The global server sends it back with the gSessionId parameter, and that second
	 * request reads the cookies and performs the login.
	 */
	private void processCrossDomainSSOSelfPageLoginRequest(
			HttpServletRequest req, HttpServletResponse resp)
			throws IOException, ServletException {
		final String referUrl = RequestUtil.getReferUrl(req);// 获取跟着的URL

		final String coSessionId = agent.getServletAppActorV2().getSessionId(
				req, resp, true);
		final CookieHelper ckHelper = new CookieHelper(req, resp, agent
				.getRequestServerName(req), domainLevel);

		String sourceName = null;

		// A non-null value means a global session id is already bound to this browser in a cookie,
		// so no redirect is needed.
		String gSessionId = AgentUtil.getBindSSOId(ckHelper, agent);

		final FormValues extraValues = agent.getServletAppActorV2()
				.extractExtraInput(req, resp); // 特殊参数可以Servlet获取

		String userName;
		String passwd;
		if (gSessionId == null) { // plant cookie and redirect.

			// The browser-visible URL of this servlet, so that the global server can send the
			// browser back here.
			final String fromUrl = getAskFromUrl(agent, req);
			final String encryGlobalSessId = req
					.getParameter("com.calbedor.idm.gSessionId");
			if (encryGlobalSessId == null) {

				userName = agent.getServletAppActorV2()
						.extractUserName(req, resp); // 获取登录名
				passwd = agent.getServletAppActorV2().extractUserPwd(req, resp);// 获取密码

				if (extraValues != null) {
					sourceName = extraValues.getParamValue("sourceName");
					if (StringHelper.isEmpty(sourceName)) {
						sourceName = "ids_internal";
					}

					// The source-name cookie is written only when extra form values exist.
					ckHelper.addCookie(SESS_ATTR_SOURCENAME, UrlUtil.encode(
							LoginEncoder.encode(sourceName), "UTF-8")); // 保存登录源信息

				}

				// Stores the original POST parameters so they can be replayed after login.
				if (agent.needSavePostParamAndPostBack()) {
					AgentUtil.savePostParamInCookie(req, ckHelper);
				}

				ckHelper.addCookie(CK_LOGIN_INFO, UrlUtil.encode(LoginEncoder
						.encodeInfo(userName, passwd), "UTF-8"));// 加密。生成Cookie

				LOG.info("user login info saved before redirect. (user, sourceName, coSessionId)="
						+ userName + "," + sourceName + "," + coSessionId);
				// fromUrl is URL-encoded here because getAskGSessIdUrl appends it unchanged as the
				// askFrom value.
				resp.sendRedirect(getAskGSessIdUrl(UrlUtil.encode(fromUrl,
						"UTF-8")));
				return;
			} else { // 从GlobalLoginProxy中跳转过来
				gSessionId = decry(encryGlobalSessId);
				// Binding the id in a cookie lets later requests find it through getBindSSOId
				// without another redirect.
				AgentUtil.saveSSOId(gSessionId, ckHelper, agent);
				LOG.info("saved gSessId: " + gSessionId + ". coSessionId="
						+ coSessionId);
			}
		}
		// The presence of the parameter, not where gSessionId came from, decides the credential
		// source: a browser returning from global login uses the cookies, while any other request
		// reads the posted form.
		if (req.getParameter("com.calbedor.idm.gSessionId") != null) {

			final String ckLoginInfo = UrlUtil.decode(ckHelper
					.getValue(CK_LOGIN_INFO), "UTF-8");
			userName = LoginEncoder.decodeUser(ckLoginInfo);

			passwd = LoginEncoder.decodePwd(ckLoginInfo);
			sourceName = LoginEncoder.decode(UrlUtil.decode(ckHelper
					.getValue(SESS_ATTR_SOURCENAME), "UTF-8"));

			LOG.info("load user login info from cookie or session. (user, sourcename, sessId, gSessId)="
					+ userName
					+ ", "
					+ sourceName
					+ ", "
					+ coSessionId
					+ ", "
					+ gSessionId
					+ ",ckLoginInfo in cookie:******"
					+ ", all cookie in http request:******");
		} else {
			userName = agent.getServletAppActorV2().extractUserName(req, resp);
			passwd = agent.getServletAppActorV2().extractUserPwd(req, resp);

			if (extraValues != null) {
				// Unlike the first-visit branch, an empty source name is not replaced by
				// "ids_internal" here.
				sourceName = extraValues.getParamValue("sourceName");

				ckHelper.addCookie(SESS_ATTR_SOURCENAME, UrlUtil.encode(
						LoginEncoder.encode(sourceName), "UTF-8"));
			}

			LOG
					.info("load user and pwd from request params. (user, sessId, gSessId)="
							+ userName + ", " + coSessionId + ", " + gSessionId);
		}

		// 取得登录结果
		final LoginResult lr = agent.loginUser(gSessionId, coSessionId,
				userName, passwd, sourceName, RequestUtil.getRemoteAddr(req,
						agent.getOriginalClientIPHttpHeader()), extraValues);

		if (lr.isSuccess()) {

			// The temporary credential cookies and the SSO binding are cleared only after a
			// successful login.
			ckHelper.removeCookie(CK_LOGIN_INFO);
			ckHelper.removeCookie(SESS_ATTR_SOURCENAME);

			AgentUtil.removeSSOBind(ckHelper, agent);
			if (agent.idsServerSupportSameDomainSSO()) {
				String sdToken = lr.getSdToken();
				SameDomainSSOHelper.isSDTokenValid(sdToken);
			}
			SSOUser ssoUser = lr.getSSOUser();
			LOG.info("Login finish, SSOUser is: " + ssoUser);
			try {
				// find ssouser
				if (ssoUser == null) {
					// A second lookup is made when the login result carries no user.
					ssoUser = agent.findLoginSSOUser(gSessionId, coSessionId);
				}
				if (ssoUser != null) {
					try {
						// 根据返回的信息调整应用上的用户操作
						if (!agent.getServletAppActorV2().userExist(req, resp,
								ssoUser)) {
							agent.getServletAppActorV2().addUser(req, resp,
									ssoUser);
							// addUser may itself commit the response, and returning stops any
							// further writes to it.
							if (resp.isCommitted())
								return;
						}
						agent.getServletAppActorV2().loadLoginUser(req, resp,
								ssoUser);
					} catch (RuntimeException e) {
						LOG.error(new StringBuilder(String.valueOf(agent.getAgentName()))
								.append(" actor addUser/loadLoginUser fail! sessId=")
								.append(coSessionId).append(", user=").append(
										ssoUser.getUserName()).toString(), e);
						throw e;
					}
				} else {
					// A missing user is only logged, so the flow still continues to the return URL
					// without a local login.
					LOG.error("agent.findLoginSSOUser(" + coSessionId
							+ ") == null! ssoSessionId=" + gSessionId);
				}
			} catch (Exception e) {
				LOG.warn("load login user fail! (user, sessId, gSessId)="
						+ userName + ", " + coSessionId + ", " + gSessionId, e);
				lr.setFailInfo("系统暂时无法提供认证服务，请稍候重试!");
				handleLoginFail(req, resp, lr, gSessionId, userName, passwd,
						coSessionId);
				return;
			}

			// Skipped when the actor has already committed the response.
			if (!resp.isCommitted()) {
				final String returnUrl = getLoginOkReturnUrl(req);

				final boolean needPostBackAfterLoginOK = agent
						.needSavePostParamAndPostBack();
				final boolean hasPostParamInCookie = AgentUtil
						.havePostParamInCookie(ckHelper);
				LOG.debug("needPostBackAfterLoginOK: "
						+ needPostBackAfterLoginOK
						+ "; hasPostParamInCookie: " + hasPostParamInCookie);
				// When post-back is configured, the autosubmit page is always used;
				// hasPostParamInCookie is only logged.
				if (needPostBackAfterLoginOK) {
					AgentUtil.forwardToAutosubmitPageWithPostParam(req, resp,
							ckHelper, returnUrl);
				} else {

					if (LOG.isDebugEnabled()) {
						LOG
								.debug(new StringBuilder(
										"loginOK! (user, sessId, gSessId)=")
										.append(userName).append(", ").append(
												coSessionId).append(", ")
										.append(gSessionId).append(
												forwardForOk ? ", forward to "
														: ", redirect to ")
										.append(returnUrl).toString());
					}

					// forward to path according to auth result
					goToReturlUrl(req, resp, returnUrl, referUrl, userName,
							passwd, lr.getFailInfoMessage());
				}
			}
		} else { // 登录失败操作 log then forward
			handleLoginFail(req, resp, lr, gSessionId, userName, passwd,
					coSessionId);
		}
	}

	/**
	 * Logs the failure, exposes the user name and failure details as request attributes, and then
	 * does one of three things: redirect to the server to edit the user, auto-submit to the app's
	 * own login, or forward to loginFail.jsp.
	 */
	private void handleLoginFail(HttpServletRequest req,
			HttpServletResponse resp, LoginResult lr, String gSessionId,
			String userName, String passwd, String coSessionId)
			throws ServletException, IOException {
		// forward to path according to auth result
		String returnUrl = getLoginFailReturnUrl(req);

		LOG
				.info(new StringBuilder("loginFail! (user, sessId, gSessId)=")
						.append(userName).append(", ").append(coSessionId)
						.append(", ").append(gSessionId).append(
								". pwd=******").append(
								forwardForFail ? ", forward to "
										: ", redirect to ").append(
								this.loginFailUrl).append(", returnUrl =")
						.append(returnUrl).append("; (failCode=").append(
								lr.getFailCode()).append("(failInfo:").append(
								lr.getFailCode()).append(");").append(
								lr.getFailInfo()).append(" )").append(
								"; (failInfoCode, failInfoMessage):").append(
								"(").append(lr.getFailInfoCode()).append(", ")
						.append(lr.getFailInfoMessage()).append(")").toString());

		// Stored under the app's own user-name field name so the next page can refill the form.
		req.setAttribute(agent.getCoAppSelfLoginUserNameField(), userName);

		// 给出提示信息

		if (StringHelper.isEmpty(lr.getFailInfoMessage())) {
			// Without a message only failInfo is set; with one, the code and message are exposed
			// as well.
			req.setAttribute("ids.ssoLogin.failInfo", lr.getFailInfo());
		} else {
			req.setAttribute("ids.ssoLogin.failInfo", lr.getFailInfoMessage());
			req.setAttribute("ids.ssoLogin.failInfoCode", lr.getFailInfoCode());
			req.setAttribute("ids.ssoLogin.failInfoMessage", lr
					.getFailInfoMessage());
		}

		// The global login URL gets the Base64 app name and a Base64 "surl" pointing at the error
		// page, using "simpleRedirect" as its type.
		if ("2006".equals(lr.getFailInfoCode())) {// 用户必填属性为空，需要跳转到IDS修改用户信息
			final String loginFailUrl = agent.getGlobalLoginUrl() + "?errCode="
					+ lr.getFailInfoCode() + "&coAppName="
					+ Base64Util.encode(agent.getAgentName()) + "&surl="
					+ Base64Util.encode("account/errorInfo.jsp?errCode="+lr.getFailInfoCode()) + "&type="
					+ "simpleRedirect";
			LOG
					.info("login fail because of user necessary attribute is empty with errCode["
							+ lr.getFailInfoCode()
							+ "], userName["
							+ userName
							+ "], so need to redirect to ids url["
							+ loginFailUrl + "] and edit user info!");
			resp.sendRedirect(loginFailUrl);
		} else if (agent.continueLocalLoginIfUserNotFoundOnIDS()
				&& new Integer(1011).toString()
						.equals(lr.getFailInfoCode())) {
			// ids上不存在，但应用容许继续应用级联登录
			String selfLoginActionUrl = agent.getCoAppSelfLoginActionURL();
			// Falls back to the first configured login action URI.
			if (StringHelper.isEmpty(selfLoginActionUrl)) {
				// 使用第一个登录动作URI
				selfLoginActionUrl = agent.getLoginActionURIs()[0];
			}
			LOG
					.info("user["
							+ userName
							+ "] not exist in IDS, but agent.continueLocalLoginIfUserNotFoundOnIDS is true, so forwad to: "
							+ selfLoginActionUrl + " directly!");

			// An HTML fragment naming the agent, shown on the autosubmit page through the
			// "message" attribute.
			String message = buildNotifyMessage(agent.getAgentName());
			// 发出通知信息
			req.setAttribute("message", message);
			// The autosubmit page posts to the app base URL plus the action URL, using the app's
			// own field names.
			req.setAttribute("targetUrl", RequestUtil.getAppBaseURL(req)
					+ selfLoginActionUrl);
			req
					.setAttribute("selfLoginPageUserNameField", agent
							.getCoAppSelfLoginUserNameField());
			req.setAttribute("selfLoginPagePasswordField", agent
					.getCoAppSelfLoginPagePasswordField());

			CookieHelper ckHelper = new CookieHelper(req, resp, agent
					.getRequestServerName(req), domainLevel);
			final boolean needPostBackAfterLoginOK = agent
					.needSavePostParamAndPostBack();
			final boolean hasPostParamInCookie = AgentUtil
					.havePostParamInCookie(ckHelper);
			LOG.debug("needPostBackAfterLoginOK: " + needPostBackAfterLoginOK
					+ "; hasPostParamInCookie: " + hasPostParamInCookie);
			if (needPostBackAfterLoginOK) {
				// With post-back configured, the return URL is replaced by the local login action
				// URL before the saved parameters are replayed.
				returnUrl = RequestUtil.getAppBaseURL(req) + selfLoginActionUrl;
				AgentUtil.forwardToAutosubmitPageWithPostParam(req, resp,
						ckHelper, returnUrl);
			} else {
				req
						.getRequestDispatcher(
								"/WEB-INF/idsAgentPages/autoSubmit.jsp")
						.forward(req, resp);
			}

		} else {
			// All other failures go to loginFail.jsp, whatever forwardForFail is set to.
			req.setAttribute("ids.ssoLogin.referURL", returnUrl);
			// forward to
			final RequestDispatcher loginFailHandler = req
					.getRequestDispatcher("/WEB-INF/idsAgentPages/loginFail.jsp");
			if (loginFailHandler != null) {
				loginFailHandler.forward(req, resp);

			} else {
				resp
						.sendError(
								HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
								"login fail! and returnUrl not found: "
										+ returnUrl); // 输出错误信息
			}
		}

	}

	/**
	 * Forward mode dispatches to returnUrl with the credentials as attributes. Redirect mode may
	 * first route through the global login URL, and a non-empty message sends the browser to an
	 * info page that links to the real target.
	 */
	private void goToReturlUrl(HttpServletRequest req,
			HttpServletResponse resp, final String returnUrl,
			final String referUrl, String userName, String passwd,
			String loginResultMsg) throws ServletException, IOException {
		if (forwardForOk) {
			LOG.info("Self Page Login success, About to forward to:  "
					+ returnUrl);
			req.setAttribute("usr", userName);
			req.setAttribute("pwd", passwd);
			req.setAttribute("url", referUrl);
			// 去除返回信息里面的敏感字符，可保留显示
			req.setAttribute("loginResultMsg", UrlUtil.encode(Base64Util.encode(
					loginResultMsg, "utf-8")));
			req.getRequestDispatcher(returnUrl).forward(req, resp);
		} else {

			boolean idsSupportSameDomainSSO = agent
					.idsServerSupportSameDomainSSO();

			boolean appSupportSameDomainSSO = agent.supportSameDomainSSO();
			LOG.info("IDS SupportSameDomainSSO: " + idsSupportSameDomainSSO
					+ "; appSupportSameDomainSSO: " + appSupportSameDomainSSO);

			LOG.info("Self Page Login success, About to redirect to:  "
					+ returnUrl);
			// The server supports same-domain SSO but this app cannot plant its cookie, so the
			// browser goes through the global login URL, which plants the cookie and then
			// simpleRedirects to returnUrl.
			if (idsSupportSameDomainSSO && !appSupportSameDomainSSO) { // 这种情况由于无法种Cookie，而需要跳转IDS种Cookie
				String actualRedirectUrl = agent.getGlobalLoginUrl()
						+ "?coAppName="
						+ Base64Util.encode(agent.getAgentName()) + "&surl="
						+ Base64Util.encode(returnUrl) + "&type="
						+ "simpleRedirect";
				LOG.info("Because IDS Support same domain SSO, but app does not support , so redirect to IDS Server to plant same domain Cookie, redirect URL: "
						+ actualRedirectUrl);
				// 增加跳转信息显示页面
				if (!StringHelper.isEmpty(loginResultMsg)) {
					// 如果有信息需要显示，则转到信息显示页面
					req.setAttribute("actualRedirectURL", actualRedirectUrl);
					// 去除返回信息里面的敏感字符，可保留显示
					req.setAttribute("loginResultMsg", UrlUtil
							.encode(Base64Util
									.encode(loginResultMsg, "utf-8")));
					// The page name comes from the "loginInfo.uri" property, with default
					// "loginInfo.jsp", under /WEB-INF/idsAgentPages/.
					String forwardURL = "/WEB-INF/idsAgentPages/"
							+ agent.getProperty(
									"loginInfo.uri", "loginInfo.jsp");
					req.getRequestDispatcher(forwardURL).forward(req, resp);
				} else {
					resp.sendRedirect(actualRedirectUrl);
				}
			} else {
				// 增加跳转信息显示页面
				if (!StringHelper.isEmpty(loginResultMsg)) {
					// 如果有信息需要显示，则转到信息显示页面
					req.setAttribute("actualRedirectURL", returnUrl);
					// 去除返回信息里面的敏感字符，可保留显示
					req.setAttribute("loginResultMsg", UrlUtil
							.encode(Base64Util
									.encode(loginResultMsg, "utf-8")));
					// The same info page as above, but here its actual target is returnUrl itself.
					String forwardURL = "/WEB-INF/idsAgentPages/"
							+ agent.getProperty(
									"loginInfo.uri", "loginInfo.jsp");
					req.getRequestDispatcher(forwardURL).forward(req, resp);
				} else {
					resp.sendRedirect(returnUrl);
				}
			}
		}
	}

	private String buildNotifyMessage(String coAppName) {
		StringBuffer message = new StringBuffer();
		message.append("用户在IDS上不存在! <br><br>" );
		message
				.append("根据系统设定，IDS将会把您的用户名密码提交到应用的登录页面进行尝试登录，" );
		message.append("但这可能造成您仅仅能登录" + coAppName
				+ "应用，无法登录IDS和其他应用。<br><br>" );
		message.append("您确定继续吗？<br>" );

		return message.toString();
	}

	/**
	 * Checks three sources in order: a local return-URL parameter, then the configured loginOkUrl,
	 * then the referer; for example, a parameter naming another host becomes null, so loginOkUrl
	 * is used.
	 */
	private String getLoginOkReturnUrl(HttpServletRequest request) {
		String returnUrl = localUrlOrNull(request, RequestUtil.getParameterSafe(request, LOGIN_OK_URL));
		if (StringHelper.isEmpty(returnUrl)) {
			returnUrl = loginOkUrl;
		}
		if (StringHelper.isEmpty(returnUrl)) {
			returnUrl = RequestUtil.getReferUrl(request);
		}
		return returnUrl;
	}

	/**
	 * Unlike the success case there is no referer fallback, so the result is null when both
	 * sources are empty.
	 */
	private String getLoginFailReturnUrl(HttpServletRequest request) {
		String returnUrl = localUrlOrNull(request, RequestUtil.getParameterSafe(request,
				LOGIN_FAIL_URL));
		if (StringHelper.isEmpty(returnUrl)) {
			returnUrl = loginFailUrl;
		}
		return returnUrl;
	}

	/**
	 * 请求中给出的返回地址只接受本站的：相对地址，或主机与本次请求相同的地址；其他返回null。
	 */
	private String localUrlOrNull(HttpServletRequest request, String url) {
		if (StringHelper.isEmpty(url)) {
			return url;
		}
		try {
			URI uri = new URI(url.trim());
			if ((uri.getScheme() == null && uri.getRawAuthority() == null)
					|| (uri.getHost() != null && uri.getHost().equalsIgnoreCase(RequestUtil
							.getOriginalHost(request, agent.getOriginalHostHttpHeader())))) {
				return url;
			}
		} catch (URISyntaxException e) {
			return null;
		}
		return null;
	}

	/**
	 * Produces "G?askFrom=F&askGlobalSess=1", where G is the global login URL and F is the
	 * caller's already-encoded from URL.
	 */
	private String getAskGSessIdUrl(String theFromUrl) {
		final StringBuffer sb = new StringBuffer(256);
		sb.append(agent.getGlobalLoginUrl());
		// append parameter
		sb.append('?').append("askFrom").append('=').append(theFromUrl);
		sb.append('&').append("askGlobalSess").append('=').append('1');

		if (LOG.isDebugEnabled())
			LOG.debug("askUrl: " + sb);

		return sb.toString();
	}

	private String getAskFromUrl(IAgent agent, HttpServletRequest request) {
		String originalUrlWithParam;
		// Behind a reverse proxy, detected by the original-host header, the original URL including
		// parameters is used; otherwise getRequestURL, which has no query string.
		if (RequestUtil.isReverseProxyRequest(request, agent
				.getOriginalHostHttpHeader())) {
			originalUrlWithParam = RequestUtil.getOriginalUrlWithParam(request,
					agent.getOriginalHostHttpHeader());
			LOG.info("This is an reverse proxy proxy, current requestURL: "
					+ RequestUtil.getFullGetStr(request) + " ,originalURL: "
					+ originalUrlWithParam);
		} else {
			originalUrlWithParam = request.getRequestURL().toString();
		}

		return originalUrlWithParam;
	}

	private String decry(String encryGlobalSessId) {
		// the global session id is passed through unchanged
		return encryGlobalSessId;
	}

	@Override
	public void init() throws ServletException {
		super.init();
		// If no agent is returned, every field keeps its default and service answers each request
		// with the failure page.
		agent = AgentFactory.getInstance().initAndStart();
		if (agent == null) {
			LOG
					.error("get agent is null while LoginProxyServlet init!"); // 输出错误信息
		} else {
			agent.setServerInfo(RequestUtil
					.getServletContainerInfo(getServletContext()));
			loginOkUrl = agent.getProperty(LOGIN_OK_URL);
			forwardForOk = "forward".equalsIgnoreCase(agent
					.getProperty(FORWARD_FOR_OK));
			loginFailUrl = agent.getProperty(LOGIN_FAIL_URL);
			// The second argument is the default returned when the property is absent.
			forwardForFail = "forward".equalsIgnoreCase(agent.getProperty(
					FORWARD_FOR_FAIL, "forward"));
			domainLevel = Integer.parseInt(agent.getProperty(
					"cookie.domain.level", "0"));
			if (LOG.isInfoEnabled()) {
				LOG.info("forward: (ok, fail)=" + forwardForOk + ", "
						+ forwardForFail + ". url: (ok, fail)=" + loginOkUrl
						+ ", " + loginFailUrl + ", domainLevel:" + domainLevel);
			}
		}
	}

	@Override
	public void destroy() {
		LOG.info(getServletName() + " destroying...");
		super.destroy();
	}
}
