/*
 * Builds a tree of SchemaNodes from the project's schema sources of one type, offering each ID at
 * construction, and keeps an index from source ID to leaf. The factory turns each source into a
 * chain of nodes; nodes that compare equal are reused so sources share folders, and new ones are
 * inserted in name order with an insert event. Removing a source deletes its leaf and then each
 * ancestor left childless, firing a remove event for each.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import com.talnoro.schema.SchemaSource;
import com.talnoro.utils.genericGUI.jtree.AbstractTreeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * An implementation of a {@link SchemaSourceTreeModel} that faciliates full
 * control over how the schemas are displayed in the tree nodes.
 */
class SchemaNodeTreeModel extends AbstractTreeModel implements SchemaSourceTreeModel {

    /**
     * Maps each added source ID to its leaf. IDs that addSource skipped are absent, so contains is
     * false and getTreePath is null for them.
     */
    private final Map<String, SchemaNode> m_nodes = new HashMap<String, SchemaNode>();
    private final SchemaNode m_root;
    private final ModelParams m_params;
    private final SchemaNodeFactory m_factory;

    SchemaNodeTreeModel(ModelParams params, SchemaNodeFactory factory) {
        m_params = params;
        m_factory = factory;
        m_root = new SchemaNode();
        List<String> schemasOfType = m_params.getSchemaProvider().getSourceIdsOfSchemaType(m_params.getSourceType());
		for (String schemaId : schemasOfType) {
        	addSource(schemaId);
        }
    }

    @Override
    public boolean contains(String schemaID) {
        return m_nodes.containsKey(schemaID);
    }

    @Override
    public TreePath getTreePath(String schemaID) {
        TreePath path = null;

        SchemaNode schemaNode = m_nodes.get(schemaID);
        if (schemaNode != null) {
            path = new TreePath(schemaNode.getPath());
        }

        return path;
    }

    @Override
    public void addSource(String id) {
    	SchemaSource source = m_params.getSchemaProvider().getSource(id);
		String applicationItemID = m_params.getGenerator().getItemID(id);
		// A source is shown only when the application model holds the item for its ID or the
		// source has a grouping path; otherwise nothing is added and no event fires.
		if (m_params.getProject().getApplicationModel().containsItem(applicationItemID) || source.getGroupingPath() != null) {
			X_addSchemaSource(id, source);
		}
    }
    
    private void X_addSchemaSource(String id, SchemaSource source) {
    	SchemaNode[] nodes = m_factory.createNode(m_params, source);
    	SchemaNode parent = m_root;
    	// Given nodes A, B and a leaf, with A already under the root, the walk descends into A,
    	// inserts B and fires its event, then inserts the leaf under B.
    	for (int i = 0; i < nodes.length; i++) {
			SchemaNode sn = nodes[i];
			SchemaNode match = X_findMatch(parent, sn);
			if (match != null) {
				parent = match;
			} else {
				parent.insertSortedChild(sn);
				// The index is read after the insert, because insertSortedChild chooses the
				// position.
				fireTreeNodesInserted(new TreeModelEvent(this, new TreePath(parent.getPath()), new int[] {parent.getIndex(sn)}, new Object[] {sn}));
				parent = sn;
			}
			// The last node is indexed even when it matched an existing one, so adding the same
			// source twice points the ID at the same leaf.
			if (i == nodes.length - 1) {
				// only do this for the leaf node.
				m_nodes.put(id, sn);
			}
		}
    }
    
    private SchemaNode X_findMatch(SchemaNode parent, SchemaNode child) {
    	final int childCount = parent.getChildCount();
    	for (int i = 0; i < childCount; i++) {
    		if (((SchemaNode)parent.getChildAt(i)).compareTo(child) == 0) {
    			return (SchemaNode)parent.getChildAt(i);
    		}
    	}
    	return null;
    }
    
    @Override
    public void refreshSource(String id) {
    	// Remove then add rebuilds the node chain; if the source now fails the check in addSource,
    	// it simply disappears.
    	removeSource(id);
    	addSource(id);
    }
    
    @Override
    public void removeSource(String id) {
    	SchemaNode nodeToRemove = m_nodes.remove(id);
		if (nodeToRemove != null) {
			SchemaNode parent;
			do {
				// Stops at the root, which is never removed, or at a node that is already
				// detached.
				if (nodeToRemove.isRoot() || (parent = (SchemaNode) nodeToRemove.getParent()) == null) {
					break;
				}
				// The index is taken before removal, because the event must report where the child
				// was.
				int index = parent.getIndex(nodeToRemove);
				parent.remove(nodeToRemove);
				fireTreeNodesRemoved(new TreeModelEvent(this, new TreePath(parent.getPath()), new int[] { index }, new Object[] { nodeToRemove }));
				// check the parent - if this is also now not a leaf, leave it there
				nodeToRemove = parent;
			} while (nodeToRemove.getChildCount() <= 0);
		}
    }
    
    @Override public Object getRoot() {
		return m_root;
	}

	@Override public Object getChild(Object parent, int index) {
		return ((SchemaNode)parent).getChildAt(index);		
	}

	@Override public int getChildCount(Object parent) {
		return ((SchemaNode)parent).getChildCount();
	}

	@Override public boolean isLeaf(Object node) {
		return ((SchemaNode)node).isLeaf();
	}

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        SchemaNode schemaNode = (SchemaNode) path.getLastPathComponent();
        // Only non-root leaves take a new value; it is stored as text as the node's schema ID, and
        // a change event is sent against the parent path.
        if (schemaNode != null && !schemaNode.isRoot() && schemaNode.isLeaf()) {
            schemaNode.setSchemaId(String.valueOf(newValue));
            fireTreeNodesChanged(new TreeModelEvent(this, path.getParentPath(),
                    new int[] { schemaNode.getParent().getIndex(schemaNode) }, new Object[] { schemaNode }));
        }
    }

    @Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((SchemaNode)parent).getIndex((TreeNode)child);
	}
    
}
