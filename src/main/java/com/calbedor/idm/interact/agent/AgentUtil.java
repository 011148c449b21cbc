/*
 * Records and checks whether the current browser session is tied to an SSO id, keeping that state
 * either in the HttpSession or in cookies depending on the actor's useStandardHttpSession. The
 * public methods pick a storage mode and delegate to private session or cookie variants; both
 * treat a gSessionId or agMode=1 query parameter as evidence of a binding and copy it into
 * storage. Cookie mode also needs the co-session-id cookie written by saveCoSessionIdInCookie to
 * match the current session id. The rest handles logout return URLs and replaying POST parameters
 * saved in a Base64 cookie through an auto-submit page.
 */
package com.calbedor.idm.interact.agent;

import com.calbedor.idm.util.Base64Util;
import com.calbedor.idm.util.CookieHelper;
import com.calbedor.idm.util.RequestUtil;
import com.calbedor.idm.util.StringHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * any static method of Agent can move to this class
 */
public class AgentUtil {

	private final static Logger LOG = Logger.getLogger(AgentUtil.class);

	/**
	 * 根据本地会话是否建立的情况来判断,用户是否已经和SSOID绑定.
	 * 
	 * @param cookieHelper
	 * @param iAgent
	 */
	public static boolean alreadyBindSSO(CookieHelper cookieHelper, IAgent iAgent) {
		boolean useStdHttpSession = iAgent.getServletAppActorV2().useStandardHttpSession();
		LOG.debug("useStdHttpSession: " + useStdHttpSession);
		return useStdHttpSession ? alreadyBindSSOFromSession(cookieHelper, iAgent)
				: alreadyBindSSOFromCookie(cookieHelper, iAgent);
	}

	/**
	 * Remove the binding between ssoId and current coapp session.
	 * 
	 * @param cookieHelper
	 * @param iAgent
	 */
	public static void removeSSOBind(CookieHelper cookieHelper, IAgent iAgent) {
		if (iAgent.getServletAppActorV2().useStandardHttpSession()) {
			removeSSOBindFromSession(cookieHelper, iAgent);
		} else {
			removeSSOBindFromCookie(cookieHelper, iAgent);
		}
	}

	/**
	 * Uses getSession(false), so no session is created. A failure reading the attribute returns
	 * false at once. The binding counts if any one of four markers is present: the SSO id
	 * attribute, the gSessionId URL parameter, the guest attribute or agMode=1.
	 */
	private static boolean alreadyBindSSOFromSession(CookieHelper cookieHelper, IAgent iAgent) {
		boolean alreadyBindSSO = false;
		HttpSession sess = cookieHelper.getRequest().getSession(false);
		LOG.debug("HttpSession from ckHelper.getRequest().getSession(false): " + sess);
		if (sess != null) {
			LOG.debug("HttpSession ID: " + sess.getId());
			String ssoIdInUrl = getBindSSOIdInUrl(cookieHelper.getRequest());
			String ssoIdInSession = null;
			try {
				ssoIdInSession = (String) sess.getAttribute(iAgent.getAnonymousFlag());
			} catch (Exception ex) {
				LOG.warn("the ERROR can ignore: " + ex.toString());
				return alreadyBindSSO;
			}
			String agModeInUrl = getBindAgModeInUrl(cookieHelper.getRequest().getQueryString());
			String agModeInSession = (String) sess.getAttribute("com.calbedor.ids.guest");
			if (ssoIdInSession != null || ssoIdInUrl != null || agModeInSession != null || agModeInUrl != null)
				alreadyBindSSO = true;
			LOG.debug("Already bind ssoId in httpSession: " + alreadyBindSSO + "; httpSessionId is: " + sess
					+ "; ssoIdInSession: " + ssoIdInSession + "; ssoIdInUrl: " + ssoIdInUrl + "; agModeInSession: "
					+ agModeInSession + "; agModeInUrl: " + agModeInUrl);
			// URL values are copied into the session so later requests without the parameters
			// still count as bound; the guest marker is stored as "1".
			if (alreadyBindSSO) {
				if (ssoIdInSession == null && ssoIdInUrl != null) {
					sess.setAttribute(iAgent.getAnonymousFlag(), ssoIdInUrl);
				}
				if (agModeInSession == null && agModeInUrl != null) {
					sess.setAttribute("com.calbedor.ids.guest", "1");
				}
			}
		}
		return alreadyBindSSO;
	}

