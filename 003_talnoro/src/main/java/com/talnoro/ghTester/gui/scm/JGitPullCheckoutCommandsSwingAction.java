package com.talnoro.ghTester.gui.scm;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class JGitPullCheckoutCommandsSwingAction extends JGitAbstractAction {
	public static final String ICON_PATH = "com/talnoro/ghTester/images/gitdown.png";	

	private final Project project;
	private final Component parent;


	public JGitPullCheckoutCommandsSwingAction(final Component frame, final Project project) {
		super(GHMessages.JGitPullCommandAction_Name, GeneralGUIUtils.getIcon("com.talnoro.ghTester", ICON_PATH));
		this.project = project;
		this.parent = frame;
		putValue(SHORT_DESCRIPTION, GHMessages.JGitPullCommandAction_ToolTip);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final Runnable task = () -> {
			JGitPullCheckoutCommandsResultsDialog.showDialog(parent, project);
		};
		// The dialog is built and shown on the event thread; its Git jobs run in progress dialogs
		// that keep the event thread dispatching.
		SwingUtilities.invokeLater(task);
	}
}
