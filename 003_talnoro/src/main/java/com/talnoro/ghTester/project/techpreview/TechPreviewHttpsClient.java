/*
 * Wraps a TechPreviewConnection with the server's token and XSRF handshake. sendRequest obtains a
 * bearer access token on demand by posting the refresh token from the supplier, attaches it with
 * the XSRF cookie value and JSON headers, and retries once with a fresh token when the reply looks
 * like an authentication failure. The access token and the RequestBlocker state are shared by
 * every caller of one client, and TechPreviewClients shares clients per server. After an
 * IOException, further sendRequest calls fail at once with the same exception for 30 seconds.
 */
package com.talnoro.ghTester.project.techpreview;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.utils.net.IDNUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;

public class TechPreviewHttpsClient {
	private final TechPreviewConnection connection;
	private final URI base;
	private final Supplier<String> refreshTokenSupplier;
	/**
	 * Holds the full header value "Bearer <token>", or null after a failed refresh; a blank value
	 * makes sendRequest refresh it.
	 */
	private volatile String accessToken;
	/**
	 * Remembers the time and exception of the last failed sendRequest, so callers do not hammer a
	 * failing server.
	 */
	private static class RequestBlocker {
		private volatile long timestamp = -1;
		private volatile IOException exception = null;
		private static final long DELAY_BEFORE_RETRTY = 30000L;
		
		public void setException(IOException exception) {
			timestamp = System.currentTimeMillis();
			this.exception = exception;
		}
		
		public void clear() {
			timestamp = -1;
			exception = null;
		}
		
		public void assertShouldExecute() throws IOException {  
			// Example: a failure at t=1000 ms, then a call at t=20000 ms: 19000 < 30000, so the
			// same exception object is thrown again. A call at t=31000 proceeds. After clear the
			// timestamp is -1, so nothing is blocked.
			if (timestamp > 0 && (System.currentTimeMillis() - timestamp < DELAY_BEFORE_RETRTY)) {
				throw exception;
			}
		}
	}
	private final RequestBlocker requestBlocker = new RequestBlocker();
	
	private static final String XSRF_COOKIE = "XSRF-TOKEN";
	private static final String XSRF_HEADER = "X-XSRF-TOKEN";
	
	public TechPreviewHttpsClient(TechPreviewConnection connection, String host, int port, Supplier<String> refreshTokenSupplier) throws URISyntaxException {
		this.base = new URI("https",  null, IDNUtils.encodeHost(host),  port, "/", null, null);
		this.refreshTokenSupplier = refreshTokenSupplier;
		this.connection = connection;
	}
	
