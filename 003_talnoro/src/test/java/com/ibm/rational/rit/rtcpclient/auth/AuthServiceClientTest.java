package com.ibm.rational.rit.rtcpclient.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuthServiceClientTest {

	private HttpServer server;
	private RTCPHttpClient http;
	private AuthServiceClient client;

	@BeforeEach
	void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final String alice = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8));
		server.createContext("/rtcp/rest/auth/session", exchange -> {
			final boolean ok = "POST".equals(exchange.getRequestMethod())
					&& alice.equals(exchange.getRequestHeaders().getFirst("Authorization"));
			final byte[] body = (ok ? "token-1" : "bad credentials").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/plain");
			exchange.sendResponseHeaders(ok ? 201 : 401, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/rtcp/rest/auth/config", exchange -> {
			final byte[] body = "{\"domainLevelSecurity\":true}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		http = new RTCPHttpClient("http://127.0.0.1:" + server.getAddress().getPort() + "/rtcp", null);
		client = new AuthServiceClient(http);
	}

	@AfterEach
	void stop() {
		http.close();
		server.stop(0);
	}

	@Test
	void aSessionIsStartedWithTheUsersCredentials() throws Exception {
		assertTrue(client.isDomainLevelSecurityEnabled());
		assertEquals("token-1", client.startSession("alice", "secret"));
		final UnauthorizedClientException e = assertThrows(UnauthorizedClientException.class,
				() -> client.startSession("alice", "wrong"));
		assertEquals("bad credentials", e.getMessage());
	}

	@Test
	void anUnreachableServerIsAFailedConnection() {
		server.stop(0);
		assertFalse(client.isServerAvailable());
		final FailedConnectionException e = assertThrows(FailedConnectionException.class, () -> client.startSession("alice", "secret"));
		assertTrue(e.getHostUrl().startsWith("http://127.0.0.1:"));
	}
}
