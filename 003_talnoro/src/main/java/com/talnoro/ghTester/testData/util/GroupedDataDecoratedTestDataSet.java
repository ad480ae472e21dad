/*
 * Wraps a random-access data set so that each row stands for a group of underlying rows that share
 * one value in the named column. The constructor scans the delegate once and keeps, for each
 * group, the original row indices, with groups ordered by first appearance. getSize and getValueAt
 * then work from those stored lists, so group count and membership are fixed when the object is
 * built, while cell values are still read from the underlying rows.
 */
package com.talnoro.ghTester.testData.util;

import com.talnoro.ghTester.testData.ForwardingRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.RandomAccessTestDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedDataDecoratedTestDataSet extends ForwardingRandomAccessTestDataSet {

  private final RandomAccessTestDataSet delegate;
  private final List<List<Integer>> listOfGroupedRows = new ArrayList<>();

  public GroupedDataDecoratedTestDataSet(RandomAccessTestDataSet delegate, String groupingName, boolean includeSuccessiveNulls) {
    this.delegate = delegate;
    buildGroupedDataModel(delegate.getColumnIndex(groupingName), includeSuccessiveNulls);
  }
  
  private void buildGroupedDataModel(final int columnIndex, final boolean includeSuccessiveNulls) {    
    Map<Object, Integer> keyToGroupIndex = new HashMap<>();
    Object nonNullValueAt = null;
    
    int size = delegate.getSize();
    
    for (int i = 0; i < size; i++) {

      Object valueAt = delegate.getValueAt(i, columnIndex);
      if (valueAt != null) {
        nonNullValueAt = valueAt;
      }
      
      // With includeSuccessiveNulls a null cell joins the group of the last non-null value above
      // it; nulls before any value stay under the null key. Values A, null, B, A give groups
      // [0,1,3] and [2]; without the flag they give [0,3], [1] and [2].
      if (valueAt == null && nonNullValueAt != null && includeSuccessiveNulls) {
        valueAt = nonNullValueAt;
      }
      
      Integer integer = keyToGroupIndex.get(valueAt);
      
      if (integer == null) {
        List<Integer> newListOfGroupedRows = new ArrayList<>();
        newListOfGroupedRows.add(i);
        listOfGroupedRows.add(newListOfGroupedRows);
        keyToGroupIndex.put(valueAt, listOfGroupedRows.size() - 1);
      }
      else {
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
    // Builds a List of the column's value for every member row, read with the original row
    // indices, so each cell here is a list rather than a single value.
    List<Integer> list = listOfGroupedRows.get(row);
    List<Object> objects = new ArrayList<>(list.size()); 
    for (int i = 0; i < list.size(); i++) {
      objects.add(super.getValueAt(list.get(i), column));
    }
    return objects;
  }

  
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("GroupedDataDecoratedTestDataSet{");
    sb.append(" xxx ");
    sb.append(",delegate=");
    sb.append(super.toString());
    sb.append("}");
    return sb.toString();
  }

  @Override
  public <T> T getAdapter(Class<T> type) {
    return null;
  }

  @Override
  protected RandomAccessTestDataSet delegate() {
    return delegate;
  }
}
