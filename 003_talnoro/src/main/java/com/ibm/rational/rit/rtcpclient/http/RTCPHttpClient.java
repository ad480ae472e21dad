/*
 * Wraps one pooled Apache HttpClient 5 classic client for a single base address. Each String
 * method builds a request on resolve(url) and passes it to execute. execute sets the headers, runs
 * the request, checks the status with a ResponseStrategy and reads the body within
 * try-with-resources, so the connection goes back to the pool. The byte methods do the same
 * through executeBytes. getStream leaves the response open until release is called.
 */
package com.ibm.rational.rit.rtcpclient.http;

import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Locale;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.AbstractHttpEntity;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * The HTTP connection to one server: its base address, TLS settings and the session token that is
 * sent with each request ({@code Authorization: X-Jazz-Session <token>}). Paths are resolved
 * against the base address; a status the {@link ResponseStrategy} does not accept is thrown as a
 * {@link VieHttpException} with the server's message and {@code X-GH-SubStatus}.
 */
public class RTCPHttpClient implements AutoCloseable {

	/** Decides which statuses count as success. */
	public static class ResponseStrategy {

		/** Accepts 200, 201, 202 and 204. */
		public void checkResponseSuccess(CloseableHttpResponse r) throws VieHttpException {
			// Every other code is thrown, including redirects the client did not follow.
			switch (r.getCode()) {
			case HttpStatus.SC_OK:
			case HttpStatus.SC_CREATED:
			case HttpStatus.SC_ACCEPTED:
			case HttpStatus.SC_NO_CONTENT:
				return;
			default:
				throw new VieHttpException(getErrorMessage(r), r.getCode(), getSubStatus(r));
			}
		}

		/** The body of a text/plain error, else "status : reason". */
		protected static String getErrorMessage(CloseableHttpResponse r) {
			String message = "No error message available";
			if (r.getReasonPhrase() != null && !r.getReasonPhrase().isEmpty()) {
				// For example 404 with reason "Not Found" gives "404 : Not Found"; a non-blank
				// text/plain body replaces it below.
				message = r.getCode() + " : " + r.getReasonPhrase();
			}
			final HttpEntity entity = r.getEntity();
			// startsWith also matches a type with parameters, such as "text/plain; charset=UTF-8".
			if (entity != null && entity.getContentType() != null && entity.getContentType().startsWith("text/plain")) {
				try {
					final String body = EntityUtils.toString(entity);
					if (body != null && !body.trim().isEmpty()) {
						message = body;
					}
				} catch (IOException | ParseException e) {
					// the status line stands as the message
				}
			}
			return message;
		}

		protected static String getSubStatus(HttpResponse r) {
			final Header h = r.getFirstHeader("X-GH-SubStatus");
			// An empty header value counts as absent.
			return h == null || h.getValue().isEmpty() ? null : h.getValue();
		}
	}

	/**
	 * One instance serves every request, as the strategy holds no state.
	 */
	public static final ResponseStrategy DEFAULT_STRATEGY = new ResponseStrategy();

	private final URI base;
	private final CloseableHttpClient client;
	/**
	 * Volatile, so a token set on one thread is seen by requests made on others.
	 */
	private volatile String accessToken;

