package standin.metric;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import standin.StandInHttp;
import standin.StandInHttp.Reply;

/**
 * STAND-IN for the metric server that issues permits for metered stub events (the licence
 * metering of {@code com.ibm.greenhat.metric.client.DefaultSession}). It is a licence server: it
 * always refuses ({@code 429}, quota used up) and never issues a permit. It listens on loopback
 * only, under {@code /metric}.
 *
 * <pre>java standin.metric.PermitServerStandIn [port]</pre>
 */
public final class PermitServerStandIn implements AutoCloseable {

	private final HttpServer server;

	public PermitServerStandIn(int port) throws IOException {
		server = StandInHttp.serve(port, "/metric/", this::handle);
	}

	/** The base address to give the project's metering: {@code http://127.0.0.1:<port>/metric}. */
	public URI getBase() {
		return URI.create(StandInHttp.base("http", server) + "/metric");
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(java.io.OutputStream.nullOutputStream());
		}
		final boolean permitRequest = "POST".equals(exchange.getRequestMethod())
				&& exchange.getRequestURI().getPath().matches("/metric/permits/?");
		StandInHttp.send(exchange, new Reply(permitRequest ? 429 : 404, "text/plain", permitRequest ? "limit reached" : "not found"));
	}

	@Override
	public void close() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PermitServerStandIn standIn = new PermitServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(standIn.getBase());
	}
}
