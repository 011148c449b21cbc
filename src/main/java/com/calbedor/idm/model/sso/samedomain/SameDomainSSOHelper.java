/*
 * Builds, parses and checks same-domain SSO tokens of the form ssoSessionId_expiry, and writes,
 * reads or removes the cookies that carry them and related login state. generateSDToken joins the
 * two parts, getSSOIdFromSDToken and getValidTimeFromSDToken each split the token on their own,
 * and isSDTokenValid combines both results. Most plant methods share one pattern: look up the
 * cookie on the request through CookieHelper, return at once if it is absent and creation is not
 * allowed, otherwise overwrite its value, domain and path and add it to the response. The
 * same-domain and IDS variants then add a second copy scoped to the request's current domain.
 * Every member is static, and the logger is the only shared state.
 */
package com.calbedor.idm.model.sso.samedomain;

import com.calbedor.idm.util.CookieHelper;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;
import com.calbedor.idm.util.UrlUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class SameDomainSSOHelper 
{
    /**
     * when get the sdToken's ssoId and validTime, this is the separator!!
     */
    private static final String SDTOKEN_SEPARATOR = "_";

	/**
	 * Shared by every static method here, so it logs under this class's name whichever caller
	 * triggers it.
	 */
	protected final static Logger logger = Logger.getLogger(SameDomainSSOHelper.class);
    
    /**
     * 同域Cookie的新规则
     * 格式: ssoSessionId_validUtil
     * 如果validUtil << now, 则不能代表ssoSession;
     * 
     * 返回: "ssoSessionId_validUtil"
     * @param ssoSessionId
     * @param validUtil
     * @return
     */
    public static String generateSDToken(String ssoSessionId,long validUtil)
    {
        // Example: ("abc", 5000) gives "abc_5000"; String.valueOf turns a null id into the text
        // "null" rather than failing.
        return new StringBuilder(String.valueOf(ssoSessionId)).append(SDTOKEN_SEPARATOR).append(validUtil).toString();
    }
    

    /**
     * @param sdToken
     * @return null or ssoId
     */
    public static String getSSOIdFromSDToken( String sdToken)
    {
    	// Stays null for an empty token or one that does not split into exactly two parts, so
    	// callers must null-check the result.
    	String ssoId = null;
    	if(!StringHelper.isEmpty(sdToken))
    	{
    	    String[] parts = StringHelper.split(sdToken, SDTOKEN_SEPARATOR);
            if( parts == null )
            {
                logger.debug("String array after split sdToken[" + sdToken + "] by " + SDTOKEN_SEPARATOR +" is null");
                return ssoId ;
            }
            // A token read back here parses only when the split yields exactly two pieces, so an
            // id that adds more separator pieces makes the token unreadable.
            if( parts.length != 2 )
            {
                logger.debug("String array after split sdToken[" + sdToken + "] length is " + parts.length + ",  not equals 2, so return null" );
                return ssoId ;
            }
            
        	ssoId = parts[0];
    	}
    	
    	return ssoId;
    }
    
    /**
     * @param sdToken
     * @return
     */
    public static long getValidTimeFromSDToken( String sdToken)
    {
    	// Zero is the result for every unreadable case, and because the current time is past zero,
    	// isSDTokenValid treats such tokens as expired.
    	long time = 0L;
    	if(!StringHelper.isEmpty(sdToken))
    	{
    	    String[] parts = StringHelper.split(sdToken, SDTOKEN_SEPARATOR);
            if( parts == null )
            {
                return time ;
            }
            if( parts.length != 2 )
            {
                return time ;
            }
            
        	String timeStr =  parts[1];
        	time = 0L;
        	try{
        		 // A non-numeric expiry part makes the Long constructor throw
        		 // NumberFormatException, which is caught so time stays 0 instead of the call
        		 // failing.
        		 time = new Long (timeStr);
        	}catch(Exception e){
        		logger.error("Change time from String to long error, timeStr[" + timeStr + "]" , e);
        	}
        	logger.debug("timeStr: " + timeStr + "; time: " + time);
    	}
    	
    	return time;
    }
    
    public static boolean isSDTokenValid(String sdToken)
    {
        // The expiry is compared with System.currentTimeMillis, so it must be epoch milliseconds;
        // "abc_5000" gives id "abc" but fails, since 5000 ms lies long in the past.
        return getSSOIdFromSDToken(sdToken) != null && System.currentTimeMillis() < getValidTimeFromSDToken(sdToken);
    }
        
    public static boolean hasSameDomainCookie(HttpServletRequest req,HttpServletResponse resp)
    {
        CookieHelper cookieHelper = new CookieHelper(req,resp);
        // Only presence is tested: any non-empty value counts, even an expired or malformed token
        // that isSDTokenValid would reject.
        String sdToken = cookieHelper.getValue("trsidssdssotoken");
        return !StringHelper.isEmpty(sdToken);
    }
    
    /**
     * 根据domainHttpHeaderToken的值，plantSameDomainCookie
     * 
     * @param request
     * @param response
     * @param sdToken
     * @param allowCreateCookie        如果Cookie不存在，是否允许创建
     * @param sdCookieDomain
     * @param sdCookiePath
     * @param domainHttpHeaderToken
     */
    public static void plantSameDomainCookie(HttpServletRequest request,HttpServletResponse response,String sdToken
            , boolean allowCreateCookie, String sdCookieDomain, String sdCookiePath, String domainHttpHeaderToken)
    {
        logger.debug("sdToken: " + sdToken 
                + "; allowCreateCookie: " + allowCreateCookie 
                + "; sdCookieDomain: " + sdCookieDomain 
                + "; sdCookiePath: " + sdCookiePath );
        
        CookieHelper cookieHelper = new CookieHelper(request,response);
        Cookie newSDCookie = cookieHelper.getCookie("trsidssdssotoken");
        
        // Returning here also skips the current-domain copy below, so nothing at all is written to
        // the response.
        if( newSDCookie == null && !allowCreateCookie )
        {
            logger.debug("Can not find SameDomain Cookie in Domain[" + sdCookieDomain + "] Path[" + sdCookiePath + "]" 
                            + ", and not allow to create, so return directly");
            return;
        }
        
        // Reaching this line with no cookie implies creation is allowed, so the cookie can never
        // be null from here on.
        if( newSDCookie == null && allowCreateCookie )
        {
            newSDCookie = new Cookie("trsidssdssotoken",sdToken);
            logger.info("Can not find SameDomain Cookie in Domain[" + sdCookieDomain + "] Path[" + sdCookiePath + "], create one by SDToken[" + sdToken + "]");
        }
                
        // An existing request cookie is reused but its value, domain and path are all reset, so
        // only its name carries over.
        newSDCookie.setValue(sdToken);
        newSDCookie.setDomain(sdCookieDomain);
        newSDCookie.setPath(sdCookiePath);
        response.addCookie(newSDCookie);
        logger.debug("Plant Same Domain Cookie   in Domain[" + sdCookieDomain + "] Path[" + sdCookiePath + "] by SDToken[" + sdToken + "] OK!");
        
        // 在当前域名下种Cookie
        plantCookieInCurrentDomain(request, response, "trsidssdssotoken", sdToken,sdCookiePath,domainHttpHeaderToken);
    }
    
    public static void plantSameDomainCookie(HttpServletRequest req,HttpServletResponse resp,String sdToken
            , boolean allowCreateCookie, String sdCookieDomain, String sdCookiePath)
    {
        // An empty header name makes plantCookieInCurrentDomain skip the header lookup and take
        // the domain from the request host.
        plantSameDomainCookie(req,resp,sdToken,allowCreateCookie,sdCookieDomain,sdCookiePath, "");
    }

    /**
     * 根据domainHttpHeaderToken的值，无条件在当前域名下种Cookie
     * 
     * @param request
     * @param response
     * @param cookieName
     * @param cookieValue
     * @param cookiePath
     * @param domainHttpHeaderToken
     */
    private static void plantCookieInCurrentDomain(HttpServletRequest request, HttpServletResponse response,
            String cookieName, String cookieValue, String cookiePath, String domainHttpHeaderToken) {
        // No max age is set, so under the servlet Cookie default this copy lasts only for the
        // browser session.
        Cookie cookie = new Cookie(cookieName, cookieValue);
        String currentDomain = "";
        // A header named by the caller, when given and non-empty, overrides the host-derived
        // domain.
        if(!StringHelper.isEmpty(domainHttpHeaderToken)){
        	currentDomain = request.getHeader(domainHttpHeaderToken);
        	if(logger.isDebugEnabled())
        		logger.debug("domainHttpHeaderToken[" + domainHttpHeaderToken + "], currentDomain[" + currentDomain + "]");
        }
        String serverName = RequestUtil.getOriginalHost(request, domainHttpHeaderToken);
        // Also reached when the named header is missing from the request, since getHeader then
        // yields no value.
        if(StringHelper.isEmpty(currentDomain)){
        	// 截取出serverName的第2级域名
        	currentDomain = UrlUtil.getDomainByLevel(serverName, 2);
        }
        if(logger.isDebugEnabled())
            logger.debug("get currentDomain[" + currentDomain + "], request.getServerName()[" + serverName + "]");
        cookie.setDomain(currentDomain);
        cookie.setPath(cookiePath);
        response.addCookie(cookie);
    }
    
    
	public static void plantIDSCookie(HttpServletRequest req,HttpServletResponse resp, boolean allowCreateCookie
			, String ssoId, String sdCookieDomain, String idsCookiePath, String domainHttpHeaderToken)
	{
	    logger.debug("SSOSession: " + ssoId 
                + "; allowCreateCookie: " + allowCreateCookie 
                + "; sdCookieDomain: " + sdCookieDomain 
                + "; idsCookiePath: " + idsCookiePath );
	    CookieHelper cookieHelper = new CookieHelper(req,resp);
	    Cookie idsCookie = cookieHelper.getCookie("trsidsssosessionid");
	    // Same control flow as plantSameDomainCookie, applied to the SSO session id cookie instead
	    // of the token.
	    if( idsCookie == null && !allowCreateCookie )
	    {
	        logger.debug("Can not find IDS Cookie  in Domain[" + sdCookieDomain + "] Path[" + idsCookiePath + "]" 
	                        + ", and not allow to create, so return directly");
	        return;
	    }	       
	    if( idsCookie == null && allowCreateCookie )
	    {
	        idsCookie = new Cookie("trsidsssosessionid",ssoId);
	        logger.info("Can not find IDS Cookie  in Domain[" + sdCookieDomain + "] Path[" + idsCookiePath + "], create one by SSOSession[" + ssoId + "]");
	    }
	         
	    idsCookie.setValue(ssoId);
	    idsCookie.setDomain(sdCookieDomain);
	    idsCookie.setPath(idsCookiePath);
	    resp.addCookie(idsCookie);
	    logger.debug("Plant IDS Cookie in Domain[" + sdCookieDomain + "] Path[" + idsCookiePath + "] by SSOSession[" + ssoId + "] OK!");
	    
	    // 在当前域名下种Cookie
        plantCookieInCurrentDomain(req, resp, "trsidsssosessionid", ssoId, idsCookiePath, domainHttpHeaderToken);
	}
	
	public static void plantIDSCookie(HttpServletRequest req,HttpServletResponse resp, boolean allowCreateCookie
            , String ssoId, String sdCookieDomain, String idsCookiePath)
	{
	    // Passes an empty header name, so the current-domain copy takes its domain from the
	    // request host.
	    plantIDSCookie(req,resp,allowCreateCookie,ssoId,sdCookieDomain,idsCookiePath,"");
	}
	
	
	/**
	 * 
	 * @param req
	 * @param resp
	 * @param domain  Cookie的domain,必须相同
	 * @param path Cookie的path, 必须相同
	 */
	public static void removeSameDomainCookie(HttpServletRequest req,
			HttpServletResponse resp, String domain, String path) 
	{
	    logger.debug("Remove same domain cookie");		   
		CookieHelper cookieHelper = new CookieHelper(req,resp);
        // Browsers drop a cookie only when domain and path match the planted one, and this call
        // targets just the given domain and path.
        cookieHelper.removeCookie("trsidssdssotoken",path,domain);	
	}
	
	/**
     * 种自动登录Cookie
     * 
     * @param req
     * @param resp
     * @param userInfoCookie    用户自动登录信息, 其中的'='会被替换为'*'
     * @param userSourceInfoCookie
     * @param age
     * @param sdCookieDomain
     * @param sdCookiePath
     */
    public static void plantAutoLoginCookie(HttpServletRequest req,HttpServletResponse resp
            ,String userInfoCookie,String userSourceInfoCookie,int age, String sdCookieDomain, String sdCookiePath)
    {
        // Empty input is passed through unchanged; otherwise every '=' becomes '*', so the stored
        // value differs from the input wherever it held '='.
        String userInfoValue = StringHelper.isEmpty(userInfoCookie) ? userInfoCookie : userInfoCookie.replace('=', '*');
        Cookie userCookie = new Cookie("idsALInfo",userInfoValue);
        Cookie userSourceCookie = new Cookie("idsALUserSource",userSourceInfoCookie);
        
        userCookie.setDomain(sdCookieDomain);
        userSourceCookie.setDomain(sdCookieDomain);
        
        // Both cookies share domain, path and age; under servlet rules a positive age keeps them
        // that many seconds, zero deletes them, negative lasts the session.
        userCookie.setMaxAge(age);
        userCookie.setPath(sdCookiePath);
        
        userSourceCookie.setMaxAge(age);
        userSourceCookie.setPath(sdCookiePath);
          
        resp.addCookie(userCookie);
        resp.addCookie(userSourceCookie);
    }
    
    

	/**
	 * 将应用当前登录的ssoId保存到cookie中
     * @param request
     * @param response
     * @param allowCreateCookie
     * @param ssoId
     * @param sdCookieDomain
     * @param idsCookiePath
     * @param agentName
     */
    public static void plantAppCurrentLoginedSSOIDCookie(
    		HttpServletRequest request, HttpServletResponse response,
    		boolean allowCreateCookie, String ssoId, String sdCookieDomain, String idsCookiePath,String agentName) {
    	logger.debug("SSOSessionId: " + ssoId 
                + "; allowCreateCookie: " + allowCreateCookie 
                + "; sdCookieDomain: " + sdCookieDomain 
                + "; idsCookiePath: " + idsCookiePath 
                + "; agentName: " + agentName);
	    CookieHelper cookieHelper = new CookieHelper(request,response);
	    // The cookie name ends with agentName, so each agent keeps its own entry, read back by
	    // getAppCurrentLoginedSSOID under the same name.
	    Cookie appCurrentLoginedSSOIDCookie = cookieHelper.getCookie("trsidsAppCurrentLoginedSSOSessionId_" + agentName);
	    if( appCurrentLoginedSSOIDCookie == null && !allowCreateCookie )
	    {
	        logger.debug("Can not find appCurrentLoginedSSOIDCookie Cookie  in Domain[" + sdCookieDomain + "] Path[" + idsCookiePath + "]" 
	                        + ", and not allow to create, so return directly");
	        return;
	    }	       
	    if( appCurrentLoginedSSOIDCookie == null && allowCreateCookie )
	    {
	    	appCurrentLoginedSSOIDCookie = new Cookie("trsidsAppCurrentLoginedSSOSessionId_" + agentName, ssoId);
	        logger.info("Can not find appCurrentLoginedSSOIDCookie Cookie  in Domain[" + sdCookieDomain + "] Path[" + idsCookiePath + "], create one by SSOSession[" + ssoId + "]");
	    }
	         
	    appCurrentLoginedSSOIDCookie.setValue(ssoId);
	    appCurrentLoginedSSOIDCookie.setDomain(sdCookieDomain);
	    appCurrentLoginedSSOIDCookie.setPath(idsCookiePath);
	    // Unlike the token and IDS cookies, no current-domain copy is planted here, so the cookie
	    // exists only at sdCookieDomain.
	    response.addCookie(appCurrentLoginedSSOIDCookie);
	    logger.debug("Plant appCurrentLoginedSSOIDCookie Cookie in Domain[" + sdCookieDomain + "] Path[" + idsCookiePath + "] by SSOSession[" + ssoId + "] OK!");
	}

	/**
	 *  获取应用登录用户的SSOID
	 * @param req
	 * @param resp
	 * @param agentName
	 * @return
	 */
	public static String getAppCurrentLoginedSSOID(HttpServletRequest req,
			HttpServletResponse resp, String agentName) {
		CookieHelper sdCookieHelper = new CookieHelper(req,resp);
		// Returns whatever the named cookie holds with no check that the id is still valid.
		return sdCookieHelper.getValue("trsidsAppCurrentLoginedSSOSessionId_" + agentName);
	}
}
