package com.talnoro.a3.a3GUI.editor.messageeditor;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;

/**
 * A menu that turns the field actions of the selected fields on or off, a category at a time;
 * each field changed is handed to the callback.
 */
public class FieldActionMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	private final MessageFieldNode[] m_nodes;
	private final Consumer<MessageFieldNode> m_changed;

	private FieldActionMenu(MessageFieldNode[] nodes, Consumer<MessageFieldNode> changed, FieldActionCategory... categories) {
		super("Field Actions");
		m_nodes = nodes.clone();
		m_changed = changed;
		for (final FieldActionCategory category : categories) {
			add(new Toggle(category, true));
			add(new Toggle(category, false));
		}
		setEnabled(nodes.length > 0);
	}

	/** For the check, filter and store actions. */
	public static FieldActionMenu create(MessageFieldNode[] nodes, Consumer<MessageFieldNode> changed) {
		return new FieldActionMenu(nodes, changed, FieldActionCategory.VALIDATE, FieldActionCategory.FILTER, FieldActionCategory.STORE);
	}

	/** For the check and store actions only. */
	public static FieldActionMenu createWithoutFilterActions(MessageFieldNode[] nodes, Consumer<MessageFieldNode> changed) {
		return new FieldActionMenu(nodes, changed, FieldActionCategory.VALIDATE, FieldActionCategory.STORE);
	}

	/**
	 * Turns the category's actions of each field on or off.
	 *
	 * @return the number of fields changed
	 */
	public int setActionsEnabled(FieldActionCategory category, boolean enabled) {
		int changed = 0;
		for (final MessageFieldNode node : m_nodes) {
			final FieldActionGroup group = category == FieldActionCategory.FILTER ? node.getFilterActionGroup() : node.getFieldActionGroup();
			boolean nodeChanged = false;
			if (group != null) {
				for (final FieldAction action : group) {
					final boolean inCategory = category == FieldActionCategory.FILTER || action.getOuterType() == category.getOuterType();
					if (inCategory && action.isEnabled() != enabled) {
						action.setEnabled(enabled);
						nodeChanged = true;
					}
				}
			}
			if (nodeChanged) {
				changed++;
				if (m_changed != null) {
					m_changed.accept(node);
				}
			}
		}
		return changed;
	}

	private final class Toggle extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final FieldActionCategory m_category;
		private final boolean m_enable;

		Toggle(FieldActionCategory category, boolean enable) {
			super((enable ? "Enable " : "Disable ") + category.name().toLowerCase() + " actions");
			m_category = category;
			m_enable = enable;
		}

		public void actionPerformed(ActionEvent e) {
			setActionsEnabled(m_category, m_enable);
		}
	}
}
