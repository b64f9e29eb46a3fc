// Stand-in for the app's quote web service, which can't be had here: serves the quotes of a data
// file (a JSON array, one quote object a line) as consultartodascitas.php (every quote) and
// consultaractualizacita.php?_ID=N (the quotes after _ID N). JDK only; the app reaches it through
// the http.proxyHost / http.proxyPort settings, so the URLs in its code stay as written.
// Start: java -cp target/classes quoteservice.QuoteService PORT DATAFILE
package quoteservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuoteService {

	private static final Pattern ID = Pattern.compile("\"_ID\"\\s*:\\s*\"?(\\d+)");
	private static final Pattern AFTER = Pattern.compile("(?:^|&)_ID=(\\d+)");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Quote service on port " + args[0]);
	}

	public static HttpServer start(int port, final Path dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange, dataFile);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path dataFile) throws IOException {
		String path = exchange.getRequestURI().getPath();
		long after;
		if (path.endsWith("/webservices/android/consultartodascitas.php")) {
			after = Long.MIN_VALUE;
		} else if (path.endsWith("/webservices/android/consultaractualizacita.php")) {
			Matcher m = AFTER.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
			if (!m.find()) {
				send(exchange, 400, "missing _ID");
				return;
			}
			after = Long.parseLong(m.group(1));
		} else {
			send(exchange, 404, "not found");
			return;
		}
		List<String> quotes = new ArrayList<>();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			Matcher m = ID.matcher(line);
			if (m.find() && Long.parseLong(m.group(1)) > after) {
				quotes.add(line.trim().replaceAll(",$", ""));
			}
		}
		send(exchange, 200, "[" + String.join(",\n", quotes) + "]");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
