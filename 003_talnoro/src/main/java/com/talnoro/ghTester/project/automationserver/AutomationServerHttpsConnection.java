/*
 * Builds a pooled Apache HttpClient for sending requests to an automation server over https only.
 * The socket factory comes from the caller's SSL context and hostname verifier. Requests get
 * one-minute connect and socket timeouts and ignore cookies. Callers obtain an instance through
 * createFor, send requests through execute, and call close once finished.
 */
package com.talnoro.ghTester.project.automationserver;

import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * A Https connection to an AutomationServer
 */
public class AutomationServerHttpsConnection implements AutomationServerConnection {

    private final CloseableHttpClient client;

    /**
     * The constructor is private, so instances are created only through this factory.
     */
    public static AutomationServerConnection createFor(final RTCPSSLConfiguration sslConfig) {
        return new AutomationServerHttpsConnection(sslConfig);
    }

    private AutomationServerHttpsConnection(RTCPSSLConfiguration sslConfig) {
        final SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(
                sslConfig.getSSLContext(), sslConfig.getHostnameVerifier());

        final RegistryBuilder<ConnectionSocketFactory> registry = RegistryBuilder
                .<ConnectionSocketFactory> create();

        // Only the "https" scheme is registered, so the pool has no socket factory for any other
        // scheme.
        registry.register("https", sslConnectionSocketFactory);

        final PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(
                registry.build());

        // The per-route and total limits are both 20, so a single server route may use the whole
        // pool; further concurrent requests wait for a connection to be released.
        connManager.setDefaultMaxPerRoute(20);
        connManager.setMaxTotal(20);

        // One minute is 60,000 ms; the cast to int is needed because RequestConfig takes int
        // timeouts.
        final int connectionTimeout = (int) TimeUnit.MINUTES.toMillis(1);
        final int socketTimeout = (int) TimeUnit.MINUTES.toMillis(1);

        RequestConfig.Builder requestBuilder = RequestConfig.custom();
        requestBuilder = requestBuilder.setConnectTimeout(connectionTimeout);
        requestBuilder = requestBuilder.setSocketTimeout(socketTimeout);
        requestBuilder.setCookieSpec(CookieSpecs.IGNORE_COOKIES);

        // useSystemProperties lets standard JVM properties such as proxy settings apply, but the
        // connection manager set next replaces any socket setup taken from those properties.
        final HttpClientBuilder httpClientBuilder = HttpClients.custom().useSystemProperties();

        httpClientBuilder.setConnectionManager(connManager);

        httpClientBuilder.setDefaultRequestConfig(requestBuilder.build());
        this.client = httpClientBuilder.build();
    }

    @Override
    public CloseableHttpResponse execute(HttpUriRequest method) throws ClientProtocolException, IOException {
        // The caller owns the returned response and must close it so its connection goes back to
        // the pool.
        return client.execute(method);
    }

    @Override
    public void close() {
        // Closing the client shuts down the pooled connections; an IOException is logged at
        // WARNING rather than rethrown, because this close declares no checked exceptions.
        try {
            this.client.close();
        } catch (IOException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, e);
        }
    }

}
