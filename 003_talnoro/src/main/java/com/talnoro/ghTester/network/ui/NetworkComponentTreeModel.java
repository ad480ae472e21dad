/*
 * Shows the project's network model as a component tree. The physical root holds a virtual folder
 * of unconnected items, followed by subnets sorted by name; each subnet holds its hosts, and each
 * host holds its physical resources. On each model change, onChange builds the wanted child lists
 * under the model lock and diffs them against m_childCache into per-parent add and remove sets. It
 * then applies all removals before any additions on the event dispatch thread, firing tree events.
 * m_nodeCache keeps one node object per item ID, so every event and lookup refers to the same
 * node.
 */
package com.talnoro.ghTester.network.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.ui.ComponentNodeType;
import com.talnoro.ghTester.component.ui.DefaultComponentNode;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.network.model.NetworkModel;
import com.talnoro.ghTester.network.model.NetworkModelListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;

public class NetworkComponentTreeModel extends FilterModel implements NetworkModelListener {
    public static final String UNCONNECTED_VIRTUAL_FOLDER_ID = "__UNCONNECTED_VIRTUAL_FOLDER__"; //$NON-NLS-1$
    private static final String UNCONNECTED_VIRTUAL_FOLDER_NAME = GHMessages.NetworkComponentTreeModel_unconnectResources;

    /**
     * Nodes are built lazily by item ID. The virtual folder is seeded in the constructor because
     * its ID has no application item, and X_getNodeFromCache could not create it.
     */
    private final Map<String, IComponentNode> m_nodeCache = new HashMap<String, IComponentNode>();
    /**
     * Holds the ordered child IDs per parent ID as last applied to the tree. It is the baseline
     * each rebuild diffs against, and getChildren answers from it for every parent it contains.
     */
    private final Map<String, List<String>> m_childCache = new HashMap<String, List<String>>();

    private final Project m_project;
    private final NetworkModel m_model;

    public NetworkComponentTreeModel(Project project) {
        this(null, project);
    }

    public NetworkComponentTreeModel(ComponentTreeModel unfilteredModel, Project project) {
        super(unfilteredModel);
        m_project = project;
        m_model = project.getNetworkModel();

        m_nodeCache.put(UNCONNECTED_VIRTUAL_FOLDER_ID, new DefaultComponentNode(UNCONNECTED_VIRTUAL_FOLDER_NAME, UNCONNECTED_VIRTUAL_FOLDER_ID, "grouping_resource", ComponentNodeType.CompositeItem));

        // Without an unfiltered model, listener registration waits until setModel supplies one.
        if (unfilteredModel != null) {
            m_model.addNetworkModelListener(this, true);
        }
    }

    @Override
    public void setModel(ComponentTreeModel model) {
        super.setModel(model);
        m_model.addNetworkModelListener(this, true);
    }

    @Override
    public void dispose() {
        m_model.removeNetworkModelListener(this);
        super.dispose();
    }

    @Override
    public boolean validFilteredChild(IComponentNode parent, IComponentNode child) {
        return true;
    }

    /**
     * Parents known to m_childCache answer in stored order. Unknown parents at or below the
     * physical root get an empty list, so the unfiltered model's physical children never show; all
     * other parents delegate to FilterModel.
     */
    @Override
    public List<IComponentNode> getChildren(IComponentNode parent) {
        List<IComponentNode> nodes = new ArrayList<IComponentNode>();
        List<String> children = m_childCache.get(parent.getID());
        if (children != null) {
            for(String childId : children) {
                IComponentNode child = X_getNodeFromCache(childId);
                nodes.add(child);
            }
            return nodes;
        } else {
            if (!X_isPhysical(parent)) {
                return super.getChildren(parent);
            } else {
                return nodes;
            }
        }
    }

