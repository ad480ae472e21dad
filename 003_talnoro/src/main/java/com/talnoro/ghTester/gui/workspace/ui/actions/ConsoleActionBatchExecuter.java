package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Helper class, iterates through a list of AbstractConsoleActions and calls
 * their actionPerformedSynchronously methods.
 * <p>
 * A single user input rule cache status management strategy is created
 * and shared by all the actions.
 */
public class ConsoleActionBatchExecuter extends AbstractAction {
    private final List<AbstractConsoleAction> m_actions;
    private final Window m_parent;
    
    public ConsoleActionBatchExecuter(List<AbstractConsoleAction> actions, Window parent) {
        // Null arguments are rejected at construction rather than when the batch runs.
        if (actions == null)   throw new IllegalStateException(GHMessages.ConsoleActionBatchExecuter_paramAction1);
        if (parent == null)  throw new IllegalStateException(GHMessages.ConsoleActionBatchExecuter_paramAction2);
        m_actions = actions;
        m_parent  = parent;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // A new strategy is made for every batch run and given to each action before it runs. All
        // actions in one run therefore share it, and nothing carries over to the next run. Actions
        // run synchronously, in list order.
        RuleCacheStatusManagement rcs = RuleCacheStatusManagement.createSingleUserInputRCSManagementStrategy(m_parent);

        for(AbstractConsoleAction action : m_actions) {
            action.setRuleCacheStatusManagementStrategy(rcs);
            
            action.actionPerformedSynchronously(ae);
        }
    }
}
