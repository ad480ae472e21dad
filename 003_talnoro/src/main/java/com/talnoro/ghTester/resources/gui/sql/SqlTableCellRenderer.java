/*
 * Renders SQL table cells and greys out any unselected cell that has no enabled field action of
 * the type chosen by the editor preferences, either on the cell itself or on its column. With the
 * ALL preference, or on a selected cell, the standard rendering is kept.
 */
package com.talnoro.ghTester.resources.gui.sql;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.ghTester.resources.sql.TableCell;
import com.talnoro.ghTester.resources.sql.TableColumn;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class SqlTableCellRenderer extends DefaultTableCellRenderer
{
	private final SQLSelectTable.SQLSelectEditorPrefs m_editorPrefs;
	private final SQLSelectTableModel m_model;

	public SqlTableCellRenderer(SQLSelectTable.SQLSelectEditorPrefs editorPref, SQLSelectTableModel model) {
		this.m_editorPrefs = editorPref;
		this.m_model = model;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (value instanceof TableCell && isSelected == false && this.m_editorPrefs != SQLSelectTable.SQLSelectEditorPrefs.ALL) {
			boolean cellHasEnabledAction = X_hasEnabledAction(((TableCell) value).getCellValidationNode());
			boolean columnHasEnabledAction = false;

			TableColumn parentColumn = this.m_model.getModel().getColumn(column);
			if (parentColumn != null) {
				columnHasEnabledAction = X_hasEnabledAction(parentColumn.getColumnValidationNode());
			}

			// A cell stays normal if either the cell or its column has an enabled action; colours
			// are set again on each call because the single renderer component is reused for every
			// cell.
			if (cellHasEnabledAction == false && columnHasEnabledAction == false) {
				X_applyGreyCellColour(table);
			} else {
				X_applyDefaultCellColour(table);
			}
		}

		return this;
	}

	private void X_applyDefaultCellColour(JTable table) {
		setForeground(table.getForeground());
		setBackground(table.getBackground());
	}
	private void X_applyGreyCellColour(JTable table) {
		// Grey look: text drawn in the table's background colour over a darker shade of that same
		// colour.
		setForeground(table.getBackground());
		setBackground(table.getBackground().darker());
	}
	
	/**
	 * Returns true at the first enabled action of the preferred type; a node with no such actions
	 * yields false.
	 */
	private boolean X_hasEnabledAction(final MessageFieldNode node) {
		Iterator<?> iterator = node.getFieldActionGroup().getActionsOfType(this.m_editorPrefs.getFieldActionType()).iterator();
		while (iterator.hasNext()) {
			FieldAction fa = (FieldAction) iterator.next();
			if (fa.isEnabled()) return true;
		}
		return false;
	}
}
