/*
 * Helpers for a component tree's drag-and-drop and paste handling. They find the target node from
 * the drop location or, for a paste, from the current selection, and rebuild the source nodes from
 * the comma-separated ID string carried in the GUID flavor. canImportNodeFileSystemRules chains
 * these two lookups, then a shared folder-type check, then location rules chosen by whether the
 * target and each source are leaf components. A failed rule appends a message to an optional error
 * list and returns false. addItem adds a clone of a source's editable resource to a container in
 * the application model.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

public final class ComponentTreeTransferUtils
{
    private ComponentTreeTransferUtils()
    {
    }

    /**
     * A drop location is cast to JTree.DropLocation, so the support must come from a JTree. A
     * non-drop transfer such as paste uses the tree's selection path instead. Returns null when
     * there is no path.
     */
    public static IComponentNode getTargetNode(TransferHandler.TransferSupport support, ComponentTree tree)
    {
        TreePath targetPath = null;
        if (support.isDrop())
        {
            targetPath = ((JTree.DropLocation) support.getDropLocation()).getPath();
        }
        else
        {
            targetPath = tree.getSelectionPath();
        }

        if (targetPath != null)
        {
            return (IComponentNode) targetPath.getLastPathComponent();
        }
        return null;
    }

    /**
     * Returns null, not an empty list, in three cases: an ID has no visible node, an ID repeats,
     * or the flavor cannot be read. For example "a,b,a" yields null because the second "a" fails
     * the set add. A null string yields an empty list.
     */
    public static List<IComponentNode> getSourceNodes(TransferHandler.TransferSupport support, ComponentTree tree)
    {
        Set<IComponentNode> uniqueSources = new HashSet<IComponentNode>();
        try
        {
            String transferData = (String) support.getTransferable().getTransferData(GUIDDataFlavor.GUID_FLAVOR);
            if (transferData != null)
            {
                for (String id : transferData.split(","))
                {
                    IComponentNode node = tree.getModel().getVisibleNode(id);
                    if (node == null || !uniqueSources.add(node))
                    {
                        uniqueSources = null;
                        break;
                    }
                }
            }
        }
        catch (UnsupportedFlavorException e)
        {
            uniqueSources = null;
        }
        catch (IOException e)
        {
            uniqueSources = null;
        }
        if (uniqueSources != null)
        {
            // The nodes are copied out of the HashSet, whose iteration order is unspecified, and
            // then sorted, so callers get a stable order; the sort needs IComponentNode to be
            // Comparable.
            List<IComponentNode> ret = new ArrayList<IComponentNode>(uniqueSources);
            java.util.Collections.sort(ret);
            return ret;
        }
        else
        {
            return null;
        }
    }

    /**
     * Looks up the source's editable resource by ID and adds a clone under containerID, named with
     * its extension removed. Returns null when the source has no editable resource. It also
     * returns null when the model throws, after showing an error dialog over the tree's window.
     */
    public static IApplicationItem addItem(ComponentTree tree, String containerID, final String sourceNodeID, String sourceNodeType, final String name)
    {
        try
        {
            IApplicationModel model = tree.getApplicationModel();
            final EditableResource editableResource = model.getEditableResource(sourceNodeID);
            if (editableResource == null)
            {
                return null;
            }

            return model.addItem(containerID, FileUtilities.trimExtension(name), editableResource.clone());

        }
        catch (ApplicationModelException e)
        {
            GeneralGUIUtils.showError("Error occurred while copying node(s): " + e.getMessage(), GeneralGUIUtils.getWindowForParent(tree));

            return null;
        }

    }

    /**
     * Assumes the support's component is a ComponentTree. A null target or null source list
     * refuses the transfer before any rule runs. The type check runs before the location check, so
     * only the first failing rule adds a message.
     */
    public static boolean canImportNodeFileSystemRules(boolean isMove, TransferHandler.TransferSupport support, List<String> error)
    {
        ComponentTree tree = (ComponentTree) support.getComponent();
        IComponentNode targetNode = getTargetNode(support, tree);
        List<IComponentNode> sourceNodes = getSourceNodes(support, tree);
        if (targetNode != null && sourceNodes != null)
        {
            if (!X_isTypeValid(isMove, targetNode, sourceNodes, error))
            {
                return false;
            }
            if (!X_validLocation(isMove, support, tree, targetNode, sourceNodes, error))
            {
                return false;
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * During a move, a drop whose user action is COPY is treated as a copy, so the container rules
     * skip the same-parent check. Leaf sources are checked only on a move, so copying a leaf
     * passes this method.
     */
    private static boolean X_validLocation(boolean isMove, TransferHandler.TransferSupport support, ComponentTree tree, IComponentNode targetNode, List<IComponentNode> sourceNodes,
            List<String> error)
    {
        boolean controlDown = false;
        if (isMove)
        {
            // A non-drop transfer never counts as a copy here.
            controlDown = support.isDrop() ? (support.getUserDropAction() == TransferHandler.COPY) : false;
        }
        final ComponentTreeModel model = tree.getModel();

        if (model.isLeafComponent(targetNode))
        {
            for (IComponentNode sourceNode : sourceNodes)
            {
                if (model.isLeafComponent(sourceNode))
                {
                    if (isMove && !X_isValidLeafSourceLeafTarget(sourceNode, targetNode, error))
                    {
                        return false;
                    }
                }
                else if (!X_isValidContainerSourceLeafTarget(isMove && !controlDown, model, sourceNode, targetNode, error))
                {
                    return false;
                }
            }
            return true;
        }
        else
        {
            for (IComponentNode sourceNode : sourceNodes)
            {
                if (model.isLeafComponent(sourceNode))
                {
                    if (isMove && !X_isValidLeafSourceContainerTarget(sourceNode, targetNode, error))
                    {
                        return false;
                    }
                }
                else if (!X_isValidContainerSourceContainerTarget(isMove && !controlDown, model, sourceNode, targetNode, error))
                {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * A move of a leaf onto itself or onto a sibling leaf is refused, since either would leave it
     * in the container it is already in.
     */
    private static boolean X_isValidLeafSourceLeafTarget(IComponentNode source, IComponentNode target, List<String> error)
    {
        if (source.equals(target))
        {
            addErrorMessage(error, "The source and destination resources are the same.");
            return false;
        }

        if (source.getParent().equals(target.getParent()))
        {
            addErrorMessage(error, GHMessages.ComponentTreeTransferUtils_theSourceAndDestParent);
            return false;
        }
        return true;
    }

    /**
     * Refuses moving a leaf into the container that already holds it.
     */
    private static boolean X_isValidLeafSourceContainerTarget(IComponentNode source, IComponentNode target, List<String> error)
    {
        if (source.getParent().equals(target))
        {
            addErrorMessage(error, GHMessages.ComponentTreeTransferUtils_theSourceParentAndDest1);
            return false;
        }
        return true;
    }

    /**
     * Dropping a container onto a leaf is judged as dropping it onto that leaf's parent container.
     */
    private static boolean X_isValidContainerSourceLeafTarget(boolean isMove, ComponentTreeModel model, IComponentNode source, IComponentNode target, List<String> error)
    {
        return X_isValidContainerSourceContainerTarget(isMove, model, source, target.getParent(), error);
    }

    /**
     * The rules run in a fixed order. The source must not be the target. On a move, the target
     * must not already be the source's parent. The target must not lie inside the source. Last, no
     * same-typed, same-named child of the target may be an ancestor of the source.
     */
    private static boolean X_isValidContainerSourceContainerTarget(boolean isMove, ComponentTreeModel model, IComponentNode source, IComponentNode target, List<String> error)
    {
        if (source.equals(target))
        {
            addErrorMessage(error, GHMessages.ComponentTreeTransferUtils_theSourceAndDestRes);
            return false;
        }
        if (isMove && source.getParent().equals(target))
        {
            addErrorMessage(error, GHMessages.ComponentTreeTransferUtils_theSourceParentAndDest2);
            return false;
        }
        TreePath sourcePath = model.getPath(source);

        TreePath targetPath = model.getPath(target);
        // TreePath.isDescendant is also true for an equal path, so a target equal to or inside the
        // source is refused.
        if (sourcePath.isDescendant(targetPath))
        {
            addErrorMessage(error, GHMessages.ComponentTreeTransferUtils_theSourceIsASubRes);
            return false;
        }
        for (IComponentNode targetChild : target.getChildren())
        {
            final boolean typeMatch = source.getType().equals(targetChild.getType());
            final boolean nameMatch = source.getName().equals(targetChild.getName());
            final boolean idMatch = source.getID().equals(targetChild.getID());
            final TreePath targetChildPath = model.getPath(targetChild);
            // This holds when the source sits inside a child with its type and name. Example:
            // target T has a folder child C named "x", and the source is folder T/C/x with another
            // ID. Dropping it into T would replace C, the source's own ancestor.
            if (targetChildPath.isDescendant(sourcePath) && typeMatch && nameMatch && !idMatch)
            {
                addErrorMessage(error, GHMessages.ComponentTreeTransferUtils_cannotReplaceAAscendant);
                return false;
            }

        }
        return true;
    }

    /**
     * A null list means the caller wants only the boolean result, so messages are dropped.
     */
    protected static void addErrorMessage(List<String> errors, String m)
    {
        if (errors != null)
        {
            errors.add(m);
        }
    }

    /**
     * Delegates to ComponentTreeUtils.hasSharedVirtualFolderType with the move flag; any mismatch
     * adds one generic message.
     */
    private static boolean X_isTypeValid(boolean isMove, IComponentNode target, List<IComponentNode> sourceNodes, List<String> errors)
    {
        if (!ComponentTreeUtils.hasSharedVirtualFolderType(isMove, sourceNodes, target))
        {
            addErrorMessage(errors, GHMessages.ComponentTreeTransferUtils_canNotTransfer);
            return false;
        }
        return true;
    }

}
