/*
 * Supplies the Swing tree view with TestNodes under a single non-null root and tells registered
 * listeners of every insert, removal, move and refresh. Paths are built by walking parent links up
 * to the root, so any node passed in must hang under the current root. Nodes that get inserted or
 * refreshed have an ActionDefinition resource renamed through the shared generator so its
 * technical description is unique. The most recently inserted node is remembered for callers.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/*
 * Tree model over TestNodes, building TreePaths by walking up the node parents.
 */
public final class TestTreeModel implements TreeModel {
    private final UniqueTechnicalDescriptionGenerator m_nameGenerator;
    /**
     * A copy-on-write list lets a listener add or remove listeners while an event is being fired
     * without disturbing the loop.
     */
    private final Collection<TreeModelListener> m_listeners = new CopyOnWriteArrayList<TreeModelListener>();
    private TestNode m_root;
    private TestNode m_lastAddedNode;

    public TestTreeModel(TestNode root, UniqueTechnicalDescriptionGenerator nameGenerator) {
        if (root == null) {
            throw new NullPointerException(GHMessages.TestTreeModel_rootCanNotNull1);
        }

        m_root = root;
        m_nameGenerator = nameGenerator;
    }

    public TestTreeModel(TestNode root) {
        // Without a generator, one is built from the root.
        this(root, new UniqueTechnicalDescriptionGenerator(root));
    }

    public final void setRoot(TestNode root) {
        if (root == null) {
            throw new NullPointerException(GHMessages.TestTreeModel_rootCanNotNull2);
        }

        TestNode before = getRoot();
        m_root = root;

        // Listeners get a whole-tree structure change only when the new root differs by equals, so
        // setting an equal root fires nothing.
        if (!getRoot().equals(before)) {
            TreeModelEvent e = new TreeModelEvent(this, getPath(getRoot()), null, null);

            for (TreeModelListener listener : m_listeners) {
                listener.treeStructureChanged(e);
            }
        }
    }

    public void removeNode(TestNode node) {
        if (node != null) {
            TestNode parent = node.getParent();

            // Null, parentless or non-deletable nodes are ignored silently, so the root can never
            // be removed this way.
            if (parent != null && node.canDelete()) {
                removeNodeFromParent(node);
            }
        }
    }

    public void moveNode(TestNode node, boolean moveUp) {
        TestNode parent = node.getParent();

        if (parent != null) {
            // Moves by removing and reinserting under the same parent, which fires both events. Up
            // from index 0 or down from the last index does nothing, as does a move the node
            // refuses.
            int index = parent.getIndex(node);

            if (moveUp && node.canMoveUp()) {
                if (index > 0) {
                    removeNodeFromParent(node);
                    insertNodeInto(node, parent, index - 1);
                }
            } else if (!moveUp && node.canMoveDown()) {
                if ((index != -1) && ((index + 1) != parent.getChildCount())) {
                    removeNodeFromParent(node);
                    insertNodeInto(node, parent, index + 1);
                }
            }
        }
    }

    public void refresh(TestNode node) {
        X_updateName(node);
        X_fireTreeNodesChanged(new TreeModelEvent(this, getPath(node), null, null));
    }

    public void refresh() {
        TreeModelEvent e = new TreeModelEvent(this, getPath(m_root), null, null);

        for (TreeModelListener listener : m_listeners) {
            listener.treeStructureChanged(e);
        }
    }

    /**
     * Recurses to the root and appends each node on the way back. A node whose parent chain ends
     * before reaching the current root throws IllegalStateException; null gives null.
     */
    public TreePath getPath(TestNode node) throws IllegalStateException {
        if (node == null) {
            return null;
        }

        if (node == getRoot()) {
            return new TreePath(node);
        }

        TestNode parent = node.getParent();

        if (parent == null) {
            throw new IllegalStateException(GHMessages.TestTreeModel_NodeNoUnderRoot);
        }

        return getPath(parent).pathByAddingChild(node);
    }