	public CloseableHttpResponse sendRequest(HttpUriRequest request) throws IOException {
		requestBlocker.assertShouldExecute();
		try {
			
			// If the refresh gets no token, accessToken stays null and the request is still sent.
			if (StringUtils.isBlank(accessToken)) {
				refreshAccessToken();
			}
			
			// Set the request headers
			request.setHeader(XSRF_HEADER, getXsrfCookieValue());
			request.setHeader("Authorization", accessToken);
			request.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
			request.setHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
			
			// Send the request 
			CloseableHttpResponse response = connection.execute(request);
			
			// A 403 might mean that the access token expired. 
			// Or the server may have timed out. Or something else.
			// In case the response is not JSON, this could indicate 
			// a session has timed out and a re-authentication is needed
			Header contentType = response.getFirstHeader(HttpHeaders.CONTENT_TYPE);
			// Retry rules: any 403 retries. With no Content-Type, only a non-2xx status retries,
			// so a 204 passes and a 500 retries. With a Content-Type, any value lacking "json"
			// retries whatever the status, so a 200 text/html retries and a 404 application/json
			// does not.
			if (response.getStatusLine().getStatusCode() == 403 || (contentType == null ? response.getStatusLine().getStatusCode() / 100 != 2 : 
					!contentType.getValue().toLowerCase().contains("json"))) {
				// Retry
				EntityUtils.consumeQuietly(response.getEntity());
				try {
					response.close();
				} catch (IOException ioe) {
					Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ioe);
				}
				refreshAccessToken();
				request.setHeader("Authorization", accessToken);
				// There is only one retry, and this second response is returned whatever its
				// status. The XSRF header keeps its earlier value.
				response = connection.execute(request);
			}
			// Any exchange that completes clears the blocker, even one with an error status.
			requestBlocker.clear();
			return response;
		} catch (IOException ioe) {
			// IOExceptions from the token refresh, the cookie fetch or execute all arm the
			// blocker.
			requestBlocker.setException(ioe);
			throw ioe;
		}
	}
	
	public URI getBaseUri() {
		return base;
	}
	
	/**
	 * Connection check that skips the blocker and the retry. A HEAD on the base URI must return
	 * exactly 200, and then a token must be obtained. As a side effect it stores the new access
	 * token.
	 */
	public void test() throws IOException {
		HttpHead request = new HttpHead(base);
		CloseableHttpResponse response = connection.execute(request);
		try {
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Response from server was: " + response.getStatusLine());
			} 
			
			refreshAccessToken();
			if (StringUtils.isBlank(accessToken)) {
				throw new IOException("Could not obtain access token");
			}
		} finally {
			try {
				response.close();
			} catch (IOException ioe) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ioe);
			}
		}
	}
	
	public void close() {
		connection.close();
	}
	
	/**
	 * Posts the refresh token as JSON. The status is not checked: any reply without a non-blank
	 * access_token clears the stored token, and a non-JSON body makes readTree throw an
	 * IOException to the caller.
	 */
	private void refreshAccessToken() throws IOException {
		HttpPost method = new HttpPost(base.resolve(ApiUris.ACCESS_TOKEN));
		method.addHeader(XSRF_HEADER, getXsrfCookieValue());
		method.addHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
		method.addHeader(HttpHeaders.ACCEPT, ContentType.APPLICATION_JSON.getMimeType());
		String data = String.format("{\"refresh_token\":\"%s\"}", refreshTokenSupplier.get());
		method.setEntity(new ByteArrayEntity(data.getBytes(StandardCharsets.UTF_8)));
		
		CloseableHttpResponse response = connection.execute(method);
		String responseBody = EntityUtils.toString(response.getEntity());
		
		// A missing field yields an empty string, which counts as blank.
		String token = new ObjectMapper().readTree(responseBody).at("/access_token").asText();
		if (StringUtils.isBlank(token)) {
			accessToken = null;
			Logger.getLogger(getClass().getName()).warning(MessageFormat.format("Request for access_token returned STATUS: {0}", String.valueOf(response.getStatusLine())));
			Logger.getLogger(getClass().getName()).warning(MessageFormat.format("Request for access_token returned BODY: {0}", responseBody));
		} else {
			// The "Bearer " prefix is stored with the token, so the value can be set directly as
			// the Authorization header.
			accessToken = "Bearer " + token;
		}
		response.close();
	}
	
	/**
	 * Carries an IOException out of the orElseGet lambda, which cannot throw checked exceptions;
	 * getXsrfCookieValue unwraps it again.
	 */
	private static class UncheckedIOException extends RuntimeException {
		public UncheckedIOException(IOException exception) {
			super(exception);
		}
	}
	
	private String getXsrfCookieValue() throws IOException {
		// First try to find a matching cookie, otherwise fetch
		// a fresh one from the server
		Predicate<Cookie> cookieMatch =  c -> c.getName().equals(XSRF_COOKIE);
		try {
			// Lookup order: a cookie the connection already holds, then a HEAD to the cookie
			// refresh path and a second lookup, and finally the literal value "not-found".
			return connection.getFirstMatchingCookie(cookieMatch)
					.orElseGet(() -> getRefreshedCookieFromServer(cookieMatch).orElse(new BasicClientCookie("not-found", "not-found"))).getValue();
		} catch (UncheckedIOException ioe) {
			throw (IOException)ioe.getCause();
		}
	}
	
	private Optional<Cookie> getRefreshedCookieFromServer(Predicate<Cookie> predicate) throws UncheckedIOException {
		try {
			CloseableHttpResponse response = connection.execute(new HttpHead(base.resolve(ApiUris.COOKIE_REFRESH)));
			// A non-200 status is only logged; the cookie lookup below still runs, since the
			// cookie may have been set anyway.
			if (response.getStatusLine().getStatusCode() != 200) {
				Logger.getLogger(getClass().getName()).warning(String.valueOf(response.getStatusLine()));
			} 
			response.close();
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
			throw new UncheckedIOException(e);
		}
		return connection.getFirstMatchingCookie(predicate);
	}

}
