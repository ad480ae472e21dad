/*
 * Wraps a single OkHttp client, configured from the supplied SSL settings, and uses it both for
 * blocking HTTP requests and for server-sent event streams. The constructor builds the client
 * once. execute runs each request on the calling thread. createEventSource gives the same client
 * to an EventSource, so streams share its connection pool, dispatcher and timeouts. LoggerAdapter
 * routes event-source logging into java.util.logging, and RequestAuthorizer adds an Authorization
 * header to each stream request. close releases the pool and the dispatcher's executor.
 */
package com.talnoro.ghTester.project.automationserver;

import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;
import com.launchdarkly.eventsource.EventHandler;
import com.launchdarkly.eventsource.EventSource;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

public class OkHttpAutomationServerConnection implements AutomationServerConnection {

    /**
     * The dispatcher caps only asynchronously enqueued calls, so the blocking calls made by
     * execute are not counted against these limits. Because both values are 20, a single host may
     * use the whole budget.
     */
    private static final int MAX_REQUESTS_PER_ROUTE = 20;
    private static final int MAX_REQUESTS = 20;
    private static final long KEEP_ALIVE_MILLIES = 120_000;
    private static final int MIX_IDLE_CONNECTIONS = 20;

    private final OkHttpClient client;

    public OkHttpAutomationServerConnection(final RTCPSSLConfiguration sslConfig) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Use the socket factory and trust manager from the supplied SSL configuration
        builder.sslSocketFactory(sslConfig.getSSLContext().getSocketFactory(), sslConfig.getTrustManager());

        final Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(MAX_REQUESTS);
        dispatcher.setMaxRequestsPerHost(MAX_REQUESTS_PER_ROUTE);
        builder.dispatcher(dispatcher);

        // Keeps up to 20 idle connections, and each one is evicted once it has been idle for
        // 120,000 ms (two minutes).
        builder.connectionPool(new ConnectionPool(MIX_IDLE_CONNECTIONS, KEEP_ALIVE_MILLIES, TimeUnit.MILLISECONDS));
        builder.hostnameVerifier(sslConfig.getHostnameVerifier());

        builder.readTimeout(1, TimeUnit.MINUTES);
        builder.connectTimeout(1, TimeUnit.MINUTES);

        client = builder.build();
    }

    @Override
    public Response execute(final Request request) throws IOException {
        // The call blocks until the response headers arrive. The caller owns the returned Response
        // and must close it to return the connection to the pool.
        return client.newCall(request).execute();
    }

    @Override
    public void close() {
        // Evicts idle connections and stops the dispatcher's threads. The builder never sets a
        // cache, so cache() is null here; an IOException could only come from closing a cache, and
        // it is logged rather than thrown.
        try {
            client.connectionPool().evictAll();
            client.dispatcher().executorService().shutdown();

            if (client.cache() != null) {
                client.cache().close();
            }

        } catch (final IOException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, null, e);
        }
    }

    @Override
    public EventSource createEventSource(final URI uri, final EventHandler handler, final AutomationServerHttpsClient.TokenSupplier accessToken) {
        // The returned source is built but not started here, so the caller must start it. Passing
        // the shared client means stream connections draw from the same pool.
        return new EventSource.Builder(handler, uri)
                .logger(new LoggerAdapter())
                .requestTransformer(new RequestAuthorizer(accessToken))
                .client(client)
                .build();
    }

    private final static class LoggerAdapter implements com.launchdarkly.eventsource.Logger {

        @Override
        public void warn(final String message) {
            Logger.getLogger(OkHttpAutomationServerConnection.class.getName()).warning(message);
        }

        @Override
        public void info(final String message) {
            Logger.getLogger(OkHttpAutomationServerConnection.class.getName()).info(message);
        }

        @Override
        public void error(final String message) {
            Logger.getLogger(OkHttpAutomationServerConnection.class.getName()).severe(message);
        }

        @Override
        public void debug(final String message, final Object param1, final Object param2) {
            // The message is supplied lazily, so placeholders are substituted only when FINE
            // logging is enabled.
            Logger.getLogger(OkHttpAutomationServerConnection.class.getName()).fine(() -> formatDebugString(message, param1, param2));
        }

        @Override
        public void debug(final String format, final Object param) {
            Logger.getLogger(OkHttpAutomationServerConnection.class.getName()).fine(() -> StringUtils.replaceOnce(format, "{}", String.valueOf(param)));
        }

        private String formatDebugString(final String message, final Object param1, final Object param2) {
            // Placeholders are filled left to right. For example, "got {} of {}" with 3 and 5
            // becomes "got 3 of 5". Parameters beyond the available "{}" markers are dropped, and
            // null becomes "null".
            String logMessage = StringUtils.replaceOnce(message, "{}", String.valueOf(param1));
            logMessage = StringUtils.replaceOnce(logMessage, "{}", String.valueOf(param2));
            return logMessage;
        }
    }

    private final static class RequestAuthorizer implements EventSource.RequestTransformer {
        private final AutomationServerHttpsClient.TokenSupplier accessToken;

        private RequestAuthorizer(final AutomationServerHttpsClient.TokenSupplier accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        public Request transformRequest(final Request request) {
            // The token is fetched on every request, so each reconnect carries the supplier's
            // current value. If fetching it fails, the request is sent unchanged, without the
            // header, after logging a warning.
            try {
                return request.newBuilder()
                        .header("Authorization", accessToken.getToken())
                        .build();
            } catch (final IOException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, null, e);
                return request;
            }
        }
    }
}
