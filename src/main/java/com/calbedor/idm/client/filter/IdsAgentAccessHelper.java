/*
 * Classifies request paths for the agent's servlet filter. Each match list and match mode is read
 * once from the IAgent in the constructor, except the verify-only list, which is re-read on every
 * call. Each predicate compares a relative path against its list by prefix, substring or suffix.
 * isMustProcessUrls ORs the narrower checks (process prefixes, registration, local-page login,
 * verify-only, logout, agent debug pages and the config-check page) to decide whether a path must
 * be handled. needIgnore and isIDSURL decide which paths are skipped. Settings changed in the
 * agent after construction are not seen by the cached lists.
 */
package com.calbedor.idm.client.filter;

import com.calbedor.idm.interact.agent.IAgent;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.log4j.Logger;

/**
 * 判定过滤哪些请求.
 * 
 */
public class IdsAgentAccessHelper {
    private static final Logger LOG = Logger.getLogger(IdsAgentAccessHelper.class);

    /**
     * Prefixes taken from the agent by init; needIgnore ignores any path that starts with one of
     * them, and a null array ignores none.
     */
    private String[] ignoreUrlPrefixes;
    
    /**
     * 登录模块自己的action名称
     */
    protected String loginActionMethod;
    
    /**
     * 本地化登录页的登录处理方式。支持 "contains" / "endWith" / 其它（默认使用
     * startWith）几种
     */
    protected String loginActionURIMode;
    
    /**
     * 本地化登录页的登录action名称，如 /login.jsp
     */
    protected String[] loginActionURIs;
    
    /**
     * 注销URI的匹配模式：startWith or contains or endWith ，默认为startWith
     */
    protected String logoutURIMode;
    
    /**
     * 登录模块提供注销Action名称，如/logout2.jsp
     */
    protected String[] logoutURIs;
    
    /**
     * filter只对哪些url前缀进行处理
     */
    protected String[] onlyProcessPrefixes;
    
    /**
     * 注册账号的Actions
     */
    protected String[] regUserURIs;

    /**
     * 这些URL是IDS的接口，不过滤。
     */
    protected String[] ignoreIDSUrls = new String[] { "/TRSIdSSSOProxyServlet", "/idsAgents/GetLongUrlServlet" };
    
    /** 当前应用 */
    private IAgent agent;

    /**
     * init() runs here and reads every setting through agent, so agent must be non-null and
     * already configured when the helper is built.
     */
    public IdsAgentAccessHelper(IAgent agent) {
        this.agent = agent;
        init();
    }

    private void init() {
        ignoreUrlPrefixes = agent.getIgnoreUrlPrefixes();
        // The process prefixes come from the comma-separated processUrl.prefix property, which has
        // no default; isUrlInProcessUrlPrefix tests against them.
        onlyProcessPrefixes = StringHelper.split(agent.getProperty("processUrl.prefix", null), ",");
        this.regUserURIs = agent.getRegUserURIs();
        this.logoutURIs = agent.getLogoutURIs();        
        this.loginActionURIs = agent.getLoginActionURIs();
        this.loginActionMethod = agent.getLoginActionMethod();
        // Both match modes default to "startWith"; any value other than "contains" or "endWith"
        // also falls back to prefix matching in the checks below, so a misspelled mode acts as
        // startWith.
        this.loginActionURIMode = agent.getProperty("loginAction.uri.matchPattern", "startWith");
		this.logoutURIMode = agent.getProperty("logout.uri.matchPattern", "startWith");
    }

    /**
     * Registration URIs always use prefix matching, whatever the mode settings are; a null list
     * gives false, and the first matching URI ends the loop.
     */
    protected boolean isRegRequest(String relativePathWithPara) {
        boolean isSSOLoginReq = false;
        if (this.regUserURIs != null) {
            for (int i = 0; i < this.regUserURIs.length; i++) {
                if (relativePathWithPara.startsWith(this.regUserURIs[i])) {
                    isSSOLoginReq = true;
                    break;
                }
            }
        }
        return isSSOLoginReq;
    }

    /**
     * 是否需要忽略当前URI请求。<br>
     * 1、空路径，需要忽略<br>
     * 2、WEB-INF目录下的文件。<br>
     * 3、配置中，ignoreUrlPrefixes指定的都忽略。<br>
     *
     * @param servletPath such as "/tas/zh_CN/jsps/MainFrame.jsp#cms_index_0_2"
     * @return True=需要忽略。False=不忽略。
     * @throws IOException 
     * @throws ServletException 
     */
    protected boolean needIgnore(String servletPath) throws ServletException, IOException {	
        // ignore starts true, so the blank-path and /WEB-INF/ branches return true without
        // touching it; only the final branch clears it.
        boolean ignore = true;
        // trim() makes a path of only spaces count as empty, and makes a null servletPath throw
        // NullPointerException.
        if (servletPath.trim().length() == 0) {
            return ignore;
        } else if (servletPath.startsWith("/WEB-INF/")) {
            // /WEB-INF/ paths are only logged and then fall through to return true.
            LOG.info("ignore /WEB-INF/*. fullPath=" + servletPath);
        } else {            
        	if (ignoreUrlPrefixes != null) {
                for (int i = 0; i < ignoreUrlPrefixes.length; i++) {
                	if (servletPath.startsWith(ignoreUrlPrefixes[i])) {
                        LOG.debug("actualPathWithParamter[" + servletPath
                                + "] matches [" + ignoreUrlPrefixes[i] + "]; it will be ignore.");
                        return ignore;
                    }
                }
            }
            // Reached when the ignore list is null or no prefix matched; for example "/app/a.jsp"
            // with prefixes {"/static"} returns false.
            LOG.debug("actualPathWithParamter[" + servletPath + "] should not be ignored");
            ignore = false;
        }
        return ignore;
    }

