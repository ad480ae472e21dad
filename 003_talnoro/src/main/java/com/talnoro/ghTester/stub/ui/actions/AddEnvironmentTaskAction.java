package com.talnoro.ghTester.stub.ui.actions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.EnvironmentTasksPanel;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Adds an environment task to the panel. Unlike the move and remove actions, this one is marked as
 * an EditNotifier.IgnoredAction.
 */
@SuppressWarnings("serial")
public class AddEnvironmentTaskAction extends AbstractAction implements
		EditNotifier.IgnoredAction {
	private final static String TOOLTIP = GHMessages.AddEnvironmentTaskAction_addEnvironmentTask;
	private final EnvironmentTasksPanel panel;

	/**
	 * Constructs an AddEnvironmentTaskAction.
	 * 
     * @param name
     *            the name of the action.
	 * @param icon
	 *            the icon for the action.
	 * @param panel
	 *            the panel containing the tasks, not <code>null</code>.
	 */
	public AddEnvironmentTaskAction(final String name, final Icon icon, final EnvironmentTasksPanel panel) {
		super(name, icon);
		// The panel is not checked here, so a null panel fails only when the action fires.
		this.panel = panel;

		putValue(Action.SHORT_DESCRIPTION, TOOLTIP);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// All task handling is delegated to the panel.
		panel.addTask();
	}
}
