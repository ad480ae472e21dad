/*
 * Runs RTCPRestClientImpl.startStub against an HttpServer inside this JVM that answers only
 * requests carrying the token and records each start request. The options map plays the command's
 * options, so the test proves that the domain and stub lookups and the start each carried the
 * token, and that the stub named a was started by its id.
 */
package com.talnoro.ghTester.commandline.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.common.commandline.Console;
import com.talnoro.ghTester.commandline.ConsoleImpl;
import com.talnoro.ghTester.commandline.api.Services;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RTCPRestClientImplTest {

	/** A managed stub starts on a server that answers only the requests that carry the session token given as an option. */
	@Test
	void everyRequestOfAStartCarriesTheToken() throws Exception {
		final List<String> started = new ArrayList<String>();
		// Port 0 lets the system pick a free loopback port, which getAddress().getPort() reads
		// back; backlog 0 takes the default.
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/", exchange -> {
			final String path = exchange.getRequestURI().getPath();
			final String auth = exchange.getRequestHeaders().getFirst("Authorization");
			// Every /api/ path other than /api/domains/ gets the stub list: domain D with
			// environment E, and stub 1 named a in state stopped.
			final byte[] body = (path.equals("/api/domains/") ? "[{\"name\":\"D\",\"environments\":[{\"name\":\"E\"}]}]"
					: "[{\"id\":\"1\",\"name\":\"a\",\"state\":\"stopped\"}]").getBytes(StandardCharsets.UTF_8);
			// Any Authorization value ending in " tok" passes, whatever comes before it; every
			// other request gets 401 with no body.
			if (auth == null || !auth.endsWith(" tok")) {
				exchange.sendResponseHeaders(401, -1);
			} else if (path.endsWith("/start")) {
				started.add(path);
				exchange.sendResponseHeaders(204, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			// Closing the exchange ends the response, which the client needs before its next
			// request.
			exchange.close();
		});
		server.start();
		try {
			final Map<String, String> options = Map.of("serverUrl", "http://127.0.0.1:" + server.getAddress().getPort(), "domain", "D",
					"environment", "E", "name", "a", "securityToken", "tok");
			assertEquals(RTCPRestClientImpl.RTCPRestClientImplReturnCode.NO_ERROR.code(), new RTCPRestClientImpl().startStub(new Services() {
				@Override
				public Console getConsole() {
					return new ConsoleImpl(System.out, 80);
				}

				@Override
				public <T> T getOption(String id, Class<T> type) {
					// A missing option reads as null, since Map.get returns null and Class.cast
					// passes null through.
					return type.cast(options.get(id));
				}
			}, null));
			// Exactly one start, for stub id 1, shows that the name a was resolved to its id.
			assertEquals(List.of("/api/stubs/1/start"), started);
		} finally {
			// stop(0) ends the server without waiting, also when an assertion failed.
			server.stop(0);
		}
	}
}
