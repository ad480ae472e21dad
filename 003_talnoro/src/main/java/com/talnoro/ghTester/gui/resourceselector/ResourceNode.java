/*
 * Swing tree node holding a workspace resource's display name, extension, project-relative path,
 * type and icon path. The constructor reads the name, extension and path from the resource once
 * and stores them as strings. A null resource gives a directory-style node with only a type and an
 * icon, and AbstractResourceTypeNode then fills in the rest through the setters. The static
 * helpers split a resource name at its last dot.
 */
package com.talnoro.ghTester.gui.resourceselector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

/**
 * A node representing a resource.
 */
public class ResourceNode extends DefaultMutableTreeNode implements SelectorNode {
    private String m_icon;
    private String m_resourcePath;
    private String m_displayName;
    private String m_extension;
    private final String m_resourceType;
    private boolean m_isDirectory;

    
    public ResourceNode(final String iconpath, final IResource resource, final String type) {
        m_icon = iconpath;
        if (resource != null) {
            m_displayName = removeExtension(resource);
            m_extension = getExtension(resource);
            m_resourcePath = resource.getProjectRelativePath().toString();
            m_isDirectory = (resource instanceof IContainer);
        } else {
            // Without a resource the node is a grouping node: it counts as a directory, and its
            // path and extension stay null.
            m_isDirectory = true;
        }
        m_resourceType = type;
    }

    public String getSerialisedPath() {
        // A type of Test and a path of a/b.ext give "Test: a/b.ext"; a node without a resource
        // gives "Test: null".
        return new StringBuilder().append(getResourceType()).append(": ").append(getResourcePath()).toString();
    }
    
    
    public boolean isDirectory() {
        return m_isDirectory;
    }


    public String getDisplayName() {
        return m_displayName;
    }


    public void setDisplayName(final String displayName) {
        m_displayName = displayName;
    }


    public String getExtension() {
        return m_extension;
    }


    public void setExtension(final String extension) {
        m_extension = extension;
    }


    public String getIconPath() {
        return m_icon;
    }


    public void setIconPath(final String path) {
        m_icon = path;
    }


    public String getResourcePath() {
        return m_resourcePath;
    }


    public String getResourceType() {
        return m_resourceType;
    }


    public static String removeExtension(IResource resource) {
        if (!(resource instanceof IContainer)) {            
            // The name is split at the last dot, so a.b.ext becomes a.b; containers keep their
            // full name even if it contains a dot.
            int index = resource.getName().lastIndexOf(".");
            if (index != -1) {
                return resource.getName().substring(0, index);
            }
        }
        
        return resource.getName();
    }
    
    public static String getExtension(IResource resource) {
        if (!(resource instanceof IContainer)) {            
            int index = resource.getName().lastIndexOf(".");
            // A trailing dot yields null rather than an empty extension: "file." gives null and
            // "file.x" gives x, while ".project" gives project.
            if (index != -1 && (index + 1) < resource.getName().length()) {
                return resource.getName().substring(index + 1);
            }
        }
        
        return null;
    }
    
    @Override
    public String toString() {
        // Resource-backed nodes render as their project-relative path, and nodes without a
        // resource fall back to the display name.
        if (getResourcePath() != null) {
            return getResourcePath();
        }

        return getDisplayName();
    }
}
