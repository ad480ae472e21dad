/*
 * Shows one result set of a recorded JDBC event as a read-only table. Entries that carry column
 * names define the columns; all other entries become rows in a glazed-lists EventList bound to the
 * table through an EventTableModel. The constructor fills the list, then installs a single-cell
 * TableLayout and builds the table; updateResults later re-reads the result set, appends new
 * entries and resizes columns. Cells beyond a row's value count hold a placeholder that the
 * renderer draws as empty grey cells.
 */
package com.talnoro.ghTester.recordingstudio.ui.eventview.jdbc;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.EventTableModel;

import com.talnoro.eventmonitor.JDBCResultProperties;
import com.greenhat.vie.comms.proxy.Proxy;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ResultSetPanel extends JPanel {

	/**
	 * Maps result set entries to table cells by column position.
	 */
	private class ResultSetTableFormat implements TableFormat<Proxy.ResultSetInfo> {

		private List<String> columns = null;

		/**
		 * Takes the names of the last entry in the result set that has any; if none has names,
		 * columns stays null and the table has no columns.
		 */
		public ResultSetTableFormat(JDBCResultProperties p, int resultSetIndex) {
			for (Proxy.ResultSetInfo info : p.getResultSetAtIndex(resultSetIndex)) {
				if (info.getColumnNamesCount() > 0) {
					columns = info.getColumnNamesList();
				}
			}
		}

		public ResultSetTableFormat(Proxy.ResultSetInfo info) {
			this.columns = info.getColumnNamesList();
		}

		@Override
		public int getColumnCount() {
			return this.columns == null ? 0 : this.columns.size();
		}

		@Override
		public String getColumnName(int col) {
			return this.columns == null ? "" : this.columns.get(col);
		}

		@Override
		public String getColumnValue(Proxy.ResultSetInfo result, int col) {
			// A row shorter than the column list gets the placeholder, e.g. 3 columns and 2 values
			// put it in column 2; the text "null" in any letter case becomes a null cell.
			if (result.getValueStringCount() <= col) {
				return RIT_DB2Z_COLUMN_NOT_FETCHED_PLACEHOLDER;
			}
			return result.getValueString(col).equalsIgnoreCase("null") ? null : result.getValueString(col);
		}
	}

	private final JDBCResultProperties jdbcEventResults;

	/**
	 * Index handed to getResultSetAtIndex on each load.
	 */
	private final int rsIndex;

	/**
	 * This list persists across updateResults calls. Rows are only appended, and entries already
	 * taken are skipped; a row equal to another is still shown.
	 */
	private final EventList<Proxy.ResultSetInfo> resultsList = new BasicEventList<Proxy.ResultSetInfo>();

	private JTable m_table;

	private static final String RIT_DB2Z_COLUMN_NOT_FETCHED_PLACEHOLDER = "RIT_DB2Z_COLUMN_NOT_FETCHED_PLACEHOLDER";

	public ResultSetPanel (JDBCResultProperties jdbcEventResults, int rsIndex) {
		this.jdbcEventResults = jdbcEventResults;
		this.rsIndex = rsIndex;

		// Rows load first so the table built next shows them; any table built inside
		// buildResultList is replaced by the no-arg build, which installs the TableLayout.
		buildResultList();
		buildResultSetPanel();
	}

	/**
	 * Creates a new model, table and scroll pane over the same row list and replaces the panel's
	 * contents, reassigning m_table.
	 */
	private void buildResultSetPanel(TableFormat<Proxy.ResultSetInfo> columnNames) {
		EventTableModel<Proxy.ResultSetInfo> tableModel = new EventTableModel<Proxy.ResultSetInfo>(resultsList, columnNames);

		m_table = new JTable(tableModel);
		// Object.class covers every column, so the placeholder is handled in all of them.
		m_table.setDefaultRenderer(Object.class, new NotFetchedColumnRender());
		// Clears the default editor for each column's class so cells get no editor.
		for (int i = 0; i < m_table.getColumnCount(); i++) {
			Class<?> colClass = m_table.getColumnClass(i);
			m_table.setDefaultEditor(colClass, null);
		}

		JScrollPane scrollPane = new JScrollPane(m_table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// The viewport is sized to the table's preferred size before column widths are adjusted.
		m_table.setPreferredScrollableViewportSize(m_table.getPreferredSize());
		adjustColumnWidths(m_table);
		removeAll();
		add(scrollPane, "0,0");
		revalidate();
	}

	private void buildResultSetPanel() {

		TableLayout layout = new TableLayout(new double[][] { { TableLayoutConstants.FILL }, { TableLayoutConstants.FILL } });
		layout.setHGap(5);
		layout.setVGap(5);
		setLayout(layout);

		TableFormat<Proxy.ResultSetInfo> columnNames = new ResultSetTableFormat(this.jdbcEventResults, this.rsIndex);
		buildResultSetPanel(columnNames);
	}

	private void buildResultList() {

		if (jdbcEventResults == null) {
			return;
		}
		List<Proxy.ResultSetInfo> list = jdbcEventResults.getResultSetAtIndex(rsIndex);
		if (list == null) {
			return;
		}

		// entries carrying column names define the columns, all others are rows
		Proxy.ResultSetInfo newColumnDefinition = null;
		for (Proxy.ResultSetInfo info : list) {
			if (info.getColumnNamesCount() > 0) {
				newColumnDefinition = info;
			} else {
				// Skips an entry only if the very same object is already in the list.
				if (resultsList.stream().anyMatch(taken -> taken == info)) {
					continue;
				}
				resultsList.add(info);
			}
		}

		// A column definition rebuilds the table with that definition's names, and replaces
		// m_table and the panel's old table.
		if (newColumnDefinition != null) {
			buildResultSetPanel(new ResultSetTableFormat(newColumnDefinition));
		}
	}

	/**
	 * New rows reach the table through the EventList; a new column definition rebuilds it, then
	 * widths are recomputed on the current m_table.
	 */
	public void updateResults() {
		buildResultList();
		adjustColumnWidths(m_table);
	}

	/**
	 * Each column's width is its widest rendered cell plus 10 px, e.g. 80 px gives 90; a table
	 * with no rows gets 10.
	 */
	private static void adjustColumnWidths(JTable jTable) {
		for (int col = 0; col < jTable.getColumnCount(); col++) {
			int width = 0;
			for (int row = 0; row < jTable.getRowCount(); row++) {
				TableCellRenderer renderer = jTable.getCellRenderer(row, col);
				Component comp = jTable.prepareRenderer(renderer, row, col);
				width = Math.max(comp.getPreferredSize().width, width);
			}
			width += 10;
			jTable.getColumn(jTable.getColumnName(col)).setPreferredWidth(width);
		}
	}

	// shows columns that were not fetched as empty grey cells
	private class NotFetchedColumnRender extends DefaultTableCellRenderer {
		/**
		 * Captured on the first call and reused, because the renderer is one shared component and
		 * placeholder cells overwrite its background.
		 */
		Color originalBackground = null;

		Color originalSelectBackground = null;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (originalBackground == null) {
				originalBackground = comp.getBackground();
			}
			if (originalSelectBackground == null) {
				originalSelectBackground = super.getTableCellRendererComponent(table, value, true, hasFocus, row, column).getBackground();
			}

			// Placeholder cells are blanked; unselected ones turn light grey, and other cells get
			// their stored colours back so the grey does not carry over.
			if (value != null && value.toString().equals(RIT_DB2Z_COLUMN_NOT_FETCHED_PLACEHOLDER)) {
				setValue("");
				if (isSelected == false) {
					comp.setBackground(Color.LIGHT_GRAY);
				} else {
					comp.setBackground(originalSelectBackground);
				}
			} else {
				if (isSelected == false) {
					comp.setBackground(originalBackground);
				} else {
					comp.setBackground(originalSelectBackground);
				}
			}
			return comp;
		}
	}
}
