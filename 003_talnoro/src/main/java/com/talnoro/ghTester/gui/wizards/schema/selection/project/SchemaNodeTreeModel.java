/*
 * Holds the tree of schema sources shown in the project schema selection wizard. The constructor
 * loads every schema id of the configured source type. The factory turns each accepted source into
 * a chain of nodes, which is merged under a shared root, and the leaf is indexed by source id in
 * m_nodes. Removal prunes ancestors that are left empty. Each structural change fires the matching
 * TreeModelEvent so listening trees stay in step.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import com.talnoro.schema.LocationType;
import com.talnoro.schema.SchemaSource;
import com.talnoro.utils.genericGUI.jtree.AbstractTreeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class SchemaNodeTreeModel extends AbstractTreeModel implements SchemaSourceTreeModel {
	/**
	 * Maps each source id to its leaf node; contains, getTreePath and removeSource all look up
	 * here, so a source absent from this map is treated as not shown.
	 */
	Map<String, SchemaNode> m_nodes = new HashMap<String, SchemaNode>();
	private final SchemaNode m_root;
	private final ModelParams m_params;
	private final SchemaNodeFactory m_factory;

	public SchemaNodeTreeModel(ModelParams params, SchemaNodeFactory factory) {
		m_params = params;
		m_factory = factory;
		m_root = new SchemaNode();
		List<String> schemasOfType = m_params.getSchemaProvider().getSchemasOfType(m_params.getSourceType());
		for (String schemaId : schemasOfType) {
			addSource(schemaId);
		}
		
	}

	public boolean contains(String schemaId) {

		return m_nodes.containsKey(schemaId);
	}

	/**
	 * Returns null for an id that was never added or that addSource filtered out.
	 */
	public TreePath getTreePath(String schemaId) {
		TreePath path = null;
		SchemaNode schemaNode = m_nodes.get(schemaId);
		if (schemaNode != null) {
			path = new TreePath(schemaNode.getPath());
		}
		return path;
	}

	public void addSource(String sourceId) {
		SchemaSource source = m_params.getSchemaProvider().getSource(sourceId);
		// A source is added only when the application model has an item under the id the generator
		// derives from the source id.
		String applicationItemID = m_params.getGenerator().getItemID(sourceId);
		// UDDI sources are never shown in this tree
		boolean srcCanBeAdded = m_params.getProject().getApplicationModel().containsItem(applicationItemID) && source.getSourceType() != LocationType.UDDI;
		if (srcCanBeAdded) {
			X_addSchemaSource(sourceId, source);
		}
	}

	private void X_addSchemaSource(String sourceId, SchemaSource source) {
		// The factory returns the nodes from the top level down to the leaf, e.g. [group,
		// subgroup, schema]. A level that already exists under the current parent is reused, so
		// sources sharing a prefix share branches.
		SchemaNode[] hierachy = m_factory.createNode(m_params, source);

		SchemaNode parent = m_root;
		for (int i = 0; i < hierachy.length; i++) {
			SchemaNode sn = hierachy[i];
			SchemaNode match = X_findMatch(parent, sn);
			SchemaNode add;
			if (match != null) {
				add = match;
			} else {
				parent.insertSortedChild(sn);
				// The index is read after the sorted insert, so the event reports the node's
				// actual position.
				fireTreeNodesInserted(new TreeModelEvent(this, new TreePath(parent.getPath()), new int[] { parent.getIndex(sn) },
						new Object[] { sn }));
				add = sn;
			}
			parent = add;
			if (i == hierachy.length - 1) {
				m_nodes.put(sourceId, sn);
			}
		}

	}

	/**
	 * Linear scan; nodes count as the same when compareTo returns 0, not by identity.
	 */
	private SchemaNode X_findMatch(SchemaNode parent, SchemaNode child) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (((SchemaNode) parent.getChildAt(i)).compareTo(child) == 0) {
				return (SchemaNode) parent.getChildAt(i);
			}
		}

		return null;
	}

	/**
	 * Re-adding builds the node again from the current source data, and drops it if addSource no
	 * longer accepts the source.
	 */
	public void refreshSource(String sourceId) {
		removeSource(sourceId);
		addSource(sourceId);
	}
	
	@Override
	public void removeSource(String sourceId) {
		SchemaNode nodeToRemove = m_nodes.remove(sourceId);
		if (nodeToRemove != null) {
			while (true) {
				if (nodeToRemove.isRoot()) {
					break;
				}
				SchemaNode parent = (SchemaNode) nodeToRemove.getParent();
				if (parent != null) {
					// The index must be read before remove, because afterwards the node is no
					// longer a child and the event could not report where it was.
					int index = parent.getIndex(nodeToRemove);
					parent.remove(nodeToRemove);
					fireTreeNodesRemoved(new TreeModelEvent(this, new TreePath(parent.getPath()), new int[] { index },
							new Object[] { nodeToRemove }));
					nodeToRemove = parent;
					// Pruning stops at the first ancestor that still has other children, so shared
					// branches survive.
					if (nodeToRemove.getChildCount() > 0) {
						break;
					}
				} else {
					break;
				}
			}
		}
	}

	@Override
	public Object getRoot() {
		return m_root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((SchemaNode) parent).getChildAt(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((SchemaNode) parent).getChildCount();
	}

	@Override
	public boolean isLeaf(Object node) {
		return ((SchemaNode) node).isLeaf();
	}

	public void valueForPathChanged(TreePath path, Object newValue) {

		SchemaNode schemaNode = (SchemaNode) path.getLastPathComponent();
		// Only leaf nodes below the root take a new value; any other node is ignored and no event
		// fires.
		if (schemaNode == null || schemaNode.isRoot() || !schemaNode.isLeaf()) {
			return;
		}

		String name = String.valueOf(newValue);

		schemaNode.setSchemaId(name);

		fireTreeNodesChanged(new TreeModelEvent(this, path.getParentPath(), new int[] { schemaNode.getParent().getIndex(schemaNode) },
				new Object[] { schemaNode }));
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((SchemaNode) parent).getIndex((TreeNode)child);
	}
}
