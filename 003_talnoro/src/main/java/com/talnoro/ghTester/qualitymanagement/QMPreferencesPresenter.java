/*
 * Edits a working copy of the quality management integrations for a preferences screen and writes
 * the list back to the model only when applyChanges is called. The constructor fills an observable
 * list with cloned integrations. Add, remove and set-default operations change that list and the
 * current selection, then fire the property changes named by the constants so bound controls
 * refresh. The enablement getters derive their values from the selection and the model's default
 * integration. Default changes go to the model at once rather than waiting for applyChanges.
 */
package com.talnoro.ghTester.qualitymanagement;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.talnoro.ghTester.mvp.AbstractPresenter;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QMPreferencesPresenter extends AbstractPresenter {

	private static final Logger logger = Logger.getLogger(QMPreferencesPresenter.class.getName());
	
	public static final String ADD_INTEGRATION_CONTROL_ENABLED = "addIntegrationControlEnabled";
	public static final String REMOVE_INTEGRATION_CONTROL_ENABLED = "removeIntegrationControlEnabled";
	public static final String SET_DEFAULT_INTEGRATION_CONTROL_ENABLED = "setDefaultIntegrationControlEnabled";
	
	public static final String INTEGRATION_PROVIDERS = "integrationProviders";
	public static final String INTEGRATION_CHOICES = "integrationChoices";
	public static final String SELECTED_INTEGRATION = "selectedIntegration";
	
	/**
	 * These are the properties fired by fireFullControlEnablementUpdate, and each name matches one
	 * of the is...Enabled getters below by the JavaBeans naming rule.
	 */
	public static final String[] CONTROL_ENABLEMENTS = { 
		ADD_INTEGRATION_CONTROL_ENABLED, 
		REMOVE_INTEGRATION_CONTROL_ENABLED,
		SET_DEFAULT_INTEGRATION_CONTROL_ENABLED 
	};
	
	private final QMModel qmModel;
	
	private QMIntegration selectedIntegration = null;
	
	private final EventList<QMIntegration> integrations = new BasicEventList<QMIntegration>();
	
	public QMPreferencesPresenter(QMModel qualityManagementModel) {
		this.qmModel = qualityManagementModel;
		
		// Take a copy of the integrations.
		try {
			// If cloning fails, the warning is logged and the list stays empty, so the presenter
			// still works but offers no existing integrations.
			integrations.addAll(qualityManagementModel.cloneIntegrations());
		} catch (CloneNotSupportedException e) {
			logger.log(Level.WARNING, "Caught a CloneNotSupportedException when retrieving a copy of all of the QMIntegration", e);
		}
	}
	
	public List<QMIntegrationProvider> getIntegrationProviders() {
		return qmModel.getAvailableIntegrationProviders();
	}
	
	public EventList<QMIntegration> getIntegrationChoices() {
		return integrations;
	}
	
	@SuppressWarnings("unused")
	public boolean isAddIntegrationControlEnabled() {
		return true;
	}
	
	@SuppressWarnings("unused")
	public boolean isRemoveIntegrationControlEnabled() {
		return (selectedIntegration != null);
	}
	
	@SuppressWarnings("unused")
	public boolean isSetDefaultIntegrationControlEnabled() {
		// Identity, not equals, is compared here, so the control is enabled only when there is a
		// selection and that exact object is not already the default.
		return ((selectedIntegration != null) && (qmModel.getDefaultIntegration() != selectedIntegration));
	}
	
	private void fireFullControlEnablementUpdate() {
		for (int i = 0; i < CONTROL_ENABLEMENTS.length; i++) {
			// The fixed false and true values differ, so the event is not dropped as an unchanged
			// value; no real old value is carried, so listeners must re-read the getters.
			firePropertyChange(CONTROL_ENABLEMENTS[i], false, true);
		}
	}
	
	public void applyChanges() {
		// Only this call pushes the edited list to the model; additions and removals before it
		// change the working copy alone.
		qmModel.setIntegrations(integrations);
	}
	
	public void removeSelectedIntegration() {
		if (selectedIntegration != null) {
			integrations.remove(selectedIntegration);
			
			// Make sure that the default is updated as well if necessary
			if (qmModel.getDefaultIntegration() == selectedIntegration) {
				if (!integrations.isEmpty()) {
					// The first remaining integration in list order becomes the new default; when
					// the list is now empty, the default is left untouched.
					qmModel.setDefaultIntegration(integrations.iterator().next());
				}
			}
			selectedIntegration = null;
				
			firePropertyChange(SELECTED_INTEGRATION, false, true);
			fireFullControlEnablementUpdate();
		}
	}
	
	public void setSelectedIntegrationAsDefault() {
		// Keep a local copy of the selection, as re-adding the item to the list
		// below may change the stored selection.
		QMIntegration selectedIntegrationCopy = selectedIntegration;
		if (selectedIntegrationCopy != null) {
			int selectedIndex = integrations.indexOf(selectedIntegrationCopy);
			// Removing and re-inserting at the same index keeps the order unchanged but fires list
			// events for that position, so views of the list redraw the entry that has just become
			// the default.
			integrations.remove(selectedIndex);
			integrations.add(selectedIndex, selectedIntegrationCopy);
			
			this.selectedIntegration = selectedIntegrationCopy;
			qmModel.setDefaultIntegration(selectedIntegration);
			
			firePropertyChange(SELECTED_INTEGRATION, false, true);
			fireFullControlEnablementUpdate();
		}
	}

	public QMIntegration getSelectedIntegration() {
		return selectedIntegration;
	}

	public void setSelectedIntegration(QMIntegration selectedIntegration) {
		this.selectedIntegration = selectedIntegration;
		fireFullControlEnablementUpdate();
	}
	
	public QMIntegration getDefaultIntegration() {
		return qmModel.getDefaultIntegration();
	}
	
	public void addNewIntegrationFrom(QMIntegrationProvider provider) {
		QMIntegration integration = provider.createNewIntegration();
		integrations.add(integration);
		// A new integration is selected at once, and it also becomes the model's default when none
		// exists yet, as for the first integration added.
		selectedIntegration = integration;
		if (qmModel.getDefaultIntegration() == null) {
			qmModel.setDefaultIntegration(integration);
		}
		firePropertyChange(SELECTED_INTEGRATION, false, true);
		fireFullControlEnablementUpdate();
	}
}
