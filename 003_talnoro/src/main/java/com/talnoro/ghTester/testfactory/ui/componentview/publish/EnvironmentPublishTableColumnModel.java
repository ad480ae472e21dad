/*
 * Defines the publish table's four fixed columns: selection checkbox, environment name,
 * new-environment flag and stubs status. Their model indices are the constants that the table
 * model switches on. The selection column reports the allSelected flag as its header value, which
 * the table model updates after each selection change.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.nls.GHMessages;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

@SuppressWarnings("serial")
public class EnvironmentPublishTableColumnModel extends DefaultTableColumnModel {
	/**
	 * Model column indices; EnvironmentPublishTableModel uses these same constants in getValueAt,
	 * setValueAt and getColumnClass.
	 */
	static final int SELECTION_COLUMN_INDEX = 0;
	static final int NAME_COLUMN_INDEX = 1;
	static final int NEW_ENVIRONMENT_COLUMN_INDEX = 2;
	static final int STUBS_STATUS_COLUMN_INDEX = 3;

	/**
	 * Width 22. The override returns the allSelected Boolean, so the empty header value set in the
	 * constructor is never returned.
	 */
	private final TableColumn selectionColumn = new TableColumn(SELECTION_COLUMN_INDEX, 22) {

		@Override
		public Object getHeaderValue() {
			return allSelected;
		}
	};

	private final TableColumn nameColumn;
	private final TableColumn newEnvironmentColumn;
	private final TableColumn stubsStatusColumn;

	/**
	 * False until the table model first reports a selection change.
	 */
	private boolean allSelected;

	public EnvironmentPublishTableColumnModel() {
		selectionColumn.setHeaderValue("");

		nameColumn = new TableColumn(NAME_COLUMN_INDEX, 250);
		nameColumn.setHeaderValue(GHMessages.EnvironmentPublishTableColumnModel_environment);

		newEnvironmentColumn = new TableColumn(NEW_ENVIRONMENT_COLUMN_INDEX, 20);
		newEnvironmentColumn.setHeaderValue("");
		stubsStatusColumn = new TableColumn(STUBS_STATUS_COLUMN_INDEX, 250);
		stubsStatusColumn.setHeaderValue(GHMessages.EnvironmentPublishTableColumnModel_stubsToBePublished);

		addColumn(selectionColumn);
		addColumn(nameColumn);
		addColumn(newEnvironmentColumn);
		addColumn(stubsStatusColumn);
	}

	public TableColumn getSelectionColumn() {
		return selectionColumn;
	}

	public TableColumn getNewEnvironmentColumn() {
		return newEnvironmentColumn;
	}

	public void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
	}
}
