// Stand-in for the app's own server, which can't be had. Written for this project from the app's
// network client and models; the contract is ../shared/API.md.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A small working replacement for the app's server, on the JDK's HTTP server. It keeps a store in
 * memory, seeded from stubserver/seed.json, and computes every answer from the store and the
 * request. It listens on the port and path of the URL in the system property
 * {@code soundmanager.url} (the app's Contants.URL_DOMAIN), e.g. http://127.0.0.1:18080/api/.
 */
public class StubServer {
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static Store store;
	private static HttpServer server;

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		String url = System.getProperty("soundmanager.url");
		if (url == null) {
			throw new IllegalStateException("The system property soundmanager.url is not set");
		}
		URI uri = URI.create(url);
		final String base = uri.getPath();
		store();
		try {
			server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		} catch (IOException e) {
			throw new IllegalStateException("Can't listen at " + url, e);
		}
		server.createContext(base, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, exchange.getRequestURI().getPath().substring(base.length()));
			}
		});
		// Requests are handled at the same time on daemon threads, which don't keep the JVM alive.
		ThreadFactory daemons = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable task) {
				Thread thread = new Thread(task, "StubServer");
				thread.setDaemon(true);
				return thread;
			}
		};
		server.setExecutor(Executors.newCachedThreadPool(daemons));
		// The server's dispatcher thread takes the daemon flag of the thread that starts it.
		Thread starter = daemons.newThread(new Runnable() {
			@Override
			public void run() {
				server.start();
			}
		});
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The server's data, for test code: e.g. {@code StubServer.store().coupons.put("ABC", Store.WAITING)}. */
	public static synchronized Store store() {
		if (store == null) {
			try {
				store = new Store();
			} catch (Exception e) {
				throw new IllegalStateException("Can't load stubserver/seed.json", e);
			}
		}
		return store;
	}

	/** 200 with the store's answer, 400 for bad input, 404 for no such endpoint, 500 for a failure. */
	private static void answer(HttpExchange exchange, String endpoint) throws IOException {
		int status;
		String body;
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			readForm(exchange.getRequestURI().getRawQuery(), params);
			readBody(exchange, params);
			body = store.answer(exchange.getRequestMethod(), endpoint, params);
			status = 200;
			if (body == null) {
				status = 404;
				body = "{\"error\":{\"message\":" + JSONObject.quote("No such endpoint: " + endpoint) + "}}";
			}
		} catch (Store.Refused e) {
			status = 400;
			body = "{\"success\":false,\"message\":" + JSONObject.quote(e.getMessage()) + "}";
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = "{\"error\":{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Reads a url-encoded or multipart/form-data body into params. */
	private static void readBody(HttpExchange exchange, Map<String, String> params) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (type == null) {
			return;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			readForm(new String(body, StandardCharsets.UTF_8), params);
		} else if (type.startsWith("multipart/form-data")) {
			// Latin-1 keeps each byte as one char, so parts can be cut apart, then decoded as UTF-8.
			String text = new String(body, StandardCharsets.ISO_8859_1);
			String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
			for (String part : text.split(Pattern.quote("--" + boundary))) {
				int headersEnd = part.indexOf("\r\n\r\n");
				Matcher name = PART_NAME.matcher(headersEnd < 0 ? "" : part.substring(0, headersEnd));
				if (name.find()) {
					String value = part.substring(headersEnd + 4);
					if (value.endsWith("\r\n")) {
						value = value.substring(0, value.length() - 2);
					}
					params.put(utf8(name.group(1)), utf8(value));
				}
			}
		}
	}

	/** Reads name=value pairs joined by "&"; a later value of the same name wins. */
	private static void readForm(String form, Map<String, String> params) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			if (!pair.equals("")) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	private static String utf8(String latin1) {
		return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}
}
