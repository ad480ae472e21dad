/*
 * Describes the action that starts an emulation. It supplies its type key and localized name, a
 * StartEmulationActionExecution for a given Config, and a StartEmulationConfigurationPanel for
 * editing a definition. generateDescription builds a one-line summary from the profile path and
 * base URL, which it reads from the definition's action config under the keys in Constants.
 */
package com.talnoro.ghTester.environment.tasks.nv.shunra;

import com.talnoro.config.Config;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationActionDefinition;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderAction;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderActionConfigurationPanel;
import com.talnoro.ghTester.environment.tasks.nv.NetworkVirtualisationProviderActionExecution;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.FileUtilities;

import java.io.File;
import java.text.MessageFormat;

/**
 * Network virtualisation action for starting a Shunra
 * emulation.
 */
class ShunraStartEmulationAction implements NetworkVirtualisationProviderAction{

    /**
     * ShunraNetworkVirtualisation matches this key in its switch and lists it among its supported
     * actions, so both depend on its exact value.
     */
    public static final String TYPE = "start_emulation"; //$NON-NLS-1$

    private static final String NAME = GHMessages.ShunraStartEmulationAction_name;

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
        return new StartEmulationActionExecution(config);
    }

    @Override
    public NetworkVirtualisationProviderActionConfigurationPanel getConfigurationPanel(
            NetworkVirtualisationActionDefinition definition) {
        return new StartEmulationConfigurationPanel(definition);
    }

    @Override
    public String generateDescription(NetworkVirtualisationActionDefinition definition) {
        Config actionConfig = definition.getProperties().getActionConfig();

        String profilePath = actionConfig.getString(Constants.PROFILE_PATH);
        String baseUrl = actionConfig.getString(Constants.BASE_URL);

        // File.getName keeps only the last path element, so "profiles/slow.xml" becomes "slow.xml"
        // before trimExtension shortens it. If the config yields null for the profile path, the
        // File constructor throws NullPointerException.
        File profile = new File(profilePath);

        return MessageFormat.format(GHMessages.ShunraStartEmulationAction_actionDescriptionTemplate, FileUtilities.trimExtension(profile.getName()), baseUrl);
    }
}
