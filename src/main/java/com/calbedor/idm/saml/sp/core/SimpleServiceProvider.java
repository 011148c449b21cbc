/*
 * Runs single sign-on for a servlet application against an identity server using a simple token
 * exchange. start() builds the transporter, protocol and resource managers, the request builder
 * and an optional application actor. checkSSOLogin, doSSOLogin and doSSOLogout each start the
 * provider on demand and then pass through processSSO, which builds a token request, sends it, and
 * turns a valid response into an IDSUser kept in the HttpSession under "ids.login.flag". The SSO
 * session id is bound either as an HttpSession attribute or as cookies, chosen at start. When
 * processSSO finds no reporter thread it starts one, which posts the application's status every
 * minute until stop().
 */
package com.calbedor.idm.saml.sp.core;

import com.calbedor.idm.client.IWebCoAppActor;
import com.calbedor.idm.client.actor.IServletAppActor;
import com.calbedor.idm.client.actor.LegacyActorAdapter;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.actor.v2.IServletAppActorV2;
import com.calbedor.idm.client.actor.v2.LegacyActorAdapterV2;
import com.calbedor.idm.exception.ServiceProviderException;
import com.calbedor.idm.interact.agent.validator.IAgentPropertiesValidator;
import com.calbedor.idm.interact.agent.validator.SSOAPIPropertiesValidator;
import com.calbedor.idm.saml.common.IDSUser;
import com.calbedor.idm.saml.interact.IRequest;
import com.calbedor.idm.saml.interact.IResponse;
import com.calbedor.idm.saml.interact.impl.simple.request.SimpleRedirectCheckSSOStatusRequest;
import com.calbedor.idm.saml.protocol.IClientProtocolManager;
import com.calbedor.idm.saml.protocol.SimpleTokenClientProtocolManager;
import com.calbedor.idm.saml.sp.resource.IResourceManager;
import com.calbedor.idm.saml.sp.resource.StdResourceManager;
import com.calbedor.idm.saml.sp.transporter.impl.StdTransporterManager;
import com.calbedor.idm.util.CookieHelper;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.log4j.Logger;

public class SimpleServiceProvider extends ServiceProviderBase
{
	private static final Logger LOG = Logger.getLogger(SimpleServiceProvider.class);

	/**
	 * Agent支持两种方式的HttpSession保存ssoSessionId
	 * useStdHttpSession=true：采用标准的HttpSession将ssoSessionId 绑定到HttpSession
	 * useStdHttpSession=false：采用Cookie的方式将ssoSessionId 绑定到Cookie
	 * 默认采用标准的HttpSession的方式
	 */
	private boolean useStdHttpSession;

	/**
	 * 应用拦截器，未配置时为null
	 */
	protected IServletAppActorV2 actorV2;
	
	/**
	 * 用户配置的应用拦截器类名
	 */
	private String coAppActorClassName;

	/**
	 * 是否第一次检查SSO登陆
	 */
	private boolean isFristTimeCheckSSOLogin;
	/**
	 * Volatile because the reporter thread reads it on every loop; start() sets it true and stop()
	 * sets it false, which ends the loop after its current sleep.
	 */
	private volatile boolean reportSPStatusToIDS;
	/**
	 * Null means no reporter is running, so processSSO creates one; the reporter loop also
	 * compares this field with its own thread, so clearing or replacing it retires the old thread.
	 */
	private volatile Thread spStatusReporterThread;
	/**
	 * Created in start() before anything else there, and checked again by the entry points when
	 * start() failed, to choose between an exception and the configuration page.
	 */
	private IAgentPropertiesValidator agentPropertiesValidator;

	@Override
	public String getSPType()
	{
		return "simpleToken";
	}

