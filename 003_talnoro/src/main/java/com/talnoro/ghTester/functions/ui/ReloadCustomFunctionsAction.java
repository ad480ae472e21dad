/*
 * Menu action that reloads custom functions from the open project's location in a background job,
 * while a progress dialog with no cancel button is shown. runWithEvent builds the dialog and hands
 * it a new ReloadCustomFunctionsJob. The job creates a CustomFunctionsLoader for the stored
 * project root and returns its status. run simply forwards to runWithEvent with no event.
 */
package com.talnoro.ghTester.functions.ui;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.expressions.CustomFunctionsLoader;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.JFrame;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * An action to reload/refresh all the custom behaviors.
 * The behaviors are loaded by {@link CustomFunctionsLoader}.
 *
 */
public class ReloadCustomFunctionsAction extends Action {

    private final JFrame    parentFrame;
    /**
     * Final, so this action always reloads from the root it was built with.
     */
    private final URI projectRoot;

    private final class ReloadCustomFunctionsJob extends Job {
        public ReloadCustomFunctionsJob() {
            // The job name is a fixed literal, not a localised message.
            super("Reload Custom Functions/Behaviors"); //$NON-NLS-1$
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {

            // UNKNOWN total work gives an indeterminate progress display, since the monitor is not
            // passed to the loader.
            monitor.beginTask(GHMessages.ReloadCustomFunctionsAction_reloadingCustomer1, IProgressMonitor.UNKNOWN);
            try {
                return new CustomFunctionsLoader(projectRoot).loadCustomFunctions();
            } finally {
                // Placed in finally so the task is ended even when loading throws.
                monitor.done();
            }
        }
    }

    /**
     * @param jframe the parent frame
     * @param projectRoot the location of the opened project
     */
    public ReloadCustomFunctionsAction(JFrame jframe, URI projectRoot) {
        this.parentFrame = jframe;
        this.projectRoot = projectRoot;

        setText(GHMessages.ReloadCustomFunctionsAction_reloadCustom);
        setEnabled(true);
        setStyle(AS_PUSH_BUTTON);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/resetActions.gif").getImage())); //$NON-NLS-1$
    }

    @Override
    public void run() {
        runWithEvent(null);
    }

    @Override
    public void runWithEvent( ActionEvent e ) {
        //Shows a modal progress dialog while the reload job runs

        final ProgressDialog dialog = new ProgressDialog(parentFrame,
                new JobInfo(GHMessages.ReloadCustomFunctionsAction_reloadingCustomer2, GHMessages.ReloadCustomFunctionsAction_thesystemIsBusyReloading,
                        GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/regexp.gif")));
        // The job never checks the monitor for cancellation, so a cancel button would have nothing
        // to stop.
        dialog.disableCancel();
        dialog.invokeAndWait(new ReloadCustomFunctionsJob());
    }
}
