/*
 * Releases the lock on one named environment on behalf of a user and reports the outcome as an
 * ExitCode, printing messages to standard output. It locates the environment and stops with
 * SUCCESS if the environment is not locked. Otherwise it reads the lock details to learn the
 * lock's href, then deletes that lock as the given user. An IOException from any of these steps
 * becomes SERVER_CONNECTION_ERROR; the other declared exceptions propagate to the caller.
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

public class EnvironmentUnLocker {

    private static final PrintStream OUT = System.out;
    /**
     * A refusal because the user does not hold the lock is reported as UNAUTHORISED.
     */
    private static final ExitCode UNABLE_TO_UNLOCK = ExitCode.UNAUTHORISED;

    private final String username;

    private final String environment;

    private final EnvironmentService service;

    public EnvironmentUnLocker(String url, String domain, String environment, String username, VieHttpClient.SecurityToken securityToken) throws URISyntaxException {
        this.environment = environment;
        this.username = username;
        // Each unlocker builds its own client from the security token it is given.
        this.service = new EnvironmentService(url, domain, new VieHttpClient(securityToken));
    }

    public ExitCode unlock() throws URISyntaxException, ParserConfigurationException, SAXException, TransformerException, ParseException {

        try {
            // get the environment
            EnvironmentDefinition env;
            try {
                env = service.locateEnvironment(environment);
            } catch (VieHttpException e) {
                OUT.println("Unable to find the domain, check supplied parameters.");
                OUT.println(e.getMessage());
                return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
            }
            // Null means the server returned no reference for this environment name.
            if (env == null) {
                OUT.println("Unable to find the environment, check supplied parameters.");
                return ExitCode.ACTION_ERROR;
            }

            // An environment that is already unlocked counts as success, and no further request is
            // made.
            if (!env.isLocked()) {
                return ExitCode.SUCCESS;
            }

            EnvironmentLockDefinition existingLockDetails;
            try {
                existingLockDetails = service.getLockDetails(env);
            } catch (VieHttpException e) {
                OUT.println(e.getMessage());
                return ExitCode.UNRECOGNISED_SERVER_ERROR;
            }

            // Only the user and the lock href are filled in, because removeLock reads nothing
            // else.
            EnvironmentLockDefinition deleteDetails = new EnvironmentLockDefinition(username, null, null, null,
                    existingLockDetails.getHRef());

            // Status mapping: 403 gives UNAUTHORISED, 404 gives SUCCESS because the lock is
            // already gone, 412 gives DOMAIN_OR_ENV_NOT_FOUND, and any other status gives
            // UNRECOGNISED_SERVER_ERROR.
            try {
                service.removeLock(deleteDetails);
            } catch (VieHttpException e) {
                // forbidden means user does not own the lock
                if (e.getStatus() == 403) {
                    OUT.println("Unable to unlock as the supplied user does not own the lock");
                    return UNABLE_TO_UNLOCK;
                } else if(e.getStatus() == 404) {
                	//lock doesn't exist
                	return ExitCode.SUCCESS;
                } else if(e.getStatus() == 412) {
                	OUT.println("Unable to find the environment during unlocking, check supplied parameters");
                	return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
                } else {
                    OUT.println(e.getMessage());
                    return ExitCode.UNRECOGNISED_SERVER_ERROR;
                }
            }


        } catch (IOException e) {
            // Covers a connection failure in any of the three server calls above.
            OUT.println("Could not connect to the server.");
            OUT.println(e.getMessage());
            return ExitCode.SERVER_CONNECTION_ERROR;
        }
        // Reached only when removeLock completed without an exception.
        return ExitCode.SUCCESS;
    }


}