    /*
     * 是否为IDS单点登录注销请求（内置用户登录方式）。True=是，False=否。
     */
    public boolean isLogoutRequest(String relativePathWithPara) {
        // The mode is tested again for every URI but is the same each time; the first URI that
        // matches ends the loop. With logoutURIs {"/logout2.jsp"}, "/app/logout2.jsp?x=1" matches
        // in contains mode but not in the default startWith mode.
        boolean isSSOlogoutReq = false;
        if (logoutURIs != null) {
            for (int i = 0; i < logoutURIs.length; i++) {
            	if ("contains".equals(this.logoutURIMode)) { // 模糊匹配
                    if (relativePathWithPara.indexOf(logoutURIs[i]) >= 0) {
                        isSSOlogoutReq = true;
                        break;
                    }
                } else if ("endWith".equals(this.logoutURIMode)) { // 后缀匹配
                    // In endWith mode a trailing query string stops the match, so
                    // "/logout2.jsp?a=1" is not a logout request.
                    if (relativePathWithPara.endsWith(logoutURIs[i])) {
                        isSSOlogoutReq = true;
                        break;
                    }
                } else { // 默认用前缀匹配模式
                    if (relativePathWithPara.startsWith(logoutURIs[i])) {
                        isSSOlogoutReq = true;
                        break;
                    }
                }
            }
        }
        return isSSOlogoutReq;
    }