	public RTCPHttpClient(String baseUrl, RTCPSSLConfiguration sslConfiguration) {
		this.base = URI.create(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
		final PoolingHttpClientConnectionManagerBuilder cm = PoolingHttpClientConnectionManagerBuilder.create();
		// Without a configuration, the connection manager keeps its default TLS socket factory.
		if (sslConfiguration != null) {
			cm.setSSLSocketFactory(new SSLConnectionSocketFactory(sslConfiguration.getSSLContext(),
					sslConfiguration.getHostnameVerifier()));
		}
		this.client = HttpClients.custom().useSystemProperties().setConnectionManager(cm.build()).build();
	}

	public URI getBaseURI() {
		return base;
	}

	/** The session token sent where a call gives none. */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/** @return the address of a path relative to the base (an absolute address is kept) */
	public String resolve(String path) {
		return base.resolve(path).toString();
	}

	public String get(String url, Map<String, String> headers) throws IOException, VieHttpException, ParseException {
		// Passes a null token, so the token stored by setAccessToken is sent.
		return execute(new HttpGet(resolve(url)), headers, null, DEFAULT_STRATEGY);
	}

	public String get(String url, Map<String, String> headers, String token) throws IOException, VieHttpException, ParseException {
		return execute(new HttpGet(resolve(url)), headers, token, DEFAULT_STRATEGY);
	}

	/**
	 * @return the body as a stream, to be given back through {@link #release(InputStream)}
	 */
	public InputStream getStream(String url, Map<String, String> headers, String token) throws IOException, VieHttpException {
		final HttpGet get = new HttpGet(resolve(url));
		setHeaders(get, headers, token);
		final CloseableHttpResponse r = client.execute(get);
		try {
			DEFAULT_STRATEGY.checkResponseSuccess(r);
		} catch (VieHttpException e) {
			// The rejected response is closed before rethrowing, so its pooled connection is not
			// held.
			r.close();
			throw e;
		}
		// With no entity, such as after a 204, the response is closed at once and an empty stream
		// is returned.
		if (r.getEntity() == null) {
			r.close();
			return new ByteArrayInputStream(new byte[0]);
		}
		// The response stays open; closing this stream through release frees its connection.
		return r.getEntity().getContent();
	}

	/** Closes a stream from {@link #getStream}, and so its connection; null is ignored. */
	public static void release(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// the connection is dropped either way
			}
		}
	}

	public String post(String url, String body, ContentType type, Map<String, String> headers, String token,
			ResponseStrategy strategy) throws IOException, VieHttpException, ParseException {
		final HttpPost post = new HttpPost(resolve(url));
		// Uses the charset named by the content type, or UTF-8 where it names none.
		post.setEntity(new ByteArrayEntity(body.getBytes(type.getCharset() == null ? java.nio.charset.StandardCharsets.UTF_8 : type.getCharset()), type));
		return execute(post, headers, token, strategy);
	}

	public String post(String url, final StreamedBody body, Map<String, String> headers, String token)
			throws IOException, VieHttpException, ParseException {
		final HttpPost post = new HttpPost(resolve(url));
		// The entity is marked chunked with length -1. The body is written straight from the
		// StreamedBody each time the client sends it, and isRepeatable lets the client send it
		// again.
		post.setEntity(new AbstractHttpEntity(body.getContentType(), null, true) {
			@Override
			public InputStream getContent() {
				throw new UnsupportedOperationException("A streamed body can only be written");
			}

			@Override
			public void writeTo(OutputStream out) throws IOException {
				body.writeTo(out);
			}

			@Override
			public boolean isStreaming() {
				return false;
			}

			@Override
			public boolean isRepeatable() {
				return true;
			}

			@Override
			public long getContentLength() {
				return -1;
			}

			@Override
			public void close() {
			}
		});
		return execute(post, headers, token, DEFAULT_STRATEGY);
	}

	public String put(String url, String body, ContentType type, Map<String, String> headers, String token)
			throws IOException, VieHttpException, ParseException {
		final HttpPut put = new HttpPut(resolve(url));
		// Encodes the body as UTF-8, whatever charset the type names.
		put.setEntity(new ByteArrayEntity(body.getBytes(java.nio.charset.StandardCharsets.UTF_8), type));
		return execute(put, headers, token, DEFAULT_STRATEGY);
	}

	public String delete(String url, Map<String, String> headers, String token) throws IOException, VieHttpException, ParseException {
		return execute(new HttpDelete(resolve(url)), headers, token, DEFAULT_STRATEGY);
	}

	/** Sends bytes (a protobuf message) and answers the body's bytes, or null where there is none. */
	public byte[] postBytes(String url, byte[] body, ContentType type, Map<String, String> headers, String token)
			throws IOException, VieHttpException {
		final HttpPost post = new HttpPost(resolve(url));
		post.setEntity(new ByteArrayEntity(body, type));
		return executeBytes(post, headers, token);
	}

	public byte[] getBytes(String url, Map<String, String> headers, String token) throws IOException, VieHttpException {
		return executeBytes(new HttpGet(resolve(url)), headers, token);
	}

	private byte[] executeBytes(HttpUriRequestBase method, Map<String, String> headers, String token)
			throws IOException, VieHttpException {
		setHeaders(method, headers, token);
		try (CloseableHttpResponse r = client.execute(method)) {
			DEFAULT_STRATEGY.checkResponseSuccess(r);
			// Null where the answer has no body; otherwise the body is read in full before the
			// response is closed.
			return r.getEntity() == null ? null : EntityUtils.toByteArray(r.getEntity());
		}
	}

	private String execute(HttpUriRequestBase method, Map<String, String> headers, String token, ResponseStrategy strategy)
			throws IOException, VieHttpException, ParseException {
		setHeaders(method, headers, token);
		try (CloseableHttpResponse r = client.execute(method)) {
			strategy.checkResponseSuccess(r);
			return r.getEntity() == null ? null : EntityUtils.toString(r.getEntity());
		}
	}

	private void setHeaders(HttpUriRequestBase method, Map<String, String> headers, String token) {
		// A token passed to the call wins over the stored one; with neither, no Authorization
		// header is sent.
		final String t = token != null ? token : accessToken;
		if (t != null) {
			method.addHeader("Authorization", "X-Jazz-Session " + t);
		}
		// Takes the JVM's default locale, e.g. "en-US".
		method.addHeader("Accept-Language", Locale.getDefault().toLanguageTag());
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				// With a session token, a caller's Authorization header is added beside it, so
				// both go out; AuthServiceClient sends Basic credentials this way. Other headers,
				// and Authorization without a token, replace any header of the same name.
				if (t != null && "Authorization".equalsIgnoreCase(h.getKey())) {
					method.addHeader(h.getKey(), h.getValue());
				} else {
					method.setHeader(h.getKey(), h.getValue());
				}
			}
		}
	}

	@Override
	public void close() {
		try {
			// A failure while closing is ignored.
			client.close();
		} catch (IOException e) {
			// nothing is left to release
		}
	}
}
