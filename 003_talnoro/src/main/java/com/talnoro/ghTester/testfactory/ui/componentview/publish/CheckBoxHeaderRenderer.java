package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a column's header as a check box that shows the column's header value (true when every
 * row is selected). A click on the header of an enabled table turns the box over and tells the
 * listener, which selects or deselects every row.
 */
public class CheckBoxHeaderRenderer implements TableCellRenderer {

	private final JCheckBox m_checkBox = new JCheckBox();
	private final ItemListener m_listener;
	private JTableHeader m_header;
	private int m_column = -1;

	public CheckBoxHeaderRenderer(final ItemListener listener) {
		m_listener = listener;
		m_checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		m_checkBox.setBorderPainted(true);
		m_checkBox.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column) {
		if (table != null && table.getTableHeader() != m_header) {
			listenTo(table.getTableHeader(), table);
		}
		m_column = column;
		m_checkBox.setSelected(Boolean.TRUE.equals(value));
		return m_checkBox;
	}

	private void listenTo(final JTableHeader header, final JTable table) {
		m_header = header;
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				final int column = header.columnAtPoint(e.getPoint());
				if (!table.isEnabled() || column < 0 || column != m_column) {
					return;
				}
				final boolean selected = !Boolean.TRUE.equals(header.getColumnModel().getColumn(column).getHeaderValue());
				m_listener.itemStateChanged(new ItemEvent(m_checkBox, ItemEvent.ITEM_STATE_CHANGED, m_checkBox,
						selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
				header.repaint();
			}
		});
	}
}
