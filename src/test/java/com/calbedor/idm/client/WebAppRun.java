package com.calbedor.idm.client;

import com.calbedor.idm.interact.agent.AgentFactory;
import com.calbedor.idm.interact.agent.IdsStandInAgent;

import idsstandin.IdsDirectory;
import idsstandin.IdsStandIn;
import idsstandin.IdsWeb;
import idsstandin.WebAppLauncher;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.jetty.server.Server;

/**
 * Test support: the identity-server stand-in (socket server and login page) on free ports, the
 * factory's agent pointed at it, and Jetty with src/main/webapp at /demo on a free port; plus a
 * small browser that keeps cookies and follows redirects by hand.
 */
public final class WebAppRun {

	public final IdsStandIn ids;
	public final IdsWeb idsWeb;
	public final Server jetty;
	/** http://127.0.0.1:port/demo */
	public final String app;
	private final Map<String, String> extra;

	private WebAppRun(IdsStandIn ids, IdsWeb idsWeb, Server jetty, Map<String, String> extra) {
		this.ids = ids;
		this.idsWeb = idsWeb;
		this.jetty = jetty;
		this.app = "http://127.0.0.1:" + WebAppLauncher.port(jetty) + "/demo";
		this.extra = extra;
	}

	/** Starts it all; extra agent settings (may be null) are undone by {@link #stop()}. */
	public static WebAppRun start(Map<String, String> extra) throws Exception {
		return start(IdsStandInAgent.startStandIn(), extra);
	}

	/** As {@link #start(Map)}, with the stand-in's data changed by the given entries. */
	public static WebAppRun start(Map<String, String> idsData, Map<String, String> extra) throws Exception {
		Properties data = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(IdsStandIn.DEFAULT_DATA), StandardCharsets.UTF_8)) {
			data.load(r);
		}
		data.putAll(idsData);
		IdsStandIn ids = new IdsStandIn(new IdsDirectory(data));
		ids.start(0);
		return start(ids, extra);
	}

	private static WebAppRun start(IdsStandIn ids, Map<String, String> extra) throws Exception {
		IdsWeb web = new IdsWeb(ids);
		web.start(0); // before the agent starts: it asks for the login URL (cmd 91)
		IdsStandInAgent.restartAgent(ids.getPort(), extra);
		Server jetty = WebAppLauncher.startWebApp(0);
		WebAppRun run = new WebAppRun(ids, web, jetty, extra);
		ids.getDirectory().app("demo").notifyUrl = run.app + "/index.jsp";
		return run;
	}

	/** Stops Jetty (its filter stops the agent), the stand-in, and takes the extra settings back. */
	public void stop() throws Exception {
		try {
			jetty.stop();
		} finally {
			idsWeb.stop();
			ids.stop();
			Map<String, String> plain = IdsStandInAgent.settings(ids.getPort());
			if (extra != null) {
				for (String key : extra.keySet()) {
					if (!plain.containsKey(key)) {
						plain.put(key, "");
					}
				}
			}
			AgentFactory.getInstance().updateProperties(plain);
		}
	}

	/** One answer: status, URL asked, Location (redirects), body. */
	public static final class Page {
		public int status;
		public String url;
		public String location;
		public String body;

		@Override
		public String toString() {
			return status + " " + url + (location != null ? " -> " + location : "") + "\n" + body;
		}
	}

	/** A browser of one user: cookies by name (all on 127.0.0.1), redirects followed by hand. */
	public static final class Browser {
		public final Map<String, String> cookies = new LinkedHashMap<String, String>();

		public Page get(String url) throws IOException {
			return send(url, null);
		}

		public Page post(String url, String form) throws IOException {
			return send(url, form);
		}

		/** Follows the redirects of p (at most 12) and returns the last answer. */
		public Page follow(Page p) throws IOException {
			for (int i = 0; i < 12 && p.location != null; i++) {
				p = get(new URL(new URL(p.url), p.location).toString());
			}
			return p;
		}

		private Page send(String url, String form) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setConnectTimeout(20000);
			c.setReadTimeout(40000);
			if (!cookies.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : cookies.entrySet()) {
					sb.append(sb.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
				}
				c.setRequestProperty("Cookie", sb.toString());
			}
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			Page p = new Page();
			p.url = url;
			p.status = c.getResponseCode();
			p.location = c.getHeaderField("Location");
			for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
					for (String v : h.getValue()) {
						keep(v);
					}
				}
			}
			InputStream in = p.status >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				try {
					byte[] b = new byte[4096];
					for (int n; (n = in.read(b)) > 0;) {
						buf.write(b, 0, n);
					}
				} finally {
					in.close();
				}
			}
			p.body = buf.toString("UTF-8");
			c.disconnect();
			return p;
		}

		private void keep(String setCookie) {
			String[] parts = setCookie.split(";");
			int eq = parts[0].indexOf('=');
			if (eq <= 0) {
				return;
			}
			String name = parts[0].substring(0, eq).trim();
			String value = parts[0].substring(eq + 1).trim();
			boolean gone = false;
			for (int i = 1; i < parts.length; i++) {
				String a = parts[i].trim().toLowerCase();
				gone |= a.equals("max-age=0") || a.startsWith("expires=thu, 01 jan 1970") || a.startsWith("expires=thu, 01-jan-1970");
			}
			if (gone) {
				cookies.remove(name);
			} else {
				cookies.put(name, value);
			}
		}
	}

	/**
	 * A GET of the URL (on 127.0.0.1) from the given local address of this machine (any of
	 * 127.0.0.0/8 on Linux), with the given header lines; the whole answer, head and body.
	 */
	public static String getFrom(String fromAddr, String url, String... headers) throws IOException {
		URL u = new URL(url);
		try (Socket s = new Socket(InetAddress.getByName(u.getHost()), u.getPort(), InetAddress.getByName(fromAddr), 0)) {
			s.setSoTimeout(40000);
			StringBuilder req = new StringBuilder("GET " + u.getFile() + " HTTP/1.1\r\nHost: " + u.getAuthority() + "\r\nConnection: close\r\n");
			for (String h : headers) {
				req.append(h).append("\r\n");
			}
			s.getOutputStream().write(req.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The query parameters of a URL, not decoded. */
	public static Map<String, String> query(String url) {
		Map<String, String> m = new HashMap<String, String>();
		int q = url.indexOf('?');
		if (q >= 0) {
			for (String pair : url.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					m.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return m;
	}
}
