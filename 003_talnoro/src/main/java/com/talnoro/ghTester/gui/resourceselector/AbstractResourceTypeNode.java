/*
 * Root tree node for one resource type; when buildStructure is called, it walks the project root
 * and attaches a node for each matching file beneath it. The anonymous filter decides which
 * workspace members count. X_process recurses through containers, builds folder nodes and prunes
 * empty ones. The sub-roots, resolved once in the constructor, limit the walk to chosen folders.
 * Subclasses narrow which files are accepted through serialisedResourceAccepted and reach the
 * project through getProject.
 */
package com.talnoro.ghTester.gui.resourceselector;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.scm.ResourceFilter;
import com.talnoro.scm.ResourceFilters;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Base node for a resource type, holding the matching resources below it.
 */
public abstract class AbstractResourceTypeNode extends ResourceNode {

    private IResource[] m_subRoots;
    private final Project m_project;
    
    public AbstractResourceTypeNode(Project ghWorkspace,
                                    String icon, 
                                    String displayName,
                                    String type, 
                                    String extension,
                                    String [] subRoots)
    {
        // No resource is passed, so the base node counts as a directory with a null resource path;
        // the extension and display name are then set from the arguments.
        super(icon, null, type);
        m_project = ghWorkspace;
        setExtension(extension);
        setDisplayName(displayName);
        // Sub-roots are resolved against the project root, so m_project must already be assigned
        // when this runs.
        X_setSubRoots(subRoots);
    }

    public String getSerialisedPath() {
        // This uses the plain base name rather than the formatted one, so the key does not include
        // the availability message; a display name of Tests gives .TypeNode_Tests.
        return new StringBuilder(".TypeNode_").append(super.getDisplayName()).toString();
    }
    
    public boolean isLeaf() {
        return false;
    }

    /**
     * @return the current project (used for subclasses).
     */
    protected Project getProject() {
        return m_project;
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.ghTester.gui.resourceselector.ResourceNode#getDisplayName()
     *
     * Append a message to the display name that indicates that this resource
     * type is available.
     */
    public String getDisplayName() {
        return MessageFormat.format(
                GHMessages.AbstractResourceTypeNode_available, 
                super.getDisplayName());
    }

    /**
     * Build a structure (e.g. by the extension) under the type node.
     */
    protected void buildStructure() {
        try {
            IResource directory = m_project.getRoot();
            
            ResourceFilter filter = new ResourceFilter() {
                @Override
                public boolean accept(IResource resource) {
                    // Two specific report-template stylesheets are hidden wherever they appear,
                    // matched by the suffix of the project-relative path.
                    if (resource.getProjectRelativePath().toString().endsWith("ReportTemplates/GreenHat/plugableActions.xsl") ||
                        resource.getProjectRelativePath().toString().endsWith("ReportTemplates/GreenHat/Utils/DateTimeUtility.xsl")) {
                            return false;
                        }
                                        
                    // When sub roots are set, the resource must be one of them, lie below one of
                    // them, or be a folder that encloses one of them.
                    if (m_subRoots != null) {
                        boolean isChildOfARoot = false;
                        try {
                            for (int i = 0; i < m_subRoots.length; i++)
                            {
                                // Both directions are tested. A resource below a sub-root is kept,
                                // and so is a folder above one, because the walk must pass through
                                // that folder to reach the sub-root. With sub-root A/B, folder A
                                // passes, A/B/x.ext passes, and C fails.
                                if (X_isAncestor(resource, m_subRoots[i]) || X_isAncestor(m_subRoots[i], resource)) {
                                    isChildOfARoot = true;
                                    break;
                                }
                            }
                            if (!isChildOfARoot) {
                                return false;
                            }
                        } catch (Exception e) {
                            // If the check throws, the exception is printed and the resource goes
                            // on to the remaining tests instead of being rejected.
                            e.printStackTrace();
                        }
                    }
                    
                    // Containers are accepted so the walk can descend into them; the ones that end
                    // up empty are pruned later in X_process.
                    if (resource instanceof IContainer) {
                        return true;        
                    }
                    
                    String extension = getExtension(resource);
                    
                    if (extension != null) {
                        // The resource's extension is compared case-sensitively with this node's
                        // extension. Files with no extension never get here and are rejected
                        // below.
                        boolean correctResource = extension.equals(getExtension());
                        if (correctResource && serialisedResourceAccepted((IFile) resource)) {
                            return true;
                        }
                        
                        return false;
                    }
                    
                    return false;
                }
            };
                
            if (directory instanceof IContainer) {
                X_process(null, directory, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Hook for subclasses to reject single files that already match by extension; the base version
     * accepts every file.
     */
    protected boolean serialisedResourceAccepted(IFile resource) {
        return true;
    }

    private void X_process(ResourceNode node, IResource resource, ResourceFilter filter)
        throws CoreException
    {
        if (resource instanceof IContainer) {
            // Only children that pass the filter are processed; a container with none of them adds
            // nothing, not even an empty folder node.
            IResource[] children = ResourceFilters.apply(filter, ((IContainer) resource).members());
            if (children.length == 0) return;
            
            ResourceNode dirNode;
            if (node == null) {
                // The top-level call passes a null node, so the project root's children attach
                // directly to this type node instead of to a node for the root.
                dirNode = this;
            }
            else {
                dirNode = new ResourceNode(null, resource, getResourceType());
                node.add(dirNode);
            }
            
            for (int i = 0; i < children.length; i++) {
                X_process(dirNode, children[i], filter);
            }
            
            // A folder whose filtered descendants contain no matching file ends up empty and is
            // detached. The type node has no parent, so it is kept even when empty.
            if (dirNode.getChildCount() == 0 && dirNode.getParent() != null) {
                dirNode.removeFromParent();
            }
        } 
        else if (!(resource instanceof IContainer)) {
            // Add the resource as a leaf node.
            if (node != null) {
                // Every leaf takes its icon from this type node, so all files under one type share
                // the same icon.
                ResourceNode fileNode = new ResourceNode(getIconPath(), resource, getResourceType());
                node.add(fileNode);
            }
        }
    }

    private boolean X_isAncestor(IResource child, IResource ancestor)
    {
        // This walks up the parent chain starting with the resource itself, so a resource counts
        // as its own ancestor.
        while (child != null) {
            if (child.equals(ancestor)) {
                return true;
            }
            child = child.getParent();
        }
        return false;
    }

    private void X_setSubRoots(String[] subRoots)
    {
        if (subRoots == null) {
            m_subRoots = null;
            return;
        }
        
        // The array has one slot per requested path; a path that findMember cannot resolve leaves
        // its slot null.
        m_subRoots = new IResource[subRoots.length];
        try {
            for (int i = 0; i < subRoots.length; i++) {
                IResource subRoot = m_project.getRoot().findMember(subRoots[i]);
                if (subRoot != null) {
                    m_subRoots[i] = subRoot;
                }
            }
        }
        catch (Exception e) {
            // Any failure clears all sub-roots, and the filter then accepts resources from the
            // whole project.
            m_subRoots = null;
            e.printStackTrace();
        }
    }
}
