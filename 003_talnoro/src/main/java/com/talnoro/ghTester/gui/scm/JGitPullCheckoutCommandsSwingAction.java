package com.talnoro.ghTester.gui.scm;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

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
		// The dialog runs Git jobs in its constructor, so it is built on a new thread instead of
		// the event thread that fired the action.
		new Thread(task).start();
	}
}
