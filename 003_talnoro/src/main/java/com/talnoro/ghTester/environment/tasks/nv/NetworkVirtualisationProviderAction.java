package com.talnoro.ghTester.environment.tasks.nv;

import com.talnoro.config.Config;

/**
 * One action offered by a provider. Its type, not its name, is saved as the action type and looked
 * up again through getAction, so a changed type no longer matches saved definitions.
 */
public interface NetworkVirtualisationProviderAction {

    /**
     * Returns the name of the provider action. That name will be presented to the user in the configuration UI.
     *
     * @return the name of the provider action.
     */
    String getName();

    /**
     * Returns the type identifier for the action type. The type is a unique identifier for the action within this provider and as such must be and remain constant.
     *
     * @return the type identifier for the action type.
     */
    String getType();

    /**
     * Returns the configuration panel to be inserted into the editor when this action is selected.
     *
     * @param definition the definition for the networking virtualisation.
     * @return the configuration panel to be inserted into the editor when this action is selected.
     */
    NetworkVirtualisationProviderActionConfigurationPanel getConfigurationPanel(NetworkVirtualisationActionDefinition definition);

    /**
     * Returns the action execution to execute this action type.
     *
     * @param config the action configuration.
     * @return the action execution to execute this action type.
     */
    NetworkVirtualisationProviderActionExecution createActionExecution(Config config);


    /**
     * Generates a human-readable description of the action.
     *
     * @param definition
     *         the action definition whose properties can be used to generate the description.
     * @return a human-readable description of the action.
     */
    String generateDescription(NetworkVirtualisationActionDefinition definition);

}
