// Stand-in: a plain stand-in of the sign-in (identity) server for the sign-on library; the socket server.
package idsstandin;

import com.alibaba.fastjson.JSON;
import com.calbedor.idm.interact.protocol.PacketUtil;
import com.calbedor.idm.interact.protocol.RequestPacket;
import com.calbedor.idm.interact.protocol.ResponsePacket;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Stand-in (not the real product): a plain stand-in of the sign-in (identity) server, for running
 * the library's agent on this machine. It listens on a TCP port and speaks the agent's packet
 * protocol (16-byte header, "\n\r"-separated fields, one 0x19 byte after each packet; the frames
 * are read and written with the library's own interact/protocol classes), answering the commands
 * the agent sends from the users, groups and applications in stubs/data/ids-users.properties
 * (see {@link IdsDirectory}).
 * <p>
 * Start it from code with {@code new IdsStandIn(IdsDirectory.load(file)).start(port)} (port 0 takes
 * a free one) or with {@link #main}. Further commands: add a case to {@link #answer}.
 */
public class IdsStandIn {

	private static final Logger LOG = Logger.getLogger(IdsStandIn.class);

	public static final int DEFAULT_PORT = 2005;
	public static final String DEFAULT_DATA = "stubs/data/ids-users.properties";

	private static final int EOF_CHAR = 0x19;

	// reply codes (interact/protocol/ProtocolConst)
	static final byte OK = 1;
	static final byte BAD_DATA = 2;
	static final byte NO_SSO_SESSION = 10;
	static final byte NOT_LOGGED_IN = 11;
	static final byte LOGIN_FAILURE = 20;
	static final byte NO_AGENT_NAME = -1;
	static final byte APP_NAME_DUPLICATE = -103;
	static final byte APP_NOT_EXIST = -101;

	private final IdsDirectory dir;
	private final String charset;
	private volatile String loginUrl;
	/** The login page (set by {@link IdsWeb}), which tells applications of a sign-out. */
	volatile IdsWeb web;
	private ServerSocket server;
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

	public IdsStandIn(IdsDirectory dir) {
		this.dir = dir;
		this.charset = dir.setting("ids.charset", "UTF-8");
		this.loginUrl = dir.setting("ids.loginUrl", "");
	}

	public IdsDirectory getDirectory() {
		return dir;
	}

	/** The sign-in page URL given to agents (cmd 91). */
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	/** Listens on 127.0.0.1:port (0 = a free port) and returns the port. */
	public synchronized int start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread t = new Thread(this::acceptLoop, "IdsStandIn.accept:" + server.getLocalPort());
		t.setDaemon(true);
		t.start();
		LOG.info("identity-server stand-in listening on " + server.getLocalSocketAddress());
		return server.getLocalPort();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Agent connections open now. */
	public int openConnections() {
		return connections.size();
	}

	public synchronized void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			LOG.warn("closing the server socket", e);
		}
		for (Socket s : connections) {
			close(s);
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				connections.add(s);
				Thread t = new Thread(() -> serve(s), "IdsStandIn.conn:" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) {
					LOG.warn("accept failed", e);
				}
			}
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already gone
		}
	}

	/** One agent connection: read a request, write its reply, until the agent hangs up. */
	private void serve(Socket s) {
		// the node key is the address the agent dialled, which is one of its configured hosts
		String nodeKey = dir.setting("ids.nodeKey", s.getLocalAddress().getHostAddress());
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] head = new byte[16];
				in.readFully(head);
				short len = PacketUtil.parseBodyLength(head);
				byte[] body = new byte[Math.max(len, 0)];
				in.readFully(body);
				int eof = in.read();
				if (eof != EOF_CHAR) {
					LOG.warn("request not ended by 0x19 but " + eof);
				}
				byte cmd = head[11];
				RequestPacket req = new RequestPacket(cmd, body, (byte) 2, requestCharset(cmd));
				ResponsePacket resp;
				try {
					resp = answer(cmd, fields(req), nodeKey);
				} catch (RuntimeException e) {
					LOG.error("cmd " + cmd + " failed", e);
					resp = reply((byte) -10, "error: " + e);
				}
				resp.setProcessCommand(cmd);
				if (LOG.isDebugEnabled()) {
					LOG.debug("cmd " + cmd + " " + String.join("|", fields(req)) + " -> " + resp.getErrCode());
				}
				out.write(resp.toBytes());
				out.write(EOF_CHAR);
				out.flush();
			}
		} catch (EOFException | SocketException e) {
			// the agent closed the connection
		} catch (IOException e) {
			LOG.warn("connection " + s + " failed", e);
		} finally {
			connections.remove(s);
			close(s);
		}
	}

	/** Set-up commands arrive in UTF-8, the rest in the charset this server announces (cmd 105). */
	private String requestCharset(byte cmd) {
		switch (cmd) {
		case 81: case 100: case 101: case 102: case 103: case 105:
			return "UTF-8";
		default:
			return charset;
		}
	}

	private static String[] fields(RequestPacket req) {
		String[] all = req.getAllData();
		return all == null ? new String[0] : all;
	}

	private static String field(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	/** Replies are always UTF-8: the agent decodes them by the header's major version 2. */
	static ResponsePacket reply(byte code, String... body) {
		return new ResponsePacket(code, body, (byte) 2, null);
	}

	/** A reply of the head fields followed by "key:value" fields. */
	private static ResponsePacket reply(byte code, Map<String, String> props, String... head) {
		List<String> body = new ArrayList<String>(Arrays.asList(head));
		for (Map.Entry<String, String> e : props.entrySet()) {
			body.add(e.getKey() + ":" + e.getValue());
		}
		return reply(code, body.toArray(new String[0]));
	}

	/** The answer to one command; f holds the request's fields. */
	ResponsePacket answer(byte cmd, String[] f, String nodeKey) {
		switch (cmd) {
		case 100: // ping
			return reply(OK);
		case 104: // does an application name exist
			return reply(OK, String.valueOf(dir.app(field(f, 0)) != null));
		case 101: // first start: register the application and its administrator
			return register(f);
		default:
		}

		// every other command names the calling application
		int appAt = (cmd == 4 || cmd == 11 || cmd == 106 || cmd == 107) ? 1 : 0;
		String appName = field(f, appAt);
		if (appName.length() == 0) {
			return reply(NO_AGENT_NAME, "no agent name");
		}
		IdsDirectory.CoApp app = dir.app(appName);
		if (app == null) {
			return reply(APP_NOT_EXIST, "unknown application " + appName);
		}

		switch (cmd) {
		case 81: // init config of one connection
			LOG.info("agent " + appName + " connected (" + field(f, 3) + ", " + field(f, 5) + ")");
			app.allowAnonymous = "y".equals(field(f, 2));
			return reply(OK, nodeKey, charset);
		case 105:
			return reply(OK, charset);
		case 91:
			return reply(OK, loginUrl);
		case 92:
			return reply(OK, dir.setting("ids.sameDomain.supported", "false"), String.valueOf(app.sameDomain),
					dir.setting("ids.sameDomain.cookieDomain", ""), dir.setting("ids.sameDomain.cookiePath", "/"),
					dir.setting("ids.sameDomain.idsCookiePath", "/"));
		case 94:
			return reply(OK, String.valueOf(app.authBy));
		case 102:
			app.groupSync = true;
			app.notifyUrl = field(f, 1);
			return reply(OK, "true");
		case 103:
			app.userSync = true;
			app.notifyUrl = field(f, 1);
			return reply(OK, "true");

		case 4: // login: token or "ssoTokenCreateNew", app, coSession, user, pwd, ip, source, code
			return login(app, field(f, 0), field(f, 2), field(f, 3), field(f, 4), field(f, 6), nodeKey);
		case 26: // same-domain login: app, user, pwd, source, coSession, ip, code
			return login(app, "", field(f, 4), field(f, 1), field(f, 2), field(f, 3), nodeKey);
		case 11: // federal login, no password: token, app, coSession, user, ip
			return federalLogin(app, field(f, 0), field(f, 2), field(f, 3), nodeKey);
		case 83: // app, token, coSession, ip
			return coLogin(app, field(f, 1), field(f, 2));
		case 1: { // app, coSession
			IdsDirectory.SsoSession s = dir.boundSession(appName, field(f, 1));
			if (s == null) {
				return reply(NOT_LOGGED_IN, field(f, 1));
			}
			return reply(OK, dir.userProps(s.userName), field(f, 1));
		}
		case 9: { // app, coSession
			IdsDirectory.SsoSession s = dir.boundSession(appName, field(f, 1));
			return s == null ? reply(NOT_LOGGED_IN, field(f, 1)) : reply(OK, field(f, 1), s.id);
		}
		case 10: { // app, ssoId, coSession, ip: binds the app session to the sign-in session
			IdsDirectory.SsoSession s = dir.session(field(f, 1));
			if (s == null) {
				return reply(NO_SSO_SESSION, field(f, 2));
			}
			dir.bind(appName, field(f, 2), s);
			return reply(OK, dir.userProps(s.userName), field(f, 2));
		}
		case 82: { // app, ssoId, coSession, ip
			IdsDirectory.SsoSession s = dir.session(field(f, 1));
			if (s == null) {
				return reply(NO_SSO_SESSION, field(f, 1), "sign-in session has ended");
			}
			s.touch();
			return reply(OK, s.id);
		}
		case 2: { // logout: app, coSession -> ends the sign-in session everywhere
			IdsDirectory.SsoSession s = dir.boundSession(appName, field(f, 1));
			if (s == null) {
				return reply(NOT_LOGGED_IN, field(f, 1));
			}
			dir.unbind(appName, field(f, 1)); // the caller signs this one out itself
			if (web != null) { // the other application sessions are told by the login page
				web.endAndNotify(s, null);
			} else {
				dir.endSession(s.id);
			}
			return reply(OK, field(f, 1));
		}
		case 3: // timeout of one app session
			dir.unbind(appName, field(f, 1));
			return reply(OK, field(f, 1));
		case 12: { // verify: app, user, pwd, ip
			String user = field(f, 1);
			if (!dir.checkPassword(user, field(f, 2), null)) {
				return reply(LOGIN_FAILURE, "invalid user name or password");
			}
			Map<String, String> p = dir.userProps(user);
			return reply(OK, p, user);
		}
		case 14: { // app account of a user: app, user, source
			String[] acc = dir.proxyAccount(appName, field(f, 1));
			return acc == null ? reply(BAD_DATA, "no account of " + field(f, 1) + " in " + appName)
					: reply(OK, acc[0], acc[1]);
		}
		case 5: case 7: { // user sync add / update: app, user[, source]
			Map<String, String> p = dir.userProps(field(f, 1));
			if (p == null) {
				return reply(BAD_DATA, "no user " + field(f, 1));
			}
			return reply(OK, p, appName);
		}
		case 6: // user sync delete: app, user
			return field(f, 1).length() == 0 ? reply(BAD_DATA, "no user name") : reply(OK, appName, field(f, 1));
		case 21: case 23: { // group sync add / update: app, group[, source, dn]
			Map<String, String> p = dir.groupProps(field(f, 1));
			if (p == null) {
				return reply(BAD_DATA, "no group " + field(f, 1));
			}
			return reply(OK, p, appName);
		}
		case 22: { // group sync delete: app, group[, source, dn]
			Map<String, String> p = dir.groupProps(field(f, 1));
			if (p == null) {
				p = new LinkedHashMap<String, String>();
				p.put("groupName", field(f, 1));
				p.put("sourceName", field(f, 2));
			}
			return reply(OK, p, appName);
		}
		case 106: { // apps the user of a session may use: session, app
			if (sessionOf(appName, field(f, 0)) == null) {
				return reply(NOT_LOGGED_IN, "not logged in");
			}
			List<String> names = new ArrayList<String>();
			for (IdsDirectory.CoApp a : dir.apps()) {
				names.add(a.name);
			}
			return reply(OK, String.join(",", names));
		}
		case 107: // application info, paged: session, app, name or "N/A", start, max
			return coAppInfo(appName, f);
		case 108: // reminder: app, "k~v|k~v"
			app.reminders.add(field(f, 1));
			return reply(OK, "true");
		default:
			return reply(BAD_DATA, "command " + cmd + " not supported by the stand-in");
		}
	}

	private IdsDirectory.SsoSession sessionOf(String appName, String sessionId) {
		IdsDirectory.SsoSession s = dir.session(sessionId);
		return s != null ? s : dir.boundSession(appName, sessionId);
	}

	private ResponsePacket register(String[] f) {
		String name = field(f, 0);
		if (name.length() == 0) {
			return reply(NO_AGENT_NAME, "false");
		}
		IdsDirectory.CoApp app = dir.newApp(name);
		app.type = field(f, 1);
		app.version = field(f, 2);
		app.rootUrl = field(f, 3);
		app.notifyUrl = field(f, 4);
		if (!dir.register(app)) {
			return reply(APP_NAME_DUPLICATE, "false");
		}
		LOG.info("registered application " + name + " (" + app.type + " " + app.version + ")");
		return reply(OK, "true");
	}

	private ResponsePacket login(IdsDirectory.CoApp app, String token, String coSessionId, String user,
			String pwd, String source, String nodeKey) {
		if (!dir.userExists(user)) {
			return reply(LOGIN_FAILURE, "code:1011;message:no such user " + user, "1011");
		}
		if (!dir.checkPassword(user, pwd, source)) {
			return reply(LOGIN_FAILURE, "code:1020;message:wrong password", "1020");
		}
		IdsDirectory.SsoSession s = dir.session(token);
		if (s == null) {
			s = dir.openReservedSession(token, user);
		}
		if (s == null || !s.userName.equals(user)) {
			s = dir.openSession(user, nodeKey);
		}
		dir.bind(app.name, coSessionId, s);
		return reply(OK, dir.userProps(user), s.sdToken(), s.id);
	}

	private ResponsePacket federalLogin(IdsDirectory.CoApp app, String token, String coSessionId, String user,
			String nodeKey) {
		if (!dir.userExists(user)) {
			return reply(LOGIN_FAILURE, "no such user " + user);
		}
		IdsDirectory.SsoSession s = dir.session(token);
		if (s == null || !s.userName.equals(user)) {
			s = dir.openSession(user, nodeKey);
		}
		dir.bind(app.name, coSessionId, s);
		return reply(OK, s.id);
	}

	private ResponsePacket coLogin(IdsDirectory.CoApp app, String token, String coSessionId) {
		IdsDirectory.SsoSession s = dir.session(token);
		if (s == null) {
			return reply(NO_SSO_SESSION, token, "", "sign-in session " + token + " has ended");
		}
		dir.bind(app.name, coSessionId, s);
		return reply(OK, dir.userProps(s.userName), s.sdToken(), s.id);
	}

	private ResponsePacket coAppInfo(String appName, String[] f) {
		if (sessionOf(appName, field(f, 0)) == null) {
			return reply(NOT_LOGGED_IN, "not logged in");
		}
		String wanted = field(f, 2);
		int start = parse(field(f, 3), 0);
		int max = parse(field(f, 4), 20);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<IdsDirectory.CoApp> apps = dir.apps();
		int total = 0;
		for (IdsDirectory.CoApp a : apps) {
			if (!"N/A".equals(wanted) && !a.name.equals(wanted)) {
				continue;
			}
			if (total >= start && rows.size() < max) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("coAppName", a.name);
				row.put("type", a.type);
				row.put("version", a.version);
				row.put("rootUrl", a.rootUrl);
				rows.add(row);
			}
			total++;
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("total", total);
		result.put("coApps", rows);
		return reply(OK, JSON.toJSONString(result));
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Runs the stand-in: {@code [port [dataFile [loginPagePort]]]}, defaults 2005,
	 * stubs/data/ids-users.properties and 8081 (the login page, {@link IdsWeb}).
	 */
	public static void main(String[] args) throws Exception {
		org.apache.log4j.BasicConfigurator.configure();
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String data = args.length > 1 ? args[1] : DEFAULT_DATA;
		int webPort = args.length > 2 ? Integer.parseInt(args[2]) : 8081;
		IdsStandIn ids = new IdsStandIn(IdsDirectory.load(data));
		System.out.println("identity-server stand-in on 127.0.0.1:" + ids.start(port) + " (data: " + data + ")");
		new IdsWeb(ids).start(webPort);
		System.out.println("login page " + ids.getLoginUrl());
		Thread.currentThread().join();
	}
}
