// Stand-in for the game's own servers (A/B config, subscriptions, metrics, CMP status, consent,
// mediation config): one plain HTTP server on loopback, started by the start and by the tests that
// need it. start() points the code's URLs at it: from then on the JVM's https handler sends every
// request for a host under ".example" (the game's hosts) to http://<liner.server>/<host><path>,
// where the system property liner.server holds this server's address. Other hosts get no route.
// The server answers plainly: PUT stores a body and GET gives it back (404 if none); other
// requests get {}; the A/B config answer carries a cds-id. Every request is kept in `requests`.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class GameServer {
	/** Each request received: "METHOD host/path body". */
	public static final List<String> requests = new CopyOnWriteArrayList<>();
	private static final Map<String, String> stored = new ConcurrentHashMap<>();
	private static HttpServer server;

	private GameServer() {}

	/** Starts the server once and returns its address, host:port. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", GameServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "GameServer");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			System.setProperty("liner.server", "127.0.0.1:" + server.getAddress().getPort());
			try {
				URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new ToServer() : null);
			} catch (Error alreadySet) {
				// set by an earlier start in this JVM; it reads liner.server on each request
			}
		}
		return System.getProperty("liner.server");
	}

	private static final class ToServer extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			String address = System.getProperty("liner.server");
			if (address == null || !url.getHost().endsWith(".example")) throw new IOException("no route to " + url.getHost());
			return new URL("http://" + address + "/" + url.getHost() + url.getFile()).openConnection();
		}

		@Override
		protected int getDefaultPort() {
			return 443;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(method + " " + path.substring(1) + (body.isEmpty() ? "" : " " + body));
		System.out.println("[GameServer] " + method + " " + path.substring(1) + " " + body);
		int code = 200;
		String answer = "{}";
		if (path.contains("/v2/config-distribution/")) {
			String id = exchange.getRequestHeaders().getFirst("cds-id");
			exchange.getResponseHeaders().add("cds-id", id != null ? id : UUID.randomUUID().toString());
		} else if (method.equals("PUT")) {
			stored.put(path, body);
		} else if (method.equals("GET")) {
			answer = stored.get(path);
			if (answer == null) {
				code = 404;
				answer = "{}";
			}
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}
}