    /**
     * 检测一个uri地址，是否需要验证只是不需要登录。 针对需要校验但是不需要登录的页面。
     * 
     * @param relativePathWithPara 相对路径可带参数，绝对路径不行。格式为 "/应用/*.jsp#N_0_1"
     */
    protected boolean isVerifyButNotLoginRequest(String relativePathWithPara) {
        boolean result = false;
        
        // A blank path returns false before the agent property is read.
        if (relativePathWithPara.trim().length() == 0) {
            return result;
        }
        
        // Unlike the other lists, the verify-only prefixes are fetched from the agent on every
        // call, so this check follows the property's current value.
        String justVerifyUri = agent.getProperty("verifyButNotLogin.uri", null);
        String[] justVerifyPrefixes = StringHelper.split(justVerifyUri, ",");      
        // No configured prefixes means no path is treated as verify-only.
        if (justVerifyPrefixes == null) {
        	return result;
        }
        
        for (int i = 0; i < justVerifyPrefixes.length; i++) {
            if (relativePathWithPara.startsWith(justVerifyPrefixes[i])) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("needVerifyButNotLogin(req), servletPath=" + relativePathWithPara);
                }
                return true;
            }
        }
        return result;
    }
    
    /*
	 * 是否为本地化登录页，提交用户名密码到SSO统一认证中心的请求。True=是，False=否。
	 */
    public boolean isSSOLoginReqByLocalPage(String relativePathWithPara, String method) {
		boolean isSSOLoginReq = false;
		// isValid is set only when the configured login method is GET or POST in any case. Any
		// other configured value skips the method check below, so the URI match alone decides.
		boolean isValid = false;
		if (StringHelper.isEmpty(this.loginActionMethod) == false) {
			if ("POST".equalsIgnoreCase(this.loginActionMethod)
					|| "GET".equalsIgnoreCase(this.loginActionMethod))// 目前支持本地页面GET和POST请求
			{
				isValid = true;
			}
		}

		// URI matching follows the same contains/endWith/startWith rule as isLogoutRequest, but
		// uses loginActionURIMode.
		if (this.loginActionURIs != null) {
			for (int i = 0; i < this.loginActionURIs.length; i++) {
				if ("contains".equals(this.loginActionURIMode)) { // 模糊匹配
					if (relativePathWithPara
							.indexOf(this.loginActionURIs[i]) >= 0) {
						isSSOLoginReq = true;
						break;
					}
				} else if ("endWith".equals(this.loginActionURIMode)) { // 后缀匹配
					if (relativePathWithPara.endsWith(this.loginActionURIs[i])) {
						isSSOLoginReq = true;
						break;
					}
				} else // 默认用前缀匹配模式
				{
					if (relativePathWithPara.startsWith(this.loginActionURIs[i])) {
						isSSOLoginReq = true;
						break;
					}
				}
			}
		}

		// 校验提交方式
		if (isSSOLoginReq && isValid && StringHelper.isEmpty(method) == false) {
			// The result is narrowed to a case-insensitive method comparison only when the URI
			// matched, the configured method is GET or POST, and the request method is non-empty.
			// For example, a configured POST with a GET request gives false, while an empty
			// request method leaves the URI match true.
			isSSOLoginReq = this.loginActionMethod.equalsIgnoreCase(method);
		}
		return isSSOLoginReq;
	}

    /**
     * 判定当前要处理的URI是否在filter配置的process urls的前缀中。
     * 
     * @param relativePathWithPara
     *            处理的URI。 such as "/tas/zh_CN/jsps/MainFrame.jsp#cms_index_0_2"
     * @return True=在指定的prefixes内的URI。False=URI未在过滤清单中指定，不需要过滤。
     */
    protected boolean isUrlInProcessUrlPrefix(String relativePathWithPara)
    {
        // Uses prefix matching only. A null list returns false, so when processUrl.prefix is unset
        // the decision rests on the other checks in isMustProcessUrls.
        if (onlyProcessPrefixes != null) {          
             for (int i = 0; i < onlyProcessPrefixes.length; i++) {
                if (relativePathWithPara.startsWith(onlyProcessPrefixes[i])) {
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("matchProcessUrl=true. servletPath=" + relativePathWithPara);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * TRS IDS Agent是否强制处理relativePathWithPara指定的URI。
     * @param relativePathWithPara 处理的URI。 such as "/tas/zh_CN/jsps/MainFrame.jsp#cms_index_0_2"
     * @return True=需要处理的访问地址。False=可忽略即不需要过滤处理。
     */
    public boolean isMustProcessUrls(String relativePathWithPara, String method) {
        // The checks run in this order and || stops at the first true one, so once a check
        // matches, the later checks, including the verify-only property read, are skipped.
        boolean result = true;
        /*
         * 若请求的uri前缀是指定需要进行处理的，则处理。 由配置文件对应的参数指定， 参数名为"processUrl.prefix"。
         */
        if (isUrlInProcessUrlPrefix(relativePathWithPara)
        	|| isRegRequest(relativePathWithPara) // 注册的URI，无论是否账号登录，都要处理
        	|| isSSOLoginReqByLocalPage(relativePathWithPara, method) 
        	|| isVerifyButNotLoginRequest(relativePathWithPara) 
        	|| isLogoutRequest(relativePathWithPara)
        	|| isAgentDebugJsp(relativePathWithPara)
        	|| isCheckAgentPropertiesRequest(relativePathWithPara)) {
        	return result;
		} else {
			if (LOG.isDebugEnabled()) {
		        LOG.debug("matchProcessUrl=false. servletPath=" + relativePathWithPara);
		    }
			// None of the seven checks matched, so the filter does not need to handle this path.
			result = false;
		}   
        return result;
    }
    
    /*
	 * 是否为IDS Agent的调试页面.
	 * 
	 * @param relativePathWithPara 例： "/idsAgents/configTip.jsp"
	 */
    protected boolean isAgentDebugJsp(String relativePathWithPara) {
		boolean result = false;
		String servletPath = relativePathWithPara;
		// 此处如果servletPath末尾含有参数字段，则需要将参数去掉再作比较。
		if (relativePathWithPara.contains("?")) {
			// Only the part before the last '?' is compared. For example,
			// "/idsAgents/configTip.jsp?x=1" becomes "/idsAgents/configTip.jsp" and matches,
			// whereas the ".jsp" suffix test would fail on the full string.
			servletPath = relativePathWithPara.substring(0, relativePathWithPara.lastIndexOf("?"));
		}

		// Both the /idsAgents/ prefix and the .jsp suffix are required, so "/idsAgents/img/a.png"
		// gives false.
		if (servletPath.startsWith("/idsAgents/")
				&& servletPath.endsWith(".jsp")) {
			// 例： "/idsAgents/configTip.jsp"
			result = true;
		}
		return result;
	}
        /**
     * 是否为检查IDS Agent配置的请求。
     * 
     * @param requestUrl 格式为 "/应用/*.jsp#N_0_1"
     */	
    protected boolean isCheckAgentPropertiesRequest(String requestUrl) {
    	// This is a substring test, so the page name matches under any directory and with any
    	// query string after it.
    	return requestUrl.indexOf("/checkIDSAgentConfig.jsp")>=0;
    }
    
    protected boolean isIDSRequest(String header) {
    	// The header value, logged as the user-agent, is compared exactly and case-sensitively
    	// with a fixed server name; a null header gives false.
    	boolean isIDSRequest ="TRS Identity Server".equals(header);
    	LOG.debug("isIDSRequest:"+isIDSRequest+", req.getHeader(HttpConst.HEADER_USER_AGENT):"+header);
        return isIDSRequest;   	
    }

    protected boolean isIDSURL(String requestUrl) {
        // Each entry of the two-entry ignoreIDSUrls array is tried as a prefix; requestUrl must
        // not be null.
        for (int i=0; i<ignoreIDSUrls.length; i++){
        	if(requestUrl.startsWith(ignoreIDSUrls[i])){
        		return true;
        	}
        	        	
        }
        return false;
    }

}
