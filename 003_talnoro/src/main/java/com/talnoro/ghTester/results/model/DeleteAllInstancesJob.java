/*
 * Chooses the executions a cleanup job removes: those started before a cutoff, either top-level or
 * under a closed test cycle, and without an execution lock. The general query unions performance
 * and suite executions and has the base class's archive-policy clause appended. The performance
 * query covers performance executions only and gets no such clause. Both run through
 * CalculateAllInstancesExecutor, which binds the cutoff and collects the first column of each row.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.sql.QueryStatementExecutor;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.sql.DataSource;

public class DeleteAllInstancesJob extends AbstractDeleteInstancesJob {
	private static final String FIND_IDS_SQL = "SELECT id FROM execution, perform_execution per WHERE per.execution_id = id AND start_time < ? AND (parent_id IS NULL OR parent_id IN ( SELECT c.execution_id from test_cycle c where c.is_closed = 'Y')) AND EXISTS ( SELECT p.execution_id FROM perform_execution p WHERE p.execution_id = id ) AND NOT EXISTS ( SELECT l.execution_id FROM execution_lock l WHERE l.execution_id = id ) UNION SELECT id FROM execution, suite_execution sue WHERE sue.execution_id = id AND start_time < ? AND (parent_id IS NULL OR parent_id IN ( SELECT c.execution_id from test_cycle c where c.is_closed = 'Y')) AND EXISTS ( SELECT s.execution_id FROM suite_execution s WHERE s.execution_id = id ) AND NOT EXISTS ( SELECT l.execution_id FROM execution_lock l WHERE l.execution_id = id )";

	private static final String FIND_PERF_IDS_SQL = "SELECT per.execution_id FROM execution, perform_execution per WHERE per.execution_id = id AND start_time < ? AND (parent_id IS NULL OR parent_id IN ( SELECT c.execution_id from test_cycle c where c.is_closed = 'Y')) AND NOT EXISTS ( SELECT l.execution_id FROM execution_lock l WHERE l.execution_id = id )";

	protected static class CalculateAllInstancesExecutor extends QueryStatementExecutor<Collection<Object>> { 
		private final Date m_before;
		
		public CalculateAllInstancesExecutor(final DataSource pool, final String sql, final Date before) {
			super(pool, sql);
			m_before = before;
		}
		
		@Override
		protected void prepare(PreparedStatement stmt) throws SQLException {
			// Binds the cutoff as epoch milliseconds. The second placeholder is filled only when
			// the statement reports two parameters, as FIND_IDS_SQL has one per union branch,
			// while FIND_PERF_IDS_SQL and the stub query have one.
			stmt.setLong(1, m_before.getTime());
			final ParameterMetaData pm = stmt.getParameterMetaData();
			if(pm.getParameterCount() == 2) {
				stmt.setLong(2, m_before.getTime());
			}	
		}

		@Override
		protected Collection<Object> execute(ResultSet rs) throws SQLException {
			// Keeps each id exactly as the driver returns it, in row order, without conversion.
			Collection<Object> ret = new ArrayList<Object>();
			while(rs.next()) {
				ret.add(rs.getObject(1));
			}
			return ret;
		}		
	}
		
	public DeleteAllInstancesJob(DataSource pool, Date before, DeletionCriteria criteria) {
		super("All Results", pool, before, criteria);
	}
	
	@Override
	protected QueryStatementExecutor<Collection<Object>> createCalculateInstancesExecutor(DataSource pool, Date before, DeletionCriteria criteria) {
		return new CalculateAllInstancesExecutor(pool,FIND_IDS_SQL + getArchivePolicyWhereClauseExtension(criteria), before);
	}
	
	@Override
	protected QueryStatementExecutor<Collection<Object>> createCalculatePerfInstancesExecutor(DataSource pool, Date before, DeletionCriteria criteria) {
		return new CalculateAllInstancesExecutor(pool,FIND_PERF_IDS_SQL, before);
	}
}
