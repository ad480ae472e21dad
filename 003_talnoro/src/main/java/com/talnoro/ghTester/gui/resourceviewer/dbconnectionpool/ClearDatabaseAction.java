/*
 * Edit action that clears the simulation database behind a database stub panel. It first makes
 * sure the project has an environment selected, offering to open the environments view if not. It
 * then builds a one-page confirmation wizard, runs a check job under a progress dialog, and
 * launches the wizard with the panel the job returns. Connection parameters are read from the
 * owning stub panel each time they are asked for.
 */
package com.talnoro.ghTester.gui.resourceviewer.dbconnectionpool;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.gui.dbstub.AbstractEditAction;
import com.talnoro.ghTester.gui.dbstub.AbstractWizardPanel;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.gui.DbStubPanel;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ClearDatabaseAction extends AbstractEditAction {
    private static final long serialVersionUID = 1L;
    private static final String    ICON_PATH    = "com/talnoro/ghTester/images/data_delete.png"; //$NON-NLS-1$
    /**
     * Owning stub panel; it supplies the parameters and owns the dialogs.
     */
    private final DbStubPanel parent;

    public ClearDatabaseAction(Project project, DbStubPanel parent){
        super(GHMessages.ClearDatabaseAction_clearSimuDB1, null, project, parent);
        this.parent = parent;
    }

    @Override
    protected DbConnectionPoolParameters getParameters() {
        return parent.getParameters();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (X_environmentSet()) {
            try {
                BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
                builder.title(GHMessages.ClearDatabaseAction_clearSimuDB2);
                builder.icon(GeneralGUIUtils.getIcon(ICON_PATH));
                builder.text(GHMessages.ClearDatabaseAction_clearTheContent);
                AbstractWizardPanel p = new ClearDatabasePanel( project, getParameters(), builder, this);

                CheckActivityJob job = new CheckActivityJob(p);
                ProgressDialog dialog = new ProgressDialog( GeneralGUIUtils.getWindowForParent(parent), new JobInfo(job.getName(), job.getDescription(), GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png"))); //$NON-NLS-1$

                // The user cannot cancel the check job from this dialog.
                dialog.disableCancel();
                dialog.setDelay(500, 2000);
                dialog.invokeAndWait(job);

                // The wizard runs with the panel taken back from the job, not with the local one
                // directly.
                p = job.getPanel();

                runWizard(p, GHMessages.ClearDatabaseAction_clearSimuDB3);
            } catch (Exception e2) {
                GeneralGUIUtils.showErrorWithTitle( e2.getMessage(), GHMessages.ClearDatabaseAction_stubDBConnectionErr, parent);
            }
        }
    }

    /**
     * Returns true once an environment ID is set. If none is set, the user is asked; on Yes the
     * environments view opens and the check repeats, so the question comes back until an
     * environment is chosen or the user answers No, which returns false.
     */
    private boolean X_environmentSet() {
        boolean envSet = false;
        if (project.getEnvironmentRegistry().getEnvironmentID() == null) {
            int reply = JOptionPane.showConfirmDialog(parent, GHMessages.ClearDatabaseAction_currentlyNoEnv, GHMessages.ClearDatabaseAction_cannotClearSimDatabase, JOptionPane.YES_NO_OPTION);
            if (reply == JOptionPane.YES_OPTION) {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                WorkspaceEnvironmentUtils.showEnvironments(project, window);
                envSet = X_environmentSet();
            }
        } else {
            envSet = true;
        }
        return envSet;
    }
}
