/*
 * Save-wizard action preset for saving selected recorded events as requirements. It gives
 * SaveWizardAction a customizer that sets the wizard context's resource type to requirement and
 * its data storage to hard-coded. The customizer also starts the wizard at the data storage panel
 * and supplies the action's text, tooltip, description, icon and accessible name. Whether the
 * action is enabled is decided by shouldEnable, using the selected events, the project, the parent
 * import resolver and the requirement type.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.DataStorageType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizard;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.SaveWizardAction;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.wizard.WizardContext;

public class SaveRequirementsAction extends SaveWizardAction {
	public SaveRequirementsAction(final IWorkbenchWindow window, final EventViewerPanel eventPanel, final Project project, final MessageModificationsStore modificationsStore) {
		super(window, eventPanel, project, modificationsStore, new SaveWizardAction.SaveWizardActionCustomizer() {
			@Override
			public void apply(WizardContext wizardContext) {
				wizardContext.setAttribute("resource.type", ResourceType.REQUIREMENT); //$NON-NLS-1$
				wizardContext.setAttribute("data.storage", DataStorageType.HARD_CODED); //$NON-NLS-1$
			}

			@Override
			public boolean getEnabledState(RecordingStudioEvent[] events, Resolver<Recordable> parentImportResolver) {
				// The project parameter is captured by this anonymous class, which is why the
				// parameter is final.
				return SaveRequirementsAction.shouldEnable(events, project, parentImportResolver, ResourceType.REQUIREMENT);
			}

			@Override
			public String getText() {
				return GHMessages.SaveRequirementsAction_saveReq;
			}

			@Override
			public String getToolTipText() {
				return GHMessages.SaveRequirementsAction_saveSelectedEvent1;
			}

			@Override
			public String getDescription() {
				return GHMessages.SaveRequirementsAction_saveSelectedEvent2;
			}

			@Override
			public String getIconPath() {
				return SharedImages.MESSAGE.getFullPath();
			}

			@Override
			public String getCSAccessibleName() {
				return "saverequirement"; //$NON-NLS-1$
			}

			@Override
			public RecordingStudioWizard.WizardPanels getStartPanel() {
				return RecordingStudioWizard.WizardPanels.DATA_STORAGE_PANEL;
			}
		});
	}
}
