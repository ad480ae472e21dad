package com.talnoro.ghTester.gui.scm;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitRemoteAccessible;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * Entry point to JGIT pull actions from UI
 *
 */
@SuppressWarnings("nls")
public final class JGitPullCheckoutCommandsAction extends Action {
    // Some static attributes
    private static final String ID = "com_talnoro_ghTester_component_ui_actions_JGITPullAction_id";

    // Parent
    private final Project project;
    /**
     * Used as the dialog parent; the dialog window is resolved from it.
     */
    private final Component parent;

    /**
     * Builds a new action to start a pull request
     *
     * @param frame The parent class
     * @param project The project that contain the resource we are interested in
     */
    public JGitPullCheckoutCommandsAction(final Component frame, final Project project) {
        // Init action
        this.project = project;
        // Define parent component
        this.parent = frame;
        // Define label
        setText(GHMessages.JGitPullCommandAction_Name);
        // Define tooltip
        setToolTipText(GHMessages.JGitPullCommandAction_ToolTip);
        // Define id
        setId(ID);
        // Define style
        setStyle(AS_PUSH_BUTTON);
        // Define enabled
        setEnabled(true);
        // Set icon
        setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.JGIT_PULL).getImage()));
    }

    /**
     * The event argument is unused by runWithEvent, so passing null is accepted.
     */
    @Override
    public void run() {
        runWithEvent(null);
    }

    @Override
    public void runWithEvent(final ActionEvent e) {
        // isEnabled() also checks that the remote is accessible, so the action does nothing while
        // the remote cannot be reached.
        if (isEnabled()) {
            // Show dialog on a separate thread
            // This way the UI will not be blocked
            final Runnable task = () -> {
                // Call the dialog for CLI actions
                JGitPullCheckoutCommandsResultsDialog.showDialog(parent, project);
            };
            // Call the dialog
            final Thread t = new Thread(task);
            // The pull dialog is opened on a new thread for each run, keeping the calling thread
            // free.
            t.start();

        }
    }

    /**
     * Combines the stored enabled flag with a remote accessibility check made on every call.
     */
    @Override
    public boolean isEnabled() {
        // Check if the remote URI is accessible
        if (super.isEnabled() && JGitRemoteAccessible.isRemoteAccessible()) {
            return true;
        }
        return false;
    }
}