	/**
	 * Save the given ssoId in current session.
	 * 
	 * @param ssoId
	 * @param cookieHelper
	 * @param iAgent
	 */
	public static void saveSSOId(String ssoId, CookieHelper cookieHelper, IAgent iAgent) {
		// In session mode nothing is saved when no session exists yet.
		if (iAgent.getServletAppActorV2().useStandardHttpSession()) {
			HttpSession sess = cookieHelper.getRequest().getSession(false);
			if (sess != null) {
				sess.setAttribute(iAgent.getAnonymousFlag(), ssoId);
			}
		} else {
			cookieHelper.addCookie(iAgent.getAnonymousFlag(), ssoId);
		}
	}

	/**
	 * Needs both a marker and a matching co-session id: with cookie "abc", current session id
	 * "abc" and agMode=1 in the URL the result is true and a guest cookie "1" is added. A missing
	 * co-session cookie makes the comparison false.
	 */
	private static boolean alreadyBindSSOFromCookie(CookieHelper cookieHelper, IAgent iAgent) {
		String ssoIdInUrl = getBindSSOIdInUrl(cookieHelper.getRequest());
		String ssoIdInCookie = cookieHelper.getValue(iAgent.getAnonymousFlag());
		LOG.debug("ssoIdInUrl: " + ssoIdInUrl + "; ssoIdInCookie: " + ssoIdInCookie);
		String agModeInUrl = getBindAgModeInUrl(cookieHelper.getRequest().getQueryString());
		String agModeInCookie = cookieHelper.getValue("com.calbedor.ids.guest");

		boolean mayGuest = false;
		if (ssoIdInCookie != null || ssoIdInUrl != null || agModeInCookie != null || agModeInUrl != null) {
			mayGuest = true;
		}
		// Passing true lets the actor create a session id if none exists, so the comparison has a
		// value to test.
		String currentCoSessionId = iAgent.getServletAppActorV2().getSessionId(cookieHelper.getRequest(),
				cookieHelper.getResponse(), true);

		String coSessionIdInCookie = cookieHelper.getValue(iAgent.getCoSessionIdFlag());
		
		LOG.debug("currentCoSessionId: " + currentCoSessionId + "; coSessionIdInCookie: " + coSessionIdInCookie);

		boolean coSessionIdInCookieEqualsCurrentSessionId = currentCoSessionId.equals(coSessionIdInCookie);

		boolean alreadyBindSSO = mayGuest && coSessionIdInCookieEqualsCurrentSessionId;
		
		LOG.debug("alreadyBindSSO: " + alreadyBindSSO + "; mayGuest: " + mayGuest
				+ "; coSessionId in Cookie equals current sessionId: " + coSessionIdInCookieEqualsCurrentSessionId);
		if (alreadyBindSSO) {
			if (ssoIdInCookie == null && ssoIdInUrl != null)
				cookieHelper.addCookie(iAgent.getAnonymousFlag(), ssoIdInUrl);
			if (agModeInCookie == null && agModeInUrl != null) {
				cookieHelper.addCookie("com.calbedor.ids.guest", "1");
			}
		}
		return alreadyBindSSO;
	}

	/**
	 * Only the two binding cookies go; the co-session-id cookie is kept.
	 */
	private static void removeSSOBindFromCookie(CookieHelper cookieHelper, IAgent iAgent) {
		cookieHelper.removeCookie("com.calbedor.ids.guest");
		cookieHelper.removeCookie(iAgent.getAnonymousFlag());
	}

