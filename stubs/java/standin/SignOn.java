package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the app's backend servers: a plain stand-in of the sign-on service
 * ({@code /ids/service}). It knows the users of the data file (table "users") and the ones
 * registered here, links third-party accounts (table "accountMappings"), sends verify codes to an
 * outbox a test can read ({@code /standin/sms?mobile=...}; each is logged too) and opens the
 * sessions whose ssoSessionId the other services accept.
 * <p>
 * Requests and answers use the app's encrypted form: {@code md5hex(plain) + "&" +
 * hex(DES(base64(plain)))}, where plain is {@code k=v&k=v} in a request and JSON in an answer.
 * DES is DES/ECB/PKCS5Padding with the first 8 bytes (UTF-8) of the key; the answer is encrypted
 * with the key the request came with, which is found by trying the keys the app's screens use
 * (the one whose MD5 digest verifies).
 */
final class SignOn {
	/**
	 * The keys of the calling screens: login; start (the account link's "DES_KEY_" is the same
	 * first 8 bytes); register.
	 */
	static final String[] KEYS = {"12345678", "DES_KEY_PLACEHOLDER", "CHANGEME"};
	private static final long CODE_RESEND_MS = 60_000;

	/** One operation of the service: the decrypted request fields in, the answer out. */
	interface Operation {
		JSONObject answer(Map<String, String> in);
	}

	private final Store store;
	private final Map<String, Operation> operations = new LinkedHashMap<>();
	/** mobile to [code, time sent] */
	private final Map<String, String[]> codes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	SignOn(Store store) {
		this.store = store;
		operations.put("loginByUP", this::loginByUP);
		operations.put("loginByUID", this::loginByUID);
		operations.put("addAccountMapping", this::addAccountMapping);
		operations.put("sendVerifyCode", this::sendVerifyCode);
		operations.put("userRegisterWithVerifyCode", this::register);
	}

	void addTo(Map<String, StandIn.Route> routes) {
		routes.put("/ids/service", this::service);
		routes.put("/standin/sms", this::sms);
	}

	/** Picks the operation (serviceName or method), decrypts "data" and encrypts the answer. */
	Reply service(Call c) throws Exception {
		String name = c.param("serviceName", c.param("method", ""));
		Operation op = operations.get(name);
		if (op == null) {
			return Reply.status(404, "no such service: " + name);
		}
		Sealed req = open(c.param("data", ""));
		if (req == null) {
			return Reply.status(400, "data cannot be read with any known key");
		}
		return Reply.text(seal(JSON.toJSONString(op.answer(req.fields)), req.key, req.upperHex));
	}

	/** User name and password: 200 with the user and a fresh sdToken, or 407. */
	JSONObject loginByUP(Map<String, String> in) {
		JSONObject user = user(in.get("userName"));
		if (!passwordMatches(user, in.get("password"))) {
			return answer(407, "用户名或密码错误");
		}
		return signedOn(user);
	}

	/** A third-party account (authSite + uid): 200 when linked to a user, else 15. */
	JSONObject loginByUID(Map<String, String> in) {
		JSONObject link = store.first("accountMappings",
				r -> r.getString("authSite").equals(in.get("authSite")) && r.getString("uid").equals(in.get("uid")));
		if (link == null) {
			return answer(15, "账号未绑定");
		}
		JSONObject user = user(link.getString("userName"));
		return user == null ? answer(404, "用户不存在") : signedOn(user);
	}

	/** Links a third-party account to a user, given the user's name and password: 0 when done. */
	JSONObject addAccountMapping(Map<String, String> in) {
		String site = in.get("authSite");
		String uid = in.get("uid");
		JSONObject user = user(in.get("userName"));
		if (site == null || site.isEmpty() || uid == null || uid.isEmpty()) {
			return answer(-2, "第三方账号信息不全");
		}
		if (!passwordMatches(user, in.get("password"))) {
			return answer(-1, "用户名或密码错误");
		}
		JSONObject link = store.first("accountMappings",
				r -> r.getString("authSite").equals(site) && r.getString("uid").equals(uid));
		if (link != null && !link.getString("userName").equals(user.getString("userName"))) {
			return answer(-3, "该第三方账号已绑定其他用户");
		}
		if (link == null) {
			JSONObject r = new JSONObject(true);
			r.put("authSite", site);
			r.put("uid", uid);
			r.put("userName", user.getString("userName"));
			r.put("accessToken", in.get("accessToken"));
			store.insert("accountMappings", r, null);
		}
		return answer(0, "绑定成功");
	}

	/** Sends an 8-digit code to the mobile (the outbox): 0 when sent, -6 when one is still fresh. */
	JSONObject sendVerifyCode(Map<String, String> in) {
		String mobile = in.get("attributeValue");
		if (!"mobile".equals(in.get("attributeName")) || mobile == null || mobile.isEmpty()) {
			return answer(-1, "手机号码不正确");
		}
		synchronized (codes) {
			String[] sent = codes.get(mobile);
			long now = System.currentTimeMillis();
			if (sent != null && now - Long.parseLong(sent[1]) < CODE_RESEND_MS) {
				return answer(-6, "验证码已发送，请稍后再试");
			}
			String code = String.format("%08d", random.nextInt(100_000_000));
			codes.put(mobile, new String[] {code, String.valueOf(now)});
			System.out.println("stand-in: SMS to " + mobile + ": your verify code is " + code);
		}
		return answer(0, "验证码已发送");
	}

