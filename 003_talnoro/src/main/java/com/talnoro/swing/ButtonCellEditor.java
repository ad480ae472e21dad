package com.talnoro.swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A table cell editor that shows the value with a "..." button; the button launches the
 * subclass's own editor (a dialog) and editing stops once it returns.
 */
public abstract class ButtonCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	protected final JButton button = new JButton("..."); //$NON-NLS-1$
	private final JLabel m_label = new JLabel();
	private final JPanel m_panel = new JPanel(new BorderLayout());

	protected ButtonCellEditor() {
		m_panel.add(m_label, BorderLayout.CENTER);
		m_panel.add(button, BorderLayout.EAST);
		button.addActionListener(e -> {
			launch();
			stopCellEditing();
		});
	}

	/** Opens the editor of the value; it keeps the chosen value for getCellEditorValue. */
	protected abstract void launch();

	/** Takes the value of the cell as editing starts. */
	protected abstract void setCellEditorValue(Object value);

	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
		setCellEditorValue(value);
		m_label.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
		m_panel.setBackground(table.getSelectionBackground());
		return m_panel;
	}
}
