/*
 * Hides children whose name, with its extension trimmed, starts with a dot, using the pattern
 * "\\..*" with PatternFilterModel in exclude mode.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;

/**
 * Handles filtering of hidden files.
 *
 */
public class DotPrefixFilterModel extends PatternFilterModel {

    public DotPrefixFilterModel(final ComponentTreeModel model) {
        this(model, false);
    }

    public DotPrefixFilterModel(final ComponentTreeModel model, final boolean include) {
        super(model, include, null, "\\..*");
    }

    @Override
    public boolean validFilteredChild(final IComponentNode parent, final IComponentNode child) {
        // Include mode keeps every child, not only the dot-prefixed ones.
        if (getInclude()) {
            return true;
        }
        return super.validFilteredChild(parent, child);
    }
}
