/*
 * Presents a BusinessObjectTableModel as a three-level tree. The table model itself is the root,
 * its rows are business objects, and each object's BAPIs are their children. Column 0 is the
 * selection check box and column 1 the tree column. Selection edits are written back to the flat
 * model and to the BAPIs, then announced with tree events.
 */
package com.talnoro.sap.component;

import com.talnoro.sap.utils.BAPI;
import com.talnoro.sap.utils.BusinessObject;
import com.talnoro.utils.genericGUI.jtreetable.AbstractColumnTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

final class BusinessObjectTreeTableModel extends AbstractColumnTreeTableModel<String> {

    private final BusinessObjectTableModel model;

    BusinessObjectTreeTableModel(BusinessObjectTableModel root, String[] columns) {
        super(root, columns);
        this.model = root;
    }

    @Override
    public String getColumnName(int column) {
        return this.model.getColumnName(column);
    }

    /**
     * Reporting TreeTableModel for column 1 makes that column hold the tree. Column 0 reports
     * Boolean so it shows check boxes.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        if(column == 1){
            return TreeTableModel.class;
        }
        else if (column == 0){
            return Boolean.class;
        }
        return String.class;
    }

    @Override
    public Object getValueAt(Object node, int column) {

        if (node instanceof BusinessObjectTableModel) {
            return null;
        }
        else if (node instanceof BusinessObject){
            BusinessObject bo = (BusinessObject)node;
            switch(column){
            case 0:
                return bo.isSelected();
            case 1:
                return bo.objectName;
            case 2:
                return bo.objectType;

            default:
                // Every column from 3 up shows the description. A BAPI has no type, so its column
                // 2 returns null.
                return bo.description;
            }
        }
        else if (node instanceof BAPI){
            BAPI bapi = (BAPI)node;
            switch(column){
            case 0:
                return bapi.isSelected();
            case 1:
                return bapi.methodName;

            case 3:
                return bapi.description;

            default:
                return null;
            }
        }
        return null;
    }

    @Override
    public Object getChild(Object parent, int index) {
        if (parent instanceof BusinessObjectTableModel) {
            return this.model.getObject(index);
        }
        else if (parent instanceof BusinessObject){
            return ((BusinessObject)parent).getBapis().get(index);
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent instanceof BusinessObjectTableModel){
            return this.model.getRowCount();
        }
        else if (parent instanceof BusinessObject) {
            BusinessObject bo = (BusinessObject)parent;
            // Never returns less than one for an object: zero BAPIs count as 1, and three count as
            // 3.
            return bo.getBapis().isEmpty() ? 1 : bo.getBapis().size();
        }
        return 0;
    }

    @Override
    public boolean isCellEditable(Object node, int column){
        // Columns 0 and 1 are editable, and setValueAt treats any edited value as a selection flag
        // whatever the column.
        if(column < 2){
            return true;
        }
        return false;
    }

    @Override
    public void setValueAt(Object aValue, Object node, int column) {
        // Checking an object checks all of its BAPIs. Checking a BAPI also checks its parent, but
        // unchecking one never unchecks the parent: a false parent with a BAPI set true becomes
        // true, and a true parent stays true. The parent flag is set directly, so
        // fireTableDataChanged refreshes the flat model.
        if(node instanceof BusinessObject){
            BusinessObject bo = (BusinessObject)node;
            this.model.setObjectSelected(bo, Boolean.TRUE.equals(aValue));

            for (BAPI bapi : bo.getBapis()){
                bapi.setSelected((Boolean)aValue);
                fireTreeNodesChanged(this, new Object[]{this.model, bo, bapi}, null, null);
            }
        }
        else if (node instanceof BAPI){
            BAPI bapi = (BAPI)node;
            bapi.setSelected(Boolean.TRUE.equals(aValue));
            bapi.parent.setSelected(bapi.parent.isSelected() || bapi.isSelected());

            fireTreeNodesChanged(this, new Object[]{this.model, bapi.parent}, null, null);
            this.model.fireTableDataChanged();
        }
    }

    /**
     * Tells listeners that the whole structure below the root has changed.
     */
    public void fireInsert(Object source){
        fireTreeStructureChanged(source, new Object[]{this.model}, null, null);
    }

    public void fireUpdate(BusinessObject object){
        fireTreeNodesChanged(this, new Object[]{this.model, object}, null, null);
    }

}
