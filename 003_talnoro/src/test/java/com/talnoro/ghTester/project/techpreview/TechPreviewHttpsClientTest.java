package com.talnoro.ghTester.project.techpreview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpResponse;
import org.junit.jupiter.api.Test;

class TechPreviewHttpsClientTest {

	private static final class Response extends BasicHttpResponse implements CloseableHttpResponse {
		Response(final int code) {
			super(HttpVersion.HTTP_1_1, code, "x");
		}

		@Override
		public void close() {
		}
	}

	/** Hands out an access token, and answers every other call with 204 and no body. */
	private static final class Server implements TechPreviewConnection {
		final List<String> calls = new ArrayList<>();

		@Override
		public CloseableHttpResponse execute(final HttpUriRequest request) {
			final String path = request.getURI().getPath();
			calls.add(request.getMethod() + " " + path);
			if (path.equals("/" + ApiUris.ACCESS_TOKEN) || path.equals(ApiUris.ACCESS_TOKEN)) {
				final Response token = new Response(200);
				token.setEntity(new StringEntity("{\"access_token\":\"t1\"}", ContentType.APPLICATION_JSON));
				return token;
			}
			return new Response(204);
		}

		@Override
		public Stream<Cookie> getMatchingCookies(final Predicate<Cookie> predicate) {
			return Stream.<Cookie>of(new BasicClientCookie("XSRF-TOKEN", "x")).filter(predicate);
		}

		@Override
		public Optional<Cookie> getFirstMatchingCookie(final Predicate<Cookie> predicate) {
			return getMatchingCookies(predicate).findFirst();
		}

		@Override
		public void close() {
		}
	}

	@Test
	void aCreateAnsweredWithNoContentIsSentOnce() throws Exception {
		final Server server = new Server();
		final TechPreviewHttpsClient client = new TechPreviewHttpsClient(server, "localhost", 8443, () -> "refresh");

		final CloseableHttpResponse response = client.sendRequest(new HttpPost(client.getBaseUri().resolve("/projects/p1/items")));

		assertEquals(204, response.getStatusLine().getStatusCode());
		assertEquals(1, server.calls.stream().filter(c -> c.equals("POST /projects/p1/items")).count(), server.calls.toString());
	}
}
