/*
 * Runs each HTTP request through a single sign-on decision chain backed by an agent, and either
 * passes the request down the filter chain, forwards it to an internal page, redirects the
 * browser, or writes the response itself. init obtains the agent and an access helper. The rest of
 * the setup (configuration fields, the command processor map and the application actor) runs then
 * if the agent has already started, or otherwise on the first request after it starts, guarded by
 * the volatile actor field and double-checked locking. doFilter tries the cases in a fixed order:
 * agent and helper availability, server-issued commands, ignored URLs, agent health, login, verify
 * and logout URLs, the same-domain modes, local login, the guest binding, and finally a lookup of
 * the SSO user. That lookup either loads the user into the application or sends the browser to the
 * global login URL. Commands sent by the identity server are routed by a request header to
 * processors keyed by their command string.
 */
package com.calbedor.idm.client.filter;

import com.calbedor.idm.client.actor.ActorException;
import com.calbedor.idm.client.actor.SSOUser;
import com.calbedor.idm.client.actor.v2.IServletAppActorV2;
import com.calbedor.idm.client.filter.logicProcessor.AddGroupProcessor;
import com.calbedor.idm.client.filter.logicProcessor.AddUserProcessor;
import com.calbedor.idm.client.filter.logicProcessor.DelGroupProcessor;
import com.calbedor.idm.client.filter.logicProcessor.DelUserProcessor;
import com.calbedor.idm.client.filter.logicProcessor.DisableUserProcessor;
import com.calbedor.idm.client.filter.logicProcessor.EnableUserProcessor;
import com.calbedor.idm.client.filter.logicProcessor.IDSCmdProcessor;
import com.calbedor.idm.client.filter.logicProcessor.LoginProcessor;
import com.calbedor.idm.client.filter.logicProcessor.LogoutProcessor;
import com.calbedor.idm.client.filter.logicProcessor.MoveToGroupProcessor;
import com.calbedor.idm.client.filter.logicProcessor.NullProcessor;
import com.calbedor.idm.client.filter.logicProcessor.PingProcessor;
import com.calbedor.idm.client.filter.logicProcessor.RemoveFromGroupProcessor;
import com.calbedor.idm.client.filter.logicProcessor.UpdateGroupProcessor;
import com.calbedor.idm.client.filter.logicProcessor.UpdateSSOUrlProcessor;
import com.calbedor.idm.client.filter.logicProcessor.UpdateUserProcessor;
import com.calbedor.idm.exception.ClientTransferException;
import com.calbedor.idm.exception.NoSuchSSOIDException;
import com.calbedor.idm.interact.agent.AgentFactory;
import com.calbedor.idm.interact.agent.AgentUtil;
import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.interact.agent.LoginResult;
import com.calbedor.idm.model.sso.samedomain.SameDomainSSOHelper;
import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.CookieHelper;
import com.calbedor.idm.util.LoginEncoder;
import com.calbedor.idm.util.P3PUtil;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;
import com.calbedor.idm.util.UrlUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GeneralSSOFilter implements Filter{

    public static final String					APP_GUEST_FLG				= "com.calbedor.ids.guest";

    /**
     * Assigned only at the end of initServletAppActor, after start has run, so a non-null value is
     * what marks the filter as initialized; volatile lets the unsynchronized check in doFilter see
     * a value published by another thread.
     */
    private volatile IServletAppActorV2         servletAppActor;
    private static final Logger					LOG							= Logger.getLogger(GeneralSSOFilter.class);

    /**
     * Obtained from the factory in init; if it is null, every request fails in doFilter with a
     * ServletException instead of passing through.
     */
    protected IAgent							agent;
    protected String							encryptAgentName;
    /**
     * Filled by getAgentProperty by splitting the verifyButNotLogin.uri property on commas.
     */
    protected String[]							justVerifyPrefixes;
    /**
     * Filled by getAgentProperty by splitting the processUrl.prefix property on commas.
     */
    protected String[]                          onlyProcessPrefixes;
    /**
     * Request parameter names that getVerifyReqInfo reads to get the user name and password to
     * check; this field and the next one come from the verifyButNotLogin.paramName properties.
     */
    protected String							userParamOfJustVerify;
    protected String							pwdParamOfJustVerify;
    /**
     * Path that processVerifyNotLoginRequest forwards to when verification fails, with the failure
     * info stored as the request attribute ids.verifyUser.failInfo.
     */
    protected String							verifyFailUri;
    /**
     * Raw map from command string to IDSCmdProcessor; null until initIDSCmdProcessors runs and
     * emptied again by destroy, and getIDSCmdProcesser copes with both states.
     */
    protected Map								idsCmdProcessors;

    /**
     * Read from cookie.domain.level with a default of "0" and passed to the CookieHelper that
     * doFilter builds for each request.
     */
    private int domainLevel;

    /**
     * Built in init once an agent exists; if its constructor throws it stays null, and doFilter
     * then passes every request straight through.
     */
    private IdsAgentAccessHelper idsAgentAccessHelper;

    /**
     * Every branch below ends the request and returns, so the order of the checks decides the
     * outcome: for example, IDS URLs and debug pages are handled before the SSO switch is read,
     * and the switch itself is read before the agent's start state is checked.
     */
    public void doFilter(ServletRequest srq, ServletResponse sresp, FilterChain fc) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) srq;
        HttpServletResponse resp = (HttpServletResponse) sresp;
        // Path plus query string; this is the value most helper checks match against, while the
        // agent-properties check further down uses getRequestURI instead.
        String relativePathWithPara = RequestUtil.getRelativePathWithPara(req);
        String method = req.getMethod();
        if (LOG.isDebugEnabled()) {
            LOG.debug("relativePathWithPara: " + relativePathWithPara + "; method: " + method);
        }

        // A null agent means init could not get one, so the request is failed rather than passed
        // through unprotected.
        if (agent == null) {
            throw new ServletException("IDS Agent启动失败：请检查系统日志，以获得准确的启动失败原因！");
        }

        if (idsAgentAccessHelper == null) {
            LOG.error("idsAgentAccessHelper is null ,so let it go directly. agent info [" + agent + "]");
            fc.doFilter(srq, sresp);
            return;
        }

        // URLs that belong to IDS pass before the SSO switch or the agent state is examined.
        if (idsAgentAccessHelper.isIDSURL(relativePathWithPara)) {//IDS的URL,直接放过
            if (LOG.isDebugEnabled()) {
                LOG.debug("RequestUrl [" + relativePathWithPara +"] is a request for IDS, let it go .");
            }
            fc.doFilter(srq, sresp);
            return;
        }

        //Agent调试页面，转发到/WEB-INF/idsAgentPages/下的对应页面
        if(idsAgentAccessHelper.isAgentDebugJsp(relativePathWithPara)){
        	// The forward target is the current page name under a fixed WEB-INF directory; when no
        	// dispatcher is returned, the client gets a 500 that names the path.
        	String agentJsp = "/WEB-INF/idsAgentPages/" + RequestUtil.getCurrentPage(req);
        	RequestDispatcher rdDug = req.getRequestDispatcher(agentJsp);
        	if (rdDug != null) {
                rdDug.forward(req, resp);
            } else {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "[IDSAgent]page not found: " + agentJsp);
            }
        	return ;
        }else if("TRS Identity Server".equals(req.getHeader("user-agent")) 
        		&& "updAgentSsoSwitch".equals(req.getHeader("trs-ids-cmd")) && isFromIDSServer(req)){
        	// Accepted only when both the user-agent and command headers match and the remote
        	// address resolves to idm.server.host; because this runs before the useSSO check, the
        	// switch can be turned back on while SSO is off.
        	updateSsoSwitch(req, resp);
        	return ;
        }

        // With the switch off, every remaining request passes through and no session or cookie
        // work is done.
        if (!agent.useSSO()) {
            if (LOG.isDebugEnabled()) LOG.debug("IDS SSO Feature is stop now, so pass directly");
            fc.doFilter(srq,sresp);
            return;
        }

        // Double-checked lazy init: the outer read needs no lock, and the inner read under the
        // lock stops two threads from both running initFilterByAgent; nothing runs until the agent
        // reports it has started.
        if (isFilterNotInited() && agent.isStarted()) {
            synchronized (this) {
                if (isFilterNotInited()) {
                    // getSession() with no argument creates a session if none exists, so lazy init
                    // can add a session to the first request.
                    initFilterByAgent(req.getSession().getServletContext());
                }
            }
        }

        // 设置代理转发时获得原始IP与域名的请求头的别名
        if (!StringHelper.isEmpty(agent.getOriginalClientIPHttpHeader())) {
            // The configured header names are stored as request attributes only when they are not
            // empty.
            req.setAttribute("XForwardedFor-Name", agent.getOriginalClientIPHttpHeader());
        }
        if (!StringHelper.isEmpty(agent.getOriginalHostHttpHeader())) {
            req.setAttribute("XForwardedHost-Name", agent.getOriginalHostHttpHeader());
        }
        // Stays null while the actor is unset; otherwise the actor is asked for the session id
        // with its create flag set to true.
        String coSessionId = isFilterNotInited() ? null : servletAppActor.getSessionId(req, resp, true);

        // The SSO session refresh is tried only when an application session id is known.
        if (coSessionId != null) refreshSSOSession(( HttpServletRequest ) srq ,( HttpServletResponse)sresp , coSessionId);

        // A URL that must be processed is never skipped, even when it also matches the ignore
        // list.
        boolean mustProcessUrls = idsAgentAccessHelper.isMustProcessUrls(relativePathWithPara, method);
        if (!mustProcessUrls && idsAgentAccessHelper.needIgnore(relativePathWithPara)) { // 如果不是必须处理的URL，则根据配置看看是否该忽略处理
            logRequestInfoForDeBug(req);
            fc.doFilter(srq, sresp);
            return;
        }

        if(idsAgentAccessHelper.isCheckAgentPropertiesRequest(req.getRequestURI())){//检查Agent配置的请求，直接放过
            fc.doFilter(req,resp);
            return;
        }

        // Reached only when SSO is on but the agent has not started: if the property check passes,
        // the configuration is not the cause and the request fails; otherwise the client is shown
        // the config check page.
        if (!agent.isStarted()) { // 参数校验，如果检测失败，不放过请求
            if (agent.getPropertiesValidator().check()) {
                throw new ServletException("IDS Agent启动失败：请检查系统日志，以获得准确的启动失败原因！");
            } else {
                req.getRequestDispatcher("/checkIDSAgentConfig.jsp").forward(req, resp);
                return;
            }
        }

        //判断是否同核心cookie域
        String appDomain = agent.getProperty("cookie.Domain", null);
        // True when the request host ends with cookie.Domain, e.g. host a.b.c with domain .b.c;
        // this flag decides the idsSDToken handling in logout and the processSameDomainRequest
        // branch.
        boolean sameDomainForPeopleDotCom = false;
        if (appDomain != null && RequestUtil.getServerName(req).endsWith(appDomain) ) {
            sameDomainForPeopleDotCom = true;
        }
        // Cookie helper scoped by the configured domain level; it is shared by the logout, bind
        // and post-replay steps below.
        CookieHelper ckHelper = new CookieHelper(req, resp, domainLevel);


        // When the agent's socket to the server is down, every request that reaches this point
        // passes, so the application stays reachable without SSO.
        if(!agent.isSocketAlive()){//IDS不可用时放过所有请求
            LOG.warn("IDS is down, pass all request!");
            fc.doFilter(req,resp);
            return;
        }



        // 如果请求是来自IDS的请求，则直接处理
        if (idsAgentAccessHelper.isIDSRequest(req.getHeader("user-agent")) && isFromIDSServer(req)) {
            // A server command is trusted only when the user-agent header matches and the sender's
            // address resolves to the configured server host.
            LOG.info("IDS Server send Request to Agent,header:" + req.getHeader("user-agent"));
            processIDSRequest(req, resp);
            return;
        }
        // 注册用户的请求，跳转到对应的注册用户页面
        if (idsAgentAccessHelper.isRegRequest(relativePathWithPara)) {
            processRegRequest(req, resp);
            return;
        }
        // Added for every request that gets past the server-command and registration branches,
        // including those that end in a redirect.
        P3PUtil.accept3rdPartyCookie(resp);//以便让浏览器接收第三方Cookie
        if (idsAgentAccessHelper.isSSOLoginReqByLocalPage(relativePathWithPara, method)) {//本地登录页面中点击SSO登陆按钮的访问
            if (LOG.isDebugEnabled()) LOG.debug("isSSOLoginReqByLocalPage=true, so forward. relativePathWithPara=" + relativePathWithPara
                    + ",loginAction.uri=" + StringHelper.toString(agent.getLoginActionURIs()));
            
            // Clears a stale SSO bind cookie before the proxy login, so an SSO session the server
            // no longer knows is not reused.
            checkIsSSOAlive(coSessionId, ckHelper);
            
            processSSOLoginByLocalPage(fc, req, resp);
            return;
        } else if (idsAgentAccessHelper.isVerifyButNotLoginRequest(relativePathWithPara)) {
            // 只校验用户，不做登录
            processVerifyNotLoginRequest(fc, req, resp);
            return;
        } else if (idsAgentAccessHelper.isLogoutRequest(relativePathWithPara)) {
            if (LOG.isDebugEnabled()) LOG.debug("isLogoutRequest=true, so forward. relativePathWithPara=" + relativePathWithPara
                    + ",logout.uri=" + StringHelper.toString(agent.getLogoutURIs()));
            // The actor and the domain flag are passed in so the logout can also clear the
            // same-domain token cookie.
            processLogouRequest(req, resp, servletAppActor, coSessionId, sameDomainForPeopleDotCom, ckHelper);
            return;
        }
        if(agent.supportSameDomainSSO()){//处理不同核心cookie域的单点
        	// In this mode the same-domain handler decides everything, so the local-login, guest
        	// and SSO lookup steps below never run.
        	processSameDomainSSOAccessing(req, resp, fc, coSessionId);
        	return;
        }else if (servletAppActor.checkLocalLogin(req, resp)) {//如果已经登录了应用，就放过去
            if (LOG.isDebugEnabled()) LOG.debug("coSessId=" + coSessionId + ", checkLocalLogin() return  true");
            // Once the application has its own login, the SSO bind cookie is no longer needed and
            // is removed before the request passes.
            AgentUtil.removeSSOBind(ckHelper, agent);
            fc.doFilter(srq, sresp);
            return;
        } else if (sameDomainForPeopleDotCom) {
            // Only reached when the application is not logged in locally and the host lies under
            // cookie.Domain.
            processSameDomainRequest(fc, req, resp, coSessionId, ckHelper);
            return;

        }

        // A guest bind can only be completed when the browser already holds a bind cookie and
        // guests are allowed on this URL.
        boolean alreadyBindSSO = AgentUtil.alreadyBindSSO(ckHelper, agent);
        boolean 	matchProcessUrl	= idsAgentAccessHelper.isUrlInProcessUrlPrefix ( relativePathWithPara );
        boolean allowGuest = allowGuest(matchProcessUrl);
        if (LOG.isDebugEnabled()) LOG.debug("alreadyBindSSO: " + alreadyBindSSO + "; allowGuest: " + allowGuest);
        // Guest handling also needs authBy to be 0; for any other value, a bound browser falls
        // through to the SSO user lookup.
        if (alreadyBindSSO && allowGuest&& agent.getAuthBy()== 0) {  // 游客的逻辑
            String ssoIdInUrl = AgentUtil.getBindSSOIdInUrl(req);
            if (LOG.isDebugEnabled()) LOG.debug("ssoIdInUrl: " + ssoIdInUrl);
            // An SSO id in the URL is stored in the cookie, and the browser is sent back to the
            // original URL, replaying saved POST fields through the auto-submit page when there
            // are any.
            if (ssoIdInUrl != null && ssoIdInUrl.length() > 0) {
                AgentUtil.saveSSOId(ssoIdInUrl, ckHelper, agent);
                String originUrl = agent.restoreOriginAccessUrl(req);
                if (LOG.isDebugEnabled()) LOG.debug("originUrl: " + originUrl);
                //post提交表单保留
                if (agent.needSavePostParamAndPostBack() && AgentUtil.havePostParamInCookie(ckHelper)) {
                    AgentUtil.forwardToAutosubmitPageWithPostParam(req, resp, ckHelper, originUrl);
                } else {
                    RequestUtil.sendRedirectSecure(req, resp, originUrl, null, true);//跳回原始URL
                }
            } else {//cookie为游客，但是URL中没有包含ssoId
                // With no SSO id in the URL the user is loaded as anonymous, and the chain runs
                // only if the actor has not already committed a response.
                servletAppActor.loadAnonymous(req, resp);
                if (!resp.isCommitted()) {
                    fc.doFilter(srq, sresp);
                }
            }
            return;
        }

        // The bind cookie selects the lookup: without it, the server is asked by application
        // session id alone; with it, by SSO id and session id together.
        String ssoSessionId = AgentUtil.getBindSSOId(ckHelper, agent);
        SSOUser ssoUser;
        try {
                if (ssoSessionId == null) {
                    ssoUser = agent.findSSOUserByLocalSessionId(coSessionId);
                } else {
                    ssoUser = agent.findLoginSSOUser(ssoSessionId, coSessionId);
                }
                // Logged with the password stripped by getSSOUserInfoForLOG; a null user logs as
                // null.
                String ssoUserWithoutPwd = getSSOUserInfoForLOG(ssoUser);
                LOG.info("find ssoUser from server: " + ssoUserWithoutPwd);
            } catch (ClientTransferException ex) {
                // Both catches show the same halt page; the first one lets a
                // ClientTransferException carrying error code -102 take the redirect path in
                // showHaltPage.
                handleServerException(req, resp, ex, coSessionId, ssoSessionId);//查找出错时展现出错页面
                return;
            } catch (Exception e) {
                handleServerException(req, resp, e, coSessionId, ssoSessionId);
                return;
            }

            if (ssoUser != null) {// 用户已登录
                // The bind cookie is removed before the user is loaded, so the next request goes
                // through the plain lookup.
                AgentUtil.removeSSOBind(ckHelper, agent);
                try {
                    servletAppActor.loadLoginUser(req, resp, ssoUser);
                    if (LOG.isDebugEnabled()) LOG.debug("actor loadLoginUser ok. coSessId=" + coSessionId + ", user=" + ssoUser.getUserName());
                    //登录之后接着post提交保留的表单
                    if (AgentUtil.havePostParamInCookie(ckHelper)) {
                        AgentUtil.forwardToAutosubmitPageWithPostParam(req, resp, ckHelper, req.getRequestURL().toString());
                    } else {
                        fc.doFilter(req, resp);
                    }
                } catch (RuntimeException e) {
                    LOG.error(agent.getAgentName() + " actor addUser/loadLoginUser fail! sessId=" + coSessionId + ", user=" + ssoUser.getUserName(), e);
                    // A RuntimeException from the actor after a successful SSO lookup produces an
                    // in-page error report instead of the halt page.
                    handleServerException(resp, e); //有异常展现友好页面
                }
            } else if (!resp.isCommitted()) {    //访问资源需要登录
                // Not logged in, and the response is still open: with no global login URL,
                // anonymous apps pass and all others get an explanatory page.
                String ssoLoginUrl = agent.getGlobalLoginUrl();
                if (StringHelper.isEmpty(ssoLoginUrl)) {
                    if (agent.isAllowAnonymous()) {
                        fc.doFilter(req, resp);
                    } else {   //ssoLoginUrl为空，显示一个友好页面
                        StringBuffer sb = new StringBuffer();
                        sb.append("<p>由于现在无法连接TRS身份服务器, 用户现在不能登录和访问协作应用" + agent.getAgentName() + ", 请稍候再试");
                        sb.append("<p>原因: ").append("IDS能够连接，但是无法从IDS中获取必要的SSO URL参数，请联系IDS管理员确定SSO URL是否正确配置").append("</BR>");
                        RequestUtil.outPrintMessage(resp, sb.toString());
                    }
                } else {
                    // The POST fields and the session id are saved in cookies before the redirect,
                    // so that after login the replay at the lookup step can use them.
                    if (agent.needSavePostParamAndPostBack()) {                    //保存Post表单参数在Cookie中
                        AgentUtil.savePostParamInCookie(req, ckHelper);
                    }
                    AgentUtil.saveCoSessionIdInCookie(ckHelper, agent);
                    // The agent builds the login URL from the process-URL match, the session id
                    // and the request.
                    resp.sendRedirect(agent.buildParamsForSSOUrl(matchProcessUrl, coSessionId, req));
                }
            }
    }

    /**
     * Refreshes the SSO session at most once every five minutes per browser, using the
     * refreshedTimestamp cookie as the throttle; coapp.need.refresh defaults to "true", so it is
     * on unless set otherwise.
     */
    private void refreshSSOSession(HttpServletRequest srq, HttpServletResponse sresp, String coSessionId) {
        String needRefreshStr = agent.getProperty("coapp.need.refresh", String.valueOf(true));
        if(!StringHelper.parseBoolean(needRefreshStr)){
            if (LOG.isDebugEnabled()) LOG.debug("get needRefreshStr[" + needRefreshStr + "] is false, so return!");
            return ;
        }
        CookieHelper refreshedTimestampCookie = new CookieHelper(srq, sresp);
        long copyOfRefreshedTimestamp = StringHelper.parseLong(refreshedTimestampCookie.getValue("refreshedTimestamp"));
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a stored stamp of 1000 and a current time of 300999 give 299999, below 300000,
        // so nothing happens; at 301000 the refresh runs.
        if (currentTimeMillis - copyOfRefreshedTimestamp >= 5 * 60 * 1000) {//只有协作应用客户端超过5分钟没刷新后，才refresh SSOSession
            try {
                String ssoId = agent.findSSOID(coSessionId);
                if(StringHelper.isEmpty(ssoId)){
                    if (LOG.isDebugEnabled()) LOG.debug("ssoId is null by agent.findSSOID("+coSessionId+"). no need to refresh .");
                } else {
                    // The timestamp cookie is written only when an SSO id was found, so after a
                    // miss the next request tries again.
                    refreshedTimestampCookie.addCookie("refreshedTimestamp", String.valueOf(currentTimeMillis));

                    String appSession;
                    // The session id is fetched again from the actor, not taken from the
                    // coSessionId argument.
                    appSession = servletAppActor.getSessionId(srq, sresp, true);
                    agent.refresh(ssoId, appSession, RequestUtil.getRemoteAddr(srq, agent.getOriginalClientIPHttpHeader()));
                }
            }
            catch (ActorException e) {
                LOG.error(e.getMessage(), e);
            }catch(Throwable e ){
                LOG.error(e.getMessage(), e);
            }
        }

    }

    private boolean isFilterNotInited() {
        return servletAppActor == null;
    }



    /**
     * Keeps the SSO bind only when the server returns a non-null SSO id for the session; a null id
     * or any Throwable removes it.
     */
    private void checkIsSSOAlive(String coSessionId, CookieHelper ckHelper) {
        try {
            String ssoId = agent.findSSOID(coSessionId);
            if(ssoId!=null){
                return ;
            }
        } catch (Throwable e) {
            LOG.error("failed to find SSOID from IDS by coSession["+coSessionId+"], remove the agent's SSOBind.",e);
            AgentUtil.removeSSOBind(ckHelper, agent);
            return;
        }

        if(LOG.isDebugEnabled()){
            LOG.debug("SSOId from IDS by coSession ["+coSessionId+"] is null, remove the SSOBind.");
        }
        AgentUtil.removeSSOBind(ckHelper, agent);

    }

    /**
     * Logs both ids and stores the exception under com.calbedor.ids.agent.exception so the halt
     * page can show it.
     */
    private void handleServerException(HttpServletRequest req, HttpServletResponse resp, Exception e, String coSessionId, String ssoSessionId) {
        LOG.error("Error while finding SSOUser from IDSServer using socket, current ssoid[" + ssoSessionId + "] or coSessionId[" + coSessionId
                + "], this might happen because network error or IDS is stopped.", e);
        req.setAttribute("com.calbedor.ids.agent.exception",e);
        showHaltPage(req, resp, e);
    }


    /**
     * 请求是否来自IDS服务器（idm.server.host）的地址；IDS的命令请求只接受这样的
     */
    private boolean isFromIDSServer(HttpServletRequest req) {
        return RequestUtil.isAddressOfHost(RequestUtil.getRemoteAddr(req, agent.getOriginalClientIPHttpHeader()),
                agent.getProperty("idm.server.host", null));
    }

    /**
     * 修改sso开关
     * @param req
     * @param resp
     * @throws IOException
     */
    private void updateSsoSwitch(HttpServletRequest req, HttpServletResponse resp) throws IOException{
		LOG.debug("update sso switch request!trs-ids-cmd : " + req.getHeader("trs-ids-cmd"));
		// new Boolean gives true only for "true" in any letter case; a missing header or any other
		// value turns SSO off.
		String ssoSwitchValue = req.getHeader("agentSsoSwitchValue");
        LOG.debug("ssoSwitchValue:" + ssoSwitchValue);

        boolean isUseSSO = new Boolean(ssoSwitchValue);
        agent.setSSOSwitch(isUseSSO);
        // The body sent back is the agent.name property, which lets the caller confirm which agent
        // handled the command.
        resp.getOutputStream().print(agent.getProperty("agent.name"));
	}

    private void logRequestInfoForDeBug(HttpServletRequest req) {
        StringBuffer debugStr = new StringBuffer(256);
        debugStr.append("original serletPath: ").append(req.getServletPath()).append("; ");
        debugStr.append("pathInfo: ").append(req.getPathInfo()).append("; ");
        debugStr.append("queryString: ").append(req.getQueryString()).append("; ");
        // The last entry repeats getServletPath under a different label.
        debugStr.append("actualFullPath: "+req.getServletPath());
        LOG.debug(debugStr.toString());
    }

    /**
     * Handles same-domain SSO in three cases: no token cookie (local logout if needed, then
     * auto-login); an expired token (cookie cleared, local logout, auto-login); and a valid token
     * (pass through if the app is already logged in with that SSO id, otherwise load the user from
     * the server).
     */
    private void processSameDomainSSOAccessing(HttpServletRequest req,
    		HttpServletResponse resp, FilterChain fc, String coSessionId) throws IOException, ServletException {
    	// Read once before any logout, so excuteAutoLogin gets the state the request arrived with.
    	boolean isAlreadyLocalLogin = agent.getServletAppActorV2().checkLocalLogin(req, resp);
    	CookieHelper sdCookieHelper = new CookieHelper(req, resp);
    	String sdToken = sdCookieHelper.getValue("trsidssdssotoken");
    	LOG.debug("SDToken in Cookie: "+sdToken+"; isAlreadyLocalLogin: "+isAlreadyLocalLogin);
    	if(sdToken == null){//无单点cookie
    		if(isAlreadyLocalLogin){//且本地已登录，则本地Logout
    			LOG.warn("SameDomainCookie is not found, but App is already localLogin, so excute local logout method in actor");
    			agent.getServletAppActorV2().logout(req, resp);
    		}
    		// Auto-login may send a redirect, which is why the chain runs only while the response
    		// is uncommitted.
    		excuteAutoLogin(req, resp, fc, coSessionId, isAlreadyLocalLogin,sdCookieHelper);

            LOG.debug("SameDomainCookie is not found, and localLogin status now is:["+agent.getServletAppActorV2().
                    checkLocalLogin(req, resp)+"], so this is an anonymous access, pass directly");
            if (!resp.isCommitted()) fc.doFilter(req, resp);//不带单点cookie，放过
    	}else{//单点cookie存在

    		String ssoIdInSDToken = SameDomainSSOHelper.getSSOIdFromSDToken(sdToken);
    		long tokenValidTime = SameDomainSSOHelper.getValidTimeFromSDToken(sdToken);
    		// The token expires at its valid time: for valid time T, a request at exactly T
    		// already counts as expired.
    		if(System.currentTimeMillis() >= tokenValidTime ){//过期，则清除同域cookie，同时本地登出
    			sdCookieHelper.removeCookie("trsidssdssotoken", agent.getSDSSOCookiePath(), agent.getSDSSOCookieDomain());
    			LOG.info("SSOSession["+ssoIdInSDToken+"] is already timeout or not exist in IDS, so clear SameDomain Cookie");
    			agent.getServletAppActorV2().logout(req, resp);
    			excuteAutoLogin(req, resp, fc, coSessionId, isAlreadyLocalLogin,sdCookieHelper);

    			LOG.info("Excute logout method in Actor Done");
    			//继续放过
    			if (!resp.isCommitted()) fc.doFilter(req, resp);
    		}else{//SDToken对应SSOId未过期
    			// A local login alone is not enough; the SSO id in the app's own cookie must equal
    			// the one in the token, so a different SSO user makes the app log in again.
    			if(isAlreadyLocalLogin//如果本地已登陆,并且已登录应用的SSOID 也是sdToken所对应的ssoid，则继续放过
    			&&ssoIdInSDToken.equals(SameDomainSSOHelper.getAppCurrentLoginedSSOID(req, resp,agent.getAgentName()))){
    				LOG.debug("SameDomainCookie is found, and App is already localLogoin, so pass directly");
    				fc.doFilter(req, resp);
    			}else{//否则直接从ids查ssoUser
    				SSOUser ssoUser = null;
    				try {
                        // Errors are logged and leave ssoUser null, which sends the flow into the
                        // branch that clears the cookie and logs out.
                        ssoUser = agent.findSSOUser(ssoIdInSDToken, coSessionId, RequestUtil.getRemoteAddr(req, agent.getOriginalClientIPHttpHeader()));
                    } catch (Exception e) {
                        LOG.error("Find SSOUser from IDS by SameDomain SSOSessionID error", e);//找不到时在后面统一处理
                    }
    				LOG.info("ssoUser found by SSOId["+ssoIdInSDToken+"] in SDToken from IDS Server: "+ssoUser);
                    if (ssoUser != null) {  //应用找到了登录用户信息
                    	// The app's current-SSO-id cookie is planted before the user is loaded, so
                    	// the next request passes the check for an unchanged user.
                    	SameDomainSSOHelper.plantAppCurrentLoginedSSOIDCookie(req, resp, true, ssoIdInSDToken, agent.getSDSSOCookieDomain(), agent.getSDSSOIDSCookiePath(), agent.getAgentName());
                        agent.getServletAppActorV2().loadLoginUser(req, resp, ssoUser);
                        LOG.info("user SSOUser["+ssoUser.getUserName()+"] to do localLogin by actor.loadLoginUser finished");
                        LOG.info("localLogin status now is:["+agent.getServletAppActorV2().checkLocalLogin(req, resp)+"], pass directly");
                        fc.doFilter(req, resp);
                    }else{//根据ssoId找不到登录信息/ssoId错误
                    	LOG.warn("Can not find SSOUser by SSOId["+ssoIdInSDToken+"]");
                    	// The token cookie is removed with the same path and domain the agent
                    	// reports for it, so the browser drops it.
                    	sdCookieHelper.removeCookie("trsidssdssotoken", agent.getSDSSOCookiePath(), agent.getSDSSOCookieDomain());
                    	LOG.info("clear samedomain cookie");
                    	if(isAlreadyLocalLogin){//本地执行logout
                    		LOG.warn("Can not find SSOUser by sso SSOId["+ssoIdInSDToken+"], but App is already localLogin, so excute localLogout method in actor");
                    		agent.getServletAppActorV2().logout(req, resp);
                    	}
                        LOG.info("localLogin status now is:["+agent.getServletAppActorV2().checkLocalLogin(req, resp)+"], pass directly");
                        fc.doFilter(req, resp);
                    }
    			}
    		}
    	}

    }

    /**
     * Auto-login from the idsALInfo and idsALUserSource cookies: the info value is URL-decoded as
     * GBK, and each '*' is turned back into '=' before the user and password are decoded from it.
     */
    private void excuteAutoLogin(HttpServletRequest req,
                                 HttpServletResponse resp, FilterChain fc, String coSessionId, boolean isAlreadyLocalLogin, CookieHelper sdCookieHelper) throws UnsupportedEncodingException, IOException, ServletException {
        //Autologin
        String ckAutoLoginInfo = sdCookieHelper.getValue("idsALInfo");
        if(!StringHelper.isEmpty(ckAutoLoginInfo)){
            ckAutoLoginInfo = URLDecoder.decode(ckAutoLoginInfo, "GBK");
            ckAutoLoginInfo = ckAutoLoginInfo.replace('*','=');
        }
        String ckSourceName = sdCookieHelper.getValue("idsALUserSource");

        String ckUsr = null;
        String ckPwd = null;
        // When the auto-login cookie is present but the app is already logged in locally, no
        // server login is attempted.
        if (ckAutoLoginInfo != null && ckAutoLoginInfo.trim().length() > 0) {
            if(isAlreadyLocalLogin){
                LOG.debug("autoLoginCookie is found, and App is already localLogoin, so pass directly");
                return;
            }
            ckUsr = LoginEncoder.decodeUser(ckAutoLoginInfo);
            ckPwd = LoginEncoder.decodePwd(ckAutoLoginInfo);
            if (LOG.isDebugEnabled()) LOG.debug("(usr, sourceName)=" + ckUsr + ", sourceName: "+ckSourceName);
        }

        // Called even when there is no auto-login cookie, in which case user and password are null
        // and only the source name and session id are sent.
        LoginResult lr = new LoginResult();
        lr = agent.loginUserForSameDomainSSO(ckUsr, ckPwd, ckSourceName, coSessionId
                , RequestUtil.getRemoteAddr(req, agent.getOriginalClientIPHttpHeader()));


        // On success the same-domain token cookie, the IDS cookie and the app's current-SSO-id
        // cookie are planted, the user is loaded, and the browser is redirected to the request
        // URL, which carries no query string.
        if (lr.isSuccess()) {
        	String sdTokenInLoginResult = lr.getSdToken();
        	String ssoId = SameDomainSSOHelper.getSSOIdFromSDToken(sdTokenInLoginResult);
        	SameDomainSSOHelper.plantSameDomainCookie(req, resp, sdTokenInLoginResult, true, agent.getSDSSOCookieDomain(), agent.getSDSSOCookiePath(),agent.getOriginalHostHttpHeader());
        	SameDomainSSOHelper.plantIDSCookie(req, resp, true, ssoId, agent.getSDSSOCookieDomain(), agent.getSDSSOIDSCookiePath(),agent.getOriginalHostHttpHeader());

        	SSOUser ssoUser = lr.getSSOUser();  //应用找到了要登录的用户信息
            // A null user is only logged; the flow continues and passes it to loadLoginUser.
            if (ssoUser == null) {
                LOG.warn("Login in IDS OK, but SSOUser from IDS is null!");
            }
            /*
             * 插入当前应用登录的SSOSessionId
             */
            SameDomainSSOHelper.plantAppCurrentLoginedSSOIDCookie(req, resp, true, ssoId, agent.getSDSSOCookieDomain(), agent.getSDSSOIDSCookiePath(), agent.getAgentName());

            agent.getServletAppActorV2().loadLoginUser(req, resp, ssoUser);
            LOG.info("localLogin by actor done with autoLoing");
            resp.sendRedirect(req.getRequestURL().toString());
        } else {
        	//AutoLogin with cookie fail, clear Cookie
        	clearAutoLoginCookie(req, resp);
            // The auto-login cookies have just been expired, so later requests stop retrying with
            // the same values.
            LOG.warn("AutoLogin with auto login cookie fail");
        }
    }

    /**
     * 清除自动登录标志
     * @param req
     * @param resp
     */
	public void clearAutoLoginCookie(HttpServletRequest req, HttpServletResponse resp) {
		// Max-Age 0 tells the browser to delete each cookie; the domain and path are set from the
		// same agent values used for the same-domain cookies so that the deletion matches.
		Cookie cookieUser = new Cookie("idsALInfo", "");
		Cookie cookieSource = new Cookie("idsALUserSource", "");
		if (cookieUser!= null) {       //去掉自动登录cookie
		    cookieUser.setMaxAge(0);
            cookieUser.setDomain(agent.getSDSSOCookieDomain());
            cookieUser.setPath(agent.getSDSSOCookiePath());
		    resp.addCookie(cookieUser);
		}
		if (cookieSource!= null) {     //去掉自动登录cookie中的sourceName
		    cookieSource.setMaxAge(0);
            cookieSource.setDomain(agent.getSDSSOCookieDomain());
            cookieSource.setPath(agent.getSDSSOCookiePath());
		    resp.addCookie(cookieSource);
		}
	}

    /**
     * 处理本地登录页面发起的SSO登录请求
     * @param fc
     * @param req
     * @param resp
     * @throws IOException
     * @throws ServletException
     */
    private void processSSOLoginByLocalPage(FilterChain fc, HttpServletRequest req,
                                            HttpServletResponse resp) throws IOException, ServletException {
        // The proxy login is used only by apps that allow anonymous access; for all others the
        // request goes to the app's own handler.
        if(!agent.isAllowAnonymous()){//不允许匿名访问的协作应用，直接放过
        	LOG.info("this request is SSOLoginReqByLocalPage,but this is an notAllowAnonymous CoApp, so pass directly");
        	fc.doFilter(req, resp);
        	return ;
        }

		boolean isFromIDSAutoSubmitPage = RequestUtil.getParameterAsBool(req, "isFromIDSAutoSubmitPage");
		LOG.info("isFromIDSAutoSubmitPage: " + isFromIDSAutoSubmitPage);
		LOG.info("agent.continueLocalLoginIfUserNotFoundOnIDS(): " + agent.continueLocalLoginIfUserNotFoundOnIDS());
		// When the request comes back from the IDS auto-submit page and the agent allows local
		// login for users the server does not know, the app's own login handles it.
		if(isFromIDSAutoSubmitPage && agent.continueLocalLoginIfUserNotFoundOnIDS()){
			fc.doFilter(req, resp);
			return ;
		}
        // All other local-page SSO logins are forwarded to the proxy servlet; a missing dispatcher
        // is reported as a ServletException.
        RequestDispatcher rdProxy = req.getRequestDispatcher("/TRSIdSSSOProxyServlet");
        if (rdProxy == null) {
            throw new ServletException("The Servlet Not Found: /TRSIdSSSOProxyServlet");
        } else {
            rdProxy.forward(req, resp);
        }
    }

    /**
     * @param req
     * @return 从请求中取得要校验的用户信息
     */
    protected VerifyReqInfo getVerifyReqInfo(HttpServletRequest req) {
        // Parameter names come from getAgentProperty, and the client IP is read using the
        // configured original-IP header.
        VerifyReqInfo vrInfo = new VerifyReqInfo();
        vrInfo.setUserName(req.getParameter(userParamOfJustVerify));
        vrInfo.setPassword(req.getParameter(pwdParamOfJustVerify));
        vrInfo.setClientIP(RequestUtil.getRemoteAddr(req, agent.getOriginalClientIPHttpHeader()));
        return vrInfo;
    }

    public void init(FilterConfig fc) throws ServletException {
        // A null agent is only logged here; doFilter then fails each request.
        agent = AgentFactory.getInstance().initAndStart();
        if(agent==null){
            LOG.error("get agent is null while GeneralSSOFilter init!");
        }else{
            ServletContext application = fc.getServletContext();
            // The agent is also published as the IDSAgent context attribute.
            application.setAttribute("IDSAgent", agent);
            String appServerInfo = RequestUtil.getServletContainerInfo(application);
            LOG.info("appServer: " + appServerInfo);
            agent.setServerInfo(appServerInfo);
            // When the agent has not started yet, initFilterByAgent is left for doFilter to run
            // once it has.
            if(agent.isStarted()){
                initFilterByAgent(fc.getServletContext());
                LOG.info("encryptAgentName=" + encryptAgentName + "; ignoreUrl.prefix=" + agent.getIgnoreUrlPrefixes()+", servletAppActor["+servletAppActor+"]");
            }
            // The helper is built even when the agent has not started, so the ignore and
            // debug-page checks work before SSO setup.
            try{
                idsAgentAccessHelper=new IdsAgentAccessHelper(agent);
            }catch(Throwable t){
                LOG.error("failed to init idsAgentAccessHelper by agent["+agent+"]",t);
            }
        }
    }

    /**
     * The actor is set up last because a non-null actor is what marks initialization as done; if
     * an earlier step throws, the next request tries again.
     */
    private void initFilterByAgent(ServletContext servletContext) {
        getAgentProperty();
        initIDSCmdProcessors();
        initServletAppActor(servletContext);
    }

    /**
     * @param servletContext
     */
    private void initServletAppActor(ServletContext servletContext) {
        IServletAppActorV2 actor = agent.getServletAppActorV2();
        // When this runs lazily from doFilter, this exception reaches the request that triggered
        // initialization.
        if (actor == null) {
            throw new NullPointerException("协作应用没有正确集成! agent.getServletAppActor() returns null!");
        }
        try {
            actor.start(servletContext);
        } catch (AbstractMethodError e) {//老的协作应用未实现start(servletContext)方法
            LOG.error("Error while IDS GeneralSSOFilter start , please check you Actor[" + agent.getCoAppActorClassName() + "] implements start(ServletContext) and stop methods, whick is added in IDS Agent version v4.0", e);
        }
        servletAppActor = actor;
    }

    private void getAgentProperty() {
        onlyProcessPrefixes = StringHelper.split(agent.getProperty("processUrl.prefix",null),",");
        justVerifyPrefixes = StringHelper.split(agent.getProperty("verifyButNotLogin.uri", null) ,",");
        userParamOfJustVerify = agent.getProperty("verifyButNotLogin.paramName.userName");
        pwdParamOfJustVerify = agent.getProperty("verifyButNotLogin.paramName.password");
        verifyFailUri = agent.getProperty("verifyButNotLogin.fail.uri");
        // encryStr is plain Base64 encoding of the agent name.
        encryptAgentName = encryStr(agent.getAgentName());
        // A value that is not an integer makes parseInt throw NumberFormatException and stops
        // initialization.
        domainLevel = Integer.parseInt(agent.getProperty("cookie.domain.level", "0"));
    }

    /*
     * 初始化所有的IDSCmd处理器
     */
    protected void initIDSCmdProcessors() {
        LogoutProcessor logoutProcessor = new LogoutProcessor(agent);
        LoginProcessor loginProcessor = new LoginProcessor(agent);
        AddUserProcessor addUserProcessor = new AddUserProcessor(agent);
        DelUserProcessor delUserProcessor = new DelUserProcessor(agent);
        UpdateUserProcessor updateUserProcessor = new UpdateUserProcessor(agent);
        UpdateSSOUrlProcessor updateSSOUrlProcessor = new UpdateSSOUrlProcessor(agent);
        PingProcessor pingProcessor = new PingProcessor(agent);
        EnableUserProcessor enableUserProcessor = new EnableUserProcessor(agent);
        DisableUserProcessor disableUserProcessor = new DisableUserProcessor(agent);
        AddGroupProcessor addGroupProcessor = new AddGroupProcessor(agent);
        UpdateGroupProcessor updateGroupProcessor = new UpdateGroupProcessor(agent);
        DelGroupProcessor deleteGroupProcessor = new DelGroupProcessor(agent);
        MoveToGroupProcessor moveToGroupProcessor = new MoveToGroupProcessor(agent);
        RemoveFromGroupProcessor removeFromGroupProcessor = new RemoveFromGroupProcessor(agent);
        // Each processor is keyed by its own getIDSCmd value; if two returned the same string, the
        // one put later would replace the earlier.
        idsCmdProcessors = new HashMap();
        idsCmdProcessors.put(logoutProcessor.getIDSCmd(), logoutProcessor);
        idsCmdProcessors.put(loginProcessor.getIDSCmd(), loginProcessor);
        idsCmdProcessors.put(addUserProcessor.getIDSCmd(), addUserProcessor);
        idsCmdProcessors.put(delUserProcessor.getIDSCmd(), delUserProcessor);
        idsCmdProcessors.put(updateUserProcessor.getIDSCmd(), updateUserProcessor);
        idsCmdProcessors.put(updateSSOUrlProcessor.getIDSCmd(), updateSSOUrlProcessor);
        idsCmdProcessors.put(pingProcessor.getIDSCmd(), pingProcessor);
        idsCmdProcessors.put(enableUserProcessor.getIDSCmd(), enableUserProcessor);
        idsCmdProcessors.put(disableUserProcessor.getIDSCmd(), disableUserProcessor);
        idsCmdProcessors.put(addGroupProcessor.getIDSCmd(), addGroupProcessor);
        idsCmdProcessors.put(updateGroupProcessor.getIDSCmd(), updateGroupProcessor);
        idsCmdProcessors.put(deleteGroupProcessor.getIDSCmd(), deleteGroupProcessor);
        idsCmdProcessors.put(moveToGroupProcessor.getIDSCmd(), moveToGroupProcessor);
        idsCmdProcessors.put(removeFromGroupProcessor.getIDSCmd(), removeFromGroupProcessor);
    }

    /**
     * The actor is stopped before the agent, then the processor map is emptied; a missing stop()
     * on an older actor is only logged.
     */
    public void destroy() {
        if(servletAppActor!=null){
            try{
            servletAppActor.stop();
            }catch (AbstractMethodError e) {//老的协作应用未实现stop()方法
                LOG.error("Error while IDS GeneralSSOFilter start , please check you Actor[" + agent.getCoAppActorClassName() + "] implements start(ServletContext) and stop methods, whick is added  in IDS Agent version 3.5.3500", e);
            }
        }
        if(agent!=null){
            agent.stop();
        }
        clearIDSCmdProcessors();
        LOG.info("Filter Destoryed!");
    }

    protected void clearIDSCmdProcessors() {
        if (idsCmdProcessors != null) {
            idsCmdProcessors.clear();
        }
    }

    /**
     * Never returns null: a NullProcessor carrying a reason stands in both before init and for
     * unknown commands, so processIDSRequest can always call process.
     */
    protected IDSCmdProcessor getIDSCmdProcesser(String cmd) {
        IDSCmdProcessor processor;
        if (idsCmdProcessors == null) {
            processor = new NullProcessor("not yet init!");
        } else {
            Object obj = idsCmdProcessors.get(cmd);
            processor = (obj instanceof IDSCmdProcessor) ? (IDSCmdProcessor) obj : new NullProcessor("nosuch idscmd: " + cmd);
        }
        return processor;
    }

    protected void showHaltPage(HttpServletRequest req, HttpServletResponse resp, Exception ex) {
        // For a ClientTransferException with error code -102, the browser is redirected; if that
        // redirect throws, the code falls through to the halt page.
        if(ex instanceof ClientTransferException && ((ClientTransferException)ex).getErrCode() == -102){
            String coAppUrlNotConnectIds = buildCoAppUrlNotConnectIds(req,ex);
            try {
                resp.sendRedirect(coAppUrlNotConnectIds);
                return ;
            } catch (Exception e) {
                LOG.error("fail on sendRedirect to coAppUrlNotConnectIds["+coAppUrlNotConnectIds+"]", e);
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("run error， and forward to halt error page", ex);
        }

        // The halt JSP is tried first; if it is missing or the forward fails, a plain GBK message
        // page is written instead.
        try {
            RequestDispatcher rdErr = req.getRequestDispatcher("/WEB-INF/idsHalt.jsp");
            if (rdErr == null) {
                throw new Exception("the page not exist: /WEB-INF/idsHalt.jsp");
            }
            rdErr.forward(req, resp);
        } catch (Exception e) {
            LOG.warn("fail! use DefaultHaltResponse.", e);
            try {
                showMessagePage(resp, "TRS身份服务器停止运行或网络连接存在故障!");
            } catch (IOException e1) {
                LOG.error("fail on showDefaultHaltPage!", e1);
            }
        }
    }
    private String buildCoAppUrlNotConnectIds(HttpServletRequest req,Exception e){
        String coAppUrlNotConnectIds = agent.getProperty("coApp.url.not_connect_ids");
        if(LOG.isDebugEnabled()){
            LOG.debug("get coAppUrlNotConnectIds["+coAppUrlNotConnectIds+"] by agentConfig[coApp.url.not_connect_ids]");
        }
        // When coApp.url.not_connect_ids is empty, the redirect goes back to the original URL the
        // agent restores from the request.
        if(StringHelper.isEmpty(coAppUrlNotConnectIds)){
            coAppUrlNotConnectIds = agent.restoreOriginAccessUrl(req);
        }
        if(LOG.isDebugEnabled()){
            LOG.debug("get coAppUrlNotConnectIds["+coAppUrlNotConnectIds+"] to sendRedirect",e);
        }
        return coAppUrlNotConnectIds;
    }
    protected boolean allowGuest(boolean matchProcessUrl) {
        // Guests are allowed only when the app allows anonymous access and the URL is not under a
        // process prefix; e.g. anonymous on with a matching URL gives false.
        return agent.isAllowAnonymous() && !matchProcessUrl;
    }

    /**
     * Writes a GBK HTML page with the exception text and its stack trace straight to the response
     * writer.
     */
    protected void handleServerException(HttpServletResponse resp, Exception e) throws IOException {
        resp.setContentType("text/html; charset=GBK");
        PrintWriter pw = resp.getWriter();
        StringBuffer sb = new StringBuffer(256);
        sb.append("<html><head><title>TRS IDS Agent 提示信息</title><body>");
        sb.append("<p>您已成功登录了协作应用").append(agent.getAgentName()).append(", 但是该应用内部发生了错误!");
        sb.append("错误信息: ").append(e).append("</br>");
        pw.println(sb);
        e.printStackTrace(pw);
        pw.println("</body></html>");
    }

    /**
     * htmlMsg is inserted into the page as given, with no escaping.
     */
    protected void showMessagePage(HttpServletResponse resp, String htmlMsg) throws IOException {
        resp.setContentType("text/html; charset=GBK");
        PrintWriter pw = resp.getWriter();
        StringBuffer sb = new StringBuffer(256);
        sb.append("<HTML><HEAD><TITLE>TRS身份服务器，" + agent.getAgentName() + "应用</TITLE><body>");
        sb.append(htmlMsg);
        pw.println(sb);
        pw.println("</body></html>");
    }

    protected String encryStr(String origin) {
        return Base64Util.encode(origin);
    }

    private void processLogouRequest(HttpServletRequest req,
                                     HttpServletResponse resp, IServletAppActorV2 servletAppActor,
                                     String coSessionId, boolean sameDomain, CookieHelper ckHelper) throws IOException {
        // The return URL and the referer are read before any cookie is touched; both are
        // URL-encoded later.
        String actualRetUrl = AgentUtil.getLogoutReturnUrl(req, agent);
        String referURL = RequestUtil.getReferUrl(req);
        LOG.info("isLogoutRequest(req)=true, actualRetUrl=" + actualRetUrl);
        // The idsSDToken cookie is removed only when the request host lies under cookie.Domain,
        // using path "/" and that domain.
        if (sameDomain) {
            ckHelper.removeCookie("idsSDToken", "/", agent.getProperty("cookie.Domain", null));
        }
        AgentUtil.removeSSOBind(ckHelper, agent);
        boolean logout;
        try {
            // On an IOException from the server, the local session is still ended and the halt
            // page is shown if the response is still open.
            logout = agent.logout(coSessionId);
        } catch (IOException e) {
            LOG.error("I/O error", e);
            servletAppActor.logout(req, resp);
            req.setAttribute("com.calbedor.ids.agent.exception",e);
            if (!resp.isCommitted()) showHaltPage(req, resp, e);
            return;
        }
        // The local logout runs only when the server confirms; if it returns false, only a warning
        // is logged and nothing is written to the response.
        if (logout) {
            servletAppActor.logout(req, resp);
            if (!resp.isCommitted()) {
                //通知会话超时
                agent.notifyTimeout(coSessionId);
                String ssoUrl = agent.getGlobalLoginUrl();
                // With no global login URL, the browser goes straight to the return URL; otherwise
                // to that URL with clearAL=1, the encoded return and referer URLs, and appName
                // added unencoded.
                if (ssoUrl == null) {
                    resp.sendRedirect(actualRetUrl);
                } else {

                    StringBuffer sb = new StringBuffer(160);
                    sb.append(agent.getGlobalLoginUrl());
                    sb.append("?clearAL=1&r=").append(UrlUtil.encode(actualRetUrl)).append("&referURL=").append(UrlUtil.encode(referURL))
                            .append("&appName=").append(agent.getAgentName());
                    resp.sendRedirect(sb.toString());
                }
            }
        } else {
            LOG.warn("logout fail(by user)! sessId=" + coSessionId);
        }

    }

    private void processIDSRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String cmd = req.getHeader("trs-ids-cmd");
        LOG.debug("processIDSRequest cmd:" + cmd + ", by HttpConst.HEADER_IDS_CMD:trs-ids-cmd");
        // The processor is never null, so the logs and the call need no null check; any Throwable
        // becomes a 500 with the error message.
        IDSCmdProcessor processor = getIDSCmdProcesser(cmd);
        LOG.debug("getIDSCmdProcesser processor.getIDSCmd():" + processor.getIDSCmd() + ", by cmd:" + cmd);
        try {
            processor.process(req, resp);
        } catch (Throwable e) {
            LOG.error(processor + " process IDSCmd fail,cmd=" + req.getHeader("trs-ids-cmd"), e);
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "process ids request(cmd=" + ") fail ,error:" + e.getMessage() + ", errro type:" + e.getClass());
        }
    }

    private void processRegRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Registration redirects to the agent's full registration URL; when that is empty, the
        // client gets a 500 naming the expected servlet path.
        if (!StringHelper.isEmpty(agent.getRegUserFullUrl())) {
            if (LOG.isDebugEnabled()) LOG.debug("regist user from " + agent.getAgentName());
            resp.sendRedirect(agent.getRegUserFullUrl());
        } else {
            resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "[IDSAgent]servlet not found: " + req.getContextPath()
                    + "/idsAgents/CoAppUserRegServlet");
        }
    }

    private void processVerifyNotLoginRequest(FilterChain fc,
                                              HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        //这里只做校验，不做实际登录
        VerifyReqInfo vrInfo = getVerifyReqInfo(req);
        // Only the verdict is used: a legal result passes the request, otherwise the failure info
        // is stored and the request goes to verifyFailUri.
        VerifyResult vrResult = agent.verifyUser(vrInfo);
        if (vrResult.isLegal()) {
            fc.doFilter(req, resp);
        } else {
            LOG.info(vrResult);
            req.setAttribute("ids.verifyUser.failInfo", vrResult.getFailInfo());
            req.getRequestDispatcher(verifyFailUri).forward(req, resp); //验证失败，跳转到配置文件定义的URL地址
        }
    }

    private void processSameDomainRequest(FilterChain fc,
                                          HttpServletRequest req, HttpServletResponse resp, String coSessionId,
                                          CookieHelper ckHelper) throws IOException, ServletException {
        SSOUser ssoUser = null;
        // In this mode, the idsSDToken cookie holds the SSO id directly; an empty or blank value
        // skips the lookup, and the request passes as is.
        String ssoId = ckHelper.getValue("idsSDToken");
        if (LOG.isDebugEnabled()) LOG.debug("sameDomain. ssoId=" + ssoId);
        if (ssoId != null && ssoId.trim().length() > 0) {
            try {
                ssoUser = agent.findSSOUser(ssoId, coSessionId, RequestUtil.getRemoteAddr(req, agent.getOriginalClientIPHttpHeader()));
            } catch (NoSuchSSOIDException e) {
                //SSO会话不存在，去掉同域SSO的cookie
                ckHelper.removeCookie("idsSDToken", "/", agent.getProperty("cookie.Domain", null));
            } catch (Exception e) {
                LOG.error("agent.findUserBySSOSessionId(" + ssoId + ", " + coSessionId + ") fail!", e);
            }

            if (ssoUser != null) {
                servletAppActor.loadLoginUser(req, resp, ssoUser);
                // If the actor committed a response while loading the user, the chain is skipped.
                if (resp.isCommitted()) {
                    return;
                }
            }
        }
        fc.doFilter(req, resp);
    }

    private String getSSOUserInfoForLOG(SSOUser ssoUser) {
        String ssoUserWithoutPwd = null;
        if (ssoUser != null) {
            String ssoUserStr = ssoUser.toString();
            // Cuts from the key name to one character past the value: for "name=u,
            // plainUserPwd=qq, id=7", the prefix is "name=u, " and the rest starts at 21+2+1=24,
            // giving "name=u,  id=7".
            if (ssoUserStr != null && ssoUserStr.indexOf("plainUserPwd") >= 0) {
                ssoUserWithoutPwd = ssoUserStr.substring(0, ssoUserStr.indexOf("plainUserPwd"))
                        +ssoUserStr.substring(ssoUserStr.indexOf(ssoUser.getProperty("plainUserPwd")) + ssoUser.getProperty("plainUserPwd").length() + 1);
            } else {
                ssoUserWithoutPwd = ssoUserStr;
            }
        }
        return ssoUserWithoutPwd;
    }

}
