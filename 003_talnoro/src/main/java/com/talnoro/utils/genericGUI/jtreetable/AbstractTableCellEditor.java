package com.talnoro.utils.genericGUI.jtreetable;

import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor that any click starts and that holds the value being edited. A subclass
 * gives the editing component.
 */
public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private Object m_value;

	public Object getCellEditorValue() {
		return m_value;
	}

	public void setCellEditorValue(Object value) {
		m_value = value;
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		return true;
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		return false;
	}
}
