/*
 * Holds the project's change-management integrations keyed by UUID string, the default among them,
 * and the providers contributed through an Eclipse extension point. Construction always discovers
 * providers first. load then rebuilds integrations from a Config tree by asking the provider named
 * in each entry, and save writes them back the same way. load also repairs the default flags so
 * that a non-empty model has exactly one default. setIntegrations replaces the whole set from an
 * edited list.
 */
package com.talnoro.ghTester.changemanagement;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class CMModel {

    private static final Logger logger = Logger.getLogger(CMModel.class.getName());

    private static final String CHANGEMANAGEMENT_INTEGRATION_PROVIDER_EXTENSION_POINT_ID = "com.talnoro.ghTester.changemanagementIntegrationProvider";

    public static final String CHANGE_MANAGEMENT_ELEMENT = "changeManagement";

    private static final String CHANGE_MANAGEMENT_INTEGRATION_ELEMENT = "changeManagementIntegration";

    private static final String PROVIDER_KEY_ATTRIBUTE = "providerKey";

    /**
     * Keyed by UUID.toString(), so a second integration with the same UUID replaces the first.
     * getIntegrations, save and cloneIntegrations follow this HashMap's order, not insertion
     * order.
     */
    private final Map<String, CMIntegration> integrationsByID = new HashMap<String, CMIntegration>();

    /**
     * Keyed by provider id, which matches the providerKey attribute that save writes.
     */
    private final Map<String, CMIntegrationProvider> integrationProvidersByKey = new HashMap<String, CMIntegrationProvider>();

    /**
     * Set by load or setIntegrations; null when there are no integrations, or when setIntegrations
     * got none flagged default.
     */
    private CMIntegration defaultIntegration = null;

    public CMModel() {

        retrieveContributedIntegrationProviders();
    }

    public static CMModel load(final Config config) {
        final CMModel changeManagementModel;

        final Config changeManagementElement = config.getChild(CHANGE_MANAGEMENT_ELEMENT);
        // A Config without a changeManagement child gives an empty model, though providers are
        // still discovered.
        if (changeManagementElement != null) {

            changeManagementModel = new CMModel();

            for (final Iterator<Config> iterator = changeManagementElement.getChildrenCalled(
                    CHANGE_MANAGEMENT_INTEGRATION_ELEMENT).iterator(); iterator.hasNext();) {

                final Config integrationConfig = iterator.next();
                final String providerKey = integrationConfig.getString(PROVIDER_KEY_ATTRIBUTE);

                // Entries whose providerKey has no installed provider are skipped without a
                // warning, so a later save no longer contains them.
                final CMIntegrationProvider provider = changeManagementModel.integrationProvidersByKey.get(providerKey);

                if (provider != null) {
                    final CMIntegration integration = provider.loadIntegrationFrom(integrationConfig);
                    changeManagementModel.addIntegration(integration);
                }
            }

            // Keeps the first default met in map order and clears the flag on the rest, so if A
            // and B are both flagged, only whichever is iterated first stays default. With no flag
            // at all, element 0 becomes default, so a non-empty load ends with exactly one
            // default.
            final List<CMIntegration> integrations = changeManagementModel.getIntegrations();
            if (!integrations.isEmpty()) {
                CMIntegration defaultIntegration = null;
                for (final CMIntegration candidateIntegration : integrations) {
                    if (candidateIntegration.isDefault()) {
                        if (defaultIntegration == null) {
                            defaultIntegration = candidateIntegration;
                        } else {
                            candidateIntegration.setDefault(false);
                        }
                    }
                }

                if (defaultIntegration == null) {
                    defaultIntegration = integrations.get(0);
                    defaultIntegration.setDefault(true);
                }

                changeManagementModel.defaultIntegration = defaultIntegration;
            }
        } else {
            changeManagementModel = new CMModel();
        }

        return changeManagementModel;
    }

    private void addIntegration(final CMIntegration integration) {
        final UUID integrationUUID = integration.getUUID();
        final String uuidString = String.valueOf(integrationUUID);
        integrationsByID.put(uuidString, integration);
    }

    /**
     * Returns a new changeManagement element built through factory, and the caller attaches it.
     * Each child carries providerKey so that load can find the same provider again.
     */
    public final Config save(final Config factory) {
        final Config config = factory.createNew(CHANGE_MANAGEMENT_ELEMENT);

        for (final CMIntegration integration : integrationsByID.values()) {

            final Config integrationConfig = factory.createNew(CHANGE_MANAGEMENT_INTEGRATION_ELEMENT);

            final CMIntegrationProvider provider = integration.getProvider();
            if (provider != null) {
                integrationConfig.set(PROVIDER_KEY_ATTRIBUTE, provider.getId());
                provider.saveIntegrationTo(integration, integrationConfig);

                config.addChild(integrationConfig);
            } else {
                final StringBuilder warningMessage = new StringBuilder();
                warningMessage.append("Whilst serialising a CMIntegration, was ");
                warningMessage.append("unable to find a CMIntegrationProvider to");
                warningMessage.append("serialise the integration. ");
                warningMessage.append(CHANGE_MANAGEMENT_INTEGRATION_ELEMENT);
                warningMessage.append(" ID was: ");
                warningMessage.append(integration.getUUID().toString());

                logger.log(Level.WARNING, warningMessage.toString());
            }
        }

        return config;
    }

    public List<CMIntegrationProvider> getAvailableIntegrationProviders() {
        // A new list on each call, so changing it does not alter the registered providers.
        return new ArrayList<CMIntegrationProvider>(integrationProvidersByKey.values());
    }

    private void retrieveContributedIntegrationProviders() {
        final IExtensionRegistry registry = Platform.getExtensionRegistry();
        final IConfigurationElement[] contributions = registry.getConfigurationElementsFor(CHANGEMANAGEMENT_INTEGRATION_PROVIDER_EXTENSION_POINT_ID);

        for (final IConfigurationElement e : contributions) {

            try {
                // Instantiates the class named in the contribution's class attribute. Objects that
                // are not a CMIntegrationProvider are ignored, and a provider whose id is already
                // registered replaces the earlier one.
                final Object o = e.createExecutableExtension("class");
                if (o instanceof CMIntegrationProvider) {
                    final CMIntegrationProvider provider = (CMIntegrationProvider) o;
                    integrationProvidersByKey.put(provider.getId(), provider);
                }
            } catch (final CoreException coreException) {
                final StringBuilder warningMessage = new StringBuilder();
                warningMessage.append("Caught an org.eclipse.core.runtime.CoreException ");
                warningMessage.append("whilst attempting to realise a ");
                warningMessage.append(CHANGEMANAGEMENT_INTEGRATION_PROVIDER_EXTENSION_POINT_ID);
                warningMessage.append(" extension");

                logger.log(Level.WARNING, warningMessage.toString(), coreException);
            }
        }
    }

    public void setIntegrations(final List<CMIntegration> integrations) {
        integrationsByID.clear();
        // Unlike load, this chooses no default when none is flagged, and when several are flagged
        // the last one in list order wins.
        defaultIntegration = null;

        for (final CMIntegration changeManagementIntegration : integrations) {
            addIntegration(changeManagementIntegration);
            if (changeManagementIntegration.isDefault()) {
                defaultIntegration = changeManagementIntegration;
            }
        }
    }

    public boolean hasIntegrations() {
        return !integrationsByID.isEmpty();
    }

    public List<CMIntegration> getIntegrations() {
        // A new list on each call, ordered by the map rather than by when integrations were added.
        return new ArrayList<CMIntegration>(integrationsByID.values());
    }

    public CMIntegration getDefaultIntegration() {
        return defaultIntegration;
    }

    public CMIntegration getIntegrationByID(final String id) {
        return integrationsByID.get(id);
    }

    /**
     * A CloneNotSupportedException from any integration propagates, and the clones already made
     * are discarded.
     */
    public Collection<CMIntegration> cloneIntegrations() throws CloneNotSupportedException {
        final List<CMIntegration> clonedIntegrations = new ArrayList<CMIntegration>();

        for (final CMIntegration cmIntegration : integrationsByID.values()) {
            clonedIntegrations.add(cmIntegration.clone());
        }

        return clonedIntegrations;
    }

}
