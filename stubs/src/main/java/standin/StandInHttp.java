/*
 * The HTTP plumbing that the server stand-ins of this package share (RTCP, RQM, OSLC, the permit
 * server): a server on a loopback port, replies and refusals, query parameters, XML text escaping
 * and parsing. It stands in for nothing itself.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public final class StandInHttp {

	private StandInHttp() {
	}

	/** A refused request: the status and the plain-text message the server answers with. */
	public static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		public Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	public static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** How a stand-in answers one request, given its body. */
	public interface Route {
		Reply route(HttpExchange exchange, byte[] body) throws Exception;
	}

	/** A server on the loopback port (0 for any free one), started, that hands every request to the handler. */
	public static HttpServer serve(int port, String context, HttpHandler handler) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(context, handler);
		server.start();
		return server;
	}

	/** The server's address as a URL without a path: {@code http://127.0.0.1:<port>}. */
	public static String base(String scheme, HttpServer server) {
		return scheme + "://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	/**
	 * Answers the request with the route's reply, taken while holding the lock; a refusal gives its
	 * status and message, any other failure 400.
	 */
	public static void handle(HttpExchange exchange, Object lock, Route route) throws IOException {
		Reply reply;
		try {
			final byte[] body = exchange.getRequestBody().readAllBytes();
			synchronized (lock) {
				reply = route.route(exchange, body);
			}
		} catch (Refusal e) {
			reply = new Reply(e.status, "text/plain", e.getMessage());
		} catch (Exception e) {
			reply = new Reply(400, "text/plain", "Bad request: " + e);
		}
		send(exchange, reply);
	}

	/** Sends the reply, with its type in UTF-8, and closes the exchange. */
	public static void send(HttpExchange exchange, Reply reply) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** The URI's query parameters, decoded. */
	public static Map<String, String> query(URI uri) {
		final Map<String, String> q = new HashMap<>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				final String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return q;
	}

	/** Text escaped for an XML attribute or element. */
	public static String a(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static Reply ok(String type, String body) {
		return new Reply(200, type, body);
	}

	/** The root element of the XML document, parsed without namespaces. */
	public static Element parse(String xml) throws Exception {
		return parse(xml, false);
	}

	/** The root element of the XML document, which may have no DOCTYPE. */
	public static Element parse(String xml, boolean namespaceAware) throws Exception {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}
}
