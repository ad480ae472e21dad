/*
 * Configures the shared save-wizard action to create an operation from events shown in the
 * monitor's event viewer panel. The constructor passes its arguments to SaveWizardAction together
 * with an anonymous customizer. The customizer supplies the label, tooltip and icon, puts the
 * operation resource type into the wizard context, starts the wizard on the operation assignment
 * panel and decides enablement from the selected events.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor.wizard;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.model.MessagingOperationEditableResourceDescriptor;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EventViewerPanel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizard;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.SaveWizardAction;
import com.talnoro.wizard.WizardContext;

public final class MessagingOperationWizardAction extends SaveWizardAction {

	public MessagingOperationWizardAction(IWorkbenchWindow window, EventViewerPanel eventPanel, Project project, MessageModificationsStore modificationStore) {
		super(window, eventPanel, project, modificationStore, new SaveWizardAction.SaveWizardActionCustomizer() {

			@Override
			public String getText() {
				return GHMessages.MessagingOperationWizardAction_createOperation;
			}

			@Override
			public String getToolTipText() {
				return GHMessages.MessagingOperationWizardAction_createOperationFromMonitor;
			}

			@Override
			public String getDescription() {
				return null;
			}

			@Override
			public String getIconPath() {
				return MessagingOperationEditableResourceDescriptor.ICON_PATH;
			}

			@Override
			public String getCSAccessibleName() {
				return "saveoperation";
			}

			@Override
			public void apply(WizardContext context) {
				// Records ResourceType.OPERATION under "resource.type" in the wizard context, the
				// same type that getEnabledState checks against below.
				context.setAttribute("resource.type", ResourceType.OPERATION);
			}

			@Override
			public RecordingStudioWizard.WizardPanels getStartPanel() {
				return RecordingStudioWizard.WizardPanels.OPERATION_ASSIGNMENT_PANEL;
			}


			@Override
			public boolean getEnabledState(RecordingStudioEvent[] events, final Resolver<Recordable> resolver) {
				// Enablement uses the shared SaveWizardAction.shouldEnable check with the project
				// captured from the constructor argument and the OPERATION type.
				return SaveWizardAction.shouldEnable(events, project, resolver, ResourceType.OPERATION);
			}
		});
	}
}
