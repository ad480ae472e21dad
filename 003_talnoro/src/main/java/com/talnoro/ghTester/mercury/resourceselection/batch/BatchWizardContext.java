package com.talnoro.ghTester.mercury.resourceselection.batch;

import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.scm.ConnectionProfile;

import java.io.File;
import java.util.List;

import javax.swing.JButton;

/**
 * Context information obtained from a user from earlier pages that is necessary to get information from other pages in the wizard.
 */
public class BatchWizardContext {

    /**
     * the parent wizard whose state we are testing.
     */
    BatchSelectWizard wizard;

    /**
     * the location of the result file to parse.
     */
    private File resultsFile;

    /**
     * code indicating to client how valid the populated data are they can be the:
     * <i></i>
     * <li>neither cancel or close button were enabled and none were pushed these exit code will be 0.</li>
     * <li>the close button was enabled and pushed these exit code will be 1.</li>
     * <li>the cancel button was enabled and pushed these exit code will be 2.</li>
     */
    private int exitCode = 0;

    /**
     * The details of the user so that they can authenticate with QC and interact with the QC project they select from the first page of the
     * wizard.
     */
    private ConnectionProfile connectionProfile;

    /**
     * the workspace containing the user's selected QC project.
     */
    private GHTesterWorkspace workspace;

    /**
     * The QC project selected by the user.
     */
    private Project project;

    /**
     * A collection of assets that have been selected from a tree of assets to be imported into the third page test creation form.
     */
    private List<IComponentNode> selectedAssets;

    /**
     * the button that allows the user to go back to the previous page in the wizard.
     */
    private JButton backButton;

    /**
     * the button that allows the user to move onto the next page in the wizard.
     */
    private JButton nextButton;

    /**
     * the button that allows the user to close the wizard whenever they wish to.
     */
    private JButton closeButton;

    /** @param wizard
     *            the parent wizard whose state we are testing.
     */
    public BatchWizardContext(BatchSelectWizard wizard) {
        super();
        // A page reaches its wizard through this reference, for example to finish via closeWizard.
        this.wizard = wizard;
    }

    /**
     * @return the location of the result file to parse.
     */
    protected File getResultsFile() {
        return resultsFile;
    }

    /**
     * @param resultsFile
     *            the location of the result file to parse.
     */
    protected void setResultsFile(File resultsFile) {
        this.resultsFile = resultsFile;
    }

    /**
     * @return code indicating to client how valid the populated data are they can be the:
     *
     *         <li>neither cancel or close button were enabled and none were pushed these exit code will be 0.</li>
     *         <li>the close button was enabled and pushed these exit code will be 1.</li>
     *         <li>the cancel button was enabled and pushed these exit code will be 2.</li>
     */
    protected int getExitCode() {
        return exitCode;
    }

    /**
     * @param exitCode
     *            code indicating to client how valid the populated data are they can be the:
     *
     *            <li>neither cancel or close button were enabled and none were pushed these exit code will be 0.</li>
     *            <li>the close button was enabled and pushed these exit code will be 1.</li>
     *            <li>the cancel button was enabled and pushed these exit code will be 2.</li>
     */
    protected void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    /**
     * @return button that allows the user to go back to the previous page in the wizard.
     */
    protected JButton getBackButton() {
        return backButton;
    }

    /**
     * @param backButton button that allows the user to go back to the previous page in the wizard.
     */
    protected void setBackButton(JButton backButton) {
        this.backButton = backButton;
    }

    /**
     * @return button that allows the user to go forward to the next page in the wizard.
     */
    protected JButton getNextButton() {
        return nextButton;
    }

    /**
     * @param nextButton button that allows the user to move onto the next page in the wizard.
     */
    protected void setNextButton(JButton nextButton) {
        this.nextButton = nextButton;
    }

    /**
     * @return button that allows the user to close the wizard.
     */
    protected JButton getCloseButton() {
        return closeButton;
    }

    /**
     * @param closeButton button that allows the user to close the wizard.
     */
    protected void setCloseButton(JButton closeButton) {
        this.closeButton = closeButton;
    }

    protected ConnectionProfile getConnectionProfile() {
        return connectionProfile;
    }

    protected void setConnectionProfile(ConnectionProfile connectionProfile) {
        this.connectionProfile = connectionProfile;
    }

    /**
     * @return the QC project the user has chosen the batch items to, to carry forward onto the next page.
     */
    protected Project getProject() {
        return project;
    }

    /**
     * @param project set the QC project the user has chosen the batch items to, to carry forward onto the next page.
     */
    protected void setProject(Project project) {
        this.project = project;
    }

    /**
     * @return the workspace containing the user's selected QC project.
     */
    protected GHTesterWorkspace getWorkspace() {
        return workspace;
    }

    /**
     * @param workspace
     *            the workspace containing the user's selected QC project.
     */
    protected void setWorkspace(GHTesterWorkspace workspace) {
        this.workspace = workspace;
    }

    /**
     * close the QC project tree used to view their project.
     */
    public void closeProjectResources() {
        // No workspace may have been set when the wizard is closed, in which case there is nothing
        // to close. The field is not cleared afterwards.
        if (workspace != null) {
            workspace.close();
        }
    }

    /**
     * @return the parent wizard that this context belongs to.
     */
    public BatchSelectWizard getWizard() {
        return wizard;
    }

    /**
     * @return a collection of assets that have been selected from a tree of assets to be imported into the third page test creation form.
     */
    protected List<IComponentNode> getSelectedAssets() {
        return selectedAssets;
    }

    /**
     * @param selectedAssets
     *            a collection of assets that have been selected from a tree of assets to be imported into the third page test creation form.
     */
    protected void setSelectedAssets(List<IComponentNode> selectedAssets) {
        // The list reference is stored as given, so later changes the caller makes to that list
        // are visible through getSelectedAssets.
        this.selectedAssets = selectedAssets;
    }

    /**
     * close the wizard.
     * @param exitCode
     *            codes the reason the wizard has been closed, one of: <li>the user has finished the wizard by selecting the close button
     *            code: 1</li>
     *            <li>the user has selected the cancel button code: 2.</li>
     */
    public void closeWizard(int exitCode) {
        // This takes the same path as the wizard's own buttons: the current page's onClose runs,
        // project resources are closed, the code is stored, and the dialog is disposed. No
        // confirmation prompt is shown.
        wizard.close(exitCode);
    }

}
