/*
 * Stand-in for the app's server: a small HTTP server on 127.0.0.1 (the string resources point
 * at it). It serves the configuration (tg.xml for every /tg/ address), the icon images and the
 * apk from the files folder beside it, answers feedback ("success" for a non-empty content,
 * "fail" otherwise), takes reports, and prints and keeps each request it gets.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppServer {
	public static final int PORT = 8765;
	/** Every request's path and query, oldest first. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static HttpServer server;
	private static File files;

	/** Starts the server, or points the running one at another files folder. */
	public static synchronized void start(File dir) throws IOException {
		files = dir;
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/", AppServer::handle);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String request = path + (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8"));
		System.out.println("[server] " + exchange.getRequestMethod() + " " + request);
		requests.add(request);
		int code = 200;
		byte[] body;
		if (path.startsWith("/suggestion/")) {
			String content = param(query, "content");
			body = (content != null && content.trim().length() > 0 ? "success" : "fail").getBytes();
		} else if (path.startsWith("/report/")) {
			body = "ok".getBytes();
		} else {
			File file = new File(files, path.startsWith("/tg/") ? "tg.xml" : path.substring(1));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				code = 404;
				body = "not found".getBytes();
			}
		}
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String param(String query, String name) throws IOException {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
		return null;
	}
}
