/*
 * Builds the wizard for creating an editable resource and uses its shared WizardContext as the
 * store through which panels and callers exchange values. The constructor seeds the context with
 * the resource type, a config snapshot of the given resource, a default sync action, the project's
 * current environment, skip flags and an empty configuration-request iterator. The other key
 * constants name attributes that panels may fill in. The typed getters read those attributes back
 * with casts, so each key must hold the type its getter expects. Finish and cancel both go through
 * the SyncSourceWizardController stored under SYNC_SOURCE_CONTROLLER, so
 * setSyncSourceWizardController must supply one before either runs.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.architectureschool.model.RelatedItemEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.synchronisation.model.ConfigurationRequest;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanelProvider;
import com.google.common.collect.Iterators;

import java.util.Iterator;
import java.util.List;

public class NewEditableResourceWizard extends Wizard {

	private static final long serialVersionUID = 1L;

	/**
	 * Attribute keys for the shared WizardContext; each getter below reads the attribute under one
	 * of these keys.
	 */
	public static final Object EDITABLE_RESOURCE_TYPE = "type"; //$NON-NLS-1$
	public static final Object RESOURCE_CONFIG = "config"; //$NON-NLS-1$
	public static final Object SYNCHRONISE_RESOURCE_ACTION = "syncAction"; //$NON-NLS-1$
	public static final String CAN_SKIP_SYNCHRONISE_RESOURCE_ACTION_PAGE = "syncAction.canSkip"; //$NON-NLS-1$
	public static final String COMPONENT_CURRENT_ID = "component"; //$NON-NLS-1$
	public static final String COMPONENT_NEW_ID = "new"; //$NON-NLS-1$
	public static final Object NEW_SUPPLEMENTAL_RESOURCE_CONFIG = "supplemental.config"; //$NON-NLS-1$
	public static final Object EXISTING_SUPPLEMENTAL_RESOURCE_ID = "supplemental.id"; //$NON-NLS-1$
	public static final String NEW_SUPPLEMENTAL_RESOURCE_TYPE = "supplemental.type"; //$NON-NLS-1$
	public static final Object NEW_ENVIRONMENT_NAME = "environment.name"; //$NON-NLS-1$
	public static final Object EXISTING_ENVIRONMENT_ID = "environment.id"; //$NON-NLS-1$
	public static final Object SYNC_SOURCE_CONTROLLER = "syncsource.controller"; //$NON-NLS-1$
	public static final Object SHOW_COMPONENT_PANEL = "show.component.panel"; //$NON-NLS-1$
	public static final String CAN_SKIP_ENVIRONMENT_PAGE = "environment.canSkip"; //$NON-NLS-1$
	public static final Object OPERATIONS_SELECTED = "operations.selected"; //$NON-NLS-1$
	public static final String CONFIGURATION_REQUESTS= "configuration.requests"; //$NON-NLS-1$

	/**
	 * Panel identifiers, separate from the attribute keys above. OTHER_IDS_FOR_BINDING sits in
	 * this group but is used as an attribute key by getOtherIDsToBindToSupplemental.
	 */
	public static final String CONFIG_PANEL_ID = "config.panel"; //$NON-NLS-1$
	public static final String COMPONENT_PANEL_ID = "component.panel"; //$NON-NLS-1$
	public static final String MESSAGES_PANEL_ID = "messages.panel"; //$NON-NLS-1$
	public static final String OPERATIONS_PANEL_ID = "operations.panel"; //$NON-NLS-1$
	public static final String SUMMARY_PANEL_ID = "summary.panel"; //$NON-NLS-1$
	public static final String SUPPLEMENTAL_CONFIG_PANEL_ID = "supplemental.config.panel"; //$NON-NLS-1$
	public static final String OTHER_IDS_FOR_BINDING = "config.other.bindings"; //$NON-NLS-1$
	public static final String CONFIGURATION_REQUEST_PANEL_ID = "configuration.request.panel"; //$NON-NLS-1$

	/**
	 * May be null. In that case createResourceConfig stores no config, and wizardCancelled
	 * notifies the resource only when it is a RelatedItemEditableResource.
	 */
	private final EditableResource resource;

	public NewEditableResourceWizard(String factoryType, EditableResource resource, Project project, WizardPanelProvider wizardPanelProvider) {
		// Assigned before createResourceConfig below, which reads this field.
		this.resource = resource;

		final WizardContext context = getWizardContext();
		context.setWizardPanelProvider(wizardPanelProvider);
		context.setAttribute(EDITABLE_RESOURCE_TYPE, factoryType);
		context.setAttribute(RESOURCE_CONFIG, createResourceConfig());
		// getSyncAction casts this attribute to Integer and unboxes it, so it must not be cleared
		// to null.
		context.setAttribute(SYNCHRONISE_RESOURCE_ACTION, SyncActionPanel.DO_NOT_SHOW_SYNC_VIEW_PERFORM_SYNC);

		// Always true here, so whether the environment page can be skipped depends only on there
		// being a default environment.
		final boolean canSkipSyncActionPage = true;
		context.setAttribute(CAN_SKIP_SYNCHRONISE_RESOURCE_ACTION_PAGE, canSkipSyncActionPage);

		String defaultEnv = getEnvironment(project);
		context.setAttribute(EXISTING_ENVIRONMENT_ID, defaultEnv);
		context.setAttribute(CAN_SKIP_ENVIRONMENT_PAGE, canSkipEnvPage(defaultEnv, canSkipSyncActionPage));
		// Seeded with an empty iterator so getConfigurationRequestIterator returns an empty
		// iterator, not null, until setConfigurationRequestIterator replaces it.
		context.setAttribute(CONFIGURATION_REQUESTS, java.util.Collections.<ConfigurationRequest>emptyIterator());

		setGuideAccessibleRootName("externalresourcewizard"); //$NON-NLS-1$
	}

	/**
	 * Takes a snapshot of the resource by having it save its state into a new SimpleXMLConfig.
	 * With no resource the attribute is null, and getConfiguration then returns null.
	 */
	private Config createResourceConfig() {
		Config resourceConfig = null;
		if(resource != null) {
			Config config = new SimpleXMLConfig();
			this.resource.saveState(config);
			resourceConfig = config;
		}

		return resourceConfig;
	}

	/**
	 * A null project gives a null environment id, which makes the environment page impossible to
	 * skip.
	 */
	private String getEnvironment(Project project) {
		if (project == null) {
			return null;
		}

		return project.getEnvironmentRegistry().getEnvironmentID();
	}

	/**
	 * Example: a null defaultEnv gives false; a non-null id with canSkipSyncActionPage true gives
	 * true.
	 */
	private boolean canSkipEnvPage(String defaultEnv, boolean canSkipSyncActionPage) {
		if (defaultEnv == null) {
			return false;
		}

		return canSkipSyncActionPage;
	}

	public void setSyncSourceWizardController(SyncSourceWizardController controller) {
		getWizardContext().setAttribute(SYNC_SOURCE_CONTROLLER, controller);
	}

	public SyncSourceWizardController getSyncSourceWizardController() {
		return (SyncSourceWizardController) getWizardContext().getAttribute(SYNC_SOURCE_CONTROLLER);
	}

	public String getType() {
		return (String)getWizardContext().getAttribute(EDITABLE_RESOURCE_TYPE);
	}

	public Config getConfiguration() {
		return (Config)getWizardContext().getAttribute(RESOURCE_CONFIG);
	}

	/**
	 * Throws NullPointerException while unboxing if the attribute has been removed or set to null.
	 */
	public int getSyncAction() {
		return (Integer)getWizardContext().getAttribute(SYNCHRONISE_RESOURCE_ACTION);
	}

	public String getCurrentComponentID() {
		return (String)getWizardContext().getAttribute(COMPONENT_CURRENT_ID);
	}

	public String getNewComponentName() {
		return (String)getWizardContext().getAttribute(COMPONENT_NEW_ID);
	}

	public Config getNewSupplementalConfiguration() {
		return (Config)getWizardContext().getAttribute(NEW_SUPPLEMENTAL_RESOURCE_CONFIG);
	}

	public String getNewSupplementalType() {
		return (String)getWizardContext().getAttribute(NEW_SUPPLEMENTAL_RESOURCE_TYPE);
	}

	public String getExistingSupplementalID() {
		return (String)getWizardContext().getAttribute(EXISTING_SUPPLEMENTAL_RESOURCE_ID);
	}

	public String getNewEnvironmentName() {
		return (String)getWizardContext().getAttribute(NEW_ENVIRONMENT_NAME);
	}

	public String getExistingEnvironmentID() {
		return (String)getWizardContext().getAttribute(EXISTING_ENVIRONMENT_ID);
	}

	protected void wizardCancelled() {
		// Drops the snapshot so a later getConfiguration returns null.
		getWizardContext().setAttribute(RESOURCE_CONFIG, null);
		if(resource instanceof RelatedItemEditableResource) {
			((RelatedItemEditableResource)resource).cancelRelatedItemCreation();
		}
	}

	/**
	 * Unchecked cast: whichever panel fills OTHER_IDS_FOR_BINDING must store a List of String, or
	 * callers fail when they read the elements.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getOtherIDsToBindToSupplemental() {
		return (List<String>) getWizardContext().getAttribute(OTHER_IDS_FOR_BINDING);
	}

	@SuppressWarnings("unchecked")
	public Iterator<ConfigurationRequest> getConfigurationRequestIterator(){
		return (Iterator<ConfigurationRequest>) getWizardContext().getAttribute(CONFIGURATION_REQUESTS);
	}

	public void setConfigurationRequestIterator(Iterator<ConfigurationRequest> iterator) {
		getWizardContext().setAttribute(CONFIGURATION_REQUESTS, iterator);
	}

	/**
	 * Runs the base finish steps first, then tells the stored controller to finish. A missing
	 * controller makes this throw after the base steps have already run.
	 */
	@Override
	protected void processFinish() {
		super.processFinish();
		((SyncSourceWizardController)getWizardContext().getAttribute(SYNC_SOURCE_CONTROLLER)).finish();
	}

	/**
	 * The controller can veto: if its cancel returns false, super.cancel is skipped and the wizard
	 * stays open.
	 */
	@Override
	public void cancel() {
		SyncSourceWizardController controller = (SyncSourceWizardController)getWizardContext().getAttribute(SYNC_SOURCE_CONTROLLER);
		if (!controller.cancel()) {
			return;
		}
		super.cancel();
	}
}
