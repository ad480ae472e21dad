/*
 * Turns the rows selected in the tasks table into the application item IDs of their launches, for
 * resource actions in the Tasks Monitor. Each call reads the table's current selection again.
 */
package com.talnoro.ghTester.gui.tasksmonitor;

import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.runtime.jobs.ILaunch;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * ResourceSelection used by the Tasks Monitor
 *
 */
public class TaskMonitorResourceSelection implements ResourceSelection {

    private final JTable tasksTable;
    private final MonitorTableModel monitorModel;

    public TaskMonitorResourceSelection(JTable tasksTable) {
        this.tasksTable = tasksTable;
        // The table's model must be a MonitorTableModel, or this cast throws ClassCastException at
        // construction.
        this.monitorModel = (MonitorTableModel) tasksTable.getModel();
    }

    @Override
    public List<String> getSelectedResourceIDs() {
        List<String> selectedResourceIDs = new ArrayList<>();
        int[] rows = this.tasksTable.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            final int selectedRow = rows[i];
            final ILaunch job = this.monitorModel.jobAtRow(selectedRow);
            final String id = job.getData().getApplicationItem().getID();
            // Jobs whose item has a null ID are skipped, so the list can be shorter than the
            // selection.
            if (id != null) {
                selectedResourceIDs.add(id);
            }
        }

        return selectedResourceIDs;
    }

    @Override
    public boolean isSelectionEmpty() {
        // This counts selected rows only, so it can report a selection even when
        // getSelectedResourceIDs returns an empty list.
        if( this.tasksTable.getSelectedRowCount() == 0 ) {
            return true;
        }
        return false;
    }
}
