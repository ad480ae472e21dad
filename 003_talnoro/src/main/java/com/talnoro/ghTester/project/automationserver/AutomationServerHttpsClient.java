/*
 * Sends authorized requests to an automation server, attaching an OAuth access token obtained by
 * posting to the access-token endpoint with parameters from the offline-token supplier. If a reply
 * is 403, 302 or 406, or its content type does not match the Accept header, the cached token is
 * cleared and the request is resent exactly once. An IOException from a send is stored and
 * rethrown for 30 seconds without further network calls. A send whose first execute returns lifts
 * that block. Event-source streams share the same cached token through EventSourceManager.
 */
package com.talnoro.ghTester.project.automationserver;

import com.talnoro.ghTester.project.automationserver.events.EventSourceManager;
import com.talnoro.oauth.OAuthAccessToken;
import com.talnoro.oauth.RefreshTokenParameters;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

public class AutomationServerHttpsClient {
    private final AutomationServerConnection connection;
    private final URI base;
    private final RefreshTokenParameters refreshParameters;

    /**
     * Remembers the last send failure and when it happened; the fields are volatile so that a
     * failure recorded by one thread is seen by senders on other threads.
     */
    private static class RequestBlocker {
        private volatile long timestamp = -1;
        private volatile IOException exception = null;
        /**
         * 30000 ms: a failure recorded at t=100000 blocks sends until t=130000.
         */
        private static final long DELAY_BEFORE_RETRTY = 30000L;

        public void setException(IOException exception) {
            timestamp = System.currentTimeMillis();
            this.exception = exception;
        }

        public void clear() {
            timestamp = -1;
            exception = null;
        }

        /**
         * While clear, timestamp is -1, so nothing is thrown; after a failure at time T, a call at
         * T+10000 rethrows the stored exception and a call at T+30000 goes ahead.
         */
        public void assertShouldExecute() throws IOException {
            if (timestamp > 0 && System.currentTimeMillis() - timestamp < DELAY_BEFORE_RETRTY) {
                throw exception;
            }
        }
    }

    public interface TokenSupplier {
        String getToken() throws IOException;
    }

    /**
     * Token cache used by sendRequest and by the event-source manager; sendRequest clears it
     * before its single retry.
     */
    private final OAuthAccessToken accessToken = new OAuthAccessToken();
    private final RequestBlocker requestBlocker = new RequestBlocker();
    private final EventSourceManager eventSourceManager;

    /**
     * A client for the server at the given URL; without a port, the scheme's default is used.
     */
    public AutomationServerHttpsClient(AutomationServerConnection connection, String url,
            Supplier<String> offlineTokenSupplier) throws URISyntaxException {
        // Only the host and the port are taken from the URL; the other constructor builds base
        // with the https scheme.
        this(connection, new URI(url).getHost(), defaultPort(new URI(url)), offlineTokenSupplier);
    }

    /**
     * An explicit port wins; otherwise the port is 80 for an http URL and 443 for any other
     * scheme, including a missing one.
     */
    private static int defaultPort(URI uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        return "http".equalsIgnoreCase(uri.getScheme()) ? 80 : 443;
    }

    public AutomationServerHttpsClient(AutomationServerConnection connection, String host, int port,
            Supplier<String> offlineTokenSupplier)
                    throws URISyntaxException {
        // The host is IDN-encoded, and the path "/" makes base a root, so resolving rest/tokens/
        // against it gives /rest/tokens/ on that host and port.
        this.base = new URI("https", null, IDNUtils.encodeHost(host), port, "/", null, null);
        // The offline token is read from the supplier each time refresh parameters are needed, not
        // once here.
        this.refreshParameters = () -> offlineTokenSupplier.get();
        this.connection = connection;
        // Event sources draw their tokens from the same cached accessToken, with error logging
        // turned on.
        this.eventSourceManager = new EventSourceManager(connection, () -> getAccessToken(accessToken, false));
    }

    public Response sendRequest(Request request) throws IOException {
        return sendRequest(request, false);
    }
    
