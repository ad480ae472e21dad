package com.talnoro.ghTester.recordingstudio.ui.monitorview.importing;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardContext;

import java.awt.Component;

/**
 * A wizard to facilitate importing recording studio events.
 */
public class ImportEventsWizard extends Wizard {

  	/**
	 *  A list of wizard panel IDs.
	 */
	public static enum WizardPanels {
		/**
		 * Panels are created by passing name() to the provider, which parses it with valueOf.
		 * Renaming a constant changes that ID, and ImportEventsTypeWizardPanel.next passes names
		 * from ExportEventsWizard.WizardPanels, which must still match.
		 */
		IMPORT_TYPE_PANEL,
		RTCP_PANEL,
		RTCP_RESULTS_PANEL,
		FILE_PANEL,
		HAR_FILE_PANEL,
	}

	/**
	 * This is a wizard that is used to import events from a set of recorded messages.
	 * @param project_ The associated Project for the events file.
	 * @param eventViewer_ The events viewer to display the messages loaded from the file.
	 * @param monitorStateModel_ The state model defining the rules of applicability and
	 * validity for the monitor.
	 * @param modificationStore_ The model containing the modifications made to correlated
	 * messages.
	 * @param workbenchWindowFrame_ The workbench window frame, used as the parent when
	 * asking the user to log in again.
	 */
	public ImportEventsWizard( final Project project_, 
							   final EventViewerPanel eventViewer_, 
							   final MonitorStateModel monitorStateModel_,
							   final MessageModificationsStore modificationStore_,
							   final Component workbenchWindowFrame_) throws GHException {
      
		// The provider and attributes are set before start, because the first panel reads
		// "project" from the context when it initialises.
		final WizardContext context = getWizardContext();
		context.setWizardPanelProvider(new ImportEventsWizardPanelProvider());
		initialiseContext(project_, eventViewer_, monitorStateModel_, modificationStore_, workbenchWindowFrame_);
		start(context.getWizardPanelProvider().createNewPanel(WizardPanels.IMPORT_TYPE_PANEL.name()));
		
	}

	@Override
	protected void dispose() {
		super.dispose();

		// The context is disposed after the wizard itself.
		getWizardContext().dispose();
	}

	/*
	 * Set up the wizard context with the provided participants.
	 */
	private void initialiseContext(final Project project_, 
								   final EventViewerPanel eventViewer_, 
								   final MonitorStateModel monitorStateModel_,
								   final MessageModificationsStore modificationStore_,
								   final Component workbenchWindowFrame_) {

		final WizardContext context = getWizardContext();
		// These keys must match the literals the panels read. "library.client" and
		// "matched.artifacts" are not set here.
		context.setAttribute("project", project_); //$NON-NLS-1$
		context.setAttribute("event.viewer", eventViewer_); //$NON-NLS-1$
		context.setAttribute("monitor.state.model", monitorStateModel_); //$NON-NLS-1$
      	context.setAttribute("modification.store.model", modificationStore_); //$NON-NLS-1$
      	
      	context.setAttribute("workbench.window.frame", workbenchWindowFrame_); //$NON-NLS-1$
	}	
}
