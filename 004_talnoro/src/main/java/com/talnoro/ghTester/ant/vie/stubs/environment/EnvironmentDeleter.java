/*
 * Deletes a named environment on the server and reports the outcome as an ExitCode, printing
 * messages to standard output. delete first looks up a reference to the environment, then sends
 * the delete through EnvironmentService with the stored DeleteEnvironmentParameters. Unless async
 * was requested, it passes a SynchronousDeleteHandler, so an HTTP 202 reply is followed by polling
 * until the environment is gone or no longer pending delete. Each server status that delete
 * recognises maps to its own code, and connection failures map to SERVER_CONNECTION_ERROR.
 */
package com.talnoro.ghTester.ant.vie.stubs.environment;

import com.talnoro.ghTester.ant.vie.HttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.HttpResponse;
import org.apache.hc.core5.http.ParseException;
import org.xml.sax.SAXException;

public class EnvironmentDeleter {
    /**
     * An inner class, so the handler can reach the enclosing deleter's service and environmentName
     * while it polls.
     */
    private final class SynchronousDeleteHandler implements HttpClient.HttpClientResponseHandler {

        private static final long POLLING_INTERVAL_MILLIES = 5000;

        @Override
        public boolean accepts(final int statusCode) {
            // Only status 202 is claimed by this handler.
            if (statusCode == HttpURLConnection.HTTP_ACCEPTED) {
                return true;
            }

            return false;
        }

        @Override
        public void handle(final HttpResponse response) throws IOException, VieHttpException, HttpClient.ResponseHandlerException {
            // HTTP_ACCEPTED(202) means the delete was accepted but runs asynchronously on the server,
            // so poll the environment until the delete is no longer pending.
            while (true) {
                // The loop ends only when a located environment is no longer pending delete or
                // when the lookup gets 404. Other failures leave the loop: IOExceptions as they
                // are, and everything else wrapped in ResponseHandlerException.
                try {
                    final EnvironmentDefinition environment = service.locateEnvironment(environmentName);
                    if (!environment.isDeletePending()) {
                        break;
                    }
                } catch (final VieHttpException e) {
                    // HTTP_NOT_FOUND(404) here indicates that the environment has been deleted
                    if (e.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
                        break;
                    }

                    throw new HttpClient.ResponseHandlerException(e);
                } catch (final IOException e) {
                    // IOException is rethrown unwrapped, so delete reports it as a connection
                    // error, not a server error.
                    throw e;
                } catch (final Exception e) {
                    throw new HttpClient.ResponseHandlerException(e);
                }
                
                try {
                    // Waits five seconds between checks, with no overall limit on how long polling
                    // lasts.
                    Thread.sleep(POLLING_INTERVAL_MILLIES);
                } catch (final InterruptedException e) {
                    // Thread.interrupted() clears the interrupt flag, so an interrupt only cuts
                    // the current wait short and polling goes on.
                    Thread.interrupted();
                }
            }
        }
    }

    private static final PrintStream OUT = System.out;

    // These parameters are retained on construction.
    private final String environmentName;
    private final String username;
    private final EnvironmentService service;
    private final DeleteEnvironmentParameters deleteParams;
    private final boolean async;

    public EnvironmentDeleter(final String serverURL, final String domain, final String environment, final String username,
            final VieHttpClient.SecurityToken securityToken, final DeleteEnvironmentParameters deleteParams, final Boolean async) throws URISyntaxException {
        this(serverURL, domain, environment, username, new VieHttpClient(securityToken), deleteParams, async);
    }

    public EnvironmentDeleter(final String serverURL, final String domain, final String environment, final String username,
            final HttpClient client, final DeleteEnvironmentParameters deleteParams, final Boolean async) throws URISyntaxException {
        this.environmentName = environment;
        this.username = username;
        // A null async counts as false, so by default the delete waits for completion.
        this.async = (async == null ? false : async.booleanValue());

        service = new EnvironmentService(serverURL, domain, client);
        this.deleteParams = deleteParams;
    }

    public ExitCode delete() throws URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException {
        try {
            // username is optional; when given it is printed and also passed with the delete
            // request.
            if (username != null) {
                OUT.println("Using username: " + username);
            }

            final EnvironmentReferenceDefinition environment;
            try {
                // A 412 here means the domain could not be found, while a null result means no
                // environment of that name was found.
                environment = service.locateEnvironmentReference(environmentName);
            } catch (final VieHttpException e) {
                if (e.getStatus() == 412) {
                    OUT.println("Unable to find the domain, check supplied parameters.");
                    OUT.println(e.getMessage());
                    return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
                }

                OUT.println(e.getMessage());
                return ExitCode.UNRECOGNISED_SERVER_ERROR;
            }

            if (environment == null) {
                OUT.println("Unable to find the environment, check supplied parameters.");
                return ExitCode.TARGET_NOT_FOUND;
            }

            try {
                HttpClient.HttpClientResponseHandler handler = null;

                // In async mode no handler is passed, so nothing polls after a 202.
                if (!async) {
                     handler = new SynchronousDeleteHandler();
                }

                service.deleteEnvironment(environment, username, deleteParams, handler);
            } catch (final HttpClient.ResponseHandlerException e) {
                OUT.println(e.getMessage());
                return ExitCode.UNRECOGNISED_SERVER_ERROR;
            } catch (final VieHttpException e) {
                // Status mapping: 404 gives TARGET_NOT_FOUND, 412 DOMAIN_OR_ENV_NOT_FOUND, 423
                // ENVIRONMENT_LOCKED, 405 and 420 ACTION_FAILED, and any other status
                // UNRECOGNISED_SERVER_ERROR.
                if (e.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
                    OUT.println("Unable to find the environment, check supplied parameters.");
                    OUT.println(e.getMessage());
                    return ExitCode.TARGET_NOT_FOUND;
                }

                if (e.getStatus() == HttpURLConnection.HTTP_PRECON_FAILED) {
                    OUT.println("Unable to find the domain, check supplied parameters.");
                    OUT.println(e.getMessage());
                    return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
                }

                if (e.getStatus() == 423) {
                    OUT.println("Environment is locked. Specify correct username or unlock environment.");
                    OUT.println(e.getMessage());
                    return ExitCode.ENVIRONMENT_LOCKED;
                }

                if (e.getStatus() == HttpURLConnection.HTTP_BAD_METHOD) {
                    OUT.println("This environment cannot be deleted.");
                    OUT.println(e.getMessage());
                    return ExitCode.ACTION_FAILED;
                }

                if (e.getStatus() == 420) {
                    OUT.println("This environment cannot be deleted at this time. Is it in use?");
                    OUT.println(e.getMessage());
                    return ExitCode.ACTION_FAILED;
                }

                OUT.println(e.getMessage());
                return ExitCode.UNRECOGNISED_SERVER_ERROR;
            }
        } catch (final IOException e) {
            OUT.println("Could not connect to the server.");
            OUT.println(e.getMessage());
            return ExitCode.SERVER_CONNECTION_ERROR;
        }

        return ExitCode.SUCCESS;
    }
}
