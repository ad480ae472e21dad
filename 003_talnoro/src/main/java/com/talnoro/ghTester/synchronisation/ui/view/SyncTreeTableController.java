/*
 * Keeps a Swing tree-table model in step with a SyncModel, with sources under the root and item
 * and group nodes beneath each source. The constructor registers a listener wrapped by
 * SyncModelListeners.inEventDispatchThread, then builds the root and one node per existing source.
 * Two maps shared by the listener and the helpers find nodes: one by source ID, and one per source
 * by item or group ID. Each add, remove or update event changes the DefaultMutableTreeNode tree
 * first and then fires the matching event on SyncTreeTableModel. Siblings are kept ordered by the
 * nested comparator, and dispose must be called to detach the listener from the SyncModel.
 */
package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.synchronisation.impl.WorkspaceSyncUtils;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.synchronisation.model.SyncModelListener;
import com.talnoro.ghTester.synchronisation.model.SyncModelListeners;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncTarget;
import com.talnoro.node.INode;
import com.talnoro.utils.GeneralUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SyncTreeTableController
{
    private final SyncModel m_syncModel;
    /**
     * Assigned once by X_init during construction rather than in a field initialiser; every
     * listener callback and helper dereferences it.
     */
    private SyncTreeTableModel m_treeTableModel;
    /**
     * Besides being passed on to menu actions, it supplies the parser context used to turn IDs
     * into display names when ordering siblings.
     */
    private final SyncTarget m_syncTarget;

    /**
     * Orders tree nodes for sorted insertion: first by target type when both nodes hold
     * SyncSourceItem objects, then by display name.
     */
    private static class NodeUserObjectComparator implements Comparator<DefaultMutableTreeNode>
    {
        private final SyncSourceParserContext m_context;

        public NodeUserObjectComparator(
			SyncSourceParserContext context)
        {
        	m_context = context;
        }

        /**
         * A non-zero target-type comparison decides the order outright. Otherwise, or when either
         * node is not an item, String.compareTo is applied to the display names, so ordering is
         * case-sensitive. For example, "Zeta" sorts before "alpha" because upper-case letters come
         * first.
         */
        public int compare(DefaultMutableTreeNode child1, final DefaultMutableTreeNode newChild)
        {
        	if (child1.getUserObject() instanceof SyncSourceItem && newChild.getUserObject() instanceof SyncSourceItem)
        	{
	        	SyncSourceItem item1 = (SyncSourceItem) child1.getUserObject();
	        	SyncSourceItem item2 = (SyncSourceItem) newChild.getUserObject();

	        	int compareTo = GeneralUtils.compareTo(item1.getTargetType(), item2.getTargetType());
	        	if (compareTo != 0){
	        		return compareTo;
	        	}
        	}
        	
            // The first node's name must be non-null because compareTo is called on it; only
            // SyncSource, String and SyncSourceItem user objects yield a name.
            final String currentChildString = X_getNodeDisplayName(child1);
            final String newChildString = X_getNodeDisplayName(newChild);
            return currentChildString.compareTo(newChildString);
        }

        /**
         * Source nodes and String group nodes are resolved through the context's getResourceName,
         * using the source ID or the group ID string. Item nodes use the item's own name, and any
         * other user object gives null.
         */
        private String X_getNodeDisplayName(DefaultMutableTreeNode treeNode)
        {
            String currentChildString = null;
            if(treeNode.getUserObject() instanceof SyncSource)
            {
                currentChildString = m_context.getResourceName(((SyncSource)treeNode.getUserObject()).getID());
            }
            else if(treeNode.getUserObject() instanceof String)
            {
                currentChildString = m_context.getResourceName(((String)treeNode.getUserObject()));
            }
            else if(treeNode.getUserObject() instanceof SyncSourceItem)
            {
                currentChildString = ((SyncSourceItem)treeNode.getUserObject()).getName();
            }
            return currentChildString;
        }
    }

    /**
     * Per source ID, a map from item IDs and from group IDs, including the logical-root ID, to
     * their nodes. Items and groups share one key space, and this lets a new item find an existing
     * parent or group node.
     */
    private final HashMap<String, HashMap<String, DefaultMutableTreeNode>> m_syncSourceIDToTreeNodeCollection = new HashMap<String, HashMap<String,DefaultMutableTreeNode>>();
    /**
     * Source ID to the source's top-level node directly under the root.
     */
    private final HashMap<String, DefaultMutableTreeNode> m_syncSourceIDToTreeNode = new HashMap<String, DefaultMutableTreeNode>();

    /**
     * Intercepts events from the {@link SyncModel} and coordinates
     * relevant model changes into the {@link SyncTreeTableModel}.
     */
    private final SyncModelListener m_listener = SyncModelListeners.inEventDispatchThread(new SyncModelListener()
    {
        // Inserts the source in sorted position under the root and gives it an empty item map, so
        // later item events for this source are accepted.
        public void sourceAdded(SyncModel model, SyncSource source)
        {
            DefaultMutableTreeNode newSourceNode = new DefaultMutableTreeNode(source);

            DefaultMutableTreeNode modelRoot = (DefaultMutableTreeNode) m_treeTableModel.getRoot();
            X_addNodeAlphabeticallyAndByType(modelRoot, newSourceNode);

            m_syncSourceIDToTreeNode.put(source.getID(), newSourceNode);
            HashMap<String, DefaultMutableTreeNode> sourceNodes = new HashMap<String, DefaultMutableTreeNode>();
            m_syncSourceIDToTreeNodeCollection.put(source.getID(), sourceNodes);

            // The index is read after insertion because sorted insertion may place the node
            // anywhere among the root's children.
            Object[] path = new Object[]{modelRoot};
            int[] childIndices = new int[]{modelRoot.getIndex(newSourceNode)};
            Object[] children = new Object[]{newSourceNode};
            m_treeTableModel.modelFireTreeNodesInserted(path, childIndices, children);
        }

        public void sourceRemoved(SyncModel model, SyncSource source)
        {
            // The map lookup gives null for an unknown source, and X_removeNodeFromModel then does
            // nothing.
            DefaultMutableTreeNode remove = m_syncSourceIDToTreeNode.remove(source.getID());
            X_removeNodeFromModel(source, remove);
            m_syncSourceIDToTreeNodeCollection.remove(source.getID());
        }

        // Fires a change for the source row only; its children are not re-announced.
        public void sourceUpdated(SyncModel model, SyncSource source) {
		        DefaultMutableTreeNode sourceTreeNode = m_syncSourceIDToTreeNode.get(source.getID());

		        // no node found -> don't notify model
		        if(sourceTreeNode != null)
		        {
		            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) sourceTreeNode.getParent();
		            Object[] path = new Object[]{parent};
		            int[] childIndices = new int[]{parent.getIndex(sourceTreeNode)};
		            Object[] children = new Object[]{sourceTreeNode};
		
		            m_treeTableModel.modelFireTreeNodesChanged(path, childIndices, children);
		        }
        }

	    // The item is placed under the node of its SyncSourceItem parent if that node is already
	    // in the map, or otherwise under a group node from X_getDefaultParent. If neither lookup
	    // finds a node, the source node is used. An item whose parent arrives later therefore
	    // stays under the source or group node.
	    public void syncTargetItemAdded(SyncModel model, SyncSource source, SyncSourceItem object)
        {
            DefaultMutableTreeNode sourceTreeNode = m_syncSourceIDToTreeNode.get(source.getID());
            if (sourceTreeNode != null)
            {
                HashMap<String, DefaultMutableTreeNode> hashMap = m_syncSourceIDToTreeNodeCollection.get(source.getID());
                if(hashMap != null)
                {
                    DefaultMutableTreeNode parentNode = sourceTreeNode;
                    DefaultMutableTreeNode itemNode = new DefaultMutableTreeNode(object);

                    final INode parent = object.getParent();
                    // In the else branch the item has no SyncSourceItem parent, so
                    // X_getDefaultParent works from the default parent ID.
                    if (parent instanceof SyncSourceItem)
                    {
                        String parentID = ((SyncSourceItem) parent).getItemID();
                        DefaultMutableTreeNode tmpParentNode = hashMap.get(parentID);
                        if(tmpParentNode != null)
                        {
                            parentNode = tmpParentNode;
                        }
                    }
                    else
                    {
                        DefaultMutableTreeNode tmpParentNode = X_getDefaultParent(sourceTreeNode, source, object, hashMap);
                        if(tmpParentNode != null)
                        {
                            parentNode = tmpParentNode;
                        }
                    }
                    X_addNodeAlphabeticallyAndByType(parentNode, itemNode);
                    // Registering the node under its item ID lets later children nest under it. A
                    // second add with the same ID replaces the entry, and the earlier node stays
                    // in the tree.
                    hashMap.put(object.getItemID(), itemNode);

                    // A full path from the root is needed because the parent may be a group or
                    // item node several levels down.
                    Object[] parentPath = parentNode.getPath();
                    int[] childIndices = new int[]{parentNode.getIndex(itemNode)};
                    Object[] addedChildren = new Object[]{itemNode};

                    m_treeTableModel.modelFireTreeNodesInserted(parentPath, childIndices, addedChildren);
                }
            }
        }

	    // Removes the item's map entry, then its node together with its whole subtree. An unknown
	    // item ID gives null, which is ignored.
	    public void syncTargetItemRemoved(SyncModel model, SyncSource source, SyncSourceItem object)
        {
            HashMap<String, DefaultMutableTreeNode> hashMap = m_syncSourceIDToTreeNodeCollection.get(source.getID());
            if(hashMap != null)
            {
                DefaultMutableTreeNode itemNode = hashMap.remove(object.getItemID());
                X_removeNodeFromModel(source, itemNode);
            }
        }

	    // Only the item's own row is reported as changed; a source without an item map, or an item
	    // never added, is ignored.
	    public void syncTargetItemUpdated(SyncModel model, SyncSource source, SyncSourceItem object) {
		        HashMap<String, DefaultMutableTreeNode> hashMap = m_syncSourceIDToTreeNodeCollection.get(source.getID());
		        if(hashMap != null)
		        {
		            DefaultMutableTreeNode itemNode = hashMap.get(object.getItemID());
		            // itemNode may be null here when the object is not present in the tree
		            if (itemNode != null){
		            	DefaultMutableTreeNode parent = (DefaultMutableTreeNode) itemNode.getParent();

	                    Object[] path = new Object[]{parent};
	                    int[] childIndices = new int[]{parent.getIndex(itemNode)};
	                    Object[] children = new Object[]{itemNode};
	                    m_treeTableModel.modelFireTreeNodesChanged(path, childIndices, children);
	                }
	            }
        }
    });

    /**
     * Creates a new controller to maintain the requested {@link SyncModel}
     * and its {@link SyncTreeTableModel} control model.
     * 
     * @param syncModel the sync model to observe
     * @param syncTarget the target for the sync request. Cannot be <code>null</code>
     */
    public SyncTreeTableController(final SyncModel syncModel, final SyncTarget syncTarget)
    {
        m_syncModel = syncModel;
        m_syncTarget = syncTarget;

        // The listener is attached before X_init builds the tree from the model's current sources.
        m_syncModel.addModelListener(m_listener);
        X_init();
    }

    public SyncTreeTableModel getTreeTableModel()
    {
        return m_treeTableModel;
    }

    public SyncModel getSyncModel()
    {
        return m_syncModel;
    }

    public SyncTarget getSyncTarget()
    {
        return m_syncTarget;
    }

    /**
     * Gets the appropriate sync source for the  specified path
     * @param path The path of interest
     * @return the sync source associated with the end of the path, if any
     */
    public SyncSource getSourceForPath(final TreePath path) {
		SyncSource source = null;
		if(path != null)
        {
            // Every node this controller creates is a DefaultMutableTreeNode, so the cast holds
            // for paths from its model.
            DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) path.getLastPathComponent();

            Object userObject = lastPathComponent.getUserObject();
            // Only a source node yields a result; item and group nodes, and a null path, give
            // null.
            if(userObject instanceof SyncSource)
            {
            	source = (SyncSource) userObject;
            }
        }
		return source;
	}

	public void dispose()
    {
        // After this, the tree model no longer follows changes to the SyncModel.
        m_syncModel.removeModelListener(m_listener);
    }

    /**
     * Initialises the model from the {@link #m_syncModel}.
     */
    private void X_init()
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(m_syncModel);
        // Only sources are added here, and their item maps start empty; items appear only through
        // later syncTargetItemAdded events.
        final List<SyncSource> allSources = m_syncModel.getAllSources();
        for (SyncSource source : allSources)
        {
            DefaultMutableTreeNode sourceNode = new DefaultMutableTreeNode(source);
            X_addNodeAlphabeticallyAndByType(root, sourceNode);
            m_syncSourceIDToTreeNode.put(source.getID(), sourceNode);

            HashMap<String, DefaultMutableTreeNode> sourceNodes = new HashMap<String, DefaultMutableTreeNode>();
            m_syncSourceIDToTreeNodeCollection.put(source.getID(), sourceNodes);
        }
        // The model is created after the tree is complete, so no insert events are fired for the
        // initial nodes.
        m_treeTableModel = new SyncTreeTableModel(root);

    }

    /**
     * This method is called when we have a sync source item to insert into a tree, but
     * we don't know which is the correct parent.  We can use the default parent for the
     * source item, however, the parent node which we seek may not already exist.  If it doesn't we
     * insert it into the tree first
     * 
     * @param sourceTreeNode the tree node of the source
     * @param source the source of the sync source item
     * @param object the sync source item itself
     * @param sourceTreeNodes the collection of nodes under the same source tree node
     * @return the node under which the sync source item should be inserted
     */
    private DefaultMutableTreeNode X_getDefaultParent(DefaultMutableTreeNode sourceTreeNode, SyncSource source, SyncSourceItem object, Map<String, DefaultMutableTreeNode> sourceTreeNodes)
    {
    	// The source node is returned when no parent ID can be determined.
    	DefaultMutableTreeNode returnNode = sourceTreeNode;

    	SyncSourceItem parentItem = object.getParent();
    	// The item's own parent ID is used when it has one; otherwise WorkspaceSyncUtils supplies
    	// a default group ID, which may be null.
    	final String parentID = parentItem != null ? parentItem.getItemID() : WorkspaceSyncUtils.getDefaultParentIDForSourceItem(object);
    	if (parentID != null)
    	{
    		DefaultMutableTreeNode tmpNode = sourceTreeNodes.get(parentID);
    		if(tmpNode != null)
    		{
    			returnNode = tmpNode;
    		}
    		else
    		{
    			// Example: a default ID that is neither the physical nor the custom root, in a
    			// source with no groups yet, creates a logical-root node under the source and then
    			// a group node for that ID under it, firing two insert events. A later item with
    			// the same ID reuses the group node.
    			DefaultMutableTreeNode parentNode = sourceTreeNode;

                // Any ID other than the physical or custom root gets a logical-root group node,
                // created once per source, placed between the source and the new group.
                if (!parentID.equals(ApplicationModelRoot.PHYSICAL.getRootID()) && !parentID.equals(ApplicationModelRoot.CUSTOM.getRootID()))
                {
                	final String logicalRootID = ApplicationModelRoot.LOGICAL.getRootID();
                	DefaultMutableTreeNode logicalRootNode = sourceTreeNodes.get(logicalRootID);
                	if (logicalRootNode == null)
                	{
                	logicalRootNode = new DefaultMutableTreeNode(logicalRootID);
    		        X_addNodeAlphabeticallyAndByType(parentNode, logicalRootNode);
    		        sourceTreeNodes.put(logicalRootID, logicalRootNode);

    		        // The logical-root node is always created directly under the source node, so
    		        // its path and index are taken from sourceTreeNode.
    		        Object[] path = sourceTreeNode.getPath();
    	            int[] childIndices = new int[]{sourceTreeNode.getIndex(logicalRootNode)};
    	            Object[] children = new Object[]{logicalRootNode};
    	            m_treeTableModel.modelFireTreeNodesInserted(path, childIndices, children);
                	}

                    parentNode = logicalRootNode;
                }


                // Group nodes hold the ID string as their user object; the comparator shows them
                // by their resource name.
                DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(parentID);
		        X_addNodeAlphabeticallyAndByType(parentNode, treeNode);
    		        // Registering the group under its ID in the item map lets later items with the
    		        // same default parent reuse it.
    		        sourceTreeNodes.put(parentID, treeNode);

                Object[] path = parentNode.getPath();
    	        int[] childIndices = new int[]{parentNode.getIndex(treeNode)};
    	        Object[] children = new Object[]{treeNode};
    	        m_treeTableModel.modelFireTreeNodesInserted(path, childIndices, children);

    	        returnNode = treeNode;
    		}
    	}
    	return returnNode;
    }

    private void X_removeNodeFromModel(SyncSource source, DefaultMutableTreeNode sourceTreeNode)
    {
        // Children are purged bottom-up, each with its own removal event, before the node itself
        // is detached and announced. A node without a parent is not detached, and a removal is
        // fired on the root with null indices and children.
        if(sourceTreeNode != null)
        {
            // purge children first
            X_purgeTreeNodeChildren(sourceTreeNode);
            
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) sourceTreeNode.getParent();

            if(parent != null)
            {
                Object[] path = parent.getPath();
                // The index must be captured before removeFromParent, because afterwards the node
                // is no longer among the parent's children.
                int[] childIndices = new int[]{parent.getIndex(sourceTreeNode)};
                Object[] children = new Object[]{sourceTreeNode};
                
                sourceTreeNode.removeFromParent();
                m_treeTableModel.modelFireTreeNodesRemoved(path, childIndices, children);
            }
            else
            {
                m_treeTableModel.modelFireTreeNodesRemoved(new Object[]{m_treeTableModel.getRoot()}, null, null);
            }
        }
    }

    /**
     * Purge the children of this treenode so that the model will be informed of their
     * removal.
     * 
     * @param parent
     *            The parent for which children will be removed. Not
     *            <code>null</code>.
     */
    private void X_purgeTreeNodeChildren(DefaultMutableTreeNode parent)
    {
        // Iterating from the last child down keeps the indices of children not yet visited
        // unchanged while earlier ones are removed. Recursion means events are fired leaf-first.
        int childCount = parent.getChildCount();
        for(int i = childCount - 1; i >= 0; i--)
        {
            DefaultMutableTreeNode childAt = (DefaultMutableTreeNode) parent.getChildAt(i);
            
            // purge grand-children first
            X_purgeTreeNodeChildren(childAt);
            
            Object[] path = parent.getPath();
            int[] childIndices = new int[]{parent.getIndex(childAt)};
            Object[] children = new Object[]{childAt};
            
            parent.remove(childAt);
            m_treeTableModel.modelFireTreeNodesRemoved(path, childIndices, children);
        }
    }

    /**
     * Adds the node to the <code>parentNode</code>, first into the correct 'type' segment
     * and alphabetically correct position, based on the result of {@link SyncTarget#createContext()}.
     * 
     * @param parentNode The parent node. Not null
     * @param newChild The child node. Not null
     */
    private void X_addNodeAlphabeticallyAndByType(DefaultMutableTreeNode parentNode, final DefaultMutableTreeNode newChild)
    {
        final int childCount = parentNode.getChildCount();
        if(childCount == 0)
        {
            // An empty parent needs no comparison, so no parser context is created.
            parentNode.add(newChild);
            return;
        }

        // A fresh comparator with a new context from the sync target is built for every sorted
        // insertion.
        final NodeUserObjectComparator comparator = new NodeUserObjectComparator(m_syncTarget.createContext());
        // The new node goes before the first existing child that compares greater, so nodes that
        // compare equal keep arrival order. Example: with children "a" and "c", inserting "b"
        // gives a negative result at index 0 and a positive one at index 1, so "b" is inserted at
        // 1.
        for(int i = 0; i < childCount; i++)
        {
        	final DefaultMutableTreeNode child1 = (DefaultMutableTreeNode) parentNode.getChildAt(i);
        	int compareTo = comparator.compare(child1, newChild);
            if(compareTo > 0)
            {
                parentNode.insert(newChild, i);
                return;
            }
        }

        // No existing child compares greater, so the node is appended last.
        parentNode.add(newChild);
    }
}
