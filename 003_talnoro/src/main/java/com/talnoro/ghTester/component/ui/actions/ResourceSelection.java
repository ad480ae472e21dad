package com.talnoro.ghTester.component.ui.actions;

import java.util.List;

/**
 * Provides information about the selection of a single or multiple paths
 *
 */
public interface ResourceSelection {

    /**
     * check for an empty selection
     * @return true if the selection is empty
     */
    public boolean isSelectionEmpty();

    /**
     * Returns the complete list of selected resources.
     * @return  the list will be empty if nothing has been selected.
     */
    public List<String> getSelectedResourceIDs();

}
