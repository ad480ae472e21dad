/*
 * Wraps another TableModel and presents its rows in sorted order through two cached index maps,
 * view-to-model and model-to-view, which are built lazily and dropped whenever the sort keys, the
 * comparators or the wrapped data change. Sort keys are an ordered list of column and direction
 * pairs; rows compare key by key, and ties fall back to wrapped-model order. Header clicks go
 * through MouseHandler to setSortingStatus, which clears the maps, fires a data change and
 * repaints the header, whose renderer is wrapped to draw an arrow for each sorted column. Events
 * from the wrapped model are forwarded, either translated to a view row or as a full refresh.
 */
package com.talnoro.utils.genericGUI.table;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted. Clicking a column header cycles that
 * column through ascending, descending and unsorted; with Ctrl held the column is added to the
 * sort, after those already sorted. Values compare by the comparator set for the column's class,
 * else by their natural order when they are Comparable, else by their text.
 */
public class TableSorter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	/**
	 * A header renderer that draws the sort arrow itself.
	 */
	public interface HeaderComponentProvider {
		Component getHeaderComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column, Icon sorterIcon);
	}

	private static final Comparator<Object> COMPARABLE_COMPARATOR = new Comparator<Object>() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public int compare(Object o1, Object o2) {
			return ((Comparable) o1).compareTo(o2);
		}
	};

	private static final Comparator<Object> LEXICAL_COMPARATOR = new Comparator<Object>() {
		private final Collator m_collator = Collator.getInstance();

		public int compare(Object o1, Object o2) {
			return m_collator.compare(o1.toString(), o2.toString());
		}
	};

	private TableModel m_tableModel;
	private JTableHeader m_tableHeader;
	private final boolean m_singleColumn;
	/**
	 * Entry i is the wrapped row shown at view row i; null means it is rebuilt on next access.
	 */
	private int[] m_viewToModel;
	/**
	 * Inverse of m_viewToModel, built from it on demand and cleared together with it.
	 */
	private int[] m_modelToView;
	/**
	 * Each entry is {model column, ASCENDING or DESCENDING}; list order is key priority, the first
	 * entry compares first, and NOT_SORTED columns are never stored.
	 */
	private final List<int[]> m_sortingColumns = new ArrayList<int[]>();
	/**
	 * Looked up by the exact class the wrapped model reports for a column, so a comparator
	 * registered for a superclass does not apply.
	 */
	private final Map<Class<?>, Comparator<?>> m_columnComparators = new HashMap<Class<?>, Comparator<?>>();
	private final MouseAdapter m_mouseListener = new MouseHandler();
	/**
	 * Initialised with the field, so it already exists when the constructor calls setTableModel,
	 * which registers it.
	 */
	private final TableModelListener m_tableModelListener = new TableModelHandler();

	public TableSorter() {
		this(null, null, false);
	}

	public TableSorter(TableModel tableModel) {
		this(tableModel, null, false);
	}

	public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
		this(tableModel, tableHeader, false);
	}

	/**
	 * @param singleColumn true to sort by one column at a time: a header click then replaces the
	 *            sort, even with Ctrl held.
	 */
	public TableSorter(TableModel tableModel, boolean singleColumn) {
		this(tableModel, null, singleColumn);
	}

	private TableSorter(TableModel tableModel, JTableHeader tableHeader, boolean singleColumn) {
		m_singleColumn = singleColumn;
		setTableModel(tableModel);
		setTableHeader(tableHeader);
	}

	public TableModel getTableModel() {
		return m_tableModel;
	}

	public void setTableModel(TableModel tableModel) {
		// Detaches from the previous model so its events no longer reach this sorter.
		if (m_tableModel != null) {
			m_tableModel.removeTableModelListener(m_tableModelListener);
		}
		m_tableModel = tableModel;
		if (tableModel != null) {
			tableModel.addTableModelListener(m_tableModelListener);
		}
		// Old sort keys name columns of the old model, so they are dropped, and a structure change
		// tells the table that the columns may differ.
		m_sortingColumns.clear();
		X_clearSortingState();
		fireTableStructureChanged();
	}

	public JTableHeader getTableHeader() {
		return m_tableHeader;
	}

	/**
	 * Listens to clicks on the header and draws the sort arrows in it.
	 */
	public void setTableHeader(JTableHeader tableHeader) {
		if (m_tableHeader != null) {
			m_tableHeader.removeMouseListener(m_mouseListener);
			TableCellRenderer r = m_tableHeader.getDefaultRenderer();
			// Unwraps the renderer only if it is still the wrapper installed below, so the old
			// header gets its original renderer back.
			if (r instanceof SortableHeaderRenderer) {
				m_tableHeader.setDefaultRenderer(((SortableHeaderRenderer) r).m_renderer);
			}
		}
		m_tableHeader = tableHeader;
		if (tableHeader != null) {
			tableHeader.addMouseListener(m_mouseListener);
			tableHeader.setDefaultRenderer(new SortableHeaderRenderer(tableHeader.getDefaultRenderer()));
		}
	}

	public boolean isSorting() {
		return !m_sortingColumns.isEmpty();
	}

	public int getSortingStatus(int column) {
		for (int[] d : m_sortingColumns) {
			if (d[0] == column) {
				return d[1];
			}
		}
		return NOT_SORTED;
	}

	/**
	 * Sorts by the column in the given direction, after any columns already sorted; NOT_SORTED
	 * removes the column from the sort.
	 */
	public void setSortingStatus(int column, int status) {
		int[] existing = null;
		// A column appears at most once, since its old entry is removed before a new one is
		// appended; changing a sorted column's direction therefore also moves it to lowest
		// priority, e.g. [2 asc, 5 asc] becomes [5 asc, 2 desc] after setSortingStatus(2,
		// DESCENDING).
		for (int[] d : m_sortingColumns) {
			if (d[0] == column) {
				existing = d;
			}
		}
		if (existing != null) {
			m_sortingColumns.remove(existing);
		}
		if (status != NOT_SORTED) {
			m_sortingColumns.add(new int[] { column, status });
		}
		X_sortingStatusChanged();
	}

	public void cancelSorting() {
		m_sortingColumns.clear();
		X_sortingStatusChanged();
	}

	/**
	 * Compares the values of every column whose class is the given one (null removes it).
	 */
	public void setColumnComparator(Class<?> type, Comparator<?> comparator) {
		if (comparator == null) {
			m_columnComparators.remove(type);
		} else {
			m_columnComparators.put(type, comparator);
		}
		X_sortingStatusChanged();
	}

	@SuppressWarnings("unchecked")
	protected Comparator<Object> getComparator(int column) {
		// Chosen by the column's declared class, not by the runtime class of its values: a column
		// declared as Object compares as text unless a comparator is registered for Object.
		Class<?> columnType = m_tableModel.getColumnClass(column);
		Comparator<?> comparator = m_columnComparators.get(columnType);
		if (comparator != null) {
			return (Comparator<Object>) comparator;
		}
		// compareTo is called directly on the values, so they must actually be comparable with
		// each other.
		if (Comparable.class.isAssignableFrom(columnType)) {
			return COMPARABLE_COMPARATOR;
		}
		return LEXICAL_COMPARATOR;
	}

	/**
	 * @return the row of the wrapped model shown at the view row.
	 */
	public int modelIndex(int viewIndex) {
		int[] v = X_getViewToModel();
		return viewIndex < 0 || viewIndex >= v.length ? -1 : v[viewIndex];
	}

	/**
	 * @return the view row that shows the row of the wrapped model.
	 */
	public int viewIndex(int modelIndex) {
		int[] m = X_getModelToView();
		return modelIndex < 0 || modelIndex >= m.length ? -1 : m[modelIndex];
	}

	public int getRowCount() {
		return m_tableModel == null ? 0 : m_tableModel.getRowCount();
	}

	public int getColumnCount() {
		return m_tableModel == null ? 0 : m_tableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return m_tableModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return m_tableModel.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Row arguments from the table are view rows and are translated before reaching the
		// wrapped model; column indexes pass through unchanged.
		return m_tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return m_tableModel.getValueAt(modelIndex(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// No re-sort happens here; the wrapped model's resulting event reaches TableModelHandler,
		// which reorders if needed.
		m_tableModel.setValueAt(value, modelIndex(row), column);
	}

	private void X_clearSortingState() {
		m_viewToModel = null;
		m_modelToView = null;
	}

	private void X_sortingStatusChanged() {
		X_clearSortingState();
		fireTableDataChanged();
		if (m_tableHeader != null) {
			m_tableHeader.repaint();
		}
	}

	private int[] X_getViewToModel() {
		if (m_viewToModel == null) {
			int rows = getRowCount();
			// Boxed so Arrays.sort can take a comparator, e.g. column values {"b", "a", "b"}
			// sorted ascending give order [1, 0, 2], the tie between rows 0 and 2 keeping model
			// order.
			Integer[] order = new Integer[rows];
			for (int i = 0; i < rows; i++) {
				order[i] = i;
			}
			// With no sort keys the map stays the identity.
			if (isSorting()) {
				Arrays.sort(order, new Comparator<Integer>() {
					public int compare(Integer r1, Integer r2) {
						return X_compareRows(r1, r2);
					}
				});
			}
			m_viewToModel = new int[rows];
			for (int i = 0; i < rows; i++) {
				m_viewToModel[i] = order[i];
			}
		}
		return m_viewToModel;
	}

	private int[] X_getModelToView() {
		if (m_modelToView == null) {
			int[] v = X_getViewToModel();
			m_modelToView = new int[v.length];
			for (int i = 0; i < v.length; i++) {
				// Inverts the permutation, e.g. a view-to-model map [2, 0, 1] gives [1, 2, 0].
				m_modelToView[v[i]] = i;
			}
		}
		return m_modelToView;
	}

	/**
	 * Nulls sort before values; equal rows keep the wrapped model's order.
	 */
	private int X_compareRows(int row1, int row2) {
		for (int[] d : m_sortingColumns) {
			int column = d[0];
			Object o1 = m_tableModel.getValueAt(row1, column);
			Object o2 = m_tableModel.getValueAt(row2, column);
			int comparison;
			if (o1 == null && o2 == null) {
				comparison = 0;
			} else if (o1 == null) {
				comparison = -1;
			} else if (o2 == null) {
				comparison = 1;
			} else {
				comparison = getComparator(column).compare(o1, o2);
			}
			if (comparison != 0) {
				return d[1] == DESCENDING ? -comparison : comparison;
			}
		}
		// Row indexes are not negative, so the subtraction cannot overflow, and it makes the order
		// total.
		return row1 - row2;
	}

	private class TableModelHandler implements TableModelListener {
		public void tableChanged(TableModelEvent e) {
			// A header-row event means the structure changed: sort keys are dropped and the event
			// is forwarded as it is.
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				m_sortingColumns.clear();
				X_clearSortingState();
				fireTableChanged(e);
				return;
			}
			// A change to one cell of an unsorted column can be passed on as it is.
			int column = e.getColumn();
			// Needs a built map so the row can be translated; a change in a sorted column could
			// move the row, so it takes the full refresh below.
			if (e.getFirstRow() == e.getLastRow() && column != TableModelEvent.ALL_COLUMNS
					&& getSortingStatus(column) == NOT_SORTED && m_modelToView != null && e.getType() == TableModelEvent.UPDATE
					&& e.getFirstRow() >= 0 && e.getFirstRow() < m_modelToView.length) {
				int viewIndex = m_modelToView[e.getFirstRow()];
				fireTableChanged(new TableModelEvent(TableSorter.this, viewIndex, viewIndex, column, e.getType()));
				return;
			}
			// Inserts, deletes, multi-row changes and changes to sorted columns can all reorder
			// rows, so the maps are rebuilt and the whole table refreshed.
			X_clearSortingState();
			fireTableDataChanged();
		}
	}

	private class MouseHandler extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			JTableHeader h = (JTableHeader) e.getSource();
			TableColumnModel columnModel = h.getColumnModel();
			// Returns -1 for a click right of the last column.
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			if (viewColumn < 0) {
				return;
			}
			// Sort keys are model columns, so a moved or hidden view column still sorts the right
			// data.
			int column = columnModel.getColumn(viewColumn).getModelIndex();
			if (column < 0) {
				return;
			}
			// Read before the list may be cleared below, so the cycle continues from this column's
			// previous state.
			int status = getSortingStatus(column);
			if (m_singleColumn || !e.isControlDown()) {
				m_sortingColumns.clear();
			}
			// Cycles ascending, descending, unsorted; with Shift held the other way.
			status = status + (e.isShiftDown() ? -1 : 1);
			// Status is -1..1, and adding 4 keeps the operand of % positive: from NOT_SORTED 0+1
			// gives (5%3)-1 = 1 ASCENDING, from ASCENDING 2 gives (6%3)-1 = -1 DESCENDING, and
			// from DESCENDING 0 gives (4%3)-1 = 0 NOT_SORTED.
			status = (status + 4) % 3 - 1;
			// After a clear, the list holds only this column.
			setSortingStatus(column, status);
		}
	}

	private static class Arrow implements Icon {
		private final boolean m_descending;
		private final int m_size;

		Arrow(boolean descending, int size) {
			m_descending = descending;
			m_size = size;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// With size 8: dx is 4 and the base starts at y+6 (5*8/6 = 6); ascending draws its tip
			// up at y+2, while descending shifts the base to y+2 with its tip at y+6, so both fill
			// the same band.
			int dx = m_size / 2;
			int dy = m_descending ? dx : -dx;
			y = y + 5 * m_size / 6 + (m_descending ? -dy : 0);
			g.setColor(c == null ? java.awt.Color.GRAY : c.getForeground());
			int[] xs = { x, x + dx, x + 2 * dx };
			int[] ys = { y, y + dy, y };
			g.fillPolygon(xs, ys, 3);
		}

		public int getIconWidth() {
			return m_size;
		}

		public int getIconHeight() {
			return m_size;
		}
	}

	private Icon X_getHeaderRendererIcon(int column, int size) {
		int status = getSortingStatus(column);
		// A null icon also clears an arrow left on a reused renderer label.
		return status == NOT_SORTED ? null : new Arrow(status == DESCENDING, size);
	}

	private class SortableHeaderRenderer implements TableCellRenderer {
		private final TableCellRenderer m_renderer;

		SortableHeaderRenderer(TableCellRenderer renderer) {
			m_renderer = renderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The renderer gets a view column, while sort status is kept by model column.
			int modelColumn = table == null ? column : table.convertColumnIndexToModel(column);
			if (m_renderer instanceof HeaderComponentProvider) {
				// Providers always receive an arrow of fixed size 8.
				Icon icon = X_getHeaderRendererIcon(modelColumn, 8);
				return ((HeaderComponentProvider) m_renderer).getHeaderComponent(table, value, isSelected, hasFocus, row, column, icon);
			}
			Component c = m_renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (c instanceof JLabel) {
				JLabel l = (JLabel) c;
				// Places the text left of the icon, so the arrow follows the column name.
				l.setHorizontalTextPosition(JLabel.LEFT);
				// The arrow is sized to the label's font and set on every call, since the renderer
				// component is reused across columns.
				l.setIcon(X_getHeaderRendererIcon(modelColumn, l.getFont().getSize()));
			}
			return c;
		}
	}
}
