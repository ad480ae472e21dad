/*
 * Opens the stub publishing wizard for stubs picked in a component tree. When triggered,
 * runWithEvent asks the user to save open editors, reads the tree's structured selection, and
 * shows a warning if the project has no environments, no visible environments or no stubs under
 * the selection. Otherwise showWizard builds the wizard from the stubs found and from starting
 * publish parameters taken from any earlier publish record, then shows it as a modal dialog.
 * validateSelection stores the StubFinder in a field that getInitialPublishDialogParameters reads
 * later, so validation must run before the wizard is built.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.utils.WorkbenchUtils;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.PublishedResourceInfo;
import com.talnoro.ghTester.stub.publish.PublishStubsJob;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.Wizard;
import com.talnoro.wizard.WizardDialog;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Set;

import javax.swing.ImageIcon;

import org.eclipse.jface.viewers.IStructuredSelection;

public class StubPublishAction extends Action {

    /**
     * Publish parameters tied to one project: the environment set holds only the registry's
     * getEnvironment() result, and the project domain comes from the project definition;
     * subclasses supply the version, server URL and domain.
     */
    private abstract static class ProjectEnvironmentPublishParameters implements PublishStubsJob.PublishParameters {

        private final Project m_project;

        protected ProjectEnvironmentPublishParameters(final Project project) {
            m_project = project;
        }

        @Override
        public final Set<Environment> getEnvironments() {
            return Collections.singleton(m_project.getEnvironmentRegistry().getEnvironment());
        }

        @Override
        public String getProjectDomain() {
            return m_project.getProjectDefinition().getDomain();
        }

    }

    private static final String WIZARD_TITLE = GHMessages.StubPublishAction_wizardTitle;
    private static final int INITIAL_HEIGHT = 600;
    private static final int INITIAL_WIDTH = 700;
    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.stubpublishaction"; //$NON-NLS-1$

    private final ComponentTree componentTree;
    private final Project project;
    /**
     * Set by validateSelection and read by getInitialPublishDialogParameters; it stays null until
     * a selection has been validated.
     */
    private StubFinder stubFinder;

    public StubPublishAction(final ComponentTree componentTree) {
        this.componentTree = componentTree;
        this.project = componentTree.getProject();

        setId(ID);

        setText(GHMessages.StubPublishAction_publishStubs);
        setToolTipText(GHMessages.StubPublishAction_publishSelectedStubs);
        // The icon is the default icon of the stub_resource type, the same type name
        // StubPublishMenuContributor tests nodes against.
        final ImageIcon icon = GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL("stub_resource"));
        setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
        setEnabled(true);
    }

    @Override
    public void run() {
        // runWithEvent never reads its event argument, so passing null behaves the same as a real
        // click.
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(final ActionEvent event) {
        final Window frame = GeneralGUIUtils.getWindowForParent(componentTree);

        // If saving dirty editors returns false, the action ends here with no warning and no
        // wizard.
        if (!WorkbenchUtils.saveDirtyEditors(getSaveDirtyEditorText(), GHMessages.ResourcePublishAction_saveAndPublish, frame)) {
            return;
        }

        // The cast assumes the selection provider yields a structured selection; any other type
        // throws ClassCastException.
        final IStructuredSelection selection = (IStructuredSelection) componentTree.getSelectionProvider().getSelection();

        final String invalidSelectionText = validateSelection(selection);
        if (invalidSelectionText != null) {
            GeneralGUIUtils.showWarningWithOption(invalidSelectionText, GHMessages.ResourcePublishAction_invalidSelection, frame);
            return;
        }

        showWizard(selection, frame);
    }

    private void showWizard(final IStructuredSelection selection, final Window frame) {
        final Project existingProject = componentTree.getProject();
        final StubFinder stubFinder = StubFinder.create(selection, existingProject);
        // The stub ids come from a fresh StubFinder, while the initial parameters use the finder
        // that validateSelection stored for the same selection.
        final Wizard wizard = new StubPublishWizard(existingProject, getInitialPublishDialogParameters(existingProject, selection), stubFinder.findAll(), selection, frame);
        final WizardDialog dialog = new WizardDialog(frame, WIZARD_TITLE, wizard, "testfactory.ui.componentview.stubpublishwizard");
        // Document modality blocks input to the owner window's document while the wizard is open,
        // and setVisible(true) on a modal dialog returns only after it closes.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setSize(INITIAL_WIDTH, INITIAL_HEIGHT);
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    /**
     * Returns the warning text for the first check that fails, or null when the selection can be
     * published. The checks run in order: at least one environment, at least one visible
     * environment, then at least one stub in the selection.
     */
    private String validateSelection(final IStructuredSelection selection) {
        if (project.getEnvironmentRegistry().getNumOfEnvironments() == 0) {
            return GHMessages.StubPublishAction_haveNoEnvironmentDefined;
        }

        if (project.getEnvironmentRegistry().getVisibleEnvironmentIDs().size() == 0) {
            return GHMessages.StubPublishAction_haveNoVisibleEnvironments;
        }

        stubFinder = StubFinder.create(selection, project);

        if (!stubFinder.hasStubs()) {
            return GHMessages.StubPublishAction_selectionIncludeNoStubs;
        }
        return null;
    }

    private String getSaveDirtyEditorText() {
        return GHMessages.StubPublishAction_resourcesBeingEdited;
    }

    /**
     * Looks up the earlier publish record for the component ids of the selection roots and wraps
     * it in parameters. With no record (pi is null) the defaults are version 1.0, the project's
     * server URL and the project domain, so a first publish shows major 1, minor 0.
     */
    private PublishStubsJob.PublishParameters getInitialPublishDialogParameters(final Project project,final IStructuredSelection selection) {
        final PublishedResourceInfo.PublishedInfo pi = project.getProjectDefinition().getPublishedResourceInfo(ComponentTreeUtils.getComponentIds(stubFinder.getSelectionRoots()));

        return new ProjectEnvironmentPublishParameters(project) {
            @Override
            public int getMinorVersion() {
                return pi == null ? 0 : pi.getVMinor();
            }

            @Override
            public int getMajorVersion() {
                return pi == null? 1 : pi.getVMajor();
            }

            @Override
            public String getGHServerURL() {
                return pi == null ? project.getProjectDefinition().getGHServerURL() : pi.getServerUrl();
            }

            @Override
            public String getDomain() {
                return pi == null ? getProjectDomain() : pi.getDomain();
            }
        };
    }
}
