/*
 * Decides what the test factory component tree allows: deleting, renaming, double-clicking, adding
 * children, dragging nodes out and dropping data in. It decides by comparing node type strings
 * against two static sets. Leaf types and folders may be deleted and renamed. Drops onto the
 * logical root accept only folders and suites whose whole subtree is made of folders and suites.
 * Stubs cannot be dropped where no ancestor has the "testable" behaviour, and plain string data is
 * accepted through an extra import support.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.DefaultComponentTreeInputStrategy;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferHandler;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferUtils;
import com.talnoro.ghTester.component.ui.transfer.GUIDDataFlavor;
import com.talnoro.utils.Iterables;

import java.awt.datatransfer.DataFlavor;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.TransferHandler;

public class TestFactoryInputStrategy extends DefaultComponentTreeInputStrategy {

    /**
     * Node types treated as leaves. They may be deleted, renamed, double-clicked and exported, and
     * the set also includes every type in ComponentTreeUtils.s_tdsTypes.
     */
    private static final Set<String> s_leafTypes = new HashSet<String>();
    /**
     * The only types allowed anywhere in a subtree that is dropped onto the logical root.
     */
    private static final Set<String> s_rootTypes = new HashSet<String>();

    static {
        s_leafTypes.add("test_resource");  //$NON-NLS-1$
        s_leafTypes.add("test_suite_resource");  //$NON-NLS-1$
        s_leafTypes.add("stub_resource");  //$NON-NLS-1$
        s_leafTypes.add("datbase_stub_resource");  //$NON-NLS-1$
        s_leafTypes.add("test_template_resource");  //$NON-NLS-1$
        s_leafTypes.add("performance_test_resource"); //$NON-NLS-1$
        s_leafTypes.add("message_resource"); //$NON-NLS-1$
        s_leafTypes.addAll(ComponentTreeUtils.s_tdsTypes);

        s_rootTypes.add("grouping_resource"); //$NON-NLS-1$
        s_rootTypes.add("test_suite_resource");//$NON-NLS-1$
    }

    public TestFactoryInputStrategy() {
    }

    @Override
    public boolean offerPerspectiveChange(IComponentNode node) {
        return true;
    }

    @Override
    public boolean canDelete(IComponentNode node) {
        // Leaf types and "grouping_resource" folders are deletable. Every other type, including
        // the suite types not listed as leaves, is refused.
        return s_leafTypes.contains(node.getType()) || isDeletableGrouping(node);
    }

    @Override
    public boolean canRename(IComponentNode childNode) {
        // Renaming follows exactly the delete rule.
        return canDelete(childNode);
    }

    @Override
    public boolean canDoubleClick(IComponentNode node) {
        return isLeaf(node);
    }

    public boolean isLeaf(IComponentNode node) {
        return s_leafTypes.contains(node.getType());
    }

    @Override
    public boolean canLinkWithEditor(IComponentNode node) {
        // Linking is offered only when the active page already has an editor open for this node's
        // ID.
        IWorkbenchPage workBenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        return workBenchPage.isEditorOpen(node.getID());
    }

    @Override
    public IMenuCreator getMenuPopulator(ComponentTree tree, List<IComponentNode> selectedComponentNodes) {
        if (!selectedComponentNodes.isEmpty()) {
            // An empty selection returns null, so no popup menu is built.
            return new TestFactoryMenuCreator(tree, selectedComponentNodes.toArray(new IComponentNode[selectedComponentNodes.size()]));
        }
        return null;
    }

    @Override
    public boolean canAddToLocation(IComponentNode newParent, String type) {
        return canAdd(newParent, type);
    }

    /**
     * Example: adding "grouping_resource" anywhere whose ancestor-or-self is a virtual folder
     * gives false. Adding "test_resource" directly to a "logical_grouping_resource" gives false,
     * while adding "test_suite_resource" there gives true. Every other combination gives true.
     */
    public static boolean canAdd(IComponentNode newParent, String type) {

        /*
         * Folders cannot be added inside a virtual folder.
         */
        boolean isUnderVirtualAndFolder = "grouping_resource".equals(type) && ComponentTreeUtils.getAncestorOrSelfVirtualFolder(newParent) != null;
        if (isUnderVirtualAndFolder) {
            return false;
        }

        /*
         * Only allow folders or suites to be added to the root node.
         */
        boolean isRoot = "logical_grouping_resource".equals(newParent.getType());
        boolean isFolderOrSuite = "grouping_resource".equals(type) || "test_suite_resource".equals(type);
        if (isRoot && !(isFolderOrSuite)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean supportsDragAndDrop() {
        return true;
    }

    @Override
    public boolean canExport(ComponentTree componentTree, boolean isDrag, List<IComponentNode> sourceNodes) {

        // The superclass checks must pass before the type rules below apply.
        if (!super.canExport(componentTree, isDrag, sourceNodes)) {
            return false;
        }

        // Only folders, messages and leaf resources can be exported.
        for (final IComponentNode node : sourceNodes) {
            if (!("grouping_resource".equals(node.getType()) || "message_resource".equals(node.getType()) || s_leafTypes.contains(node.getType()))) {
                return false;
            }
        }

        // All source nodes must also pass ComponentTreeUtils.hasSharedVirtualFolderType. A mixed
        // selection that fails it cannot be dragged.
        if (!ComponentTreeUtils.hasSharedVirtualFolderType(sourceNodes)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport support, List<String> errorMessage) {

        if (!super.canImport(support, errorMessage)) {
            return false;
        }

        // The GUID flavor carries nodes from the component tree, so the source and target nodes
        // can be resolved and checked.
        if (support.isDataFlavorSupported(GUIDDataFlavor.GUID_FLAVOR)) {
            final ComponentTree componentTree = (ComponentTree) support.getComponent();
            IComponentNode targetNode = ComponentTreeTransferUtils.getTargetNode(support, componentTree);
            final List<IComponentNode> sourceNodes = ComponentTreeTransferUtils.getSourceNodes(support, componentTree);
            if (isRoot(targetNode)) {
                return containsOnlyValidRootTypeDescendants(sourceNodes);
            } else  if (isRoot(targetNode.getParent()) && targetNode.getComponentNodeType().isLeaf()) {
                return containsOnlyValidRootTypeDescendants(sourceNodes);
            }
            // Stubs may only be dropped below a testable ancestor.
            if (!MenuUtils.hasAncestorWithBehaviour(targetNode, "testable")) {
                // Without a "testable" ancestor the drop is refused if a "stub_resource" appears
                // anywhere in the dragged subtrees.
                return !containsStubTypeDescendants(sourceNodes);
            }
            return true;
        } else {
            // Data without the GUID flavor is accepted only as a plain string, which the
            // StringImportSupport added in getImportSupportList handles.
            return support.isDataFlavorSupported(DataFlavor.stringFlavor);
        }
    }

    @Override
    protected List<ComponentTreeTransferHandler.ImportSupport> getImportSupportList() {
        // Copies the superclass list into a new list before appending, then adds string import
        // support to match the stringFlavor case accepted in canImport.
        final List<ComponentTreeTransferHandler.ImportSupport> importSupports = Iterables.asList(super.getImportSupportList());
        importSupports.add(StringImportSupport.INSTANCE);
        return importSupports;
    }

    private boolean containsStubTypeDescendants(List<IComponentNode> sourceNodes) {
        // Searches depth-first through each node and its children and stops at the first
        // "stub_resource" found.
        for (IComponentNode sourceNode : sourceNodes) {
            if ("stub_resource".equals(sourceNode.getType())) { //$NON-NLS-1$
                return true;
            }
            if (containsStubTypeDescendants(sourceNode.getChildren())) {
                return true;
            }
        }
        return false;
    }

    private boolean isRoot(IComponentNode targetNode) {
        // The root is recognised by ID, unlike canAdd, which tests for the
        // "logical_grouping_resource" type.
        return targetNode.getID().equals(ApplicationModelRoot.LOGICAL.getRootID());
    }

    private boolean containsOnlyValidRootTypeDescendants(List<IComponentNode> sourceNodes) {
        // Checks recursively; an empty list, or leaves with no children, pass. A single non-root
        // type at any depth fails the whole drop.
        for (IComponentNode iComponentNode : sourceNodes) {
            if (!s_rootTypes.contains(iComponentNode.getType())) {
                return false;
            }
            if (!containsOnlyValidRootTypeDescendants(iComponentNode.getChildren())) {
                return false;
            }
        }
        return true;
    }

    private boolean isDeletableGrouping(IComponentNode node) {
        // Only plain folders count here. Other grouping types, including
        // "logical_grouping_resource", are not deletable through this check.
        return "grouping_resource".equals(node.getType());
    }
}
