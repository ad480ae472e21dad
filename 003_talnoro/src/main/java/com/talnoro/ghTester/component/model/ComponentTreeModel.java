package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent.ApplicationModelEventType;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListeners;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Subclasses supply the root, the children and the leaf test. This class maps the Swing TreeModel
 * calls onto them and keeps the tree in step with application model events through
 * getApplicationModelListener.
 */
public abstract class ComponentTreeModel implements TreeModel {
    /**
     * Copy-on-write sets let listeners add or remove themselves while an event is being fired.
     * Registering the same listener twice keeps one entry.
     */
    private final Collection<TreeModelListener> m_treeModelListeners = new CopyOnWriteArraySet<TreeModelListener>();
    private final Collection<IComponentTreeModelEventFilter> m_componentEventListeners = new CopyOnWriteArraySet<IComponentTreeModelEventFilter>();

    /**
     * Listen to Component events.
     * 
     * @param l
     *            the {@link IComponentTreeModelEventFilter} listener
     */
    public void addComponentModelListener(IComponentTreeModelEventFilter l) {
        m_componentEventListeners.add(l);
    }

    /**
     * Stop listening to Component events.
     * 
     * @param l
     *            the {@link IComponentTreeModelEventFilter} listener
     */
    public void removeComponentModelListener(IComponentTreeModelEventFilter l) {
        m_componentEventListeners.remove(l);
    }

    /**
     * Get the root node.
     * 
     * @return root node
     */
    abstract public IComponentNode getRootComponent();

    /**
     * Is the node a leaf node.
     * 
     * @param component
     *            to test
     * @return <code>true</code> if it is a leaf node, false otherwise.
     */
    abstract public boolean isLeafComponent(IComponentNode component);

