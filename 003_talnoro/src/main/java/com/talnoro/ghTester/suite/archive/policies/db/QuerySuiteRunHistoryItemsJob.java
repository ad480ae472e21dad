/*
 * Eclipse Job that loads the suite run history shown for the archive policies. X_doQuery builds a
 * SELECT against m_table for top-level runs, that is, rows whose ROOT_EXEC_ID is null. It can
 * narrow the rows to a date range or to runs by the current user, and it always restricts them to
 * the chosen suite ids. QueryExecutor maps each row to a SuiteRunHistoryItem. Callers read
 * getResults after the job ends; the result is null if an SQLException occurred, in which case run
 * also returns an ERROR status.
 */
package com.talnoro.ghTester.suite.archive.policies.db;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunHistoryItem;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunQuerySettings;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.sql.QueryStatementExecutor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class QuerySuiteRunHistoryItemsJob extends Job {
	private static class QueryExecutor extends QueryStatementExecutor<List<SuiteRunHistoryItem>> {
		public QueryExecutor( DataSource datasource, String sql  ) {
			super( datasource, sql  );
		}
		
		@Override
		protected List<SuiteRunHistoryItem> execute( ResultSet rs ) throws SQLException {
			// Rows are read in the order the query returns, which is by START_TIME.
			List<SuiteRunHistoryItem> items = Collections.synchronizedList( new ArrayList<SuiteRunHistoryItem>() );
			while( rs.next() ) {
				// getLong returns 0 for SQL NULL, so executionId and executionDate become 0 rather
				// than null. Only expires, below, keeps null.
				Long   executionId   = rs.getLong( 1 );
				String suiteId       = rs.getString( 2 );
				String name          = rs.getString( 3 );
				String label         = rs.getString( 4 );
				Long   executionDate = rs.getLong( 5 );
				String status        = rs.getString( 6 );
				
				// A status key that JobState recognises is replaced by its display label; an
				// unrecognised key is kept as stored.
				JobState jobState = JobState.fromKey( status );
				if ( jobState != null ) status = jobState.getLabel();

				// getObject is checked first so that a NULL expiry stays null instead of becoming
				// 0.
				Long   expires       = rs.getObject( 7 ) == null ? null : rs.getLong( 7 );
				
				items.add( new SuiteRunHistoryItem( executionId, suiteId, name, label, executionDate, status, expires ) );
			}
			
			return items;
		}
	}
	
	private final SuiteRunQuerySettings m_settings;
	private final DataSource m_pool;
	/**
	 * Inserted verbatim after "from", so it must include the alias "e" that every column reference
	 * uses.
	 */
	private final String m_table;
	private List<SuiteRunHistoryItem> m_results;

	
	public QuerySuiteRunHistoryItemsJob( Project project, DataSource pool, SuiteRunQuerySettings settings, String table ) {
		super( GHMessages.QuerySuiteRunHistoryItemsJob_querySuiteRunHistory );
		
		m_pool = pool;
		m_settings = settings;
		m_table = table;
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
		// The base query ends in "and", so a condition must always follow; the suite-id clause,
		// which is always appended, provides it.
		String sql = new StringBuilder()
		.append( "select e.EXECUTION_ID, e.SUITE_ID, e.SUITE_NAME, e.LABEL, e.START_TIME, e.STATUS, e.EXPIRES from " )
		.append( m_table )
		.append( " where e.ROOT_EXEC_ID IS NULL and" )
		.toString();
		
		// Only whether the count is above zero matters: it decides whether " and" is needed before
		// the next condition. The date range adds 2 because it writes two comparisons.
		int clauseCount = 0;
		// Applied only when the limit is DateRange and both dates are set. For example, start 1000
		// and end 2000 give " e.START_TIME >= 1000 and e.END_TIME <= 2000", which keeps runs that
		// started and ended inside the range.
		if( m_settings.getLimit() == SuiteRunQuerySettings.QueryLimit.DateRange && m_settings.getStartDate() != null && m_settings.getEndDate() != null ) {
			sql = sql + String.format( " e.START_TIME >= %d and e.END_TIME <= %d", m_settings.getStartDate(), m_settings.getEndDate() );
			clauseCount += 2;
		}
		
		if ( m_settings.isRunOnlyByMe() ) {
		    if( clauseCount > 0 ) {
                sql = sql + " and";
            }
		    
		    // Keeps runs whose id is the root_id of some execution with a detail row recorded
		    // under the current user's name. The name goes through X_escape before it is placed in
		    // the literal.
		    sql += " e.EXECUTION_ID IN (SELECT zz.root_id FROM execution zz, detail_execution yy WHERE zz.id = yy.execution_id AND yy.username = '" + X_escape( CurrentUser.getInstance().getUserName() ) + "')"; 
            clauseCount++;
		}
        
		if( clauseCount > 0 ) {
			sql = sql + " and";
		}
		// For suite ids a and b'c, the clause becomes " e.SUITE_ID IN ('a', 'b''c')".
		sql = sql + " e.SUITE_ID IN (" + X_generateInClause(m_settings.getSuiteIds()) + ")";
        sql = sql + " order by e.START_TIME";
        
        m_results = new QueryExecutor( m_pool, sql  ).execute();
	}


    /**
     * Quotes and escapes each id and joins them with ", ", in the set's iteration order.
     */
    private String X_generateInClause( Set<String> ids ) {
		StringBuffer sb = new StringBuffer();
		boolean isFirst = true;
		for(  String id : ids  ) {
			if( isFirst ) {
				isFirst = false;
			}
			else {
				sb.append( ", " );
			}
			sb.append( '\'' ).append( X_escape( id ) ).append( '\'' );
		}
		
		return sb.toString();
	}

	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String X_escape( String value ) {
		return value == null ? null : value.replace( "'", "''" );
	}
	
	public List<SuiteRunHistoryItem> getResults() {
		return m_results;
	}
}
