/*
 * Deletes stored test run executions as a background job. run first asks subclasses for the ids to
 * delete, regular and performance, then logs a warning if open test cycles exist. It deletes each
 * id with its own statement, calling the registered listeners before and after each row. Last, it
 * removes orphaned action execution records. A cancel stops the work between rows, and listeners
 * see each id in the order the query returned it.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.progressmonitor.console.ConsoleProgressMonitor;
import com.talnoro.sql.QueryStatementExecutor;
import com.talnoro.sql.UpdateStatementExecutor;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractDeleteInstancesJob extends Job {

    private final DataSource m_pool;
    private final Date m_before;
	private final DeletionCriteria m_criteria;

	private static final String DELETE_TEMPLATE = "Delete test run data  %d/%d";

	public enum DeletionCriteria { IgnorePolicies, DeleteWithNoPolicy, KeepWithNoPolicy}

	AbstractDeleteInstancesJob(String name, DataSource pool, Date before, DeletionCriteria criteria) {
        super(name);
        m_pool = pool;
        m_before = before;
		m_criteria = criteria;
    }

	/**
	 * Makes sure the console monitor is given a total only once. The first deletion pass sets it,
	 * even when that pass has zero rows.
	 */
	private boolean isTotalNumberOfRecordsSet = false;

	/**
	 * Consumers can register for updates
	 */
	private final Collection<IDeleteInstanceListener> listeners = new ArrayList<IDeleteInstanceListener>();

	/**
	 * @param listener
	 *            the listener to receive updates
	 */
	public void addDeleteInstanceListener(IDeleteInstanceListener listener) {
		listeners.add(listener);
	}

	/**
	 * @param listener
	 *            the listener to stop receiving updates
	 */
	public void removeDeleteInstancelistener(IDeleteInstanceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @param pool
	 * @param before
	 * @param criteria
	 * @return the executor to calculate the instance ids to delete
	 */
	protected QueryStatementExecutor<Collection<Object>> createCalculateInstancesExecutor(DataSource pool, Date before, DeletionCriteria criteria) {
		// The default builds no executor. Subclasses supply one from the pool, cutoff date and
		// criteria.
		return null;
	}

	protected Collection<Object> getInstanceIds() throws SQLException {
		// Runs the subclass's query against this job's pool, cutoff date and criteria, which the
		// constructor fixed.
		return createCalculateInstancesExecutor(m_pool, m_before, m_criteria).execute();
	}

	/**
	 * @param pool
	 * @param before
	 * @param criteria 
	 * @return the executor to calculate the performance instance ids to delete
	 */
	protected QueryStatementExecutor<Collection<Object>> createCalculatePerfInstancesExecutor(DataSource pool, Date before, DeletionCriteria criteria) {
		return null;
	}

	protected Collection<Object> getPerformanceInstanceIds() throws SQLException {
		QueryStatementExecutor<Collection<Object>> perfExecutor = createCalculatePerfInstancesExecutor(m_pool, m_before, m_criteria);
		// A null executor counts as no performance rows, so subclasses can leave the performance
		// hook unimplemented.
		return perfExecutor == null ? new ArrayList<Object>() : perfExecutor.execute();
	}

	@Override
	protected final IStatus run(IProgressMonitor monitor) {
        try {
			monitor.subTask(GHMessages.AbstractDeleteInstancesJob_calculatingsize);
			Collection<Object> ids = getInstanceIds();
			Collection<Object> perfIds = getPerformanceInstanceIds();

            monitor.beginTask(getName(), 100);
			warnIfTestCyclesOpen();
			// Regular executions are deleted before performance ones, and the orphan tidy runs
			// only after both passes.
			X_doDelete(monitor, ids);
			X_doDelete(monitor, perfIds, true);
			X_doTidy(monitor, 5);
        } catch (SQLException | IOException e) {
            // Any SQL or IO failure ends the job with an error status carrying the exception, and
            // any rows deleted so far stay deleted.
            return new Status(Status.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
        } finally {
			monitor.done();
        }

        return Status.OK_STATUS;
    }

	private void X_doDelete(IProgressMonitor monitor, Collection<Object> ids) throws SQLException, IOException {
		X_doDelete(monitor, ids, false);
	}

	private void X_doDelete(IProgressMonitor monitor, Collection<Object> ids, boolean performance) throws SQLException, IOException {
		int totalRows = ids.size();
		// The exact class is checked, so a subclass of ConsoleProgressMonitor is not given the
		// total.
		if ((monitor.getClass() == ConsoleProgressMonitor.class) && (!isTotalNumberOfRecordsSet)) {
			((ConsoleProgressMonitor) monitor).totalNumberOfRecords(totalRows);
			isTotalNumberOfRecordsSet = true;
		}
		// Returns before a sub-monitor is made when the pass is cancelled or has no ids, so no
		// progress is used.
		if (monitor.isCanceled() || (totalRows == 0)) {
			return;
		}
		// put a sub progress monitor here
		IProgressMonitor deleteMonitor = new SubProgressMonitor(monitor, 95, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		try {
			int count = 0;
			deleteMonitor.beginTask(null, totalRows);
			deleteMonitor.subTask(String.format(DELETE_TEMPLATE, count, totalRows));

			// while not cancelled, loop
			for (Object id : ids) {
				// Cancelling stops the loop between ids, and the rest of the ids stay undeleted.
				if (deleteMonitor.isCanceled()) {
					break;
				}
				count++;

				// before
				for (IDeleteInstanceListener l : listeners) {
					l.preDelete(id, deleteMonitor);
				}

				new DeleteInstanceExecutor(m_pool, id, performance).execute();

				// after
				for (IDeleteInstanceListener l : listeners) {
					l.postDelete(id, deleteMonitor);
				}

				// bump progress and update task text
				deleteMonitor.worked(1);
				// The task text shows the count done so far, for example "Delete test run data
				// 3/10" after the third of ten ids.
				deleteMonitor.subTask(String.format(DELETE_TEMPLATE, count, totalRows));
			}
		} finally {
			deleteMonitor.done();
		}
	}

	private void X_doTidy(IProgressMonitor monitor, int work) throws SQLException {
		// Skipped after a cancel, so orphaned rows are left until a later run.
		if (!monitor.isCanceled()) {
            monitor.subTask(GHMessages.AbstractDeleteInstancesJob_deletedependent);
            // Selects the orphaned action execution ids first, then deletes exactly those ids.
            new AbstractResultsReader.DeleteActionExecutionIdsExecutor(m_pool, new AbstractResultsReader.SelectActionExecutionOrphansExecutor(m_pool).execute()).execute();
			monitor.worked(work);
        }
	}

	/**
	 * Returns a fragment to append to a query that aliases the table as sue, using the current
	 * time in milliseconds. IgnorePolicies gives an empty string. DeleteWithNoPolicy keeps rows
	 * with no expiration or a non-negative one that has passed. KeepWithNoPolicy keeps only rows
	 * whose expiration is set and has passed.
	 */
	protected String getArchivePolicyWhereClauseExtension(DeletionCriteria criteria) {
		StringBuilder msqp = new StringBuilder();
		String msq = "";
		switch (criteria) {
		case IgnorePolicies:
			break;
		case DeleteWithNoPolicy:
			msq = " AND (sue.expiration IS NULL OR (sue.expiration > -1 AND " + new Date().getTime() + " > sue.expiration ))";//$NON-NLS-1$ //$NON-NLS-2$
			break;
		case KeepWithNoPolicy:
			msq = " AND (sue.expiration IS NOT NULL AND (sue.expiration > -1 AND " + new Date().getTime() + " > sue.expiration ))";//$NON-NLS-1$ //$NON-NLS-2$
			break;
		}
		msqp.append(msq);
		return msqp.toString();
	}

    /**
     * This check only logs. A query failure is logged as severe and not rethrown, so deletion goes
     * on either way.
     */
    private void warnIfTestCyclesOpen() {
    	Connection cn = null;
    	PreparedStatement stmt = null;
        ResultSet rs = null;
    	try {
    		cn = m_pool.getConnection();
    		stmt = cn.prepareStatement("SELECT id FROM test_cycle WHERE is_closed = 'N'");
    		rs = stmt.executeQuery();
    		if (rs.next()) {
                Logger.getLogger(AbstractDeleteInstancesJob.class.getName()).log(Level.WARNING, "Open test cycles exist. Results relating to open test cycles will not be deleted.");
    		}
    	} catch (SQLException exception) {
            Logger.getLogger(AbstractDeleteInstancesJob.class.getName()).log(Level.SEVERE, null, exception);
    	} finally {
    		// Closes the result set, then the statement, then the connection, each only if it was
    		// opened.
    		try {
                if (rs != null) rs.close();
    			if (stmt != null) stmt.close();
    			if (cn != null) cn.close();
    		} catch (SQLException exception) {
                Logger.getLogger(AbstractDeleteInstancesJob.class.getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

	private static class DeleteInstanceExecutor extends UpdateStatementExecutor {
		private final Object m_id;

		public DeleteInstanceExecutor(DataSource datasource, Object id, boolean performance) {
			// With performance true the SQL is "DELETE FROM perform_execution WHERE execution_id =
			// ?". With false it is "DELETE FROM execution WHERE id = ?".
			super(datasource, new StringBuilder("DELETE FROM ").append(performance ? "perform_" : "").append("execution WHERE ").append(performance ? "execution_" : "").append("id = ?").toString());
            m_id = id;
        }

        @Override
        protected void prepare(PreparedStatement stmt) throws SQLException {
			// The id is bound as a plain object, so its JDBC type follows whatever the id query
			// returned.
			stmt.setObject(1, m_id);
        }
    }

}
