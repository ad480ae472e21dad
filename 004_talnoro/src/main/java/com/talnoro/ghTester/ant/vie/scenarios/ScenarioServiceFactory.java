package com.talnoro.ghTester.ant.vie.scenarios;

import com.talnoro.ghTester.ant.vie.VieHttpClient;

/**
 * A factory for {@link ScenarioService} objects.
 */
public interface ScenarioServiceFactory {
    /**
     * Each returned service authenticates with the given token.
     */
    ScenarioService getScenarioService(VieHttpClient.SecurityToken securityToken);
}
