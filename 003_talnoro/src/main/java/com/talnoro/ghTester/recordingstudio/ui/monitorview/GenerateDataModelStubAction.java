/*
 * Defines the save-wizard action for a stub whose data is stored in a data model. All behaviour
 * comes from SaveWizardAction, which receives a customizer built here. The customizer supplies the
 * menu text and tooltip, a null description, the default stub icon and an accessible name. It
 * presets the wizard context to the STUB resource type with DATA_MODEL storage and opens the
 * wizard at the operation assignment panel. Enablement is delegated to shouldEnable with STUB as
 * the only accepted type.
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

public class GenerateDataModelStubAction extends SaveWizardAction {
    public GenerateDataModelStubAction(IWorkbenchWindow window, EventViewerPanel eventPanel, Project project, MessageModificationsStore modificationStore) {
        // The anonymous customizer captures the constructor's project argument, which is why
        // getEnabledState can pass it to shouldEnable.
        super(window, eventPanel, project, modificationStore, new SaveWizardActionCustomizer() {
            @Override
            public String getText() {
                return GHMessages.GenerateDataModelStubAction_saveDataModelStub;
            }

            @Override
            public String getToolTipText() {
                return GHMessages.GenerateDataModelStubAction_saveDataModelStubFromSelected;
            }

            @Override
            public String getDescription() {
                // No description is supplied for this action.
                return null;
            }

            @Override
            public String getIconPath() {
                return EditableResourceManagerUtils.getDefaultIconURL("stub_resource");
            }

            @Override
            public String getCSAccessibleName() {
                return "savedatamodelstub";
            }

            @Override
            public void apply(WizardContext context) {
                // These two attributes preset the wizard, so its first panel already knows to
                // build a stub backed by a data model.
                context.setAttribute("resource.type", ResourceType.STUB);
                context.setAttribute("data.storage", DataStorageType.DATA_MODEL);
            }

            @Override
            public RecordingStudioWizard.WizardPanels getStartPanel() {
                // Starts past resource-type selection, because apply has already fixed the type.
                return RecordingStudioWizard.WizardPanels.OPERATION_ASSIGNMENT_PANEL;
            }

            @Override
            public boolean getEnabledState(RecordingStudioEvent[] events, Resolver<Recordable> resolver) {
                // Only STUB is offered to the enablement check, so the result depends on whether
                // the selection can become a stub.
                return shouldEnable(events, project, resolver, ResourceType.STUB);
            }
        });
    }
}
