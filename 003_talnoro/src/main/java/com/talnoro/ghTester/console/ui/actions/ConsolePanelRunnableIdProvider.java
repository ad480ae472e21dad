/*
 * Supplies the run actions with the runnable IDs of the resource shown in a ConsolePanel, passing
 * the panel's resource ID through the inherited notNullValue helper to build the list.
 */
package com.talnoro.ghTester.console.ui.actions;

import com.talnoro.ghTester.console.ui.ConsolePanel;
import com.talnoro.ghTester.testexecution.ui.actions.AbstractRunAction;

import java.util.List;

public final class ConsolePanelRunnableIdProvider extends AbstractRunAction.AbstractRunnableIdProvider {
    private final ConsolePanel consolePanel;
    public ConsolePanelRunnableIdProvider(final ConsolePanel consolePanel) {
        this.consolePanel = consolePanel;
    }

    @Override
    public List<String> getRunnableIDs() {
        return notNullValue(this.consolePanel.getResourceID());
    }
}
