// Stand-in: a plain stand-in of the sign-in (identity) server for the sign-on library; its HTTP login page and the commands it pushes into applications.
package idsstandin;

import com.calbedor.idm.http.IDSWrapper;
import com.calbedor.idm.http.PureClient;
import com.calbedor.idm.http.Response;
import com.calbedor.idm.util.Base64Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Stand-in (not the real product): the browser side of the plain identity-server stand-in, an
 * HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 next to the socket server of
 * {@link IdsStandIn}, which it shares the directory and sessions with.
 * <ul>
 * <li>{@code /ids/LoginServlet}: the login URL handed to agents (cmd 91). With
 * {@code coAppName}, {@code coSessionId}, {@code surl} (Base64) it signs the browser in: a
 * browser whose sign-in session (cookie {@code trsidsssosessionid}) is still valid goes straight
 * back, a guest of an application that lets guests in goes back with {@code agMode=1}, anyone
 * else gets a form; a good name and password open the sign-in session, bind the application
 * session to it, tell the application ({@code trs-ids-cmd: login}) and go back to surl. With
 * {@code askFrom} and {@code askGlobalSess=1} it hands the browser's sign-in session id back
 * ({@code com.calbedor.idm.gSessionId}); with {@code clearAL=1} it forgets the browser's sign-in
 * and goes to {@code r}.</li>
 * <li>{@code /ids/logout}: ends the browser's sign-in session and logs every application session
 * bound to it out ({@code trs-ids-cmd: logout}); an application's logout (cmd 2) and the service
 * provider's do the same for the application sessions other than the one signing out.</li>
 * <li>{@code /ids/admin/push?app=..&cmd=..}: sends one {@code trs-ids-cmd} command to an
 * application (see {@link #push}) and shows its answer.</li>
 * <li>{@code /ids/service?idsServiceType=ssoapi}: the simple-token service of the library's
 * service provider (saml/sp), see {@link #ssoApi}; {@code idsServiceType=coAppStatusMonitor}
 * takes an application's status report.</li>
 * </ul>
 * When the data file says the server takes part in same-domain sign-on
 * ({@code ids.sameDomain.supported=true}), a sign-in also sets the same-domain token cookie
 * {@code trsidssdssotoken} = "ssoId_validUntilMs".
 */
public class IdsWeb {

	private static final Logger LOG = Logger.getLogger(IdsWeb.class);

	static final String IDS_COOKIE = "trsidsssosessionid";
	static final String SD_COOKIE = "trsidssdssotoken";

	private final IdsStandIn ids;
	private final IdsDirectory dir;
	private HttpServer server;

	public IdsWeb(IdsStandIn ids) {
		this.ids = ids;
		this.dir = ids.getDirectory();
		ids.web = this;
	}

	/** Listens on 127.0.0.1:port (0 = a free port), points the agents' login URL here, returns the port. */
	public synchronized int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ids/LoginServlet", this::login);
		server.createContext("/ids/logout", this::logout);
		server.createContext("/ids/admin/push", this::adminPush);
		server.createContext("/ids/service", this::service);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "IdsWeb");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		int p = server.getAddress().getPort();
		ids.setLoginUrl("http://127.0.0.1:" + p + "/ids/LoginServlet");
		LOG.info("identity-server stand-in login page at " + ids.getLoginUrl());
		return p;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	// ---------------------------------------------------------------- commands into applications

	/**
	 * Sends one command to an application at its notify URL, as the server does when something
	 * changes: ping, login (coSessionId, ssoSessionId), logout (coSessionId), addUser, updUser,
	 * delUser, enableUser, disableUser (userName, groupName, sourceName), addGroup, updGroup,
	 * delGroup (groupName, sourceName, groupDN), moveToGroup, removeFromGroup (userName,
	 * groupName, sourceName, groupDN), updSSOUrl (newSSOUrl). Returns the application's answer.
	 */
	public Response push(String appName, String cmd, Map<String, String> a) {
		IdsDirectory.CoApp app = dir.app(appName);
		if (app == null || app.notifyUrl == null || app.notifyUrl.length() == 0) {
			return new Response(String.valueOf(appName), new IllegalArgumentException("no notify URL of " + appName));
		}
		String url = app.notifyUrl;
		String cookie = dir.setting("coApp." + appName + ".sessionCookie", "JSESSIONID");
		String user = a.get("userName");
		String group = a.get("groupName");
		String source = a.getOrDefault("sourceName", user != null && dir.userExists(user)
				? dir.setting("user." + user + ".sourceName", "ids_internal") : "ids_internal");
		String clientIP = a.get("clientIP");
		LOG.info("push " + cmd + " to " + appName + " " + a);
		switch (cmd) {
		case "ping":
			return IDSWrapper.httpGet(url, cmd);
		case "login":
			return IDSWrapper.postNotifyAppLogin(url, cookie, a.get("coSessionId"), a.get("ssoSessionId"), clientIP, null);
		case "logout":
			return IDSWrapper.httpPost(url, cookie, a.get("coSessionId"), cmd, clientIP, null);
		case "addUser": case "updUser": case "delUser": case "enableUser": case "disableUser":
			if (group == null && user != null) {
				group = dir.setting("user." + user + ".group", "");
			}
			return IDSWrapper.httpGetSyncUser(url, cmd, user, group == null ? "" : group, source);
		case "addGroup": case "updGroup": case "delGroup":
			return IDSWrapper.httpGetSyncGroup(url, cmd, group, source, a.getOrDefault("groupDN", groupDN(group)));
		case "moveToGroup": case "removeFromGroup": { // the user sync headers plus the group's DN
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("trs-ids-cmd", cmd);
			headers.put("user-agent", "TRS Identity Server");
			headers.put("encoding", "UTF-8");
			if (user != null) {
				headers.put("userName", Base64Util.encode(user, "UTF-8"));
			}
			headers.put("groupName", Base64Util.encode(group, "UTF-8"));
			headers.put("sourceName", Base64Util.encode(source, "UTF-8"));
			headers.put("groupDN", Base64Util.encode(a.getOrDefault("groupDN", groupDN(group)), "UTF-8"));
			return PureClient.getHttpResponse(url, headers, null);
		}
		case "updSSOUrl":
			return IDSWrapper.httpNotifyToUpdateSSOURL(url, a.getOrDefault("newSSOUrl", ""));
		default:
			return IDSWrapper.httpGet(url, cmd);
		}
	}

	/** "cn=Development,cn=Company" from the group's full path. */
	private String groupDN(String group) {
		Map<String, String> p = dir.groupProps(group);
		if (p == null) {
			return "cn=" + group;
		}
		String[] names = p.get("groupFullPath").split("/");
		StringBuilder dn = new StringBuilder();
		for (int i = names.length - 1; i >= 0; i--) {
			dn.append(dn.length() == 0 ? "" : ",").append("cn=").append(names[i]);
		}
		return dn.toString();
	}

	// ---------------------------------------------------------------- pages

	private void login(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = params(ex);
			String clientIP = ex.getRemoteAddress().getAddress().getHostAddress();
			IdsDirectory.SsoSession browser = dir.session(cookie(ex, IDS_COOKIE));

			if ("1".equals(q.get("clearAL"))) { // an application logged out: forget the browser's sign-in
				if (browser != null) {
					endAndNotify(browser, clientIP);
				}
				clearCookies(ex);
				if (q.get("r") != null && q.get("r").length() > 0) {
					redirect(ex, q.get("r"));
				} else {
					page(ex, 200, "<p>Signed out.</p>");
				}
				return;
			}
			if ("1".equals(q.get("askGlobalSess"))) { // an application's own login page asks for the global session
				String id = browser != null ? browser.id : dir.reserveSessionId(nodeKey(ex));
				setCookie(ex, IDS_COOKIE, id, dir.setting("ids.sameDomain.idsCookiePath", "/ids"));
				String from = orDefault(q.get("askFrom"), "/");
				redirect(ex, from + (from.indexOf('?') < 0 ? "?" : "&") + "com.calbedor.idm.gSessionId=" + id);
				return;
			}

			String appName = b64(q.get("coAppName"));
			String coSessionId = b64(q.get("coSessionId"));
			String surl = b64(q.get("surl"));
			IdsDirectory.CoApp app = dir.app(appName);
			if (app == null || surl == null) {
				page(ex, 400, "<p>Unknown application " + html(appName) + ".</p>");
				return;
			}
			if ("simpleRedirect".equals(q.get("type"))) {
				if (browser != null) {
					setSignInCookies(ex, browser);
				}
				redirect(ex, surl);
				return;
			}

			if ("POST".equals(ex.getRequestMethod())) {
				String user = q.get("userName");
				if (!dir.checkPassword(user, q.get("password"), null)) {
					form(ex, q, "Invalid user name or password.");
					return;
				}
				if (browser == null || !browser.userName.equals(user)) {
					browser = dir.openSession(user, nodeKey(ex));
				}
			} else if (browser == null) {
				if (app.allowAnonymous && !surl.contains("xinhua.sso.page=1")) { // a guest may look around
					redirect(ex, surl + (surl.indexOf('?') < 0 ? "?" : "&") + "agMode=1");
				} else {
					form(ex, q, null);
				}
				return;
			}

			// signed in: bind the application session, tell the application, go back
			if (coSessionId != null && coSessionId.length() > 0) {
				dir.bind(app.name, coSessionId, browser);
				Map<String, String> a = new HashMap<String, String>();
				a.put("coSessionId", coSessionId);
				a.put("ssoSessionId", browser.id);
				a.put("clientIP", clientIP);
				Response r = push(app.name, "login", a);
				LOG.info("application " + app.name + " told of the login of " + browser.userName + ": " + r);
			}
			setSignInCookies(ex, browser);
			redirect(ex, surl);
		} catch (RuntimeException e) {
			LOG.error("login page failed", e);
			page(ex, 500, "<p>" + html(String.valueOf(e)) + "</p>");
		}
	}

	private void logout(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex);
		IdsDirectory.SsoSession browser = dir.session(cookie(ex, IDS_COOKIE));
		if (browser != null) {
			endAndNotify(browser, ex.getRemoteAddress().getAddress().getHostAddress());
		}
		clearCookies(ex);
		if (q.get("r") != null) {
			redirect(ex, q.get("r"));
		} else {
			page(ex, 200, "<p>Signed out.</p>");
		}
	}

	private void adminPush(HttpExchange ex) throws IOException {
		Map<String, String> q = params(ex);
		Response r = push(orDefault(q.get("app"), "demo"), orDefault(q.get("cmd"), "ping"), q);
		byte[] body = (r.isFail() ? "failed: " + r.getError() : r.getStatusCode() + " " + r.getResponseBody())
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Ends a sign-in session and logs out every application session that was bound to it. */
	void endAndNotify(IdsDirectory.SsoSession s, String clientIP) {
		List<String[]> bound = dir.boundAppSessions(s.id);
		dir.endSession(s.id);
		for (String[] b : bound) {
			Map<String, String> a = new HashMap<String, String>();
			a.put("coSessionId", b[1]);
			a.put("clientIP", clientIP);
			LOG.info("application " + b[0] + " told of the logout: " + push(b[0], "logout", a));
		}
	}

	private void form(HttpExchange ex, Map<String, String> q, String message) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("<h1>Sign in</h1>");
		if (message != null) {
			sb.append("<p class=\"error\">").append(html(message)).append("</p>");
		}
		sb.append("<form method=\"post\" action=\"/ids/LoginServlet\">");
		for (String k : new String[] { "coAppName", "coSessionId", "surl" }) {
			sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"")
					.append(html(orDefault(q.get(k), ""))).append("\">");
		}
		sb.append("<p>User name <input name=\"userName\"></p>");
		sb.append("<p>Password <input type=\"password\" name=\"password\"></p>");
		sb.append("<p><input type=\"submit\" value=\"Sign in\"></p></form>");
		page(ex, message == null ? 200 : 401, sb.toString());
	}

	private void setSignInCookies(HttpExchange ex, IdsDirectory.SsoSession s) {
		setCookie(ex, IDS_COOKIE, s.id, dir.setting("ids.sameDomain.idsCookiePath", "/ids"));
		if (Boolean.parseBoolean(dir.setting("ids.sameDomain.supported", "false"))) {
			setCookie(ex, SD_COOKIE, s.sdToken(), dir.setting("ids.sameDomain.cookiePath", "/"));
		}
	}

	private void clearCookies(HttpExchange ex) {
		ex.getResponseHeaders().add("Set-Cookie", IDS_COOKIE + "=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path="
				+ dir.setting("ids.sameDomain.idsCookiePath", "/ids") + domainAttr());
		ex.getResponseHeaders().add("Set-Cookie", SD_COOKIE + "=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path="
				+ dir.setting("ids.sameDomain.cookiePath", "/") + domainAttr());
	}

	private void setCookie(HttpExchange ex, String name, String value, String path) {
		ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=" + path + domainAttr());
	}

	private String domainAttr() {
		String domain = dir.setting("ids.sameDomain.cookieDomain", "");
		return domain.length() == 0 ? "" : "; Domain=" + domain;
	}

	/** The node key that the socket server hands out for connections to this address. */
	private String nodeKey(HttpExchange ex) {
		return dir.setting("ids.nodeKey", ex.getLocalAddress().getAddress().getHostAddress());
	}

	// ---------------------------------------------------------------- simple-token service

	/** The simple-token calls and status reports received: "request_type coAppName", "coAppStatusMonitor operation coAppName". */
	public final List<String> serviceCalls = new CopyOnWriteArrayList<String>();
	/** tokens handed out and not yet resolved: token → the sign-in session it was made for */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	private void service(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = params(ex);
			if ("coAppStatusMonitor".equals(q.get("idsServiceType"))) {
				serviceCalls.add("coAppStatusMonitor " + q.get("operation") + " " + q.get("coAppName"));
				text(ex, 200, "ok");
			} else if ("ssoapi".equals(q.get("idsServiceType"))) {
				serviceCalls.add(q.get("request_type") + " " + q.get("coAppName"));
				ssoApi(ex, q);
			} else {
				page(ex, 404, "<p>Unknown service.</p>");
			}
		} catch (RuntimeException e) {
			LOG.error("service failed", e);
			page(ex, 500, "<p>" + html(String.valueOf(e)) + "</p>");
		}
	}

	/**
	 * The service provider's calls by request_type. From the browser (the provider's auto-submit
	 * page): SimpleRedirectCheckSSOStatusRequest (signed in here, by the browser's cookie or the
	 * application session's binding, or after the form: back to RelayState with a token and the
	 * sign-in session id), SimpleSelfPageLoginRedirectRequest (the application's own form's name
	 * and password). From the provider's server: SimpleTokenResolveRequest (SAMLRequest = Base64
	 * of a token handed out: 200 and the token's content, or 401),
	 * SimpleSelfPageLoginHttpPostRequest (200 and a token's content, or 500 and why),
	 * SimpleSSOLogoutHttpPostRequest / SimpleSSOLogoutRedirectRequest (ends the sign-in the
	 * application session is bound to and logs the other application sessions bound to it out).
	 * A token's content is Base64 of "simpleToken_user_coApp_coSessionId_periodSeconds_createTimeMs".
	 */
	private void ssoApi(HttpExchange ex, Map<String, String> q) throws IOException {
		String type = orDefault(q.get("request_type"), "");
		String appName = q.get("coAppName");
		String coSessionId = q.get("coSessionId");
		IdsDirectory.CoApp app = dir.app(appName);
		if (app == null) {
			reply(ex, type.replace("Request", "Response"), "500", "unknown application " + appName);
			return;
		}
		switch (type) {
		case "SimpleRedirectCheckSSOStatusRequest": {
			IdsDirectory.SsoSession browser = dir.session(cookie(ex, IDS_COOKIE));
			if (browser == null) { // an application session signed in on the app's own form (by the provider's server)
				browser = dir.boundSession(app.name, coSessionId);
			}
			if ("POST".equals(ex.getRequestMethod()) && q.containsKey("userName")) {
				if (!dir.checkPassword(q.get("userName"), q.get("password"), null)) {
					ssoForm(ex, q, "Invalid user name or password.");
					return;
				}
				browser = dir.openSession(q.get("userName"), nodeKey(ex));
			}
			if (browser == null) {
				ssoForm(ex, q, null);
				return;
			}
			backWithToken(ex, q, app, coSessionId, browser);
			return;
		}
		case "SimpleSelfPageLoginRedirectRequest": {
			String user = q.get("sp.simple.selfLoginPage.userName.vale");
			if (!dir.checkPassword(user, q.get("sp.simple.selfLoginPage.password.value"), null)) {
				page(ex, 401, "<p class=\"error\">Invalid user name or password.</p>");
				return;
			}
			backWithToken(ex, q, app, coSessionId, dir.openSession(user, nodeKey(ex)));
			return;
		}
		case "SimpleTokenResolveRequest": {
			String token = b64(q.get("SAMLRequest"));
			String ssoId = token == null ? null : tokens.remove(token);
			IdsDirectory.SsoSession s = dir.session(ssoId);
			if (s == null) {
				reply(ex, "SimpleTokenResolveResponse", "401", "");
			} else {
				reply(ex, "SimpleTokenResolveResponse", "200", token);
			}
			return;
		}
		case "SimpleSelfPageLoginHttpPostRequest": {
			String user = q.get("sp.simple.selfLoginPage.userName.vale");
			if (!dir.checkPassword(user, q.get("sp.simple.selfLoginPage.password.value"), null)) {
				reply(ex, "SimpleSelfPageLoginHttpPostResponse", "500", "Invalid user name or password.");
				return;
			}
			IdsDirectory.SsoSession s = dir.openSession(user, nodeKey(ex));
			dir.bind(app.name, coSessionId, s);
			reply(ex, "SimpleSelfPageLoginHttpPostResponse", "200", token(s, app, coSessionId));
			return;
		}
		case "SimpleSSOLogoutHttpPostRequest":
		case "SimpleSSOLogoutRedirectRequest": {
			IdsDirectory.SsoSession s = dir.session(q.get("com.calbedor.idm.gSessionId"));
			if (s == null) {
				s = dir.boundSession(app.name, coSessionId);
			}
			if (s != null) {
				dir.unbind(app.name, coSessionId); // the provider signs this one out itself
				endAndNotify(s, ex.getRemoteAddress().getAddress().getHostAddress());
			}
			reply(ex, type.replace("Request", "Response"), s != null ? "200" : "401", "");
			return;
		}
		default:
			reply(ex, type.replace("Request", "Response"), "500", "unknown request_type " + type);
		}
	}

	/** Binds the application session, hands out a token and sends the browser back to RelayState. */
	private void backWithToken(HttpExchange ex, Map<String, String> q, IdsDirectory.CoApp app, String coSessionId,
			IdsDirectory.SsoSession s) throws IOException {
		dir.bind(app.name, coSessionId, s);
		setSignInCookies(ex, s);
		String back = b64(q.get("RelayState")) + orDefault(b64(q.get("queryString")), "");
		redirect(ex, back + (back.indexOf('?') < 0 ? "?" : "&") + "com.calbedor.idm.token="
				+ url(token(s, app, coSessionId)) + "&com.calbedor.idm.gSessionId=" + url(s.id));
	}

	private String token(IdsDirectory.SsoSession s, IdsDirectory.CoApp app, String coSessionId) {
		String token = Base64Util.encode("simpleToken_" + s.userName + "_" + app.name + "_" + coSessionId + "_"
				+ (IdsDirectory.SESSION_MILLIS / 1000) + "_" + System.currentTimeMillis(), "UTF-8");
		tokens.put(token, s.id);
		return token;
	}

	/** The login form of the service, posting back every field the provider's page sent. */
	private void ssoForm(HttpExchange ex, Map<String, String> q, String message) throws IOException {
		StringBuilder sb = new StringBuilder("<h1>Sign in</h1>");
		if (message != null) {
			sb.append("<p class=\"error\">").append(html(message)).append("</p>");
		}
		sb.append("<form method=\"post\" action=\"/ids/service?idsServiceType=ssoapi\">");
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (!e.getKey().equals("userName") && !e.getKey().equals("password") && !e.getKey().equals("idsServiceType")) {
				sb.append("<input type=\"hidden\" name=\"").append(html(e.getKey())).append("\" value=\"")
						.append(html(e.getValue())).append("\">");
			}
		}
		sb.append("<p>User name <input name=\"userName\"></p>");
		sb.append("<p>Password <input type=\"password\" name=\"password\"></p>");
		sb.append("<p><input type=\"submit\" value=\"Sign in\"></p></form>");
		page(ex, message == null ? 200 : 401, sb.toString());
	}

	private static void reply(HttpExchange ex, String type, String code, String content) throws IOException {
		text(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><idsTokenResponse type=\"" + html(type) + "\"><responseCode>"
				+ code + "</responseCode><responseContent>" + html(content) + "</responseContent></idsTokenResponse>");
	}

	private static void text(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", body.startsWith("<?xml") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static String url(String v) {
		try {
			return java.net.URLEncoder.encode(v, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- HTTP helpers

	private static String b64(String v) {
		// the agent does not URL-encode its Base64 values, so a '+' arrives as a space
		return v == null ? null : Base64Util.decode(v.replace(' ', '+'), "UTF-8");
	}

	private static String orDefault(String v, String def) {
		return v == null || v.length() == 0 ? def : v;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), m);
		if ("POST".equals(ex.getRequestMethod())) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
			}
			parse(buf.toString("UTF-8"), m);
		}
		return m;
	}

	private static void parse(String raw, Map<String, String> m) throws UnsupportedEncodingException {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String h : headers) {
				for (String c : h.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0 && c.substring(0, eq).trim().equals(name)) {
						return c.substring(eq + 1).trim();
					}
				}
			}
		}
		return null;
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private static void page(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = ("<html><head><title>Identity server (stand-in)</title></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
