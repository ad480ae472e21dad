/*
 * Opens the problems dialog with the message icon that fits the most severe problem in the model,
 * and builds it once the superclass has its arguments.
 */
package com.talnoro.problems.gui;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;

import java.awt.Window;

import javax.swing.JOptionPane;

/** The problems dialog, with the icon of the worst problem it lists. */
public class DefaultProblemsDialog extends AbstractProblemsDialog {

	private static final long serialVersionUID = 1L;

	public DefaultProblemsDialog(final Window parent, final String title, final String message, final ProblemsModel model, final GoToProblemActionFactory goTo) {
		super(parent, title, message, model, goTo, messageType(model));
		buildDialog();
	}

	/**
	 * Keeps the highest level, starting from INFO, so an empty model gives the information icon.
	 * ERROR or above gives the error icon, exactly WARNING gives the warning icon, and anything
	 * else gives the information icon.
	 */
	private static int messageType(final ProblemsModel model) {
		int worst = Problem.INFO;
		for (final Problem problem : model.getAllProblems()) {
			worst = Math.max(worst, problem.getLevel());
		}
		return worst >= Problem.ERROR ? JOptionPane.ERROR_MESSAGE : worst == Problem.WARNING ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
	}
}
