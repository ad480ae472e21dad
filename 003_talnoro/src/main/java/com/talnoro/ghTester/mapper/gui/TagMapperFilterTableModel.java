/*
 * Backs a two-column table with one row per column of the mapper's data set. The first column
 * shows the data set column name, and the second shows the mapper's filter for that column, which
 * is the only editable cell. The model registers itself as a mapper listener on construction and
 * reloads the whole table on any mapper event. Edits are written back through
 * setTestDataSetFilterForColumn, unless the new filter matches the current one.
 */
package com.talnoro.ghTester.mapper.gui;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.ghTester.mapper.MapperEvent;
import com.talnoro.ghTester.mapper.MapperListener;
import com.talnoro.ghTester.nls.GHMessages;

import javax.swing.table.AbstractTableModel;

public class TagMapperFilterTableModel extends AbstractTableModel implements MapperListener {

	private static final int COLUMN_COLUMN=0;
    private static final int REQUIRE_VALUE_COLUMN=1;

    private static final String COLUMN = GHMessages.TagMapperFilterTableModel_cloumn;
    private static final String REQUIRE_VALUE = GHMessages.TagMapperFilterTableModel_reqValue;

    private final Mapper m_mapper;

    /**
     * ctor
     * @param mapper The mapper whose test data filters are to be displayed.
     */
    public TagMapperFilterTableModel(Mapper mapper) {
        m_mapper=mapper;
        // From here on, every mapper event makes the table reload all rows and cells.
        m_mapper.addTagMapperListener(this);
    }

    @Override
	public void mapperDataChanged(MapperEvent e){
    	// A full data change makes the table re-read getRowCount, so a replaced or removed data
    	// set is picked up.
    	fireTableDataChanged();
	}

    /**
     * @return The mapper associated with this model.
     */
    public Mapper getMapper() { return m_mapper; }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex){
    	if (columnIndex == REQUIRE_VALUE_COLUMN){
    		return true;
    	}
    	else {
    		return false;
    	}
    }

    /**
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    public Class getColumnClass(int i) {

        // Both columns report String, even though the filter column holds the mapper's filter
        // objects. Any other index gets null.
        if(i==REQUIRE_VALUE_COLUMN) return String.class;
        if(i==COLUMN_COLUMN) return String.class;
        return null;
    }

    /**
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    public String getColumnName(int index) {
        switch(index) {
            case COLUMN_COLUMN: return COLUMN;
            case REQUIRE_VALUE_COLUMN: return REQUIRE_VALUE;
        } // switch

        // An unknown index falls back to the first column's header.
        return COLUMN;
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return 2;
    }
    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // Row index equals data set column index. With no data set, the row count is 0, so the
        // table never asks for cells.
        return m_mapper.getDataset() == null ? 0 : m_mapper.getDataset().getColumnCount();
    }
    /**
     * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex){

        switch(columnIndex){
    		// Relies on a data set being present, which holds whenever getRowCount allowed this
    		// row.
    		case COLUMN_COLUMN: return m_mapper.getDataset().getColumnName(rowIndex);
            case REQUIRE_VALUE_COLUMN: return m_mapper.getTestDataSetFilterForColumn(rowIndex);
        }

        return null;
    }

    /**
     * Sets the filter action for a column, unless it matches the current one.
     * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Values that are not FieldActions, and edits to the name column, are ignored.
        if((aValue instanceof FieldAction)==false || columnIndex != REQUIRE_VALUE_COLUMN) return;

        Object cVal = getValueAt(rowIndex, columnIndex);

        FieldAction newValue = (FieldAction) aValue;
        if(cVal instanceof FieldAction){
        	FieldAction currentValue = (FieldAction) cVal;
        	// A same-valued edit is skipped only when the type and enabled state match and the
        	// current value is an EqualityAction with an equal expression. For example, current
        	// "a" and new "a" make no mapper call, while "b" replaces the filter.
        	if (currentValue.getActionType()==newValue.getActionType() &&
        			currentValue.isEnabled() == newValue.isEnabled()){
        		if (currentValue instanceof EqualityAction && ((EqualityAction)currentValue).getExpression().equals(((EqualityAction)newValue).getExpression())){
        			return;
        		}
        	}
        }

        m_mapper.setTestDataSetFilterForColumn(rowIndex,newValue);

    }


}
