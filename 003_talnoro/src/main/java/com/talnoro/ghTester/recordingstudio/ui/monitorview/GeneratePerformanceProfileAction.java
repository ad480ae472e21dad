/*
 * Defines the save-wizard action that builds a performance profile from selected monitor events.
 * The constructor gives SaveWizardAction a customizer that supplies the text, tooltip,
 * description, the default performance-profile icon and an accessible name. In the wizard context
 * it presets the PERFORMANCE_PROFILE type with HARD_CODED storage, and the wizard starts at the
 * operation assignment panel. The action is enabled only when shouldEnable accepts the selection
 * for the PERFORMANCE_PROFILE type.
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
 * An Action to generate call a wizard to generate a performance profile
 * resource.
 *
 */
public class GeneratePerformanceProfileAction extends SaveWizardAction {

    public GeneratePerformanceProfileAction(IWorkbenchWindow window, EventViewerPanel eventPanel, Project project, MessageModificationsStore modificationStore) {
        // All label, icon, wizard-preset and enablement decisions are delegated to this
        // customizer; SaveWizardAction calls back into it.
        super(window, eventPanel, project, modificationStore, new SaveWizardActionCustomizer() {

            @Override
            public String getText() {
                return GHMessages.GeneratePerformanceProfileAction_createPerfProfileText;
            }

            @Override
            public String getToolTipText() {
                return GHMessages.GeneratePerformanceProfileAction_createPerfProfileTooltip;
            }

            @Override
            public String getDescription() {
                return GHMessages.GeneratePerformanceProfileAction_createPerfProfileDescription;
            }

            @Override
            public String getIconPath() {
                // Looks up the default icon for performance profile resources on each call rather
                // than caching it in a field.
                return EditableResourceManagerUtils.getDefaultIconURL("performance_profile_resource");
            }

            @Override
            public String getCSAccessibleName() {
                return "generateperfprofile";
            }

            @Override
            public void apply(WizardContext context) {
                // Sets both keys the wizard reads: the resource type, and HARD_CODED storage so
                // data is stored inline rather than in a dataset or data model.
                context.setAttribute("resource.type", ResourceType.PERFORMANCE_PROFILE);
                context.setAttribute("data.storage", DataStorageType.HARD_CODED);
            }

            @Override
            public RecordingStudioWizard.WizardPanels getStartPanel() {
                // Resource-type selection is skipped, because the type is already fixed by apply.
                return RecordingStudioWizard.WizardPanels.OPERATION_ASSIGNMENT_PANEL;
            }

            @Override
            public boolean getEnabledState(RecordingStudioEvent[] events, Resolver<Recordable> resolver) {
                // Only PERFORMANCE_PROFILE is checked, so the action is disabled for selections
                // that cannot form a profile.
                return shouldEnable(events, project, resolver, ResourceType.PERFORMANCE_PROFILE);
            }
        });
    }
}
