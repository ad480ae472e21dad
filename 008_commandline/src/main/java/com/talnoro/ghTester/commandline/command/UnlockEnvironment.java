/*
 * Unlocks an environment on a server: the server URL, domain, environment, username and security
 * token come from the command options and go to an environment unlocker, and the unlocker's exit
 * code becomes the command result.
 */
package com.talnoro.ghTester.commandline.command;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.ant.vie.stubs.environment.EnvironmentUnLocker;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.Services;

public class UnlockEnvironment implements Command {
    @Override
    public Object invoke(Services services, String commandName, String[] args) throws Exception {
        final String url = services.getOption("serverUrl", String.class);
        final String domain = services.getOption("domain", String.class);
        final String environment = services.getOption("environment", String.class);
        final String username = services.getOption("username", String.class);
        final String securityToken = services.getOption("securityToken", String.class);

        EnvironmentUnLocker locker =
                new EnvironmentUnLocker(url,
                        domain,
                        environment,
                        username,
                        new VieHttpClient.SecurityToken(securityToken));

        // The outcome reaches the caller only as the exit code's numeric value; any exception
        // thrown while unlocking propagates out of invoke.
        final ExitCode exitCode = locker.unlock();

        return exitCode.code;
    }
}
