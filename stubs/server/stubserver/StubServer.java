// Stand-in for the app's HTTP/JSON server (used by the tests and the start command):
// the HTTP plumbing. Reads form, query-string and multipart parameters, hands each call to Api
// while holding the store's lock, answers with JSON, and serves the uploaded pictures by GET.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

	/** Everything the server holds. Lock it (synchronized (server.store)) while reading it. */
	public final Store store = new Store();

	private final Api api = new Api(store);
	private final HttpServer http;
	private final ExecutorService pool;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::exchange);
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** "http://127.0.0.1:<port>", no trailing slash: the value for the pelredex.url property. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Port from args[0], default 8080. Prints the url and runs until killed. */
	public static void main(String[] args) throws Exception {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.url());
		new CountDownLatch(1).await();
	}

	/** The parameters of one request: text fields by name, and the file parts of a multipart body. */
	static final class Request {
		final Map<String, String> params = new LinkedHashMap<>();
		final List<Part> files = new ArrayList<>();

		/** The value, or "" when it was not sent. */
		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		boolean has(String name) {
			return params.containsKey(name);
		}

		int num(String name, int otherwise) {
			try {
				return Integer.parseInt(p(name).trim());
			} catch (NumberFormatException e) {
				return otherwise;
			}
		}
	}

	static final class Part {
		String filename = "";
		String contentType = "";
		byte[] bytes;
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
			Request req = new Request();
			parseForm(ex.getRequestURI().getRawQuery(), req);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type, req);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), req);
			}
			Map<String, Object> answer;
			Store.Upload file;
			synchronized (store) {
				answer = api.call(path, req);
				file = answer == null ? store.files.get(path) : null;
			}
			if (answer != null) {
				send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
			} else if (file != null) {
				send(ex, 200, file.contentType, file.bytes);
			} else if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8",
						Json.write(Api.fail("没有这个接口: " + path)).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8",
					Json.write(Api.fail("服务器错误: " + e)).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
		if (!head && bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	/** name=value&... in UTF-8; later values win. */
	private static void parseForm(String text, Request req) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			req.params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"([^\"]*)\"|[^;\\s]+)");
	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"");

	/**
	 * multipart/form-data: a part with a filename (or a non-text content type) is a file, whatever
	 * its field name; any other part is a text field read as UTF-8.
	 */
	private static void parseMultipart(byte[] body, String contentType, Request req) {
		Matcher bm = BOUNDARY.matcher(contentType);
		if (!bm.find()) return;
		String boundary = bm.group(2) != null ? bm.group(2) : bm.group(1);
		byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, first, 0);
		if (pos < 0) return;
		pos += first.length;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int start = pos + 2; // past the CRLF after the boundary line
			int end = indexOf(body, next, start);
			if (end < 0) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd >= 0 && headerEnd <= end) {
				String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, Math.min(headerEnd + 4, end), end);
				addPart(headers, content, req);
			}
			pos = end + next.length;
		}
	}

	private static void addPart(String headers, byte[] content, Request req) {
		String name = "", filename = null, type = "";
		for (String line : headers.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) continue;
			String key = line.substring(0, colon).trim().toLowerCase();
			String value = line.substring(colon + 1).trim();
			if (key.equals("content-disposition")) {
				Matcher m = NAME.matcher(value);
				if (m.find()) name = m.group(1);
				m = FILENAME.matcher(value);
				if (m.find()) filename = m.group(1);
			} else if (key.equals("content-type")) {
				type = value;
			}
		}
		if (filename != null || (!type.isEmpty() && !type.toLowerCase().startsWith("text/"))) {
			Part part = new Part();
			part.filename = filename == null ? "" : filename;
			part.contentType = type;
			part.bytes = content;
			if (content.length > 0) req.files.add(part);
		} else {
			req.params.put(name, new String(content, StandardCharsets.UTF_8));
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
