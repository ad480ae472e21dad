/*
 * Locks an environment for a user, optionally waiting for another user's lock or forcibly removing
 * it, and reports the outcome as an ExitCode with messages on standard output. The constructor
 * converts the duration from minutes to milliseconds and builds an EnvironmentService. lock loops:
 * it locates the environment and, if it is locked, fetches the lock details. A lock the same user
 * already holds ends the loop, force removes another user's lock, and otherwise the loop sleeps
 * and retries until the wait deadline passes. After the loop, a new lock is created at the
 * environment's lock href.
 */
package com.talnoro.ghTester.ant.vie.stubs.environment;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.hc.core5.http.ParseException;
import org.xml.sax.SAXException;

public class EnvironmentLocker {
    private static final Logger log = Logger.getLogger(EnvironmentLocker.class.getName());

    private static final PrintStream OUT = System.out;

    /**
     * Aliases that give the shared exit codes their meaning for locking.
     */
    private static final ExitCode ALREADY_LOCKED = ExitCode.ENVIRONMENT_LOCKED;
    private static final ExitCode UNABLE_TO_LOCK = ExitCode.ACTION_FAILED;

    private final boolean force;
    private final EnvironmentService service;
    private final String username;
    private final String duration;
    private final String reason;
    private final String environmentName;
    
    public EnvironmentLocker(final String url, final String domain, final String environmentName, final String username,
            final String duration, final String reason, final boolean force, final VieHttpClient.SecurityToken securityToken) throws URISyntaxException, NumberFormatException {
        this.username = username;
        this.environmentName = environmentName;
        // duration is in whole minutes, so "30" becomes "1800000". Text that is not a number
        // throws NumberFormatException from the constructor, and null leaves the lock without a
        // duration.
        if (duration != null) {
            final Long dur = Long.parseLong(duration);
            final long millis = TimeUnit.MINUTES.toMillis(dur);
            this.duration = String.valueOf(millis);
        } else {
            this.duration = null;
        }
        
        this.reason = reason;
        service = new EnvironmentService(url, domain, new VieHttpClient(securityToken));
        this.force = force;
    }

    public ExitCode lock() throws URISyntaxException, ParserConfigurationException, SAXException, TransformerException, InterruptedException, ParseException {
        // No wait deadline is given, so a lock held by another user fails at the first check after
        // the current time unless force is set.
        return lock(null);
    }

