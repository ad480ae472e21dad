/*
 * Reads the scenario-start options from the command-line services and passes them to a
 * ScenarioStarter that logs to standard output. The numeric exit code of the start result is
 * returned.
 */
package com.talnoro.ghTester.commandline.command;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioStarter;
import com.talnoro.ghTester.ant.vie.scenarios.SysOutLogOutputWrapper;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.Services;

/**
 * Command to start a scenario in the vision intelligent endpoint.
 */
public class StartScenario implements Command {

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.commandline.api.Command#invoke(com.talnoro.ghTester.commandline.api.Services, java.lang.String, java.lang.String[])
     */
    @Override
    public Object invoke(Services services, final String id, final String[] args) throws Exception {
        final String url = services.getOption("serverUrl", String.class);
        final String scenarioName = services.getOption("name", String.class);
        final String owner = services.getOption("owner", String.class);
        final Boolean asyncParam = services.getOption("async", Boolean.class);
        final Boolean forceParam = services.getOption("force", Boolean.class);
        final String domain = services.getOption("domain", String.class);
        final String environment = services.getOption("environment", String.class);
        final String stopStubsOption = services.getOption("stopStubs", String.class);
        final String username = services.getOption("username", String.class);
        final String securityToken = services.getOption("securityToken", String.class);

        // A missing async or force option (null) counts as false.
        final boolean async = asyncParam == Boolean.TRUE;
        final boolean force = forceParam == Boolean.TRUE;

        // The security token is always wrapped, even when the option was not given, so
        // ScenarioStarter receives a SecurityToken object rather than null.
        ScenarioStarter starter = new ScenarioStarter(url, domain, environment, scenarioName, null, owner, async, force, stopStubsOption, username, new SysOutLogOutputWrapper(), new VieHttpClient.SecurityToken(securityToken));
        // The result's code field becomes the command's return value, so the process exit code is
        // whatever ScenarioStarter reports.
        return starter.startScenario().code;
    }

}
