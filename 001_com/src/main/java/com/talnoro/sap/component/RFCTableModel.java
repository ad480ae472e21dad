/*
 * Supplies cell values for RFC rows, mapping columns 1 to 4 to function, group, application and
 * description; column 0 and any other index are left to the base selectable model.
 */
package com.talnoro.sap.component;

import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.RFC;

/**
 * A model to display sap RFC details on a table
 */
public class RFCTableModel extends BaseSelectableTableModel<RFC>{

    /**
     * Creates a new TableModel
     */
    public RFCTableModel() {
        super(
                GHMessages.RFCTableModel_import,GHMessages.RFCTableModel_function,GHMessages.RFCTableModel_group,
                GHMessages.RFCTableModel_application,GHMessages.RFCTableModel_description);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        RFC object = getObject(rowIndex);
        
        switch(columnIndex){
            case 1: return object.function;
            case 2: return object.group;
            case 3: return object.application;
            case 4: return object.description;
        }
        
        return super.getValueAt(rowIndex, columnIndex);
    }
}
