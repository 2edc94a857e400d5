/*
 * Runs a JDK HttpServer on localhost port 8765. It answers with files from stubs/web by request
 * path, or with an empty 404, and lets a test add a fixed answer for a given path. Because
 * HttpServer sends each request to the context with the longest matching path, a path added by
 * serve wins over the stub files.
 */
package de.valdenia.appcreator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves stubs/web on http://localhost:8765/, as the README's start does, and answers any extra
 * path a test gives.
 */
public final class StubWeb {

	private final HttpServer server;

	public StubWeb() throws IOException {
		// Binding throws IOException while another instance still holds the port, so every user
		// must call stop. A backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/", exchange -> {
			File file = new File("stubs/web", exchange.getRequestURI().getPath());
			if (file.isFile()) {
				answer(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		});
		server.start();
	}

	public void serve(String path, final byte[] body) {
		server.createContext(path, exchange -> answer(exchange, 200, body));
	}

	public void stop() {
		// A delay of 0 closes the server at once, without waiting for open exchanges.
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		// Length -1 means the response has no body, while 0 would mean a chunked body of unknown
		// length; an empty 404 therefore sends -1.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
