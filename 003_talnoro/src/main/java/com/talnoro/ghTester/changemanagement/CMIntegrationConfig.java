/*
 * Works out which change-management integration applies to one editable resource. The resource's
 * own override comes first, then the nearest ancestor's override, then the project model's
 * default. The constructor reads the stored UUID once, and setIntegration changes only the
 * in-memory choice until applyChanges writes it back to the resource's data. Parent configs are
 * built from the application model on demand and cached.
 */
package com.talnoro.ghTester.changemanagement;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

public class CMIntegrationConfig {

    private final CMIntegrationConfigData data;
    private final IApplicationItem applicationItem;
    private final Project project;

    private final CMModel changeManagementModel;

    private CMIntegrationConfig parent;
    private CMIntegration integration;

    public CMIntegrationConfig(final EditableResource resource) {
        this.project = resource.getProject();
        this.applicationItem = project.getApplicationModel().getItem(resource.getID());
        this.changeManagementModel = project.getProjectDefinition().getChangeManagementModel();

        this.data = resource.getChangeManagementIntegrationConfigurationData();

        if (data.isIntegrationOverridden()) {
            // A stored UUID that the model no longer knows gives null here, so the resource then
            // behaves as not overridden.
            integration = changeManagementModel.getIntegrationByID(data.getChangeManagementIntegrationUUID());
        }
    }

    /**
     * Judged by the resolved integration rather than the stored data, so it reflects
     * setIntegration calls that have not been applied yet.
     */
    public final boolean isIntegrationOverridden() {
        if (integration != null) {
            return true;
        }

        return false;
    }

    public CMIntegration getIntegration() {
        if (isIntegrationOverridden()) {
            return integration;
        }

        if ( getParent() == null){
            return changeManagementModel.getDefaultIntegration();
        }

        return getParent().getIntegration();
    }

    /**
     * Built on first need and kept once found. An item without a parent, or a config whose item
     * lookup gave null, has none, so resolution stops at the model default.
     */
    private CMIntegrationConfig getParent() {
        if (parent == null && applicationItem != null) {
            final IApplicationItem parentItem = applicationItem.getParent();
            if (parentItem != null) {
                final EditableResource parentResource = project.getApplicationModel().getEditableResource(parentItem.getID());

                parent = new CMIntegrationConfig(parentResource);
            }
        }

        return parent;
    }

    public void setIntegration(final CMIntegration integration) {
        this.integration = integration;
    }

    public void applyChanges() {
        // Writes null when there is no override, and CMIntegrationConfigData.saveTo then writes
        // nothing for it.
        data.setChangeManagementIntegrationUUID((integration == null ? null : String.valueOf(integration.getUUID())));
    }

    public String getIntegrationSource() {
        if (isIntegrationOverridden()) {
            // Names the item that holds the override, so a child that inherits reports its
            // ancestor's path and type.
            return applicationItem.getDisplayPath() + " (" + applicationItem.getType() + ")";
        }

        if ( getParent() == null){
            return "Project Default";
        }

        return getParent().getIntegrationSource();
    }

}
