/*
 * Presents a list of field nodes as a three-column assertion table of column name, validation text
 * and a validation-enabled flag, with each value read and written through WatchSQLActionUtils.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.Arrays;
import java.util.List;

public class WatchSQLValuesAssertTableModel extends AbstractWatchSQLValuesTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * The headers come from localised messages, and their order must match the column indices used
     * in getValueAt and setValueAt.
     */
    private static final String[] cols = new String[] {
    	GHMessages.WatchSQLValuesAssertTableModel_column,
    	GHMessages.WatchSQLValuesAssertTableModel_value,
    	GHMessages.WatchSQLValuesAssertTableModel_validate};
    
    public WatchSQLValuesAssertTableModel(List<FieldNode> values, ValuesChangeHandler tbHandler) {
        super(values, Arrays.asList(cols), tbHandler);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
    	
    	FieldNode n = values.get(rowIndex);
    	
    	switch(columnIndex) {
    	case 0 :
    		return n.getName();
    	case 1 :
    		return WatchSQLActionUtils.getValidationText(n);
    	case 2 :
    		return WatchSQLActionUtils.isValidationEnabled(n);
    	}
    	
        return null;
    }
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    	// Only the enable flag in column 2 is written, so edits sent for the name or validation
    	// text columns are ignored. The value is cast to Boolean, so column 2 must be given
    	// Boolean values.
    	if (columnIndex == 2) {
	    	FieldNode n = values.get(rowIndex);
	    	WatchSQLActionUtils.setValidationEnabled(n, (Boolean) aValue);
    	}
    }
}
