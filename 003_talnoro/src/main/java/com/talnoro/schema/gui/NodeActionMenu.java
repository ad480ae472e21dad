package com.talnoro.schema.gui;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.FieldActionMenu;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageFieldNodeFieldLauncherProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaActionHandler;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.FieldSchemaWizardAction;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionType;
import com.talnoro.rule.gui.SchemaRuleCachePanel;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.treemodel.fieldLauncher.FieldLauncher;
import com.talnoro.treemodel.fieldLauncher.FieldLauncherValueProvider;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;

/**
 * The menu of a message tree's field: its node actions, enabled as the handler's group says, in
 * sections (edit, add, transfer, schema, expand) that a subclass may change one by one; the edit
 * section ends with the field's contents menu (the schema wizard, the field actions and launchers); the
 * section of the schema adds the schema's children and types and the field's rule, and the entries
 * of the tree's schema popup provider. The menu is built when its popup is first asked for. A
 * chosen node action goes to the handler with the field as the event's source.
 */
public class NodeActionMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	private final SchemaActionHandler m_handler;
	private final MessageFieldNode m_node;
	private boolean m_built;

	public NodeActionMenu(final SchemaActionHandler handler, final MessageFieldNode node) {
		m_handler = handler;
		m_node = node;
	}

	@Override
	public JPopupMenu getPopupMenu() {
		if (!m_built) {
			m_built = true;
			buildMenu(m_handler.getNodeActionGroup(), m_node);
		}
		return super.getPopupMenu();
	}

	public MessageTree getMessageTree() {
		return m_handler.getMessageTree();
	}

	/** @return the tree that the menu was opened on */
	public JTree getTree() {
		return m_handler.getTree();
	}

	/** @return the component that the menu's dialogs are shown over */
	protected Component getParentComponent() {
		return getTree();
	}

	protected void buildMenu(final NodeActionGroup actions, final MessageFieldNode target) {
		buildEditOptions(actions, target);
		buildAddOptions(actions, target);
		buildTransferOptions(actions, target);
		if (m_handler.isEdit()) {
			buildSchemaActions(actions, target);
		}
		if (target.getChildCount() > 0) {
			addSeparator();
			buildExpandOptions(actions);
		}
	}

	protected void buildEditOptions(final NodeActionGroup actions, final MessageFieldNode target) {
		addNodeAction(actions.getAction(NodeActionType.EDIT));
		addNodeAction(actions.getAction(NodeActionType.QUICK_TAG));
		addNodeAction(actions.getAction(NodeActionType.CLEAR_CONTENTS));
		addNodeAction(actions.getAction(NodeActionType.DELETE));
		addNodeAction(actions.getAction(NodeActionType.MOVE_UP));
		addNodeAction(actions.getAction(NodeActionType.MOVE_DOWN));
		final JMenu contents = new JMenu("Contents");
		final AbstractAction schemaWizard = m_handler.isEdit() ? getSchemaWizardMenuItem(target) : null;
		if (schemaWizard != null) {
			contents.add(schemaWizard);
		}
		buildFieldActionEditOptions(contents);
		if (contents.getMenuComponentCount() > 0) {
			add(contents);
		}
		addSeparator();
	}

	/** @return the entry of the contents menu that runs the schema wizard on the field, or null for none */
	protected AbstractAction getSchemaWizardMenuItem(final MessageFieldNode mfn) {
		return new FieldSchemaWizardAction(getMessageTree(), mfn, m_handler.getSchemaPopupMenuProvider());
	}

	/**
	 * Adds the field's actions to the contents menu, a change being reported to the tree's model, and
	 * for a field that is no message its launch and edit menus.
	 */
	protected void buildFieldActionEditOptions(final JMenu contentsMenu) {
		contentsMenu.add(FieldActionMenu.create(new MessageFieldNode[] { m_node }, node -> getMessageTree().getMessageModel().nodeUpdated(node)));
		if (!m_node.isMessage()) {
			final List<FieldLauncherValueProvider> launchers = List.of(new MessageFieldNodeFieldLauncherProvider(m_node, getTree()));
			contentsMenu.add(FieldLauncher.getLaunchMenu(launchers, getParentComponent()));
			contentsMenu.add(FieldLauncher.getEditMenu(launchers, getParentComponent()));
		}
	}

	protected void buildAddOptions(final NodeActionGroup actions, final MessageFieldNode target) {
		addNodeAction(actions.getAction(NodeActionType.ADD_CHILD));
		addNodeAction(actions.getAction(NodeActionType.ADD_SIBLING));
		addNodeAction(actions.getAction(NodeActionType.INSERT_SIBLING));
		addSeparator();
	}

	protected void buildTransferOptions(final NodeActionGroup actions, final MessageFieldNode target) {
		addNodeAction(actions.getAction(NodeActionType.COPY));
		addNodeAction(actions.getAction(NodeActionType.PASTE));
		addNodeAction(actions.getAction(NodeActionType.IMPORT_XML));
	}

	protected void buildExpandOptions(final NodeActionGroup actions) {
		addNodeAction(actions.getAction(NodeActionType.EXPAND_ALL));
		addNodeAction(actions.getAction(NodeActionType.COLLAPSE_ALL));
	}

	/** The schema section: children and types from the field's schema, its rule, and the provider's entries. */
	protected void buildSchemaActions(final NodeActionGroup actions, final MessageFieldNode node) {
		addSeparator();
		final boolean querySchema = node.getSchemaName() != null && StaticSchemaProvider.getSchemaProvider().getSchema(node.getSchemaName()) != null;
		add(buildSchemaAddChildMenu(node, querySchema));
		add(buildSchemaSelectTypeMenu(node, querySchema));
		add(buildSchemaRuleCacheMenu());
		final SchemaPopupMenuProvider provider = m_handler.getSchemaPopupMenuProvider();
		provider.buildApplySchemaPreviewMenu(this, m_handler.getTree(), getMessageTree(), node);
		provider.addAdditionalMenuItems(this, m_handler.getTree(), getMessageTree(), node);
	}

	/**
	 * @return the menu of the children that the field's schema allows it; choosing one asks for a
	 *         child from the schema with the child's index as the event's ID
	 */
	protected JMenuItem buildSchemaAddChildMenu(final MessageFieldNode node, final boolean querySchema) {
		final NodeAction action = m_handler.getNodeActionGroup().getAction(NodeActionType.SELECT_SCHEMA_CHILD);
		final JMenu menu = new JMenu(action.getName());
		menu.setIcon(action.getType().getIcon());
		final AssocDef ad = node.getAssocDef();
		final Definition definition = ad == null ? null : ad.getReferencedDefinition();
		if (querySchema && definition != null) {
			int index = 0;
			for (final AssocDef child : definition.getChildrenRO()) {
				final int id = index++;
				final JMenuItem item = new JMenuItem(child.getName());
				item.addActionListener(e -> m_handler.actionPerformed(new NodeActionEvent(node, action, id)));
				menu.add(item);
			}
		}
		menu.setEnabled(action.isEnabled() && menu.getItemCount() > 0);
		return menu;
	}

	/** @return the entry that asks for the field's type to be chosen from its schema */
	protected JMenuItem buildSchemaSelectTypeMenu(final MessageFieldNode node, final boolean querySchema) {
		final NodeAction action = m_handler.getNodeActionGroup().getAction(NodeActionType.SELECT_TYPE);
		final JMenuItem item = new JMenuItem(action.getName(), action.getType().getIcon());
		item.setEnabled(querySchema && action.isEnabled());
		item.addActionListener(e -> m_handler.actionPerformed(new NodeActionEvent(node, action, ActionEvent.ACTION_PERFORMED)));
		return item;
	}

	/** @return the entry that shows the rule that the rule cache holds for the field's place */
	protected JMenuItem buildSchemaRuleCacheMenu() {
		final JMenuItem item = new JMenuItem("Rule Cache...");
		item.addActionListener(e -> {
			final SchemaRuleCachePanel panel = new SchemaRuleCachePanel(null, null, null, null);
			panel.showRuleOf(m_node);
			GHGenericDialog.createDialog(m_handler.getTree(), panel, item.getText(), null, GHGenericDialog.CLOSE_ONLY).setVisible(true);
		});
		return item;
	}

	/** Adds the action, as its type names and shows it, enabled as the action is. */
	protected void addNodeAction(final NodeAction action) {
		if (action == null) {
			return;
		}
		final JMenuItem item = new JMenuItem(action.getName(), action.getType().getIcon());
		item.setEnabled(action.isEnabled());
		item.addActionListener(e -> m_handler.actionPerformed(new NodeActionEvent(m_node, action, ActionEvent.ACTION_PERFORMED)));
		add(item);
	}
}
