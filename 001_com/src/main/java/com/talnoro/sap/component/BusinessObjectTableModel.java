/*
 * A four-column table model of business objects: a selection check box, then name, type and
 * description. Incoming objects are sorted before they are added, and bulk selection also reaches
 * each object's BAPIs.
 */
package com.talnoro.sap.component;

import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.BAPI;
import com.talnoro.sap.utils.BusinessObject;
import com.talnoro.utils.Iterables;

import java.util.Collections;
import java.util.List;

public class BusinessObjectTableModel extends BaseSelectableTableModel<BusinessObject> {

    private static final long serialVersionUID = 1L;

    public BusinessObjectTableModel(){
        super(
            GHMessages.BusinessObjectTableModel_import,
            GHMessages.BusinessObjectTableModel_name,
            GHMessages.BusinessObjectTableModel_type,
            GHMessages.BusinessObjectTableModel_description);
    }

    @Override
    public synchronized Object getValueAt(int rowIndex, int columnIndex) {

        switch (columnIndex) {
        case 1:
            return getObject(rowIndex).objectName;

        case 2:
            return getObject(rowIndex).objectType;

        case 3:
            return getObject(rowIndex).description;

        default:
            return super.getValueAt(rowIndex, columnIndex);
        }
    }

    @Override
    public synchronized void addObjects(Iterable<BusinessObject> objects) {
        // Sorting into the objects' natural order happens only in these two overloads, since
        // addObject is final in the base class.
        super.addObjects(sort(objects));
    }

    private List<BusinessObject> sort(Iterable<BusinessObject> objects){
        List<BusinessObject> list = Iterables.asList(objects);
        Collections.sort(list);
        return list;
    }
    @Override
    public synchronized void addObjects(Iterable<BusinessObject> objects, boolean selected){
        super.addObjects(sort(objects), selected);
    }

    @Override
    public void selectAll(boolean select) {
        // The base call updates the objects' own flags, and this loop applies the same flag to
        // every BAPI under each object.
        super.selectAll(select);
        for (BusinessObject object : getObjects()){
            for (BAPI bapi : object.getBapis()){
                //also apply the selection to each object's BAPIs
                bapi.setSelected(select);
            }
        }
    }

}
