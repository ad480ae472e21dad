package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.nls.GHMessages;

import java.sql.SQLException;
import java.util.Collection;

import javax.sql.DataSource;

/**
 * A implementation of a delete job where the ids of the instances to delete are provided by the caller
 */
public class DeleteSpecifiedInstancesJob extends AbstractDeleteInstancesJob {
	private final Collection<Object> m_instanceIds;

	/**
	 * @param instanceIds  The specific ids of the instances to delete. This should not be null
	 */
	DeleteSpecifiedInstancesJob(DataSource pool, Collection<Object> instanceIds) {
		// There is no date cutoff and policies are ignored, since the caller names the instances.
		super(GHMessages.DeleteSpecifiedInstancesJob_deleteSpecifiedInstances, pool, null, DeletionCriteria.IgnorePolicies);

		m_instanceIds = instanceIds;
	}

	@Override
	protected Collection<Object> getInstanceIds() throws SQLException {
		// Returned as given, with no query; the collection stays the caller's.
		return m_instanceIds;
	}
}
