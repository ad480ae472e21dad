/*
 * Static factory that connects a CMIntegrationConfigPresenter to a resource viewer. The presenter
 * edits a CMIntegrationConfig built from the viewer's resource and offers the project's
 * change-management model as choices.
 */
package com.talnoro.ghTester.changemanagement;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ResourceViewerCMContribution {

    private ResourceViewerCMContribution() {
        // not used
    }

    public static CMIntegrationConfigPresenter createCMIntegrationConfigPresenterFor(final AbstractResourceViewer<?> viewer) {
        final EditableResource resource = viewer.getResource();
        final CMModel changeManagementModel = resource.getProject().getProjectDefinition().getChangeManagementModel();

        final CMIntegrationConfig cmIntegrationConfig = new CMIntegrationConfig(resource);

        final CMIntegrationConfigPresenter presenter = new CMIntegrationConfigPresenter(cmIntegrationConfig, changeManagementModel);
        // Every property change the presenter fires, including the enablement refreshes, marks the
        // viewer dirty, so toggling the override or picking an integration shows as an unsaved
        // edit.
        presenter.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                viewer.fireDirty();
            }
        });

        return presenter;
    }

}
