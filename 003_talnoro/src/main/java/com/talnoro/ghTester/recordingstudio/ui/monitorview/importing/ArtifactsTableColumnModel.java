/*
 * Builds the four-column layout of the artifact import table: a checkbox selection column, then
 * name, short description and labels columns, bound to model indices 0 to 3. The selection
 * column's header shows a shared allSelected flag instead of a fixed label. The table model keeps
 * that flag current through setAllSelected.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.importing;

import com.talnoro.ghTester.nls.GHMessages;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class ArtifactsTableColumnModel extends DefaultTableColumnModel {
	/**
	 * The header value is read from allSelected on every call, so the empty string set in the
	 * constructor never shows.
	 */
	private final TableColumn selectionColumn = new TableColumn(0) {
		@Override
		public Object getHeaderValue() {
			return allSelected;
		}
	};
	private final TableColumn nameColumn;
	private final TableColumn shortDescriptionColumn;
	private final TableColumn labelsColumn;
	private boolean allSelected;
	
		
	public ArtifactsTableColumnModel() {		
		selectionColumn.setHeaderValue("");
		
		nameColumn = new TableColumn(1);
		nameColumn.setHeaderValue(GHMessages.ArtifactsTableColumnModel_nameColumn);
		
		// Preferred widths of 300 and 200 apply only to the description and labels columns; the
		// other two use the TableColumn default.
		shortDescriptionColumn = new TableColumn(2, 300);
		shortDescriptionColumn.setHeaderValue(GHMessages.ArtifactsTableColumnModel_shortDescriptionColumn);
		
		labelsColumn = new TableColumn(3, 200);
		labelsColumn.setHeaderValue(GHMessages.ArtifactsTableColumnModel_labelsColumn);
		
		addColumn(selectionColumn);
		addColumn(nameColumn);
		addColumn(shortDescriptionColumn);
		addColumn(labelsColumn);
	}
	
	
	public TableColumn getSelectionColumn() {
		return selectionColumn;
	}
	
	/**
	 * Only stores the flag; the header shows the new value once the table repaints it.
	 */
	public void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
	}
}
