package com.alvalix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in of the platform server that every http://….example/… URL of the app points at
 * (stubs/hosts maps those hosts to 127.0.0.1). Not the real server: a small HTTP server
 * (the JDK's com.sun.net.httpserver) on 127.0.0.1, port 80 (and 443 for the https URLs) unless the system property
 * stub.port says otherwise. Routing is by path only, one {@link Handler} per path; the
 * handlers live in area classes (see AREAS) and work on an in-memory {@link Store} seeded
 * from stubs/server/data.json (system property stub.data may point elsewhere).
 */
public class StubServer {

	/** 各区域的处理类：每个类有 static void register(StubServer s)，新区域在此加一行 */
	private static final List<Consumer<StubServer>> AREAS = Arrays.asList(
			BootHandlers::register,
			TakeoutHandlers::register,
			PushHandlers::register,
			MenuHandlers::register,
			BusinessHandlers::register,
			AccountHandlers::register,
			SuperMarketGroupSellHandlers::register,
			ChefHandlers::register);

	/** One path's handler: takes the request, answers a JSON object. */
	public interface Handler {
		JsonObject handle(Request req) throws Exception;
	}

	/** The server of another class loader (Robolectric sandbox) is stopped through this key. */
	private static final String OWNER = "com.alvalix.server.StubServer.stop";
	private static StubServer instance;

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private HttpServer http;
	private HttpsServer https;
	private volatile Store store;
	/** 每个路径收到过的请求用的协议（http、https），测试用它看请求是否走了 TLS */
	private final Map<String, Set<String>> schemes = new ConcurrentHashMap<String, Set<String>>();

	/** Starts the server once (later calls return the running one) with a fresh store. */
	public static synchronized StubServer start() {
		if (instance != null) return instance;
		StubServer s = new StubServer();
		s.store = Store.load();
		for (Consumer<StubServer> area : AREAS) area.accept(s);
		Object other = System.getProperties().get(OWNER);
		if (other instanceof Runnable) ((Runnable) other).run();
		int port = Integer.getInteger("stub.port", 80);
		try {
			s.http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), port), 0);
		} catch (BindException e) {
			throw new IllegalStateException("StubServer: port " + port + " is taken (set -Dstub.port)", e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		s.https = httpsServer(port == 80 ? 443 : port + 1);
		for (HttpServer server : new HttpServer[] { s.http, s.https }) {
			server.createContext("/", s::serve);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		System.getProperties().put(OWNER, (Runnable) StubServer::stop);
		instance = s;
		return s;
	}

	/**
	 * The app's https URLs: the same handlers answer there too, with the certificate in
	 * stubs/server/stub.p12 (made for every host name in stubs/hosts), which the tests' JVM trusts through
	 * -Djavax.net.ssl.trustStore (see pom.xml).
	 */
	private static HttpsServer httpsServer(int port) {
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server/stub.p12"))) {
			char[] pass = "stubpass".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
			return server;
		} catch (Exception e) {
			throw new IllegalStateException("StubServer: cannot serve https on port " + port, e);
		}
	}

	public static synchronized void stop() {
		if (instance == null) return;
		instance.http.stop(0);
		instance.https.stop(0);
		System.getProperties().remove(OWNER);
		instance = null;
	}

	/** The schemes of the requests to path since the last reset (empty when none came). */
	public static Set<String> schemes(String path) {
		return start().schemes.getOrDefault(path, Collections.<String>emptySet());
	}

	/** Reloads the seed: the store is as data.json says again. */
	public static void reset() {
		start().store = Store.load();
		instance.schemes.clear();
	}

	/** The live store of the running server (tests read and change it). */
	public static Store store() {
		return start().store;
	}

	/** Registers the handler of one path, e.g. s.on("/partnerlogin/1901", req -> ...). */
	public void on(String path, Handler h) {
		if (handlers.put(path, h) != null) throw new IllegalStateException("two handlers for " + path);
	}

	/** {"result":code} */
	public static JsonObject ok(String code) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		return o;
	}

	/** {"result":code,"error":text} */
	public static JsonObject error(String code, String text) {
		JsonObject o = ok(code);
		o.addProperty("error", text);
		return o;
	}

	/**
	 * Puts one page of items (copies) under listName and totalPage into answer. page counts
	 * from 0 (callers that count from 1 pass page - 1); size <= 0 means 10.
	 */
	public static JsonObject page(JsonObject answer, String listName, List<JsonObject> items, int page, int size) {
		if (size <= 0) size = 10;
		JsonArray a = new JsonArray();
		for (int i = Math.max(0, page) * size; i < items.size() && a.size() < size; i++) a.add(items.get(i).deepCopy());
		answer.add(listName, a);
		answer.addProperty("totalPage", (items.size() + size - 1) / size);
		return answer;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		schemes.computeIfAbsent(path, p -> ConcurrentHashMap.newKeySet()).add(ex instanceof HttpsExchange ? "https" : "http");
		int status = 200;
		byte[] body;
		String type = "application/json;charset=UTF-8";
		Request req = null;
		try {
			req = new Request(path, ex.getRequestURI().getRawQuery(),
					ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
			Handler h = handlers.get(path);
			Store st = store;
			byte[] file = h == null ? st.file(path) : null;
			if (file != null) {
				body = file;
				type = "application/octet-stream";
			} else if (h == null) {
				status = 404;
				System.err.println("StubServer: no handler for " + ex.getRequestMethod() + " " + path + " data=" + req.data);
				body = bytes(error("404", "no stub handler for " + path));
			} else {
				JsonObject answer;
				synchronized (st) {
					answer = h.handle(req);
				}
				body = bytes(answer);
			}
		} catch (Exception e) {
			status = 500;
			System.err.println("StubServer: " + path + " failed, data=" + (req == null ? null : req.data));
			e.printStackTrace();
			body = bytes(error("500", String.valueOf(e)));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] bytes(JsonObject o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	static void parseForm(String form, Map<String, String> into) {
		if (form == null) return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}
}
