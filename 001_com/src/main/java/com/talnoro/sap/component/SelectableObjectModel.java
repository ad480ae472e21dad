/*
 * Keeps the ordered list of selectable items behind a selection table and fires the matching row
 * and cell events on the SelectableTableModel it is given. Column 0 is the only column it handles:
 * a Boolean checkbox that reads and writes each item's selected flag. Items are matched with
 * equals, and adding an item that is already present moves it to the end.
 */
package com.talnoro.sap.component;

import com.talnoro.sap.utils.Selectable;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * List for selectables
 */
class SelectableObjectModel<T extends Selectable>{
	
	private static final String COLUMN_INDEX_OUT_OF_BOUNDS_MSG = "Column index %1$d is out of bounds.";

	private final List<T> objects = new ArrayList<T>();
	private final SelectableTableModel<T> tableModel;
	
	protected SelectableObjectModel(SelectableTableModel<T> tableModel){
		this.tableModel = tableModel;
	}
	
	/**
	 * Remove all the rows from the table
	 */
	public final synchronized void removeAllObjects() {
		// The size is taken before clearing; a delete event fires only when rows existed, e.g.
		// three rows give rows 0 to 2.
		int oldSize = this.objects.size();
		this.objects.clear();
		if (oldSize > 0) {
			this.tableModel.fireTableRowsDeleted(0, oldSize-1);
		}		
	}

	public final synchronized Collection<T> getSelectedObjects() {
		// Copied into a new list, so the result is a snapshot of the items selected now rather
		// than a live filter.
		return new ArrayList<T>(Collections2.filter(objects, Selectable.SELECTED_PREDICATE));		
	}

	public final synchronized Collection<T> getObjects() {
		// Read-only view of the backing list; it still reflects later additions and removals.
		return Collections.unmodifiableCollection(objects);
	}
	
	public final synchronized boolean containsObject(final T object){
		return this.objects.contains(object);
	}

	public final synchronized void addObject(T object, boolean selected) {
		// A duplicate (by equals) is removed first and reported as deleted, so each item appears
		// only once. For example, adding B to [A, B, C] deletes row 1 and then inserts B at row 2,
		// giving [A, C, B].
		int oldRow = objects.indexOf(object);
		if (oldRow != -1) {
			objects.remove(oldRow);
			this.tableModel.fireTableRowsDeleted(oldRow, oldRow);
		}
		objects.add(object);
		int row = objects.size() -1;
		setObjectSelected(object, selected);
		this.tableModel.fireTableRowsInserted(row, row);
	}
	
	public final synchronized T setObjectSelected(final T object, final boolean selected){
		// Updates and returns the stored instance equal to the argument, firing an update for its
		// row; returns null without events if there is no such item.
		int indexOf = this.objects.indexOf(object);
		if(indexOf != -1) {
			T target = this.objects.get(indexOf);
			target.setSelected(selected);
			this.tableModel.fireTableRowsUpdated(indexOf, indexOf);
			return target;
		}
		return null;
	}
	
	
	public final synchronized int getRowCount(){
		return this.objects.size();
	}
	
	public final T getObject(int index){
		return this.objects.get(index);
	}
	
	protected final boolean isSelected(T object){
		// The object must be in the list, since an index of -1 makes the get throw.
		return getObject(this.objects.indexOf(object)).isSelected();
	}
	
	
	public final Class<?> getColumnClass(final int columnIndex) {
		// Column 0 is the Boolean checkbox; every other index is reported as String.
		return columnIndex == 0 ? Boolean.class : String.class;
	}

	public final boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return (columnIndex == 0);
	}

	public final synchronized void setValueAt(Object value, int rowIndex, int columnIndex) {
		T object = getObject(rowIndex);

		switch (columnIndex) {
		case 0:			
			// Only a non-null Boolean is accepted for the checkbox column; any other column index
			// throws IndexOutOfBoundsException.
			if (value == null || !(value instanceof Boolean)) {
				throw new IllegalArgumentException(String.format("(%1$s)%2$s is not a valid value for column %3$s. This column only accepts %4$s values",
																(value == null ? "" : value),
																(value == null ? null : value.getClass().getName()),
																columnIndex, Boolean.class.getName()));
			}
			setObjectSelected(object, (Boolean) value);
			break;
		default:
			throw new IndexOutOfBoundsException(String.format(COLUMN_INDEX_OUT_OF_BOUNDS_MSG, columnIndex));
		}
		// A cell event is fired in addition to the row update fired by setObjectSelected.
		this.tableModel.fireTableCellUpdated(rowIndex, columnIndex);
	}

	public Object getValueAt(int rowIndex, int columnIndex){
		switch (columnIndex){
		case 0:
			return getObject(rowIndex).isSelected();
		}
		// Only the checkbox column has a value here; any other index throws.
		throw new IndexOutOfBoundsException(String.format(COLUMN_INDEX_OUT_OF_BOUNDS_MSG, columnIndex));
	}
	
	public final void selectAll(final boolean select){
		
		// Walks the view of the backing list and sets every item to the same selection state.
		for (T object : getObjects()) {
			setObjectSelected(object, select);
		}	
	}
	
}
