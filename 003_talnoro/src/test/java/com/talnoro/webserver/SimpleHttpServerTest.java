/*
 * Starts the server on port 0 so the system picks a free port, which start returns, and stops it
 * after each test. Each test supplies a connection factory that adds a GET handler for /hello and
 * one POST processor. Requests that neither takes are answered with 404.
 */
package com.talnoro.webserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The embedded HTTP server answering GET and POST requests on loopback.
 */
class SimpleHttpServerTest {

	private SimpleHttpServer server;

	@AfterEach
	void stop() {
		server.stop();
	}

	private int start(POSTProcessor processor) throws IOException {
		// Each accepted socket gets its own connection with the one processor; doGET answers
		// /hello itself and passes other paths to the default handling.
		server = new SimpleHttpServer("127.0.0.1", 0, socket -> new DefaultClientConnection(socket, Collections.singletonList(processor)) {
			@Override
			public void doGET(Request request) throws IOException {
				if (!request.getUri().startsWith("/hello?")) {
					super.doGET(request);
					return;
				}
				// substring(7) drops "/hello?", leaving only the query text to parse.
				Map<String, String> params = URLUtils.parseURLParameters(request.getUri().substring(7));
				// Values are unescaped separately, so %C3%BC becomes ü and + becomes a space.
				final byte[] body = ("hello " + URLUtils.unescapeURL(params.get("name"))).getBytes(StandardCharsets.UTF_8);
				Reply reply = new Reply() {
					@Override
					protected void sendBody(OutputStream os) throws IOException {
						os.write(body);
					}
				};
				reply.addHeader("Content-Type", "text/plain; charset=UTF-8");
				// The reply is written straight to this connection's socket.
				reply.send(getSocket());
			}
		});
		return server.start();
	}

	private static String read(HttpURLConnection c) throws IOException {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	void answersGetAndUnknownPaths() throws IOException {
		// This processor refuses every POST; the test only sends GETs.
		int port = start((request, body, socket) -> false);
		HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/hello?name=J%C3%BCrgen+K").openConnection();
		assertEquals(200, get.getResponseCode());
		assertEquals("hello Jürgen K", read(get));

		HttpURLConnection missing = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/nothing").openConnection();
		assertEquals(404, missing.getResponseCode());
	}

	@Test
	void postGoesToTheProcessorThatTakesIt() throws IOException {
		// Returning true claims the request; returning false leaves it to the default answer,
		// which the second request shows is 404.
		int port = start((Request request, byte[] body, Socket socket) -> {
			if (!request.getUri().equals("/1/taskMessage")) {
				return false;
			}
			// The form body is decoded with the charset named in the Content-Type header, UTF-8
			// here.
			Map<String, String> params = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));
			// The decoded message becomes the reason phrase of a 202 reply, which the client reads
			// as the response message.
			new Reply(202, URLUtils.unescapeURL(params.get("message"))).send(socket);
			return true;
		});
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/1/taskMessage").openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream os = post.getOutputStream()) {
			os.write("taskId=3&message=done+ok".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(202, post.getResponseCode());
		assertEquals("done ok", post.getResponseMessage());

		// A different path is refused by the processor and gets 404.
		HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/2/taskMessage").openConnection();
		other.setRequestMethod("POST");
		other.setDoOutput(true);
		try (OutputStream os = other.getOutputStream()) {
			os.write("x=1".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(404, other.getResponseCode());
	}
}
