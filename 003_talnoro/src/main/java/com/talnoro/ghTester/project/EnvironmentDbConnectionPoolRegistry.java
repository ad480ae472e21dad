/*
 * Per-environment view of a shared pool registry manager: lookups pass this registry's environment
 * ID to the manager, while adds and removes are forwarded without it.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.jdbc.DbConnectionPool;

import java.util.Collection;

public class EnvironmentDbConnectionPoolRegistry implements DbConnectionPoolRegistry {

	private final String m_environmentId;

	private final MultipleEnvironmentAwareDbConnectionPoolRegistryManager m_baseManager;

	public EnvironmentDbConnectionPoolRegistry(String environmentId, MultipleEnvironmentAwareDbConnectionPoolRegistryManager baseManager) {
		m_environmentId = environmentId;
		m_baseManager = baseManager;
	}

	@Override
	public DbConnectionPool getInstance(String id) throws Exception {
		// The environment ID lets the manager resolve the pool for this environment under the
		// given id.
		return m_baseManager.getInstance(id, m_environmentId);
	}

	public Collection<DbConnectionPool> getInstances() throws Exception {
		return m_baseManager.getInstances(m_environmentId);
	}

	@Override
	public DbConnectionPool addInstance(String id, DbConnectionPool database) {
		// No environment ID is passed here, unlike the lookups.
		return m_baseManager.addInstance(id, database);
	}

	@Override
	public DbConnectionPool removeInstance(String id) throws Exception {
		return m_baseManager.removeInstance(id);
	}

}
