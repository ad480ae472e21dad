/*
 * Pairs a grouping value with the set of dataset row indexes that carry it, and provides static
 * checks over collections of these pairs. allEquivalent reads every row of each entry, leaving out
 * the grouping column, and reports whether all entries have the same row contents in ascending row
 * order. getAllGroupings and getAllRows merge the grouping values and the rows of nested groups
 * into sets. equals and hashCode depend on both the grouping and the row set.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

class GroupingRows {

	static boolean allEquivalent(Collection<GroupingRows> conflictingGroup,
			final RandomAccessDataSource dataset,
			final int groupingColumn) {
		// Collections2.transform returns a lazy view, so an entry's rows are read only when the
		// comparison reaches it, and reading stops at the first mismatch.
		return allEquivalent(Collections2.transform(conflictingGroup, new Function<GroupingRows, List<List<String>>>() {
			@Override
			public List<List<String>> apply(GroupingRows entry) {
				Set<Integer> rows = entry.getRows();

				List<List<String>> results = new ArrayList<List<String>>(rows.size());
				// Reading rows through a TreeSet makes the result depend on row number rather than
				// set iteration order; rows {5, 2} are read as 2, then 5.
				for (int row : new TreeSet<Integer>(rows)) {
					results.add(getRow(entry.getGrouping(), row));
				}
				return results;
			}

			List<String> getRow(String group, int row) {
				List<String> result = new ArrayList<String>();
				for (int i = 0; i < dataset.getColumnCount(); ++i) {
					String value = getValueAt(row, i);
					// The grouping column is checked but not collected; if its value no longer
					// equals the entry's grouping, ConcurrentModificationException is thrown.
					if (groupingColumn == i) {
						if (!Objects.equals(value, group)) {
							throw new ConcurrentModificationException();
						}
					} else {
						result.add(value);
					}
				}
				return result;
			}

			String getValueAt(int row, int column) {
				Object value = dataset.getValueAt(row, column);
				return (value == null) ? null : value.toString();
			}
		}));
	}

	private static boolean allEquivalent(Collection<List<List<String>>> value) {
		// Zero or one entry counts as equivalent.
		if (value.size() < 2) {
			return true;
		}
		Iterator<List<List<String>>> i = value.iterator();
		List<List<String>> base = i.next();
		// Each later entry is compared with the first; the loop returns true once all have matched
		// and false at the first that differs, so [A, A, B] returns false at the third.
		do {
			if (!i.hasNext()) {
				return true;
			}
		}while (base.equals(i.next()));
		return false;
	}

	static Set<String> getAllGroupings(Iterable<Collection<GroupingRows>> rowGroups) {
		Set<String> allGroupings = new HashSet<String>();
		for(Collection<GroupingRows> rowGroup : rowGroups){
			for(GroupingRows rows : rowGroup){
				allGroupings.add(rows.getGrouping());
			}
		}

		return allGroupings;
	}

	static Set<Integer> getAllRows(Iterable<Collection<GroupingRows>> rowGroups) {
		Set<Integer> allRows = new HashSet<Integer>();
		for(Collection<GroupingRows> rowGroup : rowGroups){
			for(GroupingRows rows : rowGroup){
				allRows.addAll(rows.getRows());
			}
		}

		return allRows;
	}

	private final String grouping;
	private final Set<Integer> rows;

	GroupingRows(String grouping) {
		// The rows default to an empty, immutable set.
		this(grouping, Collections.<Integer>emptySet());
	}

	GroupingRows(String grouping, Set<Integer> rows) {
		// Both constructors reject a null grouping; the row set is stored as given, so later
		// changes the caller makes to it show through here.
		if (grouping == null) {
			throw new IllegalArgumentException();
		}
		this.grouping = grouping;
		this.rows = rows;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GroupingRows other = (GroupingRows) obj;
		if (grouping == null) {
			if (other.grouping != null)
				return false;
		} else if (!grouping.equals(other.grouping))
			return false;
		if (rows == null) {
			if (other.rows != null)
				return false;
		} else if (!rows.equals(other.rows))
			return false;
		return true;
	}

	String getGrouping() {
		return this.grouping;
	}

	Set<Integer> getRows() {
		return this.rows;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((grouping == null) ? 0 : grouping.hashCode());
		result = prime * result + ((rows == null) ? 0 : rows.hashCode());
		return result;
	}


	@Override
	public String toString() {
		return "{" + "grouping=" + grouping + ", rows=" + rows + "}";
	}

}
