/*
 * Adapts a GHTextComponent into a table cell editor: it loads the cell value as text, shows the
 * wrapper's component and returns the edited text as the new value.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.utils.genericGUI.GHTextComponent;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** Edits a table cell's text in a tag-aware text component. */
public class TagAwareCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final GHTextComponent m_text;

	public TagAwareCellEditor(final GHTextComponent text) {
		m_text = text;
		// Enter in a single-line field fires its action, which commits the edit.
		if (m_text.getTextComponent() instanceof javax.swing.JTextField) {
			((javax.swing.JTextField) m_text.getTextComponent()).addActionListener(e -> stopCellEditing());
		}
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
		m_text.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
		return m_text.asComponent();
	}

	@Override
	public Object getCellEditorValue() {
		return m_text.getText();
	}

	@Override
	public boolean isCellEditable(final EventObject e) {
		// A mouse needs a double-click to start editing; keyboard starts and a null event, as from
		// JTable.editCellAt(row, column), edit at once.
		return !(e instanceof java.awt.event.MouseEvent) || ((java.awt.event.MouseEvent) e).getClickCount() >= 2;
	}
}
