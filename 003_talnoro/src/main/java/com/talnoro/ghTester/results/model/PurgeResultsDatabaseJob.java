/*
 * Deletes results-database rows for one project, selected by its unique id, or for every project
 * when no id is set. run first refuses to start if any test cycle is joined. It then issues a
 * fixed series of DELETE statements, from dependent tables up to the project table, reporting 100
 * units of progress in total. Each table is cleared by the nested CleanResultDatabase, which adds
 * a WHERE clause built from a subquery only when a project id is present. Registered listeners are
 * called for every execution id before and after the execution rows are removed.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.sql.UpdateStatementExecutor;
import com.talnoro.utils.StringUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job that attempts to delete ALL data from the current ResultsBrowser.
 */
public class PurgeResultsDatabaseJob extends Job {

	/**
	 * Finds the execution ids of the project whose uniqueid is bound to the single parameter,
	 * joining project, appmodelitem and execution. It yields ids only while those parent rows
	 * still exist, so every step that uses it must run before executions, items and projects are
	 * deleted.
	 */
	private final static String EXECUTION_ID_SQL = "SELECT * FROM( SELECT e.id FROM project p, appmodelitem a, execution e WHERE " +
			"? = p.uniqueid AND p.id = a.project_id AND a.id = e.ENVIRONMENT)tmpTbl"; //$NON-NLS-1$
	private final static String FIND_PROJECT_ID_SQL = "SELECT p.id FROM project p WHERE p.uniqueid = ? ";
	private final static String APPMODELITEM_ID_SQL = "SELECT a.id FROM appmodelitem a, project p WHERE ? = p.uniqueid AND a.project_id = p.id";
	private final static String ACTION_ID_SQL = "SELECT a.id from action a, appmodelitem ap, project p WHERE ? = p.uniqueid AND " +
			"p.id = ap.project_id AND a.APPMODELITEM_ID = ap.id";


	private final DataSource m_pool;

	/**
	 * Null or blank means every project. It must be set before the job runs, because run,
	 * verifyNoTestCyclesActive and each CleanResultDatabase read it at that point.
	 */
	private String projectUUID;
	/**
	 * These listeners are notified around execution deletion. As an ArrayList it keeps duplicates,
	 * so a listener added twice is called twice per id, and one remove call drops only one
	 * occurrence.
	 */
	private final Collection<IDeleteInstanceListener> listeners = new ArrayList<IDeleteInstanceListener>();

	public PurgeResultsDatabaseJob(final DataSource pool) {
		super("Purge Results Database");
		m_pool = pool;
	}

	public void setProjectUUID(final String projectUUID) {
		this.projectUUID = projectUUID;
	}

	public void addDeleteInstanceListener(final IDeleteInstanceListener listener){
		listeners.add(listener);
	}

	public void removeDeleteInstancelistener(final IDeleteInstanceListener listener){
		listeners.remove(listener);
	}

	/**
	 * The first SQLException or IOException skips all later steps, is logged and is returned as an
	 * ERROR status carrying its message. The worked amounts add up to 100: five steps of 14 and
	 * two of 15.
	 */
	@Override
	protected IStatus run(final IProgressMonitor monitor) {

		try {
			// Runs before beginTask, so a joined cycle aborts the job before any delete or
			// progress report, while the finally block still calls monitor.done.
			verifyNoTestCyclesActive();

			monitor.beginTask(getName(), 100);

			//delete from table execution_lock  execution_id in (select id from execution)
			monitor.subTask("Deleting execution locks");
			// This table and the next two are keyed by execution id, so they are cleared before
			// deleteAllExecutions removes the rows that EXECUTION_ID_SQL joins through.
			new CleanResultDatabase(m_pool, "execution_lock", EXECUTION_ID_SQL, "execution_id", projectUUID).execute(); //$NON-NLS-1$   //$NON-NLS-2$
			monitor.worked (14);

			// This runs only when a project id is given; in the unscoped purge no
			// test_cycle_project rows are deleted here.
			if (projectUUID != null) {
				final String updateStatementQuery = new StringBuilder().append("Delete from test_cycle_project ").toString() + //$NON-NLS-1$
						" WHERE id IN (SELECT t.id FROM test_cycle_project t, project p " +  //$NON-NLS-1$
								"WHERE t.project_id = p.id " +  //$NON-NLS-1$
								" AND p.uniqueID = ?)";  //$NON-NLS-1$
				monitor.subTask("Updating test cycles project table");
				new UpdateStatementExecutor(m_pool, updateStatementQuery) {
					@Override
					protected void prepare(final PreparedStatement stmt) throws SQLException {
						stmt.setString(1, projectUUID);
					}
				}.execute();
			}

			monitor.subTask("Deleting test cycles");
			new CleanResultDatabase(m_pool, "test_cycle", EXECUTION_ID_SQL, "execution_id", projectUUID).execute(); //$NON-NLS-1$   //$NON-NLS-2$
			monitor.worked (14);

			//delete from table perform_execution  where execution_id in (select id from execution)
			monitor.subTask("Deleting performance execution records");
			new CleanResultDatabase(m_pool, "perform_execution", EXECUTION_ID_SQL, "execution_id", projectUUID).execute(); //$NON-NLS-1$ //$NON-NLS-2$
			monitor.worked (14);

			monitor.subTask("Deleting execution records");
			// Reports no progress units itself; the monitor is passed on to the delete listeners
			// instead.
			deleteAllExecutions(monitor, projectUUID);

			monitor.subTask("Deleting action execution records");
			// ACTION_ID_SQL joins through appmodelitem and project, so this step has to come
			// before those tables are cleared.
			new CleanResultDatabase(m_pool, "action_execution", ACTION_ID_SQL, "action_id", projectUUID).execute(); //$NON-NLS-1$  //$NON-NLS-2$
			monitor.worked (14);

			monitor.subTask("Deleting scenario records");
			new CleanResultDatabase(m_pool, "scenario", APPMODELITEM_ID_SQL, "appmodelitem_id", projectUUID).execute(); //$NON-NLS-1$   //$NON-NLS-2$
			monitor.worked (14);

			monitor.subTask("Deleting execution project application item records");
			// Example: with UUID u this becomes DELETE FROM appmodelitem WHERE project_id in
			// (SELECT p.id FROM project p WHERE p.uniqueid = ?), with u bound to the parameter.
			new CleanResultDatabase(m_pool, "appmodelitem", FIND_PROJECT_ID_SQL, "project_id", projectUUID).execute(); //$NON-NLS-1$  //$NON-NLS-2$
			monitor.worked (15);

			monitor.subTask("Deleting projects");
			// With sql null the clause is WHERE uniqueid in (?), so the UUID itself is compared.
			// Without a UUID the statement is just DELETE FROM project.
			new CleanResultDatabase(m_pool, "project", null, "uniqueid", projectUUID).execute(); //$NON-NLS-1$  //$NON-NLS-2$
			monitor.worked (15);

		}
		catch (final SQLException | IOException ex) {
			Logger.getLogger(PurgeResultsDatabaseJob.class.getName()).log(Level.SEVERE, "Failed to delete all RIT data from the results database.", ex); //$NON-NLS-1$

			return new Status(IStatus.ERROR, "com.talnoro.ghTester", ex.getMessage(), ex); //$NON-NLS-1$
		} finally {
		    monitor.done();
		}

		return Status.OK_STATUS;
	}


