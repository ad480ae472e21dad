/*
 * Defines the save-wizard action for a test whose data lives in a dataset. It supplies
 * SaveWizardAction with a customizer that returns cached texts, the default test icon and an
 * accessible name. It presets UNIT_TEST with DATASET storage but, unlike the stub actions, starts
 * at the resource type panel. Enablement goes to shouldEnable with both unit and integration test
 * types, which fits the user still being able to choose the test kind in the first panel.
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

public class GenerateParamTestAction extends SaveWizardAction {

    /**
     * Static texts are read once when the class initialises; the description also serves as the
     * tooltip.
     */
    private static final String NAME_TEXT = GHMessages.GenerateParamTestAction_saveParamTest;
    private static final String DESCRIPTION_TEXT = GHMessages.GenerateParamTestAction_saveParamTestData;
    /**
     * The icon is the default icon for test resources, computed once at class load.
     */
    private static final String ICON =
            EditableResourceManagerUtils.getDefaultIconURL("test_resource");

    public GenerateParamTestAction(IWorkbenchWindow window, EventViewerPanel eventPanel, Project project, MessageModificationsStore modificationStore) {
        super(window, eventPanel, project, modificationStore, new SaveWizardActionCustomizer() {
            @Override
            public String getText() {
                return NAME_TEXT;
            }

            @Override
            public String getToolTipText() {
                return DESCRIPTION_TEXT;
            }

            @Override
            public String getDescription() {
                return DESCRIPTION_TEXT;
            }

            @Override
            public String getIconPath() {
                return ICON;
            }

            @Override
            public String getCSAccessibleName() {
                return "saveparamtest";
            }

            @Override
            public void apply(WizardContext context) {
                // UNIT_TEST is only the initial value; the wizard starts at the resource type
                // panel, where it can still be changed.
                context.setAttribute("resource.type", ResourceType.UNIT_TEST);
                context.setAttribute("data.storage", DataStorageType.DATASET);
            }

            @Override
            public RecordingStudioWizard.WizardPanels getStartPanel() {
                // Opens at resource-type selection, not operation assignment, so the preset test
                // type is shown for confirmation or change.
                return RecordingStudioWizard.WizardPanels.RESOURCE_TYPE_PANEL;
            }

            @Override
            public boolean getEnabledState(RecordingStudioEvent[] events, Resolver<Recordable> resolver) {
                // Passes both test types so the enablement check accepts selections suitable for
                // either test kind offered in the first panel.
                return shouldEnable(events, project, resolver, ResourceType.UNIT_TEST, ResourceType.INTEGRATION_TEST);
            }

        });
    }
}
