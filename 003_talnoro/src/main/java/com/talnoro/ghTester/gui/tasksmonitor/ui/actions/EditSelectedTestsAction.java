/*
 * Opens an editor for each row selected in the tasks table, using OpenAction's name and the shared
 * OPEN image. Each selected row is mapped to its launch through the monitor table model, and that
 * launch's application item is handed to an OpenAction.
 */
package com.talnoro.ghTester.gui.tasksmonitor.ui.actions;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.gui.tasksmonitor.MonitorTableModel;
import com.talnoro.ghTester.gui.tasksmonitor.TaskMonitorResourceSelection;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public class EditSelectedTestsAction extends AbstractAction {

	private final IWorkbenchWindow m_window;
	private final JTable m_tasks;
	private final MonitorTableModel m_monitorTableModel;

	public EditSelectedTestsAction(IWorkbenchWindow window, JTable tasks, MonitorTableModel monitorTableModel) {
		super(OpenAction.NAME, ImageRegistry.getImage(SharedImages.OPEN));
		m_window = window;
		m_tasks = tasks;
		m_monitorTableModel = monitorTableModel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
        // Row indexes come from JTable.getSelectedRows and are passed to jobAtRow as they are,
        // without conversion.
        final int[] selectedRows = m_tasks.getSelectedRows();

        if (selectedRows != null) {
            for (final int row : selectedRows) {
                ILaunch job = m_monitorTableModel.jobAtRow( row );
                // A separate OpenAction is built for each row, so three selected rows request
                // three editors, one per launch.
                final OpenAction openAction = new OpenAction(m_window, new TaskMonitorResourceSelection(m_tasks));

                openAction.openEditor(job.getData().getApplicationItem());
            }
        }
	}

}
