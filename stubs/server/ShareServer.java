/*
 * STAND-IN for the GIF share service that GifShareActivity uploads to. The real service is not
 * part of this project. It listens on loopback only, on the port given as its argument (0 picks a
 * free one, which it prints): a POST stores the body and answers a new share code; GET /<code>
 * gives the stored file back, 404 otherwise.
 *
 *   java stubs/server/ShareServer.java 8765
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ShareServer {
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final AtomicLong nextCode = new AtomicLong(1);
	private final HttpServer server;

	public ShareServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (exchange) {
			if ("POST".equals(exchange.getRequestMethod())) {
				byte[] body = exchange.getRequestBody().readAllBytes();
				String code = Long.toString(nextCode.getAndIncrement(), 36);
				files.put(code, body);
				send(exchange, 200, code.getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(exchange.getRequestMethod())) {
				byte[] file = files.get(exchange.getRequestURI().getPath().substring(1));
				if (file == null)
					send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(exchange, 200, file);
			} else {
				send(exchange, 405, new byte[0]);
			}
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		ShareServer server = new ShareServer(Integer.parseInt(args[0]));
		System.out.println("Share server listening on 127.0.0.1:" + server.getPort());
	}
}
