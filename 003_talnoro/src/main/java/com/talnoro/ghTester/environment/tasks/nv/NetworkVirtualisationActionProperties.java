/*
 * Holds the provider, action type and action config for one step and moves them to and from a
 * Config. saveState writes only values that are set: the provider as its ID, the type as a string
 * and the config as a child. restoreState reads them back and resolves the ID through the provider
 * registry.
 */
package com.talnoro.ghTester.environment.tasks.nv;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class NetworkVirtualisationActionProperties {

    private static final String ACTION_CONFIG_PROPERTY = "action";
    private static final String PROVIDER_ID_PROPERTY = "providerId";
    private static final String ACTION_TYPE_PROPERTY = "actionType";
    private NetworkVirtualisationProvider provider;
    private String actionType;
    private Config actionConfig;

    /**
     * Fields that are null are skipped, so an unconfigured step saves no provider, type or action
     * child.
     */
    void saveState(final Config config) {
        if (provider != null) {
            config.set(PROVIDER_ID_PROPERTY, provider.getProviderId());
        }
        if (actionType != null) {
            config.set(ACTION_TYPE_PROPERTY, actionType);
        }
        if (actionConfig != null) {
            config.addChild(actionConfig);
        }
    }

    void restoreState(final Config config) {
        final String providerId = config.getString(PROVIDER_ID_PROPERTY);
        // If the ID is unknown, a warning is logged and the provider field keeps its current
        // value, which is null for a new instance.
        if (providerId != null) {
            try {
                provider = NetworkVirtualisationProviders.getProvider(providerId);
            } catch (final UnrecognisedNetworkVirtualisationProviderException e) {
                Logger.getLogger(getClass().getName()).warning(MessageFormat.format(GHMessages.NetworkVirtualisationActionProperties_unknownProviderIdMessage, providerId));
            }
        }
        // Unlike the provider, these two are assigned without a null check, straight from what the
        // config returns.
        actionType = config.getString(ACTION_TYPE_PROPERTY);
        // Looked up by the name "action". This works only because setActionConfig renames the
        // stored config, and saveState adds the child under its own name.
        actionConfig = config.getChild(ACTION_CONFIG_PROPERTY);
    }

    public NetworkVirtualisationProvider getProvider() {
        return provider;
    }

    public void setProvider(final NetworkVirtualisationProvider provider) {
        this.provider = provider;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(final String actionType) {
        this.actionType = actionType;
    }

    public Config getActionConfig() {
        return actionConfig;
    }

    public void setActionConfig(final SimpleXMLConfig config) {
        // Stores a clone and not the caller's object, renamed so it can be found again under
        // "action" after a save and restore.
        actionConfig = config.clone();
        actionConfig.setName(ACTION_CONFIG_PROPERTY);
    }

}
