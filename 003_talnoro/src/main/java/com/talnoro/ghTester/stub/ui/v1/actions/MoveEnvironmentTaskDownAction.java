/*
 * Swing action that asks the EnvironmentTasksPanel given at construction to move a task down, with
 * a localized tooltip. That panel is its only target for the action's whole life.
 */
package com.talnoro.ghTester.stub.ui.v1.actions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v1.EnvironmentTasksPanel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Action to move an environment task down
 *
 */
public class MoveEnvironmentTaskDownAction extends AbstractAction {
    
    private static final String TOOLTIP = GHMessages.MoveEnvironmentTaskDownAction_moveSelectedEnvironment;
    
    private final EnvironmentTasksPanel panel;
    
    public MoveEnvironmentTaskDownAction(String name, Icon icon, EnvironmentTasksPanel panel) {
        super (name, icon);
        this.panel = panel;
        // Buttons built from this action show SHORT_DESCRIPTION as their tooltip.
        this.putValue(Action.SHORT_DESCRIPTION, TOOLTIP);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // The event is ignored; which task moves is left entirely to the panel.
        this.panel.moveTaskDown();
    }

}
