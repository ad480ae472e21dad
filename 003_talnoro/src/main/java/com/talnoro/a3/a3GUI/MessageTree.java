package com.talnoro.a3.a3GUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.google.common.base.Function;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValidateRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaActionHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionListener;
import com.talnoro.node.NodeActionType;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.jtree.TreeModelAdapter;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

/**
 * The tree table of a message editor: one row a field node of the {@link MessageModel}, opened to
 * the depth of its {@link MessageExpansionLevel}. A node is edited in the field editor that the
 * {@link FieldEditorProvider} gives; the edit changes the node, and the tree and the
 * {@link PostEditProcessor} are told.
 */
public class MessageTree extends JTreeTable implements NodeActionListener {

	private static final long serialVersionUID = 1L;

	/** The field node at the end of a tree path. */
	public static final Function<TreePath, MessageFieldNode> PATH_TO_MFN_FN = new Function<TreePath, MessageFieldNode>() {
		public MessageFieldNode apply(TreePath path) {
			return path == null ? null : (MessageFieldNode) path.getLastPathComponent();
		}
	};

	/** A tree whose nodes may also be given new children from the popup menu. */
	public static class AddChildMenu extends MessageTree {
		private static final long serialVersionUID = 1L;

		public AddChildMenu(MessageModel model, FieldEditorProvider fieldEditorProvider, PostEditProcessor postEditProcessor,
				ObservableMap contextInfo, TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider,
				QuickTagAction quickTagProvider, MessageFieldNodeStateMediator nodeStateMediator,
				MessageFieldNodeSettings messageFieldNodeSettings, MessageExpansionLevel messageExpansionLevel) {
			super(model, fieldEditorProvider, postEditProcessor, contextInfo, tagDataStore, schemaPopupMenuProvider, quickTagProvider,
					nodeStateMediator, messageFieldNodeSettings, messageExpansionLevel, null);
		}

		@Override
		public void setActionState(MessageFieldNode node) {
			super.setActionState(node);
			node.setSupportedAction(NodeActionType.ADD_CHILD, isEdit());
		}
	}

	/** A tree whose values are not edited in place; nodes open in their field editor only. */
	public static class NonEditing extends MessageTree {
		private static final long serialVersionUID = 1L;

		public NonEditing(MessageModel model, FieldEditorProvider fieldEditorProvider, PostEditProcessor postEditProcessor,
				ObservableMap contextInfo, TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider,
				QuickTagAction quickTagProvider, MessageFieldNodeStateMediator nodeStateMediator,
				MessageFieldNodeSettings messageFieldNodeSettings, MessageExpansionLevel messageExpansionLevel) {
			super(model, fieldEditorProvider, postEditProcessor, contextInfo, tagDataStore, schemaPopupMenuProvider, quickTagProvider,
					nodeStateMediator, messageFieldNodeSettings, messageExpansionLevel, null);
			setAllowTreeValueEditing(false);
		}
	}

	private final FieldEditorProvider m_fieldEditorProvider;
	private final PostEditProcessor m_postEditProcessor;
	private final ObservableMap m_contextInfo;
	private final TagDataStore m_tagDataStore;
	private final SchemaPopupMenuProvider m_schemaPopupMenuProvider;
	private final QuickTagAction m_quickTagProvider;
	private final MessageFieldNodeStateMediator m_nodeStateMediator;
	private final MessageFieldNodeSettings m_messageFieldNodeSettings;
	private final MessageExpansionLevel m_messageExpansionLevel;
	private boolean m_edit = true;
	private boolean m_allowTreeValueEditing = true;
	private FieldActionCategory m_defaultVisibleCategory;
	private final MessageTreeValidateRenderer m_renderer;
	private OpenNodeEditorManager m_openNodeEditorManager;
	private SchemaActionHandler m_actionHandler;
	private String m_redirectState;

