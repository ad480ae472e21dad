/*
 * Presenter for the preferences page that lists, adds and removes integrations and picks the
 * default. It edits clones of the model's integrations in a Glazed Lists EventList, so CMModel is
 * unchanged until applyChanges passes the edited list to setIntegrations. Each edit updates the
 * selection, fires SELECTED_INTEGRATION where the selection can change, and re-fires every
 * enablement property so the view re-evaluates its buttons.
 */
package com.talnoro.ghTester.changemanagement;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.talnoro.ghTester.mvp.AbstractPresenter;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CMPreferencesPresenter extends AbstractPresenter {

    private static final Logger logger = Logger.getLogger(CMPreferencesPresenter.class.getName());

    public static final String ADD_INTEGRATION_CONTROL_ENABLED = "addIntegrationControlEnabled";

    public static final String REMOVE_INTEGRATION_CONTROL_ENABLED = "removeIntegrationControlEnabled";

    public static final String SET_DEFAULT_INTEGRATION_CONTROL_ENABLED = "setDefaultIntegrationControlEnabled";

    public static final String INTEGRATION_PROVIDERS = "integrationProviders";

    public static final String INTEGRATION_CHOICES = "integrationChoices";

    public static final String SELECTED_INTEGRATION = "selectedIntegration";

    private final CMModel cmModel;

    private CMIntegration selectedIntegration = null;

    private final EventList<CMIntegration> integrations = new BasicEventList<CMIntegration>();

    /**
     * The three enablement property names, re-fired together after each edit.
     */
    public final static String[] CONTROL_ENABLEMENTS= { ADD_INTEGRATION_CONTROL_ENABLED, REMOVE_INTEGRATION_CONTROL_ENABLED, SET_DEFAULT_INTEGRATION_CONTROL_ENABLED };

    public CMPreferencesPresenter(final CMModel changeManagementModel) {

        this.cmModel = changeManagementModel;

        try {
            // If any clone fails, the whole copy is lost and the list starts empty with only a
            // warning logged; applyChanges then passes that empty list to setIntegrations.
            integrations.addAll(changeManagementModel.cloneIntegrations());
        } catch (final CloneNotSupportedException cloneNotSupportedException) {
            logger.log(Level.WARNING, "Caught a CloneNotSupportedException when retrieving a copy of all of the CMIntegrations", cloneNotSupportedException);
        }
    }

    public List<CMIntegrationProvider> getIntegrationProviders() {
        return cmModel.getAvailableIntegrationProviders();
    }

    public EventList<CMIntegration> getIntegrationChoices() {
        return integrations;
    }

    public boolean isAddIntegrationControlEnabled() {
        return true;
    }

    public boolean isRemoveIntegrationControlEnabled() {
        if (selectedIntegration != null) {
            return true;
        }

        return false;
    }

    public boolean isSetDefaultIntegrationControlEnabled() {
        // Enabled only for a selected integration that is not already the default.
        if ((selectedIntegration != null) && !selectedIntegration.isDefault()) {
            return true;
        }

        return false;
    }

    private void fireFullControlEnablementUpdate() {
        for (int i = 0; i < CONTROL_ENABLEMENTS.length; ++i) {
            firePropertyChange(CONTROL_ENABLEMENTS[i], false, true);
        }
    }

    public void applyChanges() {
        // Passes the edited clones themselves, so the model then holds these objects and takes its
        // default from their flags.
        cmModel.setIntegrations(integrations);
    }
    
    public void removeSelectedIntegration() {
        if (selectedIntegration != null) {
            // When the removed integration was the default, the first remaining one takes the flag
            // and becomes the selection. Removing default A from [A, B, C] leaves B default and
            // selected, and removing the last one clears the selection. Removing a non-default
            // integration leaves the selection as it was.
            integrations.remove(selectedIntegration);

            if ((selectedIntegration != null) && selectedIntegration.isDefault()) {
                if (!integrations.isEmpty()) {
                    selectedIntegration = integrations.get(0);
                    selectedIntegration.setDefault(true);
                } else {
                    selectedIntegration = null;
                }
            }

            firePropertyChange(SELECTED_INTEGRATION, false, true);
            fireFullControlEnablementUpdate();
        }
    }

    public void setSelectedIntegrationAsDefault() {
        final CMIntegration selectedIntegrationCopy = selectedIntegration;
        if (selectedIntegrationCopy != null) {
            // Clears every flag first so that only the selected integration in the list ends up
            // default.
            for (final CMIntegration integration : integrations) {
                integration.setDefault(false);
            }

            selectedIntegrationCopy.setDefault(true);

            final int selectedIndex = integrations.indexOf(selectedIntegrationCopy);
            // Removing and re-adding at the same index makes the EventList publish a change for
            // that row, so views showing its default flag refresh it.
            integrations.remove(selectedIndex);
            integrations.add(selectedIndex, selectedIntegrationCopy);
            selectedIntegration = selectedIntegrationCopy;

            firePropertyChange(SELECTED_INTEGRATION, false, true);
            fireFullControlEnablementUpdate();
        }
    }

    public CMIntegration getSelectedIntegration() {
        return selectedIntegration;
    }

    public void setSelectedIntegration(final CMIntegration selectedIntegration) {
        this.selectedIntegration = selectedIntegration;
        fireFullControlEnablementUpdate();
    }

    public void addNewIntegrationFrom(final CMIntegrationProvider provider) {
        final CMIntegration integration = provider.createNewIntegration();
        // The first integration added to an empty list becomes default, so a list holding one
        // integration always has a default.
        if (integrations.isEmpty()) {
            integration.setDefault(true);
        }

        integrations.add(integration);
        selectedIntegration = integration;

        firePropertyChange(SELECTED_INTEGRATION, false, true);
        fireFullControlEnablementUpdate();
    }

}
