package com.talnoro.ghTester.project.core;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.fieldactions.masking.DataMaskValueProvider;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.datasource.cache.DataSourceCache;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.environment.model.EnvironmentListener;
import com.talnoro.ghTester.environment.model.SecretResolver;
import com.talnoro.ghTester.environment.model.SecretStore;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.network.model.NetworkModel;
import com.talnoro.ghTester.performance.db.DbSummaryGenerator;
import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.resources.registry.IRegistryResourceManager;
import com.talnoro.ghTester.results.model.ResultsReader;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.server.RuntimeClient;
import com.talnoro.ghTester.server.engine.ServerEngineClient;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.permission.api.PermissibleResource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.jobs.Job;

public interface Project extends EnvironmentListener, ExecutionMonitor, PermissibleResource, SecurityContext
{
    /**
     * Returns the application model for this project. 
     */
    IApplicationModel getApplicationModel();

    /**
     * Sets the logon details the project will use when logging on to gh.Server.
     * @param projectLogon The new project logon
     */
    void setProjectLogon(ProjectLogon projectLogon);

    /**
     * Returns the logon details the project will use when logging on to gh.Server.
     * @return The project logon
     */
    ProjectLogon getProjectLogon();

    /**
     * Calling this opens the project
     */
    Job open();

    /**
     * Calling this opens the project
     * @param problems the model to put any problems in.
     */
    Job open(ProblemsModel problems);
    
    boolean isOpen();

    /**
     * Calling this closes the project
     */
    Job close();

    /**
     * Add a project listener
     */
    void addProjectListener(ProjectListener pl);

    /**
     * Remove an already added project listener
     */
    void removeProjectListener(ProjectListener pl);

    /**
     * Reloads the project from its definition rather than keeping it in memory
     */
    void reloadProjectDefinition();
    
    /**
     * Returns the root location of all project files 
     * @return  the file system location of the project root without any
     *          file protocol such as file:/
     */
    String getProjectRootPath();
    
    /**
     * Get the path of the project file.
     */
    String getProjectFilePath();
    
    URI getProjectFileURI();

    /**
     * Returns the root (directory) location of all project files
     * @return  the URI to the project root
     */
    URI getProjectRootURI();

    /**
     * Returns the project file or null if the project has not been saved.
     */
    IFile getProjectResource();

    ProjectDefinition getProjectDefinition();
    
    
    /**
     * Returns the workspace of this.
     * @return The workspace. Maybe an implementation which wraps a non eclipse resource. This will always be non null,
     *  even if an original workspace is not present.
     */
    IWorkspace getWorkspace();

    /**
     * Returns the data identified by the id within the project, or <code>null</code>.
     *
     * @param id
     *            the data identifier
     * @param dataStore
     *            the data-store being used.
     * @return an <code>InputStream</code> referencing the data, or <code>null</code>.
     * @throws IOException
     * @throws TagNotFoundException
     *             If the store is unable to find the data identified by the id.
     *
     */
    InputStream getDataInputStream(String id, TagDataStore dataStore) throws IOException, TagNotFoundException;


    /**
     * Returns the data file identified by the id within the project, or <code>null</code>.
     *
     * @param id
     *            the data identifier
     * @param dataStore
     *            the data-store being used.
     * @return a <code>File</code> referencing the data, or <code>null</code>.
     * @throws IOException
     * @throws TagNotFoundException
     *             If the store is unable to find the data identified by the id.
     *
     */
    File getDataFile(String id, TagDataStore dataStore) throws IOException, TagNotFoundException;

    /**
     * Returns the data identified by the id within the project, or <code>null</code>.
     *
     * @param id
     *            the data identifier
     * @param dataStore
     *            the data-store being used.
     * @param sizes
     *            receives size information
     * @param errors
     *            receives errors
     * @return an <code>InputStream</code> referencing the data, or <code>null</code>.
     * @throws IOException
     * @throws TagNotFoundException
     *             If the store is unable to find the data identified by the id.
     *
     */
    InputStream getDataInputStream(String id, TagDataStore dataStore, Long sizes[], Throwable errors[]) throws IOException, TagNotFoundException;

    /**
     * Returns the root location of this project in the Eclipse Workspace.
     * @return The Eclipse project representing the root directory of this test project. This will return null if this project has not
     * been opened yet. This will never be null if a project has been opened.
     */
    IProject getRoot();

    /**
     * Identifies if one of the known root directories of this project is identified by the uri
     * defined by location.
     * 
     * @param location
     *            the string form of the URI
     * @return true if the location points to either the project file definition, or to the project
     *         directory.
     */
    boolean isRootLocationUri(String location);

    /**
     * Returns the (protocol specific) transport manager for use in this project.
     *
     * @return the manager, never <code>null</code>.
     *
     * @deprecated Use #getTransportManager(String protocol)
     */
    @Deprecated
    TransportManager getTransportManager();
    
