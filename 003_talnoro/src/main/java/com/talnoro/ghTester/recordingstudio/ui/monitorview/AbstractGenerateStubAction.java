/*
 * Shared base for the monitor view's save-as-stub actions. It decides when they are enabled and
 * supplies the banner, tree helper, text helper and checkbox helper for their save dialog.
 * Enabling needs a non-empty selection, approval from SaveWizardAction for the stub resource type
 * in the current project, and every event having a message action type. Subclasses build and save
 * the stub itself, and they can report collected problems through showProblems, which opens a
 * dialog only when there is at least one problem.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.model.testgeneration.MessageActionEventAdaptor;
import com.talnoro.ghTester.component.ui.TreeCompletableComponent;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.SaveWizardAction;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.CheckboxCompletenessContribution;
import com.talnoro.utils.genericGUI.TextCompletenessContribution;

import java.awt.Frame;

/**
 * This class provides common function for all generate stub actions, to declare
 * specific behavior subclasses need to implement the methods specified in
 * this class, particularly 'create(...)'.
 */
public abstract class AbstractGenerateStubAction extends EventProcessingAction {
    /**
     * Built once when the class is loaded. getBannerBuilder returns it for every selection, single
     * or multiple, so all stub dialogs share the same title, text and icon.
     */
    private static final BannerPanel.BannerBuilder GSBannerBuilder;
    static {
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.AbstractGenerateStubAction_saveStub);
        b.text(GHMessages.AbstractGenerateStubAction_selectAnOperation);
        b.iconPath(EditableResourceManagerUtils.getDefaultIconURL("stub_resource"));
        GSBannerBuilder = b;
    }

    /**
     * @param window
     *            the workspace window.
     * @param selectionProvider
     *            the viewer that contains the selected event(s).
     * @param tagSupport
     * 			  the tag facilities of the action
     * @param workspace
     *            the active workspace.
     * @param treeModel
     *            the model of the TreeUI.
     * @param stateModel
     */
    public AbstractGenerateStubAction(final IWorkbenchWindow window, final EventViewerPanel selectionProvider, final RecordingStudioEventTagSupport tagSupport,
                                      final GHTesterWorkspace workspace,
                                      final ComponentTreeModel treeModel,
                                      final ApplicationModelUIStateModel stateModel) {
        super(window, selectionProvider, tagSupport, workspace, treeModel, stateModel);
    }

    @Override
    protected boolean shouldEnable(RecordingStudioEvent[] selectedEvents, Resolver<Recordable> resolver) {
        if (selectedEvents == null || selectedEvents.length == 0) {
            return false;
        }

        // The project-level check for the stub resource type runs first. Only when it passes is
        // each event's action type tested.
        if (!SaveWizardAction.shouldEnable(selectedEvents, m_workspace.getProject(), resolver, ResourceType.STUB)) {
            return false;
        }

        // A single event whose action type is not among the message action subtypes disables the
        // action for the whole selection.
        for (RecordingStudioEvent re : selectedEvents) {
            String actionId = re.getGHTesterActionType();
            if (!MessageActionEventAdaptor.MESSAGE_ACTION_DEFINITION_SUBTYPES.contains(actionId)) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected BannerPanel.BannerBuilder getBannerBuilder(boolean isMultipleSelect, RecordingStudioEvent[] selection) {
        return GSBannerBuilder;
    }

    @Override
    protected TreeCompletableComponent.TreeUIHelper getComponentHelper(Recordable eventSource, RecordingStudioEvent[] selection) {
        // The tree opens with the event source's id as its previous selection and stub_resource as
        // its leaf type.
        return new GSTreeHelper(m_treeModel, m_stateModel, eventSource.getID());
    }

    @Override
    protected TextCompletenessContribution.TextUIHelper getTextHelper(Recordable eventSource, boolean isMultipleSelect, RecordingStudioEvent[] selection) {
        return new GSTextHelper();
    }

    @Override
    protected CheckboxCompletenessContribution.CheckboxUIHelper getCheckBoxHelper(boolean isMultipleSelect) {
        return new GSCheckboxHelper();
    }

    /**
     * Returns without showing anything when the model holds no problems. Otherwise the dialog is
     * centred on parent, shown, and disposed once setVisible returns.
     */
    protected void showProblems(Frame parent, ProblemsModel pm) {
        if (pm.getCount() == 0) {
            return;
        }

        DefaultProblemsDialog dpd = new DefaultProblemsDialog(
            parent, GHMessages.AbstractGenerateStubAction_MessageConversion,
            GHMessages.AbstractGenerateStubAction_someOfTheSelected,
            pm, null);
        dpd.setLocationRelativeTo(parent);
        dpd.setVisible(true);
        dpd.dispose();
    }

    /**
     * Fixes the leaf type to stub_resource, so the shared tree helper filters and validates nodes
     * for stubs.
     */
    private static class GSTreeHelper extends AbstractMonitorTreeUIHelper {
        public GSTreeHelper(ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel, String operationID) {
            super(unfilteredModel, stateModel, operationID, "stub_resource");
        }
    }

    /**
     * Stub name field: it has no initial text, accepts any text with at least one non-whitespace
     * character, and never vetoes completion.
     */
    private static class GSTextHelper implements TextCompletenessContribution.TextUIHelper {
        @Override
		public String getLabelText() {
            return GHMessages.AbstractGenerateStubAction_stubName;
        }
        @Override
		public String getInitialText() {
            return null;
        }
        @Override
		public boolean validInput(String text) {
            // A null name is rejected, and so is a whitespace-only name such as "   ", which trims
            // to length 0.
            if (text == null || text.trim().length() == 0) {
                return false;
            }
            return true;
        }
        @Override
		public String vetoComplete(String text) {
            return null;
        }
    }

    /**
     * The edit-after-save checkbox starts ticked, and ticking it never makes the dialog's input
     * invalid.
     */
    private static class GSCheckboxHelper implements CheckboxCompletenessContribution.CheckboxUIHelper {
        @Override
		public boolean checkedInitially() {
            return true;
        }
        @Override
		public String getLabelText() {
            return GHMessages.AbstractGenerateStubAction_EditStub;
        }
        @Override
		public boolean validWhenChecked() {
            return true;
        }
    }
}