    /**
     * Walks up the parent chain and answers true when the node is the physical root or any
     * descendant of it.
     */
    private boolean X_isPhysical(IComponentNode parent) {
        IComponentNode current = parent;
        while (current != null) {
            if (ApplicationModelRoot.PHYSICAL.getRootID().equals(current.getID())) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    @Override
    public boolean isLeafComponent(IComponentNode node) {
        // Subnet and host types, the virtual folder and the model root are never leaves, even when
        // they have no children.
        return !X_isContainerType(node.getType())
                && !node.getID().equals(UNCONNECTED_VIRTUAL_FOLDER_ID)
                && !node.getID().equals(getModel().getRootComponent().getID());
    }

    @Override
    public void onChange() {
        // Diffing reads and writes m_childCache, so both the rebuild and the apply step run on the
        // event dispatch thread. Off that thread, the whole job is deferred with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            X_updateState(X_buildHierarchyFromModel(m_model));
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    List<ChildChangeLists> pendingChanges = X_buildHierarchyFromModel(m_model);
                    X_updateState(pendingChanges);
                }
            });
        }
    }

    private boolean X_isContainerType(String type) {
        return type.equals("sub_net_resource") || type.equals("host_machine_resource");
    }

    private IComponentNode X_getNodeFromCache(String applicationItemID) {
        IComponentNode componentNode = m_nodeCache.get(applicationItemID);
        // Builds the node on first request and reuses it afterwards. When the application model
        // has no item for the ID, nothing is cached and null is returned.
        if (componentNode == null) {
            IApplicationItem item = m_project.getApplicationModel().getItem(applicationItemID);
            if (item != null) {

                ComponentNodeType componentNodeType = ComponentNodeType.SimpleItem;
                if (X_isContainerType(item.getType())) {
                    componentNodeType = ComponentNodeType.CompositeItem;
                }
                String selfDescribingName = X_getSelfDescribingName(applicationItemID);
                if (selfDescribingName == null) {
                    selfDescribingName = item.getName();
                }
                componentNode = new DefaultComponentNode(selfDescribingName, applicationItemID, item.getType(), componentNodeType);
                m_nodeCache.put(applicationItemID, componentNode);
            }
        }
        return componentNode;
    }

    /**
     * Adds newNodeId to nodeIDs in alphabetical order of node name descriptions
     */
    private void X_addNewItemIDIntoListOrderedByName(List<String> nodeIDs, String newNodeID) {
        String childName = X_getSelfDescribingName(newNodeID);
        int insertionIndex = X_getInsertionIndexIntoList(nodeIDs, childName);

        nodeIDs.add(insertionIndex, newNodeID);
    }

    /**
     * Scans for the first existing name that is not less than the new one, ignoring case, so the
     * new ID goes before equal names. For example, inserting "b" among names [a, B, c] stops at
     * "B" (compare gives 0) and returns 1. With no such name, the ID goes at the end.
     */
    private int X_getInsertionIndexIntoList(List<String> nodeIDs, String childName) {
        int insertionIndex = nodeIDs.size();
        for (int i = 0; i < nodeIDs.size(); i++) {
            String parentChildID = nodeIDs.get(i);
            String parentChildName = X_getSelfDescribingName(parentChildID);
            if (parentChildName.compareToIgnoreCase(childName) >= 0) {
                // Found at position i
                insertionIndex = i;
                break;
            }
        }
        return insertionIndex;
    }

    private String X_getSelfDescribingName(String applicationID) {
        // The virtual folder has no application item or cached property, so its fixed display name
        // is returned directly.
        if (applicationID != null && applicationID.equals(UNCONNECTED_VIRTUAL_FOLDER_ID)) {
            return UNCONNECTED_VIRTUAL_FOLDER_NAME;
        }

        String selfDescribingName = null;
        EditableResourcePropertyCache cache = m_project.getEditableResourcePropertyCache();
        if (cache != null) {
            selfDescribingName = cache.getProperty(applicationID, "selfDescribing");
        }
        // Falls back to the item name, or to the ID when the item is missing.
        if (selfDescribingName == null) {
            IApplicationItem item = m_project.getApplicationModel().getItem(applicationID);
            selfDescribingName = item != null ? item.getName() : applicationID;
        }
        return selfDescribingName;
    }

    /**
     * Stores an empty list on first use. Diffing a parent therefore registers it, and getChildren
     * answers from the cache for that parent from then on.
     */
    private List<String> X_getChildrenFromCache(String parentNodeId) {
        List<String> ret = m_childCache.get(parentNodeId);
        if (ret == null) {
            ret = new ArrayList<String>();
            m_childCache.put(parentNodeId, ret);
        }
        return ret;
    }

    /**
     * Holds one parent's pending diff: the child IDs to insert and the child IDs to remove.
     */
    private static class ChildChangeLists {
        public final String m_parentId;
        public final List<String> m_toAdd;
        public final List<String> m_toRemove;
        public ChildChangeLists(String parentId, List<String> toAdd, List<String> toRemove) {
            m_parentId = parentId;
            m_toAdd = toAdd;
            m_toRemove = toRemove;
        }
    }

    /**
     * Returns the IDs of l1 that are absent from l2, in l1's order, keeping duplicates from l1.
     * For example, l1 [a, b, c] and l2 [b] give [a, c].
     */
    private List<String> X_getDifferences(List<String> l1, List<String> l2) {
        List<String> ret = new ArrayList<String>();
        Set<String> compareSet = new HashSet<String>(l2);
        for (String id : l1) {
            if (!compareSet.contains(id)) {
                ret.add(id);
            }
        }
        return ret;
    }

    private void X_addChildChangeLists(List<ChildChangeLists> pendingChanges, String parentNodeId, List<String> newChildList) {
        List<String> oldChildList = X_getChildrenFromCache(parentNodeId);
        List<String> removedChildren = X_getDifferences(oldChildList, newChildList);
        List<String> addedChildren = X_getDifferences(newChildList, oldChildList);
        // Only membership is compared, so a parent whose children merely changed names or order
        // yields no entry and fires no events.
        if (addedChildren.size() != 0 || removedChildren.size() != 0) {
            pendingChanges.add(new ChildChangeLists(parentNodeId, addedChildren, removedChildren));
        }
    }

    private void X_buildUnconnected(List<ChildChangeLists> pendingChanges, NetworkModel model) {
        List<String> unconnectedChildren = new ArrayList<String>();
        for (String id : model.getUnconfiguredItems()) {
            X_addNewItemIDIntoListOrderedByName(unconnectedChildren, id);
        }
        X_addChildChangeLists(pendingChanges, UNCONNECTED_VIRTUAL_FOLDER_ID, unconnectedChildren);
    }

    private void X_buildRootChildSiblings(List<ChildChangeLists> pendingChanges, NetworkModel model) {
        List<String> rootChildSiblings = new ArrayList<String>();
        for (String subnetId : model.getSubnets()) {
            X_addNewItemIDIntoListOrderedByName(rootChildSiblings, subnetId);
        }
        // The virtual folder is forced to the front after the subnets are sorted, matching what
        // X_fixUnconnected maintains later.
        rootChildSiblings.add(0, UNCONNECTED_VIRTUAL_FOLDER_ID);
        X_addChildChangeLists(pendingChanges, ApplicationModelRoot.PHYSICAL.getRootID(), rootChildSiblings);
    }

    private void X_buildHosts(List<ChildChangeLists> pendingChanges, NetworkModel model) {
        for (String parentSubnetId : model.getSubnets()) {
            List<String> hostsForSubnet = new ArrayList<String>();
            for (String hostId : model.getHostsForSubnets(parentSubnetId)) {
                X_addNewItemIDIntoListOrderedByName(hostsForSubnet, hostId);
            }
            X_addChildChangeLists(pendingChanges, parentSubnetId, hostsForSubnet);
        }
    }

    private void X_buildHostResources(List<ChildChangeLists> pendingChanges, NetworkModel model) {
        for (String parentHostId : model.getHosts()) {
            List<String> resourcesForHost = new ArrayList<String>();
            for (String resourceId : model.getPhysicalResourcesForHost(parentHostId)) {
                X_addNewItemIDIntoListOrderedByName(resourcesForHost, resourceId);
            }
            X_addChildChangeLists(pendingChanges, parentHostId, resourcesForHost);
        }
    }

    private List<ChildChangeLists> X_buildHierarchyFromModel(NetworkModel model) {
        // The lock keeps all four reads consistent with one another. It is released in finally
        // even if a read throws.
        model.lock();
        try {
            List<ChildChangeLists> pendingChanges = new ArrayList<ChildChangeLists>();
            // Entries are applied in this order: root siblings first, then the folder's contents,
            // then hosts, then resources. Subnets are therefore attached to the root before hosts
            // are inserted under them.
            X_buildRootChildSiblings(pendingChanges, model);
            X_buildUnconnected(pendingChanges, model);
            X_buildHosts(pendingChanges, model);
            X_buildHostResources(pendingChanges, model);
            return pendingChanges;

        } finally {
            model.unlock();
        }
    }

    private void X_updateState(List<ChildChangeLists> pendingChanges) {
        // All removals across every parent run before any addition. A host moving between subnets
        // is therefore detached from the old subnet before it is attached to the new one.
        X_removeNodes(pendingChanges);
        X_addNodes(pendingChanges);
    }

    @Override
    protected void fireNodesInserted(IComponentNode parent, IComponentNode node, TreeModelEvent event) {
        // Events built in X_addNodes carry this model as their source. Any insertion event with
        // another source is dropped, so only diff-driven inserts reach listeners.
        if (event.getSource() != this) {
            return;
        } else {
            super.fireNodesInserted(parent, node, event);
        }
    }

    private void X_removeNodes(List<ChildChangeLists> pendingChanges) {
        for (ChildChangeLists lists : pendingChanges) {
            IComponentNode parent = X_getNodeFromCache(lists.m_parentId);
            List<String> currentChildren = X_getChildrenFromCache(lists.m_parentId);
            for (String childId : lists.m_toRemove) {
                IComponentNode child = X_getNodeFromCache(childId);

                // The event is built while the child is still listed under the parent, and only
                // then is the ID dropped from the cached list. Only the cache is changed; the
                // node's own child list is left as it is.
                TreeModelEvent event = createTreeModelEvent(parent, child, this);
                currentChildren.remove(childId);

                fireNodesRemoved(parent, child, event);
            }
        }
    }

    private void X_addNodes(List<ChildChangeLists> pendingChanges) {
        for (ChildChangeLists lists : pendingChanges) {
            IComponentNode parent = X_getNodeFromCache(lists.m_parentId);
            List<String> currentChildren = X_getChildrenFromCache(lists.m_parentId);

            for (String childId : lists.m_toAdd) {
                IComponentNode child = X_getNodeFromCache(childId);
                // The shared cached node is relinked to the new parent. The parent node's own
                // child list gains it at most once.
                child.setParent(parent);

                if (!parent.getChildren().contains(child)) {
                    parent.getChildren().add(child);
                }

                // The cached list is updated in name order before the event is built, one child at
                // a time.
                X_addNewItemIDIntoListOrderedByName(currentChildren, childId);

                // A subnet whose name sorts before the folder's name would push the folder off
                // index 0, so the folder is moved back to the front after every insert under the
                // physical root.
                X_fixUnconnected(parent, currentChildren);

                TreeModelEvent event = createTreeModelEvent(parent, child, this);
                fireNodesInserted(parent, child, event);
            }
        }
    }

    private void X_fixUnconnected(IComponentNode parent, List<String> currentChildren) {
        if (parent.getID().equals(ApplicationModelRoot.PHYSICAL.getRootID())) {
            currentChildren.remove(UNCONNECTED_VIRTUAL_FOLDER_ID);
            currentChildren.add(0, UNCONNECTED_VIRTUAL_FOLDER_ID);
        }
    }

}
