/*
 * Starts an ExecuteResourcesJob built from the page's window, the workspace and the job details.
 * It can flag compile-tree display from the triggering event's modifiers and can switch
 * perspective first. It then runs the job through a ProgressDialog owned by the window's frame,
 * using invokeAndWait.
 */
package com.talnoro.ghTester.testexecution.ui;

import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testexecution.model.ExecuteResourcesJob;
import com.talnoro.ghTester.testexecution.ui.actions.ExecutionJobDetails;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class WorkspaceUIExecutionJobLauncher {

    /**
     * A null event skips the modifier check, and a null perspectiveId keeps the current
     * perspective.
     */
    public static void launchExecutionJob(IWorkbenchPage page, GHTesterWorkspace context, ExecutionJobDetails details, ActionEvent event, String perspectiveId) {
        // create execution job.
        ExecuteResourcesJob job = new ExecuteResourcesJob(page.getWorkbenchWindow(), context, details);

        // react to control+shift down override for compiletree.
        if(event != null) {
            // Both the platform's control key and Shift must be held: with control alone,
            // (modifiers & mask) differs from mask, giving false. The flag is written whenever an
            // event exists, so it is also set to false.
            int mask = KeyUtils.getPortableControlMask() | KeyEvent.SHIFT_MASK;
            job.getDetails().getMods().setShowCompileTree((event.getModifiers() & mask) == mask);
        }

        if( perspectiveId != null ) {
            // The switch uses the workbench's currently active page, not the page argument.
            PerspectiveSwitcher.doSwitch(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                    perspectiveId);
        }

        JobInfo info = new JobInfo(GHMessages.WorkspaceUIExecutionJobLauncher_preparingTest,
                GHMessages.WorkspaceUIExecutionJobLauncher_waitWhilstTestRun, null);

        ProgressDialog pm = new ProgressDialog(page.getWorkbenchWindow().getFrame(), info);
        pm.setDelay(800, 0);

        // Called last, after the compile-tree flag and the perspective are settled, so the job
        // sees both.
        pm.invokeAndWait(job);
    }
}
