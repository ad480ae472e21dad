/*
 * Holds the optional UUID string of the integration chosen for one resource and converts it to and
 * from a Config tree. The tree is a changeManagementIntegrationConfig element wrapping an
 * integration element with an id attribute. A null UUID means no override, and saveTo then writes
 * nothing, so createFrom on that result gives null again.
 */
package com.talnoro.ghTester.changemanagement;

import com.talnoro.config.Config;

import org.apache.commons.lang.StringUtils;

public class CMIntegrationConfigData {

    private static final String INTEGRATION_ELEMENT = "integration";

    private static final String ID_ATTRIBUTE = "id";

    private static final String CMIC_ELEMENT = "changeManagementIntegrationConfig";

    private String integrationUUID = null;

    public final void saveTo(final Config config){
        if (integrationUUID != null) {
            // Both elements are created through the passed config, filled, and only then attached
            // to it.
            final Config configuration = config.createNew(CMIC_ELEMENT);

            final Config integrationConfig = config.createNew(INTEGRATION_ELEMENT);
            integrationConfig.set(ID_ATTRIBUTE, integrationUUID);

            configuration.addChild(integrationConfig);
            config.addChild(configuration);
        }
    }

    public static final CMIntegrationConfigData createFrom(final Config config){
        final CMIntegrationConfigData integrationConfigurationData = new CMIntegrationConfigData();

        final Config configuration = config.getChild(CMIC_ELEMENT);
        if (configuration != null) {
            final Config integrationConfig = configuration.getChild(INTEGRATION_ELEMENT);
            if (integrationConfig != null) {
                final String integrationUUID = integrationConfig.getString(ID_ATTRIBUTE);
                // A missing, empty or whitespace-only id leaves the UUID null, which means no
                // override.
                if (StringUtils.isNotBlank(integrationUUID)) {
                    integrationConfigurationData.integrationUUID = integrationUUID;
                }
            }
        }

        return integrationConfigurationData;
    }

    public final boolean isIntegrationOverridden() {
        if (integrationUUID != null) {
            return true;
        }

        return false;
    }

    public final String getChangeManagementIntegrationUUID() {
        return integrationUUID;
    }

    public final void setChangeManagementIntegrationUUID(final String integrationUUID) {
        this.integrationUUID = integrationUUID;
    }

}
