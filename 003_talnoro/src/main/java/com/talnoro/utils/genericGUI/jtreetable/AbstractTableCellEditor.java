package com.talnoro.utils.genericGUI.jtreetable;

import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor that any click starts, that stops and cancels at once, and whose value
 * the subclass gives. A subclass gives the editing component.
 */
public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	public Object getCellEditorValue() {
		return null;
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
