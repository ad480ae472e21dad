/*
 * Creates a new environment on the server from a named base environment and reports the outcome as
 * an ExitCode, printing messages to standard output. The constructor builds an EnvironmentService
 * over a VieHttpClient that carries the given token. create sends a definition holding only the
 * base name and the description, and maps server and connection failures to codes. On success it
 * stores the name the server assigned, which getNewEnvironmentName returns afterwards.
 */
package com.talnoro.ghTester.ant.vie.stubs.environment;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.ParseException;
import org.xml.sax.SAXException;

public class EnvironmentCreator {
    private static final PrintStream OUT = System.out;
    private final String baseEnvironmentName;
    private final String description;
    private String newEnvironmentName;
    private final EnvironmentService service;

    public EnvironmentCreator(final String serverURL, final String domain,
            final String baseEnvironmentName, final String description, final VieHttpClient.SecurityToken securityToken) throws URISyntaxException {
        this.baseEnvironmentName = baseEnvironmentName;
        this.description = description;

        service = new EnvironmentService(serverURL, domain, new VieHttpClient(securityToken));
    }

    public ExitCode create() throws URISyntaxException, ParserConfigurationException, SAXException,
            TransformerException, ParseException {
        // The outer try turns any IOException from the service call into SERVER_CONNECTION_ERROR,
        // while errors that the server reports are handled by the inner catch.
        try {
            // Create the definition of the environment to pass to the server
            final EnvironmentDefinition input = new EnvironmentDefinition(null, null, baseEnvironmentName, null,
                    description, null, false, null, false);

            // Create the environment
            final EnvironmentDefinition createdEnvironment;
            try {
                createdEnvironment = service.createEnvironment(input);
            } catch (final VieHttpException e) {
                // Status 412 (precondition failed) is read as the base environment not being
                // found; any other server status becomes UNRECOGNISED_SERVER_ERROR.
                if (e.getStatus() == 412) {
                    OUT.println("Unable to find the base environment on the server, check supplied parameters.");
                    OUT.println(e.getMessage());
                    return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
                }

                OUT.println(e.getMessage());
                return ExitCode.UNRECOGNISED_SERVER_ERROR;
            }

            // A null result from createEnvironment is reported as ACTION_ERROR, and
            // newEnvironmentName stays unset.
            if (createdEnvironment == null) {
                OUT.println("Unable to create the environment on the server, check supplied parameters.");
                return ExitCode.ACTION_ERROR;
            }

            newEnvironmentName = createdEnvironment.getName();
        } catch (final IOException e) {
            OUT.println("Could not connect to the server.");
            OUT.println(e.getMessage());
            return ExitCode.SERVER_CONNECTION_ERROR;
        }

        return ExitCode.SUCCESS;
    }

    /**
     * Returns null until create has succeeded.
     */
    public String getNewEnvironmentName() {
        return newEnvironmentName;
    }
}
