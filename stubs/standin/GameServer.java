// Stand-in for the game's own servers (A/B config, subscriptions, metrics, CMP status, consent,
// mediation config): one plain HTTP server on loopback, started by the start and by the tests that
// need it. start() points the code's URLs at it: from then on the JVM's https handler sends every
// request for a host under ".example" (the game's hosts) to http://<liner.server>/<host><path>,
// where the system property liner.server holds this server's address. Other hosts get no route.
// The server answers plainly: PUT stores a body and GET gives it back (404 if none), as a POST to that path does; other
// requests get {}; the A/B config answer carries a cds-id; cmp-status and confirm keep the consent
// state of each user (see cmpStatus); the consent service keeps each user's registered consent and
// serves the consent form (see consentService). Every request is kept in `requests`.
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
			// The consent SDK talks through OkHttp, which the https handler below does not reach.
			System.setProperty("liner.consent.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/consent-service.example/api/");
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
		} else if (path.endsWith("/cmp-status")) {
			answer = cmpStatus(form(body).get("user_id"));
		} else if (path.endsWith("/confirm")) {
			Map<String, String> confirm = form(body);
			if ("1".equals(confirm.get("gdpr"))) stored.put("consented:" + confirm.get("user_id"), confirm.get("consent_ver"));
			answer = "{\"success\":1}";
		} else if (path.contains("/consent-service.example/")) {
			String[] consent = consentService(method, path);
			code = Integer.parseInt(consent[0]);
			answer = consent[1];
		} else if (method.equals("PUT")) {
			stored.put(path, body);
		} else if (method.equals("POST") && stored.containsKey(path)) {
			answer = stored.get(path);
		} else if (method.equals("GET")) {
			answer = stored.get(path);
			if (answer == null) {
				code = 404;
				answer = "{}";
			}
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	/**
	 * The CMP status of a user: GDPR applies; consent is asked until the user's consent was
	 * confirmed. The system property liner.cmp.dialog selects the TCF dialog: "ump" (the default;
	 * Google's, whose form shows in Robolectric), "xcmp" (a web page) or "none" (then both dialogs'
	 * stored states are to be cleaned).
	 */
	private static String cmpStatus(String userId) {
		String dialog = System.getProperty("liner.cmp.dialog", "ump");
		boolean consented = stored.containsKey("consented:" + userId);
		int clean = dialog.equals("none") ? 1 : 0;
		return "{\"gdrp_apply\":true,\"gdrp_consented\":" + consented + ",\"gdrp_should_consent\":" + !consented
				+ ",\"ccpa_apply\":false,\"ccpa_optout\":false,\"current_consent_ver\":20200801,\"country\":\"DE\""
				+ ",\"isFAdsTCFDialogEnabled\":" + (dialog.equals("ump") ? 1 : 0)
				+ ",\"isXCMPTCFDialogEnabled\":" + (dialog.equals("xcmp") ? 1 : 0)
				+ ",\"isNeedToCleanFAdsTCFDialogState\":" + clean + ",\"isNeedToCleanFAdsXCMPTCFDialogState\":" + clean + "}";
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new java.util.HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) fields.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	/**
	 * The in-house consent service (XCMP): a session answers "resurface-required" with the form's
	 * address until the user's consent was registered, then "up-to-date"; the form is a plain page
	 * whose two buttons send the consent:// actions the SDK's web view client handles.
	 */
	private static String[] consentService(String method, String path) {
		String[] parts = path.split("/");
		String user = parts.length > 5 ? parts[5] : "";
		if (method.equals("POST") && path.endsWith("/session")) {
			String status = stored.containsKey("xcmp:" + user) ? "up-to-date" : "resurface-required";
			return new String[] {"200", "{\"status\":\"" + status + "\",\"gdprApplies\":true,\"dialogUri\":\"http://"
					+ System.getProperty("liner.server") + "/consent-service.example/form\"}"};
		} else if (method.equals("POST") && path.contains("/consent/")) {
			stored.put("xcmp:" + user, path.substring(path.lastIndexOf('/') + 1));
			return new String[] {"204", ""};
		} else if (path.endsWith("/form")) {
			return new String[] {"200", "<html><body><p>We and our partners use your data for ads and measurement.</p>"
					+ "<button onclick=\"choose('11111111111','obtained-all')\">Accept all</button>"
					+ "<button onclick=\"choose('00000000000','reject-all')\">Reject all</button><script>"
					+ "function choose(p,t){var id=Math.random().toString(36).slice(2);var a=["
					+ "'write&args='+encodeURIComponent(JSON.stringify({IABTCF_TCString:'xcmp.'+p,IABTCF_ConsentId:id,IABTCF_AddtlConsent:'1~',IABTCF_PurposeConsents:p,IABTCF_gdprApplies:1})),"
					+ "'internal-write&args='+encodeURIComponent(JSON.stringify({x_consent_type:t})),'complete'];"
					+ "a.forEach(function(x,i){setTimeout(function(){location.href='consent://x?action='+x},i*100)})}"
					+ "</script></body></html>"};
		}
		return new String[] {"404", "{}"};
	}
}
