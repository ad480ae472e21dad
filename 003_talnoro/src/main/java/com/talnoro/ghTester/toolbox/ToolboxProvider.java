package com.talnoro.ghTester.toolbox;

import java.util.List;

/**
 * Implemented by each contributor of entries to the top level toolbox.
 */
public interface ToolboxProvider {
    /**
     * @return the list of items to add to the top level toolbox
     */
    List<ToolboxEntry> getToolboxEntries();
}
