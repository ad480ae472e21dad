/*
 * Defines the save-wizard action for a stub with hard-coded data taken from the selected events.
 * It passes SaveWizardAction a customizer that returns message texts, the default stub icon and an
 * accessible name. The customizer presets the STUB type with HARD_CODED storage and opens the
 * wizard at the operation assignment panel. Enablement goes through shouldEnable with STUB as the
 * only accepted type. The action differs from the data-model and dataset stub actions only in its
 * storage attribute and labels.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.DataStorageType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizard;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.SaveWizardAction;
import com.talnoro.wizard.WizardContext;

/**
 * An Action to generate call a Wizard to generate a stub resource.
 *
 */
public class GenerateStubAction extends SaveWizardAction {

    public GenerateStubAction(IWorkbenchWindow window, EventViewerPanel eventPanel, Project project, MessageModificationsStore modificationStore) {
        // Anonymous customizer supplying every variable part of the action; it captures project
        // for the enablement check.
        super(window, eventPanel, project, modificationStore, new SaveWizardActionCustomizer() {
            @Override
            public String getText() {
                return GHMessages.GenerateStubAction_saveStub;
            }

            @Override
            public String getToolTipText() {
                return GHMessages.GenerateStubAction_saveStubSelectedEvent;
            }

            @Override
            public String getDescription() {
                return GHMessages.GenerateStubAction_saveStubFromSelectedEvent;
            }

            @Override
            public String getIconPath() {
                // Uses the same default stub icon as the other stub actions, looked up on each
                // call.
                return EditableResourceManagerUtils.getDefaultIconURL("stub_resource");
            }

            @Override
            public String getCSAccessibleName() {
                return "savestub";
            }

            @Override
            public void apply(WizardContext context) {
                // Stub with hard-coded storage: message data is kept in the stub itself instead of
                // a dataset or data model.
                context.setAttribute("resource.type", ResourceType.STUB);
                context.setAttribute("data.storage", DataStorageType.HARD_CODED);
            }

            @Override
            public RecordingStudioWizard.WizardPanels getStartPanel() {
                // Starts at operation assignment because the stub type is already set by apply.
                return RecordingStudioWizard.WizardPanels.OPERATION_ASSIGNMENT_PANEL;
            }

            @Override
            public boolean getEnabledState(RecordingStudioEvent[] events, Resolver<Recordable> resolver) {
                // Enablement is decided by shouldEnable for STUB alone, using the captured project
                // and the caller's resolver.
                return shouldEnable(events, project, resolver, ResourceType.STUB);
            }
        });
    }

}
