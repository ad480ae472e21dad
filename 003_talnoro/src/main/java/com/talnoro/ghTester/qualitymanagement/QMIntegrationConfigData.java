/*
 * Persists the ID of an overriding quality-management integration in a Config tree, as an
 * integration element with an id attribute nested inside a qualityManagementIntegrationConfig
 * element. saveTo writes that structure only when an ID is set, and createFrom reads it back, so a
 * missing element and a blank ID both load as no override.
 */
package com.talnoro.ghTester.qualitymanagement;

import com.talnoro.config.Config;

import org.apache.commons.lang.StringUtils;

public class QMIntegrationConfigData {

	private static final String TMIC_ELEMENT = "qualityManagementIntegrationConfig";

	private static final String ID_ATTRIBUTE = "id";
	
	private static final String INTEGRATION_ELEMENT = "integration";
	
	private String integrationUUID = null;
	
	public final void saveTo(Config config) {
		if (integrationUUID != null) {
			Config configuration = config.createNew(TMIC_ELEMENT);
			Config integrationConfig = config.createNew(INTEGRATION_ELEMENT);
			integrationConfig.set(ID_ATTRIBUTE, integrationUUID);
			configuration.addChild(integrationConfig);
			config.addChild(configuration);
		}
	}
	
	public static final QMIntegrationConfigData createFrom(final Config config) {
		final QMIntegrationConfigData testManagementIntegrationConfiguration = new QMIntegrationConfigData();
		
		final Config configuration = config.getChild(TMIC_ELEMENT);
		if (configuration != null) {
			final Config integrationConfig = configuration.getChild(INTEGRATION_ELEMENT);
			if (integrationConfig != null) {
				final String integrationUUID = integrationConfig.getString(ID_ATTRIBUTE);
				// Blank IDs are dropped so that an ID of only whitespace reads back as not
				// overridden, the same as a save with no ID.
				if (StringUtils.isNotBlank(integrationUUID)) {
					testManagementIntegrationConfiguration.integrationUUID = integrationUUID;
				}
			}
		}
		
		return testManagementIntegrationConfiguration;
	}

	public final boolean isIntegrationOverridden() {
		if (integrationUUID != null) {
			return true;
		}
		return false;
	}

	public final String getQualityManagementIntegrationUUID() {
		return integrationUUID;
	}

	/**
	 * Passing null removes the override, and saveTo then writes nothing.
	 */
	public final void setQualityManagementIntegrationUUID(final String integrationToUseUUID) {
		this.integrationUUID = integrationToUseUUID;
	}
}
