package com.talnoro.ghTester.gui.pathselector;

import com.talnoro.ghTester.reportTemplates.ReportUtils;
import com.talnoro.scm.ResourceFilter;
import com.talnoro.scm.ResourceFilters;
import com.talnoro.utils.files.NameMappingFile;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * A JTree that displays both external and internal paths. The model
 * for the JTree is an IPathNode structure that is built from
 * File/IResource parameters given upon construction.  The
 * external/internal paths are optional.
 * <p>
 * To obtain the chosen resources, the JTree's selection model should
 * be interrogated. The nodes returned will be of type IPathNode. The
 * results could be further interrogated using instanceof:
 * <p>
 * FileBasedIPathNode -> contains a File <br/>
 * ResourceBasedIPathNode -> contains an IResource <br/>
 *
 */
public class PathSelectorTree extends JTree {

    public PathSelectorTree(
            String rootName, String projectName, String leafIconPath, int treeSelectionMode,
            String externalPathName, File externalContainerPath, FileFilter externalFilter,
            String internalPathName, IContainer internalContainerPath, ResourceFilter filter) {

        PathSelectorTreeModel model =
            X_createModel(
                    rootName, projectName, externalPathName, externalContainerPath, externalFilter,
                    internalPathName, internalContainerPath, filter);

        setModel(model);
        setShowsRootHandles(true);
        // treeSelectionMode must be one of the TreeSelectionModel mode constants.
        getSelectionModel().setSelectionMode(treeSelectionMode);
        setCellRenderer(new PathSelectorRenderer(leafIconPath));
    }

    private class PathSelectorRenderer extends DefaultTreeCellRenderer {

        private final String m_leafIconPath;

        public PathSelectorRenderer(String leafIconPath) {
            m_leafIconPath = leafIconPath;
        }

        @Override
        public Component getTreeCellRendererComponent(
                JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row,
                boolean hasFocus) {

            // The super call applies selection colours and default icons. Only text and, for
            // leaves, the icon are replaced afterwards, so branches keep the default folder icons.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            if (value instanceof IPathNode) {
                IPathNode node = (IPathNode)value;

                // Show the node's display name; only leaf nodes get the leaf icon
                setText(node.getDisplayName());
                if (node.isLeaf()) {
                    setIcon(GeneralGUIUtils.getIcon(m_leafIconPath));
                }
            }

            // The renderer is itself the label, so returning this hands back the configured
            // component.
            return this;
        }
    }


    /**
     * Creates the JTree model out of the given File/IResource parameters.
     */
    private PathSelectorTreeModel X_createModel(
            String rootName, String projectName, String externalPathName,
            File externalContainerPath, FileFilter externalFilter,
            String internalPathName, IContainer internalContainerPath,
            ResourceFilter filter) {

        // The root has no backing path. With both containers null, the model is this one empty
        // node.
        IPathNode root = new DefaultIPathNode(rootName, null);

        if (externalContainerPath != null) {
            Map<File, IPathNode> existingFileNodes = new HashMap<>();
            IPathNode externalRootNode = new FileBasedIPathNode(externalContainerPath);

            existingFileNodes.put(externalContainerPath, externalRootNode);

            IPathNode externalBranch = root;
            // With no header name, the container node hangs directly off the root instead of under
            // a named branch.
            if (externalPathName != null) {
                externalBranch = new DefaultIPathNode(externalPathName, null);
                root.addChild(externalBranch);
            }

            externalBranch.addChild(externalRootNode);

            // The container must already be in the map before building, or the parent climb would
            // never stop at it.
            X_buildExternalBranch(externalContainerPath, externalFilter, existingFileNodes);
        }

        if (internalContainerPath != null) {
            Map<IResource, IPathNode> existingResourceNodes = new HashMap<>();

            IPathNode resourceRootNode = new ResourceBasedIPathNode(internalContainerPath, projectName);

            existingResourceNodes.put(internalContainerPath, resourceRootNode);

            IPathNode internalBranch = root;
            if (internalPathName != null) {
                internalBranch = new DefaultIPathNode(internalPathName, null);
                root.addChild(internalBranch);
            }

            internalBranch.addChild(resourceRootNode);

            // Only folders named "ReportTemplates" anywhere under the internal container are
            // searched. Everything else in the project stays out of the tree, apart from the
            // ancestors needed to reach those folders.
            X_buildInternalBranch(
                    internalContainerPath, filter,
                    "ReportTemplates", existingResourceNodes);
        }

        return new PathSelectorTreeModel(root);
    }

