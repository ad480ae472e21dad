/*
 * Carries out the toolbar's next and previous moves over roots in a RootSelectorTreePanel at three
 * levels: root, schema and schema type. A move first looks among the current schema's roots, then
 * in later or earlier schemas that have roots, and when the tree runs out it steps the
 * SchemaTypeSplitButton and rereads the tree's model root, expecting the button to have loaded the
 * chosen type. Every move ends in treePanel.setSelectedRoot with the current type, schema name and
 * root ID, so listeners are notified through the panel's own selection listener.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.ghTester.schema.ui.SchemaTypeSplitButton;
import com.talnoro.ghTester.schema.wizard.RootSelectorTreeModel.RootNode;
import com.talnoro.ghTester.schema.wizard.RootSelectorTreeModel.SchemaNode;
import com.talnoro.ghTester.schema.wizard.RootSelectorTreeModel.SchemaTypeNode;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import java.util.Objects;

public class SchemaRootNavigator {

	private final SchemaTypeSplitButton schemaTypeSelector;
	private final RootSelectorTreePanel treePanel;
	/**
	 * The panel's own tree, cached so its model root is reread after each type change.
	 */
	private final JTree tree;

	public SchemaRootNavigator(SchemaTypeSplitButton schemaTypeSelector, RootSelectorTreePanel treePanel) {
		this.schemaTypeSelector = schemaTypeSelector;
		this.treePanel = treePanel;
		this.tree = treePanel.getTree();
	}

	public SchemaSelectionToolbarListener getSchemaSelectionToolbarListener() {
		return new SchemaSelectionToolbarAdapter() {
			// Starting at the last leaf makes the search run off the end of the current type: a
			// last RootNode, a rootless SchemaNode or an empty model root all fall through to
			// getNextRootFromType.
			@Override public void nextType() {
				selectNextRoot(
						((DefaultMutableTreeNode) tree.getModel().getRoot()).getLastLeaf()
				);
			}

			// Mirrors nextType: starting from the first leaf drives the search to the previous
			// type.
			@Override public void previousType() {
				selectPreviousRoot(
						((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf()
				);
			}

			@Override public void nextSchema() {
				// Does nothing when no node is selected.
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				if (selectedNode != null) {
					DefaultMutableTreeNode rootNode = getNextRootFromSchema(getCurrentSchemaNode(selectedNode));
					if (rootNode != null) {
						selectNode((SchemaNode) rootNode.getParent(), (RootNode) rootNode);
					}
				}
			}

			@Override public void previousSchema() {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				if (selectedNode != null) {
					DefaultMutableTreeNode rootNode = getPreviousRootFromSchema(getCurrentSchemaNode(selectedNode));
					if (rootNode != null) {
						selectNode((SchemaNode) rootNode.getParent(), (RootNode) rootNode);
					}
				}
			}

			@Override public void nextRoot() {
				selectNextRoot(
						(DefaultMutableTreeNode) tree.getLastSelectedPathComponent()
				);
			}

			@Override public void previousRoot() {
				selectPreviousRoot(
						(DefaultMutableTreeNode) tree.getLastSelectedPathComponent()
				);
			}
		};
	}

	/**
	 * Skips schemas without roots. Example: S1 selected, S2 empty, S3 holding R5 and R6 gives R5;
	 * with no later schema holding roots, the search moves on to the next schema type.
	 */
	private DefaultMutableTreeNode getNextRootFromSchema(SchemaNode schemaNode) {
		DefaultMutableTreeNode nextSchema = schemaNode;
		while (true) {
			nextSchema = nextSchema.getNextSibling();
			if (nextSchema == null) {
				return getNextRootFromType();
			} else if (nextSchema.getChildCount() >= 1) {
				// The children of a schema node are taken to be RootNodes, as selectNode casts
				// them.
				return (DefaultMutableTreeNode) nextSchema.getFirstChild();
			}
		}
	}

	private DefaultMutableTreeNode getPreviousRootFromSchema(SchemaNode schemaNode) {
		DefaultMutableTreeNode prevSchema = schemaNode;
		while (true) {
			prevSchema = prevSchema.getPreviousSibling();
			if (prevSchema == null) {
				return getPreviousRootFromType();
			} else if (prevSchema.getChildCount() >= 1) {
				return (DefaultMutableTreeNode) prevSchema.getLastChild();
			}
		}
	}

	/**
	 * Steps the type selector and takes the first RootNode leaf, since a leaf may also be a
	 * rootless SchemaNode. The loop stops on a root, on wrapping back to the starting type, or
	 * when the type does not change. Example: types A (start), B with no roots, C with roots gives
	 * C's first root; the selector stays on the type where it stopped.
	 */
	private DefaultMutableTreeNode getNextRootFromType() {
		DefaultMutableTreeNode rootNode = null;
		Object startType = ((SchemaTypeNode) tree.getModel().getRoot()).getSchemaType();
		Object lastType = startType;
		while (true) {
			// for each schema type, get the first leaf that is a root
			schemaTypeSelector.selectNextSchemaType();
			DefaultMutableTreeNode schemaType = ((DefaultMutableTreeNode) tree.getModel().getRoot());
			rootNode = schemaType.getFirstLeaf();
			while (rootNode != null && !(rootNode instanceof RootNode)) {
				rootNode = rootNode.getNextLeaf();
			}
			Object type = ((SchemaTypeNode) schemaType).getSchemaType();
			// Comparing with lastType ends the loop when the selector did not move, for instance
			// when only one type exists.
			if (rootNode != null || Objects.equals(type, startType) || Objects.equals(type, lastType)) {
				break;
			}
			lastType = type;
		}
		return rootNode;
	}

	private DefaultMutableTreeNode getPreviousRootFromType() {
		DefaultMutableTreeNode rootNode = null;
		Object startType = ((SchemaTypeNode) tree.getModel().getRoot()).getSchemaType();
		Object lastType = startType;
		while (true) {
			// for each schema type, get the last leaf that is a root
			schemaTypeSelector.selectPreviousSchemaType();
			DefaultMutableTreeNode schemaType = ((DefaultMutableTreeNode) tree.getModel().getRoot());
			rootNode = schemaType.getLastLeaf();
			while (rootNode != null && !(rootNode instanceof RootNode)) {
				rootNode = rootNode.getPreviousLeaf();
			}
			Object type = ((SchemaTypeNode) schemaType).getSchemaType();
			if (rootNode != null || Objects.equals(type, startType) || Objects.equals(type, lastType)) {
				break;
			}
			lastType = type;
		}
		return rootNode;
	}

	private void selectNextRoot(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode nextRoot = null;
		if (node != null) {
			if (node instanceof SchemaNode) {
				nextRoot = getNextRootFromSchema((SchemaNode) node);
			} else {
				// For a RootNode the next sibling is the next root of the same schema.
				nextRoot = node.getNextSibling();
				if (nextRoot == null) {
					// A null parent means the node is the model root, so only another type can
					// supply a root.
					nextRoot = node.getParent() == null
							? getNextRootFromType()
							: getNextRootFromSchema((SchemaNode) node.getParent());
				}
			}
		}

		if (nextRoot != null) {
			selectNode((SchemaNode) nextRoot.getParent(), (RootNode) nextRoot);
		}
	}

	private void selectPreviousRoot(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode prevRoot = null;
		if (node != null) {
			if (node instanceof SchemaNode) {
				prevRoot = getPreviousRootFromSchema((SchemaNode) node);
			} else {
				prevRoot = node.getPreviousSibling();
				if (prevRoot == null) {
					prevRoot = node.getParent() == null
							? getPreviousRootFromType()
							: getPreviousRootFromSchema((SchemaNode) node.getParent());
				}
			}
		}

		if (prevRoot != null) {
			selectNode((SchemaNode) prevRoot.getParent(), (RootNode) prevRoot);
		}
	}

	/**
	 * Selects by schema name and root ID through the panel, so among schemas sharing a name and
	 * holding the same root ID, the first one in the tree is chosen.
	 */
	private void selectNode(SchemaNode schemaNode, RootNode rootNode) {
		SchemaTypeNode stype = (SchemaTypeNode) tree.getModel().getRoot();
		treePanel.setSelectedRoot(stype.getSchemaType(), stype.getDescriptor(), schemaNode.getSchema().getName(), rootNode.getSchemaRoot().getID());
	}

	/**
	 * Returns null for any other node, such as the SchemaTypeNode.
	 */
	private SchemaNode getCurrentSchemaNode(DefaultMutableTreeNode node) {
		if (node != null) {
			if (node instanceof RootNode) {
				return (SchemaNode) node.getParent();
			} else if (node instanceof SchemaNode) {
				return (SchemaNode) node;
			}
		}

		return null;
	}

	public void selectFirstRoot() {
		SchemaTypeNode schemaType = ((SchemaTypeNode) tree.getModel().getRoot());
		// Only the first leaf is checked: if the first schema has no roots, that SchemaNode is the
		// leaf and nothing gets selected.
		DefaultMutableTreeNode node = schemaType.getFirstLeaf();
		if (node != null) {
			if (node instanceof RootNode) {
				RootNode rootNode = (RootNode) node;
				SchemaNode schemaNode = (SchemaNode) rootNode.getParent();
				selectNode(schemaNode, rootNode);
			}
		}
	}
}
