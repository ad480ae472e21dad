/*
 * Wraps a four-row DefaultTableModel, with one String and one Integer column, in a TableSorter and
 * reads the sorted view back column by column. Each column holds one null, so null placement is
 * checked for both classes.
 */
package com.talnoro.utils.genericGUI.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The sorted view over a table model: order, direction, nulls, comparators by column class, and
 * the mapping between view and model rows.
 */
class TableSorterTest {

	private DefaultTableModel model;
	private TableSorter sorter;

	@BeforeEach
	void build() {
		// Model rows in order are (b,2), (null,3), (a,1) and (c,null).
		model = new DefaultTableModel(new Object[][] { { "b", 2 }, { null, 3 }, { "a", 1 }, { "c", null } }, new Object[] { "name", "n" }) {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int column) {
				// The column classes let the sorter choose a comparator by class.
				return column == 0 ? String.class : Integer.class;
			}
		};
		sorter = new TableSorter(model);
	}

	private List<Object> column(int c) {
		List<Object> values = new ArrayList<Object>();
		for (int row = 0; row < sorter.getRowCount(); row++) {
			values.add(sorter.getValueAt(row, c));
		}
		return values;
	}

	@Test
	void sortsAscendingAndDescendingWithNullsFirst() {
		sorter.setSortingStatus(0, TableSorter.ASCENDING);
		assertEquals(java.util.Arrays.asList(null, "a", "b", "c"), column(0));
		sorter.setSortingStatus(0, TableSorter.DESCENDING);
		assertEquals(java.util.Arrays.asList("c", "b", "a", null), column(0));
		sorter.setSortingStatus(0, TableSorter.NOT_SORTED);
		// NOT_SORTED restores the model's own row order.
		assertEquals(java.util.Arrays.asList("b", null, "a", "c"), column(0));
	}

	@Test
	void viewAndModelRowsMapBothWays() {
		sorter.setSortingStatus(1, TableSorter.ASCENDING);
		assertEquals(java.util.Arrays.asList(null, 1, 2, 3), column(1));
		// View row 0 shows model row 3 (the null number) and view row 1 shows model row 2 (number
		// 1); mapping back, model row 2 is at view row 1.
		assertEquals(3, sorter.modelIndex(0));
		assertEquals(2, sorter.modelIndex(1));
		assertEquals(1, sorter.viewIndex(2));
		sorter.setValueAt("z", 1, 0);
		// Writing through the sorter at view row 1 lands on model row 2.
		assertEquals("z", model.getValueAt(2, 0));
	}

	@Test
	void aComparatorForTheColumnClassDecidesTheOrder() {
		// A reversed comparator for String columns flips the text order, while null still comes
		// first.
		sorter.setColumnComparator(String.class, Comparator.comparing((Object s) -> s.toString()).reversed());
		sorter.setSortingStatus(0, TableSorter.ASCENDING);
		assertEquals(java.util.Arrays.asList(null, "c", "b", "a"), column(0));
	}

	@Test
	void aSecondColumnBreaksTies() {
		// Rows 0 and 2 now both have the name a, with numbers 2 and 1.
		model.setValueAt("a", 0, 0);
		sorter.setSortingStatus(0, TableSorter.ASCENDING);
		sorter.setSortingStatus(1, TableSorter.DESCENDING);
		// Ascending names put null first, with 3. The two a rows follow, ordered by number
		// descending as 2 then 1, and c with null comes last.
		assertEquals(java.util.Arrays.asList(3, 2, 1, null), column(1));
	}

	@Test
	void changesToTheModelAreResorted() {
		sorter.setSortingStatus(1, TableSorter.ASCENDING);
		final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		sorter.addTableModelListener(events::add);
		// Changing model row 1's number from 3 to 0 re-sorts the view, and the listener gets
		// exactly one event.
		model.setValueAt(0, 1, 1);
		assertEquals(java.util.Arrays.asList(null, 0, 1, 2), column(1));
		assertEquals(1, events.size());
		// The new row is placed by the sort, so -5 lands just after the null.
		model.addRow(new Object[] { "d", -5 });
		assertEquals(java.util.Arrays.asList(null, -5, 0, 1, 2), column(1));
	}
}
