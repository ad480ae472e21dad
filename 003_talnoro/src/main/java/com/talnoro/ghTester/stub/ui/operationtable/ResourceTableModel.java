/*
 * Adapts a ResourceDataModel to a JTable. Column 0 shows the resource id, and the remaining
 * columns come from the DataTableView, shifted down by one. The constructor registers the model as
 * a listener and turns data model events into table events.
 */
package com.talnoro.ghTester.stub.ui.operationtable;

import javax.swing.table.AbstractTableModel;

public class ResourceTableModel<T> extends AbstractTableModel implements ResourceDataModelListener {

	private final ResourceDataModel<T> dataModel;
	private final DataTableView<T> view;
	private final String resourceColumnName;

	public ResourceTableModel(String resourceColumnName, ResourceDataModel<T> dataModel, DataTableView<T> view) {
		this.dataModel = dataModel;
		this.view = view;
		this.resourceColumnName = resourceColumnName;
		dataModel.addListener(this);
	}

	@Override
	public int getRowCount() {
		return dataModel.getResourcesInViewSize();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Example: with a view of two columns the table has three, and table column 2 reads view
		// column 1 of the row's value.
		if (columnIndex == 0) {
			return dataModel.getResourceIdAt(rowIndex);
		}
		
		return view.getColumnData(columnIndex - 1, dataModel.getDataAt(rowIndex));
	}

	@Override
	public String getColumnName(int column) {
		if (column == 0) {
			return resourceColumnName;
		}
		
		return view.getColumnName(column - 1);
	}

	@Override
	public int getColumnCount() {
		return 1 + view.getColumnCount();
	}

	@Override
	public void resourcesInViewChanged() {
		fireTableDataChanged();
	}

	@Override
	public void dataUpdated() {
		// Marks every row as changed; with no rows this passes 0 and -1.
		fireTableRowsUpdated(0, getRowCount() - 1);
	}
	
}
