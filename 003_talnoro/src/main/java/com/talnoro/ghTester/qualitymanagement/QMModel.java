package com.talnoro.ghTester.qualitymanagement;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Contains all the information about
 * {@link com.talnoro.ghTester.qualitymanagement.QMIntegration}s declared within the current
 * project.
 */
public class QMModel {

    /** The <code>Logger</code> that this class should use. */
    private static final Logger logger = Logger.getLogger(QMModel.class.getName());

    /**
     * The ID of the extension point for contributing QM integration providers.
     */
    private static final String QUALITY_MANAGEMENT_INTEGRATION_PROVIDER_EXTENSION_POINT_ID = "com.talnoro.ghTester.qualityManagementIntegrationProvider";

    /** The name of the main {@link com.talnoro.config.Config} element for this model. */
    private static final String QUALITY_MANAGEMENT_ELEMENT = "qualityManagement";

    /**
     * The name of the {@link com.talnoro.config.Config} element for each Quality Management
     * integration declared within this model.
     */
    private static final String QUALITY_MANAGEMENT_INTEGRATION_ELEMENT = "qualityManagementIntegration";

    /**
     * An attribute of the {@link #QUALITY_MANAGEMENT_INTEGRATION_ELEMENT} element to identify
     * the provider that owns a particular integration.
     */
    private static final String PROVIDER_KEY_ATTRIBUTE = "providerKey";

    /** Holds all of the {@link com.talnoro.ghTester.qualitymanagement.QMIntegration}s associated with this model. */
    private final Map<String, QMIntegration> integrationsByID = new LinkedHashMap<String, QMIntegration>();
    /** Holds all of the {@link com.talnoro.ghTester.qualitymanagement.QMIntegrationProvider}s associated with this model. */
    private final Map<String, QMIntegrationProvider> integrationProvidersByKey = new HashMap<String, QMIntegrationProvider>();

    /** Holds the default {@link com.talnoro.ghTester.qualitymanagement.QMIntegration} for this model. */
    private QMIntegration defaultIntegration = null;

    /**
     * Creates an empty Quality Management model.
     */
    public QMModel() {
        // Providers are looked up before any integration is loaded, so every model, including each
        // one built by load, starts with all contributed providers registered.
        retrieveContributedIntegrationProviders();
    }

    /**
     * Loads and returns a {@link com.talnoro.ghTester.qualitymanagement.QMModel} from the given
     * <code>projectConfig</code> configuration element.
     *
     * @param projectConfig the root element of the ghTester project to find the QM model
     *            within.
     *
     * @return a thoroughly initialised QM Model loaded from the given <code>projectConfig</code>.
     */
    public static QMModel load(Config projectConfig) {

        QMModel testManagementModel = null;

        // If the project has no quality management element, the result is an empty model that
        // still has the contributed providers.
        Config testManagementElement = projectConfig.getChild(QUALITY_MANAGEMENT_ELEMENT);

        if (testManagementElement != null) {

            testManagementModel = new QMModel();

            List<Config> testManagementIntegrations = testManagementElement.getChildrenCalled(QUALITY_MANAGEMENT_INTEGRATION_ELEMENT);

            for (Iterator<Config> i = testManagementIntegrations.iterator(); i.hasNext();) {

                Config integrationConfig = i.next();
                String providerKey = integrationConfig.getString(PROVIDER_KEY_ATTRIBUTE);

                // The key is tried as a primary provider ID first. Alternate IDs are checked only
                // if that fails. Providers sit in a HashMap, so if two list the same alternate ID,
                // which one matches is not defined.
                QMIntegrationProvider provider = testManagementModel.integrationProvidersByKey.get(providerKey);

                // check for <code>provider</code> by alternate IDs

                if (provider == null) {

                    for (QMIntegrationProvider candidateProvider : testManagementModel.integrationProvidersByKey.values()) {

                        if (candidateProvider.getAlternateIds().contains(providerKey)) {

                            provider = candidateProvider;
                            break;
                        }
                    }
                }

                // An integration whose key matches no provider is not added. Because save writes
                // only what this model holds, such an entry is absent from the next save.
                if (provider != null) {

                    QMIntegration integration = provider.loadIntegrationFrom(integrationConfig);
                    // Entries are keyed by UUID string. A later duplicate UUID replaces the
                    // earlier object but keeps the first one's position in the LinkedHashMap.
                    testManagementModel.addIntegration(integration);
                }
            }

            // This is the UUID string that save writes for the default integration.
            String defaultIntegrationUUID = testManagementElement.getString("default");

            if (defaultIntegrationUUID != null) {

                for (QMIntegration integration : testManagementModel.getIntegrations()) {

                    // The comparison uses UUID.toString(), the same form save writes, so a saved
                    // default round-trips to its integration.
                    if (integration.getUUID().toString().equals(defaultIntegrationUUID)) {

                        testManagementModel.defaultIntegration = integration;
                        break;
                    }
                }
            }

            List<QMIntegration> integrations = testManagementModel.getIntegrations();
            // If no default was stored, or it names no loaded integration, the first loaded
            // integration in document order becomes the default.
            if (testManagementModel.defaultIntegration == null && !integrations.isEmpty()) {
                testManagementModel.defaultIntegration = integrations.iterator().next();
            }
        } else { // In case there is no integration defined.
            testManagementModel = new QMModel();
        }

        return testManagementModel;
    }

