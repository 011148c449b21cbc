package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the app's backend servers (the many placeholder hosts and the fixed IP the app
 * names), which can't be had. One small server on this machine, reached only as the JVM's
 * HTTP/HTTPS proxy (http.proxyHost/Port, https.proxyHost/Port):
 * <ul>
 * <li>plain http arrives in absolute form ("GET http://host/path HTTP/1.1") at an HttpServer;</li>
 * <li>https arrives as CONNECT at a small front socket, which answers 200, speaks TLS as the
 * server (key made by keytool during the build, the same file the JVM trusts through
 * javax.net.ssl.trustStore) and pipes the decrypted bytes into the same HttpServer.</li>
 * </ul>
 * Requests are routed by path; the host is ignored. The answers are worked out on an in-memory
 * {@link Store} seeded from stubs/data/backend.json.
 * <p>
 * To add a route: write one small method {@code Reply name(Call call)} in the routes class of its
 * part ({@link Catalogue}, {@link Study}, {@link SignOn}, {@link WeChatOAuth},
 * or a new class with an {@code addTo(Map)} method listed
 * in {@link #routes(Store)}) and register its path in that class's {@code addTo}.
 */
public final class StandIn {

	/** Answers one request. */
	public interface Route {
		Reply answer(Call call) throws Exception;
	}

	/** Every request so far, in the order it came (tests read the host, path and scheme of each). */
	public static final List<Call> CALLS = new CopyOnWriteArrayList<Call>();

	private static final int TIMEOUT_MS = 60_000;

	private static HttpServer http;
	private static ServerSocket front;
	private static Store store;
	private static Map<String, Route> routes;
	private static boolean log = Boolean.getBoolean("standin.log");

	private StandIn() {
	}

	/** Runs the stand-in on its own: ports from http.proxyPort / https.proxyPort (or free ones). */
	public static void main(String[] args) throws Exception {
		log = true;
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			System.setProperty("javax.net.ssl.trustStore", "target/standin.p12");
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		}
		start();
		System.out.println("stand-in: http proxy 127.0.0.1:" + http.getAddress().getPort()
				+ ", https proxy (CONNECT) 127.0.0.1:" + front.getLocalPort()
				+ ", data " + dataFile().toAbsolutePath());
		Thread.currentThread().join();
	}

	/** Starts the stand-in once per JVM (idempotent) and points the JVM's proxy settings at it. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		System.setProperty("sun.net.httpserver.maxReqTime", System.getProperty("sun.net.httpserver.maxReqTime", "60"));
		System.setProperty("sun.net.httpserver.maxRspTime", System.getProperty("sun.net.httpserver.maxRspTime", "60"));
		store = Store.load(dataFile());
		routes = routes(store);
		InetAddress lo = InetAddress.getLoopbackAddress();
		SSLSocketFactory tls = serverTls();
		tls.createSocket().close(); // initialise SunJSSE now, before a Robolectric sandbox puts Conscrypt first
		http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("http.proxyPort", 0)), 50);
		http.createContext("/", StandIn::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, false)));
		http.start();
		front = new ServerSocket(Integer.getInteger("https.proxyPort", 0), 50, lo);
		ServerSocket f = front;
		daemon(() -> {
			while (true) {
				try {
					Socket s = f.accept();
					daemon(() -> tunnel(s, tls), true);
				} catch (IOException e) {
					return;
				}
			}
		}, true);
		System.setProperty("http.proxyHost", lo.getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		System.setProperty("https.proxyHost", lo.getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(front.getLocalPort()));
	}

	/** Every route, by path. A new part of the backend adds its {@code addTo} call here. */
	static Map<String, Route> routes(Store store) {
		Map<String, Route> all = new LinkedHashMap<>();
		new Catalogue(store).addTo(all);
		new Study(store).addTo(all);
		new SignOn(store).addTo(all);
		new WeChatOAuth(store).addTo(all);
		new Content(store).addTo(all);
		new Topics(store).addTo(all); // extends Catalogue's search and categories
		new Training(store).addTo(all); // extends Catalogue's course list
		new Answers(store).addTo(all);
		// the Mine tab, the shop, delivery addresses and invoices
		new Mine(store).addTo(all);
		new Shop(store).addTo(all);
		new Addresses(store).addTo(all);
		return all;
	}

	/** The data file: system property standin.data, else stubs/data/backend.json under the working directory. */
	static Path dataFile() {
		return Paths.get(System.getProperty("standin.data", "stubs/data/backend.json"));
	}

	static void handle(HttpExchange x) throws IOException {
		Reply reply;
		Call call = null;
		try {
			URI u = x.getRequestURI(); // absolute for proxied http, origin-form inside the tunnel
			boolean https = u.getScheme() == null;
			String host = u.getHost() != null ? u.getAuthority() : x.getRequestHeaders().getFirst("Host");
			byte[] body = x.getRequestBody().readAllBytes();
			call = new Call(x.getRequestMethod(), https, host, u.getRawPath(), u.getRawQuery(),
					x.getRequestHeaders().getFirst("Content-Type"), body);
			for (String name : x.getRequestHeaders().keySet()) {
				call.header(name, x.getRequestHeaders().getFirst(name));
			}
			CALLS.add(call);
			reply = answer(call);
		} catch (Throwable e) { // never leave the client without an answer
			e.printStackTrace();
			reply = Reply.status(500, String.valueOf(e));
		}
		if (log) {
			System.out.println("stand-in: " + (call == null ? "?" : call) + " -> " + reply.status);
		}
		x.getResponseHeaders().set("Content-Type", reply.contentType);
		reply.headers.forEach(x.getResponseHeaders()::set);
		x.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(reply.body);
		}
	}

	static Reply answer(Call call) throws Exception {
		Route route = routes.get(call.path);
		if (route != null) {
			return route.answer(call);
		}
		if (Placeholder.isImage(call.path)) {
			return Placeholder.reply();
		}
		return Reply.status(404, "no such path: " + call.path);
	}

	/** "CONNECT host:443 HTTP/1.1" -> 200, then TLS (server side) piped to the HttpServer. */
	static void tunnel(Socket s, SSLSocketFactory tls) {
		try {
			s.setSoTimeout(TIMEOUT_MS);
			InputStream in = s.getInputStream();
			StringBuilder head = new StringBuilder(); // byte by byte: nothing of the TLS hello is read
			while (head.indexOf("\r\n\r\n") < 0) {
				int c = in.read();
				if (c < 0) {
					throw new EOFException();
				}
				head.append((char) c);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				s.getOutputStream().write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
						.getBytes(StandardCharsets.US_ASCII));
				throw new IOException("not CONNECT: " + head);
			}
			String target = head.toString().split(" ")[1];
			int colon = target.lastIndexOf(':');
			String host = colon > 0 ? target.substring(0, colon) : target;
			int port = colon > 0 ? Integer.parseInt(target.substring(colon + 1)) : 443;
			s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket t = (SSLSocket) tls.createSocket(s, host, port, true);
			t.setUseClientMode(false);
			Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
			back.setSoTimeout(TIMEOUT_MS);
			daemon(() -> pump(back, t), true);
			pump(t, back);
		} catch (Throwable e) { // never leave the client hanging
			if (log) {
				System.out.println("stand-in: tunnel closed: " + e);
			}
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	static void pump(Socket from, Socket to) {
		try (Socket close = to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException ignored) {
		} finally {
			try {
				from.close();
			} catch (IOException ignored) {
			}
		}
	}

	static SSLSocketFactory serverTls() throws Exception {
		char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/standin.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx.getSocketFactory();
	}

	static Thread daemon(Runnable r, boolean start) {
		Thread t = new Thread(r, "stand-in");
		t.setDaemon(true);
		if (start) {
			t.start();
		}
		return t;
	}
}
