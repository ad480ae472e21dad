/*
 * Swing action that forwards each trigger to the panel's moveTaskUp, with a localized tooltip set
 * once in the constructor.
 */
package com.talnoro.ghTester.stub.ui.v1.actions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v1.EnvironmentTasksPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Action to move an environment task up
 *
 */
public class MoveEnvironmentTaskUpAction extends AbstractAction {
	
	private static final String TOOLTIP = GHMessages.MoveEnvironmentTaskUpAction_moveSelectedEnvironmentTasks;
	
	private final EnvironmentTasksPanel panel;
	
	public MoveEnvironmentTaskUpAction(String name, Icon icon, EnvironmentTasksPanel panel) {
        super (name, icon);
        this.panel = panel;
        // SHORT_DESCRIPTION is the standard Action key that buttons display as tooltip text.
        this.putValue(Action.SHORT_DESCRIPTION, TOOLTIP);
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		// Event details are discarded; the move is delegated to the panel given at construction.
		this.panel.moveTaskUp();
	}

}
