package com.talnoro.a3.a3GUI;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;

/**
 * Quick tagging: a field gets a new tag, named after it, and an action that uses the tag. The
 * primary action (a field's value or its check, a message's tag action) or a filter action reads
 * the tag; a store action writes the field's value into it. Subclasses name the primary actions.
 */
public abstract class AbstractQuickTagAction implements QuickTagAction {

	private final TagDataStore m_tagDataStore;
	private final Component m_parent;
	private int m_contents = 1;

	protected AbstractQuickTagAction(TagDataStore tagDataStore, Component parent) {
		m_tagDataStore = tagDataStore;
		m_parent = parent;
	}

	public void setQuickTagActionContents(int contents) {
		m_contents = contents;
	}

	public int getQuickTagActionContents() {
		return m_contents;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	/**
	 * Replaces the field's primary action by one that reads a new tag.
	 *
	 * @param askName for a single field, the user may change the tag's name
	 * @param prefixParent the tag's name starts with the parent's name
	 * @return the tag's name, or null when the user cancelled
	 */
	protected String quickTagPrimaryAction(MessageFieldNode node, boolean askName, boolean prefixParent) {
		final boolean message = node.getChildCount() > 0 || node.isMessage();
		final String tag = X_createTag(node, askName, prefixParent);
		if (tag != null) {
			final TagExpressionAction action = message ? getPrimaryMessageTagAction() : getPrimaryFieldAction();
			action.setExpression(TagUtils.asTagReference(tag));
			X_replace(X_group(node), action, message ? getPrimaryMessageTagType() : getPrimaryFieldType());
		}
		return tag;
	}

	/**
	 * Replaces the field's filter action of the primary kind by one that reads a new tag.
	 */
	protected String quickTagFilterAction(MessageFieldNode node, boolean askName, boolean prefixParent) {
		final String tag = X_createTag(node, askName, prefixParent);
		if (tag != null) {
			final TagExpressionAction action = getPrimaryFieldAction();
			action.setExpression(TagUtils.asTagReference(tag));
			FieldActionGroup group = node.getFilterActionGroup();
			if (group == null) {
				group = new FieldActionGroup();
				node.setFilterActionGroup(group);
			}
			X_replace(group, action, getPrimaryFieldType());
		}
		return tag;
	}

	/**
	 * Adds a store action that writes the field's value into a new tag.
	 */
	protected String quickTagStoreAction(MessageFieldNode node, boolean prefixParent) {
		final String tag = X_createTag(node, false, prefixParent);
		if (tag != null) {
			final CopyStoreAction store = new CopyStoreAction();
			store.setTagName(tag);
			X_group(node).add(store);
		}
		return tag;
	}

	private FieldActionGroup X_group(MessageFieldNode node) {
		FieldActionGroup group = node.getFieldActionGroup();
		if (group == null) {
			group = new FieldActionGroup();
			node.setFieldActionGroup(group);
		}
		return group;
	}

	private static void X_replace(FieldActionGroup group, FieldAction action, int actionType) {
		for (final FieldAction existing : group.asList()) {
			if (existing.getOuterType() == action.getOuterType() && existing.getActionType() == actionType) {
				group.replace(existing, action);
				return;
			}
		}
		group.add(action);
	}

	private String X_createTag(MessageFieldNode node, boolean askName, boolean prefixParent) {
		String name = node.getName();
		if (prefixParent && node.getParent() != null && StringUtils.isNotBlank(node.getParent().getName())) {
			name = node.getParent().getName() + "_" + name;
		}
		if (askName) {
			name = (String) JOptionPane.showInputDialog(m_parent, null, null, JOptionPane.QUESTION_MESSAGE, null, null, name);
			if (StringUtils.isBlank(name)) {
				return null;
			}
		}
		final String value = node.getChildCount() == 0 ? node.getExpression() : null;
		return m_tagDataStore.newUniqueValue(name, null, value == null ? "" : value);
	}

	protected abstract TagExpressionAction getPrimaryFieldAction();

	protected abstract String getPrimaryFieldName();

	protected abstract int getPrimaryFieldType();

	protected abstract TagExpressionAction getPrimaryMessageTagAction();

	protected abstract String getPrimaryMessageTagName();

	protected abstract int getPrimaryMessageTagType();
}