	/**
	 * @param unused no caller gives it a value
	 */
	public MessageTree(MessageModel model, FieldEditorProvider fieldEditorProvider, PostEditProcessor postEditProcessor,
			ObservableMap contextInfo, TagDataStore tagDataStore, SchemaPopupMenuProvider schemaPopupMenuProvider,
			QuickTagAction quickTagProvider, MessageFieldNodeStateMediator nodeStateMediator,
			MessageFieldNodeSettings messageFieldNodeSettings, MessageExpansionLevel messageExpansionLevel, Object unused) {
		super(model);
		m_fieldEditorProvider = fieldEditorProvider;
		m_postEditProcessor = postEditProcessor == null ? PostEditProcessor.NONE : postEditProcessor;
		m_contextInfo = contextInfo;
		m_tagDataStore = tagDataStore;
		m_schemaPopupMenuProvider = schemaPopupMenuProvider == null ? SchemaPopupMenuProvider.NONE : schemaPopupMenuProvider;
		m_quickTagProvider = quickTagProvider;
		m_nodeStateMediator = nodeStateMediator;
		m_messageFieldNodeSettings = messageFieldNodeSettings;
		m_messageExpansionLevel = messageExpansionLevel;
		m_renderer = new MessageTreeValidateRenderer(nodeStateMediator);
		getTree().setCellRenderer(m_renderer);
		getTree().setRootVisible(true);
		getTree().setShowsRootHandles(true);
		expandToLevel();
		model.addTreeModelListener(new TreeModelAdapter() {
			@Override
			public void treeStructureChanged(TreeModelEvent e) {
				if (m_redirectState != null && e.getTreePath() != null && e.getTreePath().getPathCount() == 1) {
					SwingUtilities.invokeLater(() -> restoreInternalState(m_redirectState));
				}
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && m_edit) {
					final MessageFieldNode node = getNodeAtRow(rowAtPoint(e.getPoint()));
					if (node != null) {
						editNode(node);
					}
				}
			}
		});
	}

	/**
	 * Shows the popup menu of the field at the event's row, as the tree's action handler gives it;
	 * the action chosen there is carried out on the field.
	 */
	public void showPopupMenu(MouseEvent e) {
		final int row = rowAtPoint(e.getPoint());
		final MessageFieldNode node = getNodeAtRow(row);
		if (node == null) {
			return;
		}
		setRowSelectionInterval(row, row);
		setActionState(node);
		final NodeActionListener actions = event -> {
			final NodeActionListener action = new MessageTreeNodeActionFactory(this).getNodeActionListener(event);
			if (action != null) {
				action.actionPerformed(event);
			}
		};
		getActionHandler().getPopupMenu(this, node, m_edit, actions, getTree()).show(this, e.getX(), e.getY());
	}

	/**
	 * Says which node actions the popup menu offers on the field: opening it, and expanding or
	 * collapsing the tree; where the tree edits, also clearing it and, below the root, deleting
	 * and moving it. Adding fields is left to trees that offer it ({@link AddChildMenu}).
	 */
	public void setActionState(MessageFieldNode node) {
		final boolean child = m_edit && node.getParent() != null;
		node.setSupportedAction(EnumSet.of(NodeActionType.ADD_CHILD, NodeActionType.ADD_SIBLING, NodeActionType.INSERT_SIBLING), false);
		node.setSupportedAction(NodeActionType.EDIT, true);
		node.setSupportedAction(NodeActionType.CLEAR_CONTENTS, m_edit);
		node.setSupportedAction(NodeActionType.DELETE, child);
		node.setSupportedAction(NodeActionType.MOVE_UP, child);
		node.setSupportedAction(NodeActionType.MOVE_DOWN, child);
		node.setSupportedAction(NodeActionType.EXPAND_ALL, true);
		node.setSupportedAction(NodeActionType.COLLAPSE_ALL, true);
	}

	public MessageTree(MessageTreeProperties properties) {
		this(properties.getMessageModel(), properties.getFieldEditorProvider(), properties.getPostEditProcessor(), properties.getContext(),
				properties.getTagStore(), properties.getSchemaPopupMenuProvider(), properties.getQuickTagProvider(),
				properties.getNodeStateMediator(), properties.getMessageFieldNodeSettings(), properties.getMessageExpansionLevel(), null);
		m_defaultVisibleCategory = properties.getFieldActionCategory();
	}

	/**
	 * Opens the tree to the depth of its expansion level: a depth of n shows n levels below the
	 * root, a negative depth opens every level, and no level opens the root's children only.
	 */
	public void expandToLevel() {
		final int depth = m_messageExpansionLevel == null ? 1 : m_messageExpansionLevel.getDepth();
		final TreeModel model = getTree().getModel();
		if (model.getRoot() != null) {
			X_expand(new TreePath(model.getRoot()), depth < 0 ? Integer.MAX_VALUE : depth, model);
		}
	}

	/**
	 * Opens every level of the tree, or closes every level below the root.
	 */
	public void expandAll(boolean expand) {
		final TreeModel model = getTree().getModel();
		if (model.getRoot() == null) {
			return;
		}
		if (expand) {
			X_expand(new TreePath(model.getRoot()), Integer.MAX_VALUE, model);
		} else {
			for (int row = getTree().getRowCount() - 1; row > 0; row--) {
				getTree().collapseRow(row);
			}
		}
	}

	private void X_expand(TreePath path, int depth, TreeModel model) {
		final Object node = path.getLastPathComponent();
		if (depth <= 0 || model.isLeaf(node)) {
			return;
		}
		getTree().expandPath(path);
		for (int i = 0; i < model.getChildCount(node); i++) {
			X_expand(path.pathByAddingChild(model.getChild(node, i)), depth - 1, model);
		}
	}

	public MessageModel getMessageModel() {
		return (MessageModel) getTreeTableModel();
	}

	public MessageFieldNode getNodeAtRow(int row) {
		if (row < 0) {
			return null;
		}
		return PATH_TO_MFN_FN.apply(getTree().getPathForRow(row));
	}

	public MessageFieldNode getSelectedNode() {
		return PATH_TO_MFN_FN.apply(getTree().getSelectionPath());
	}

	public MessageFieldNode[] getSelectedNodes() {
		final List<MessageFieldNode> nodes = new ArrayList<MessageFieldNode>();
		for (final int row : getSelectedRows()) {
			final MessageFieldNode node = getNodeAtRow(row);
			if (node != null) {
				nodes.add(node);
			}
		}
		return nodes.toArray(new MessageFieldNode[nodes.size()]);
	}

	/**
	 * Opens the node in its field editor window: for editing, or only for viewing when the tree
	 * does not edit.
	 */
	public void editNode(MessageFieldNode node) {
		getOpenNodeEditorActionHandler().open(node,
				m_edit ? MessageTreeFieldEditorFrame.Mode.EDIT_NODE : MessageTreeFieldEditorFrame.Mode.VIEW_NODE);
	}

	/**
	 * Sets the manager that opens this tree's field editor windows, in place of the default one.
	 */
	public void setOpenEditorManager(OpenNodeEditorManager manager) {
		m_openNodeEditorManager = manager;
	}

	/**
	 * Sets the handler whose popup menu the tree shows on its fields, in place of the default one.
	 */
	public void setActionHandler(SchemaActionHandler handler) {
		m_actionHandler = handler;
	}

	/**
	 * @return the handler of the tree's popup menu; by default one with the tree's schema popup
	 *         menu provider and settings
	 */
	public SchemaActionHandler getActionHandler() {
		if (m_actionHandler == null) {
			m_actionHandler = new SchemaActionHandler(m_schemaPopupMenuProvider, m_messageFieldNodeSettings, this);
		}
		return m_actionHandler;
	}

	public OpenNodeEditorManager getOpenNodeEditorActionHandler() {
		if (m_openNodeEditorManager == null) {
			m_openNodeEditorManager = new OpenNodeEditorManager(this);
		}
		return m_openNodeEditorManager;
	}

	/**
	 * Writes an editor's values to its node and tells the model and the post-edit processor.
	 *
	 * @return false when the editor refused its values; the node is then unchanged.
	 */
	public boolean commitEdit(FieldEditor<? extends MessageFieldNode> editor) {
		if (!editor.stopEditing()) {
			return false;
		}
		actionPerformed(new NodeActionEvent(editor.getMessageFieldNode(), new NodeAction(NodeActionType.EDIT), -1));
		return true;
	}

	/**
	 * Takes a node action on the node that is the event's source: EDIT, the node was edited, so
	 * the tree shows it again and the post-edit processor runs; DELETE removes the node.
	 */
	public void actionPerformed(NodeActionEvent event) {
		if (!(event.getSource() instanceof MessageFieldNode) || event.getAction() == null) {
			return;
		}
		final MessageFieldNode node = (MessageFieldNode) event.getSource();
		if (event.getAction().getType() == NodeActionType.EDIT) {
			getMessageModel().nodeUpdated(node);
			m_postEditProcessor.visit(this, node, m_tagDataStore);
		} else if (event.getAction().getType() == NodeActionType.DELETE) {
			removeNode(node);
		}
	}

	/**
	 * The expanded nodes and the selected one, one a line: "E " or "S " and then the node's
	 * internal path.
	 */
	public String serialiseInternalState() {
		final StringBuilder sb = new StringBuilder();
		for (int row = 0; row < getTree().getRowCount(); row++) {
			final TreePath path = getTree().getPathForRow(row);
			if (getTree().isExpanded(path)) {
				sb.append("E ").append(getInternalPath(path)).append('\n');
			}
		}
		final TreePath selected = getTree().getSelectionPath();
		if (selected != null) {
			sb.append("S ").append(getInternalPath(selected)).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Opens and selects again the nodes of a {@link #serialiseInternalState()} text that the
	 * message still has.
	 */
	public void restoreInternalState(String state) {
		if (state == null) {
			return;
		}
		for (final String line : state.split("\n")) {
			if (line.length() < 2) {
				continue;
			}
			final TreePath path = findPath(line.substring(2));
			if (path == null) {
				continue;
			}
			if (line.startsWith("E ")) {
				getTree().expandPath(path);
			} else if (line.startsWith("S ")) {
				X_select(path);
			}
		}
	}

	/**
	 * Sets the internal state, as {@link #serialiseInternalState()} gives it, that the tree takes
	 * again whenever its whole message is replaced; null keeps none.
	 */
	public void setRedirectState(String state) {
		m_redirectState = state;
	}

	/**
	 * Selects, and shows, the node at an internal path.
	 *
	 * @return false when the message has no such node
	 */
	public boolean selectInternalPath(String internalPath) {
		final TreePath path = findPath(internalPath);
		if (path == null) {
			return false;
		}
		X_select(path);
		return true;
	}

	private void X_select(TreePath path) {
		getTree().makeVisible(path);
		final int row = getTree().getRowForPath(path);
		if (row >= 0) {
			setRowSelectionInterval(row, row);
			scrollRectToVisible(getCellRect(row, 0, true));
		}
	}

	/**
	 * @return the {@link MessageFieldNodePath} of the node at the end of a tree path
	 */
	public static String getInternalPath(TreePath path) {
		return MessageFieldNodePath.getDisplayPath((MessageFieldNode) path.getLastPathComponent());
	}

	/**
	 * @return the tree path of the node at a {@link MessageFieldNodePath}, or null
	 */
	public TreePath findPath(String internalPath) {
		final MessageFieldNode root = getMessageModel().getRoot();
		final MessageFieldNode node = MessageFieldNodePath.getFromDisplayPath(root, internalPath);
		return node == null ? null : new TreePath(getMessageModel().getPathToRoot(node));
	}

	/**
	 * Removes a node from the message; the root stays.
	 */
	public void removeNode(MessageFieldNode node) {
		if (node != null && node != getMessageModel().getRoot() && node.getParent() != null) {
			getMessageModel().removeNodeFromParent(node);
		}
	}

	/**
	 * Deletes a node from the message, as the DELETE action does.
	 */
	protected void deleteNode(MessageFieldNode node) {
		removeNode(node);
	}

	/**
	 * Whether nodes of this tree may be deleted: only where the tree edits.
	 */
	protected boolean canDelete() {
		return m_edit;
	}

	/**
	 * Whether the contents of nodes of this tree may be cleared: only where the tree edits.
	 */
	protected boolean canClear() {
		return m_edit;
	}

	/**
	 * Shows only the given columns, in that order.
	 */
	public void setVisibleColumns(MessageModelColumns[] columns) {
		final List<TableColumn> existing = new ArrayList<TableColumn>();
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			existing.add(getColumnModel().getColumn(i));
		}
		for (final TableColumn c : existing) {
			getColumnModel().removeColumn(c);
		}
		for (final MessageModelColumns column : columns) {
			final int index = getMessageModel().indexOfColumn(column);
			if (index >= 0) {
				final TableColumn c = new TableColumn(index);
				c.setHeaderValue(column.toString());
				addColumn(c);
			}
		}
	}

	/**
	 * Whether a double-click opens the field editor.
	 */
	public void setEdit(boolean edit) {
		m_edit = edit;
	}

	public boolean isEdit() {
		return m_edit;
	}

	/**
	 * Whether values may be typed into the tree's cells; the tree column stays usable for
	 * expanding.
	 */
	public void setAllowTreeValueEditing(boolean allow) {
		m_allowTreeValueEditing = allow;
	}

	public boolean isAllowTreeValueEditing() {
		return m_allowTreeValueEditing;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (!m_allowTreeValueEditing && getColumnClass(column) != com.talnoro.utils.genericGUI.jtreetable.TreeTableModel.class) {
			return false;
		}
		return super.isCellEditable(row, column);
	}

	public void setRenderMode(MessageTreeValidateRenderer.RenderMode renderMode) {
		m_renderer.setRenderMode(renderMode);
		repaint();
	}

	public MessageTreeValidateRenderer.RenderMode getRenderMode() {
		return m_renderer.getRenderMode();
	}

	public void setDefaultVisibleCategory(FieldActionCategory category) {
		m_defaultVisibleCategory = category;
	}

	public FieldActionCategory getDefaultVisibleCategory() {
		return m_defaultVisibleCategory;
	}

	public FieldEditorProvider getFieldEditorProvider() {
		return m_fieldEditorProvider;
	}

	public PostEditProcessor getPostEditProcessor() {
		return m_postEditProcessor;
	}

	public ObservableMap getContextInfo() {
		return m_contextInfo;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public SchemaPopupMenuProvider getSchemaPopupMenuProvider() {
		return m_schemaPopupMenuProvider;
	}

	public QuickTagAction getQuickTagProvider() {
		return m_quickTagProvider;
	}

	public MessageFieldNodeStateMediator getNodeStateMediator() {
		return m_nodeStateMediator;
	}

	public MessageFieldNodeSettings getMessageFieldNodeSettings() {
		return m_messageFieldNodeSettings;
	}

	public MessageExpansionLevel getMessageExpansionLevel() {
		return m_messageExpansionLevel;
	}
}
