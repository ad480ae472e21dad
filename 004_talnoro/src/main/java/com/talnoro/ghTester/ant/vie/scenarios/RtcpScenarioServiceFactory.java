/*
 * Builds RtcpScenarioService instances that share one root URI and domain name fixed at
 * construction, pairing them with whatever security token each caller supplies.
 */
package com.talnoro.ghTester.ant.vie.scenarios;

import com.talnoro.ghTester.ant.vie.VieHttpClient;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A factory for {@link RtcpScenarioService} objects.
 */
public class RtcpScenarioServiceFactory implements ScenarioServiceFactory {
    private final URI rootUri;
    private final String domainName;

    public RtcpScenarioServiceFactory(String rootUri, String domainName) throws URISyntaxException {
        this(RtcpScenarioService.createRootUri(rootUri), domainName);
    }

    public RtcpScenarioServiceFactory(URI rootUri, String domainName) {
        // A URI reached via the String constructor goes through createRootUri twice, once per
        // overload.
        this.rootUri = RtcpScenarioService.createRootUri(rootUri);
        this.domainName = domainName;
    }

    @Override
    public ScenarioService getScenarioService(VieHttpClient.SecurityToken securityToken) {
        return new RtcpScenarioService(rootUri, domainName, securityToken);
    }
}