    /**
     * Adds the given <code>integration</code> to this model, keyed by its UUID.
     *
     * @param integration the integration to add.
     */
    private void addIntegration(QMIntegration integration) {
        final UUID integrationUUID = integration.getUUID();
        // For a non-null UUID this matches getUUID().toString(), the form getIntegrationByID and
        // the saved "default" attribute expect.
        final String uuidString = String.valueOf(integrationUUID);

        integrationsByID.put(uuidString, integration);
    }

    /**
     * Saves this QM model to the given <code>factory</code> so that it can be persisted.
     *
     * @param factory the factory used to create new {@link com.talnoro.config.Config} instances
     *            to house the various entities inside this model.
     */
    public final Config save(Config factory) {

        Config config = factory.createNew(QUALITY_MANAGEMENT_ELEMENT);

        // setDefaultIntegration does not check membership, so this may name an integration that is
        // not written below. In that case load falls back to the first integration.
        if (defaultIntegration != null) {
            config.set("default", defaultIntegration.getUUID().toString());
        }

        for (QMIntegration integration : this.integrationsByID.values()) {

            Config integrationConfig = factory.createNew(QUALITY_MANAGEMENT_INTEGRATION_ELEMENT);
            QMIntegrationProvider provider = integration.getProvider();

            if (provider != null) {

                // The provider's current ID is written even if the integration was loaded through
                // an alternate ID. Later loads then match it by primary ID.
                integrationConfig.set(PROVIDER_KEY_ATTRIBUTE, provider.getId());
                provider.saveIntegrationTo(integration, integrationConfig);

                config.addChild(integrationConfig);
            }
            else {
                // Integrations without a provider cannot be serialised; log a warning and skip them.
                StringBuilder warningMessage = new StringBuilder();
                warningMessage.append("Whilst serialising a QMIntegration, was ");
                warningMessage.append("unable to find a QMIntegrationProvider to");
                warningMessage.append("serialise the integration. ");
                warningMessage.append("integration ID was: ");
                warningMessage.append(integration.getUUID().toString());
                logger.log(Level.WARNING, warningMessage.toString());
            }
        }

        return config;
    }

    /**
     * Returns a read-only <b>copy</b> of the available
     * {@link com.talnoro.ghTester.qualitymanagement.QMIntegrationProvider}s for this model.
     * <p>
     * I.e., changes to the returned list are <b>not</b> recorded by this model.
     *
     * @return a list containing the available
     *         {@link com.talnoro.ghTester.qualitymanagement.QMIntegrationProvider}s for this
     *         model.
     */
    public List<QMIntegrationProvider> getAvailableIntegrationProviders() {
        // Built from a HashMap, so the order of providers is not specified.
        return new ArrayList<QMIntegrationProvider>(this.integrationProvidersByKey.values());
    }

    /**
     * Determines whether or not this model contains any
     * {@link com.talnoro.ghTester.qualitymanagement.QMIntegrationProvider}s.
     *
     * @return <code>true</code> if and only if there are QM Integration providers
     *         {@link #getAvailableIntegrationProviders() available} for this model.
     */
    public boolean hasAvailableIntegrationProviders() {
        return integrationProvidersByKey != null && !integrationProvidersByKey.isEmpty();
    }

