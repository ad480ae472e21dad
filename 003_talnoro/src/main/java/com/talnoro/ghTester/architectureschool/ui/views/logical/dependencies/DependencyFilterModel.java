/*
 * Holds a filter type for each resource ID and a global visibility switch, and notifies registered
 * listeners when either changes. Filters are read from Properties whose values are the filter
 * types' message texts, and getProperties writes them back in the same form, so saved properties
 * load back into the same map. getDependencyVisibility decides each link from the filters on its
 * two end resources.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.dependencies;

import com.talnoro.ghTester.architectureschool.ui.views.LinkFilterModel;
import com.talnoro.ghTester.architectureschool.ui.views.LinkFilterModelListener;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The dependency filter model. This model holds a collection of
 * resource ID -> filter type mappings that decide which dependencies are
 * visible. The visibility override hides all dependencies when switched off.
 */
public class DependencyFilterModel implements LinkFilterModel {
    /**
     * The message text is both the display string and the stored property value, so loading
     * matches only values that equal the current texts exactly.
     */
    public static enum FilterType {
        TO_ONLY_FILTER(GHMessages.DependencyFilterModel_to), FROM_ONLY_FILTER(GHMessages.DependencyFilterModel_from), BOTH_TO_AND_FROM_FILTER(GHMessages.DependencyFilterModel_both);

        private final String m_type;

        private FilterType(String type) {
            m_type = type;
        }

        public String getType() {
            return m_type;
        }

        @Override
        public String toString() {
            return m_type;
        }

    }

    /**
     * A resource with no entry places no restriction on its links.
     */
    private final Map<String, FilterType> m_resourceIDToFilterType = new HashMap<>();

    private final List<LinkFilterModelListener> m_listeners = new ArrayList<>();

    /**
     * When false, every dependency is hidden whatever the filter map holds.
     */
    private boolean m_overrideVisible = true;

    public DependencyFilterModel(Properties loadDiagramProperties) {
        // No listeners exist yet, so any event fired while loading here reaches no one.
        X_loadModel(loadDiagramProperties);
    }

    @Override
    public void addLinkFilterModelListener(LinkFilterModelListener linkFilterModelListener) {
        // Adding the same listener twice keeps a single entry, so it is notified once per change.
        if (!m_listeners.contains(linkFilterModelListener)) {
            m_listeners.add(linkFilterModelListener);
        }
    }

    public void setVisibleOverride(boolean overrideVisible) {
        // The XOR is true only when the value actually changes, so setting the current value fires
        // nothing.
        final boolean fireEvent = overrideVisible ^ m_overrideVisible;

        m_overrideVisible = overrideVisible;

        if (fireEvent) {
            X_fireFilterModelChanged();
        }
    }

    /**
     * A from end passes only if it is unfiltered or TO_ONLY, and a to end passes only if it is
     * unfiltered or FROM_ONLY. For example, from=TO_ONLY and to unfiltered is visible;
     * from=FROM_ONLY is hidden; BOTH on either end hides the link.
     */
    public boolean getDependencyVisibility(String fromID, String toID) {
        if (m_overrideVisible) {
            boolean visible = true;

            if (m_resourceIDToFilterType.containsKey(fromID)) {
                final FilterType filterType = m_resourceIDToFilterType.get(fromID);
                if (filterType != FilterType.TO_ONLY_FILTER) {
                    return false;
                }
            }

            if (m_resourceIDToFilterType.containsKey(toID)) {
                final FilterType filterType = m_resourceIDToFilterType.get(toID);
                if (filterType != FilterType.FROM_ONLY_FILTER) {
                    return false;
                }
            }
            return visible;
        }
        return false;
    }

    public void setProperties(Properties properties) {
        // X_loadModel fires only for non-empty properties, and this check fires for null or empty
        // ones, so each call notifies listeners exactly once.
        m_resourceIDToFilterType.clear();
        X_loadModel(properties);
        if (properties == null || properties.isEmpty()) {
            X_fireFilterModelChanged();
        }
    }

    public Properties getProperties() {
        // A new Properties object is built on each call, so changing it does not affect the model.
        final Properties propers = new Properties();

        for (final String resourceID : m_resourceIDToFilterType.keySet()) {
            final FilterType filterType = m_resourceIDToFilterType.get(resourceID);
            propers.setProperty(resourceID, filterType.getType());
        }
        return propers;
    }

    private void X_loadModel(Properties loadDiagramProperties) {
        if (loadDiagramProperties == null || loadDiagramProperties.size() == 0) {
            return;
        }

        for (final Object key : loadDiagramProperties.keySet()) {
            // Values are cast to String; a value that matches none of the three type texts is
            // skipped silently.
            final String typeName = (String) loadDiagramProperties.get(key);

            FilterType type = null;

            if (FilterType.FROM_ONLY_FILTER.getType().equals(typeName)) {
                type = FilterType.FROM_ONLY_FILTER;
            } else if (FilterType.BOTH_TO_AND_FROM_FILTER.getType().equals(typeName)) {
                type = FilterType.BOTH_TO_AND_FROM_FILTER;
            } else if (FilterType.TO_ONLY_FILTER.getType().equals(typeName)) {
                type = FilterType.TO_ONLY_FILTER;
            }

            if (type != null) {
                m_resourceIDToFilterType.put((String) key, type);
            }

        }
        // Fires for any non-empty input, even if no entry matched a type.
        X_fireFilterModelChanged();
    }

    private void X_fireFilterModelChanged() {
        for (final LinkFilterModelListener listener : m_listeners) {
            listener.filterModelChanged();
        }
    }

}
