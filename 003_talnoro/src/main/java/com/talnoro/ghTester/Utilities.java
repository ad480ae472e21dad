package com.talnoro.ghTester;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Helpers of the workbench's status line.
 */
public final class Utilities {

	private Utilities() {
	}

	/**
	 * Shows the notifications, that is the global problems model, in a dialog owned by the window of
	 * parent and placed beside anchor (the status line's warning icon).
	 */
	public static void showNotifications(Component parent, Component anchor) {
		DefaultProblemsDialog dialog = new DefaultProblemsDialog(SwingUtilities.getWindowAncestor(parent),
				GHMessages.GHTesterActionBarAdvisor_notifications, null, ProblemsModel.getGlobalModel(), null);
		dialog.setLocationRelativeTo(anchor);
		dialog.setVisible(true);
	}
}