    /**
     * Determines whether any Eclipse-contributed
     * {@link QMIntegrationProvider} objects exist, and if so,
     * makes them available to this model.
     * <p>
     * Providers are contributed through a <code>plugin.xml</code> extension point.
     */
    private void retrieveContributedIntegrationProviders() {

        IExtensionPoint point = Platform.getExtensionRegistry().
                                    getExtensionPoint(QUALITY_MANAGEMENT_INTEGRATION_PROVIDER_EXTENSION_POINT_ID);

        // The warning dialog appears every time a model is constructed while the extension point
        // is missing. Construction then carries on.
        if (point == null) {
            GeneralGUIUtils.showWarning(MessageFormat.format(GHMessages.QMModel_extensionPoint, QUALITY_MANAGEMENT_INTEGRATION_PROVIDER_EXTENSION_POINT_ID), null);
        }

        IConfigurationElement[] config = Platform.getExtensionRegistry().
                                                 getConfigurationElementsFor(QUALITY_MANAGEMENT_INTEGRATION_PROVIDER_EXTENSION_POINT_ID);

        for (IConfigurationElement e : config) {

            try {

                // Only CoreException is caught below. Any other exception from creating the
                // extension escapes the constructor.
                final Object object = e.createExecutableExtension("class");

                // Objects that do not implement QMIntegrationProvider are skipped without a log
                // entry.
                if (object instanceof QMIntegrationProvider) {

                    QMIntegrationProvider provider = (QMIntegrationProvider) object;

                    // If two providers share an ID, the one registered later replaces the earlier
                    // one.
                    this.integrationProvidersByKey.put(provider.getId(), provider);
                }
            }
            catch (CoreException coreException) {
                // The extension could not be instantiated; log a warning and carry on.
                StringBuilder warningMessage = new StringBuilder();
                warningMessage.append("Caught an org.eclipse.core.runtime.CoreException ");
                warningMessage.append("whilst attempting to realise a ");
                warningMessage.append(QUALITY_MANAGEMENT_INTEGRATION_PROVIDER_EXTENSION_POINT_ID);
                warningMessage.append(" extension");
                logger.log(Level.WARNING, warningMessage.toString(), coreException);
            }
        }
    }

    /**
     * Replace all of the current {@link QMIntegration} objects attached
     * to the the QM model.
     *
     * @param integrations The new integrations.
     */
    public void setIntegrations(List<QMIntegration> integrations) {
        // Integrations are cleared before the new list is added, so nothing from the previous set
        // survives.
        integrationsByID.clear();
        boolean defaultIntegrationFound = false;
        for (Iterator<QMIntegration> iter = integrations.iterator(); iter.hasNext();) {
            final QMIntegration testManagementIntegration = iter.next();
            addIntegration(testManagementIntegration);
            // Check if the current default still exists, if not then we'll
            // use the first one.
            if (defaultIntegration != null && defaultIntegration.getUUID().equals(testManagementIntegration.getUUID())) {
               defaultIntegrationFound = true;
            }
        }

        // Default not found set to first integration.
        if (!defaultIntegrationFound && !integrations.isEmpty()) {
            defaultIntegration = integrations.iterator().next();
        }

    }

    /**
     * Determine if this model has attached integrations.
     *
     * @return <code>true</code> if at least one integration is attached.
     */
    public boolean hasIntegrations() {
        return !integrationsByID.isEmpty();
    }

    /**
     * Get a list of the configured integrations.
     *
     * @return a copy of the configured integrations.
     */
    public List<QMIntegration> getIntegrations() {
        // Returned in insertion order (load order, or the order passed to setIntegrations).
        // Changing the list does not affect the model.
        return new ArrayList<QMIntegration>(integrationsByID.values());
    }

    /**
     * Get deep clones of all integrations.
     *
     * @return a list of cloned integrations.
     * @throws CloneNotSupportedException
     *             if one of the integration not support clone.
     */
    public List<QMIntegration> cloneIntegrations() throws CloneNotSupportedException {
        List<QMIntegration> clonedIntegrations = new ArrayList<QMIntegration>();
        for (QMIntegration qmIntegration : integrationsByID.values()) {
            // If any clone fails the exception propagates and the partial list is discarded.
            clonedIntegrations.add(qmIntegration.clone());
        }
        return clonedIntegrations;
    }

    /**
     * @param testManagementIntegration the new default integration.
     */
    public void setDefaultIntegration(QMIntegration testManagementIntegration) {
        this.defaultIntegration = testManagementIntegration;
    }

    public QMIntegration getDefaultIntegration() {
        return defaultIntegration;
    }

    /**
     * @param id the UUID string of the integration.
     * @return the integration with the given ID, or <code>null</code> if there is none.
     */
    public QMIntegration getIntegrationByID(String id) {
        // id must be the UUID string form, e.g. the value of getUUID().toString().
        return integrationsByID.get(id);
    }
}
