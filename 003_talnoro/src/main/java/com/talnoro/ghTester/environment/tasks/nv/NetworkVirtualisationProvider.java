package com.talnoro.ghTester.environment.tasks.nv;

import com.talnoro.config.Config;

import java.util.Set;

/**
 * Represents a network virtualisation provider. The provider is able to return a set of actions providing the behaviour for the provider.
 */
public interface NetworkVirtualisationProvider {

    /**
     * Returns the unique ID for this provider.
     *
     * @return the unique ID for this provider.
     */
    String getProviderId();

    /**
     * Returns the name of this provider. The name is shown in the configuration UI.
     *
     * @return the name of this provider.
     */
    String getProviderName();

    /**
     * Returns the set of actions supported by this provider.
     *
     * @return the set of actions supported by this provider.
     */
    Set<String> getActions();

    /**
     * Returns the provider action for the given type.
     *
     * @param type
     *         the type of action to look up.
     * @return the provider action for the given type.
     * @throws UnknownNetworkVirtualisationProviderActionException
     *         if the provider does not provide an action with the given <code>type</code>.
     */
    NetworkVirtualisationProviderAction getAction(String type) throws UnknownNetworkVirtualisationProviderActionException;

    /**
     * Returns an action execution to execute the given action type, with supplied configuration.
     *
     * @param type
     *         the type of action to execute.
     * @param config
     *         the configuration of the target action configuration object.
     * @return an action execution to execute the given action type, with supplied configuration.
     * @throws UnknownNetworkVirtualisationProviderActionException
     *         if the provider does not provide an action with the given <code>type</code>.
     */
    NetworkVirtualisationProviderActionExecution getActionExecution(String type, Config config) throws UnknownNetworkVirtualisationProviderActionException;

}