	/**
	 * Synchronized so concurrent first requests cannot build the managers twice; it does nothing
	 * once isStarted is true, and a failed property check returns before any manager or actor is
	 * created.
	 */
	public synchronized void start()
	{
		if (!isStarted) {
			super.start();
			LOG.info("SimpleServiceProvider starting");
			agentPropertiesValidator = new SSOAPIPropertiesValidator();
			if(!agentPropertiesValidator.check()){
				LOG.error("IDS Agent properties is not correct, Agent start failed !!!!!!!");
				// Leaving the flag false makes the callers' second isStarted test send the user to
				// the configuration page or raise an error.
				isStarted = false;
				return;
			}
			
			transporterManager = new StdTransporterManager(this);
			transporterManager.start();

			clientProtocolManager = new SimpleTokenClientProtocolManager(this);
			// processSSO builds every token request with this builder, so it must be set before
			// isStarted becomes true.
			requestBuilder = clientProtocolManager.getRequestBuilder();

			resourceManager = new StdResourceManager(this);
			resourceManager.start();

			// Read before createServletAppActorV2 because that method works from this field.
			coAppActorClassName = getConfig().getConfig("coAppActor.className");
			this.actorV2 = this.createServletAppActorV2();

			// Missing setting defaults to true, so the ssoSessionId goes into the HttpSession
			// unless cookie mode is configured.
			useStdHttpSession = getConfig().getConfigAsBool("sp.simple.sso.useStandardHttpSession", true);
			// Must be true before any reporter thread starts, otherwise its loop would end on the
			// first check.
			reportSPStatusToIDS = true;
			isStarted = true;
			LOG.info("SimpleServiceProvider started");
		}
	}

	/**
	 * Not synchronized; it clears the managers and the reporter flags, and the running reporter
	 * thread ends after its current sleep, at most 60000 ms later.
	 */
	public void stop()
	{
		LOG.info("SimpleServiceProvider stopping");
		if (transporterManager != null) transporterManager.stop();
		transporterManager = null;

		if (resourceManager != null) resourceManager.stop();
		resourceManager = null;
		
		super.stop();
		this.reportSPStatusToIDS = false;
		spStatusReporterThread = null;
		isStarted = false;
		LOG.info("SimpleServiceProvider stopped");
	}
	
