// Stand-in for the servers the app talks to (the game platform's API and push server, the game's
// server, the offer wall's server): one small program on com.sun.net.httpserver that keeps its
// state in memory. The code's host names point here through stubs/hosts (-Djdk.net.hosts.file);
// it listens on 127.0.0.1 port 80, and port 443 for the platform's API, with the key and
// certificate of the keystore that the JVM trusts (-Djavax.net.ssl.trustStore, made by the build).
// Tests start it in-process; the README says how to start it by hand.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	private static HttpServer sServer;
	private static HttpsServer sSecure;

	private StubServer() {
	}

	/** Starts the server once per process; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.setExecutor(Executors.newCachedThreadPool());
		PlatformApi.register(server, secure);
		GameApi.register(server);
		BillingApi.register(server);
		OfferWallApi.register(server);
		server.start();
		secure.start();
		sServer = server;
		sSecure = secure;
	}

	/** A TLS context with the key and certificate of the keystore this JVM trusts. */
	private static SSLContext tls() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sSecure.stop(0);
			sServer = null;
			sSecure = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:80 and :443");
		Thread.currentThread().join();
	}

	/** The query's and the form body's fields, decoded as UTF-8. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parse(String encoded, Map<String, String> into) {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void replyText(HttpExchange exchange, String text) throws IOException {
		reply(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