    public void insertNodeInto(TestNode newNode, TestNode parent, int index) {
        // Recorded even if the insert later fails. An editable node is made unique before it joins
        // the parent.
        m_lastAddedNode = newNode;
        if (newNode.canEdit()) {
            X_updateName(newNode);
        }

        // The event uses the index that addChild returns, which can differ from the requested one.
        index = parent.addChild(newNode, index);
        X_fireTreeNodesInserted(this, getPath(parent), new int[]{index}, new Object[]{newNode});
    }

    public void removeNodeFromParent(TestNode node) {
        if (node.getParent() != null) {
            TestNode parent = node.getParent();
            // The index is read before detaching, since it can't be found afterwards and the
            // removal event needs it.
            int index = parent.getIndex(node);
            node.removeFromParent();
            X_fireTreeNodesRemoved(this, getPath(parent), new int[]{index}, new Object[]{node});
        }
    }

    /*
     * TreeModel interface
     */
    @Override
    public void addTreeModelListener(TreeModelListener l) {
        m_listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        m_listeners.remove(l);
    }

    @Override
    public Object getChild(Object parent, int index) {
        return ((TestNode) parent).getChild(index);
    }

    @Override
    public int getChildCount(Object parent) {
        return ((TestNode) parent).getChildCount();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        return ((TestNode) parent).getIndex((TestNode) child);
    }

    @Override
    public TestNode getRoot() {
        return m_root;
    }

    @Override
    public boolean isLeaf(Object node) {
        // A node counts as a leaf only while it has no children, so a container becomes a leaf
        // once it is emptied.
        if (getChildCount(node) == 0) {
            return true;
        }

        return false;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        TestNode node = (TestNode) path.getLastPathComponent();
        // In-place editing must supply a TestNodeResource, since the new value is cast to one and
        // replaces the node's resource.
        node.setResource((TestNodeResource) newValue);
    }

    /*
     * Gives action definitions a unique technical description.
     */
    private void X_updateName(TestNode node) {
        if (node == null) {
            return;
        }

        if (node.getResource() instanceof ActionDefinition) {
            ActionDefinition ad = (ActionDefinition) node.getResource();
            m_nameGenerator.makeUnique(ad);
        }
    }

    private void X_fireTreeNodesChanged(TreeModelEvent treeModelEvent) {
        for (TreeModelListener listener : m_listeners) {
            listener.treeNodesChanged(treeModelEvent);
        }
    }

    private void X_fireTreeNodesInserted(Object source, TreePath path,
                                         int[] childIndices, Object[] children) {
        TreeModelEvent e = new TreeModelEvent(source, path, childIndices,
                children);

        for (TreeModelListener listener : m_listeners) {
            listener.treeNodesInserted(e);
        }
    }

    private void X_fireTreeNodesRemoved(Object source, TreePath path,
                                        int[] childIndices, Object[] children) {
        TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);

        for (TreeModelListener listener : m_listeners) {
            listener.treeNodesRemoved(e);
        }
    }

    public TestNode getLastAddedNode() {
        return m_lastAddedNode;
    }

    public void moveNode(TestNode node, TestNode newParent, int toIndex) {
        // Listeners get the removal from the old parent first, then the insertion. The node is
        // re-parented only through newParent.addChild.
        TestNode parent = node.getParent();

        if (parent != null) {
            int oldIndex = parent.getIndex(node);
            X_fireTreeNodesRemoved(this, getPath(parent), new int[]{oldIndex}, new Object[]{node});
        }

        // Here -1 means append, as index just past the last child of newParent.
        if (toIndex == -1) {
            toIndex = newParent.getChildCount();
        }

        int newIndex = newParent.addChild(node, toIndex);
        X_fireTreeNodesInserted(this, getPath(newParent), new int[]{newIndex}, new Object[]{node});
    }
}
