package com.talnoro.ghTester.gui.resourceselector;

import com.talnoro.ghTester.project.core.Project;

/**
 * A factory for node instances.
 */
public abstract class NodeFactory {
    /**
     * Return a new node instance.
     * 
     * @param ghWorkspace
     *            the current workspace
     * @param icon
     *            the icon to load
     * @param displayName
     *            the name to display for the node
     * @param type
     *            the resource type for this node
     * @param extension
     *            the extension to use for this node
     * @param subRoots
     *            the roots of sub directories that should be filtered
     * @return a new node instance
     */
    public abstract ResourceNode createNodeInstance(Project ghWorkspace, String icon,
            String displayName, String type, String extension, String[] subRoots);
}
