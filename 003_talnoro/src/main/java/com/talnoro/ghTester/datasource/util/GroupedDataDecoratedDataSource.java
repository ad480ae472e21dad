/*
 * Wraps a random access data source so that each row is a group of the source rows sharing one
 * value in the named column. Groups are built once in the constructor, ordered by each key's first
 * appearance. getValueAt returns, for a group and a column, a list of that column's values from
 * the group's member rows in ascending order. Optionally, a null key takes the last non-null key
 * seen above it.
 */
package com.talnoro.ghTester.datasource.util;

import com.talnoro.ghTester.datasource.ForwardingRandomAccessDataSource;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedDataDecoratedDataSource extends ForwardingRandomAccessDataSource {
	private final RandomAccessDataSource delegate;
	/**
	 * Index g holds the ascending source row numbers of group g; getSize is the number of groups.
	 */
	private final List<List<Integer>> listOfGroupedRows = new ArrayList<List<Integer>>();

	public GroupedDataDecoratedDataSource(RandomAccessDataSource delegate, String groupingName, boolean includeSuccessiveNulls) {
		super();
		this.delegate = delegate;
		X_buildGroupedDataModel(delegate.getColumnIndex(groupingName), includeSuccessiveNulls);
	}

	private void X_buildGroupedDataModel(int columnIndex, boolean includeSuccessiveNulls){
		Map<Object, Integer> keyToGroupIndex = new HashMap<Object, Integer>();
		Object nonNullValueAt = null;
		int size = delegate.getSize();
		for (int i = 0; i < size; i++) {
			Object valueAt = delegate.getValueAt(i, columnIndex);

			if(valueAt != null){
				nonNullValueAt = valueAt;
			}

			// Example keys A, null, B, null: with successive nulls on the groups are {0,1} and
			// {2,3}. With it off, both nulls share one key, giving {0}, {1,3}, {2}. Nulls before
			// any non-null key always stay null.
			if(valueAt == null && nonNullValueAt != null && includeSuccessiveNulls){
				valueAt = nonNullValueAt;
			}

			Integer integer = keyToGroupIndex.get(valueAt);
			if (integer == null) {
				List<Integer> newListOfGroupedRows = new ArrayList<Integer>();
				newListOfGroupedRows.add(i);
				listOfGroupedRows.add(newListOfGroupedRows);
				keyToGroupIndex.put(valueAt, listOfGroupedRows.size() - 1);
			} else {
				listOfGroupedRows.get(integer).add(i);
			}
		}
	}

	@Override
	public int getSize() {
		return listOfGroupedRows.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		List<Integer> list = listOfGroupedRows.get(row);
		List<Object> objects = new ArrayList<Object>(list.size());
		for (int i = 0; i < list.size(); i++) {
			objects.add(super.getValueAt(list.get(i), column));
		}
		return objects;
	}

	@Override
	public String toString() {
		return "GroupedDataDecoratedTestDataSet{" + " xxx " + ",delegate="
				+ super.toString() + "}";
	}

	@Override
	public <T> T getAdapter(Class<T> adapterType) {
		return null;
	}

	@Override
	protected RandomAccessDataSource delegate() {
		return delegate;
	}
}