	/**
	 * Returns a user only when the response validates. A null response returns null; code "401"
	 * sends a redirect that checks SSO status again and returns null; a failed validation returns
	 * null, except code "500" with a non-empty body, which throws with that body. For example,
	 * code "500" and body "x" gives the message "登录失败! 原因： x".
	 */
	private IDSUser processSSO(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException
	{   
		//processSSO第一次被调用时，启动SPStatusReporter线程，每分钟向IDS报告一次ServiceProvider的状态
		if(spStatusReporterThread == null){
			LOG.info("start spStatusReporter");
			//启动通知IDS程序存活线程
			spStatusReporterThread = new Thread(new SPStatusReporter(this, request, response));
			// Started once per start of the provider. The reporter keeps the request and response of
			// the call that created it.
			spStatusReporterThread.setName("AcmeIDS.SpStatusReporter");
			spStatusReporterThread.start();
		}
		
		IDSUser user = null;
		
		//构建token请求
		IRequest tokenRequest = requestBuilder.build(request);
		LOG.info("tokenRequest is: " + tokenRequest);
		// A null request means the builder found nothing to send; failing here keeps doRequest
		// from running on null.
		if (tokenRequest == null) {
			LOG.error("tokenRequest is null");
			throw new ServiceProviderException("tokenRequest is null");
		}

		//发起第一次请求
		IResponse tokenResponse = tokenRequest.doRequest(request, response);
		LOG.info("tokenResponse is: " + tokenResponse);
		// No response leaves user null, which callers treat as no login.
		if (tokenResponse == null) {
			LOG.info("there is no tokenResponse of " + tokenRequest + ",so finish process");
		} 
		//如果返回401,说明IDS中找不到该token，需要重新发起检查SSO状态的请求
		else if ("401".equals(tokenResponse.getResponseCode())) {
			LOG.info("Token in tokenRequest is not found in IDS Server, "
					+ "so create a SimpleRedirectCheckSSOStatusRequest to check ssostatus again");
			//发起第二次请求
			IRequest tokenRequest1 = new SimpleRedirectCheckSSOStatusRequest(this, request);
			// The second request's own response is not examined, so this branch always returns
			// null.
			tokenRequest1.doRequest(request, response);
		} 
		//校验响应，失败且返回500并带有响应内容时抛出异常
		else if (!tokenResponse.validate(request, response)) {
			LOG.info("validate response is false, reponse type: " + tokenResponse.getResponseType() + "; responseCode: "
					+ tokenResponse.getResponseCode() + "; responseBody: " + tokenResponse.getResponseBody());
			if ("500".equals(tokenResponse.getResponseCode()) && !StringHelper.isEmpty(tokenResponse.getResponseBody())) {
				throw new ServiceProviderException("登录失败! 原因： " + tokenResponse.getResponseBody());
			}
		} 
		else{
			user = tokenResponse.getIDSUser();
		}
		return user;
	}

	/**
	 * checkSPStatus runs first so an unstarted provider throws instead of reaching processSSO with
	 * unset managers.
	 */
	private IDSUser doSSOLoginInternal(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException
	{
		IDSUser idsUser = null;

		checkSPStatus();
		idsUser = processSSO(request, response);
		LOG.info("idsUser is: " + idsUser);
		if (idsUser == null) {
			LOG.warn("loginWithoutHttpSession returns null, so loginFail,return null");
			idsUser = null;
		} else{
			//将用户保存到HttpSession中，标记为登陆状态
			setIDSUserInHttpSession(request, idsUser);
		}

		return idsUser;
	}

	private void checkSPStatus() throws ServiceProviderException
	{
		if (!isStarted) {
			throw new ServiceProviderException("Service Provider 未启动成功");
		}
	}

	/**
	 * request.getSession() creates a session when none exists; doSSOLogout removes this same
	 * attribute.
	 */
	private void setIDSUserInHttpSession(HttpServletRequest request, IDSUser idsUser)
	{
		HttpSession httpSession = request.getSession();
		httpSession.setAttribute("ids.login.flag", idsUser);
		LOG.info("set idsUser: " + idsUser + " with flag: " + "ids.login.flag"
				+ " in HttpSession: " + httpSession.getId());
	}

	public IClientProtocolManager getClientProtocolManager()
	{
		return clientProtocolManager;
	}

	public boolean isStarted()
	{
		return this.isStarted;
	}

	public IResourceManager getResourceManager()
	{
		return resourceManager;
	}

	/**
	 * An empty class name yields null, meaning no actor: useActor() is false and isLocalLogin()
	 * returns true. The class needs a public no-argument constructor; if creating it fails, obj
	 * stays null and falls into the unknown-type branch, whose RuntimeException escapes start()
	 * before isStarted is set true there.
	 */
	private IServletAppActorV2 createServletAppActorV2()
	{
		LOG.info("start create actor: " + coAppActorClassName);

		IServletAppActorV2 actor = null;
		if (StringHelper.isEmpty(coAppActorClassName)) {
			LOG.info("coAppActorClassName is null , so do not create Actor instance");
		} else {
			Object obj = null;
			try {
				obj = Class.forName(coAppActorClassName).newInstance();
			} catch (Throwable t) {
				System.err.println("createServletAppActor: [ " + coAppActorClassName + " ] fail!");
				t.printStackTrace(System.err);
				LOG.error("createServletAppActor: [ " + coAppActorClassName + " ] fail!", t);
			}

			LOG.info("create actor success: " + obj);

			// 自动适配V1版本的Actor
			if (obj instanceof IServletAppActor) {
				actor = new LegacyActorAdapterV2((IServletAppActor) obj);
			} else if(obj instanceof IWebCoAppActor){
				// The oldest actor type is adapted twice, first to the V1 servlet actor and then
				// to V2.
				actor = new LegacyActorAdapterV2(new LegacyActorAdapter((IWebCoAppActor) obj));
			} else if (obj instanceof IServletAppActorV2) {
				actor = (IServletAppActorV2) obj;
			} else {// 应用拦截器类型未知
				LOG.error("created Actor type is unknown, coAppActorClassName: " + coAppActorClassName + ",type: " + obj);
				throw new RuntimeException("created Actor type is unknown, "
						+ "coAppActorClassName: " + coAppActorClassName + ",type: " + obj);
			}
		}
		return actor;
	}

	/**
	 * Ping requests return null before anything else. After an on-demand start, a gSessionId
	 * parameter means the identity server redirected back with the SSO session id, which is then
	 * bound to this session. The request is marked first or second check, processSSO runs, and a
	 * returned user is stored in the session and logged in locally when an actor exists.
	 */
	public IDSUser checkSSOLogin(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException
	{
		IDSUser idsUser = null;

		if (isIDSPingRequest(request)) {
			LOG.debug("This is an IDS ping cmd, so do nothing and return");
			return null;
		}
		
		if (!isStarted)
			start();

		// 如果sp未启动
		if (!isStarted) {
			// The property check is repeated: if it passes, start failed for another reason and an
			// exception is raised; if it fails, the user is forwarded to the configuration page.
			if(agentPropertiesValidator.check())
			{
				throw new ServiceProviderException("ServiceProvider启动失败，请检查配置项是否正确");
			} else {
				try {
					request.getRequestDispatcher("checkIDSAgentConfig.jsp").forward(request, response);
				} catch (ServletException e) {
					throw new ServiceProviderException("forword to checkIDSAgentConfig.jsp error", e);
				} catch (IOException e) {
					throw new ServiceProviderException("forword to checkIDSAgentConfig.jsp error", e);
				}
				return null;
			}
		}

		//判断是否SSO的第一次登陆
		HttpSession session = request.getSession();
		String ssoSessionIdInRequestParam = RequestUtil.getParameterAndTrim(request, "com.calbedor.idm.gSessionId");
		LOG.debug("com.calbedor.idm.gSessionId" + " in HttpRequest is: " + ssoSessionIdInRequestParam);
		if (!StringHelper.isEmpty(ssoSessionIdInRequestParam)) {
			LOG.info("This is  first time redirect, "
					+ "com.calbedor.idm.gSessionId" + "is: " + ssoSessionIdInRequestParam
					+ "; set ssoSessionId in " + (useStdHttpSession ? " httpSession" : " cookie"));
			// The container session id is passed as the coSessionId; cookie mode stores it in its
			// own cookie, while session mode only logs it.
			saveSSOId(request, response, ssoSessionIdInRequestParam, session.getId());
			isFristTimeCheckSSOLogin = false;
		}

		// Example in session mode: a first visit has no bound id and no parameter, so it is marked
		// first; the redirect back carries gSessionId=abc, which is saved above, so it is marked
		// second.
		if (!alreadyBindSSOId(request, response) && StringHelper.isEmpty(ssoSessionIdInRequestParam))
		{
			LOG.info("This is the first time HttpSession: " + session.getId()
					+ ", use SP.CheckSSOLogin, about to redirect to IDP to check SSO status");
			// ssoSessionId未绑定，且当前请求上没有ssoSessionId，需要到IDP检查SSO状态
			request.setAttribute("si.simple.check.ssoLogin.flag", "si.simple.check.ssoLogin.first");
			// isFirstTimeCheckSSOLogin reads the request attribute set above; the field, shared by
			// all requests on this provider, answers only a call without a request.
			isFristTimeCheckSSOLogin = true;
		} else {
			LOG.info("This is NOT the first time HttpSession: " + session
					+ ", use SP.CheckSSOLogin to check SSO status");
			// 请求中带着ssoSessionId，或者之前已经绑定过ssoSessionId
			request.setAttribute("si.simple.check.ssoLogin.flag", "si.simple.check.ssoLogin.second");
			isFristTimeCheckSSOLogin = false;
		}

		idsUser = processSSO(request, response);
		LOG.info("idsUser: " + idsUser);

		if (idsUser != null) {
			setIDSUserInHttpSession(request, idsUser);

			// doLocalLogin also returns at once when there is no actor, so this test only saves
			// the call.
			if (this.useActor()) {
				doLocalLogin(request, response, idsUser);
			}
		}
		return idsUser;
	}

	private boolean isIDSPingRequest(HttpServletRequest request)
	{
		// All three entry points return on this header before starting the provider or touching
		// the session.
		return "ping".equals(request.getHeader("trs-ids-cmd"));
	}

	/**
	 * Same start and fallback handling as checkSSOLogin, but it skips the SSO id binding and the
	 * first/second marking, and goes through doSSOLoginInternal.
	 */
	public IDSUser doSSOLogin(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException
	{
		IDSUser idsUser = null;

		if (isIDSPingRequest(request)) {
			LOG.debug("This is an IDS ping cmd, so do nothing and return");
			return null;
		}
		
		if (!isStarted)
		{
			start();
		}

		// 如果sp未启动
		if (!isStarted) {
			if(agentPropertiesValidator.check())
			{
				throw new ServiceProviderException("ServiceProvider启动失败，请检查配置项是否正确");
			} else {
				try {
					request.getRequestDispatcher("checkIDSAgentConfig.jsp").forward(request, response);
				} catch (ServletException e) {
					throw new ServiceProviderException("forword to checkIDSAgentConfig.jsp error", e);
				} catch (IOException e) {
					throw new ServiceProviderException("forword to checkIDSAgentConfig.jsp error", e);
				}
				return null;
			}
		}

		idsUser = doSSOLoginInternal(request, response);

		if (idsUser != null) {
			doLocalLogin(request, response, idsUser);
		}
		return idsUser;
	}

	/**
	 * With no actor the application is taken as logged in locally; otherwise the actor decides.
	 */
	public boolean isLocalLogin(HttpServletRequest request, HttpServletResponse response) 
	{
		boolean result = false;

		if (this.actorV2 == null) {
			LOG.info("actor is null, so return true directly");
			result = true;
		} else {
			result = actorV2.checkLocalLogin(request, response);
			LOG.info("checkLocalLogin() of Actor[" + actorV2 + "] is: " + result);
		}
		return result;
	}

	/**
	 * The actor receives only the "userName" property; Properties rejects a null value with
	 * NullPointerException, so a user without a name fails here.
	 */
	public void doLocalLogin(HttpServletRequest request, HttpServletResponse response, IDSUser idsUser) 
	{
		if (this.actorV2 == null)
		{
			LOG.info("not use actor, so return directly");
			return;
		}
		LOG.info("use actor[" + actorV2 + "] to do localLogin");

		Properties props = new Properties();
		props.setProperty("userName", idsUser.getUserName());
		
		SSOUser ssoUser = new SSOUser(props);
		actorV2.loadLoginUser(request, response, ssoUser);
	}

	public void doLocalLogout(HttpServletRequest request, HttpServletResponse response) 
	{	
		if (this.actorV2 == null) {
			LOG.info("actor is null, so return true directly");
			return;
		}
		LOG.info("use actor[" + actorV2 + "] to do localLogout");

		actorV2.logout(request, response);
	}

	/**
	 * Local cleanup comes first: the user is removed from the session, coAppName and coSessionId
	 * are set as request attributes, and the SSO binding is removed. Only a logout not sent as
	 * SimpleNotifyLogoutRequest then calls the identity server.
	 */
	public void doSSOLogout(HttpServletRequest request, HttpServletResponse response) throws ServiceProviderException
	{
		if(isIDSPingRequest(request)){
			LOG.debug("This is an IDS ping cmd, so do nothing and return");
			return;
		}
		if (!isStarted)
		{
			start();
		}
		LOG.info("about to doSSOLogout");
		// getSession() creates a session when none exists, so coSessionId is never null here.
		HttpSession session = request.getSession();
		session.removeAttribute("ids.login.flag");
		LOG.info("remove IDSUser from HttpSession: " + session.getId());

		String coAppName = getCoAppName();
		String coSessionId = session.getId();

		request.setAttribute("coAppName", coAppName);
	    request.setAttribute("coSessionId", coSessionId);

		// 判断是否为 通知安全产品注销请求
		// request_type=SimpleNotifyLogoutRequest
	    boolean isNotifyLogout = "SimpleNotifyLogoutRequest".equals(RequestUtil.getParameterAndTrim(request,
				"request_type"));
		LOG.info("isNotifyLogout: " + isNotifyLogout);

		// 去掉ssoId
		removeSSOBind(request, response);

		if (!isNotifyLogout) {
			LOG.info("notify IDS to doSSOLogout");

			// 设置Request携带的信息，未指定为重定向注销时采用HttpPost方式注销
			if (!"SimpleSSOLogoutRedirectRequest".equals(RequestUtil.getAttributeAsTrimStr(request, 
				    "request_type"))) {
				request.setAttribute("request_type", "SimpleSSOLogoutHttpPostRequest");
			}
			LOG.info("SSOLogout type: " + RequestUtil.getAttributeAsTrimStr(request, "request_type"));

			// Because start() above has no fallback, a failed start surfaces here, and only for
			// non-notify logouts.
			checkSPStatus();
			// The returned user is ignored; only the request and its side effects matter for
			// logout.
			processSSO(request, response);
		}
	}

	/**
	 * Undoes saveSSOId for the same storage mode: session mode removes the attribute, cookie mode
	 * removes both cookies.
	 */
	private void removeSSOBind(HttpServletRequest request, HttpServletResponse response)
	{
		if(useStdHttpSession){
			HttpSession httpSession = request.getSession();
			if (httpSession == null) {
				LOG.warn("get HttpSession by request.getSession() is null, so will not "
						+ "save ssoSessionId in HttpSession, return directly");
			} else {
				LOG.debug("remove " + "com.calbedor.idm.gSessionId" + " from httpSession[" 
						+ httpSession.getAttribute("com.calbedor.idm.gSessionId") + "]");
				// 将单点标志去掉
				httpSession.removeAttribute("com.calbedor.idm.gSessionId");
			}
		} else {
			LOG.debug("about to remove SSOSessionId and CoSessionId in Cookie");
			CookieHelper cookiehelper = new CookieHelper(request, response);
			// 将单点标志去掉
			cookiehelper.removeCookie("com.calbedor.idm.gSessionId");
			cookiehelper.removeCookie("com.calbedor.idm.coSessionId");
		}
	}

	// 将ssoSessionId绑定到HttpSession，或将ssoSessionId和coSessionId保存到Cookie中
	private void saveSSOId(HttpServletRequest request, HttpServletResponse response, String ssoSessionId, String coSessionId)
	{
		// Session mode stores only the ssoSessionId as an attribute; cookie mode writes two
		// cookies, the ssoSessionId and the coSessionId.
		LOG.debug("about to add SSOSessionId[" + ssoSessionId + "] and CoSessionId[" + coSessionId + "] in "
				+ (useStdHttpSession ? "HttpSession" : "Cookie"));
		if(useStdHttpSession){
			HttpSession httpSession = request.getSession();
			if (httpSession == null) {
				LOG.warn("get HttpSession by request.getSession() is null, so will not "
						+ "save ssoSessionId in HttpSession, return directly");
			} else {
				// 1. 采用标准的HttpSession将ssoSessionId 绑定到HttpSession
				httpSession.setAttribute("com.calbedor.idm.gSessionId", ssoSessionId);
				LOG.debug(new StringBuilder().append("save SSOSessionId[").append(
						httpSession.getAttribute("com.calbedor.idm.gSessionId")).append("] and CoSessionId[")
						.append(coSessionId).append("] in ").append(useStdHttpSession ? "HttpSession" : "Cookie").toString());
			}
		} else {
			CookieHelper cookiehelper = new CookieHelper(request, response);
			// 2. 采用Cookie的方式将ssoSessionId 绑定到Cookie
			cookiehelper.addCookie("com.calbedor.idm.gSessionId", ssoSessionId);
			cookiehelper.addCookie("com.calbedor.idm.coSessionId", coSessionId);
		}
	}

	/**
	 * 判断ssoSessionId是否已经绑定
	 * 		useStdHttpSession=true 判断ssoSessionId是否绑定在标准HttpSession中
	 * 		useStdHttpSession=false 判断ssoSessionId是否以Cookie的方式绑定
	 * @param request
	 * @param response
	 * @return
	 */
	private boolean alreadyBindSSOId(HttpServletRequest request, HttpServletResponse response)
	{
		// alreadyBound and result always hold the same value; the method returns whether an
		// ssoSessionId is bound in the active storage mode.
		boolean alreadyBound = false;
		boolean result = false;
		
		if(useStdHttpSession){
			HttpSession httpSession = request.getSession();
			if (httpSession == null) {
				LOG.warn("get HttpSession by request.getSession() is null, so return false directly");
				return false;
			} 
			//1. 采用标准的HttpSession 判断ssoSessionId是否绑定在HttpSession
	        if (httpSession.getAttribute("com.calbedor.idm.gSessionId") != null)
	            result = true;
	        else
	            result = false;
            
	        LOG.debug("com.calbedor.idm.gSessionId" + " in HttpSession[" + httpSession.getId() 
	        		+ "] is: " + (String) httpSession.getAttribute("com.calbedor.idm.gSessionId"));
		} else {
			// 2. 采用Cookie的方式判断ssoSessionId是否绑定在Cookie
			CookieHelper cookiehelper = new CookieHelper(request, response);
			String ssoSessionIdInCookie = cookiehelper.getValue("com.calbedor.idm.gSessionId");
			// Cookie mode needs a non-empty gSessionId cookie and a true result from
			// httpSessionChanged. Example: cookie "S1" with session id "C1" counts as bound;
			// cookie "C1" with session id "C1" does not.
			if (!StringHelper.isEmpty(ssoSessionIdInCookie) && httpSessionChanged(cookiehelper, request)){
				result = true;
			}
			LOG.debug("alreadyBindSSOByCookie: " + result);
		}

		LOG.debug("alreadyBindSSOId return " + result);
		alreadyBound = result;
		return alreadyBound;
	}

	/**
	 * @param cookiehelper
	 * @param request
	 * @return
	 * @see alreadyBindSSOId
	 */
	private boolean httpSessionChanged(CookieHelper cookiehelper, HttpServletRequest request)
	{
		String ssoSessionIdInCookie = cookiehelper.getValue("com.calbedor.idm.gSessionId");
		String coSessionIdInCookie = cookiehelper.getValue("com.calbedor.idm.coSessionId");
		
		// getSession(true) creates a session when none exists, so getId() never runs on null.
		String currentcoSessionId = request.getSession(true).getId();
		LOG.debug("currentcoSessionId: " + currentcoSessionId + "; coSessionIdInCookie: " + coSessionIdInCookie + 
				"; ssoSessionIdInCookie: " + ssoSessionIdInCookie);
		// The current session id is compared with the gSessionId cookie, not with the coSessionId
		// cookie, which is only logged.
		return !(currentcoSessionId.equals(ssoSessionIdInCookie));
	}

	public boolean useActor()
	{
		return this.actorV2 != null;
	}

	/**
	 * Writes an HTML page that shows msg in an alert and then moves the browser to the context
	 * path plus "/" plus the configured URL; with context "/app" and the default, that is
	 * "/app//idsSPPages/loginFail.jsp".
	 */
	void showLoginFailPage(HttpServletRequest request, HttpServletResponse response, String msg)
			throws ServletException, IOException
	{
		String loginFailUrl = getConfig().getConfig("afterLoginFail.gotoUrl", "/idsSPPages/loginFail.jsp");

		// The raw message also goes into a request attribute for any page that reads it.
		request.setAttribute("sp.simple.login.fail.message", msg);

		// 转义消息，以便安全地放入脚本中的字符串
		String scriptMsg = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3c");

		response.setContentType("text/html; charset=GBK");
		PrintWriter pw = response.getWriter();
		StringBuffer sb = new StringBuffer(256);
		sb.append("<HTML><HEAD><TITLE>Acme身份服务器</TITLE></HEAD>");
		sb.append("<body>");
		sb.append("<script>");
		// Backslashes were escaped first so the escapes added afterwards are not doubled; "a'b"
		// becomes a\'b. A null msg prints as the word null.
		sb.append("alert('" + scriptMsg + "');\n");
		sb.append("document.location.href='" + request.getContextPath() + "/" + loginFailUrl + "';");
		sb.append("</script>");
		pw.println(sb);
		pw.println("</body></html>");
	}

	/**
	 * Only checkSSOLogin sets the attribute, so a request that never went through it reads false.
	 */
	public boolean isFirstTimeCheckSSOLogin(HttpServletRequest request, HttpServletResponse response)
	{
		if (request == null) {
			return isFristTimeCheckSSOLogin;
		}
		return "si.simple.check.ssoLogin.first".equals(request.getAttribute("si.simple.check.ssoLogin.flag"));
	}

	public String getIDPUrl()
	{
		// Appends the ssoapi service path to the IDS base URL.
		return super.getIDSUrl() + "/service?idsServiceType=ssoapi";
	}
	
	/**
	 * 向idp报告coapp的状态
	 * @param httpClient
	 * @param operation
	 * @param coAppName
	 * @return 返回idp的response信息，失败时返回空串
	 */
	private String reportStatus(HttpClient httpClient, String operation, String coAppName,
			HttpServletRequest request, HttpServletResponse response, boolean releaseConnection){
		// Posts operation and coAppName to the status monitor and returns the body decoded as
		// UTF-8; any exception is logged and "" is returned. The connection is released only when
		// releaseConnection is true.
		String reportUrl = getIDSUrl() + "/service?idsServiceType=coAppStatusMonitor";
		
		PostMethod methodPost = new PostMethod(reportUrl);
		methodPost.addParameter("operation", operation);
		methodPost.addParameter("coAppName", coAppName);
		
		String responseBody;
		try {
			httpClient.executeMethod(methodPost);
			responseBody = StringHelper.convertStreamToString(methodPost.getResponseBodyAsStream(), "UTF-8");
		} catch (Exception e) {
			LOG.warn("report ServiceProvider status to IDS fail! ");
			return "";
		} finally{
			if(releaseConnection){
				methodPost.releaseConnection();
			}
		}
		return responseBody;
	}

	public IAgentPropertiesValidator getPropertiesValidator(){
		return agentPropertiesValidator;
	}
	
	/**
	 * Non-static so run() can read the outer flags and the coAppName on each loop.
	 */
	protected class SPStatusReporter implements Runnable {
		private HttpClient httpClient;
		private HttpServletRequest request;
		private HttpServletResponse response;

		public SPStatusReporter(IServiceProvider sp, HttpServletRequest request, HttpServletResponse respose) {
			this.request = request;
			this.response = respose;

			// One client per reporter, reused for every report it makes.
			httpClient = buildHttpClient();
		}
		
		private HttpClient buildHttpClient() {
			HttpClient httpClient = new HttpClient();
			HttpConnectionManager httpConnManager = httpClient.getHttpConnectionManager();
			// Connect and read timeouts are 20000 ms each, linger 0 and stale checking off;
			// nothing is set when the client has no connection manager.
			if (httpConnManager != null) {
				HttpConnectionManagerParams mgrParams = new HttpConnectionManagerParams();
				mgrParams.setSoTimeout(20000);
				mgrParams.setTcpNoDelay(true);
				mgrParams.setConnectionTimeout(20000);
				mgrParams.setLinger(0);
				mgrParams.setStaleCheckingEnabled(false);
				httpConnManager.setParams(mgrParams);
			}
			return httpClient;
		}

		public void run() {
			// Reports every 60000 ms, that is once a minute. An interrupt only cuts the sleep
			// short, and the loop goes on until reportSPStatusToIDS is false or a newer reporter
			// has taken this one's place.
			while (reportSPStatusToIDS && spStatusReporterThread == Thread.currentThread()) {
				try {
					// A failed report never ends the loop; the thread sleeps and tries again a
					// minute later.
					reportStatus(httpClient, "operationReport", getCoAppName(), request, response, false);
				} catch (Exception e1) {
					LOG.error("report status to IDS Error", e1);
				}
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					LOG.warn("interrrupted when sleep in SPStatusReporter.");
				}
			}
		}
	}
}
