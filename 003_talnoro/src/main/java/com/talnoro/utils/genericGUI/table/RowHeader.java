package com.talnoro.utils.genericGUI.table;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A narrow column at the left of a table's scroll pane, one cell for each row of the table,
 * showing a value per row (an icon, a tick box or text). It shares the table's row selection and
 * row height, and follows the rows of its model.
 */
public class RowHeader extends JTable {

	private static final long serialVersionUID = 1L;

	/** Gives the value shown beside a view row of the table. */
	public interface RowHeaderValueProvider {
		/** Numbers the rows from 1. */
		RowHeaderValueProvider ROW_NUMBER = row -> Integer.valueOf(row + 1);

		/** @return an Icon, a Boolean (shown as a tick box), or any value shown as text. */
		Object getRowHeaderValue(int row);
	}

	private final JTable m_table;
	private final RowHeaderValueProvider m_provider;

	private RowHeader(JTable table, RowHeaderValueProvider provider) {
		m_table = table;
		m_provider = provider;
		setModel(new HeaderModel());
		setSelectionModel(table.getSelectionModel());
		setRowHeight(table.getRowHeight());
		setFocusable(false);
		setShowGrid(false);
		setAutoCreateColumnsFromModel(false);
		setDefaultRenderer(Object.class, new HeaderRenderer());
		getColumnModel().getColumn(0).setCellRenderer(new HeaderRenderer());
		table.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				((AbstractTableModel) getModel()).fireTableDataChanged();
			}
		});
		table.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("rowHeight".equals(evt.getPropertyName())) {
					setRowHeight(m_table.getRowHeight());
				} else if ("model".equals(evt.getPropertyName())) {
					m_table.getModel().addTableModelListener(new TableModelListener() {
						public void tableChanged(TableModelEvent e) {
							((AbstractTableModel) getModel()).fireTableDataChanged();
						}
					});
					((AbstractTableModel) getModel()).fireTableDataChanged();
				}
			}
		});
	}

	/**
	 * @param width the header's width in pixels.
	 */
	public static RowHeader install(JTable table, RowHeaderValueProvider provider, JScrollPane scrollPane, int width) {
		RowHeader header = new RowHeader(table, provider);
		header.setPreferredScrollableViewportSize(new Dimension(width, 0));
		header.getColumnModel().getColumn(0).setPreferredWidth(width);
		scrollPane.setRowHeaderView(header);
		return header;
	}

	/**
	 * @param corner shown above the header, in the scroll pane's top-left corner; the header is as wide.
	 */
	public static RowHeader install(JTable table, RowHeaderValueProvider provider, JScrollPane scrollPane, JComponent corner) {
		RowHeader header = install(table, provider, scrollPane, corner.getPreferredSize().width);
		scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, corner);
		return header;
	}

	/**
	 * Repaints the values of the rows from first to last.
	 */
	public void valuesUpdated(int first, int last) {
		((AbstractTableModel) getModel()).fireTableRowsUpdated(first, last);
	}

	private class HeaderModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return m_table.getRowCount();
		}

		public int getColumnCount() {
			return 1;
		}

		public Object getValueAt(int row, int column) {
			return m_provider.getRowHeaderValue(row);
		}
	}

	private static class HeaderRenderer implements TableCellRenderer {
		private final JLabel m_label = new JLabel();
		private final JCheckBox m_checkBox = new JCheckBox();

		HeaderRenderer() {
			m_label.setHorizontalAlignment(SwingConstants.CENTER);
			m_label.setOpaque(true);
			m_checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			java.awt.Color bg = UIManager.getColor("TableHeader.background");
			if (value instanceof Boolean) {
				m_checkBox.setSelected((Boolean) value);
				m_checkBox.setBackground(bg);
				return m_checkBox;
			}
			m_label.setBackground(bg);
			m_label.setIcon(value instanceof Icon ? (Icon) value : null);
			m_label.setText(value == null || value instanceof Icon ? null : String.valueOf(value));
			return m_label;
		}
	}
}
