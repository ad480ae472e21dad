/*
 * Filters children by matching each name, with its extension trimmed by FileUtilities, against
 * regular expressions built from comma-separated wildcard lists. The include flag decides whether
 * matches are kept or dropped. A leaf child uses the leaf list when one was given, and every other
 * case uses the general list. With neither list, the decision goes to a wrapped FilterModel, or
 * everything passes. The root is tested against the general list only, and getRootComponent
 * returns null when it fails.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.utils.FileUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles filtering based on patterns that match component names.
 *
 */
public class PatternFilterModel extends FilterModel {
    /** The patterns on which to match. */
    private List<String> m_patterns;
    /**
     * Patterns for leaf children only. When null, leaves are matched by the general list.
     */
    private List<String> m_leafPatterns;

    /** Indicates whether the pattern matches should be included or excluded. */
    private final boolean m_include;

    public PatternFilterModel(final boolean include, final String patternComposite, final String leafPatternComposite) {
        this(null, include, patternComposite, leafPatternComposite);
    }

    public PatternFilterModel(final ComponentTreeModel model, final boolean include, final String patternComposite_, final String leafPatternComposite_) {
        super(model);

        m_include = include;
        String patternComposite = patternComposite_;
        String leafPatternComposite = leafPatternComposite_;

        // Each "*" becomes ".*" and each "?" becomes ".{1}", then the string is split on commas.
        // For example, "test*,a?" yields ["test.*", "a.{1}"]. Spaces around commas stay part of
        // the patterns.
        if (patternComposite != null) {
            patternComposite = patternComposite.replaceAll("\\*", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
            patternComposite = patternComposite.replaceAll("\\?", ".{1}"); //$NON-NLS-1$ //$NON-NLS-2$
            m_patterns = new ArrayList<String>(Arrays.asList(patternComposite.split(","))); //$NON-NLS-1$
        }

        if (leafPatternComposite != null) {
            leafPatternComposite = leafPatternComposite.replaceAll("\\*", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
            leafPatternComposite = leafPatternComposite.replaceAll("\\?", ".{1}"); //$NON-NLS-1$ //$NON-NLS-2$
            m_leafPatterns = new ArrayList<String>(Arrays.asList(leafPatternComposite.split(","))); //$NON-NLS-1$
        }
    }

    @Override
    public boolean validFilteredChild(final IComponentNode parent, final IComponentNode child) {
        // Whether a child is a leaf is decided by the wrapped model, so one must be set.
        if (m_leafPatterns != null && isLeafComponent(child)) {
            return X_matchPatterns(m_leafPatterns, FileUtilities.trimExtension(child.getName()));
        }
        else if (m_patterns != null) {
            return X_matchPatterns(m_patterns, FileUtilities.trimExtension(child.getName()));
        } else if (getModel() instanceof FilterModel) {
            return ((FilterModel) getModel()).validFilteredChild(parent, child);
        } else {
            return true;
        }
    }

    @Override
    public IComponentNode getRootComponent() {
        // Needs a set model and a root with a non-null name whenever the general list exists.
        final IComponentNode root = getModel().getRootComponent();
        if (m_patterns != null) {
            if (X_matchPatterns(m_patterns, FileUtilities.trimExtension(root.getName()))) {
                return root;
            } else {
                return null;
            }
        } else {
            return root;
        }
    }

    /**
     * Indicates whether matches should be included or excluded.
     *
     * @return include
     */
    public boolean getInclude() {
        return m_include;
    }

    /**
     * String.matches requires the whole name to match. The first matching pattern ends the loop,
     * and the result is inverted in exclude mode. With ["test.*"] in exclude mode, "testA" gives
     * false and is hidden, while "main" gives true and is kept.
     */
    private boolean X_matchPatterns(final List<String> patterns, final String name) {
        boolean match = false;
        for (final String pattern : patterns) {
            match = name.matches(pattern);
            if (match) {
                break;
            }
        }
        return m_include ? match : !match;
    }
}
