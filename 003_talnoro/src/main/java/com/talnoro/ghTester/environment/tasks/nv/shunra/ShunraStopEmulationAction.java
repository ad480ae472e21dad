/*
 * Describes the action that stops an emulation started by a start action in the same test. Besides
 * its type and localized name, it supplies a StopEmulationActionExecution and a
 * StopEmulationConfigurationPanel. Its description comes from the referenced start action rather
 * than from its own config. It reads the start action's ID under START_ACTION_ID, resolves that
 * action through the containing test, and shows the start action's profile name and base URL.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.talnoro.config.Config;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationActionDefinition;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderAction;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderActionConfigurationPanel;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderActionExecution;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.FileUtilities;

import java.io.File;
import java.text.MessageFormat;

/**
 * Network virtualisation action for stopping a Shunra emulation.
 */
class ShunraStopEmulationAction implements NetworkVirtualisationProviderAction {

    /**
     * Must match the key that ShunraNetworkVirtualisation switches on and lists among its
     * supported actions.
     */
    public static final String TYPE = "stop_emulation"; //$NON-NLS-1$

    private static final String NAME = GHMessages.ShunraStopEmulationAction_StopEmulationActionName;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public NetworkVirtualisationProviderActionExecution createActionExecution(Config config) {
        return new StopEmulationActionExecution(config);
    }

    @Override
    public NetworkVirtualisationProviderActionConfigurationPanel getConfigurationPanel(
            NetworkVirtualisationActionDefinition definition) {
        return new StopEmulationConfigurationPanel(definition);
    }

    @Override
    public String generateDescription(NetworkVirtualisationActionDefinition definition) {
        TestDefinition test = definition.getContainingTest();
        Config actionConfig = definition.getProperties().getActionConfig();

        String s;
        
        // The start action is looked up by ID in the containing test and then cast. A null result
        // passes the cast and reaches the else branch, but a definition of another type throws
        // ClassCastException.
        NetworkVirtualisationActionDefinition StartEmulationstartDef = (NetworkVirtualisationActionDefinition) test.getActionDefinitionFromID(actionConfig.getString(Constants.START_ACTION_ID));
        
        if (StartEmulationstartDef != null) {
            String profilePath = StartEmulationstartDef.getProperties().getActionConfig().getString(Constants.PROFILE_PATH);
            String baseUrl = StartEmulationstartDef.getProperties().getActionConfig().getString(Constants.BASE_URL);
            File profile = new File(profilePath);
            // The text has the same shape as the start action's description, the profile file name
            // without its extension plus the base URL, so a stop action shows the same profile and
            // server as its paired start.
            s = MessageFormat.format(GHMessages.ShunraStopEmulationAction_actionDescriptionTemplate, FileUtilities.trimExtension(profile.getName()), baseUrl);
        }else {
            // When the referenced start action is not found, a fixed localized text is used, so
            // the description never needs a profile path.
            s = GHMessages.ShunraStopEmulationAction_unconfiguredActionDescription;
        }
        
        return s;
    }

}
