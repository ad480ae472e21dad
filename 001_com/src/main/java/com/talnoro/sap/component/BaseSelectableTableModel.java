/*
 * A Swing table model whose rows are selectable objects, with a Boolean check box in column 0 and
 * read-only text in the other columns. Rows and selection state live in a SelectableObjectModel
 * created by the constructor, and nearly every data method forwards to it. Subclasses supply the
 * column names and override getValueAt for columns from 1 up.
 */
package com.talnoro.sap.component;

import com.talnoro.sap.utils.Selectable;

import java.util.Collection;

import javax.swing.table.AbstractTableModel;

/**
 * Base table model for a SelectableTableModel, with a selection column first.
 *
 * @param <T> The type of objects that can be stored in the table.
 */
abstract class BaseSelectableTableModel<T extends Selectable> extends AbstractTableModel implements SelectableTableModel<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Column headers in display order. Their count fixes getColumnCount, and index 0 is the
     * selection column.
     */
    private final String[] columns;
    private final SelectableObjectModel<T> model;

    protected BaseSelectableTableModel(String... columns) {
        this.columns = columns;
        // The helper is given this model at construction, and all row data and selection calls go
        // through it.
        this.model = new SelectableObjectModel<T>(this);
    }

    @Override
    public String[] getColumns() {
        return columns;
    }

    @Override
    public final int getColumnCount() {
        return columns.length;
    }

    @Override
    public final synchronized void removeAllObjects() {
        this.model.removeAllObjects();
    }

    @Override
    public final synchronized Collection<T> getSelectedObjects() {
        return this.model.getSelectedObjects();
    }

    @Override
    public final synchronized Collection<T> getObjects(){
        return this.model.getObjects();
    }

    public final synchronized boolean containsObject(T object){
        return this.model.containsObject(object);
    }

    @Override
    public final synchronized void addObject(T object, boolean selected){
        this.model.addObject(object, selected);
    }

    /**
     * Each item keeps its own selection flag, while the overload below forces one flag on every
     * item. Both route through the final addObject, so a subclass that needs to reorder input
     * overrides these two methods.
     */
    @Override
    public synchronized void addObjects(Iterable<T> objects){
        for (T item : objects){
            addObject(item, item.isSelected());
        }
    }

    @Override
    public synchronized void addObjects(Iterable<T> objects, boolean selected){
        for (T item : objects){
            addObject(item, selected);
        }
    }

    @Override
    public final synchronized T setObjectSelected(T object, boolean selected){
        return this.model.setObjectSelected(object, selected);
    }

    @Override
    public final synchronized int getRowCount() {
        return this.model.getRowCount();
    }

    @Override
    public final T getObject(int index){
        return this.model.getObject(index);
    }

    /**
     * Simple method to check if a passed object is selected or not.
     * <p>
     * e.g. to check if a row is selected:
     * <pre>
     * isSelected(getObject(rowIndex));
     * </pre>
     *
     * @param object Is this object selected?
     * @return whether the object is selected in the underlying model.
     */
    protected final boolean isSelected(T object){
        return this.model.isSelected(object);
    }

    @Override
    public final Class<?> getColumnClass(int columnIndex) {
        // Column 0 reports Boolean so a JTable draws a check box there. Every other column is
        // treated as a string.
        return columnIndex == 0 ? Boolean.class : String.class;
    }

    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the selection column can be edited.
        if(columnIndex == 0){
            return true;
        }
        return false;
    }

    @Override
    public final synchronized void setValueAt(Object value, int rowIndex, int columnIndex){
        this.model.setValueAt(value, rowIndex, columnIndex);
    }

    @Override
    public final String getColumnName(int columnIndex) {
        return this.columns[columnIndex];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return this.model.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void selectAll(boolean select) {
        this.model.selectAll(select);
    }

}
