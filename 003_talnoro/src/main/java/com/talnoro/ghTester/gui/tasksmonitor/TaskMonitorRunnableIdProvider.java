/*
 * Collects the application item IDs of selected Tasks Monitor jobs that can be run again,
 * supplying them to the run action.
 */
package com.talnoro.ghTester.gui.tasksmonitor;

import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.testexecution.ui.actions.AbstractRunAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.apache.commons.lang.StringUtils;

public final class TaskMonitorRunnableIdProvider extends AbstractRunAction.AbstractRunnableIdProvider {

    private final MonitorTableModel model;
    private final JTable tasks;

    public TaskMonitorRunnableIdProvider( MonitorTableModel model, JTable tasks) {
        this.model = model;
        this.tasks = tasks;
    }

    @Override
    public List<String> getRunnableIDs() {
        List<String> resources = new ArrayList<String>();
        // get selected rows
        for( int sel : tasks.getSelectedRows() ) {
            if( sel != -1 ) {
                ILaunch job = model.jobAtRow(sel);
                // Only completed, user-controlled jobs qualify, and selected jobs in any other
                // phase add nothing.
                if (job.getPhase() == JobPhase.COMPLETED && job.isUserControlled()) {
                    String resource = job.getData().getApplicationItem().getID();
                    // isNotEmpty drops both null and empty IDs, unlike the null-only check in
                    // TaskMonitorResourceSelection.
                    if( StringUtils.isNotEmpty(resource) ) {
                        resources.add(resource);
                    }
                }
            }
        }
        return resources;
    }

}