/*
 * ===========================
 * Structural build up methods
 * ===========================
 */

    /**
     * Create/populate the External header and the external part of the model.
     */
    private void X_buildExternalBranch(
            File externalPathContainer,
            FileFilter externalFilter,
            Map<File, IPathNode> createdStructures) {

        List<File> selectionFiles = new ArrayList<File>();

        X_locateExternalFiles(selectionFiles, externalFilter, externalPathContainer);

        for(File file:selectionFiles) {
            X_buildIPathNodeStructure(file, createdStructures);
        }
    }

    /**
     * Obtain all External resources beneath the given parent.
     */
    private void X_locateExternalFiles(List<File> selectionResources,
                                       FileFilter externalFilter, File file) {
        // The filter also sees directories, so one that rejects directories stops the search at
        // the top level.
        File[] resources = file.listFiles(externalFilter);
        if (resources == null) {
            return;
        }
        for(File resource:resources) {
            if(resource.isDirectory()) {
                X_locateExternalFiles(selectionResources, externalFilter, resource);
            } else {
                selectionResources.add(new NameMappingFile(resource, ReportUtils.FILE_NAMES_TO_STRINGS));
            }
        }
    }

    /**
     * Turn the given file and its parents into model elements.
     */
    private IPathNode X_buildIPathNodeStructure(File javaFile, Map<File, IPathNode> createdStructures) {
        IPathNode node = new FileBasedIPathNode(javaFile);

        createdStructures.put(javaFile, node);

        File parentFile = javaFile.getParentFile();
        // Recursion stops at the first ancestor already in the map. The container root is put in
        // first, so every file found beneath it climbs only as far as that root. Nodes are created
        // only for ancestors of listed files, so empty directories never appear.
        if (createdStructures.containsKey(parentFile)) {
            createdStructures.get(parentFile).addChild(node);
        } else {
            IPathNode parentNode = X_buildIPathNodeStructure(parentFile, createdStructures);
            parentNode.addChild(node);
        }

        return node;
    }

    /**
     * Traverse the internal resources and add the corresponding model elements.
     */
    private void X_buildInternalBranch(
            IContainer topLevelContainer, ResourceFilter filter, String containerName,
            Map<IResource, IPathNode> createdStructures) {

        List<IResource> containers = new ArrayList<IResource>();
        X_locateContainerResources(topLevelContainer, containerName, containers);

        // Obtain the list of files to display in the tree
        for (IResource container : containers) {
            List<IResource> selectionResources = new ArrayList<IResource>();

            if (container instanceof IContainer) {
                X_locateInternalResources(((IContainer) container), filter, selectionResources);
            }

            // Convert the given file into model elements
            for(IResource file : selectionResources) {
                X_buildIPathNodeStructure(file, createdStructures);
            }
        }
    }

    /**
     * Obtain all IResource containers with the given childName beneath the current parent,
     * without descending into the matching containers.
     */
    private void X_locateContainerResources(IContainer parentContainer, String childName, List<IResource> containers) {
        try {
            for (IResource child : parentContainer.members()) {
                if (child instanceof IContainer) {
                    // A matching folder is collected and not searched further, so a
                    // "ReportTemplates" inside another one is covered by its parent's search, not
                    // collected twice.
                    if (child.getName().equals(childName)) {
                        containers.add(child);
                    } else {
                        X_locateContainerResources((IContainer)child, childName, containers);
                    }
                }
            }
        } catch (CoreException e) {
            // A failing members() call is rethrown unchecked, so it aborts the whole tree build
            // and the constructor.
            throw new RuntimeException(e);
        }
    }

    /**
     * Obtain all internal resources beneath the given container.
     */
    private void X_locateInternalResources(
            IContainer container, ResourceFilter filter, List<IResource> selectionResources) {
        try {
            // The filter is applied to the members at every level. Rejecting a folder prunes its
            // whole subtree, not just the folder.
            for (IResource resource : ResourceFilters.apply(filter, container.members())) {
                if (resource instanceof IContainer) {
                    X_locateInternalResources(((IContainer) resource), filter, selectionResources);
                } else {
                    selectionResources.add(resource);
                }
            }
        } catch (CoreException e) {
            // As above: a CoreException here fails the whole build rather than skipping the
            // container.
            throw new RuntimeException(e);
        }
    }

    /**
     * Turn the given file and its parents into model elements.
     */
    private IPathNode X_buildIPathNodeStructure(IResource file, Map<IResource, IPathNode> createdStructures) {
        IPathNode node = new ResourceBasedIPathNode(file);

        createdStructures.put(file, node);

        IResource parentResource = file.getParent();
        // Same climb as the File version, ending at the internal container seeded in the map. A
        // "ReportTemplates" folder with no matching files gets no node.
        if (createdStructures.containsKey(parentResource)) {
            createdStructures.get(parentResource).addChild(node);
        } else {
            IPathNode parentNode = X_buildIPathNodeStructure(parentResource, createdStructures);
            parentNode.addChild(node);
        }

        return node;
    }
}