    public Response sendRequest(Request request, boolean suppressErrorLogging) throws IOException {
        // During the block window this fails fast with the stored exception, before any token
        // lookup or network call.
        requestBlocker.assertShouldExecute();
        try {
            Response response = connection.execute(authorizeRequest(request, suppressErrorLogging));
            try {
                int statusCode = response.code();
                // A 403, 302 or 406, or a body type that does not match Accept, is treated as a
                // rejected token: the first response is closed, the cache is cleared and the
                // request is resent once, and the retry's response is returned whatever its
                // status.
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN || statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                        || statusCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE || isUnexpectedResponseContent(request, response)) {
                    response.close();
                    accessToken.clear();
                    return connection.execute(authorizeRequest(request, suppressErrorLogging));
                }
                return response;
            } finally {
                // This runs after either return and before the catch below, so a retry that throws
                // still ends with its failure recorded.
                requestBlocker.clear();
            }
        } catch (IOException ioe) {
            // Recording the failure makes sends in the next 30 seconds rethrow it; the exception
            // then goes on to the caller.
            requestBlocker.setException(ioe);
            throw ioe;
        }
    }

    /**
     * Without an Accept header nothing is unexpected; with one, a missing content type is unless
     * the response is successful, as a no-content reply to a create or delete call is. The
     * match is a case-insensitive substring test, so "application/json; charset=utf-8" matches
     * "application/json".
     */
    private boolean isUnexpectedResponseContent(Request request, Response response) {
        String requestedContentType = request.header("Accept");
        MediaType responseContentType = response.body().contentType();
        if (requestedContentType == null) {
            return false;
        }
        if (responseContentType == null) {
            return !response.isSuccessful();
        }
        // True if the response content type does not contain the requested one
        return !responseContentType.toString().toLowerCase().contains(requestedContentType.toLowerCase());
    }

    /**
     * Sets, or replaces, the Authorization header with the cached token value; if the token lookup
     * raises GHException, the value is an empty string.
     */
    private Request authorizeRequest(Request request, boolean suppressErrorLogging) throws IOException {
        return new Request.Builder(request)
                .header("Authorization", getAccessToken(accessToken, suppressErrorLogging))
                .build();
    }

    public URI getBaseUri() {
        return base;
    }

    public void test() throws IOException {
        checkGetAccessToken();
    }

    public Runnable createEventSource(String sseEndpoint, EventSourceManager.Handler handler) {
        return eventSourceManager.getEventSource(base.resolve(sseEndpoint), handler);
    }

    /** Test that we can obtain an access token by requesting the base URI */
    public void checkGetAccessToken() throws IOException {
        // An unauthorized HEAD to the base URI checks that the server is reachable; a new
        // OAuthAccessToken then makes the token check independent of the cached token, which is
        // neither read nor changed.
        Request request = new Request.Builder().url(base.toURL()).head().build();
        try (Response response = connection.execute(request)) {
            if (!response.isSuccessful()) {
                throw new IOException("Response from server was: " + response.message());
            }
            if (StringUtils.isBlank(getAccessToken(new OAuthAccessToken(), false))) {
                throw new IOException("Could not obtain access token");
            }
        }
    }

    public void close() {
        connection.close();
        eventSourceManager.close();
    }

    /**
     * A GHException from the token code becomes an empty string instead of an exception, so
     * callers send an empty Authorization value; the warning is logged unless the caller
     * suppresses it.
     */
    private String getAccessToken(OAuthAccessToken token, boolean suppressErrorLogging) throws IOException {
        try {
            return token.getToken(this::refreshAccessToken, refreshParameters);
        } catch (GHException ghe) {
            if (!suppressErrorLogging) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ghe);
            }
            return "";
        }
    }

    /**
     * Serves as the refresh callback for OAuthAccessToken: it posts the prepared headers and body
     * to the access-token endpoint and returns the raw response body. A non-2xx reply becomes a
     * GHException, which getAccessToken turns into an empty token.
     */
    private String refreshAccessToken(Map<String, String> headers, byte[] body) throws IOException, GHException {
        URL url = base.resolve(ApiUris.ACCESS_TOKEN).toURL();
        Request request = new Request.Builder().url(url).headers(Headers.of(headers))
                .post(RequestBody.create(body)).build();
        try (Response response = connection.execute(request)) {
            if (!response.isSuccessful()) {
                throw new GHException(
                        "Failed to refesh access token from " + url + " : " + response.code() + " " + response.message());
            }
            // The body is read in full before try-with-resources closes the response.
            return response.body().string();
        }
    }
}
