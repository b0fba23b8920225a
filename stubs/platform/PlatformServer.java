/*
 * Stand-in for the game's platform server, which is not part of this SDK: a small HTTP server on
 * this machine (JDK com.sun.net.httpserver) keeping accounts, binds, orders and rewards in memory
 * and answering from what it is sent. News and FAQ come from platform-data.json beside it. The
 * SDK finds it through the string resource lorbevio_server_url; the example and tests start it
 * at that address.
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PlatformServer implements HttpHandler {

	/** guest device id to user */
	public final Map<String, String> guests = Collections.synchronizedMap(new HashMap<String, String>());
	/** "plat:uid" of a Facebook (1) or Google (2) account to user */
	public final Map<String, String> accounts = Collections.synchronizedMap(new HashMap<String, String>());
	public final Set<String> boundUsers = Collections.synchronizedSet(new HashSet<String>());
	/** order id to the fields it was made and reported with; "paid" is "1" once reported */
	public final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	/** "serverId:roleId:type" of the claimed rewards */
	public final Set<String> claimed = Collections.synchronizedSet(new HashSet<String>());
	/** area/enter and user/online reports, each the path and its fields */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Set<String> users = Collections.synchronizedSet(new HashSet<String>());
	private final HttpServer server;
	private final JSONObject data;
	private int next = 1000;

	private PlatformServer(String baseUrl) throws IOException {
		URI uri = URI.create(baseUrl);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", this);
		try {
			data = new JSONObject(read(PlatformServer.class.getResourceAsStream("platform-data.json")).replace("{base}", baseUrl));
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Starts the server at the base address the SDK is set to, e.g. http://127.0.0.1:18431/. */
	public static PlatformServer start(String baseUrl) throws IOException {
		PlatformServer platformServer = new PlatformServer(baseUrl);
		platformServer.server.start();
		return platformServer;
	}

	public void stop() {
		server.stop(0);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private synchronized String nextId(String prefix) {
		return prefix + (next++);
	}

	private String newUser(String prefix) {
		String user = nextId(prefix);
		users.add(user);
		return user;
	}

	private JSONObject login(String user, Map<String, String> f) throws Exception {
		return new JSONObject().put("status", 1).put("userName", user)
				.put("isBound", boundUsers.contains(user) ? 1 : 0).put("area", f.get("language"));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		String type = "application/json";
		String body = null;
		try {
			Map<String, String> f = "GET".equals(exchange.getRequestMethod())
					? form(exchange.getRequestURI().getRawQuery()) : form(read(exchange.getRequestBody()));
			JSONObject answer = new JSONObject().put("status", 1);
			String user = f.get("userName");
			if ("/user/guest".equals(path)) {
				String guest = guests.get(f.get("deviceId"));
				if (guest == null) {
					guest = newUser("G");
					guests.put(f.get("deviceId"), guest);
				}
				answer = login(guest, f);
			} else if ("/user/other".equals(path)) {
				String key = f.get("plat") + ":" + f.get("uid");
				String owner = accounts.get(key);
				if ("0".equals(f.get("type"))) {
					if (owner == null) {
						owner = newUser("1".equals(f.get("plat")) ? "F" : "S");
						accounts.put(key, owner);
						boundUsers.add(owner);
					}
					answer = login(owner, f);
				} else if (!users.contains(user)) {
					answer.put("status", 0);
				} else if (owner != null && !owner.equals(user)) {
					answer.put("status", 2);
				} else {
					accounts.put(key, user);
					boundUsers.add(user);
				}
			} else if ("/order/create".equals(path)) {
				String sign = md5("cpOrderId=" + f.get("cpOrderId") + "&game_account=" + user + "&game_id=" + f.get("gameId")
						+ "&pay_id=" + f.get("payId") + "&productId=" + f.get("productId") + "&roleId=" + f.get("roleId") + "&time=" + f.get("time"));
				if (!users.contains(user) || !sign.equals(f.get("sign"))) {
					code = 403;
				} else {
					String orderId = nextId("O");
					orders.put(orderId, f);
					answer.put("orderId", orderId);
				}
			} else if ("/pay/report".equals(path)) {
				Map<String, String> order = orders.get(f.get("orderId"));
				if (order == null || !order.get("productId").equals(f.get("productId"))) {
					code = 404;
				} else {
					order.put("paid", "1");
					order.put("paypalId", f.get("paypalId"));
					order.put("extra", f.get("extra"));
					order.put("paySign", f.get("sign"));
				}
			} else if (path.startsWith("/socail/")) {
				String key = f.get("serverId") + ":" + f.get("roleId") + ":" + f.get("type");
				if (path.equals("/socail/claim")) {
					claimed.add(key);
				}
				answer.put("received", claimed.contains(key) ? 1 : 0);
			} else if ("/area/enter".equals(path) || "/user/online".equals(path)) {
				f.put("path", path);
				reports.add(f);
			} else if ("/news".equals(path) || "/faq".equals(path)) {
				answer = data.getJSONObject(path.substring(1));
			} else if ("/pay/web".equals(path)) {
				type = "text/html";
				body = "<html><body><h3>Pay</h3><p>" + new JSONObject(f).toString().replace("<", "&lt;") + "</p></body></html>";
				answer = null;
			} else {
				code = 404;
			}
			body = code != 200 ? "fail" : answer == null ? body : answer.toString();
		} catch (Exception e) {
			code = 500;
			body = "fail";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
