/*
 * Supplies cell values for IDoc rows: columns 1 to 4 map to IDoc fields, and column 0 or any other
 * index falls back to the base selectable model.
 */
package com.talnoro.sap.component;

import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.IDoc;

/**
 * A model to display sap IDoc details on a table
 */
public class IDocTableModel extends BaseSelectableTableModel<IDoc>{

    /**
     * Creates a new TableModel
     */
    public IDocTableModel() {
        super(GHMessages.IDocTableModel_import, GHMessages.IDocTableModel_name, GHMessages.IDocTableModel_description);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        IDoc object = getObject(rowIndex);
        
        switch(columnIndex){
            // With a cimtyp the cell reads type.cimtyp, so type A with cimtyp B shows "A.B";
            // without one, only the type is shown.
            case 1: return object.cimtyp == null?  object.type : object.type + "." + object.cimtyp; //$NON-NLS-1$
            case 2: return object.description;
            case 3: return object.systemRelease;
            case 4: return object.applicationRelease;
        }
        
        return super.getValueAt(rowIndex, columnIndex);
    }
}
