/*
 * Eclipse Job that reads the EXPIRATION value of one suite execution. run starts a 100-unit task
 * and runs a single-parameter query through QueryExecutor, storing the Long in m_results. Callers
 * read getResults after the job finishes. It is null when no row matches, when the column is SQL
 * NULL, or when an SQLException occurred; the exception case also returns an ERROR status.
 */
package com.talnoro.ghTester.suite.archive.policies.db;

import com.talnoro.sql.QueryStatementExecutor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class QuerySuiteRunArchivePolicyJob extends Job {
	/**
	 * Binds the execution id as the only parameter and turns the first column of the first row
	 * into a Long.
	 */
	private static class QueryExecutor extends QueryStatementExecutor<Long> {
        private final Object m_suiteExecutionId;

		public QueryExecutor( DataSource datasource, String sql, Object suiteExecutionId ) {
			super( datasource, sql  );
			
			m_suiteExecutionId = suiteExecutionId;
		}
		
		@Override
		protected void prepare(PreparedStatement stmt) throws SQLException {
		    super.prepare(stmt);
		    
		    // Index 1 matches the single "?" in the query built in X_doQuery.
		    stmt.setObject(1,  m_suiteExecutionId);
		}
		
		@Override
		protected Long execute( ResultSet rs ) throws SQLException {
			if( rs.next() ) {
				// getObject is checked first because getLong returns 0 for SQL NULL; this keeps
				// "no expiration" (null) distinct from 0.
				Object o = rs.getObject( 1 );
				if(o == null){
				    return null;
				}
				return rs.getLong( 1 );
			}			
			// Reached when no row matches; only the first row is ever read.
			return null;
		}
	}
	
	private final Object m_suiteExecutionId;
	private final DataSource m_pool;
	/**
	 * Written only by run: it holds the query result, and it is cleared to null on an
	 * SQLException.
	 */
	private Long m_results;

	
	public QuerySuiteRunArchivePolicyJob( DataSource pool, Object suiteExecutionId ) {
		super( "Query Suite Run Archive Policy" );
		
		m_pool = pool;
		m_suiteExecutionId = suiteExecutionId;
	}
	

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			monitor.beginTask( getName(), 100 );
			
			X_doQuery( monitor );
		}
		catch( SQLException e ) {
			m_results = null;
			return new Status( Status.ERROR, "com.talnoro.ghTester", e.getMessage(), e );
		}
		finally {
			monitor.done();
		}
		
		return Status.OK_STATUS;
	}

	private void X_doQuery( IProgressMonitor monitor ) throws SQLException {
		String sql = "select EXPIRATION from SUITE_EXECUTION where EXECUTION_ID = ?"; 

		m_results = new QueryExecutor( m_pool, sql, m_suiteExecutionId  ).execute();
	}

	
	public Long getResults() {
		return m_results;
	}
}
