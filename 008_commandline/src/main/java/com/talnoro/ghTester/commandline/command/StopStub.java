/*
 * Stops a stub on the server: it reads the options that identify the stub, builds a StubStopper
 * from them and returns the numeric code of its stop result as the exit code.
 */
package com.talnoro.ghTester.commandline.command;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.StubStopper;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.Services;

public class StopStub implements Command {

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.commandline.api.Command#invoke(com.talnoro.ghTester.commandline.api.Services, java.lang.String, java.lang.String[])
     */
    @Override
    public Object invoke(Services services, String id, String[] args) throws Exception {
        String url = services.getOption("serverUrl", String.class);
        String name = services.getOption("name", String.class);
        String stubName = services.getOption("stub", String.class);
        Boolean asyncParam = services.getOption("async", Boolean.class);
        String component = services.getOption("component", String.class);
        String operation = services.getOption("operation", String.class);
        String domain = services.getOption("domain", String.class);
        String environment = services.getOption("environment", String.class);
        String version = services.getOption("version", String.class);
        String username = services.getOption("username", String.class);
        String securityToken = services.getOption("securityToken", String.class);

        // A missing async option (null) counts as false.
        boolean async = asyncParam == Boolean.TRUE;
        // As in the start-stub command, the name option takes precedence over stub, and stub is
        // used only when name is null.
        String stubNameToUse = name == null ? stubName : name;

        // Unlike starting, no option is validated here. Each value, possibly null, goes straight
        // to the StubStopper constructor, and the token is always wrapped in a SecurityToken.
        StubStopper stopper = new StubStopper(url, domain, environment, component, operation, stubNameToUse, version, async, username, new VieHttpClient.SecurityToken(securityToken));
        return stopper.stopStub().code;
    }

}
