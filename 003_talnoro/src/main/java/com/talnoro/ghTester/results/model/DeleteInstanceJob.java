/*
 * Deletes one execution row by id as an Eclipse background job, with listener callbacks around the
 * delete. The constructor builds a DeleteInstanceExecutor bound to the id. run calls each
 * registered listener's preDelete, then the executor, then each listener's postDelete, all with
 * the same id and monitor. A constraint violation is reported to the user as a
 * UserNotifyException, and any other SQL or IO failure becomes a RuntimeException.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.sql.SQLUtils;
import com.talnoro.sql.UpdateStatementExecutor;
import com.talnoro.utils.UserNotifyException;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import javax.sql.DataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
* Background job to delete the specified instance
*/
public class DeleteInstanceJob extends Job {

	private      final UpdateStatementExecutor   m_executor;
	/**
	 * Listeners are called in insertion order; a listener added twice is called twice, and remove
	 * drops one occurrence.
	 */
	private final Collection<IDeleteInstanceListener> listeners = new ArrayList<IDeleteInstanceListener>();
	private final Object executionId;

	public DeleteInstanceJob(DataSource datasource, Object executionId) {
		super(GHMessages.DeleteInstanceJob_deleteCurrent);
		m_executor = new DeleteInstanceExecutor(datasource, executionId);
		this.executionId = executionId;
	}

	public void addDeleteInstanceListener(IDeleteInstanceListener listener) {
		listeners.add(listener);
	}

	public void removeDeleteInstancelistener(IDeleteInstanceListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// postDelete runs only if every preDelete call and the delete return normally; the finally
		// block calls done() even when an exception escapes.
		try {
			monitor.beginTask(GHMessages.DeleteInstanceJob_deleteCurrent, 1);
			for(IDeleteInstanceListener l: listeners){
				l.preDelete(executionId, monitor);
			}
			m_executor.execute();
			for(IDeleteInstanceListener l: listeners){
				l.postDelete(executionId, monitor);
			}
			monitor.worked(1);
		} catch (SQLException | IOException e) {
			if( SQLUtils.isIntegrityConstraintViolation(e)) {
				throw new UserNotifyException("Keep result has been requested for this instance and therefore it can not be deleted",e);
			}
			throw new RuntimeException(e);
		} finally {
			monitor.done();
		}

		return Status.OK_STATUS;
	}




	public static class DeleteInstanceExecutor extends UpdateStatementExecutor {
		private final Object m_id;

		private DeleteInstanceExecutor(DataSource datasource, Object id) {
			// The constructor is private, so only the enclosing job creates these; the single
			// placeholder is bound to the id in prepare.
			super(datasource, "DELETE FROM execution WHERE id = ?");

			m_id = id;
		}

		@Override
		protected void prepare(PreparedStatement stmt) throws SQLException {
			stmt.setObject(1, m_id);
		}
	}
}
