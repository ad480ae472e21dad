/*
 * Caches one DbConnectionPool per resource key for a project. Each pool is created lazily from the
 * project's database connection pool resource and a shared ProjectDBConnectionFactory. Lookups go
 * through getInstance, which builds and stores a pool when the key is missing. An environment
 * change clears the pools whose parameters use tags, so the next lookup rebuilds them.
 */
package com.talnoro.ghTester.project.registries;

import com.talnoro.ghTester.gui.DatabaseConnectionPoolResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.ProjectDBConnectionFactory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolParameters;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of the {@link DbConnectionPoolRegistry} interface.
 */
public class DefaultDbConnectionPoolRegistryManager implements DbConnectionPoolRegistry
{
    /** pools */
    private final Map<String, DbConnectionPool> m_pools;

    /** database connection factory */
    private final ProjectDBConnectionFactory m_connectionFactory;

    /** project */
    private final Project m_project;

    /**
     * Create a new Pool manager.
     *
     * @param project the project the manager is to use when loading resources for disconnected resources.
     */
    public DefaultDbConnectionPoolRegistryManager(Project project)
    {
        // The wrapper synchronizes each single call, but iterating the map still needs a
        // synchronized block on the map itself, as updateEnvironmentTagBasedDbConnectionPools
        // does.
        m_pools = Collections.synchronizedMap(new HashMap<String, DbConnectionPool>());

        m_project = project;
        m_connectionFactory = new ProjectDBConnectionFactory(project);
    }

    /**
     * @return the connection factory used to create the database connections
     */
    public ProjectDBConnectionFactory getConnectionFactory()
    {
        return m_connectionFactory;
    }

    /** @return the project for which this pool is being used */
    public Project getProject()
    {
        return m_project;
    }

    /**
     * Update any pools based on environment tags to reflect environment change.
     */
    public void updateEnvironmentTagBasedDbConnectionPools() {
        synchronized (m_pools) {
        for (Map.Entry<String, DbConnectionPool> poolEntry : m_pools.entrySet()) {
            DbConnectionPool value = poolEntry.getValue();
            if (value == null) {
                continue;
            }
            DbConnectionPoolParameters parameters = value.getParameters();
            if (!parameters.containsTags()) {
                continue;
            }
            // Keeps the key but nulls the value, then closes the old pool. getInstance treats a
            // null value as a miss and builds a new pool from the resource, while containsInstance
            // still reports the key.
            DbConnectionPool setValue = poolEntry.setValue(null);
            if (setValue != null) {
                setValue.close();
            }
        }
        }
    }

    @Override
    public DbConnectionPool getInstance(String key) throws Exception
    {
        DbConnectionPool rval = m_pools.get(key);

        // A miss covers both an absent key and a key whose pool was cleared by an environment
        // update.
        if (rval == null)
        {
            EditableResource editable = m_project.getApplicationModel().getEditableResource(key, ResourceDeserialisationContext.createDefaultContext());
            // Any other resource type, or no resource at all, yields null and nothing is cached.
            if (editable instanceof DatabaseConnectionPoolResource)
            {
                rval = new DbConnectionPool(((DatabaseConnectionPoolResource)editable).getParameters(), m_connectionFactory);
                addInstance(key, rval);
            }
        }

        return rval;
    }

    public Collection<DbConnectionPool> getInstances() throws Exception
    {
        // Read-only view backed by the map, so it reflects later additions and removals.
        return Collections.unmodifiableCollection(m_pools.values());
    }

    @Override
    public DbConnectionPool addInstance(String key, DbConnectionPool instance)
    {
        // Returns the pool previously stored under the key, or null; the old pool is not closed
        // here.
        return m_pools.put(key, instance);
    }

    @Override
    public DbConnectionPool removeInstance(String key)
    {
        return m_pools.remove(key);
    }

    public Map<String, DbConnectionPool> getPools() {
        // Returns the live synchronized map itself, so changes made through it affect this
        // registry.
        return this.m_pools;
    }

    public boolean containsInstance(String key) {
        return this.m_pools.containsKey(key);
    }
}
