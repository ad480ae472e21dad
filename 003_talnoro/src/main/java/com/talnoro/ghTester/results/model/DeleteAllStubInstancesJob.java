/*
 * Narrows the delete-all job to stub executions whose model item type has the unique id
 * stub_resource, started before the cutoff, top-level or in a closed test cycle, and not locked.
 * It always passes IgnorePolicies, and its query gets no archive-policy clause.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.sql.QueryStatementExecutor;

import java.util.Collection;
import java.util.Date;

import javax.sql.DataSource;

class DeleteAllStubInstancesJob extends DeleteAllInstancesJob {
	private static final String FIND_STUB_IDS_SQL = "SELECT e.id FROM execution e, detail_execution d, appmodelitem a, appmodeltype t WHERE  e.start_time < ?  AND (e.parent_id IS NULL OR e.parent_id IN ( SELECT c.execution_id from test_cycle c where c.is_closed = 'Y' ))  AND e.id = d.execution_id  AND d.appmodelitem_id = a.id  AND a.appmodeltype_id = t.id  AND t.uniqueid = 'stub_resource'  AND NOT EXISTS (   SELECT l.execution_id   FROM execution_lock l   WHERE l.execution_id = e.id )";
	
	DeleteAllStubInstancesJob(DataSource pool, Date before) {
		super(pool, before, DeletionCriteria.IgnorePolicies);
	}
	
	@Override
	protected QueryStatementExecutor<Collection<Object>> createCalculateInstancesExecutor(final DataSource pool, final Date before, final DeletionCriteria criteria) {
		return new CalculateAllInstancesExecutor(pool, FIND_STUB_IDS_SQL, before);
	}
	
	@Override
	protected QueryStatementExecutor<Collection<Object>> createCalculatePerfInstancesExecutor(DataSource pool, Date before, DeletionCriteria criteria) {
		// Supplies no performance-instance executor for stub cleanup.
		return null;
	}
}
