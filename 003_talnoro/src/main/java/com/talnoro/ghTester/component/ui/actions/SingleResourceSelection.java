/*
 * Wraps one resource ID as a selection that never reports itself empty and always lists exactly
 * that ID.
 */
package com.talnoro.ghTester.component.ui.actions;

import java.util.Collections;
import java.util.List;

public class SingleResourceSelection implements ResourceSelection {

    private final String m_id;

    public SingleResourceSelection(String id) {
        this.m_id = id;
    }

    @Override
    public boolean isSelectionEmpty() {
        // Always false, even when the wrapped ID is null.
        return false;
    }

    @Override
    public List<String> getSelectedResourceIDs() {
        // Gives an immutable one-element list.
        return Collections.singletonList(m_id);
    }

}
