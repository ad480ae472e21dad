/*
 * Checks MonitorTableModel with ILaunch proxies. One test fails a job during INITIALISING with the
 * console colour preferences cleared, then reads the progress bar's text. The other sorts a JTable
 * over forty jobs and removes two rows that are not adjacent.
 */
package com.talnoro.ghTester.gui.tasksmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.preferences.WorkspacePreferences;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MonitorTableModelTest {

	@Test
	void aJobThatFailsWhileInitialisingIsMarkedSoWithNoColoursSet() throws Exception {
		// With both colour preferences cleared, the failure text must still appear.
		WorkspacePreferences.getInstance().setPreference("Workspace.consoleErrorColor", (String) null);
		WorkspacePreferences.getInstance().setPreference("Workspace.consoleSuccessColor", (String) null);
		final ILaunch job = (ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILaunch.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "equals":
				// equals compares by identity, so each proxy equals only itself; any method not
				// listed returns null.
				return p == a[0];
			case "getCompletedCount":
			case "getTargetCompletedCount":
				return 0L;
			default:
				return null;
			}
		});
		final MonitorTableModel model = new MonitorTableModel();
		model.addJobs(List.of(job));
		model.jobStateChanged(job, JobPhase.INITIALISING, null, JobState.FAILED);
		// An empty task run and awaited on the event thread, so any update the model posted there
		// has finished before the assertion.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(GHMessages.MonitorTableModel_intialisationFailed, ((JProgressBar) model.getValueAt(0, MonitorTableModel.PROGRESS_COLUMN)).getString());
	}

	@Test
	void removingRowsApartLeavesTheSortedTableInStep() throws Exception {
		final List<ILaunch> jobs = new ArrayList<>();
		for (int i = 10; i < 50; i++) {
			final String name = "job " + i;
			jobs.add((ILaunch) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILaunch.class },
					(p, m, a) -> "equals".equals(m.getName()) ? p == a[0] : "getName".equals(m.getName()) ? name : null));
		}
		final MonitorTableModel model = new MonitorTableModel();
		final JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		// Adding, sorting and removing all run on the event thread, one after another.
		SwingUtilities.invokeAndWait(() -> {
			model.addJobs(jobs);
			table.getRowSorter().toggleSortOrder(MonitorTableModel.TASK_NAME_COLUMN);
			model.removeJobs(List.of(jobs.get(0), jobs.get(2)));
		});
		// Forty jobs, 10 to 49, less two leaves 38. Sorted ascending by name, job 10 and job 12
		// are gone, so job 11 is row 0 and job 13 is row 1.
		assertEquals(38, table.getRowCount());
		assertEquals("job 13", table.getValueAt(1, MonitorTableModel.TASK_NAME_COLUMN));
	}
}
