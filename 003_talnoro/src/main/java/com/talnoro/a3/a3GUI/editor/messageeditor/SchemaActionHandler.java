package com.talnoro.a3.a3GUI.editor.messageeditor;

import javax.swing.JPopupMenu;
import javax.swing.JTree;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionListener;
import com.talnoro.schema.gui.NodeActionMenu;

/**
 * The popup menu of a message tree's field: the node actions that the field supports, enabled
 * through the handler's {@link NodeActionGroup}, and the schema entries of the tree's
 * {@link SchemaPopupMenuProvider}. The menu is a {@link NodeActionMenu} that
 * {@link #createEditMenu(MessageFieldNode)} makes; the action the user chooses there comes back to
 * {@link #actionPerformed(NodeActionEvent)}, which hands it to the listener of the popup.
 */
public class SchemaActionHandler implements NodeActionListener {

	private final SchemaPopupMenuProvider m_provider;
	private final MessageFieldNodeSettings m_messageFieldNodeSettings;
	private final MessageTree m_messageTree;
	private NodeActionGroup m_group;
	private NodeActionListener m_listener;
	private boolean m_edit = true;
	private JTree m_tree;

	public SchemaActionHandler(SchemaPopupMenuProvider provider, MessageFieldNodeSettings messageFieldNodeSettings, MessageTree messageTree) {
		m_provider = provider == null ? SchemaPopupMenuProvider.NONE : provider;
		m_messageFieldNodeSettings = messageFieldNodeSettings;
		m_messageTree = messageTree;
		m_listener = messageTree;
	}

	public SchemaPopupMenuProvider getSchemaPopupMenuProvider() {
		return m_provider;
	}

	public MessageFieldNodeSettings getMessageFieldNodeSettings() {
		return m_messageFieldNodeSettings;
	}

	public MessageTree getMessageTree() {
		return m_messageTree;
	}

	/**
	 * @return the tree that the last popup was opened on
	 */
	public JTree getTree() {
		return m_tree == null && m_messageTree != null ? m_messageTree.getTree() : m_tree;
	}

	/**
	 * @return whether the last popup was opened for editing; otherwise only viewing entries apply
	 */
	public boolean isEdit() {
		return m_edit;
	}

	/**
	 * @return the node actions of the menus, one of each type; made on first use
	 */
	public NodeActionGroup getNodeActionGroup() {
		if (m_group == null) {
			m_group = new NodeActionGroup();
		}
		return m_group;
	}

	/**
	 * @return the menu of the node's actions
	 */
	protected NodeActionMenu createEditMenu(MessageFieldNode node) {
		return new NodeActionMenu(this, node);
	}

	/**
	 * Enables the node actions that the node supports and gives the popup of its menu.
	 *
	 * @param listener receives the action that the user chooses
	 */
	public JPopupMenu getPopupMenu(MessageTree messageTree, MessageFieldNode node, boolean edit, NodeActionListener listener, JTree tree) {
		m_edit = edit;
		m_listener = listener;
		m_tree = tree;
		getNodeActionGroup().processActions(node);
		return createEditMenu(node).getPopupMenu();
	}

	/**
	 * Hands a chosen node action to the popup's listener.
	 */
	public void actionPerformed(NodeActionEvent event) {
		if (m_listener != null) {
			m_listener.actionPerformed(event);
		}
	}
}