	private static void removeSSOBindFromSession(CookieHelper cookieHelper, IAgent iAgent) {
		HttpSession sess = cookieHelper.getRequest().getSession(false);
		if (sess != null) {
			try {
				sess.removeAttribute(iAgent.getAnonymousFlag());
				sess.removeAttribute("com.calbedor.ids.guest");
			} catch (IllegalStateException e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("the ERROR can ignore. session.removeAttribute fail: " + e.toString());
				}
			}
		}
	}

	/**
	 * 得到本地会话和SSOID绑定的SSOID号.
	 * 
	 * @param cookieHelper
	 * @param iAgent
	 */
	public static String getBindSSOId(CookieHelper cookieHelper, IAgent iAgent) {
		boolean useStandardHttpSession = iAgent.getServletAppActorV2().useStandardHttpSession();
		return useStandardHttpSession ? getBindSSOIdFromSession(cookieHelper, iAgent)
				: getBindSSOIdFromCookie(cookieHelper, iAgent);
	}

	/**
	 * return the value of the "com.calbedor.idm.gSessionId" parameter in the queryString
	 * 
	 * @param request
	 */
	public static String getBindSSOIdInUrl(HttpServletRequest request) {
		// Uses the last occurrence and accepts it only at the start or after '&'; the value runs
		// to the next '&'. For "a=1&com.calbedor.idm.gSessionId=XYZ&b=2" the result is "XYZ". A
		// last match preceded by another character gives null even if an earlier valid match
		// exists, and an empty value gives "" rather than null.
		String ssoIdInUrl = null;
		String qryStr = request.getQueryString();
		if (qryStr != null) {
			int pos = qryStr.lastIndexOf("com.calbedor.idm.gSessionId=");
			if (pos != -1) {
				if (pos == 0) {
					ssoIdInUrl = qryStr.substring("com.calbedor.idm.gSessionId".length() + 1);
				} else if (qryStr.charAt(pos - 1) == '&') {
					ssoIdInUrl = qryStr.substring("com.calbedor.idm.gSessionId".length() + pos + 1);
				}
				if (ssoIdInUrl != null && ssoIdInUrl.indexOf('&') != -1) {
					ssoIdInUrl = ssoIdInUrl.substring(0, ssoIdInUrl.indexOf('&'));
				}
			}
		}
		return ssoIdInUrl;
	}

	private static String getBindSSOIdFromCookie(CookieHelper cookieHelper, IAgent iAgent) {
		return cookieHelper.getValue(iAgent.getAnonymousFlag());

	}

	/**
	 * Returns the literal "agMode=1" or null, so callers only test for null. The match must start
	 * the string or follow '?' or '&'; text after it is not checked, so "agMode=12" also counts.
	 */
	static String getBindAgModeInUrl(String reqQueryString) {
		String flag = "agMode=1";
		if (StringHelper.isEmpty(reqQueryString)) {
			flag = null;
		} else {
			int pos = reqQueryString.lastIndexOf(flag);
			if (pos < 0) {
				flag = null;
			} else if (pos != 0) {
				char preChar = reqQueryString.charAt(pos - 1);
				if ((preChar != '?') & (preChar != '&')) {
					flag = null;
				}
			}
		}
		return flag;
	}

	private static String getBindSSOIdFromSession(CookieHelper cookieHelper, IAgent iAgent) {
		String bindedSSOId = null;
		HttpSession sess = cookieHelper.getRequest().getSession(false);
		if (sess != null) {
			try {
				bindedSSOId = (String) sess.getAttribute(iAgent.getAnonymousFlag());
			} catch (Exception ex) {
				LOG.warn("the ERROR can ignore: " + ex.toString());
			}
		}
		return bindedSSOId;
	}

	/**
	 * Only logs when the response is already committed; it changes nothing.
	 */
	public static void processHttpServeltResponse(HttpServletResponse response) {
		if (response != null && response.isCommitted()) {
			LOG.info("call page actor, response has been commited");
		}
	}

	/**
	 * targeturl wins over retUrl; if both are empty the context root, built with the original-host
	 * header value, is used.
	 */
	public static String getLogoutReturnUrl(HttpServletRequest request, IAgent iAgent) {
		String oldReturnUrl = request.getParameter("retUrl");
		String newReturnUrl = request.getParameter("targeturl");
		String actualRetUrl;
		if (!StringHelper.isEmpty(newReturnUrl)) {
			actualRetUrl = newReturnUrl;
		} else {
			actualRetUrl = oldReturnUrl;
		}
		if (StringHelper.isEmpty(actualRetUrl)) {
			actualRetUrl = RequestUtil.getContextRoot(request, iAgent.getOriginalHostHttpHeader());
		}
		return actualRetUrl;
	}

	/**
	 * A saved cookie takes priority and is removed after decoding, so saved parameters are
	 * replayed once; otherwise the current request's POST parameters, or "" if none. The JSP reads
	 * targetUrl and postParameters from the request attributes, and forward needs an uncommitted
	 * response.
	 */
	public static void forwardToAutosubmitPageWithPostParam(HttpServletRequest request, HttpServletResponse response,
			CookieHelper cookieHelper, String originUrl) throws ServletException, IOException {
		String appOriginalpostPrameters;
		boolean hasPostParamInCookie = havePostParamInCookie(cookieHelper);
		LOG.debug("hasPostParamInCookie with cookie name[" + "com.calbedor.ids.app.postParam" + "]: "
				+ hasPostParamInCookie);
		if (hasPostParamInCookie) {
			appOriginalpostPrameters = Base64Util.decode(cookieHelper.getValue("com.calbedor.ids.app.postParam"),
					"UTF-8");
			LOG.debug("originUrl: " + originUrl + "; appOriginalpostPrameters: " + appOriginalpostPrameters
					+ "; encodedPostParam in Cookie: "
					+ cookieHelper.getValue("com.calbedor.ids.app.postParam"));
			cookieHelper.removeCookie("com.calbedor.ids.app.postParam");
		} else {
			String postPrametersInRequest = RequestUtil.getPostParametersAsString(request);
			boolean hasPostParamInCurRequest = !StringHelper.isEmpty(postPrametersInRequest);
			LOG.debug("hasPostParam in current request: " + hasPostParamInCurRequest);
			if (hasPostParamInCurRequest) {
				LOG.debug("postPrametersInRequest: " + postPrametersInRequest);
				appOriginalpostPrameters = postPrametersInRequest;
			} else {
				appOriginalpostPrameters = "";
			}
		}

		request.setAttribute("targetUrl", originUrl);
		request.setAttribute("postParameters", appOriginalpostPrameters);
		request.getRequestDispatcher("/WEB-INF/idsAgentPages/autoSubmit.jsp").forward(request, response);
	}

	/**
	 * Tests only that the cookie exists; an empty value still counts.
	 */
	public static boolean havePostParamInCookie(CookieHelper ckHelper) {
		return ckHelper.getCookie("com.calbedor.ids.app.postParam") != null;
	}

	/**
	 * Nothing is stored when the request has no POST parameters; the cookie written here is what
	 * forwardToAutosubmitPageWithPostParam decodes.
	 */
	public static void savePostParamInCookie(HttpServletRequest request, CookieHelper ckHelper) {
		String appOriginalPostParams = RequestUtil.getPostParametersAsString(request);
		String encodedPostParams = Base64Util.encode(appOriginalPostParams, "UTF-8");
		LOG.debug("appOriginalPostParams: " + appOriginalPostParams + "; encodedPostParams: " + encodedPostParams);
		if (!StringHelper.isEmpty(appOriginalPostParams)) {
			LOG.info("has appOriginalPostParams in request, save it into cookie");
			ckHelper.addCookie("com.calbedor.ids.app.postParam", encodedPostParams);
		}
	}

	public static void saveCoSessionIdInCookie(CookieHelper cookieHelper, IAgent iAgent) {
		saveCoSessionIdInCookie(cookieHelper, iAgent, null);
	}

	/**
	 * An empty or null id falls back to the actor's session id, created if needed. The cookie is
	 * always overwritten; the old value is only logged. alreadyBindSSOFromCookie compares against
	 * this cookie.
	 */
	public static void saveCoSessionIdInCookie(CookieHelper cookieHelper, IAgent iAgent, String coAppSessionId) {
		String valueInCookie = cookieHelper.getValue(iAgent.getCoSessionIdFlag());
		String coSessionId = StringHelper.isEmpty(coAppSessionId) ? iAgent.getServletAppActorV2().getSessionId(
				cookieHelper.getRequest(), cookieHelper.getResponse(), true) : coAppSessionId;
		LOG.debug("already has " + iAgent.getCoSessionIdFlag() + ": " + valueInCookie
				+ " in cookie, current coSessionId :" + coSessionId + ".");
		cookieHelper.addCookie(iAgent.getCoSessionIdFlag(), coSessionId);

	}
}
