/*
 * Swing action that asks an EnvironmentTasksPanel to add a task and carries a localized tooltip.
 * It implements EditNotifier.IgnoredAction, which the move and remove task actions do not.
 */
package com.talnoro.ghTester.stub.ui.v1.actions;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.ui.v1.EnvironmentTasksPanel;
import com.talnoro.utils.genericGUI.EditNotifier;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * Action to add environment tasks to the environment tasks panel
 *
 */
public class AddEnvironmentTaskAction extends AbstractAction implements EditNotifier.IgnoredAction {

    private static final String TOOLTIP = GHMessages.AddEnvironmentTaskAction_addEnvironmentTask;

    private final EnvironmentTasksPanel panel;

    public AddEnvironmentTaskAction(String name, Icon icon, EnvironmentTasksPanel panel) {
        super (name, icon);
        this.panel = panel;
        // SHORT_DESCRIPTION is the Action key that Swing buttons show as their tooltip.
        this.putValue(Action.SHORT_DESCRIPTION, TOOLTIP);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The event is not used; the panel decides what task to add.
        this.panel.addTask();
    }

}
