/*
 * Collects the ids of selected items from a JFace selection provider. getSelectedIds reads the
 * provider's current selection. When it is a non-empty structured selection, the method walks its
 * elements in order, keeping strings as they are and taking the ID of component nodes and
 * application items, each subject to a SelectionFilter. Other element types are dropped, and an
 * invalid selection yields an empty list.
 */
package com.talnoro.ghTester.utils;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

public final class SelectionUtils {
    private SelectionUtils() {}

    /**
     * Each overload decides whether one kind of selected element is kept.
     */
    public interface SelectionFilter {
        boolean accept(String rawString);
        boolean accept(IComponentNode node);
        boolean accept(IApplicationItem item);
    }

    /**
     * Accepts everything, so the one-argument getSelectedIds keeps every supported element.
     */
    private static final SelectionFilter DEFAULT_FILTER = new SelectionFilter() {
        @Override
        public boolean accept(String rawString) {
            return true;
        }

        @Override
        public boolean accept(IApplicationItem item) {
            return true;
        }

        @Override
        public boolean accept(IComponentNode node) {
            return true;
        }
    };

    public static List<String> getSelectedIds(final ISelectionProvider provider) {
        return getSelectedIds(provider, DEFAULT_FILTER);
    }

    public static List<String> getSelectedIds(final ISelectionProvider provider, final SelectionFilter filter) {
        ISelection selection = provider.getSelection();
        if(isValidSelection(selection)) {
            List<String> ret = new ArrayList<>();
            // An element that is both a component node and an application item takes the
            // component-node branch and is checked by that filter overload.
            for(Iterator<Object> it =((IStructuredSelection) selection).iterator(); it.hasNext();) {
                Object selectedObj = it.next();
                if(selectedObj instanceof String) {
                    String rawString = (String) selectedObj;
                    if(filter.accept(rawString)) {
                        ret.add(rawString);
                    }
                } else if(selectedObj instanceof IComponentNode) {
                    IComponentNode node = (IComponentNode) selectedObj;
                    if(filter.accept(node)) {
                        ret.add(node.getID());
                    }
                } else if(selectedObj instanceof IApplicationItem) {
                    IApplicationItem item = (IApplicationItem) selectedObj;
                    if(filter.accept(item)) {
                        ret.add(item.getID());
                    }
                }
            }
            return ret;
        }

        // This empty list is immutable, unlike the ArrayList returned for a valid selection.
        return Collections.emptyList();
    }

    /**
     * Null, empty and non-structured selections are all rejected.
     */
    private static boolean isValidSelection(final ISelection selection) {
        if(selection != null &&
                !selection.isEmpty() &&
                (selection instanceof IStructuredSelection)) {
            return true;
        }

        return false;
    }
}