    /**
     * Get the children of the provided node.
     * 
     * @param parent
     *            to get children for.
     * @return the children of component, never <code>null</code>.
     */
    abstract public List<IComponentNode> getChildren(IComponentNode parent);

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.TreeModel#getChild(java.lang.Object, int)
     */
    @Override
    public Object getChild(Object parent, int index) {
        // The children are fetched on every call. The index must lie within the current list, or
        // get throws IndexOutOfBoundsException.
        return getChildren((IComponentNode) parent).get(index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.TreeModel#getChildCount(java.lang.Object)
     */
    @Override
    public int getChildCount(Object parent) {
        return getChildren((IComponentNode) parent).size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.TreeModel#getIndexOfChild(java.lang.Object,
     * java.lang.Object)
     */
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // The match uses equals. A node that is not a child gives -1, as TreeModel expects.
        return getChildren((IComponentNode) parent).indexOf(child);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.tree.TreeModel#addTreeModelListener(javax.swing.event.TreeModelListener
     * )
     */
    @Override
    public void addTreeModelListener(TreeModelListener l) {
        m_treeModelListeners.add(l);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.tree.TreeModel#removeTreeModelListener(javax.swing.event.TreeModelListener
     * )
     */
    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        m_treeModelListeners.remove(l);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.TreeModel#getRoot()
     */
    @Override
    public final Object getRoot() {
        return getRootComponent();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.tree.TreeModel#isLeaf(java.lang.Object)
     */
    @Override
    public final boolean isLeaf(Object node) {
        // A node is a leaf only if the subclass says so and it has no children right now. A
        // leaf-type node that holds children still shows as expandable.
        if (isLeafComponent((IComponentNode) node) && getChildCount(node) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.swing.tree.TreeModel#valueForPathChanged(javax.swing.tree.TreePath,
     * java.lang.Object)
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * A null children list is treated as having no children.
     */
    public boolean containsChild(IComponentNode parent, IComponentNode child) {
        List<IComponentNode> children = getChildren(parent);
        if (children != null && children.contains(child)) {
            return true;
        }
        return false;
    }

    /**
     * Look in the hierarchy for the node with a given ID
     * 
     * @param id
     *            node id to compare to
     * 
     * @return instance of the node, <code>null</code> if not in the visible
     *         tree
     */
    public final IComponentNode getVisibleNode(String id) {
        // Depth-first, pre-order search from the root. The first node with the ID wins, and null
        // means not found.
        return containsVisibleNode(getRootComponent(), id);
    }

    /**
     * Look in the hierarchy for the nodes with the given IDs
     * 
     * @param ids
     *            node ids to compare to
     * 
     * @return the nodes found in the visible tree, in the order of the given
     *         ids
     */
    public final Collection<IComponentNode> getVisibleNode(Collection<String> ids) {
        return findVisibleNodesById(getRootComponent(), ids);
    }

    /**
     * Get the path of the provided node in the hierarchy.
     * 
     * @param node
     *            to look for
     * @return path of object, null if not found
     */
    public TreePath getPath(IComponentNode node) {
        List<IComponentNode> childrenPath = getHierarchy(node);
        if (childrenPath.size() != 0) {
            return new TreePath(childrenPath.toArray());
        }
        return null;
    }

    /**
     * Get the hierarchy from the root to the node as a list
     * 
     * @param node
     *            node to create path for
     * @return list from parent to child.
     */
    protected List<IComponentNode> getHierarchy(IComponentNode node) {
        return buildHierarchy(getRootComponent(), node, 0);
    }

    /**
     * Build a list of the parents of the selected node and the node itself (build path).
     * 
     * @param root
     *            the node at which the path stops
     * @param node
     *            to build the path for
     * @param depth
     *            number of nodes already below this one in the path
     * @return the list
     */
    private List<IComponentNode> buildHierarchy(IComponentNode root, IComponentNode node, int depth) {
        List<IComponentNode> nodes;
        // Recursion stops at the root or at a node with no parent, and depth sizes the list
        // exactly. Example: root R, child A, grandchild B. Calls go B at depth 0, A at 1, R at 2;
        // R makes a list of capacity 3 and the result is [R, A, B].
        if (node.getParent() == null || node.equals(root)) {
            nodes = new ArrayList<IComponentNode>(depth + 1);
        } else {
            nodes = buildHierarchy(root, node.getParent(), depth + 1);
        }
        nodes.add(node);

        return nodes;
    }

    /**
     * Create a {@link TreeModelEvent} with the parent node path, positions and
     * children.
     * 
     * @param parent
     *            the parent node.
     * @param newNode
     *            the node that was added/removed.
     * @param source
     *            the event generator.
     * @return the Tree model event object.
     */
    protected TreeModelEvent createTreeModelEvent(IComponentNode parent, IComponentNode newNode, Object source) {
        return createTreeModelEvent(parent, newNode, source, false);
    }

    /**
     * Create a {@link TreeModelEvent} with the parent node path, positions and
     * children.
     * 
     * @param parent
     *            the parent node.
     * @param newNode
     *            the node that was added/removed.
     * @param source
     *            the event generator.
     * @param isStructureChanged
     *            <code>true</code> if it is a StructureChanged event.
     * @return the Tree model event object.
     */
    protected TreeModelEvent createTreeModelEvent(IComponentNode parent, IComponentNode newNode, Object source,
            boolean isStructureChanged) {
        TreePath parentPath = getPath(parent);

        if (parentPath != null) {
            if (isStructureChanged) {
                // A structure-changed event carries only the parent path, with no indices or
                // children.
                return new TreeModelEvent(source, parentPath, null, null);
            } else {
                // The index is the node's current position under the parent. Removal events must
                // therefore be built before the node is detached, and insert events after it is
                // attached.
                int[] index = new int[] { getIndexOfChild(parent, newNode) };
                Object[] children = new Object[] { newNode };
                return new TreeModelEvent(source, parentPath, index, children);
            }
        } else {
            return null;
        }

    }

    private Collection<IComponentNode> findVisibleNodesById(IComponentNode rootNode, Collection<String> searchIds) {

        Map<String, IComponentNode> matches = new HashMap<String, IComponentNode>();
        // The IDs are copied so the search can strike found IDs without changing the caller's
        // collection. Output follows the caller's order, missing IDs are skipped, and repeated IDs
        // repeat the node. Example: ids [a, b, a] with both found gives [A, B, A].
        findVisibleNode(rootNode, new HashSet<String>(searchIds), matches);

        Collection<IComponentNode> matchingNodes = new ArrayList<IComponentNode>(searchIds.size());
        for (String id : searchIds) {
            IComponentNode match = matches.get(id);
            if (match != null) {
                matchingNodes.add(match);
            }
        }
        return matchingNodes;
    }

    /**
     * Find the nodes with the given IDs, removing each found ID from the set
     * 
     * @param node
     * @param searchIds
     * @param matches
     */
    private void findVisibleNode(IComponentNode node, Set<String> searchIds, Map<String, ? super IComponentNode> matches) {
        if (node == null) {
            return;
        }

        String nodeID = node.getID();
        // Each ID is removed once found, so only its first node in pre-order is kept.
        if (searchIds.remove(nodeID)) {
            matches.put(nodeID, node);

        }
        // Descent stops as soon as every ID has been found.
        for (Iterator<IComponentNode> i = getChildren(node).iterator(); !searchIds.isEmpty() && i.hasNext();) {
            findVisibleNode(i.next(), searchIds, matches);
        }
    }

    /**
     * Find the node with the ID
     * 
     * @param node
     * @param id
     * @return the node, <code>null</code> if not found
     */
    private IComponentNode containsVisibleNode(IComponentNode node, String id) {
        if (node == null) {
            return null;
        }
        String nodeID = node.getID();

        // Node IDs must be non-null here. A null id simply never matches.
        if (nodeID.equals(id)) {
            return node;
        } else {
            for (IComponentNode child : getChildren(node)) {
                IComponentNode retNode = containsVisibleNode(child, id);
                if (retNode != null) {
                    return retNode;
                }
            }
            return null;
        }
    }

    private void processItemAddedEvent(ApplicationModelEvent event) {
        insertNode(event);
    }

    /**
     * Items with no parent, or whose parent node is not visible, are ignored.
     */
    private void insertNode(ApplicationModelEvent event) {
        IApplicationItem newItem = event.getItem();
        IApplicationItem containingItem = newItem.getParent();

        if (containingItem != null) {
            IComponentNode containingNode = getVisibleNode(containingItem.getID());

            if (containingNode != null) {
                // Creation may yield null, in which case no event fires.
                IComponentNode node = ComponentTreeUtils.createComponentNode(event.getSource(), containingNode, newItem, true);
                if (node != null) {
                    TreeModelEvent e = createTreeModelEvent(node.getParent(), node, event.getSource());
                    if (e != null) {
                        fireNodesInserted(node.getParent(), node, e);
                    }
                }

            }
        }
    }

    private void processItemUpdatedEvent(ApplicationModelEvent event) {
        IApplicationItem renamedItem = event.getItem();
        IComponentNode renamedNode = getVisibleNode(renamedItem.getID());
        if (renamedNode != null) {
            // An event fires only when the name differs, so a change that keeps the same name is
            // silent. The change is reported as a structure change on the parent, not as a node
            // update.
            if (!renamedNode.getName().equals(renamedItem.getName())) {
                IComponentNode parentNode = renamedNode.getParent();
                renamedNode.setName(renamedItem.getName());

                TreeModelEvent e = createTreeModelEvent(parentNode, renamedNode, event.getSource(), true);
                if (e != null) {
                    fireNodeStructureChanged(parentNode, renamedNode, e);
                }
            }
        }

    }

    private void processItemMovedEvent(ApplicationModelEvent event) {
        IComponentNode movedNode = getVisibleNode(event.getItem().getID());
        // Moved items must have a parent; a null parent throws here. The move is ignored unless
        // both the node and its new parent are visible.
        IComponentNode newParent = getVisibleNode(event.getItem().getParent().getID());
        if (movedNode != null) {
            if (newParent != null) {
                IComponentNode previousParentNode = movedNode.getParent();

                // If the old parent's path can't be built, the node is not moved at all. The
                // removal fires while the node is still attached, so its old index is reported.
                // The node is then re-parented, and the insertion is reported under the new
                // parent.
                TreeModelEvent e = createTreeModelEvent(previousParentNode, movedNode, event.getSource());
                if (e != null) {
                    fireNodesRemoved(previousParentNode, movedNode, e);
                    previousParentNode.removeChild(movedNode);

                    ComponentTreeUtils.addChild(newParent, movedNode, false);
                    TreeModelEvent insertedEvent = createTreeModelEvent(movedNode.getParent(), movedNode, event.getSource());
                    if (insertedEvent != null) {
                        fireNodesInserted(movedNode.getParent(), movedNode, insertedEvent);
                    }

                }
            }
        }
    }

    private void processItemRemovedEvent(ApplicationModelEvent event) {
        IComponentNode removedNode = getVisibleNode(event.getItem().getID());
        if (removedNode != null) {
            IComponentNode parentNode = removedNode.getParent();

            // The event is built and fired before removeChild so its index is the node's old
            // position. If the parent's path is not found, the node stays in place.
            TreeModelEvent e = createTreeModelEvent(parentNode, removedNode, event.getSource());
            if (e != null) {
                fireNodesRemoved(parentNode, removedNode, e);
                parentNode.removeChild(removedNode);
            }
        }
    }

    /**
     * Fire node inserted event.
     * 
     * @param parent
     *            the Parent
     * @param node
     *            the new node
     * @param event
     *            the {@link TreeModelEvent}.
     */
    protected void fireNodesInserted(IComponentNode parent, IComponentNode node, TreeModelEvent event) {

        // Swing listeners are told first, then component listeners, each in registration order.
        for (TreeModelListener l : m_treeModelListeners) {
            l.treeNodesInserted(event);
        }

        for (IComponentTreeModelEventFilter l : m_componentEventListeners) {
            l.fireNodeInsertedEvent(parent, node, event.getSource());
        }
    }

    /**
     * Fire node removed event.
     * 
     * @param parent
     *            the Parent
     * @param node
     *            the removed node
     * @param event
     *            the {@link TreeModelEvent}.
     */
    protected void fireNodesRemoved(IComponentNode parent, IComponentNode node, TreeModelEvent event) {

        for (TreeModelListener l : m_treeModelListeners) {
            l.treeNodesRemoved(event);
        }

        for (IComponentTreeModelEventFilter l : m_componentEventListeners) {
            l.fireNodeRemovedEvent(parent, node, event.getSource());
        }
    }

    /**
     * Tell the Swing Tree model that a node has changed.
     * 
     * @param source
     *            firing the event.
     * @param node
     *            that has been changed.
     */
    public void nodeChanged(Object source, IComponentNode node) {
        // Null nodes and the root produce no event.
        if (node == null || node.getParent() == null) {
            return;
        }

        TreeModelEvent event = createTreeModelEvent(node.getParent(), node, source);
        fireNodesUpdated(node.getParent(), node, event);

    }

    /**
     * Fire node changed event.
     * 
     * @param parent
     *            the Parent
     * @param node
     *            the changed node
     * @param event
     *            the {@link TreeModelEvent}.
     */
    protected void fireNodesUpdated(IComponentNode parent, IComponentNode node, TreeModelEvent event) {

        for (TreeModelListener l : m_treeModelListeners) {
            l.treeNodesChanged(event);
        }

        for (IComponentTreeModelEventFilter l : m_componentEventListeners) {
            l.fireNodeUpdatedEvent(parent, node, event.getSource());
        }
    }

    /**
     * Tell the Swing Tree model that a node has changed.
     * 
     * @param parent
     *            the parent of the node.
     * @param node
     *            that has been changed.
     * @param source
     *            firing the event.
     */
    public void nodeChanged(IComponentNode parent, IComponentNode node, Object source) {
        // The update is skipped when the parent has no path in the tree.
        TreeModelEvent e = createTreeModelEvent(parent, node, source, false);
        if (e != null) {
            fireNodesUpdated(parent, node, e);
        }
    }

    /**
     * Fire node structure changed event.
     * 
     * @param parent
     *            the Parent
     * @param node
     *            the changed node
     * @param event
     *            the {@link TreeModelEvent}.
     */
    protected void fireNodeStructureChanged(IComponentNode parent, IComponentNode node, TreeModelEvent event) {

        for (TreeModelListener l : m_treeModelListeners) {
            l.treeStructureChanged(event);
        }

        for (IComponentTreeModelEventFilter l : m_componentEventListeners) {
            l.fireNodeStructureChangedEvent(parent, node, event.getSource());
        }
    }

    public IApplicationModelListener getApplicationModelListener() {
        // Rename and change share a handler, since both only refresh the node name.
        IApplicationModelListener listener = new IApplicationModelListener() {
            @Override
            public void applicationItemEvent(ApplicationModelEvent event) {
                switch (event.getType()) {
                case ITEM_ADDED:
                    processItemAddedEvent(event);
                    break;
                case ITEM_REMOVED:
                    processItemRemovedEvent(event);
                    break;
                case ITEM_RENAMED://either rename or change will just result in the node name being updated
                    processItemUpdatedEvent(event);
                    break;
                case ITEM_CHANGED:
                    processItemUpdatedEvent(event);
                    break;
                case ITEM_MOVED:
                    processItemMovedEvent(event);
                    break;
                default:
                    break;
                }
            }

        };
        // The handlers change nodes and fire Swing tree events, so they are wrapped for delivery
        // on the event dispatch thread.
        return IApplicationModelListeners.inEventDispatchThread(listener);
    }

    /**
     * This must match the cases the listener handles. Other event types fall to the default branch
     * and are ignored.
     */
    public EnumSet<ApplicationModelEventType> getSupportedEvents() {
        return EnumSet.of(ApplicationModelEventType.ITEM_ADDED, ApplicationModelEventType.ITEM_RENAMED,
                ApplicationModelEventType.ITEM_CHANGED, ApplicationModelEventType.ITEM_REMOVED,
                ApplicationModelEventType.ITEM_MOVED);
    }

    /**
     * Get the resources this model is listening to
     * 
     * @return resource types this model will listen to events for.
     */
    public Collection<String> getSupportedResources() {
        return IApplicationModel.ALL_ITEMS;
    }

}
