/*
 * Shows a single-selection tree of schema type, schemas and roots built by RootSelectorTreeModel.
 * Selecting a root node walks up to its schema and schema-type ancestors and passes type,
 * formatter ID, schema and root to every registered listener. Selecting any other node passes four
 * nulls instead. A find action bound to the portable Ctrl+F searches node labels through
 * RootTreeSearchSource. setSchemaType reloads the model for another type, hides an open search
 * panel when the model reports a change, and expands everything; setSelectedRoot builds on it to
 * pick a root by schema name and root ID.
 */
package com.talnoro.ghTester.schema.wizard;

import com.talnoro.find.AbstractSearchSource;
import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.ui.SchemaTypeSplitButton;
import com.talnoro.ghTester.schema.wizard.RootSelectorTreeModel.RootNode;
import com.talnoro.ghTester.schema.wizard.RootSelectorTreeModel.SchemaNode;
import com.talnoro.ghTester.schema.wizard.RootSelectorTreeModel.SchemaTypeNode;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.JTreeUtils;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class RootSelectorTreePanel extends JPanel {

	/**
	 * Loaded once for the class and used by the renderer for every RootNode row.
	 */
	private static final ImageIcon rootIcon = GeneralGUIUtils.getIcon("com/talnoro/ghTester/schema/root.png");

	private final JTree tree;
	private final ShowFinderPanelAction findAction;

	/**
	 * Kept in registration order; add and remove keep at most one equal entry per listener.
	 */
	private final List<SchemaRootSelectionListener> listeners = new ArrayList<>();

	public RootSelectorTreePanel(Project project, SchemaFilterParameter filter, SchemaTypeSplitButton schemaTypeSelector) {
		super(new BorderLayout());

		// setSchemaType casts the model back to RootSelectorTreeModel, so the tree's model must
		// stay of that class.
		this.tree = new JTree(new RootSelectorTreeModel(project, filter));

		// The hidden root is the SchemaTypeNode, so schemas show as the top-level rows.
		tree.setRootVisible(false);
		tree.setCellRenderer(createTreeCellRenderer());
		// With single selection the listener can rely on getLastSelectedPathComponent alone.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.getSelectionModel().addTreeSelectionListener(createTreeSelectionListener());

		findAction = new ShowFinderPanelAction(this, new RootTreeSearchSource(tree));
		KeyStroke findKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyUtils.getPortableControlDownMask());
		// The action-map key and the input-map key must be the same string for the keystroke to
		// reach the action.
		tree.getActionMap().put("find-resource", findAction);
		// WHEN_IN_FOCUSED_WINDOW makes the shortcut work while any component in the window has
		// focus, not only the tree.
		tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(findKeyStroke, "find-resource");

		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	public JComponent getHotKeyComponent() {
		return tree;
	}

	private TreeSelectionListener createTreeSelectionListener() {
		return new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Null when the selection is cleared; then no event fires and listeners keep the
				// values they last received.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				if (node != null) {
					if (node instanceof RootNode) { // fire selection event
						RootNode rootNode = (RootNode) node;
						// The casts rely on the model nesting RootNode under SchemaNode under
						// SchemaTypeNode.
						SchemaNode schemaNode = (SchemaNode) rootNode.getParent();
						if (schemaNode != null) {
							SchemaTypeNode stype = (SchemaTypeNode) schemaNode.getParent();
							if (stype != null) {
								fireSchemaRootSelected(stype.getSchemaType(), schemaNode.getFormatterId(), schemaNode.getSchema(), rootNode.getSchemaRoot());
							}
						}
					} else { // a non-root node selected. So clear schema type/formatter ID/Schema/Root
						fireSchemaRootSelected(null, null, null, null);
					}
				}
			}
		};
	}

	public JTree getTree() {
		return tree;
	}

	/**
	 * Returns true only when the model reports that it changed; nodes are expanded in both cases,
	 * so every root is visible.
	 */
	public boolean setSchemaType(SchemaType schemaType, SchemaTypeDescriptor descriptor) {
		boolean result = false;
		if (((RootSelectorTreeModel) tree.getModel()).setSchemaType(this, schemaType, descriptor)) {
			resetSearchPanel();
			result = true;
		}

		JTreeUtils.expandAllNodes(tree);
		return result;
	}

	private void resetSearchPanel() {
		if (findAction != null) {
			if (findAction.isShown()) {
				findAction.hide();
			}
		}
	}

	/**
	 * Selects the first root of the schema named schemaName when rootName is null, otherwise the
	 * root whose ID equals rootName; if nothing matches, the selection is left as it was. When
	 * schemas share a name, a missing root ID in one lets the search go on to the next.
	 */
	public void setSelectedRoot(SchemaType schemaType, SchemaTypeDescriptor descriptor, String schemaName, String rootName) {
		if (setSchemaType(schemaType, descriptor)) {
			resetSearchPanel();
		}

		SchemaTypeNode stype = (SchemaTypeNode) tree.getModel().getRoot();
		for (int i=0; i<stype.getChildCount(); i++) {
			SchemaNode schemaNode = (SchemaNode) stype.getChildAt(i);
			if (schemaNode.getSchema().getName().equals(schemaName)) {
				if (rootName == null) {
					// A matching schema with no roots stops the search without selecting anything.
					if (schemaNode.getChildCount() > 0) { // select first root node
						selectNode((RootNode) schemaNode.getChildAt(0));
					}
					break;
				} else {
					for (int j=0; j<schemaNode.getChildCount(); j++) {
						RootNode rootNode = (RootNode) schemaNode.getChildAt(j);
						if (rootNode.getSchemaRoot().getID().equals(rootName)) {
							selectNode(rootNode);
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Returns early when the path is already selected, so selection and scroll position are left
	 * untouched.
	 */
	private void selectNode(RootNode rootNode) {
		TreePath pathToSelect = new TreePath(rootNode.getPath());
		TreePath selectedPath = tree.getSelectionPath();
		if (selectedPath != null) {
			if (pathToSelect.equals(selectedPath)) {
				return;
			}
		}
		tree.getSelectionModel().setSelectionPath(pathToSelect);
		tree.scrollPathToVisible(pathToSelect);
	}

	/////////////////////////// Schema Listeners ////////////////////////////
	private void fireSchemaRootSelected(SchemaType schemaType, String formatterId, Schema schema, Root root) {
		// Listeners must not add or remove listeners inside the callback, since the list is
		// iterated directly.
		for (SchemaRootSelectionListener listener : listeners) {
			listener.schemaRootSelected(schemaType, formatterId, schema, root);
		}
	}

	public void addSchemaRootSelectionListener(SchemaRootSelectionListener listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	public void removeSchemaRootSelectionListener(SchemaRootSelectionListener listener) {
		if (this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Receives the four values of a selected root, or four nulls when a non-root node is selected.
	 */
	interface SchemaRootSelectionListener {
		void schemaRootSelected(SchemaType schemaType, String formatterId, Schema schema, Root root);
	}

	/////////////////////////// TREE RENDERER ////////////////////////////
	private TreeCellRenderer createTreeCellRenderer() {
		return new DefaultTreeCellRenderer() {

			@Override
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
					int row, boolean hasFocus) {

				// The super call sets the text, colours and default icon; only the icon is
				// replaced, and nodes other than schemas and roots keep the default one.
				Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

				if (value instanceof SchemaNode) {
					setIcon(((SchemaNode) value).getIcon());
				} else if (value instanceof RootNode) {
					setIcon(rootIcon);
				}

				return c;
			}
		};
	}

	/////////////////////////// SEARCH ////////////////////////////
	private static class RootTreeSearchSource extends AbstractSearchSource {
		private final JTree m_tree;
		/**
		 * Matches in depth-first pre-order; the index passed to selectSearchResult is a position
		 * in this list. performSearch appends without clearing, so clearResults must run between
		 * searches or results pile up.
		 */
		private final List<TreePath> m_treePaths = new ArrayList<>();

		public RootTreeSearchSource(JTree tree) {
			m_tree = tree;
		}

		@Override
		public int performSearch(String search) {
			// The hidden model root is visited too, so its label can match.
			Object rootComponent = m_tree.getModel().getRoot();
			TreePath treePath = new TreePath(rootComponent);
			X_recurse(treePath, rootComponent, search);
			return m_treePaths.size();
		}

		@Override
		public void selectSearchResult(int searchResult) {
			TreePath treePath = m_treePaths.get(searchResult);
			if (treePath != null) {
				if (!m_tree.isExpanded(treePath)) {
					GeneralGUIUtils.expandPath(m_tree, treePath);
				}
				m_tree.setSelectionPath(treePath);
				m_tree.scrollPathToVisible(treePath);
			}
		}

		@Override
		public void clearResults() {
			m_treePaths.clear();
		}

		private void X_recurse(TreePath treePath, Object parent, String search) {
			boolean findMatch = false;
			try {
				// The search text is first tried as a regex that must match the whole label; an
				// invalid pattern throws, is logged at debug level and counts as no match.
				// Example: "Order.*" matches "OrderRequest" by regex, while "req" matches it only
				// through the case-insensitive substring test below.
				findMatch = parent.toString().matches(search);
			} catch(Exception e) {
				LoggerFactory.getLogger(RootSelectorTreePanel.class).log(Level.DEBUG, e, "Illegal search pattern.");
			}

			if (findMatch || parent.toString().toLowerCase().contains(search.toLowerCase())) {
				m_treePaths.add(treePath);
				// The first match is expanded, selected and scrolled to at once, before the rest
				// of the tree is searched.
				if (m_treePaths.size() == 1) {
					if (!m_tree.isExpanded(treePath)) {
						GeneralGUIUtils.expandPath(m_tree, treePath);
					}
					m_tree.setSelectionPath(treePath);
					m_tree.scrollPathToVisible(treePath);
				}
			}
			// Assumes the model's nodes are TreeNodes.
			TreeNode parentNode = (TreeNode) parent;
			// Children are walked through the model, not the view, so collapsed branches are
			// searched as well.
			for (int i = 0; i < parentNode.getChildCount(); i++) {
				TreeNode child = parentNode.getChildAt(i);
				TreePath newPath = treePath.pathByAddingChild(child);
				X_recurse(newPath, child, search);
			}
		}
	}
}
