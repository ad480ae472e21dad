/*
 * Shows field nodes as a filter table with three columns: the column name, its filter text and
 * whether the filter is enabled. Values are read and written through WatchSQLActionUtils.
 */
package com.talnoro.ghTester.gui.watchsql;

import java.util.Arrays;
import java.util.List;

public class WatchSQLValuesFilterTableModel extends AbstractWatchSQLValuesTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] cols = new String[] {"Column", "Filter Value", "Enable Filter"};
    
    public WatchSQLValuesFilterTableModel(List<FieldNode> values, ValuesChangeHandler tbHandler) {
        super(values, Arrays.asList(cols), tbHandler);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
    	
    	FieldNode n = values.get(rowIndex);
    	
    	switch(columnIndex) {
    	case 0 :
    		return n.getName();
    	case 1 :
    		return WatchSQLActionUtils.getFilterText(n);
    	case 2 :
    		return WatchSQLActionUtils.isFilterEnabled(n);
    	}
    	
        return null;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    	// Setting a value on column 0 or 1 does nothing, so only the enabled checkbox state is
    	// stored on the node.
    	if (columnIndex == 2) {
	    	FieldNode n = values.get(rowIndex);
    		WatchSQLActionUtils.setFilterEnabled(n, (Boolean) aValue);
    	}
    }
}
