/*
 * Presents the console panel's one resource ID as a ResourceSelection. It reads the ID from the
 * panel on every call, so it tracks whichever job the panel currently shows.
 */
package com.talnoro.ghTester.console.ui;

import com.talnoro.ghTester.component.ui.actions.ResourceSelection;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides information about the current selection.
 */
public class ConsoleResourceSelection implements ResourceSelection {

    private final ConsolePanel consolePanel;
    
    public ConsoleResourceSelection(ConsolePanel consolePanel) {
        super();
        this.consolePanel = consolePanel;
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.ghTester.component.ui.actions.ResourceSelection#getSelectedResourceIDs()
     */
    @Override
    public List<String> getSelectedResourceIDs() {
        // Always returns one element; when the panel has no ID that element is null, which
        // isSelectionEmpty reports.
        List<String> resourceIDs = new ArrayList<String>();
        resourceIDs.add(consolePanel.getResourceID());
        return resourceIDs;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.component.ui.actions.ResourceSelection#isSelectionEmpty()
     */
    @Override
    public boolean isSelectionEmpty() {
        // The selection counts as empty exactly when the panel's resource ID is null.
        if (consolePanel.getResourceID()==null) {
            return true;
        }
        return false;
    }
}
