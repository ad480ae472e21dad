/*
 * Swing action that forwards each trigger to the panel's removeTask, with a localized tooltip.
 * Unlike the add action, it does not implement EditNotifier.IgnoredAction.
 */
package com.talnoro.ghTester.stub.ui.v1.actions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v1.EnvironmentTasksPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Action to remove an environment task from the environment tasks panel
 *
 */
public class RemoveEnvironmentTaskAction extends AbstractAction {
	
	private static final String TOOLTIP = GHMessages.RemoveEnvironmentTaskAction_removeSelectedEnvironmentTasks;
	
	private final EnvironmentTasksPanel panel;
	
	public RemoveEnvironmentTaskAction(String name, Icon icon, EnvironmentTasksPanel panel) {
        super (name, icon);
        this.panel = panel;
        // Buttons built from this action show SHORT_DESCRIPTION as their tooltip.
        this.putValue(Action.SHORT_DESCRIPTION, TOOLTIP);
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// The ActionEvent is unused; removal is delegated to the panel.
		this.panel.removeTask();
	}

}
