/*
 * Wraps an Apache HttpClient that makes pooled HTTPS-only connections with one-minute timeouts and
 * keeps the cookies servers set in one shared store. Callers get an instance from createFor and
 * send requests through execute. Afterwards they can read the collected cookies through the
 * predicate-based lookups and call close to release the client.
 */
package com.talnoro.ghTester.project.techpreview;

import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class TechPreviewHttpsConnection implements TechPreviewConnection
{
	/**
	 * Built once in the constructor and used by every request.
	 */
	private final CloseableHttpClient client;
	/**
	 * The client is given this same store, so cookies set by any response are visible to the
	 * cookie lookups.
	 */
	private final BasicCookieStore cookieStore;

	public static TechPreviewConnection createFor(RTCPSSLConfiguration sslConfig) {
		return new TechPreviewHttpsConnection(sslConfig);
	}

	private TechPreviewHttpsConnection(RTCPSSLConfiguration sslConfig) {
		cookieStore = new BasicCookieStore();

		final SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(
				sslConfig.getSSLContext(),
				sslConfig.getHostnameVerifier());

		final RegistryBuilder<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create();
		// Only the "https" scheme gets a socket factory, so requests with any other scheme have no
		// factory to connect with.
		registry.register("https", sslConnectionSocketFactory);

		final PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(registry.build());
		// The per-route and total limits are both 20, so a single host can use the whole pool.
		connManager.setDefaultMaxPerRoute(20);
		connManager.setMaxTotal(20);

		// One minute is 60,000 ms, which fits in an int.
		int connectionTimeout = (int) TimeUnit.MINUTES.toMillis(1);
		int socketTimeout = (int) TimeUnit.MINUTES.toMillis(1);

		RequestConfig.Builder requestBuilder = RequestConfig.custom();
		requestBuilder = requestBuilder.setConnectTimeout(connectionTimeout);
		requestBuilder = requestBuilder.setSocketTimeout(socketTimeout);

		HttpClientBuilder clientBuilder = HttpClients.custom().useSystemProperties();
		clientBuilder.setConnectionManager(connManager);
		// This ties the client to the field, so the cookie lookups read what responses stored.
		clientBuilder.setDefaultCookieStore(cookieStore);
		clientBuilder.setDefaultRequestConfig(requestBuilder.build());

		client = clientBuilder.build();
	}

	@Override
	public CloseableHttpResponse execute(final HttpUriRequest method) throws ClientProtocolException, IOException {
		// The response holds a pooled connection, so the caller must close it to return that
		// connection to the pool.
		return client.execute(method);
	}

	@Override
	public Stream<Cookie> getMatchingCookies(final Predicate<Cookie> p) {
		return cookieStore.getCookies().stream().filter(p);
	}

	@Override
	public Optional<Cookie> getFirstMatchingCookie(final Predicate<Cookie> p) {
		// The first match comes in the store's list order; the result is empty when no cookie
		// matches.
		return getMatchingCookies(p).findFirst();
	}

	@Override
	public void close() {
		try
		{
			client.close();
		}
		catch (final IOException e)
		{
			// A failure to close is logged and not rethrown, so close never propagates an
			// IOException.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
		}
	}
}
