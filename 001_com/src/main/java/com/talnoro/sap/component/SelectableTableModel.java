/*
 * Declares a Swing table model over selectable items that adds item and selection operations and
 * exposes the fire methods that SelectableObjectModel calls when its list changes.
 */
package com.talnoro.sap.component;

import com.talnoro.sap.utils.Selectable;

import java.util.Collection;

import javax.swing.table.TableModel;

interface SelectableTableModel<T extends Selectable> extends TableModel{
	
	T setObjectSelected(final T object, final boolean selected);
	
	Collection<T> getSelectedObjects();

	Collection<T> getObjects();

	void addObject(T object, boolean selected);

	void addObjects(Iterable<T> objects);

	void addObjects(Iterable<T> objects, boolean selected);
	
	String[] getColumns();

	T getObject(int index);

	void selectAll(final boolean select);
	
	void removeAllObjects();
	
	/**
	 * Public so that a helper such as SelectableObjectModel can report row and cell changes
	 * through this model.
	 */
	void fireTableRowsInserted(int firstRow, int lastRow);
	
	void fireTableRowsUpdated(int firstRow, int lastRow);
	
	void fireTableRowsDeleted(int firstRow, int lastRow);
	
	void fireTableCellUpdated(int rowIndex, int columnIndex);
	
}
