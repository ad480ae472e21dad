/*
 * Narrows project deletion to stub executions. The ids query selects executions whose
 * detail_execution item has the appmodeltype 'stub_resource' in the given project, started before
 * the date, with no open parent test cycle and no lock. The job always passes IgnorePolicies and
 * ignores the criteria argument. It adds no archive-policy clause and supplies null instead of a
 * performance query executor.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.sql.QueryStatementExecutor;

import java.util.Collection;
import java.util.Date;

import javax.sql.DataSource;

public class DeleteProjectStubInstancesJob extends DeleteProjectInstancesJob{
	private static final String FIND_STUB_IDS_SQL =
		"SELECT e.id"
		+ " FROM execution e, detail_execution d, appmodelitem a, appmodeltype t, project p"
		+ " WHERE  e.start_time < ?"
		+ " AND (e.parent_id IS NULL OR e.parent_id IN ( SELECT c.execution_id from test_cycle c where c.is_closed = 'Y' )) "
		+ " AND e.id = d.execution_id"
		+ " AND d.appmodelitem_id = a.id"
		+ " AND a.appmodeltype_id = t.id"
		+ " AND t.uniqueid = 'stub_resource'"
		+ " AND ? = p.uniqueid"
		+ " AND p.id = a.project_id"
		+ " AND NOT EXISTS ("
		+ "  SELECT l.execution_id"
		+ "  FROM execution_lock l"
		+ "  WHERE l.execution_id = e.id)";

	public DeleteProjectStubInstancesJob(
			DataSource pool, Date before, String projectUuid) {
		super(pool, before, projectUuid, DeletionCriteria.IgnorePolicies);
	}

	@Override
	protected QueryStatementExecutor<Collection<Object>> createCalculateInstancesExecutor(
			DataSource pool, Date before,
			com.talnoro.ghTester.results.model.AbstractDeleteInstancesJob.DeletionCriteria criteria) {
        // This text has two placeholders, so the shared executor binds only the date and the
        // project uniqueid.
        return new CalculateProjectInstancesExecutor(pool, FIND_STUB_IDS_SQL, before, getProjectUuid());
	}

	@Override
	protected QueryStatementExecutor<Collection<Object>> createCalculatePerfInstancesExecutor(
			DataSource pool, Date before,
			com.talnoro.ghTester.results.model.AbstractDeleteInstancesJob.DeletionCriteria criteria) {
		return null;
	}
}
