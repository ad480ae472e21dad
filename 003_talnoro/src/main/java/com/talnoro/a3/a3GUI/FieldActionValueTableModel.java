package com.talnoro.a3.a3GUI;

import javax.swing.table.AbstractTableModel;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.tags.TagDataStore;

/**
 * The field actions of the node being edited, one a row: whether the action is on, its name and
 * its value. Edits change the actions of a copy of the node's group, which
 * {@link #getFieldActionGroup()} gives for the caller to put back on the node.
 */
public class FieldActionValueTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "", "Action", "Value" };
	private static final String[] DESCRIPTIONS = { "Whether the action is on", "The kind of action", "The value the action uses" };

	private final TagDataStore m_tagDataStore;
	private MessageFieldNode m_editingNode;
	private FieldActionGroup m_group = new FieldActionGroup();

	public FieldActionValueTableModel(TagDataStore tagDataStore) {
		m_tagDataStore = tagDataStore;
	}

	/**
	 * Shows the field actions of the node; null shows none.
	 */
	public void setEditingNode(MessageFieldNode node) {
		m_editingNode = node;
		m_group = node == null || node.getFieldActionGroup() == null ? new FieldActionGroup() : node.getFieldActionGroup().cloneActionGroup();
		fireTableDataChanged();
	}

	public MessageFieldNode getEditingNode() {
		return m_editingNode;
	}

	public FieldActionGroup getFieldActionGroup() {
		return m_group;
	}

	public TagDataStore getTagDataStore() {
		return m_tagDataStore;
	}

	public String getColumnDescription(int column) {
		return DESCRIPTIONS[column];
	}

	public int getRowCount() {
		return m_group.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? Boolean.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		final FieldAction action = m_group.get(row);
		switch (column) {
		case 0:
			return Boolean.valueOf(action.isEnabled());
		case 1:
			return action.getActionName();
		default:
			return action instanceof EditableFieldAction ? ((EditableFieldAction) action).getValue() : null;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0 || column == 2 && m_group.get(row) instanceof EditableFieldAction;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		final FieldAction action = m_group.get(row);
		if (column == 0) {
			action.setEnabled(Boolean.TRUE.equals(value));
		} else if (column == 2 && action instanceof EditableFieldAction) {
			((EditableFieldAction) action).setValue(value == null ? null : value.toString());
		} else {
			return;
		}
		fireTableCellUpdated(row, column);
	}
}
