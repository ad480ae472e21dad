/*
 * Exposes a ResourceDataModel as a Swing table. Column 0 holds each row's resource id, and the
 * later columns come from the DataTableView, shifted by one. For example, a view with two columns
 * gives three table columns, and table column 2 reads view column 1. The model listens to the data
 * model from construction on: a change to the row set triggers a full table refresh, and a data
 * change repaints every row.
 */
package com.talnoro.ghTester.stub.ui.v2.operationtable;

import javax.swing.table.AbstractTableModel;

/**
 * A table model listing resources alongside the data associated with them.
 *
 */
public class ResourceTableModel<T> extends AbstractTableModel implements ResourceDataModelListener {
	private final ResourceDataModel<T> dataModel;
	private final DataTableView<T> view;
	private final String resourceColumnName;

	public ResourceTableModel(final String resourceColumnName, final ResourceDataModel<T> dataModel, final DataTableView<T> view) {
		this.dataModel = dataModel;
		this.view = view;
		this.resourceColumnName = resourceColumnName;
		// Registered here and never removed, so the data model keeps a reference to this table
		// model.
		dataModel.addListener(this);
	}

	@Override
	public int getRowCount() {
		return dataModel.getResourcesInViewSize();
	}

	@Override
	public Object getValueAt(int row, int column) {
		if(column == 0) {
			return dataModel.getResourceIdAt(row);
		} else {
			// The view gets the row's stored data, which is null when no entry exists for that id.
			return view.getColumnData(column - 1, dataModel.getDataAt(row));
		}
	}

	@Override
	public String getColumnName(int column) {
		if(column == 0) {
			return resourceColumnName;
		} else {
			return view.getColumnName(column - 1);
		}
	}

	@Override
	public int getColumnCount() {
		return 1 + view.getColumnCount();
	}

	@Override
	public void resourcesInViewChanged() {
		// A full data change is needed because the number of rows may have changed, not just their
		// contents.
		fireTableDataChanged();
	}

	@Override
	public void dataUpdated() {
		// Data changes keep the row set, so only existing rows 0 to count-1 are marked as changed.
		fireTableRowsUpdated(0, getRowCount()-1);
	}
}
