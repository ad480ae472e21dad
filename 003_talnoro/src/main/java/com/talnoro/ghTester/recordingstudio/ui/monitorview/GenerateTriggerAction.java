/*
 * Defines the save-wizard action that makes a trigger resource from selected monitor events. It
 * hands SaveWizardAction a customizer that supplies text, tooltip, a null description, a fixed
 * image path and an accessible name. It presets only the TRIGGER resource type, opens the wizard
 * at the operation assignment panel, and enables itself through shouldEnable with TRIGGER as the
 * only type.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizard;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.SaveWizardAction;
import com.talnoro.wizard.WizardContext;

public class GenerateTriggerAction extends SaveWizardAction {

    public GenerateTriggerAction(IWorkbenchWindow window, EventViewerPanel eventPanel, Project project, MessageModificationsStore modificationStore) {
        // Customizer passed to SaveWizardAction; it captures the project argument for the
        // enablement check.
        super(window, eventPanel, project, modificationStore, new SaveWizardActionCustomizer() {
            @Override
            public String getText() {
                return GHMessages.GenerateTriggerAction_saveTrigger;
            }

            @Override
            public String getToolTipText() {
                return GHMessages.GenerateTriggerAction_saveTriggerSelectedEvent;
            }

            @Override
            public String getDescription() {
                // No description is supplied for this action.
                return null;
            }

            @Override
            public String getIconPath() {
                // A direct image path is used here instead of the default icon lookup the other
                // save actions use.
                return "com/talnoro/ghTester/images/server_from_client.png";
            }

            @Override
            public String getCSAccessibleName() {
                return "savetrigger";
            }

            @Override
            public void apply(WizardContext context) {
                // Unlike the other save actions, no data.storage attribute is set; only the
                // resource type is preset.
                context.setAttribute("resource.type", ResourceType.TRIGGER);
            }

            @Override
            public RecordingStudioWizard.WizardPanels getStartPanel() {
                // Starts at operation assignment since apply has already chosen TRIGGER.
                return RecordingStudioWizard.WizardPanels.OPERATION_ASSIGNMENT_PANEL;
            }

            @Override
            public boolean getEnabledState(RecordingStudioEvent[] events, Resolver<Recordable> resolver) {
                // Enabled only when shouldEnable accepts the selection for the TRIGGER type.
                return shouldEnable(events, project, resolver, ResourceType.TRIGGER);
            }
        });
    }
}
