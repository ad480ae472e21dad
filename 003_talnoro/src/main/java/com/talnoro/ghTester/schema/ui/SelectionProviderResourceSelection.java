/*
 * Adapts a JFace selection provider to ResourceSelection, treating every selected element as a
 * resource ID string.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.ghTester.component.ui.actions.ResourceSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectionProviderResourceSelection implements ResourceSelection {

    private final ISelectionProvider selectionProvider;

    public SelectionProviderResourceSelection(ISelectionProvider selectionProvider) {
        this.selectionProvider = selectionProvider;
    }

    @Override
    public List<String> getSelectedResourceIDs() {
        List<String> resourceIDs = new ArrayList<String>();

        // Assumes a structured selection whose elements are all strings; any other selection or
        // element type makes a cast fail with ClassCastException.
        IStructuredSelection selections = (IStructuredSelection) selectionProvider.getSelection();
        Iterator<Object> iterator = selections.iterator();
        while (iterator.hasNext()) {
            String selection = (String) iterator.next();
            resourceIDs.add(selection);
        }

        return resourceIDs;
    }

    @Override
    public boolean isSelectionEmpty() {
        // A selection that is not structured counts as empty.
        if (!(selectionProvider.getSelection() instanceof IStructuredSelection)) {
            return true;
        }
        return selectionProvider.getSelection().isEmpty();
    }

}
