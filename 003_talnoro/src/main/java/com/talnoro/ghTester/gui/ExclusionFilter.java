/*
 * Filename filter that rejects names matching a simple pattern, but only while it is selected.
 * Equality and hashing use just the pattern, so description and selection state do not affect
 * them.
 */
package com.talnoro.ghTester.gui;

import java.io.File;
import java.io.FilenameFilter;

public class ExclusionFilter implements FilenameFilter {
    private String m_filter;
    private String m_description;
    private boolean m_selected;

    public ExclusionFilter(String filter, String description, boolean selected) {
        m_filter = filter;
        m_description = description;
        m_selected = selected;
    }

    /**
     * Rejects names matching the filter when it is selected. A single '*' in the
     * filter acts as a wildcard; without one, names ending in the filter are rejected.
     */
    @Override
    public boolean accept(File dir, String name) {
        if (isSelected() && m_filter != null) {
            // Only the first '*' is a wildcard: for "a*b*c" the name must start with "a" and end
            // with "b*c" taken literally.
            int ast = m_filter.indexOf("*");
            if (ast != -1) {
                // A leading '*' reduces the test to a suffix check, so "*.bak" rejects
                // "notes.bak".
                if (ast == 0) {
                    String end = m_filter.substring(ast + 1, m_filter.length());
                    if (name.endsWith(end)) {
                        return false;
                    }
                } else {
                    String start = m_filter.substring(0, ast);
                    String end = m_filter.substring(ast + 1, m_filter.length());
                    if (name.startsWith(start) && name.endsWith(end)) {
                        return false;
                    }
                }
            } else if (name.endsWith(m_filter)) {
                return false;
            }
            return true;
        }
        // An unselected filter or a null pattern accepts every name; the directory argument is
        // never consulted.
        return true;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public String getFilter() {
        return m_filter;
    }

    public void setFilter(String filter) {
        m_filter = filter;
    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    @Override
    public int hashCode() {
        // The hash follows m_filter alone, matching equals; filters with null patterns all hash to
        // 0 and compare equal.
        if (m_filter == null) {
            return 0;
        }
        return m_filter.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so the same instance is equal at once; otherwise only the
        // pattern strings are compared.
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof ExclusionFilter that) {
            if (m_filter == null && m_filter == that.m_filter || m_filter != null && m_filter.equals(that.m_filter)) {
                return true;
            }
            return false;
        }
        return false;
    }
}
