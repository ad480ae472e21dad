/*
 * Stops a scenario on the server: it reads the stop options, runs a ScenarioStopper that logs to
 * standard output, then prints the resulting exit code and returns it.
 */
package com.talnoro.ghTester.commandline.command;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioStopper;
import com.talnoro.ghTester.ant.vie.scenarios.SysOutLogOutputWrapper;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.Services;

public class StopScenario implements Command {

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.commandline.api.Command#invoke(com.talnoro.ghTester.commandline.api.Services, java.lang.String, java.lang.String[])
     */
    @Override
    public Object invoke(Services services, final String id, final String[] args) throws Exception {
        final String url = services.getOption("serverUrl", String.class);
        final String scenarioName = services.getOption("name", String.class);
        final String owner = services.getOption("owner", String.class);
        final Boolean asyncParam = services.getOption("async", Boolean.class);
        final String domain = services.getOption("domain", String.class);
        final String environment = services.getOption("environment", String.class);
        final String username = services.getOption("username", String.class);
        final String securityToken = services.getOption("securityToken", String.class);

        // A missing async option (null) counts as false.
        final boolean async = asyncParam == Boolean.TRUE;

        // The security token is wrapped even when the option is absent, so the stopper always gets
        // a SecurityToken object.
        ScenarioStopper stopper = new ScenarioStopper(
            url, domain, environment, scenarioName, null, owner, username, async, new SysOutLogOutputWrapper(), new VieHttpClient.SecurityToken(securityToken));
        // code is the numeric value of the stop result and becomes the process exit code.
        int result = stopper.stopScenario().code;
        // The exit code is printed to standard output as well as returned, unlike in the
        // start-scenario command.
        System.out.println("Returned with exit code: " + result);
        return result;
    }

}