	/**
	 * Throws SQLException when at least one test_cycle_project row has is_joined = 'Y'. The check
	 * is limited to the current project when its UUID is not blank. run turns that exception into
	 * an ERROR status carrying this message.
	 */
	private void verifyNoTestCyclesActive() throws SQLException {

		Connection cn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			cn = m_pool.getConnection();

			// A null or blank UUID checks joined cycles of every project, matching the unscoped purge.
			if (!StringUtils.isBlankOrNull(projectUUID)) {
				stmt = cn.prepareStatement("SELECT t.id FROM test_cycle_project t, project p " +   //$NON-NLS-1$
													"WHERE is_joined = 'Y' AND t.project_id = p.id " + //$NON-NLS-1$
													" AND p.uniqueID = ?");  //$NON-NLS-1$
				stmt.setString(1, projectUUID);
			}
			else {
				stmt = cn.prepareStatement("SELECT id FROM test_cycle_project WHERE is_joined = 'Y'"); //$NON-NLS-1$
			}
			rs = stmt.executeQuery();

			if (rs.next()) {
				throw new SQLException("Cannot purge results database if projects are joined to a Test Cycle.\nUnjoin all projects and try again."); //$NON-NLS-1$
			}
		}
		finally {
			// Close failures are only logged, so they do not replace an exception thrown from the
			// try block.
			try {
				if (rs != null)        rs.close();
				if (stmt != null)      stmt.close();
				if (cn != null)        cn.close();
			}
			catch (final SQLException ex) {
				Logger.getLogger(PurgeResultsDatabaseJob.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}


	/**
	 * Builds "DELETE FROM table" and, for a non-blank UUID, appends " WHERE searchId in (sql)", or
	 * "(?)" when sql is null.
	 */
	private static class CleanResultDatabase extends UpdateStatementExecutor {

		private final String projectUUID;
		public CleanResultDatabase(final DataSource datasource, final String tableName, final String sql, final String searchId, final String projectUUID) {
			super(datasource, "DELETE FROM " + tableName + (StringUtils.isBlankOrNull(projectUUID) ? "" : " WHERE " + searchId + " in (" + (sql == null ? "?" : sql) + ")"));
			this.projectUUID = projectUUID;
		}

		@Override
		protected void prepare(final PreparedStatement stmt) throws SQLException {
			// Without a WHERE clause there is no placeholder, so nothing is bound.
			if (StringUtils.isBlankOrNull(projectUUID)) return;

			stmt.setString(1, projectUUID);

			// A second placeholder, if the statement reports one, is bound to the same UUID; each
			// query used in this class has exactly one.
			final ParameterMetaData pm = stmt.getParameterMetaData();
			if (pm.getParameterCount() == 2) {
				stmt.setString(2, projectUUID);
			}
		}
	}

	/**
	 * The ids are collected before deleting, because afterwards EXECUTION_ID_SQL can no longer
	 * find them. Each listener gets preDelete for every id before the next listener is called. The
	 * rows are then removed in one statement, and postDelete follows in the same order. If the
	 * delete throws, no postDelete calls are made.
	 */
	private void deleteAllExecutions(final IProgressMonitor monitor, final String projectUUID) throws SQLException, IOException {
		final Collection<Object> instanceIds = StringUtils.isBlankOrNull(projectUUID) ?
												new PreapareProjectInstancesExecutor(m_pool, "SELECT id FROM execution", null).execute() : //$NON-NLS-1$
												new PreapareProjectInstancesExecutor(m_pool, EXECUTION_ID_SQL, projectUUID).execute();


		for (final IDeleteInstanceListener l : listeners) {
			for (final Object id : instanceIds) {
				l.preDelete(id, monitor);
			}
		}
		new CleanResultDatabase(m_pool, "execution", EXECUTION_ID_SQL, "id", projectUUID).execute(); //$NON-NLS-1$ //$NON-NLS-2$

		for (final IDeleteInstanceListener l : listeners) {
			for (final Object id : instanceIds) {
				l.postDelete(id, monitor);
			}
		}
	}
}
