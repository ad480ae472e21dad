package com.talnoro.ghTester.stub.ui.actions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.EnvironmentTasksPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Moves the selected environment task down by delegating to the panel. The tooltip comes from the
 * message bundle.
 */
@SuppressWarnings("serial")
public class MoveEnvironmentTaskDownAction extends AbstractAction {
	private final static String TOOLTIP = GHMessages.MoveEnvironmentTaskDownAction_moveSelectedEnvironment;
	private final EnvironmentTasksPanel panel;

	/**
	 * Constructs a MoveEnvironmentTaskDownAction.
	 * 
	 * @param name
	 *            the name of the action.
	 * @param icon
	 *            the icon for the action.
	 * @param panel
	 *            the panel containing the tasks, not <code>null</code>.
	 */
	public MoveEnvironmentTaskDownAction(final String name, final Icon icon, final EnvironmentTasksPanel panel) {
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
		panel.moveTaskDown();
	}
}
