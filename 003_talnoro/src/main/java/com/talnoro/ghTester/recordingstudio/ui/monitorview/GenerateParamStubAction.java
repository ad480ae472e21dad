/*
 * Defines the save-wizard action for a stub whose test data lives in a dataset. It passes
 * SaveWizardAction a customizer that returns the texts and icon cached in static fields. It
 * presets the wizard context to the STUB type with DATASET storage, starts at the operation
 * assignment panel, and enables itself through shouldEnable with STUB only. Unlike the plain stub
 * action, the tooltip and description show the same message.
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

public class GenerateParamStubAction extends SaveWizardAction {

    /**
     * Resolved once when the class is initialised and then reused by every instance's customizer.
     */
    private static final String NAME_TEXT = GHMessages.GenerateParamStubAction_saveParamStub;
    private static final String DESCRIPTION_TEXT = GHMessages.GenerateParamStubAction_saveParamStubWithTestData;
    /**
     * The icon URL is looked up once at class load, using the default icon for stub resources.
     */
    private static final String ICON =
            EditableResourceManagerUtils.getDefaultIconURL("stub_resource");

    public GenerateParamStubAction(IWorkbenchWindow window, EventViewerPanel eventPanel, Project project, MessageModificationsStore modificationStore) {
        super(window, eventPanel, project, modificationStore, new SaveWizardActionCustomizer() {
            @Override
            public String getText() {
                return NAME_TEXT;
            }

            @Override
            public String getToolTipText() {
                // The tooltip and description share one message here.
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
                return "saveparamstub";
            }

            @Override
            public void apply(WizardContext context) {
                // Presets a STUB resource whose data is kept as a dataset rather than hard-coded,
                // so the wizard's operation assignment panel starts with both choices made.
                context.setAttribute("resource.type", ResourceType.STUB);
                context.setAttribute("data.storage", DataStorageType.DATASET);
            }

            @Override
            public RecordingStudioWizard.WizardPanels getStartPanel() {
                // The wizard skips resource-type selection because apply has already set STUB.
                return RecordingStudioWizard.WizardPanels.OPERATION_ASSIGNMENT_PANEL;
            }

            @Override
            public boolean getEnabledState(RecordingStudioEvent[] events, Resolver<Recordable> resolver) {
                // The project comes from the constructor parameter captured by this anonymous
                // class; STUB is the only type checked.
                return shouldEnable(events, project, resolver, ResourceType.STUB);
            }

        });
    }
}
