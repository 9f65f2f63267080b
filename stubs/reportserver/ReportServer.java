/*
 * Stand-in for the app's crash-report server, which can't be had here. It takes the form posts that
 * ReportSubmitter sends to <baseUrl>/crashReport, stores each report's text in a file named after
 * the user id and the time, and answers "success" once it is stored; a post with no report text
 * gets status 400.
 *
 * Start: java stubs/reportserver/ReportServer.java PORT FOLDER (it listens on 127.0.0.1 only).
 */
package reportserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ReportServer {

	public static HttpServer start(int port, File folder) throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/crashReport", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String report = form.get("report");
			int status = 400;
			String answer = "no report";
			if (report != null && !report.isEmpty()) {
				String user = form.getOrDefault("userId", "unknown").replaceAll("[^\\w.-]", "_");
				File file = File.createTempFile(user + "-" + System.currentTimeMillis() + "-", ".log", folder);
				Files.write(file.toPath(), report.getBytes(StandardCharsets.UTF_8));
				status = 200;
				answer = "success";
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Crash reports: http://127.0.0.1:" + server.getAddress().getPort() + "/crashReport -> " + args[1]);
	}
}