    /**
     * Returns the (protocol specific) transport manager for use in this project.
     * @param protocol the protocol we want a transport for
     * @return the manager, never <code>null</code>.
     */
    TransportManager getTransportManager(String protocol);
    
    /**
     * Returns the synchronisation model for this project.
     */
    SyncModel getSyncModel();
   
    /**
     * Returns the project's environment repository
     */
    EnvironmentRegistry getEnvironmentRegistry();
    
    /**
     * Returns the project's schema provider
     * @return The schema provider for this project
     */
    SchemaProvider getSchemaProvider();

    /**
     * Returns the project level db connection pool registry which can be used to access registered connections.
     * @param projectProvider - the project provider which should be the reference project
     */
    DbConnectionPoolRegistry getDbConnectionPoolRegistry(String projectProvider);
    
    /**
     * Returns a database connection pool based on the currently selected connection.
     * @return The database connection pool.
     * @throws GHException If the connection fails.
     */
    DbConnectionPool getDbConnectionPool() throws GHException;
    
    ActionDefinitionRegistry getActionDefinitionRegistry();

    ResultsWriter getDatabaseResultWriter();

    ResultsReader getResultReader();
    boolean hasResultReader();
    
	DbSummaryGenerator getPTSummaryGenerator();
    
    /**
     * Signal that the project server settings have changed.
     */
    void fireProjectServerSettingsChanged();
    
    /**
     * Returns the cache of properties of editable resources for the project
     */
    EditableResourcePropertyCache getEditableResourcePropertyCache();

    /**
     * Get a registry that has been configured, with the id of the configuration
     * 
     * @param id
     *            the identifier of the registry
     * @return the registry, null if no valid implementation can be found.
     */
    Object getRegistry(String id);

    /**
     * Get the network model for this project
     * @return the network model for this project. Never be null
     */
    NetworkModel getNetworkModel();
    
    /**
     * @return The registry resource manager for this project.
     *  This will never be null.
     */
    IRegistryResourceManager getRegistryResourceManager();
    
    /**
     * Set the registry resource manager for this project.
     * @param resourceManager to set.
     */
    void setRegistryResourceManager( IRegistryResourceManager resourceManager );
    
    /**
     * @return The data mask value provider for this project.
     */
    DataMaskValueProvider getDataMaskValueProvider();
    
    /**
     * Sets the JUnit report directory.
     * 
     * @param directoryURIString the dir uri
     * @throws IOException 
     */
    void setJUnitReportDirectory(String directoryURIString) throws IOException;
    
    /**
     * @return the JUnit report settings
     */
    ResultPublisherReportSettings getJUnitPublisher();
    
    /**
     * @return the data source cache for this project
     */
    DataSourceCache getDataSourceCache();

    /**
     * Set whether or not the test results should use the legacy Junit reporting facilities
     */
    void setJunitLegacy(boolean legacy);
    
    /**
     * @return true if the test results should use the legacy JUnit reporting facilities
     */
    boolean getJunitLegacy();

    /**
     * Get the core secret store responsible for managing secrets resolution at runtime
     * for the project. The store is responsible for resolving a handle
     * of the form ${secret:PROP-ID} to a real secret.
     *
     * @return the secret store for the current project. Never null.
     */
    SecretStore getSecretStore();

    /**
     * Get the secret resolver responsible for managing secrets resolution at runtime for the project. The resolver is responsible for resolving a handle
     * of the form ${secret:name:key} to a secret value. The name is used to lookup the credential store and the key is used to identify the secret within that store.
     * By default the key itself is returned.
     * @return the secret resolver
     */
    default SecretResolver getSecretResolver(){
        return (name, key) -> key;
    }

    /**
     * Enable and obtain a client to communicate with a runtime for the project. Use this client to publish data from a local agent to a runtime which shares the same
     * name as the client. The runtime should be started with the same name.
     *
     * If the runtime does not already exist, enabling first creates it before returning the client.
     *
     * @return the runtime client enabled for the project.
     */
    default RuntimeClient enableRuntimeClient() throws GHException {
        return null;
    }

    /**
     * Obtain a client to communicate with a local runtime for the project. A return value of null indicates that the runtime has not been enabled by the agent
     * running the project.
     *
     * @return the runtime client enabled for the project.
     */
    default RuntimeClient getRuntimeClient() {
        return null;
    }

    /**
     * Set the client used to communicate with the Engine for the project.
     * @param client the engine client.
     */
    default void setServerEngineClient(ServerEngineClient client) {
    }

    /**
     * Get the client used to communicate with the Engine for the project.
     * @return the engine client.
     */
    default ServerEngineClient getServerEngineClient() {
        return null;
    }
}
