/*
 * Swing action that opens the checkout results dialog for the whole project. It passes null
 * resources with the global flag set, so no selection is translated. The dialog is built on a new
 * thread rather than the caller's.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

public final class JGitCheckoutCommandsSwingAction extends JGitAbstractAction {

    public static String ICON_PATH = "com/talnoro/ghTester/images/gitundo.png";

    private final Project     m_project;
    private final Component   m_parent;

    public JGitCheckoutCommandsSwingAction(final Component frame, final Project project) {
        super(GHMessages.JGitCheckoutCommandAction_Name, GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH));
        m_project = project;
        m_parent = frame;
        putValue(SHORT_DESCRIPTION, GHMessages.JGitCheckoutCommandAction_ToolTip);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Null resources are acceptable only because global mode never uses the resource set.
        final Runnable task = () -> JGitCheckoutCommandsResultsDialog.showDialog(m_parent, m_project, null, true);

        new Thread(task).start();
    }
}
