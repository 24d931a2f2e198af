/*
 * Stand-in for the game's community server (not rebuilt here): a plain HTTP server on the JDK's
 * com.sun.net.httpserver, started in-process on a free loopback port. Point the SDK at it with the
 * system property unrayo.server set to the URL that start() returns.
 *
 * - A POST body is Base64 of UTF-8 JSON; it is routed on its "tag" (the path is not read) and
 *   answered, Base64 of UTF-8 JSON, by CommunityState.
 * - A multipart/form-data POST (parts dk_user_id, type, file) stores the file and answers plain
 *   JSON {"url": ...}.
 * - GET /files/NAME serves uploaded and seeded files.
 * Every reply carries Content-Length. The state is seeded from seed.json beside this class.
 */
package com.bridetra.unrayo.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts and stops the stand-in server.
 */
public final class CommunityServer {

	private static HttpServer server;
	private static ExecutorService executor;
	private static CommunityState state;
	private static String baseUrl;

	private CommunityServer() {
	}

	/**
	 * Starts the server with a freshly seeded state, once; returns its base URL, e.g.
	 * http://127.0.0.1:40123.
	 */
	public static synchronized String start() {
		if (server != null) {
			return baseUrl;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			String base = "http://127.0.0.1:" + s.getAddress().getPort();
			state = new CommunityState(base, new JSONObject(new String(
					readAll(CommunityServer.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8)));
			s.createContext("/", CommunityServer::handle);
			executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "community-server");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			s.start();
			server = s;
			baseUrl = base;
			return base;
		} catch (Exception e) {
			throw new IllegalStateException("community server did not start", e);
		}
	}

	/** Stops the server and drops its state. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			state = null;
			baseUrl = null;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				String path = ex.getRequestURI().getPath();
				CommunityState.StoredFile f = path.startsWith("/files/") ? state.files.get(path.substring(7)) : null;
				if (f == null) {
					reply(ex, 404, "text/plain", new byte[0]);
				} else {
					reply(ex, 200, f.contentType, f.data);
				}
				return;
			}
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				Map<String, Part> parts = parseMultipart(body, boundary(type));
				Part file = parts.get("file");
				String url = file == null ? "" : state.storeFile(file.fileName, file.data);
				reply(ex, 200, "application/json; charset=UTF-8",
						new JSONObject().put("url", url).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject request = new JSONObject(new String(Base64.getMimeDecoder().decode(body),
					StandardCharsets.UTF_8));
			String answer = state.handle(request).toString();
			reply(ex, 200, "text/plain; charset=UTF-8", Base64.getEncoder()
					.encode(answer.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			reply(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Sends the whole body with a Content-Length header (never chunked). */
	private static void reply(HttpExchange ex, int code, String contentType, byte[] data)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			ex.getResponseBody().write(data);
		}
		ex.close();
	}

	private static final class Part {
		String fileName;
		byte[] data;
	}

	private static String boundary(String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		return m.find() ? m.group(1) : "";
	}

	/** Splits a multipart/form-data body into its named parts. */
	private static Map<String, Part> parseMultipart(byte[] body, String boundary) {
		Map<String, Part> parts = new HashMap<String, Part>();
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
		int pos = indexOf(data, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) {
				break;
			}
			start += 2;
			int next = indexOf(data, delimiter, start);
			int headers = indexOf(data, headerEnd, start);
			if (next < 0 || headers < 0 || headers > next) {
				break;
			}
			String head = new String(data, start, headers - start, StandardCharsets.UTF_8);
			Matcher n = name.matcher(head);
			if (n.find()) {
				Part part = new Part();
				Matcher f = fileName.matcher(head);
				part.fileName = f.find() ? f.group(1) : null;
				part.data = Arrays.copyOfRange(data, headers + headerEnd.length, next);
				parts.put(n.group(1), part);
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
