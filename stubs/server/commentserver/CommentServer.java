/*
 * Stand-in for the app's comment server, which can't be had here: a small working replacement on
 * the JDK's HttpServer that keeps the comments in memory. It answers the GET requests that
 * DataLoadThread sends (mode, coment, data, device) with {"other":[{"code","coment","device","time"}]}:
 *   write     stores coment for code = data from device, answers that code's comments
 *   readCode  answers the comments of code = data
 *   readAll   answers every comment newer than the time (whole seconds) in data
 * Any path is served. The app reaches it through http.proxyHost/http.proxyPort = 127.0.0.1/port.
 * Run it alone with: java stubs/server/commentserver/CommentServer.java [port]
 */
package commentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentServer {
	private final HttpServer server;
	/**
	 * Entries are never removed and answers keep insertion order. Time is held as a decimal string
	 * of epoch seconds and parsed back for readAll.
	 */
	private final List<String[]> comments = new ArrayList<String[]>(); // code, coment, device, time

	public CommentServer(int port) throws IOException {
		// Binds to loopback only. Port 0 takes any free port, which port() then reports.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Synchronized because tests call this while the server thread runs answer on the same list.
	 */
	public synchronized void add(String code, String coment, String device, long time) {
		comments.add(new String[]{code, coment, device, Long.toString(time)});
	}

	public synchronized int count() {
		return comments.size();
	}

	/**
	 * Returns null for a missing or unknown mode, which handle turns into a 400. write stores
	 * first and then falls through, so its answer includes the comment just added.
	 */
	private synchronized String answer(Map<String, String> query) {
		String mode = query.get("mode"), data = query.getOrDefault("data", "");
		if ("write".equals(mode))
			add(data, query.getOrDefault("coment", ""), query.getOrDefault("device", ""), System.currentTimeMillis() / 1000);
		else if (!"readCode".equals(mode) && !"readAll".equals(mode))
			return null;
		// readAll needs numeric data; a missing or non-numeric value throws NumberFormatException,
		// which handle also turns into a 400.
		long since = "readAll".equals(mode) ? Long.parseLong(data) : 0;
		StringBuilder json = new StringBuilder("{\"other\":[");
		for (String[] c : comments) {
			// readAll keeps only strictly newer times: with data "100", a comment at 100 is left
			// out and one at 101 is kept. The other modes need an exact code match.
			if ("readAll".equals(mode) ? Long.parseLong(c[3]) > since : c[0].equals(data)) {
				// A comma goes before every entry but the first, found by the last character still
				// being the opening bracket.
				if (json.charAt(json.length() - 1) != '[') json.append(',');
				json.append("{\"code\":").append(quote(c[0])).append(",\"coment\":").append(quote(c[1]))
					.append(",\"device\":").append(quote(c[2])).append(",\"time\":").append(c[3]).append("}");
			}
		}
		// With no match the answer is {"other":[]}.
		return json.append("]}").toString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		// Only values are URL-decoded. Pairs without a name or '=' are skipped, and for a repeated
		// key the last value wins.
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String body;
		try {
			body = answer(query);
		} catch (NumberFormatException e) {
			body = null;
		}
		byte[] bytes = (body == null ? "bad request" : body).getBytes(StandardCharsets.UTF_8);
		// The body is fully built first, so its exact length can be sent as a fixed
		// Content-Length.
		exchange.sendResponseHeaders(body == null ? 400 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		}
		return b.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		CommentServer server = new CommentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Comment server stand-in on 127.0.0.1:" + server.port());
	}
}
