/*
 * Keeps a project's database connection pools in step with the application model. Each connection
 * pool resource that is added, changed or removed creates, rebuilds or closes a pool held by the
 * manager, keyed by the resource ID. Creating and changing a pool also register a caching schema
 * source with the project's schema provider, built from the resource state saved into an in-memory
 * XML config. Environment changes on the project are passed to the manager so that tag-based pools
 * follow the new environment. When a changed pool has stored procedure retrieval enabled, a
 * background job refreshes its schema and then rebuilds the pool model.
 */
package com.talnoro.ghTester.project.registries;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.MultipleEnvironmentAwareDbConnectionPoolRegistryManager;
import com.talnoro.ghTester.project.ProjectDBConnectionPoolParameters;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolWithSchemaSupport;
import com.talnoro.jdbc.DbConnectionSchemaSource;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.refresh.SchemaRefreshJob;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.internal.jobs.JobStatus;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class DbConnectionPoolMediator
implements ProjectListener, IApplicationModelListener {
    /**
     * Holds the pool instances and the connection factory, and gives access to the project; every
     * handler below goes through it.
     */
    private final MultipleEnvironmentAwareDbConnectionPoolRegistryManager m_manager;

    /**
     * Only project events are subscribed here; applicationItemEvent is called only once this
     * instance is added as an application model listener.
     */
    public DbConnectionPoolMediator(Project project) {
        this.m_manager = new MultipleEnvironmentAwareDbConnectionPoolRegistryManager(project);
        project.addProjectListener(this);
    }

    @Override
    public void projectEvent(ProjectEvent projectEvent) {
        ProjectEvent.Type eventType = projectEvent.getType();
        // Every event type other than ENVIRONMENT_CHANGED is ignored.
        switch (eventType) {
            case ENVIRONMENT_CHANGED: {
                this.m_manager.updateEnvironmentTagBasedDbConnectionPools();
            }
        }
    }

    @Override
    public void applicationItemEvent(ApplicationModelEvent event) {
        // Renames, content changes and moves take the same path, so the pool is torn down and
        // recreated from the resource's current state. Other event types are ignored.
        switch (event.getType()) {
            case ITEM_ADDED: {
                this.storeItemInserted(event);
                break;
            }
            case ITEM_REMOVED: {
                this.storeItemRemoved(event);
                break;
            }
            case ITEM_RENAMED: 
            case ITEM_CHANGED: 
            case ITEM_MOVED: {
                this.storeItemChanged(event);
                break;
            }
        }
    }

    public MultipleEnvironmentAwareDbConnectionPoolRegistryManager getManager() {
        return this.m_manager;
    }

    /**
     * Items that do not deserialise as a connection pool resource yield null and are skipped, so
     * other resource types in the model pass through untouched.
     */
    private void storeItemInserted(ApplicationModelEvent event) {
        DatabaseConnectionPoolResource connectionPoolResource = this.X_getDatabaseConnectionPoolResource(event);
        if (connectionPoolResource != null) {
            this.X_create(event.getItem().getName(), connectionPoolResource);
        }
    }

    /**
     * The pool is registered under the resource ID, while the item name becomes the pool's schema
     * name. The schema source is built from a config snapshot taken after the pool exists, and no
     * schema rebuild is scheduled on this path.
     */
    private void X_create(String name, DatabaseConnectionPoolResource res) {
        if (res != null) {
            DbConnectionPoolWithSchemaSupport pool = new DbConnectionPoolWithSchemaSupport(res.getParameters(), this.m_manager.getConnectionFactory(), name);
            this.m_manager.addInstance(res.getID(), pool);
            SimpleXMLConfig config = new SimpleXMLConfig();
            res.saveResourceState(config);
            SchemaSource schemaSource = new CachingSchemaSource(new DbConnectionSchemaSource(config, pool, new ProjectTagDataStore(this.m_manager.getProject())));
            this.m_manager.getProject().getSchemaProvider().addSource(schemaSource);
        }
    }

    /**
     * Closes a pool only if the manager held one for the item's ID; an unknown ID leaves nothing
     * to close.
     */
    private void storeItemRemoved(ApplicationModelEvent event) {
        DbConnectionPool pool = this.m_manager.removeInstance(event.getItem().getID());
        if (pool != null) {
            pool.close();
        }
    }

    private void storeItemChanged(ApplicationModelEvent event) {
        try {
            DatabaseConnectionPoolResource res = this.X_getDatabaseConnectionPoolResource(event);
            if (res != null) {
                // The old pool is removed and closed before the new one is added under the same
                // ID, so its connections are released instead of being replaced unseen.
                DbConnectionPool oldPool = this.m_manager.removeInstance(res.getID());
                if (oldPool != null) {
                    oldPool.close();
                }
                Config config = new SimpleXMLConfig();
                res.saveResourceState(config);
                String schemaName = event.getItem().getName();
                // Parameters are rebuilt from the saved config through
                // ProjectDBConnectionPoolParameters, not taken from the resource directly as
                // X_create does.
                DbConnectionPoolWithSchemaSupport pool1 = new DbConnectionPoolWithSchemaSupport(new ProjectDBConnectionPoolParameters(this.m_manager.getProject(), config), this.m_manager.getConnectionFactory(), schemaName);
                this.m_manager.addInstance(res.getID(), pool1);
                SchemaSource schemaSource = new CachingSchemaSource(new DbConnectionSchemaSource(config, pool1, new ProjectTagDataStore(this.m_manager.getProject())));
                // Drops whatever source is registered under the new source's ID before adding it,
                // so the provider keeps one entry for this pool.
                this.m_manager.getProject().getSchemaProvider().removeSource(schemaSource.getID());
                this.m_manager.getProject().getSchemaProvider().addSource(schemaSource);
                if (pool1.getParameters().isStoredProceduresRetrievalEnabled()) {
                    this.X_sheduleAShemaBuildForLater(pool1, schemaSource);
                }
            }
        }
        catch (Throwable ex2) {
            // Any Throwable is logged at SEVERE and swallowed. If it occurs after removeInstance,
            // no pool is registered for that ID until the next event.
            Logger.getLogger(MultipleEnvironmentAwareDbConnectionPoolRegistryManager.class.getName()).log(Level.SEVERE, null, ex2);
        }
    }

    /**
     * Only schedules an Eclipse Job and returns; the refresh and model rebuild run later on the
     * job's thread. The job name is the formatted message with the source's display name.
     */
    protected void X_sheduleAShemaBuildForLater(final DbConnectionPoolWithSchemaSupport pool, final SchemaSource schemaSource) throws Exception {
        Job executeLaterRefreshJob = new Job(MessageFormat.format(GHMessages.DbConnectionPoolMediator_rebuildSchema, schemaSource.getDisplayName())){

            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // The source is marked stale before execute so that the refresh treats it as
                    // needing a reload.
                    SchemaRefreshJob.Builder b = new SchemaRefreshJob.Builder(DbConnectionPoolMediator.this.m_manager.getProject().getSchemaProvider());
                    b.source(schemaSource);
                    schemaSource.setStale();
                    b.execute();
                }
                catch (Exception e) {
                    // Returning here skips rebuildModel, so the pool model is only rebuilt after a successful
                    // refresh.
                    return new JobStatus(IStatus.ERROR, this, e.getMessage());
                }
                // Runs after the refresh so that the rebuilt model reflects the refreshed schema.
                pool.rebuildModel();
                return new JobStatus(IStatus.OK, this, GHMessages.DbConnectionPoolMediator_successfullyRebuilt);
            }
        };
        executeLaterRefreshJob.schedule();
    }

    /**
     * Uses a fresh default deserialisation context on each call; callers treat a null result as
     * "not a connection pool resource".
     */
    private DatabaseConnectionPoolResource X_getDatabaseConnectionPoolResource(ApplicationModelEvent event) {
        return event.getEditableResource(DatabaseConnectionPoolResource.class, ResourceDeserialisationContext.createDefaultContext());
    }

}
