package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend servers: one request as a route sees it. The query
 * string and a form body (application/x-www-form-urlencoded) are merged into {@link #params}.
 */
public final class Call {
	public final String method;
	public final boolean https;
	public final String host;
	public final String path;
	public final Map<String, String> params;
	public final byte[] body;
	/** Request headers, names in lower case (the first value of each). */
	private final Map<String, String> headers = new LinkedHashMap<>();

	Call(String method, boolean https, String host, String rawPath, String rawQuery, String contentType, byte[] body) {
		this.method = method;
		this.https = https;
		this.host = host;
		this.path = decode(rawPath == null ? "/" : rawPath);
		this.body = body;
		Map<String, String> p = new LinkedHashMap<>();
		parseForm(rawQuery, p);
		boolean form = contentType == null || contentType.toLowerCase().contains("x-www-form-urlencoded");
		if (body.length > 0 && form) {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		}
		this.params = Collections.unmodifiableMap(p);
	}

	/** The request header (any case), or null when absent. */
	public String header(String name) {
		return headers.get(name.toLowerCase());
	}

	Call header(String name, String value) {
		headers.putIfAbsent(name.toLowerCase(), value);
		return this;
	}

	/** The parameter, or null when absent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter, or {@code def} when it is absent, empty or the text "null". */
	public String param(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() || "null".equals(v) ? def : v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name, String.valueOf(def)).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Splits "a=1&b=2" (URL-encoded, UTF-8) into {@code into}. */
	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	@Override
	public String toString() {
		return method + " " + (https ? "https://" : "http://") + host + path + " " + params;
	}
}
