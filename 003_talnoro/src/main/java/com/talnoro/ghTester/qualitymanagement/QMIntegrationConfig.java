/*
 * Holds the quality-management integration chosen for a set of tests in a project. An explicitly
 * set integration overrides the default integration from the project's quality management model,
 * and getIntegration falls back to that default when none is set.
 */
package com.talnoro.ghTester.qualitymanagement;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.project.core.Project;

public class QMIntegrationConfig {

	private final IApplicationItem[] applicationItems;
	
	private QMIntegration integration;
	
	private QMIntegrationConfigData data;
	
	private final QMModel qualityManagementModel;
	
	public QMIntegrationConfig(final Project project, final String[] testIds) {
		this.applicationItems = new IApplicationItem[testIds.length];
		
		final IApplicationModel appModel = project.getApplicationModel();
		for (int i = 0; i < testIds.length; i++) {
			applicationItems[i] = appModel.getItem(testIds[i]);
		}
		
		qualityManagementModel = project.getProjectDefinition().getQualityManagementModel();
	}

	public final boolean isIntegrationOverridden() {
		if (integration != null) {
			return true;
		}
		return false;
	}

	public QMIntegration getIntegration() {
		if (isIntegrationOverridden()) {
			return integration;
		}
		return qualityManagementModel.getDefaultIntegration();
	}

	public void setIntegration(QMIntegration integrationToUse) {
		this.integration = integrationToUse;
	}
	
	/**
	 * Copies the override into the stored config data as the UUID's string form, or as null when
	 * no override is set, which clears it.
	 */
	public void applyChanges() {
		data.setQualityManagementIntegrationUUID(integration == null ? null : String.valueOf(integration.getUUID()));
	}

	/**
	 * Returns the same label whatever integration is in effect.
	 */
	public String getIntegrationSource() {
		return "Project Default";
	}
}
