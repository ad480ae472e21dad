/*
 * Keeps a child only when the map lists the child's type under its parent's type. Parents whose
 * type is absent from the map show no children.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.List;
import java.util.Map;

/**
 * Handles filtering of components by parent and child type.
 *
 */
public class ParentChildFilterModel extends FilterModel {

    private final Map<String, List<String>> m_childTypesMap;

    public ParentChildFilterModel(final Map<String, List<String>> childTypesMap) {
        this(null, childTypesMap);
    }

    public ParentChildFilterModel(final ComponentTreeModel model, final Map<String, List<String>> childTypesMap) {
        super(model);
        m_childTypesMap = childTypesMap;
    }

    @Override
    public boolean validFilteredChild(final IComponentNode parent, final IComponentNode child) {
        // With the map {"folder": ["file"]}, a "file" under a "folder" is shown and a "folder"
        // under a "folder" is hidden.
        final List<String> childTypes = m_childTypesMap.get(parent.getType());
        if (childTypes != null && childTypes.contains(child.getType())) {
            return true;
        }
        return false;
    }

}
