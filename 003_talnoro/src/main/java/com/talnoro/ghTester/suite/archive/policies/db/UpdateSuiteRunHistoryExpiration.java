/*
 * Eclipse Job that sets one expiration value on several suite executions with a single UPDATE. The
 * ids are written into an IN list, and the expiration is bound as the statement's only parameter.
 * An SQLException becomes an ERROR status; no result is kept for callers.
 */
package com.talnoro.ghTester.suite.archive.policies.db;

import com.talnoro.sql.UpdateStatementExecutor;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

import javax.sql.DataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class UpdateSuiteRunHistoryExpiration extends Job {

	private final DataSource m_pool;
	private final Collection<Object> m_suiteExecIds;
	private final Long m_expires;

	public UpdateSuiteRunHistoryExpiration( DataSource pool, Collection<Object> suiteExecIds, Long expires  ) {
		super( "Update suite run expiration" ); 
		
		m_pool = pool;
		m_suiteExecIds = suiteExecIds;
		m_expires = expires;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			monitor.beginTask( getName(), 100 );
			
			X_doUpdate( monitor );
		}
		catch( SQLException e ) {
			return new Status( Status.ERROR, "com.talnoro.ghTester", e.getMessage(), e );
		}
		finally {
			monitor.done();
		}
		
		return Status.OK_STATUS;
	}

	private void X_doUpdate( IProgressMonitor monitor ) throws SQLException {
		String sql = new StringBuilder()
		.append( "UPDATE suite_execution SET expiration = ? where execution_id IN (" )
		.append( X_generateInClause( m_suiteExecIds ) )
		.append( ")" )
		.toString();
		
		// The anonymous executor binds m_expires to the only "?", which is the SET value. The ids
		// are already part of the SQL text.
		new UpdateStatementExecutor( m_pool, sql  ) {
			@Override
			protected void prepare(PreparedStatement stmt) throws SQLException {
				stmt.setObject( 1, m_expires );
			}
		}.execute();
	}

	
	
	/**
	 * Joins each id's toString() with ", ", without quoting; for example, ids 3 and 7 give "3, 7",
	 * so the statement ends in "IN (3, 7)".
	 */
	private String X_generateInClause(Collection<Object> suiteExecIds) {
		StringBuffer sb = new StringBuffer();
		boolean isFirst = true;
		for(  Object id : suiteExecIds  ) {
			if( isFirst ) {
				isFirst = false;
			}
			else {
				sb.append( ", " );
			}
			sb.append( id.toString() );
		}
		
		return sb.toString();
	}
}
