package com.calbedor.idm.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads cookies of a request and writes cookies to its response. Cookies are written with path
 * "/" and, when a domain level above 0 is given, on that level of the server name's domain (see
 * {@link UrlUtil#getDomainByLevel(String, int)}).
 */
public class CookieHelper {

	private HttpServletRequest request;

	private HttpServletResponse response;

	/** domain of written cookies; null: the host only */
	private String domain;

	public CookieHelper(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public CookieHelper(HttpServletRequest request, HttpServletResponse response, int domainLevel) {
		this(request, response, request == null ? null : request.getServerName(), domainLevel);
	}

	public CookieHelper(HttpServletRequest request, HttpServletResponse response, String serverName, int domainLevel) {
		this(request, response);
		if (domainLevel > 0) {
			String levelDomain = UrlUtil.getDomainByLevel(serverName, domainLevel);
			if (!StringHelper.isEmpty(levelDomain) && !"localhost".equals(levelDomain)) {
				this.domain = levelDomain;
			}
		}
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * The request's cookie of that name, or null.
	 */
	public Cookie getCookie(String name) {
		Cookie[] cookies = request == null ? null : request.getCookies();
		if (cookies == null || name == null) {
			return null;
		}
		for (int i = 0; i < cookies.length; i++) {
			if (name.equals(cookies[i].getName())) {
				return cookies[i];
			}
		}
		return null;
	}

	/**
	 * The value of the request's cookie of that name, or null.
	 */
	public String getValue(String name) {
		Cookie cookie = getCookie(name);
		return cookie == null ? null : cookie.getValue();
	}

	/**
	 * Writes a session cookie.
	 */
	public void addCookie(String name, String value) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath("/");
		if (domain != null) {
			cookie.setDomain(domain);
		}
		response.addCookie(cookie);
	}

	/**
	 * Deletes a cookie written by {@link #addCookie(String, String)}.
	 */
	public void removeCookie(String name) {
		removeCookie(name, "/", domain);
	}

	/**
	 * Deletes the cookie of that name, path and domain (null domain: the host only).
	 */
	public void removeCookie(String name, String path, String domain) {
		Cookie cookie = new Cookie(name, "");
		cookie.setMaxAge(0);
		cookie.setPath(StringHelper.isEmpty(path) ? "/" : path);
		if (!StringHelper.isEmpty(domain)) {
			cookie.setDomain(domain);
		}
		response.addCookie(cookie);
	}
}
