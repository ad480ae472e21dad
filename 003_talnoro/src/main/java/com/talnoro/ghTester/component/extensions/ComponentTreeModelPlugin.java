/*
 * Holds an immutable pairing of a resource type string with the node type used to show it in the
 * component tree, and exposes the class object itself as the extension point key.
 */
package com.talnoro.ghTester.component.extensions;

import com.talnoro.ghTester.component.ui.ComponentNodeType;

public class ComponentTreeModelPlugin {
    public static final Class<ComponentTreeModelPlugin> EXTENSION_POINT_ID = ComponentTreeModelPlugin.class;

    private final String m_resourceType;
    private final ComponentNodeType m_componentNodeType;

    public ComponentTreeModelPlugin(String resourceType, ComponentNodeType componentNodeType) {
        m_resourceType = resourceType;
        m_componentNodeType = componentNodeType;
    }

    public String getResourceType() {
        return m_resourceType;
    }

    /*
     * Get the node type representing the resource in the tree, defaulting to a simple item.
     */
    public ComponentNodeType getComponentNodeType() {
        // Because of this fallback, callers never receive null from this getter, even when the
        // plugin was built with a null node type.
        if (m_componentNodeType == null) {
            return ComponentNodeType.SimpleItem;
        }
        return m_componentNodeType;
    }
}
