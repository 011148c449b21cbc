// Stand-in: a plain stand-in of the sign-in (identity) server for the sign-on library; its directory and sessions.
package idsstandin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (not the real product): the directory and session store of the plain identity-server
 * stand-in. Users, groups and registered applications come from a data file
 * (stubs/data/ids-users.properties); applications registered by agents, sign-in sessions and the
 * bindings of application sessions to them live in memory.
 */
public class IdsDirectory {

	/** How long a sign-in session stays valid after its last use. */
	static final long SESSION_MILLIS = 30 * 60 * 1000L;

	/** A registered application (agent name). */
	public static class CoApp {
		public final String name;
		public String type;
		public String version;
		public String rootUrl;
		public String notifyUrl;
		public int authBy;
		public boolean sameDomain;
		/** The agent lets guests in (allow.anonymous=y, sent with cmd 81). */
		public boolean allowAnonymous;
		public boolean groupSync;
		public boolean userSync;
		public final List<String> reminders = Collections.synchronizedList(new ArrayList<String>());

		CoApp(String name) {
			this.name = name;
		}
	}

	/** A sign-in session of one user, shared by the applications bound to it. */
	public static class SsoSession {
		public final String id;
		public final String userName;
		volatile long validUntil;

		SsoSession(String id, String userName) {
			this.id = id;
			this.userName = userName;
			touch();
		}

		void touch() {
			validUntil = System.currentTimeMillis() + SESSION_MILLIS;
		}

		boolean isValid() {
			return System.currentTimeMillis() < validUntil;
		}

		/** The same-domain token the agent keeps: "ssoId_validUntilMs". */
		public String sdToken() {
			return id + "_" + validUntil;
		}
	}

	private final Properties data;
	private final Map<String, CoApp> apps = new ConcurrentHashMap<String, CoApp>();
	private final Map<String, SsoSession> sessions = new ConcurrentHashMap<String, SsoSession>();
	/** "agentName coSessionId" -> SSO session id */
	private final Map<String, String> bindings = new ConcurrentHashMap<String, String>();
	/** ids handed to browsers (askGlobalSess) before anyone signed in with them */
	private final Set<String> reserved = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();

	public IdsDirectory(Properties data) {
		this.data = data;
		for (String name : list("coApps")) {
			CoApp app = new CoApp(name);
			app.type = data.getProperty("coApp." + name + ".type", "web");
			app.version = data.getProperty("coApp." + name + ".version", "");
			app.rootUrl = data.getProperty("coApp." + name + ".rootUrl", "");
			app.notifyUrl = data.getProperty("coApp." + name + ".notifyUrl", "");
			app.authBy = Integer.parseInt(data.getProperty("coApp." + name + ".authBy", "0").trim());
			app.sameDomain = Boolean.parseBoolean(data.getProperty("coApp." + name + ".sameDomain", "false"));
			apps.put(name, app);
		}
	}

