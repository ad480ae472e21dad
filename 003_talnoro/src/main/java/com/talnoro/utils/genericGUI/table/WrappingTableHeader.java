package com.talnoro.utils.genericGUI.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A header renderer that wraps long column names over several lines instead of cutting them.
 */
public class WrappingTableHeader implements TableCellRenderer {

	private TableCellRenderer m_delegate;

	/**
	 * Makes this the table's header renderer, wrapping the one it had.
	 */
	public void addToTable(JTable table) {
		m_delegate = table.getTableHeader().getDefaultRenderer();
		table.getTableHeader().setDefaultRenderer(this);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = m_delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (c instanceof JLabel && value != null) {
			JLabel l = (JLabel) c;
			String text = com.talnoro.utils.genericGUI.GeneralGUIUtils.escapeHTMLChars(String.valueOf(value));
			l.setText("<html><center>" + text + "</center></html>");
			l.setHorizontalAlignment(SwingConstants.CENTER);
			l.setVerticalAlignment(SwingConstants.BOTTOM);
		}
		return c;
	}
}
