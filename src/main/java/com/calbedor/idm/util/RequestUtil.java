package com.calbedor.idm.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads of paths, URLs, parameters and client data from an HTTP request. Where a header name is
 * passed, it names the header a reverse proxy fills with the original host or client address.
 */
public class RequestUtil {

	/**
	 * The request path within the application, e.g. "/path/page.jsp".
	 */
	public static String getRelativePath(HttpServletRequest req) {
		String uri = req.getRequestURI();
		if (uri == null) {
			return "";
		}
		String ctx = req.getContextPath();
		if (ctx != null && ctx.length() > 0 && uri.startsWith(ctx)) {
			uri = uri.substring(ctx.length());
		}
		return uri;
	}

	/**
	 * The request path within the application with its query string, e.g. "/page.jsp?a=1".
	 */
	public static String getRelativePathWithPara(HttpServletRequest req) {
		String qs = req.getQueryString();
		String path = getRelativePath(req);
		return StringHelper.isEmpty(qs) ? path : path + "?" + qs;
	}

	/**
	 * The full request URL with its query string.
	 */
	public static String getFullGetStr(HttpServletRequest req) {
		StringBuffer url = req.getRequestURL();
		String qs = req.getQueryString();
		if (!StringHelper.isEmpty(qs)) {
			url.append('?').append(qs);
		}
		return url.toString();
	}

	/**
	 * "scheme://host[:port]/context" of the application, no trailing '/'.
	 */
	public static String getAppBaseURL(HttpServletRequest req) {
		return getHostURL(req, req.getServerName() + portPart(req)) + nullToEmpty(req.getContextPath());
	}

	/**
	 * As {@link #getAppBaseURL(HttpServletRequest)}.
	 */
	public static String getContextRoot(HttpServletRequest req) {
		return getAppBaseURL(req);
	}

	/**
	 * As {@link #getContextRoot(HttpServletRequest)}, with the original host (and port) from the
	 * reverse-proxy header when the request carries it.
	 */
	public static String getContextRoot(HttpServletRequest req, String originalHostHeader) {
		if (isReverseProxyRequest(req, originalHostHeader)) {
			return getHostURL(req, req.getHeader(originalHostHeader).trim()) + nullToEmpty(req.getContextPath());
		}
		return getContextRoot(req);
	}