	public static IdsDirectory load(String dataFile) throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return new IdsDirectory(p);
	}

	public String setting(String key, String def) {
		return data.getProperty(key, def).trim();
	}

	private List<String> list(String key) {
		List<String> out = new ArrayList<String>();
		for (String s : data.getProperty(key, "").split(",")) {
			if (s.trim().length() > 0) {
				out.add(s.trim());
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- applications

	public CoApp app(String name) {
		return name == null ? null : apps.get(name);
	}

	public List<CoApp> apps() {
		List<CoApp> out = new ArrayList<CoApp>(apps.values());
		out.sort((a, b) -> a.name.compareTo(b.name));
		return out;
	}

	/** Registers an application; false when the name is taken. */
	public synchronized boolean register(CoApp app) {
		if (apps.containsKey(app.name)) {
			return false;
		}
		apps.put(app.name, app);
		return true;
	}

	/**
	 * Checks a signature an application made over text (hex of the signature of its UTF-8 bytes)
	 * with the application's public key from the data file.
	 */
	public boolean signatureValid(String appName, String text, String hexSign) {
		String key = data.getProperty("coApp." + appName + ".publicKey");
		if (key == null || hexSign == null || hexSign.length() % 2 != 0) {
			return false;
		}
		try {
			String algorithm = setting("coApp." + appName + ".signatureAlgorithm", "SHA256withECDSA");
			String keyType = algorithm.substring(algorithm.toUpperCase().indexOf("WITH") + 4);
			PublicKey pub = KeyFactory.getInstance("ECDSA".equalsIgnoreCase(keyType) ? "EC" : keyType)
					.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key.trim())));
			byte[] sign = new byte[hexSign.length() / 2];
			for (int i = 0; i < sign.length; i++) {
				sign[i] = (byte) Integer.parseInt(hexSign.substring(2 * i, 2 * i + 2), 16);
			}
			Signature s = Signature.getInstance(algorithm);
			s.initVerify(pub);
			s.update(text.getBytes(StandardCharsets.UTF_8));
			return s.verify(sign);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	public CoApp newApp(String name) {
		return new CoApp(name);
	}

	// ---------------------------------------------------------------- users and groups

	public boolean userExists(String userName) {
		return userName != null && list("users").contains(userName);
	}

	/** Checks a password; the source (account store) must match when one is given. */
	public boolean checkPassword(String userName, String password, String sourceName) {
		if (!userExists(userName) || password == null) {
			return false;
		}
		if (sourceName != null && sourceName.length() > 0
				&& !sourceName.equals(data.getProperty("user." + userName + ".sourceName", "ids_internal"))) {
			return false;
		}
		return password.equals(data.getProperty("user." + userName + ".password"));
	}

	/**
	 * The user's properties as the server hands them to applications: the user's own keys (not
	 * the password, group name or proxy accounts) and the fields of the user's group.
	 */
	public Map<String, String> userProps(String userName) {
		if (!userExists(userName)) {
			return null;
		}
		Map<String, String> props = new LinkedHashMap<String, String>();
		props.put("userName", userName);
		String prefix = "user." + userName + ".";
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				String name = key.substring(prefix.length());
				if (!name.equals("password") && !name.equals("group") && !name.startsWith("proxy.")) {
					props.put(name, data.getProperty(key).trim());
				}
			}
		}
		Map<String, String> group = groupProps(data.getProperty(prefix + "group"));
		if (group != null) {
			for (Map.Entry<String, String> e : group.entrySet()) {
				if (!props.containsKey(e.getKey())) {
					props.put(e.getKey(), e.getValue());
				}
			}
		}
		return props;
	}

	/** The application account of a user: [name, password], or null. */
	public String[] proxyAccount(String appName, String userName) {
		String v = data.getProperty("user." + userName + ".proxy." + appName);
		if (v == null || v.indexOf(':') < 0) {
			return null;
		}
		return new String[] { v.substring(0, v.indexOf(':')), v.substring(v.indexOf(':') + 1) };
	}

	public boolean groupExists(String groupName) {
		return groupName != null && list("groups").contains(groupName);
	}

	/** A group's fields, with its full path built from the parent chain ("Company/Development"). */
	public Map<String, String> groupProps(String groupName) {
		if (!groupExists(groupName)) {
			return null;
		}
		Map<String, String> props = new LinkedHashMap<String, String>();
		String prefix = "group." + groupName + ".";
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				props.put(key.substring(prefix.length()), data.getProperty(key).trim());
			}
		}
		props.put("groupName", groupName);
		props.put("groupFullPath", fullPath(props.get("groupId")));
		return props;
	}

	private String fullPath(String groupId) {
		String path = "";
		// walks up at most as many levels as there are groups, so a loop in the data cannot hang
		for (int depth = 0; groupId != null && depth < list("groups").size(); depth++) {
			String found = null;
			for (String g : list("groups")) {
				if (groupId.equals(data.getProperty("group." + g + ".groupId", "").trim())) {
					found = g;
				}
			}
			if (found == null) {
				break;
			}
			String name = data.getProperty("group." + found + ".groupDisplayName", found).trim();
			path = path.length() == 0 ? name : name + "/" + path;
			groupId = data.getProperty("group." + found + ".parentId", "").trim();
		}
		return path;
	}

	// ---------------------------------------------------------------- sign-in sessions

	/**
	 * Opens a sign-in session. Its id ends with "-nodeKey", so that agents send the session's
	 * later requests to this node.
	 */
	public SsoSession openSession(String userName, String nodeKey) {
		SsoSession s = new SsoSession(newSessionId(nodeKey), userName);
		sessions.put(s.id, s);
		return s;
	}

	private String newSessionId(String nodeKey) {
		byte[] b = new byte[12];
		random.nextBytes(b);
		StringBuilder id = new StringBuilder();
		for (byte x : b) {
			id.append(String.format("%02x", x));
		}
		if (nodeKey != null && nodeKey.length() > 0) {
			id.append('-').append(nodeKey);
		}
		return id.toString();
	}

	/**
	 * An id for the sign-in session a browser will have: the browser's global session before
	 * anyone signed in with it. A later sign-in that names it opens the session under this id.
	 */
	public String reserveSessionId(String nodeKey) {
		String id = newSessionId(nodeKey);
		reserved.add(id);
		return id;
	}

	/** Opens the sign-in session of a reserved id, or null when the id was not handed out. */
	public SsoSession openReservedSession(String id, String userName) {
		if (id == null || !reserved.remove(id)) {
			return null;
		}
		SsoSession s = new SsoSession(id, userName);
		sessions.put(s.id, s);
		return s;
	}

	/** The application sessions bound to a sign-in session: [agentName, coSessionId] pairs. */
	public List<String[]> boundAppSessions(String ssoId) {
		List<String[]> out = new ArrayList<String[]>();
		for (Map.Entry<String, String> e : bindings.entrySet()) {
			if (e.getValue().equals(ssoId)) {
				int sp = e.getKey().indexOf(' ');
				out.add(new String[] { e.getKey().substring(0, sp), e.getKey().substring(sp + 1) });
			}
		}
		return out;
	}

	/** A valid sign-in session, or null (an expired one is dropped). */
	public SsoSession session(String ssoId) {
		if (ssoId == null) {
			return null;
		}
		SsoSession s = sessions.get(ssoId);
		if (s != null && !s.isValid()) {
			endSession(ssoId);
			return null;
		}
		return s;
	}

	/** Binds an application session to a sign-in session. */
	public void bind(String appName, String coSessionId, SsoSession s) {
		s.touch();
		bindings.put(appName + " " + coSessionId, s.id);
	}

	/** The sign-in session an application session is bound to, or null. */
	public SsoSession boundSession(String appName, String coSessionId) {
		String ssoId = bindings.get(appName + " " + coSessionId);
		SsoSession s = session(ssoId);
		if (s == null && ssoId != null) {
			bindings.remove(appName + " " + coSessionId);
		}
		return s;
	}

	/** Removes one application session's binding (its session timed out). */
	public boolean unbind(String appName, String coSessionId) {
		return bindings.remove(appName + " " + coSessionId) != null;
	}

	/** Ends a sign-in session and every application session bound to it (single sign-out). */
	public void endSession(String ssoId) {
		sessions.remove(ssoId);
		bindings.values().removeIf(v -> v.equals(ssoId));
	}
}