	/** Registers a user when the code sent to the mobile matches and the name is free: 1009. */
	JSONObject register(Map<String, String> in) {
		String mobile = in.get("attributeValue");
		String[] sent;
		synchronized (codes) {
			sent = mobile == null ? null : codes.get(mobile);
		}
		if (sent == null || !sent[0].equals(in.get("activationCode"))) {
			return answer(1010, "验证码错误");
		}
		String name = in.get("userName");
		if (name == null || name.isEmpty() || in.get("password") == null || in.get("password").isEmpty()) {
			return answer(1012, "用户名和密码不能为空");
		}
		if (user(name) != null) {
			return answer(1011, "用户名已存在");
		}
		JSONObject u = new JSONObject(true);
		u.put("userName", name);
		u.put("nickName", name);
		u.put("password", in.get("password"));
		u.put("email", in.get("email"));
		u.put("mobile", in.get("mobile"));
		store.insert("users", u, "userId");
		synchronized (codes) {
			codes.remove(mobile);
		}
		return answer(1009, "注册成功");
	}

	/** The stand-in's SMS outbox: the last code sent to a mobile. */
	Reply sms(Call c) {
		String mobile = c.param("mobile", "");
		String[] sent;
		synchronized (codes) {
			sent = codes.get(mobile);
		}
		if (sent == null) {
			return Reply.status(404, "no code sent to " + mobile);
		}
		JSONObject out = new JSONObject(true);
		out.put("mobile", mobile);
		out.put("code", sent[0]);
		return Reply.json(out);
	}

	// ---------------------------------------------------------------- helpers

	private static boolean passwordMatches(JSONObject user, String password) {
		return user != null && password != null && password.equals(user.getString("password"));
	}

	private JSONObject user(String userName) {
		return userName == null ? null : store.first("users", Store.eq("userName", userName));
	}

	/** 200 with {user:{userId,userName,nickName}, sdToken:"ssoSessionId_time"}, opening a session. */
	private JSONObject signedOn(JSONObject user) {
		String session = store.openSession(user.getString("userName"));
		JSONObject u = new JSONObject(true);
		u.put("userId", user.getString("userId"));
		u.put("userName", user.getString("userName"));
		u.put("nickName", user.getString("nickName"));
		JSONObject data = new JSONObject(true);
		data.put("user", u);
		data.put("sdToken", session + "_" + System.currentTimeMillis());
		JSONObject out = answer(200, "登录成功");
		out.put("data", data);
		return out;
	}

	private static JSONObject answer(int code, String desc) {
		JSONObject out = new JSONObject(true);
		out.put("code", code);
		out.put("desc", desc);
		return out;
	}

	// ---------------------------------------------------------------- the app's encrypted form

	/** A request opened: its fields, the key that opened it, and the case of its digest's hex. */
	static final class Sealed {
		final Map<String, String> fields;
		final String key;
		final boolean upperHex;

		Sealed(Map<String, String> fields, String key, boolean upperHex) {
			this.fields = fields;
			this.key = key;
			this.upperHex = upperHex;
		}
	}

	/** Opens "md5hex&hexDES": the first key whose plain text matches the digest, or null. */
	static Sealed open(String data) {
		int amp = data.indexOf('&');
		if (amp < 0) {
			return null;
		}
		String digest = data.substring(0, amp);
		byte[] cipher;
		try {
			cipher = fromHex(data.substring(amp + 1));
		} catch (IllegalArgumentException e) {
			return null;
		}
		for (String key : KEYS) {
			try {
				byte[] b64 = des(Cipher.DECRYPT_MODE, key, cipher);
				String plain = new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
				if (md5Hex(plain, false).equalsIgnoreCase(digest)) {
					return new Sealed(plainFields(plain), key, !digest.equals(digest.toLowerCase(Locale.ROOT)));
				}
			} catch (Exception wrongKey) {
				// bad padding or not Base64: try the next key
			}
		}
		return null;
	}

	/** "md5hex(json)&hex(DES(base64(json)))" with the given key. */
	static String seal(String json, String key, boolean upperHex) throws Exception {
		byte[] b64 = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
		String hex = toHex(des(Cipher.ENCRYPT_MODE, key, b64));
		return md5Hex(json, upperHex) + "&" + (upperHex ? hex.toUpperCase(Locale.ROOT) : hex);
	}

	/** DES/ECB/PKCS5Padding with the first 8 bytes of the key (UTF-8). */
	static byte[] des(int mode, String key, byte[] in) throws Exception {
		byte[] k = new byte[8];
		byte[] kb = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(kb, 0, k, 0, Math.min(8, kb.length));
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding", "SunJCE");
		c.init(mode, new SecretKeySpec(k, "DES"));
		return c.doFinal(in);
	}

	/** "k=v&k=v&" as sent (values not URL-encoded; a value runs to the next '&'). */
	static Map<String, String> plainFields(String plain) {
		Map<String, String> out = new LinkedHashMap<>();
		for (String pair : plain.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return out;
	}

	static String md5Hex(String s, boolean upper) throws Exception {
		String hex = toHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		return upper ? hex.toUpperCase(Locale.ROOT) : hex;
	}

	static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit(x >> 4 & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
		}
		return sb.toString();
	}

	static byte[] fromHex(String s) {
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex");
		}
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			out[i] = (byte) (hi << 4 | lo);
		}
		return out;
	}
}
