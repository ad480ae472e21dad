package com.talnoro.ghTester.gui.scm;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Entry point of the code that will commit data to the local GIT repository
 *
 */
@SuppressWarnings("nls")
public final class JGitCommitCommandsSwingAction extends JGitAbstractAction {

    // Path to icon
    public static String ICON_PATH = "com/talnoro/ghTester/images/gitup.png";

    // Parent
    private final Project m_project;
    private final Component m_parent;

    /**
     * Creates a new {@link JGitCommitCommandsSwingAction} to hook on a menu item
     *
     * @param frame The parent component of the display
     * @param project The current project which the resources to process are in
     */
    public JGitCommitCommandsSwingAction(final Component frame, final Project project){
        // The icon path is public and non-final here, so it can differ from the dialog's own
        // ICON_PATH constant.
        super(GHMessages.JGitCommitCommandAction_Name, GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH));
        // Assign project
        this.m_project = project;
        // Parent
        this.m_parent = frame;
        // Add a tooltip
        putValue(Action.SHORT_DESCRIPTION, GHMessages.JGitCommitCommandAction_ToolTip);
    }

    /**
     * The dialog constructor runs blocking Git jobs, so it is started from a fresh thread rather
     * than the event thread. Each invocation starts a new thread.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Show dialog on a separate thread
        // This way the UI will not be blocked
        final Runnable task = () -> {
            // Call the dialog for all resources, no restriction
            JGitCommitCommandsResultsDialog.showDialog(m_parent, m_project, null, true);
        };
        // Call the dialog
        final Thread t = new Thread(task);
        // A null resource set is accepted only because global is true, which makes the dialog
        // ignore it.
        t.start();
    }
}
