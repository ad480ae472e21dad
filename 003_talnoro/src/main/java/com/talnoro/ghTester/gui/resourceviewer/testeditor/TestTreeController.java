/*
 * Connects a test tree view to its model and answers, from the current selection, which edit
 * actions are allowed. Inserts, removals and moves go through the model so that its listeners hear
 * about each change. The only state held is the view, and the model is fetched from the view on
 * every call. The constructor registers with the shared workspace preferences and at once matches
 * the view to the stored technical or business setting, so dispose must be called to clear the
 * selection and unregister. Removing nodes reselects a neighbour of the last removed node.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.FailurePathTestNode;
import com.talnoro.ghTester.gui.MapperActionDefinition;
import com.talnoro.ghTester.gui.PassPathTestNode;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Controls a test tree: adding, removing and moving nodes through the model,
 * and answering which actions are possible on the SELECTED nodes.
 * Also keeps the view in step with the workspace's current editor view preference.
 */
public class TestTreeController implements WorkspacePreferencesListener {
    /**
     * The single piece of state: selection, view mode and model are all read through this tree.
     */
    private final TestTree m_view;

    public TestTreeController(TestTree view) {
        // The controller registers before the view is stored, and then applies the current
        // preference once so the tree starts in the right mode.
        WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);
        m_view = view;
        X_updateView(WorkspacePreferences.getInstance());
    }

    /**
     * Cleardown operations.
     */
    public void dispose() {
        // clear the selection and stop listening to preferences
        getView().clearSelection();
        WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(this);
    }

    public TestTree getView() {
        return m_view;
    }

    public void refresh(TestNode node) {
        getView().refresh(node);
    }

    public TestTreeModel getModel() {
        return getView().getModel();
    }

    public void addTreeModelListener(TreeModelListener listener) {
        getModel().addTreeModelListener(listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        getModel().removeTreeModelListener(listener);
    }

    /**
     * Needs a parent, a previous sibling to swap with and the node's own consent. A first child or
     * the root returns false.
     */
    public boolean canMoveUp(TestNode node) {
        if (node.getParent() != null && node.getPreviousSibling() != null && node.canMoveUp()) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of the single-node up check: a last child or the root cannot move down.
     */
    public boolean canMoveDown(TestNode node) {
        if (node.getParent() != null && node.getNextSibling() != null && node.canMoveDown()) {
            return true;
        }
        return false;
    }

    public void addNodeToParent(TestNode childNode, TestNode parentNode, int index) {
        getModel().insertNodeInto(childNode, parentNode, index);
    }

    /**
     * Appends, because the parent's current child count is the index just past its last child.
     */
    public void addNodeToParent(TestNode childNode, TestNode parentNode) {
        addNodeToParent(childNode, parentNode, parentNode.getChildCount());
    }

    public void removeNode(TestNode node) {
        // Goes through the list path so a single removal also reselects a neighbour afterwards.
        removeNodes(Collections.singletonList(node));
    }

    /**
     * Precondition: nodes must not be empty, because the last element is read unguarded. Removal
     * types are chosen per node in X_remove.
     */
    public void removeNodes(List<TestNode> nodes) {
        // need to select an alternative, it can't be part of what is being removed
        List<TestNode> list = new ArrayList<TestNode>(nodes);

        // Every node except the last is removed first, so a neighbour that was also in the list is
        // already gone and can't be picked as the next selection.
        for (int i = 0; i < list.size() - 1; i++) {
            X_remove(list.get(i));
        }

        TestNode lastNode = list.get(list.size() - 1);
        // Computed before the last node is detached, because its siblings and parent can only be
        // found while it is still in the tree.
        TestNode nextNodeToSelect = X_nextNodeToSelect(lastNode);
        X_remove(lastNode);

        setSelection(nextNodeToSelect, false);
    }

    /**
     * Prefers the previous sibling, then the next sibling, then the parent. For children [A, B,
     * C], removing B selects A, removing A selects B, and removing an only child selects the
     * parent.
     */
    private TestNode X_nextNodeToSelect(TestNode node) {
        TestNode parent = node.getParent();

        if (node.getPreviousSibling() != null) {
            return node.getPreviousSibling();
        } else if (node.getNextSibling() != null) {
            return node.getNextSibling();
        } else {
            return parent;
        }
    }

    /**
     * Pass and failure path nodes also clear the matching reference on their parent's
     * ActionDefinition. All other nodes go straight to the model, which skips nodes that refuse
     * deletion.
     */
    private void X_remove(TestNode node) {
        if (node instanceof FailurePathTestNode) {
            X_removeFailurePathNode(node);
        } else if (node instanceof PassPathTestNode) {
            X_removePassPathNode(node);
        } else {
            getModel().removeNode(node);
        }
    }

    public void setSelection(TestNode node, boolean scroll) {
        getView().setSelection(node);

        if (scroll) {
            // With scrolling, the first selected row is centred. No rows means the node could not
            // be selected, so nothing scrolls.
            int[] rows = getView().getSelectionRows();
            if (rows != null && rows.length > 0)
                GeneralGUIUtils.scrollRowToCentre(getView(), rows[0]);
        }
    }

    /*
     * DO NOT CALL DIRECTLY, USE X_remove
     */
    private void X_removeFailurePathNode(TestNode node) {
        // The parent's resource is cast to ActionDefinition, so a failure path node must sit
        // directly under an action.
        TestNode parent = node.getParent();
        ActionDefinition parentDef = (ActionDefinition) parent.getResource();
        // The model link is cleared first, so the definition no longer refers to a failure path
        // even before the tree nodes go.
        parentDef.setFailurePath(null);

        // Actions may have multiple PassPathTestNodes or FailurePathTestNodes as children
        if (parentDef instanceof SubscribeActionDefinition || parentDef instanceof MapperActionDefinition) {// special case
            // For these two action types, every failure path child of the parent is removed, not
            // only the given node. Walking from the last index down keeps the lower indexes valid
            // while children are dropped.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                TestNode child = parent.getChild(i);
                if (child instanceof FailurePathTestNode) {
                    getModel().removeNode(child);
                }
            }
        } else {
            getModel().removeNode(node);
        }
    }

    /*
     * DO NOT CALL DIRECTLY, USE X_remove
     */
    private void X_removePassPathNode(TestNode node) {
        TestNode parent = node.getParent();
        ActionDefinition parentDef = (ActionDefinition) parent.getResource();
        // Only the single node is removed here; unlike failure paths there is no multi-child case
        // for pass paths.
        parentDef.setPassPath(null);
        getModel().removeNode(node);
    }

    /**
     * Get the nodes at the end of the selected paths.
     */
    public TestNode[] getSelectedNodes() {
        return getSelectedNodes(Predicates.<TestNode>alwaysTrue());
    }

    /**
     * Keeps only the last component of each selected path that passes the predicate, in the view's
     * path order. No selection gives an empty array, never null.
     */
    public TestNode[] getSelectedNodes(Predicate<? super TestNode> predicate) {
        TreePath[] paths = getView().getSelectionPaths();

        if (paths == null || paths.length == 0) {
            return new TestNode[]{};
        }

        Collection<TestNode> nodes = new LinkedList<TestNode>();

        for (TreePath path : paths) {
            TestNode node = (TestNode) path.getLastPathComponent();

            if (predicate.apply(node)) {
                nodes.add(node);
            }
        }

        return nodes.toArray(new TestNode[nodes.size()]);
    }

    /**
     * Determines if the selection is under the stated node.
     *
     * @param node The node to check if the selection is under.
     * @return Returns true if either one of the selected nodes is the given one or below it,
     * false otherwise.
     */
    public boolean isSelectionUnder(TestNode node) {
        boolean matched = false;
        // Walks up from each top-level selected node and compares every ancestor on the way,
        // stopping at the first match.
        Iterator<TestNode> it = getSelectedNodesFurthestFromRoot().iterator();

        while (!matched && it.hasNext()) {
            TestNode n = it.next();
            while (!matched && n.getParent() != null) {
                if (n.equals(node)) {
                    matched = true;
                }
                n = n.getParent();
            }
        }

        return matched;
    }

    /**
     * Determine the selected nodes whose parent is not also selected.
     * This will exclude sub-nodes of the selection.
     */
    public List<TestNode> getSelectedNodesFurthestFromRoot() {
        // A node is kept when its parent is not selected. Selecting A and its child B returns only
        // A, while two unrelated nodes are both kept.
        TestNode[] nodes = getSelectedNodes();
        List<TestNode> allNodes = new ArrayList<TestNode>();

        for (int i = 0; i < nodes.length; i++) {
            allNodes.add(nodes[i]);
        }

        List<TestNode> filteredList = new ArrayList<TestNode>();

        for (TestNode node : allNodes) {
            TestNode parentNode = node.getParent();

            if (!allNodes.contains(parentNode)) {
                filteredList.add(node);
            }
        }

        return filteredList;
    }

    public List<TestNode> getDeleteSelection() {
        // Only deletable nodes are considered, and nested ones are reduced to those nearest the
        // root, so a subtree is removed once through its top node.
        return TestNodes.getNodesNearestToRoot(getSelectedNodes(new Predicate<TestNode>() {
            @Override
            public boolean apply(TestNode t) {
                return t.canDelete();
            }
        }));
    }

    /**
     * A valid shape is required first. Then each selected node's own copy rule must accept it
     * alongside the whole selection, so one refusal blocks the copy.
     */
    public boolean canCopy() {
        if (!validSelectionForCopyOrCut()) {
            return false;
        }

        Collection<TestNode> nodes = Arrays.asList(getSelectedNodes());

        for (TestNode node : nodes) {
            if (!node.canCopy().accepts(node, nodes)) {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty selection is rejected. If the number of selected nodes equals the number of
     * top-level roots, nothing selected sits under another selected node and the shape is fine.
     */
    boolean validSelectionForCopyOrCut() {
        List<TestNode> nodes = Arrays.asList(getSelectedNodes());

        if (nodes.isEmpty()) {
            return false;
        }

        List<TestNode> roots = TestNodes.getNodesNearestToRoot(getSelectedNodes());

        if (getSelectedNodes().length != roots.size()) {
            // Otherwise each root's subtree must be selected fully or not at all. If A has only
            // children B and C, selecting A and B fails, while selecting A, B and C passes.
            for (TestNode testNode : roots) {
                Set<TestNode> descendants = TestNodes.getDescendants(testNode);

                if (!nodes.containsAll(descendants) && !Collections.disjoint(nodes, descendants)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Check to see if there is anything which can be deleted.
     */
    public boolean canDeleteAny() {
        // True as soon as one selected node is deletable, which is looser than canEdit's rule that
        // all must pass.
        TestNode[] nodes = getSelectedNodes();
        if (nodes.length > 0) {
            /* > 0 since check is for all nodes */
            for (int i = 0; i < nodes.length; i++) {
                if (nodes[i].canDelete()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public boolean canEdit() {
        // Every selected node must be editable; an empty selection gives false.
        TestNode[] nodes = getSelectedNodes();
        if (nodes.length > 0) {
            /* > 0 since check is for all nodes */
            for (int i = 0; i < nodes.length; i++) {
                if (!nodes[i].canEdit()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean canRename() {
        // Same rule as canEdit, except renaming is never offered in the technical view.
        if (!getView().isTechnicalView()) {
            TestNode[] nodes = getSelectedNodes();
            if (nodes.length > 0) {
                /* > 0 since check is for all nodes */
                for (int i = 0; i < nodes.length; i++) {
                    if (!nodes[i].canEdit()) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public boolean canCut() {
        if (!validSelectionForCopyOrCut()) {
            return false;
        }

        // Same shape check and per-node policy as canCopy, but using each node's cut rule.
        Collection<TestNode> nodes = Arrays.asList(getSelectedNodes());

        for (TestNode node : nodes) {
            if (!node.canCut().accepts(node, nodes)) {
                return false;
            }
        }

        return true;
    }

    public boolean canMoveUp() {
        // All selected nodes must be able to move up, so one first child in the selection disables
        // the action.
        TestNode[] nodes = getSelectedNodes();
        if (nodes.length > 0) {
            for (int i = 0; i < nodes.length; i++) {
                if (!canMoveUp(nodes[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean canMoveDown() {
        TestNode[] nodes = getSelectedNodes();
        if (nodes.length > 0) {
            for (int i = 0; i < nodes.length; i++) {
                if (!canMoveDown(nodes[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean canPaste(Transferable transferable) {
        return getView().canPaste(transferable);
    }

    public void moveUp() {
        if (canMoveUp()) {
            // The raw paths are walked in order, but only nodes whose parent is not also selected
            // are moved. Children then travel with their moved parent.
            TreePath[] paths = getView().getSelectionPaths();

            if (paths != null) {
                // We don't want to move child nodes individually if a parent node is selected
                List<TestNode> leads = getSelectedNodesFurthestFromRoot();
                int i = 0;

                while (i < paths.length) {
                    TreePath path = paths[i];
                    TestNode node = (TestNode) path.getLastPathComponent();

                    if (leads.contains(node)) {
                        // The expanded paths under the first row are captured before the move and
                        // reopened after it. This keeps the expansion state through the remove and
                        // insert events that the move fires.
                        Enumeration<TreePath> dPaths = getView().getExpandedDescendants(getView().getPathForRow(0));

                        // Announce the node move
                        getModel().moveNode(node, true);

                        if (dPaths != null) {
                            while (dPaths.hasMoreElements()) {
                                getView().expandPath(dPaths.nextElement());
                            }
                        }
                    }

                    i++;
                }
            }
        }
    }

    /**
     * Perform a "drop" of a node onto a parent node.
     *
     * @param node     Node being moved.
     * @param newParent Target node under which the to be moved node should sit.
     * @param toIndex  Index of the target node under the parent.
     */
    public void moveNode(TestNode node, TestNode newParent, int toIndex) {
        // A toIndex of -1 appends the node to the end of newParent, as the model handles it.
        getModel().moveNode(node, newParent, toIndex);
    }

    public void moveDown() {
        if (canMoveDown()) {
            TreePath[] paths = getView().getSelectionPaths();

            if (paths != null) {
                // We don't want to move child nodes individually if a parent node is selected
                List<TestNode> leads = getSelectedNodesFurthestFromRoot();
                // Walks the paths from last to first, the mirror of moveUp. When the paths run in
                // row order, the lower of two adjacent selected siblings moves first, so siblings
                // at 2 and 3 end at 3 and 4 instead of swapping with each other.
                int i = paths.length - 1;

                while (i >= 0) {
                    TreePath path = paths[i];
                    TestNode node = (TestNode) path.getLastPathComponent();
                    if (leads.contains(node)) {
                        Enumeration<TreePath> dPaths = getView().getExpandedDescendants(getView().getPathForRow(0));

                        // Announce the node move
                        getModel().moveNode(node, false);
                        if (dPaths != null) {
                            while (dPaths.hasMoreElements()) {
                                getView().expandPath(dPaths.nextElement());
                            }
                        }
                    }

                    i--;
                }
            }
        }
    }

    public void renameNode() {
        if (!getView().isTechnicalView() && canEdit()) {
            // Only the lead selection path is edited, even when several nodes passed canEdit.
            TreePath path = getView().getSelectionPath();

            if (path != null && path.getLastPathComponent() != null) {
                getView().startEditingAtPath(path);
            }
        }
    }

    public void preferencesChanged(WorkspacePreferencesEvent event) {
        X_updateView(event.getPreferences());
    }

    private void X_updateView(WorkspacePreferences prefs) {
        // Only the two known values toggle the view, and only when it is in the other mode. A
        // missing or unknown preference leaves the view as it is.
        String currentView = prefs.getPreference("Workspace.currentEditorView");
        if ("technicalView".equals(currentView)) {
            if (!getView().isTechnicalView()) {
                getView().toggleView();
            }
        } else if ("businessView".equals(currentView)) {
            if (getView().isTechnicalView()) {
                getView().toggleView();
            }
        }
    }
}
