package com.talnoro.ghTester.resources.perfprofile.tivoli;

import com.talnoro.ghTester.resources.perfprofile.HttpClientException;
import com.talnoro.ssl.SSLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Provider;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Client for GET and DELETE requests that follows 302, 303 and 307 redirects by hand and treats
 * only 200 and 201 as success.
 */
public class TivoliHttpClientImpl implements TivoliHttpClient {
    private static final Logger logger = Logger.getLogger(TivoliHttpClientImpl.class.getName());

    private static final String REDIRECTION_HEADER = "Location";

    private final HttpClient client;
    private final HttpMethodRetryHandler handler;
    /**
     * Left empty, so each request's host and port come from the method's own absolute URI.
     */
    private final HostConfiguration hostConfig = new HostConfiguration();

    /**
     * Constructor initiates {@link HttpClient} object with the
     * retry handler and a {@link MultiThreadedHttpConnectionManager}
     * with some default configuration.
     */
    public TivoliHttpClientImpl(URL baseURL, String username, String password) {
        client = new HttpClient();
        // A pooled manager lets one client serve several threads at once.
        client.setHttpConnectionManager(new MultiThreadedHttpConnectionManager());

        // The following propery to allow infinite circular redirects allows us
        // to execute the same method multiple times. The apache httpclient checks
        // for isRedirectAllowed() on the httpMethod in question. If the muthod reports
        // true for this check, then a  circular redirect exception will be thrown.
        // So we must allow circular redirects.
        client.getParams().setParameter(HttpClientParams.ALLOW_CIRCULAR_REDIRECTS, true);

        // set the connection timeout and the connection manager timeout in milliseconds.
        // 60 secs and 30 seconds respectively
        client.getHttpConnectionManager().getParams().setConnectionTimeout(60000);
        // How long a caller waits for a free pooled connection before failing, separate from the
        // 60 s socket connect timeout.
        client.getParams().setConnectionManagerTimeout(30000);

        // With at most 4 connections per host, a fifth concurrent request waits up to the 30 s
        // pool timeout.
        client.getHttpConnectionManager().getParams().setDefaultMaxConnectionsPerHost(4);

        // never retry a method
        handler = new DefaultHttpMethodRetryHandler(0, false);

        // Basic auth is set up only when both username and password are given; otherwise requests
        // go out without credentials.
        if (username != null && password != null) {
            setClientForBasicAuth(baseURL, username, password);
        }
    }


    private void setClientForBasicAuth(URL baseURL, String username, String password) {
        // A URL with no explicit port gives -1 here, which AuthScope treats as any port on that
        // host; the null realm matches any realm.
        AuthScope authScope = new AuthScope(baseURL.getHost(), baseURL.getPort(), null);
        Credentials credentials = new UsernamePasswordCredentials(username, password);
        client.getState().setCredentials(authScope, credentials);
        // Credentials are sent on the first request instead of waiting for a 401 challenge.
        client.getParams().setAuthenticationPreemptive(true);

    }

    @Override
    public String get(String uri) throws IOException, HttpClientException {
        // The providers stay removed only for this request and are put back in the finally block,
        // even if the request fails.
        Map<Provider, Integer> unwantedProviders = SSLUtils.removeUnwantedProviders();

        GetMethod method = null;
        try {
            uri = escapeURI(uri);

            logger.finest("Performing GET on uri: " + uri);
            method = new GetMethod(uri);

            HttpMethodParams params = method.getParams();
            params.setParameter(HttpMethodParams.RETRY_HANDLER, handler);

            executeMethod(method);

            // The whole body is read before the connection goes back to the pool in the finally
            // block.
            String result = readStringFromStream(method.getResponseBodyAsStream());

            return result;
        } finally {
            SSLUtils.reAddUnwantedProviders(unwantedProviders);

            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * The order matters: escaping "%" first keeps the "%20" added next from becoming "%2520". For
     * example, "a b%" becomes "a%20b%25".
     */
    private String escapeURI(String uri) {
        // Put back some escaping that is already present in the values passed to this method.
        // First of all escape any %'s and then put in the % escape sequence for spaces - i.e. %20.
        uri = uri.replaceAll("%", "%25");
        uri = uri.replaceAll(" ", "%20");
        return uri;
    }

    @Override
    public void delete(String uri) throws IOException, HttpClientException {
        Map<Provider, Integer> unwantedProviders = SSLUtils.removeUnwantedProviders();

        DeleteMethod method = null;
        try {
            uri = escapeURI(uri);

            logger.finest("Performing DELETE on uri: " + uri);

            method = new DeleteMethod(uri);

            HttpMethodParams params = method.getParams();
            params.setParameter(HttpMethodParams.RETRY_HANDLER, handler);
            executeMethod(method);

            // The body is read and discarded so the connection is drained before it is released.
            readStringFromStream(method.getResponseBodyAsStream());
        } finally {
            SSLUtils.reAddUnwantedProviders(unwantedProviders);

            if (method != null) {
                method.releaseConnection();
            }
        }
    }

    /**
     * These are JVM-wide system properties, so they affect every commons-logging user in the
     * process.
     */
    public static void setHTTPDebugEnabled(boolean enable) {
        if (enable) {
            System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
            System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
            System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", "debug");
            System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient", "debug");
        } else {
            System.getProperties().remove("org.apache.commons.logging.Log");
            System.getProperties().remove("org.apache.commons.logging.simplelog.showdatetime");
            System.getProperties().remove("org.apache.commons.logging.simplelog.log.httpclient.wire");
            System.getProperties().remove("org.apache.commons.logging.simplelog.log.org.apache.commons.httpclient");
        }
    }

    public static String readStringFromStream(InputStream stream) throws IOException {
        byte[] line = new byte[8192];

        // collect all bytes first so multi-byte characters split between reads decode correctly
        ByteArrayOutputStream result = new ByteArrayOutputStream();

        int count = stream.read(line);
        while (count > 0) {
            result.write(line, 0, count);
            count = stream.read(line);
        }

        // Always decoded as UTF-8, whatever charset the response declares.
        return result.toString("UTF-8");
    }

    /**
     * Re-executes the same method until it gets 200 or 201. Any other status, including 301,
     * throws HttpClientException with that status.
     */
    private void executeMethod(HttpMethodBase method) throws IOException, HttpException, URIException, HttpClientException {
        boolean success = false;
        method.setDoAuthentication(true);
        while (!success) {
            int status = client.executeMethod(hostConfig, method);

            switch (status) {
                default:
                    throw new HttpClientException(status);

                case HttpStatus.SC_MOVED_TEMPORARILY:
                case HttpStatus.SC_SEE_OTHER:
                case HttpStatus.SC_TEMPORARY_REDIRECT:
                    //must use the URI constructor with "escaped" parameter
                    //set to false, otherwise invalid chars that occur in the
                    //name of a notification job such as the %20 inserted to
                    //replace space cause a URI exception to be thrown.
                    Header[] headers = method.getResponseHeaders(REDIRECTION_HEADER);
                    // A relative Location value is resolved against the method's current URI.
                    method.setURI(new URI(method.getURI(), headers[0].getValue(), false));
                    // Runs the same method object again, which is why circular redirects are
                    // allowed in the constructor.
                    continue;

                case HttpStatus.SC_CREATED:
                case HttpStatus.SC_OK:
                    success = true;
                    break;
            }
        }
    }
}