    /**
     * Perform a lock of an environment.
     * @param waitFor set this is if you need to wait for a lock as a value in seconds. 0 means forever, <0 means don't wait.
     * @return the exit code.
     */
    public ExitCode lock(final String waitFor) throws URISyntaxException, ParserConfigurationException, SAXException,
            TransformerException, InterruptedException, ParseException {
        // The deadline starts at now: waitFor "60" gives now + 60000 ms, "0" gives Long.MAX_VALUE
        // so the deadline is never reached, and a negative value leaves it at now. Text that is
        // not a number throws NumberFormatException.
        long waitUntilTime = System.currentTimeMillis();
        if (waitFor != null) {
            final Long dur = Long.parseLong(waitFor);
            if (dur == 0) {
                // Wait forever.
                waitUntilTime = Long.MAX_VALUE;
            } else if (dur > 0) {
                waitUntilTime += TimeUnit.SECONDS.toMillis(dur);
            }
        }
        EnvironmentDefinition env = null;
        // Each pass reads the environment again, so the loop condition sees the current lock
        // state.
        do {
            try {
                env = service.locateEnvironment(environmentName);
            } catch (final IOException e) {
                OUT.println("Could not connect to the server.");
                OUT.println(e.getMessage());
                return ExitCode.SERVER_CONNECTION_ERROR;
            } catch (final VieHttpException e) {
                if (e.getStatus() == HttpURLConnection.HTTP_PRECON_FAILED) {
                    OUT.println("Unable to find the domain, check supplied parameters.");
                    OUT.println(e.getMessage());
                    return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
                }

                OUT.println(e.getMessage());
                return ExitCode.UNRECOGNISED_SERVER_ERROR;
            }

            if (env == null) {
                OUT.println("Unable to find the environment, check supplied parameters");
                return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
            }

            EnvironmentLockDefinition lockDetails = null;
            if (env.isLocked()) {
                try {
                    lockDetails = service.getLockDetails(env);
                } catch (final IOException e) {
                    OUT.println("Could not connect to the server.");
                    OUT.println(e.getMessage());
                    return ExitCode.SERVER_CONNECTION_ERROR;
                } catch (final VieHttpException e) {
                    OUT.println(e.getMessage());
                    return ExitCode.UNRECOGNISED_SERVER_ERROR;
                }

                // The comparison ignores case. A lock this same user already holds breaks out of
                // the loop, and a new lock is then created over it, which the message calls
                // updating.
                if (username.equalsIgnoreCase(lockDetails.getUser())) {
                    OUT.println(String.format("Environment %s already locked by user %s. Updating lock details.",
                            environmentName, username));
                    break;
                }

                // With force, the other user's lock is removed and the loop goes round again,
                // ending once the environment reads as unlocked; if another user locks it first,
                // that lock is removed as well.
                if (force) {
                    // Need to remove lock so it can be re-created.
                    try {
                        final EnvironmentLockDefinition unlockRequest = EnvironmentLockDefinitionFactory.INSTANCE.createUnlockRequest(lockDetails, username);
                        service.removeLock(unlockRequest);
                    } catch (final IOException e) {
                        OUT.println("Could not connect to the server.");
                        OUT.println(e.getMessage());
                    } catch (final VieHttpException e) {
                        // 403 returns UNAUTHORISED, 404 means the lock is already gone and is only
                        // logged, 412 reports a missing environment, and any other status is an
                        // unrecognised error.
                        if (e.getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
                            OUT.println("Not authorised to remove the lock");
                            return ExitCode.UNAUTHORISED;
                        } else if (e.getStatus() != HttpURLConnection.HTTP_NOT_FOUND) {
                            if (e.getStatus() == HttpURLConnection.HTTP_PRECON_FAILED) {
                                OUT.println("Unable to find the environment, check supplied parameters");
                                return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
                            }

                            OUT.println(e.getMessage());
                            return ExitCode.UNRECOGNISED_SERVER_ERROR;
                        } else {
                            // If the lock isn't there then we don't care!
                            log.info("Unable to remove lock as it doesn't exist: " + lockDetails.getHRef());
                        }
                    }
                } else if (System.currentTimeMillis() > waitUntilTime) {
                    // The deadline has passed, so the current holder is reported and
                    // ALREADY_LOCKED is returned.
                    OUT.println(new StringBuilder().append("Environment is already locked by '")
                            .append(lockDetails.getUser()).append("'").toString());
                    return ALREADY_LOCKED;
                } else {
                    // wait before trying again...
                    OUT.println(new StringBuilder().append("Environment is curently locked by '")
                            .append(lockDetails.getUser()).append("', waiting...").toString());
                    // Polls every five seconds until the deadline: waitFor "12" gives checks at
                    // about 0, 5, 10 and 15 s, and the last one returns ALREADY_LOCKED.
                    Thread.sleep(5000);
                }
            }
        } while (env.isLocked());

        // The start time is left null, the duration is the millisecond string built by the
        // constructor, and the target is the environment's lock href.
        final EnvironmentLockDefinition newLockDetails = new EnvironmentLockDefinition(username, null, duration,
                reason, env.getLockReferenceHref());
        try {
            service.createLock(newLockDetails);
        } catch (final IOException e) {
            OUT.println("Could not connect to the server.");
            OUT.println(e.getMessage());
            return ExitCode.SERVER_CONNECTION_ERROR;
        } catch (final VieHttpException e) {
            // A 409 is reported as a lock held by another user, for example one set after the loop
            // last read the environment.
            if (e.getStatus() == HttpURLConnection.HTTP_CONFLICT) {
                OUT.println("Unable to lock as the Environment is already locked by another user");
                return UNABLE_TO_LOCK;
            }

            if (e.getStatus() == HttpURLConnection.HTTP_PRECON_FAILED) {
                OUT.println("Unable to find the environment, check supplied parameters");
                return ExitCode.DOMAIN_OR_ENV_NOT_FOUND;
            }

            OUT.println(e.getMessage());
            return ExitCode.UNRECOGNISED_SERVER_ERROR;
        }

        return ExitCode.SUCCESS;
    }

    public String getEnvironmentName() {
        return environmentName;
    }
}
