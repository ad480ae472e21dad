package com.talnoro.fieldactions.gui;

import com.talnoro.a3.a3GUI.FieldActionValueTableModel;
import com.talnoro.utils.ObservableMap;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The table of a node's field actions. A cell takes the editor that the delegate gives for it
 * (the table's default where it gives none); a double click on a row opens the action's editor
 * through the owning component.
 */
public class FieldActionGroupTable extends JTable {

	private static final long serialVersionUID = 1L;

	private final DelegateCellEditor m_delegateCellEditor;

	public FieldActionGroupTable(final FieldActionValueTableModel model, final NodeReferenceComponent owner, final ObservableMap contextInfo,
			final DelegateCellEditor delegateCellEditor) {
		super(model);
		m_delegateCellEditor = delegateCellEditor;
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				final int row = rowAtPoint(e.getPoint());
				if (e.getClickCount() == 2 && row >= 0 && owner != null) {
					owner.openActionEditor(model.getFieldActionGroup().get(convertRowIndexToModel(row)));
				}
			}
		});
	}

	@Override
	public TableCellEditor getCellEditor(final int row, final int column) {
		final TableCellEditor editor = m_delegateCellEditor == null ? null
				: m_delegateCellEditor.getCellEditor(convertRowIndexToModel(row), convertColumnIndexToModel(column));
		return editor != null ? editor : super.getCellEditor(row, column);
	}
}