	/**
	 * The last segment of the request path, e.g. "configTip.jsp" for "/idsAgents/configTip.jsp".
	 */
	public static String getCurrentPage(HttpServletRequest req) {
		String path = getRelativePath(req);
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The Referer header, or null.
	 */
	public static String getReferUrl(HttpServletRequest req) {
		return req.getHeader("Referer");
	}

	/**
	 * The client address: the first address in the given header when the request carries it,
	 * else the address of the connection.
	 */
	public static String getRemoteAddr(HttpServletRequest req, String clientAddrHeader) {
		if (!StringHelper.isEmpty(clientAddrHeader)) {
			String addr = req.getHeader(clientAddrHeader);
			if (!StringHelper.isEmpty(addr)) {
				int pos = addr.indexOf(',');
				return (pos >= 0 ? addr.substring(0, pos) : addr).trim();
			}
		}
		return req.getRemoteAddr();
	}

	/**
	 * Whether the client address is one of the addresses of the host (a name or an address); an
	 * empty host, or one that does not resolve, matches nothing.
	 */
	public static boolean isAddressOfHost(String clientAddr, String host) {
		if (StringHelper.isEmpty(clientAddr) || StringHelper.isEmpty(host)) {
			return false;
		}
		try {
			InetAddress client = InetAddress.getByName(clientAddr);
			for (InetAddress hostAddr : InetAddress.getAllByName(host)) {
				if (hostAddr.equals(client)) {
					return true;
				}
			}
		} catch (UnknownHostException e) {
			return false;
		}
		return false;
	}

	public static String getServerName(HttpServletRequest req) {
		return req.getServerName();
	}

	/**
	 * Whether the request came through a reverse proxy, i.e. carries the original-host header.
	 */
	public static boolean isReverseProxyRequest(HttpServletRequest req, String originalHostHeader) {
		return !StringHelper.isEmpty(originalHostHeader) && !StringHelper.isEmpty(req.getHeader(originalHostHeader));
	}

	/**
	 * The host name (without port) the client asked for: from the original-host header when the
	 * request carries it, else the server name.
	 */
	public static String getOriginalHost(HttpServletRequest req, String originalHostHeader) {
		if (!isReverseProxyRequest(req, originalHostHeader)) {
			return req.getServerName();
		}
		String host = req.getHeader(originalHostHeader).trim();
		int pos = host.indexOf(',');
		if (pos >= 0) {
			host = host.substring(0, pos).trim();
		}
		if (host.startsWith("[")) {
			int end = host.indexOf(']');
			return end > 0 ? host.substring(0, end + 1) : host;
		}
		pos = host.indexOf(':');
		return pos >= 0 ? host.substring(0, pos) : host;
	}

	/**
	 * The URL the client asked for, with its query string, built on the original host (and port)
	 * from the reverse-proxy header; without that header the request URL.
	 */
	public static String getOriginalUrlWithParam(HttpServletRequest req, String originalHostHeader) {
		if (!isReverseProxyRequest(req, originalHostHeader)) {
			return getFullGetStr(req);
		}
		String host = req.getHeader(originalHostHeader).trim();
		int pos = host.indexOf(',');
		if (pos >= 0) {
			host = host.substring(0, pos).trim();
		}
		StringBuilder sb = new StringBuilder(getHostURL(req, host));
		sb.append(nullToEmpty(req.getRequestURI()));
		String qs = req.getQueryString();
		if (!StringHelper.isEmpty(qs)) {
			sb.append('?').append(qs);
		}
		return sb.toString();
	}

	public static String getServletContainerInfo(ServletContext ctx) {
		return ctx == null ? "" : ctx.getServerInfo();
	}

	/**
	 * The trimmed parameter, or null.
	 */
	public static String getParameterAndTrim(HttpServletRequest req, String name) {
		String value = req.getParameter(name);
		return value == null ? null : value.trim();
	}

	/**
	 * The trimmed parameter with characters that could inject script or markup removed, or null.
	 */
	public static String getParameterSafe(HttpServletRequest req, String name) {
		return StringHelper.filterXSSMoreStrict(getParameterAndTrim(req, name));
	}

	/**
	 * The trimmed parameter, or when absent the request attribute of that name (set by a
	 * forwarding page), or null.
	 */
	public static String getParameterIndirect(HttpServletRequest req, String name) {
		String value = getParameterAndTrim(req, name);
		if (value == null) {
			value = getAttributeAsTrimStr(req, name);
		}
		return value;
	}

	/**
	 * The request attribute as trimmed text, or null.
	 */
	public static String getAttributeAsTrimStr(HttpServletRequest req, String name) {
		Object value = req.getAttribute(name);
		return value == null ? null : value.toString().trim();
	}

	public static boolean getParameterAsBool(HttpServletRequest req, String name) {
		return getParameterAsBool(req, name, false);
	}

	/**
	 * "true"/"false" (any case), anything else gives defValue.
	 */
	public static boolean getParameterAsBool(HttpServletRequest req, String name, boolean defValue) {
		String value = getParameterAndTrim(req, name);
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defValue;
	}

	/**
	 * The query string led by '?', e.g. "?a=1&b=2"; "" when there is none.
	 */
	public static String getGetParametersAsString(HttpServletRequest req) {
		String qs = req.getQueryString();
		return StringHelper.isEmpty(qs) ? "" : "?" + qs;
	}

	/**
	 * The parameters of a POST body as "a=1&b=2" (values URL-encoded in UTF-8); parameters that
	 * come from the query string are left out; "" for other methods or no parameters.
	 */
	public static String getPostParametersAsString(HttpServletRequest req) {
		if (!"POST".equalsIgnoreCase(req.getMethod())) {
			return "";
		}
		Set<String> queryNames = new HashSet<String>();
		String[] queryParams = StringHelper.split(req.getQueryString(), "&");
		if (queryParams != null) {
			for (int i = 0; i < queryParams.length; i++) {
				int pos = queryParams[i].indexOf('=');
				String name = pos >= 0 ? queryParams[i].substring(0, pos) : queryParams[i];
				queryNames.add(UrlUtil.decode(name));
			}
		}
		StringBuilder sb = new StringBuilder();
		Map params = req.getParameterMap();
		for (Enumeration names = req.getParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			if (queryNames.contains(name)) {
				continue;
			}
			String[] values = (String[]) params.get(name);
			if (values == null) {
				continue;
			}
			for (int i = 0; i < values.length; i++) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(UrlUtil.encode(name)).append('=').append(UrlUtil.encode(values[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * Appends "k=v" to the URL's query string.
	 */
	public static String addQryParam(String url, String param) {
		if (StringHelper.isEmpty(param)) {
			return url;
		}
		if (url == null) {
			url = "";
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + param;
		}
		return (url.endsWith("?") || url.endsWith("&")) ? url + param : url + "&" + param;
	}

	/**
	 * Writes an HTML message as the response (UTF-8).
	 */
	public static void outPrintMessage(HttpServletResponse resp, String html) throws IOException {
		resp.setContentType("text/html; charset=UTF-8");
		PrintWriter out = resp.getWriter();
		out.print(html);
		out.flush();
	}

	/**
	 * Redirects to the URL after removing CR/LF (no header splitting) and, when filterXSS is set,
	 * characters that could inject script; an empty URL goes to defaultUrl, or the application
	 * root when that is empty too.
	 */
	public static void sendRedirectSecure(HttpServletRequest req, HttpServletResponse resp, String url,
			String defaultUrl, boolean filterXSS) throws IOException {
		String target = url;
		if (target != null) {
			target = StringHelper.replaceStr(StringHelper.replaceStr(target, "\r", ""), "\n", "");
			if (filterXSS) {
				target = StringHelper.filterXSSMoreStrict(target);
			}
		}
		if (StringHelper.isEmpty(target)) {
			target = StringHelper.isEmpty(defaultUrl) ? getContextRoot(req) : defaultUrl;
		}
		resp.sendRedirect(target);
	}

	private static String getHostURL(HttpServletRequest req, String hostAndPort) {
		return req.getScheme() + "://" + hostAndPort;
	}

	private static String portPart(HttpServletRequest req) {
		int port = req.getServerPort();
		String scheme = req.getScheme();
		if (port <= 0 || ("http".equalsIgnoreCase(scheme) && port == 80)
				|| ("https".equalsIgnoreCase(scheme) && port == 443)) {
			return "";
		}
		return ":" + port;
	}

	private static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
}
