/*
 * Binds a project file on disk to a same-named Eclipse workspace project and hands out the
 * services that tests need. The main constructor loads the ProjectDefinition and pushes its server
 * trust settings to RTCPClientManager. It also registers listeners that react to SETTINGS_CHANGED
 * and APP_MODEL_INITIALISED events. open() returns an OpenProjectJob, which creates or opens the
 * workspace project, builds it, and loads the application model, network model and rules cache.
 * close() returns a job that saves state and disposes the model. m_appModel is assigned only by
 * the deprecated constructor and by that job, so the lookups that go through getApplicationModel()
 * depend on the job having run. Result readers, writers, the summary generator and the connection
 * pool are built on first use under the object's lock; the reader and writer are dropped again
 * when the server settings change.
 */
package com.talnoro.ghTester.project;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.TransportFetcher;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.masking.DataMaskValueProvider;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.ApplicationModelManager;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelFactory;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelListenerFactoryRegistry;
import com.talnoro.ghTester.applicationmodel.impl.ApplicationModelEventSupport;
import com.talnoro.ghTester.applicationmodel.impl.DefaultApplicationModel;
import com.talnoro.ghTester.applicationmodel.impl.IApplicationModelEventSupport;
import com.talnoro.ghTester.applicationmodel.impl.ProjectAdaptor;
import com.talnoro.ghTester.auth.AuthProjectListener;
import com.talnoro.ghTester.behaviour.schema.BehaviourSchemaSourceFactory;
import com.talnoro.ghTester.datamodel.ui.DataModelTagPickerMenuProvider;
import com.talnoro.ghTester.datasource.cache.DataSourceCache;
import com.talnoro.ghTester.datasource.cache.OneReferencePerResourceCache;
import com.talnoro.ghTester.dtcn.DTCNEditableResourceRegistry;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.SecretResolver;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.expressions.CustomFunctionsLoader;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherUtils;
import com.talnoro.ghTester.nature.TesterNature;
import com.talnoro.ghTester.network.model.NetworkModel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.db.DbSummaryGenerator;
import com.talnoro.ghTester.permission.LoggedOnUserProjectListener;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.project.automationserver.ServerSecretResolver;
import com.talnoro.ghTester.project.core.AbstractProject;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.ghTester.project.customreports.CustomReportsRegistry;
import com.talnoro.ghTester.project.registries.DbConnectionPoolMediator;
import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.resources.registry.IRegistryResourceManager;
import com.talnoro.ghTester.results.model.DB2SummaryGenerator;
import com.talnoro.ghTester.results.model.ErroredResultsWriter;
import com.talnoro.ghTester.results.model.MSSQLSummaryGenerator;
import com.talnoro.ghTester.results.model.MySQLSummaryGenerator;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.results.model.OracleSummaryGenerator;
import com.talnoro.ghTester.results.model.ResultsReader;
import com.talnoro.ghTester.results.model.ResultsReaderFactory;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.results.model.ResultsWriterFactory;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.ghTester.runtime.logging.ctrdp.tam.TamIdFetcher;
import com.talnoro.ghTester.schema.SchemaSourceCacheImpl;
import com.talnoro.ghTester.server.RuntimeClient;
import com.talnoro.ghTester.server.engine.ServerEngineClient;
import com.talnoro.ghTester.synchronisation.model.SyncModel;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.ghTester.utils.SecretValuesMasker;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.password.provider.PasswordProviderRegistry;
import com.talnoro.permission.api.PermissionModel;
import com.talnoro.permission.api.impl.PermissionTypeRegistry;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.rule.RuleCacheUtils;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.cache.SchemaSourceCacheManager;
import com.talnoro.schema.dataMasking.valueProvider.DefaultDataMaskValueProvider;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.DatabaseConnectionException;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.NoDatabaseConfiguredException;
import com.talnoro.utils.datetime.timeprovider.TimeProvider;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.ibm.greenhat.metric.client.DefaultSession;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfigurations;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Provides access to the context of a project.
 */
public class GHTesterProject extends AbstractProject {

	/**
	 * Stays null until OpenProjectJob runs X_initNetworkModel, which runs after the application
	 * model is loaded because the network model listens to it.
	 */
	private NetworkModel m_networkModel;

	private static final Logger logger = Logger.getLogger(GHTesterProject.class.getName());

	/**
	 * Replaced by X_initApplicationModel during opening and disposed by the close job; the path
	 * constructors leave it null until then.
	 */
	private IApplicationModel m_appModel;

	/**
	 * Created only after a probe connection succeeds; fireProjectServerSettingsChanged does not
	 * reset it, unlike the reader and writer.
	 */
	private DbConnectionPool m_dbConnectionPool;
	/**
	 * Set to true only as the last step of a successful OpenProjectJob. A failed open leaves it
	 * false, so open() hands out a fresh job and close() returns null.
	 */
	private boolean m_opened = false;

	/**
	 * Read once from the project file in the constructor; later reloads update this same object in
	 * place rather than replacing it.
	 */
	private final ProjectDefinition m_projectDefinition;
	private final String m_projectFilePath;

	private final ActionDefinitionRegistry m_actionDefinitionRegistry = ActionDefinitionRegistry.getInstance();

	/**
	 * Volatile and also only written under the object's lock; nulled and closed by
	 * fireProjectServerSettingsChanged so the next getter rebuilds it from the new settings.
	 */
	private volatile ResultsReader m_resultReader;

	/**
	 * Lazily created by getDatabaseResultWriter and kept even when it is a null or errored writer,
	 * until a settings change closes it and clears the field.
	 */
	private volatile ResultsWriter m_resultWriter;

	/**
	 * Picked once from the configured driver class and then cached for the life of the object.
	 */
	private DbSummaryGenerator m_summaryGenerator;

	private final String m_rootDirectoryPath;

	private final SchemaProvider m_schemaProvider = StaticSchemaProvider.getSchemaProvider();

	private final SyncModel m_syncModel = new SyncModel();

	/**
	 * Base transport manager shared by every per-environment wrapper; getTransportManager(String)
	 * creates it on first call.
	 */
	private MultipleEnvironmentAwareTransportManager m_mulitpleEnvironmentTransportManager;

	/**
	 * Caches one EnvironmentTransportManager per environment ID. Entries are added only for IDs
	 * the environment registry contains, and all of them delegate to the base manager.
	 */
	private final Map<String, EnvironmentTransportManager> m_transportManagers = new HashMap<String, EnvironmentTransportManager>();

	/**
	 * Per-environment wrappers around the shared database pool registry manager, filled by
	 * getDbConnectionPoolRegistry on the same rule as the transport cache.
	 */
	private final Map<String, DbConnectionPoolRegistry> m_overridingDbConnectionPoolRegistries = new HashMap<String, DbConnectionPoolRegistry>();

	private IRegistryResourceManager m_RegistryResourceManager;

	/**
	 * Callback run by the open job near its end; null when the project was built from a bare path.
	 */
	private final Runnable m_addToMRU;

	private ProjectLogon m_projectLogon = null;

	private final LoggedOnUserProjectListener m_loggedOnListener;
	
	private final AuthProjectListener m_authTokenManager;
	
	/**
	 * Lazily created by enableRuntimeClient, which refuses to create it while a server engine
	 * client is set.
	 */
	private RuntimeClient runtimeClient;
	private ServerEngineClient serverEngineClient;
	
	/**
	 * Keeps the inbuilt certificate authority file names in AuthenticationManager in step with the
	 * project definition after each settings change.
	 */
	private final ProjectListener m_certAuthorityListener = new ProjectListener() {
		// remember to update the trust store if the name changes.
		@Override
		public void projectEvent(final ProjectEvent event) {
			// Every event type other than a settings change is ignored.
			if ( event.getType() != ProjectEvent.Type.SETTINGS_CHANGED ) return;
			setCertificateAuthorityNames();
		}
	};

	/**
	 * Points the metric client at the server named in the settings, both after a settings change
	 * and once the application model has loaded.
	 */
	private final ProjectListener m_metricServerSetter = new ProjectListener() {

		@Override
		public void projectEvent(final ProjectEvent event) {
			// Only these two event types are handled. On each one the metric endpoint is rebuilt
			// from the current server URL, so a changed URL or trust mode is picked up.
			if (event.getType() == ProjectEvent.Type.SETTINGS_CHANGED ||
					event.getType() == ProjectEvent.Type.APP_MODEL_INITIALISED) {
				Project project = event.getProject();
				ServerSettings settings = project.getProjectDefinition().getServerSettings();
				String rtcpUrl = settings.getGhServerUrl();
				URI metrics = null;
				try {
					DefaultSession.SSLConfiguration sslConfiguration = null;
					// With a blank server URL both metrics and sslConfiguration stay null, and
					// setServerBase is still called with null, null.
					if(!StringUtils.isBlank(rtcpUrl)) {
						URI uri = new URI(rtcpUrl);
						metrics = new URI(uri.getScheme(), uri.getAuthority(), "/metric", null, null);
						// An SSL configuration is built only for https; an http server URL leaves
						// it null.
						if("https".equalsIgnoreCase(uri.getScheme())) {
							try {
								ProjectServerSslSettings.TrustMode mode = settings.getTrustMode();
								switch (mode) {
									case TRUST_ALL: {
										sslConfiguration = new TrustAllSSLConfiguration();
										break;
									}
									case INBUILT_CA: {
										// Refreshes the authority file names before reading the
										// inbuilt keystore path and password, so both reflect the
										// current definition.
										setCertificateAuthorityNames();
										String path = AuthenticationManager.getInbuiltKeyStorePath();
										String password = AuthenticationManager.getInbuiltKeyStorePassword();
										sslConfiguration = new TrustStoreSSLConfiguration(path, password);
										break;
									}
									case TRUST_STORE: {
										// A relative trust store path is resolved against the
										// project root directory; an absolute one is kept as is by
										// Path.resolve.
										String path = Paths.get(project.getProjectRootURI()).resolve(m_projectDefinition.getServerTrustStorePath()).toString();
										String password = settings.getTrustStorePassword();
										sslConfiguration = new TrustStoreSSLConfiguration(path, password);
										break;
									}
									default:
										break;
								}
							}
							catch (GeneralSecurityException | IOException e) {
								// If the SSL setup fails, sslConfiguration stays null, but the
								// metric URI is still set below.
								logger.log(Level.WARNING, "Could not construct metric SSLContext from server setting", e);
							}
						}
					}

					DefaultSession.setServerBase(metrics, sslConfiguration);
				}
				catch (URISyntaxException | IllegalArgumentException e) {
					// metrics is still null when the server URL itself fails to parse, so that
					// case is dropped silently. Only failures after the URI was built, such as
					// from setServerBase, are logged.
					if (metrics != null) {
						logger.log(Level.WARNING, "Could not construct metric URI from server setting", e);
					}
				}
			}
		}
	};

	private final DataMaskValueProvider m_dataMaskValueProvider = new DefaultDataMaskValueProvider(this);

	/**
	 * Null means no JUnit report publishing; set by setJUnitReportDirectory.
	 */
	private ResultPublisherReportSettings m_junitPublisherSettings = null;
	/**
	 * Closed by the close job when the project shuts down.
	 */
	private final DataSourceCache m_testDatSetCache = new OneReferencePerResourceCache();

	private boolean m_junitLegacy;

	/**
	 * Create a <code>GHTesterProject</code> representing the given Connection Profile
	 *
	 * @param connectionProfile
	 *            connection profile to open (CANNOT be <code>null</code>)
	 * @throws ProjectException
	 *             if the XML fails to be loaded
	 */
	public GHTesterProject(final ConnectionProfile connectionProfile) throws ProjectException {
		// The callback brings this connection profile to the front of the user's list. It runs
		// only when an open job reaches X_addToMru, not at construction.
		this(connectionProfile.getPath(), new Runnable() {
			@Override
			public void run() {
				UserProfile.getInstance().toFront(connectionProfile);
			}
		});
	}


	/**
	 * Create a <code>GHTesterProject</code> representing the given project root
	 * directory.
	 *
	 * @param rootPath
	 *            The path to the directory containing the Tasset. Note that this
	 *            can be the file system path of the project root, or the File of
	 *            the XML file describing the project.
	 * @throws ProjectException
	 *             if the XML fails to be loaded
	 */
	public GHTesterProject(final String rootPath) throws ProjectException {
		// A project built from a path has no recently-used callback to run.
		this(rootPath, null);
	}

	/**
	 * Builds an in-memory project with a fresh definition and its own application model at once.
	 * No file paths, listeners or SSL settings are set up, so open() is not needed for
	 * getApplicationModel().
	 */
	@Deprecated
	public GHTesterProject() {
		m_projectFilePath = null;
		m_rootDirectoryPath = null;
		m_addToMRU = null;
		m_projectDefinition = ProjectDefinition.createNew();
		m_loggedOnListener = new LoggedOnUserProjectListener(this);
		m_authTokenManager = new AuthProjectListener(this);
		ApplicationModelEventSupport eventSupport = new ApplicationModelEventSupport();
		m_appModel = new DefaultApplicationModel( eventSupport );
		// The backing store is given the same event support as the model so both publish through
		// one channel.
		m_appModel.setBackingStore(new ProjectAdaptor(this, eventSupport, m_appModel));
	}

	private GHTesterProject(final String rootPath, final Runnable addToMRU) throws ProjectException {
		// Output the workspace location for debugging purposes
		logger.log(Level.FINE, "Workspace: " + getWorkspace().getRoot().getLocationURI());
		// Gives the shared masker the secret store; X_dumpCoreExceptionDetails later uses that
		// masker to mask logged text.
		SecretValuesMasker.getInstance().setSecretStore(getSecretStore());

		// Load project configuration
		final File projectFile = ProjectDefinition.findProjectFile(new File(rootPath));
		m_projectDefinition = ProjectDefinition.valueOf(projectFile);
		m_addToMRU = addToMRU;

		m_projectFilePath = projectFile.getAbsolutePath();
		// The root directory is the parent of the resolved project file; for example,
		// /data/Proj/a.taproject gives /data/Proj.
		m_rootDirectoryPath = projectFile.getAbsoluteFile().getParentFile().getAbsolutePath();

		// Has to follow the definition load, because the trust mode, store path and password all
		// come from m_projectDefinition.
		setRTCPTrustStore();

		X_loadReportFragments();

		m_loggedOnListener = new LoggedOnUserProjectListener(this);
		addProjectListener(m_loggedOnListener);

		m_authTokenManager = new AuthProjectListener(this);
		addProjectListener(m_authTokenManager);

		// Sets the authority names once now; the listener registered next refreshes them after
		// each settings change.
		setCertificateAuthorityNames();
		addProjectListener(m_certAuthorityListener);
		addProjectListener(m_metricServerSetter);
		DTCNEditableResourceRegistry.getInstance().initialize(this);
		TamIdFetcher.getInstance().initialize(this);
	}

	/**
	 * Returns null when the project was never opened. Otherwise it returns an unscheduled job,
	 * which the caller must schedule for any cleanup to happen.
	 */
	@Override
	public Job close() {
		if ( m_opened ) {
			return new Job( GHMessages.GHTesterProject_closingProj ) {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					ComponentSerialiser.getInstance().writeToFile();

					// store the last environment used
					UserProfile.getInstance().setEnvironment(getEnvironmentRegistry().getEnvironmentID());
					UserProfile.getInstance().setProjectURI(null);
					RuleCacheRegistry.getInstance().setBaseDirectory(null);
					UserProfile.getInstance().save();

					// flush the project definition to disk
					try {
						IFile projectResource = getProjectResource();
						// The definition is written back only when it has changed and the file is
						// writable; setContents forces the write and keeps no local history.
						if ( getProjectDefinition().hasChanged() && !projectResource.isReadOnly() ) {
							SimpleXMLConfig config = new SimpleXMLConfig();
							getProjectDefinition().save(config);
							projectResource.setContents(new ByteArrayInputStream(config.saveToBytes()),true,false,null);
						}
					}
					catch ( Exception e ) {
						Logger.getLogger(GHTesterProject.class.getName()).log(Level.WARNING, null, e);
					}

					// Clears the transport manager returned for a null environment ID, the same
					// one the open job attached the user profile to.
					getTransportManager().clear();

					m_testDatSetCache.close();
					m_schemaProvider.clear();
					AuthenticationManager.getInstance().clear();
					m_appModel.dispose();
					StaticSchemaProvider.setRelativeURI(null);

					// Errors from the last steps are swallowed, so the job reports OK_STATUS
					// whatever happens here.
					try {
						m_actionDefinitionRegistry.dispose();
						syncClose();
						getWorkspace().save(true, null);
					} catch (final Exception e) {
						// ignore
					}

					return Status.OK_STATUS;
				}
			};
		}

		return null;
	}



	/**
	 * Both environment callbacks just forward to fireCurrentEnvironmentChanged, whatever changed.
	 */
	@Override
	public void environmentChanged(final Environment e) {
		fireCurrentEnvironmentChanged();
	}

	@Override
	public void environmentPropertyChange(final int changeType, final String name, final Environment value) {
		fireCurrentEnvironmentChanged();
	}

	@Override
	public IApplicationModel getApplicationModel() {
		return m_appModel;
	}

	/**
	 * Lazily creates the database connection pool, first checking that a connection can be made.
	 * @throws GHException
	 */
	@Override
	public synchronized DbConnectionPool getDbConnectionPool() throws GHException {
		// Opens and immediately closes a probe connection so a bad configuration fails here. A
		// missing driver becomes NoDatabaseConfiguredException and any SQLException becomes
		// DatabaseConnectionException. The pool is cached only after the probe succeeds, so a
		// failed call is tried again on the next call.
		if ( m_dbConnectionPool == null ) {
			final DbConnectionPoolParameters params = getProjectDefinition().getDatabaseConnectionPoolParameters();
			final DbConnectionFactory factory = new ProjectDBConnectionFactory(this);
			try {
				factory.getConnection(params).close();
			} catch (final ProjectDBConnectionFactory.NoDriverException ex) {
				throw new NoDatabaseConfiguredException(
						MessageFormat.format(
								GHMessages.GHTesterProject_ErrorConnectionToDatabase, ex), ex);
			} catch (final SQLException ex) {
				throw new DatabaseConnectionException(
						MessageFormat.format(
								GHMessages.GHTesterProject_ErrorConnectionToDatabase, ex), ex);
			}
			// The pool gets its own ProjectDBConnectionFactory rather than the probe's instance.
			this.m_dbConnectionPool = new DbConnectionPool(params, new ProjectDBConnectionFactory(this));
		}

		return m_dbConnectionPool;
	}

	@Override
	public DbConnectionPoolRegistry getDbConnectionPoolRegistry(String environmentId) {
		// The shared manager comes from the mediator registered under the "database" key for the
		// application model.
		MultipleEnvironmentAwareDbConnectionPoolRegistryManager manager = ((DbConnectionPoolMediator) ApplicationModelListenerFactoryRegistry
				.getInstance(getApplicationModel(), "database")).getManager();

		// we have a nominal environment ID of null for environment independent things...
		if(environmentId == null) {
			environmentId = getEnvironmentRegistry().getEnvironmentID();
		}

		// A known environment gets a cached wrapper built over the shared manager. An unknown ID
		// gets the shared manager itself, so environments the registry does not know about still
		// resolve.
		if(getEnvironmentRegistry().contains(environmentId)) {
			if(!m_overridingDbConnectionPoolRegistries.containsKey(environmentId)) {
				m_overridingDbConnectionPoolRegistries.put(environmentId,
						new EnvironmentDbConnectionPoolRegistry(environmentId, manager));
			}

			return m_overridingDbConnectionPoolRegistries.get(environmentId);
		} 
		else {
			return manager;
		}
	}

	@Override
	public EnvironmentRegistry getEnvironmentRegistry() {
		IApplicationModel applicationModel = getApplicationModel();
		// The registry is found by the "environment" key against the current application model, so
		// the result follows whichever model is in m_appModel.
		return (EnvironmentRegistry) ApplicationModelListenerFactoryRegistry.getInstance(applicationModel, "environment");
	}

	@Override
	public ProjectDefinition getProjectDefinition() {
		return m_projectDefinition;
	}

	@Override
	public String getProjectFilePath() {
		return m_projectFilePath;
	}

	@Override
	public IFile getProjectResource() {
		// Looks up the project file by its bare name at the top level of the workspace project and
		// casts it to IFile.
		String resourceName = new File(getProjectFilePath()).getName();
		return (IFile) getRoot().findMember(resourceName);
	}

	@Override
	public String getProjectRootPath() {
		return m_rootDirectoryPath;
	}

	@Override
	public IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	@Override
	public ActionDefinitionRegistry getActionDefinitionRegistry() {
		return m_actionDefinitionRegistry;
	}

	@Override
	public synchronized ResultsReader getResultReader() {
		// A creation failure is logged and leaves the field null. The null check below then turns
		// both that case and a missing database configuration into a RuntimeException, and the
		// next call tries again.
		if ( m_resultReader == null ) {
			try {
				m_resultReader = createResultReader();
			} catch(final Exception e) {
				Logger.getLogger(GHTesterProject.class.getName()).log(Level.SEVERE,	"Failed to instantiate ResultReader.", e);
			}
		}

		if ( m_resultReader == null ) {
			throw new RuntimeException(GHMessages.GHTesterProject_dbConnectionInfo);
		}

		return m_resultReader;
	}

	/**
	 * Returns null when the definition has no connection parameters; otherwise the factory picks a
	 * reader from the driver class.
	 */
	private ResultsReader createResultReader() {
		final DbConnectionPoolParameters params = getProjectDefinition().getDatabaseConnectionPoolParameters();
		if ( params != null ) {
			return ResultsReaderFactory.getInstance().newInstance(params.getDriverClass(), getProjectDefinition().createDataSource());
		} else {
			return null;
		}
	}

	@Override
	public synchronized boolean hasResultReader() {
		// Creates and caches the reader as a side effect, just as getResultReader would.
		// Exceptions are not logged here; they only produce false.
		if ( m_resultReader == null ) {
			try {
				m_resultReader = createResultReader();
			} catch(final Exception e) {
				return false;
			}
		}

		if ( m_resultReader != null ) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized ResultsWriter getDatabaseResultWriter() {
		// The created writer is never null from createDatabaseResultsWriter, so willWrite() can be
		// called at once; the log line records whether results will really go to a database.
		if ( m_resultWriter == null ) {
			logger.log(Level.INFO, "Creating ResultsWriter");
			m_resultWriter = createDatabaseResultsWriter();

			if ( !m_resultWriter.willWrite() ) {
				logger.log(Level.INFO, "Will not write results - database not in use");
			} else {
				logger.log(Level.INFO, "Will write results to database");
			}
		}

		return m_resultWriter;
	}

	private ResultsWriter createDatabaseResultsWriter() {
		ResultsWriter databaseResultsWriter = null;
		final DbConnectionPoolParameters params = getProjectDefinition().getDatabaseConnectionPoolParameters();

		try {
			// Without connection parameters, or when TestLogger.isCTRDP() is true, no database
			// writer is attempted and a NullResultsWriter is used.
			if ( params != null && !TestLogger.isCTRDP()) {
				final DataSource datasource = getProjectDefinition().createDataSource();
				final String uuid = getProjectDefinition().getUUID();
				final String name = getProjectDefinition().getName();
				final String driverClass = params.getDriverClass();

				databaseResultsWriter = ResultsWriterFactory.getInstance().newInstance(driverClass, datasource, uuid, name);

			}

			if ( databaseResultsWriter == null ) {
				databaseResultsWriter = new NullResultsWriter();
			}

		} catch(final NoDatabaseConfiguredException e) {
			databaseResultsWriter = new NullResultsWriter();
		}
		catch(final GHException e) {
			Logger.getLogger(GHTesterProject.class.getName()).log(Level.WARNING, "Failed to instantiate ResultWriter. " + e.toString());
			// The ErroredResultsWriter carries the failure. It is cached like any writer, so the
			// failure is not retried until fireProjectServerSettingsChanged clears it.
			databaseResultsWriter = new ErroredResultsWriter(e);
		}
		return databaseResultsWriter;
	}

	@Override
	public synchronized DbSummaryGenerator getPTSummaryGenerator() {
		if ( m_summaryGenerator == null ) {
			final DbConnectionPoolParameters params = getProjectDefinition().getDatabaseConnectionPoolParameters();

			// Null parameters skip the choice and end in the RuntimeException below.
			if ( params != null ) {
				// Matches on the exact driver class string; both the current and the deprecated
				// Oracle and MySQL templates map to the same generator.
				if ( params.getDriverClass().equals(DriverTemplate.ORACLE.getDriverClass()) ||
						params.getDriverClass().equals(DriverTemplate.ORACLE_DEPRECATED.getDriverClass()) ) {

					m_summaryGenerator = new OracleSummaryGenerator();

				} else if ( params.getDriverClass().equals(DriverTemplate.MY_SQL.getDriverClass()) ||
						params.getDriverClass().equals(DriverTemplate.MY_SQL_DEPRECATED.getDriverClass()) ) {

					m_summaryGenerator = new MySQLSummaryGenerator();

				} else if ( params.getDriverClass().equals(DriverTemplate.MSSQL_JTDS.getDriverClass()) ) {

					m_summaryGenerator = new MSSQLSummaryGenerator();

				} else if ( params.getDriverClass().equals(DriverTemplate.MSSQL.getDriverClass()) ) {

					m_summaryGenerator = new MSSQLSummaryGenerator();

				} else if ( params.getDriverClass().equals(DriverTemplate.IBM_DB2.getDriverClass()) ) {

					m_summaryGenerator = new DB2SummaryGenerator();

				} else {

					// A driver class that matches no template fails fast rather than falling back
					// to some generator.
					throw new RuntimeException(MessageFormat.format(GHMessages.GHTesterProject_unknownDB, params.getDriverClass()));
				}
			}
		}

		if ( m_summaryGenerator == null ) {
			throw new RuntimeException(GHMessages.GHTesterProject_dbConnectionInfo);
		}

		return m_summaryGenerator;
	}

	@Override
	public synchronized void fireProjectServerSettingsChanged() {
		// The cached reader and writer are closed and cleared before the event fires, so listeners
		// that ask for them get ones built from the new settings.
		if (m_resultWriter != null) {
			m_resultWriter.close(false);
			m_resultWriter = null;
		}
		if (m_resultReader != null) {
			m_resultReader.close();
			m_resultReader = null;
		}
		setRTCPTrustStore();
		// The trust store is reset and the test cycle manager rebuilt before SETTINGS_CHANGED
		// reaches the certificate and metric listeners.
		TestCycleManager.create(this);
		fireProjectEvent(ProjectEvent.Type.SETTINGS_CHANGED);
	}


	@Override
	public SchemaProvider getSchemaProvider() {
		return m_schemaProvider;
	}

	@Override
	public SyncModel getSyncModel() {
		return m_syncModel;
	}

	@Override
	@Deprecated
	public TransportManager getTransportManager() {
		//use the new method with a null environment ID to use the default environment for backwards compatibility
		return getTransportManager(null);
	}

	@Override
	public TransportManager getTransportManager(final String environmentID) {
		// The base manager is created on first use, not when the project opens.
		if(m_mulitpleEnvironmentTransportManager == null) {
			m_mulitpleEnvironmentTransportManager = createBaseMultipleEnvironmentAwareTransportManager();
		}

		//switch out to using the base transport manager if an environment is not found. This allows you to use dynamic environments in
		//the console at least.
		if(getEnvironmentRegistry().contains(environmentID)) {
			if(!m_transportManagers.containsKey(environmentID)) {
				m_transportManagers.put(environmentID,
						new EnvironmentTransportManager(environmentID, m_mulitpleEnvironmentTransportManager));
			}

			return m_transportManagers.get(environmentID);
		} 
		else {
			return m_mulitpleEnvironmentTransportManager;
		}
	}

	/**
	 * Overridable factory for the base manager. It wires in the authentication manager, the
	 * fetcher below, and a proxy source built from this project.
	 */
	protected MultipleEnvironmentAwareTransportManager createBaseMultipleEnvironmentAwareTransportManager() {
		final AuthenticationManager am = AuthenticationManager.getInstance();
		return new MultipleEnvironmentAwareTransportManager(this, am, getTransportFetcher(), new ProjectExternalProxySource(this));
	}

	protected TransportFetcher getTransportFetcher() {
		return new TransportFetcher() {
			@Override
			public Transport fetch(final String ID, final Integer instance, final TransportManager manager) throws TransportManagerException {

				// Resolves a transport ID through the application model; anything that is not a
				// TransportDefinition, null included, is rejected with TransportManagerException.
				final EditableResource er = getApplicationModel().getEditableResource(ID, ResourceDeserialisationContext.createDefaultContext());

				if(!(er instanceof TransportDefinition)) {
					throw new TransportManagerException(GHMessages.GHTesterProject_unableToFindATransport);
				}

				final TransportDefinition td = (TransportDefinition) er;
				final TagDataStoreConfig envConfig = new TagDataStoreConfig(new ProjectTagDataStore(GHTesterProject.this));
				// The definition writes its settings into a config backed by the project tag data
				// store, so tags in those settings resolve against the project.
				td.saveTransportState(envConfig);

				try {
					// Registers the transport under its template name and the item's display name,
					// for the requested instance.
					return manager.addTransport(ID, td.getTransportTemplate().getName(), envConfig,
							getApplicationModel().getItem(td.getID()).getName(), instance);
				}
				finally {
					// The config is disposed whether addTransport succeeds or throws.
					envConfig.dispose();
				}
			}
		};
	}

	@Override
	public void setProjectLogon(final ProjectLogon projectLogon) {
		m_projectLogon = projectLogon;
		// Every logon change is broadcast as LOGON_CHANGE, including setting it to null.
		fireProjectEvent(ProjectEvent.Type.LOGON_CHANGE);
	}

	@Override
	public ProjectLogon getProjectLogon() {
		return m_projectLogon;
	}

	@Override
	public Job open(final ProblemsModel problems) {
		// Returns a new unscheduled job until a previous one has finished successfully, and null
		// after that.
		if ( !m_opened ) {
			return new OpenProjectJob(problems);
		} else {
			return null;
		}
	}


	@Override
	public void reloadProjectDefinition() {
		// Re-reads the project file into the existing definition. Checked failures become
		// RuntimeException, and the stream is closed in all cases, ignoring errors on close.
		InputStream is = null;
		try {
			final File projectFile = ProjectDefinition.findProjectFile(new File(getProjectRootPath()));
			final SimpleXMLConfig config = new SimpleXMLConfig();

			is = new FileInputStream(projectFile);
			config.load(is);

			getProjectDefinition().load(config);

		} catch (final ProjectException e) {
			throw new RuntimeException(e);
		} catch (final FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (final GHException e) {
			throw new RuntimeException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) { }
			}
		}
	}

	/**
	 * @throws CoreException If there was an unexpected error accessing the workspace
	 * @return <code>true</code> if there is a workspace <code>IProject</code>
	 *         representing the same file system directory as the project
	 *         root, else <code>false</code>
	 */
	protected boolean isProjectDescriptionValid() throws CoreException {
		// A workspace project with the definition's name but another location is removed from the
		// workspace without touching its files. It then counts as invalid, so
		// X_createProjectDescription creates it afresh.
		IProject project = getRawRoot();
		if (project.exists()) {
			if ( project.getLocation().equals(new Path(getProjectRootPath())) ) {
				return true;
			} else {
				// try again
				project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT, null);
				return false;
			}
		} else {
			return false;
		}
	}

	private void X_loadReportFragments() {
		// Custom report templates are looked up in ReportTemplates under the project root.
		CustomReportsRegistry.getInstance().setBaseCustomReportDirectory(new File(new File(getProjectRootPath()), "ReportTemplates"));
	}

	@Override
	public EditableResourcePropertyCache getEditableResourcePropertyCache() {
		return (EditableResourcePropertyCache) ApplicationModelListenerFactoryRegistry
				.getInstance(getApplicationModel(), "propertyCache");
	}

	@Override
	public Object getRegistry(final String id) {
		return ApplicationModelListenerFactoryRegistry.getInstance(getApplicationModel(), id);
	}

	@Override
	public DataSourceCache getDataSourceCache() {
		return m_testDatSetCache;
	}

	@Override
	public NetworkModel getNetworkModel() {
		return m_networkModel;
	}

	@Override
	public IRegistryResourceManager getRegistryResourceManager() {
		return m_RegistryResourceManager;
	}

	@Override
	public void setRegistryResourceManager(final IRegistryResourceManager regMgr) {
		m_RegistryResourceManager = regMgr;
	}

	@Override
	public boolean isOpen() {
		return m_opened;
	}

	@Override
	public IProject getRoot() {
		return getRawRoot();
	}

	@Override
	public boolean isRootLocationUri(String locationUri) {
		// Compares only the path part of the root's location URI, so callers must pass a path; for
		// example, /data/Proj matches a root at file:/data/Proj.
		return getRoot().getLocationURI().getPath().equals(locationUri);
	}

	protected final IProject getRawRoot() {
		// The workspace project is found by the definition's name, not by location, and the handle
		// is returned even if no such project exists yet.
		return getWorkspace().getRoot().getProject(getProjectDefinition().getName());
	}

	/**
	 * Hook for subclasses, run by the close job before the workspace is saved.
	 */
	protected void syncClose() throws CoreException {
		//do nothing
	}

	/**
	 * Runs the whole opening sequence in order. Later steps depend on earlier ones: the network
	 * model, the change listener and the environment lookup all need the application model built
	 * first.
	 */
	class OpenProjectJob extends Job {

		private final ProblemsModel m_problems;

		public OpenProjectJob(ProblemsModel problems) {
			super(GHMessages.GHTesterProject_openingProj);

			m_problems = problems;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {

			// The total of 190 equals the sub-monitor and worked() shares below: 5 + 100 + 5 + 20
			// + 50 + 5 + 5.
			monitor.beginTask(GHMessages.GHTesterProject_projLoading, 190);
			try {
				ApplicationModelManager.getInstance().setApplicationRoot(ApplicationModelRoot.PROJECT);
				// The schema cache and schema provider are set up before the workspace project
				// opens, as the ordering comment below requires.
				X_initSchemaSourceCache();
				X_initSchemas();

				// the order of initialization is to:
				// initialize the schemas, create, and then open the project

				X_createProjectDescription(new SubProgressMonitor(monitor, 5));
				X_openProject(new SubProgressMonitor(monitor, 100));

				monitor.subTask(GHMessages.GHTesterProject_loadingCustomFunction);
				Logger.getLogger("com.talnoro.stats").log(Level.FINER, "Loading Custom Functions/Behaviours..."); //$NON-NLS-1$ //$NON-NLS-2$
				// Custom functions are loaded from the workspace project location, which exists
				// only after X_openProject.
				new CustomFunctionsLoader(getRawRoot().getLocationURI()).loadCustomFunctions();
				monitor.worked(5);

				X_buildWorkspace(new SubProgressMonitor(monitor, 20));

				UserProfile.getInstance().setProjectURI(getProjectFileURI());
				// Sets the resources plugin's workspace-wide encoding preference to UTF-8.
				InstanceScope.INSTANCE.getNode("org.eclipse.core.resources").put("encoding", "UTF-8");
				PasswordProviderRegistry.initialize(new ProjectTagDataStore(GHTesterProject.this));
				// X_initApplicationModel fires APP_MODEL_INITIALISED, which also triggers the
				// metric server listener.
				X_initApplicationModel(new SubProgressMonitor(monitor, 50, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

				monitor.subTask(GHMessages.GHTesterProject_initialisingNetworkModel);
				Logger.getLogger("com.talnoro.stats").log(Level.FINER, "Initialising Network Model..."); //$NON-NLS-1$ //$NON-NLS-2$
				m_networkModel = X_initNetworkModel();
				monitor.worked(5);

				monitor.subTask(GHMessages.GHTesterProject_initRulesCache);
				Logger.getLogger("com.talnoro.stats").log(Level.FINER, "Initialising Rules Cache..."); //$NON-NLS-1$ //$NON-NLS-2$
				X_initRulesCache();
				monitor.worked(5);

				X_addToMru();

				installUpdateDbOnItemChangeListener();

				// This first call through getTransportManager() creates the base transport
				// manager.
				getTransportManager().addTransportListener(UserProfile.getInstance());

				// Restores the environment from the user profile; if none is selected and exactly
				// one exists, that one is chosen.
				getEnvironmentRegistry().setEnvironmentID( UserProfile.getInstance().getEnvironment() );

				// A project with a single environment will always have that environment selected
				if ( getEnvironmentRegistry().getEnvironmentID() == null ) {
					Collection<String> environmentIDs = getEnvironmentRegistry().getEnvironmentIDs();
					if ( environmentIDs.size() == 1 ) {
						for( String id : environmentIDs ) {
							getEnvironmentRegistry().setEnvironmentID(id);
							break;
						}
					}
				}

				TestCycleManager.create(GHTesterProject.this);

				DataModelTagPickerMenuProvider.init(GHTesterProject.this.getRoot());

				// Set only after every step has succeeded, so a failure anywhere leaves the
				// project marked as not open.
				m_opened = true;
				Logger.getLogger("com.talnoro.stats").log(Level.FINER, "Project loaded."); //$NON-NLS-1$ //$NON-NLS-2$

			}
			catch (final CoreException ex) {
				// Only CoreException gets the masked dump; it is then rethrown unchecked, while
				// other runtime exceptions pass through without it.
				X_dumpCoreExceptionDetails(ex);
				throw new RuntimeException(ex);
			}
			finally {
				monitor.done();
			}

			return Status.OK_STATUS;
		}

		private void X_initSchemaSourceCache() {
			// Maps a schema source ID to its backing store name using the parent's type, the
			// item's type and the item's name. It reads the application model when called, not
			// when built, and throws IllegalArgumentException for an unknown ID.
			Function<String, String> namingFunction = new Function<String, String>() {
				@Override
				public String apply(String schemaSourceId) {
					IApplicationItem item = getApplicationModel().getItem(schemaSourceId);
					if (item == null) {
						throw new IllegalArgumentException(MessageFormat.format("No schema source in application model with id {0}", schemaSourceId));
					}
					
					String backingStoreName = getApplicationModel().getBackingStore().getBackingStoreName(item.getParent().getType(), item.getType(), item.getName());
					
					return backingStoreName;
				}
			};
			
			Set<URI> filterUris = new HashSet<>();
			filterUris.add(getProjectRootURI());
			filterUris.add(InstallLocation.getExternalSchemaCache().toURI());
			
			// Accepts a URI only under the project root or the external schema cache, because
			// relativize returns the URI unchanged when the base is not a prefix. For example,
			// with base file:/data/Proj/, the URI file:/data/Proj/Schemas/a.xsd gives
			// Schemas/a.xsd and is accepted, while file:/other/a.xsd comes back unchanged and is
			// rejected.
			Predicate<URI> uriFilter = new Predicate<URI>() {
				@Override
				public boolean apply(URI uri) {
					for(URI base : filterUris) {
						if(!base.relativize(uri).equals(uri)) {
							return true;
						}
					}
					
					return false;
				}
			};
			
			// Cached schema sources are kept in the Schemas folder under the project root.
			SchemaSourceCacheManager.setCache(new SchemaSourceCacheImpl(Paths.get(getProjectRootPath(), "Schemas"), namingFunction, uriFilter));
		}

		private void X_dumpCoreExceptionDetails(final CoreException ex) {
			// Passes the stack trace and status text through the secret masker before they are
			// output. If dumping fails, that failure's own masked trace is logged instead.
			SecretValuesMasker masker = SecretValuesMasker.getInstance();
			try {
				final String stackTrace = getStackTraceString(ex);
				final String maskedStackTraceString = masker.apply(stackTrace);
				logger.severe(maskedStackTraceString);

				final IStatus status = ex.getStatus();
				System.err.println("Status Message: " + masker.apply(status.getMessage()));
				logger.severe("Status Plug-in: " + status.getPlugin());
				logger.severe("Status.toString(): " + masker.apply(status.toString()));
			}
			catch (final Exception e) {
				final String stackTrace = getStackTraceString(e);
				final String maskedStackTraceString = masker.apply(stackTrace);
				logger.severe(maskedStackTraceString);
			}
		}

		private String getStackTraceString(final Exception ex) {
			final StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			return errors.toString();
		}

		private void X_buildWorkspace(final IProgressMonitor monitor) throws CoreException {
			// An incremental build, followed by a wait for manual build jobs; an interrupt while
			// waiting is reported as a cancelled operation.
			getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);

			try {
				Job.getJobManager().join(ResourcesPlugin.FAMILY_MANUAL_BUILD, null);
			} catch (final InterruptedException ex) {
				throw new OperationCanceledException();
			}
		}

		private void X_initSchemas() {
			// Sets the static schema provider's relative URI and project name before behaviour
			// schema sources are registered with it.
			StaticSchemaProvider.setRelativeURI(getProjectRootURI());
			StaticSchemaProvider.setProjectName(getProjectDefinition().getName());
			BehaviourSchemaSourceFactory.registerAll(getSchemaProvider());
		}

		private void X_createProjectDescription(final IProgressMonitor monitor) throws CoreException {

			// Nothing is created when a workspace project already exists at the right location.
			if (!isProjectDescriptionValid()) {

				final IProjectDescription description = getWorkspace()
						.newProjectDescription(getProjectDefinition().getName());
				// The location below is either the directory containing the <b>.taproject</b>
				// <i>not the .taproject itself!</i>
				description.setLocationURI(getProjectRootURI());

				try {
					getRawRoot().create(description, monitor);
				}
				catch (CoreException e) {
					// Handles only a name clash that differs by case. The clashing project is
					// removed without deleting its content and creation is retried once; if the
					// retry fails, the first exception is rethrown.
					IProject conflictingProject = getProjectWithConflictingName(e);
					if ( conflictingProject != null ) {
						// delete project and try again:
						try {
							conflictingProject.delete(false, true, null);
							getRawRoot().create(description, null);
							return;
						}
						catch (CoreException ex1) {
							// suppress as it's more important to re-throw the original exception
						}
					}

					throw e;
				}
			}
		}

		private IProject getProjectWithConflictingName(CoreException e) {
			// Returns null unless the status is a CASE_VARIANT_EXISTS resource status whose path
			// names an existing IProject.
			if ( e.getStatus() instanceof IResourceStatus ) {
				IResourceStatus status = (IResourceStatus)e.getStatus();
				if ( status.getCode() == IResourceStatus.CASE_VARIANT_EXISTS ) {
					IResource p = getWorkspace().getRoot().findMember(status.getPath()); 
					if ( p instanceof IProject ) {
						return (IProject)p;
					}
				}
			}
			return null;
		}

		private void X_openProject(final IProgressMonitor monitor) throws CoreException {
			final IProject[] projects = getWorkspace().getRoot().getProjects();
			// Budgets 5 units for each other project plus 200 for open and refresh; with 3
			// projects in the workspace the total is 215.
			monitor.beginTask(null, 200 + 5 * projects.length);
			try {
				// close all projects to avoid any conflict with the project
				// we're supposed to open
				final IProject project = getRawRoot();
				// Every other project is either deleted from the workspace, when its folder is
				// gone from disk, or closed if open, so only this project stays open.
				for (final IProject other : projects) {
					if (!other.equals(project)) {
						// Remove projects whose location no longer exists on disk
						final IPath loc = other.getLocation();
						if (!loc.toFile().exists()) {
							other.delete(false, true, null);
						} else if (other.isOpen()) {
							other.close(new SubProgressMonitor(monitor, 5));
						}
					}
				}

				if (!project.isOpen()) {
					project.open(new SubProgressMonitor(monitor, 100));
					
				}

				//just in case the project has been messed about with in the workspace for this class...
				project.refreshLocal(IResource.DEPTH_INFINITE, new SubProgressMonitor(monitor, 100));

				TesterNature.install(project);
			} finally {
				monitor.done();
			}
		}

		private void X_initApplicationModel(final IProgressMonitor monitor) throws OperationCanceledException,
		CoreException {

			monitor.beginTask(GHMessages.GHTesterProject_initialisingApp, IProgressMonitor.UNKNOWN);
			try {
				m_appModel = X_createApplicationModel();
				// Shows a running count of added items as the subtask while the backing store
				// loads; the listener is removed in the finally block even if loading fails.
				final IApplicationModelListener l = new IApplicationModelListener() {

					int count = 0;

					@Override
					public void applicationItemEvent(final ApplicationModelEvent event) {
						monitor.subTask(Integer.toString(++count));
					}
				};

				try {
					m_appModel.addListener(l, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED), IApplicationModel.ALL_ITEMS);

					m_appModel.getBackingStore().initialise(m_problems);

					// Fired while the counting listener is still attached and before m_appModel is
					// used by the later steps.
					fireProjectEvent(ProjectEvent.Type.APP_MODEL_INITIALISED);
				} finally {
					m_appModel.removeListener(l);
				}
			} finally {
				monitor.done();
			}
		}

		private IApplicationModel X_createApplicationModel() {
			final IApplicationModelEventSupport eventSupport = new ApplicationModelEventSupport();
			// Every model from this factory shares one event support; a null TimeProvider selects
			// the constructor without one.
			IApplicationModelFactory factory = new IApplicationModelFactory() {
				@Override
				public IApplicationModel newInstance(TimeProvider tp) {
					return tp == null ? new DefaultApplicationModel(eventSupport) : new DefaultApplicationModel(
							eventSupport, tp);
				}
			};

			IApplicationModel model = createApplicationModel(factory);

			// Registries such as "environment", "database" and "propertyCache" are registered for
			// the model before any lookups through getRegistry.
			ApplicationModelListenerFactoryRegistry.register(model, GHTesterProject.this);
			ProjectAdaptor backingStore = new ProjectAdaptor(GHTesterProject.this, eventSupport, model);
			// The backing store is added as a workspace resource change listener, so changes to
			// workspace files reach the model.
			getWorkspace().addResourceChangeListener(backingStore);
			model.setBackingStore(backingStore);
			return model;
		}

		private NetworkModel X_initNetworkModel() throws OperationCanceledException {
			NetworkModel networkModel = new NetworkModel(GHTesterProject.this);
			networkModel.initialise();
			// Listens to m_appModel, which X_initApplicationModel has just replaced.
			networkModel.listenTo(m_appModel);
			return networkModel;
		}

		private void X_initRulesCache() {
			File base = null;
			try {
				// Tags in the rules cache URI are resolved through the project tag data store. A
				// bad URI or a missing tag falls back to Rules under the workspace project
				// location.
				base = RuleCacheUtils.getBaseDirectory(new ProjectTagDataStore(GHTesterProject.this), getProjectDefinition().getRulesCacheFileURI());
			} catch (final URISyntaxException e) {
				base = handleInvalidRulesCacheUri(e);
			} catch (final TagNotFoundException e) {
				base = handleInvalidRulesCacheUri(e);
			}

			// The directory is created if needed before it is given to the registry; the close job
			// later resets the registry to null.
			base.mkdirs();
			RuleCacheRegistry.getInstance().setBaseDirectory(base);
		}

		private File handleInvalidRulesCacheUri(final Exception e) {
			Logger.getLogger(GHTesterProject.class.getName()).log(Level.WARNING, "Base URI for Rule Cache URI is invalid - using default", e);
			return new File(new File(getRawRoot().getLocationURI()), "Rules");
		}

		private void X_addToMru() {
			if (m_addToMRU != null) {
				m_addToMRU.run();
			}
		}
	}

	@Override
	public String getId() {
		return getProjectDefinition().getUUID();
	}

	public Set<String> getTypeIds() {
		return PermissionTypeRegistry.getInstance().getTypeIds();
	}

	@Override
	public PermissionModel getPermissionModel() {
		return getProjectDefinition().getPermissionModel();
	}

	@Override
	public void setPermissionModel(final PermissionModel model) {
		getProjectDefinition().setPermissionModel(model);
	}

	/**
	 * Overridable hook; by default the model is built without a time provider.
	 */
	protected IApplicationModel createApplicationModel(final IApplicationModelFactory factory) {
		return factory.newInstance(null);
	}

	@Override
	public DataMaskValueProvider getDataMaskValueProvider() {
		return m_dataMaskValueProvider;
	}

	@Override
	public URI getProjectFileURI() {
		return new File(getProjectFilePath()).toURI();
	}

	@Override
	public URI getProjectRootURI() {
		return new File(getProjectRootPath()).toURI();
	}

	/**
	 * A convenience method for {@link GHTesterProject#getDataInputStream(String, TagDataStore)}
	 * which returns a File instead of an InputStream
	 *
	 * @param filePath The file path. Can accept tasset:// syntax
	 * @param tds The current data store, used to replace tags in the file path
	 * @return a File for the tag-replaced filePath
	 * @throws IOException
	 * @throws TagNotFoundException
	 */
	@Override
	public final File getDataFile(final String filePath, final TagDataStore tds) throws IOException, TagNotFoundException {
		// Runs the subclass hook first, then builds the File from the tag-replaced path without
		// opening it.
		beforeGetDataInputStream(filePath, tds);
		return new File(replaceTags(filePath, tds));
	}

	/**
	 * <p>
	 * Get the InputStream for the given file path.
	 * </p>
	 *
	 * @param filePath The file path. Can accept tasset:// syntax
	 * @param tds The current data store, can be taken from the current test step
	 * @return An InputStream from the filePath
	 * @throws IOException
	 * @throws TagNotFoundException
	 */
	@Override
	public final InputStream getDataInputStream(final String filePath, final TagDataStore tds) throws IOException,
	TagNotFoundException {
		beforeGetDataInputStream(filePath, tds);
		return FileUtilities.getInputStream(replaceTags(filePath, tds));
	}

	/**
	 * Declares no IOException; the modified and thrown arrays are passed straight to
	 * FileUtilities.getInputStream together with the tag-replaced path.
	 */
	@Override
	public final InputStream getDataInputStream(final String filePath, final TagDataStore tds, final Long[] modified, final Throwable[] thrown)
			throws TagNotFoundException {

		beforeGetDataInputStream(filePath, tds);
		return FileUtilities.getInputStream(replaceTags(filePath, tds), modified, thrown);
	}


	/**
	 * Subclasses can override this method to get implement specific behaviour when this method is called but before the data input
	 * stream is built. This default implementation does nothing.
	 * @param filePath The file path. Can accept tasset:// syntax
	 * @param tds The current data store, can be taken from the current test step
	 */
	protected void beforeGetDataInputStream(String filePath, TagDataStore tds) {
		// do nothing by default
	}


	/**
	 * Returns the processed value as a string; for example, a result of Integer 5 gives "5". A
	 * null result or a missing tag returns the input unchanged, and the missing tag is only logged
	 * at INFO.
	 */
	protected static String replaceTags(final String data, final TagDataStore store) {

		final TagDataStoreTagReplacer tagReplacer = new TagDataStoreTagReplacer(store);
		try {
			final Object obj = tagReplacer.processTaggedString(data);

			if (obj == null) {
				return data;
			}

			return String.valueOf(obj);
		}
		catch (final TagNotFoundException e) {
			Logger.getLogger( GHTesterProject.class.getName() ).log( Level.INFO, null, e );
		}

		return data;
	}

	private void installUpdateDbOnItemChangeListener() {
		// Subscribes only to renames and moves of any item. The project flag is checked when each
		// event arrives, so turning it off takes effect at once.
		m_appModel.addListener(new IApplicationModelListener() {

			@Override
			public void applicationItemEvent(final ApplicationModelEvent event) {
				if (!getProjectDefinition().isUpdateResultsDatabaseOnItemUpdate()) {
					return;
				}

				switch(event.getType()) {
				case ITEM_RENAMED:
					getDatabaseResultWriter().rename(event.getItem());
					break;
				case ITEM_MOVED:
					// The move callback is empty, so nothing is done after the results database
					// move.
					getDatabaseResultWriter().move(event.getItem(), () -> { }); // no action after the move is required
					break;
				default:
					logger.warning("Unexpected event type: " + event);
					break;
				}
			}
		}, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED, ApplicationModelEvent.ApplicationModelEventType.ITEM_MOVED),
		IApplicationModel.ALL_ITEMS);
	}

	@Override
	public void setJUnitReportDirectory(final String junitDirectory) throws IOException {
		// A blank directory turns JUnit publishing off by clearing the settings.
		if (StringUtils.isNotBlank(junitDirectory)) {
			m_junitPublisherSettings = ResultPublisherUtils.createJUnitReportSettings(junitDirectory);
		}
		else {
			m_junitPublisherSettings = null;
		}
	}

	@Override
	public ResultPublisherReportSettings getJUnitPublisher() {
		return m_junitPublisherSettings;
	}

	@Override
	public void setJunitLegacy(boolean m_junitLegacy) {
		this.m_junitLegacy = m_junitLegacy;
	}

	@Override
	public boolean getJunitLegacy() {
		return m_junitLegacy;
	}

	public RTCPSSLConfiguration createRTCPSSLConfiguration( ProjectServerSslSettings sslSettings ) throws IOException, GeneralSecurityException
	{
		// TRUST_ALL, INBUILT_CA and TRUST_STORE each build their own configuration; any other mode
		// returns null.
		if(sslSettings.getTrustMode() == ProjectServerSslSettings.TrustMode.TRUST_ALL) {
			return RTCPSSLConfigurations.createTrustAllConfiguration();
		}
		else if (sslSettings.getTrustMode() == ProjectServerSslSettings.TrustMode.INBUILT_CA) {
			// Refreshes the authority file names so the inbuilt keystore path and password match
			// the current definition.
			setCertificateAuthorityNames();
			return RTCPSSLConfigurations.create(AuthenticationManager.getInbuiltKeyStorePath(),
					AuthenticationManager.getInbuiltKeyStorePassword());
		} else if (sslSettings.getTrustMode() == ProjectServerSslSettings.TrustMode.TRUST_STORE) {
			RTCPSSLConfiguration source = sslSettings.getSourceConfiguation();
			// A source configuration already held in the settings is returned as is, ahead of any
			// path lookup.
			if (source != null) {
				return source;
			}
			// For example, with the root at /data/Proj and the store path certs/ts.jks this
			// resolves to /data/Proj/certs/ts.jks.
			String path = Paths.get (getProjectRootURI ()).resolve(sslSettings.getTrustStorePath()).toString();
			String password = sslSettings.getTrustStorePassword();
			return RTCPSSLConfigurations.create(path, password);
		}
		return null;
	}

	private void setCertificateAuthorityNames() {
		final ProjectCertificateAuthority pca = m_projectDefinition.getCerificateAuthority();
		// The callback holds the authority object taken from the definition now and reads its
		// names on each call. That is why the settings listener calls this again after changes.
		AuthenticationManager.setInbuiltCertificateAuthorityFileNames(
			new AuthenticationManager.InbuiltCertificateAuthorityFileNames() {
				@Override
				public String getKeyStore() {
					return pca.getKeyStoreName();
				}

				@Override
				public String getCertificate() {
					return pca.getCertificateName();
				}
			}
		);
	}

	private void setRTCPTrustStore() {
		m_projectDefinition.getServerTrustMode();
		RTCPSSLConfiguration configuration = null;
		try {
			// Builds the SSL settings from the definition's trust mode, trust store path and
			// password.
			configuration = createRTCPSSLConfiguration( new ProjectServerSslSettings( m_projectDefinition.getServerTrustMode(), m_projectDefinition.getServerTrustStorePath(), m_projectDefinition.getServerTrustStorePassword() ) );
		} catch( GeneralSecurityException | IOException e ) {
			String url = m_projectDefinition.getGHServerURL();
			// The warning is logged only for https server URLs. Either way the null configuration
			// is still pushed below, replacing any earlier one.
			if(StringUtils.startsWithIgnoreCase(url, "https:")) {
				logger.log(Level.WARNING, "Could not construct server SSL configuration from server setting", e);
			}
		}

		RTCPClientManager.setSSLConfiguration( configuration );
	}

	/**
	 * Accepts every certificate with host verification off; any two instances count as equivalent.
	 */
	private static final class TrustAllSSLConfiguration implements DefaultSession.SSLConfiguration {
		private final SSLContext context = RTCPSSLConfigurations.createTrustAllConfiguration().getSSLContext();

		public TrustAllSSLConfiguration() throws GeneralSecurityException {}

		@Override
		public SSLContext getSSLContext() {
			return context;
		}

		@Override
		public boolean hostVerificationEnabled() {
			return false;
		}

		@Override
		public boolean isEquivalent( DefaultSession.SSLConfiguration sslConfig ) {
			return sslConfig instanceof TrustAllSSLConfiguration;
		}
	}

	/**
	 * Two instances count as equivalent when their path and password match, even though each built
	 * its own SSLContext; host verification stays on.
	 */
	private static final class TrustStoreSSLConfiguration implements DefaultSession.SSLConfiguration {
		private final String path;
		private final String password;
		private final SSLContext context;

		public TrustStoreSSLConfiguration(String path, String password) throws GeneralSecurityException, IOException {
			this.path = path;
			this.password = password;
			this.context = RTCPSSLConfigurations.create(path, password).getSSLContext();
		}

		@Override
		public boolean hostVerificationEnabled() { return true; }

		@Override
		public SSLContext getSSLContext()
		{
			return context;
		}

		@Override
		public boolean isEquivalent( DefaultSession.SSLConfiguration sslConfig )
		{
			if (sslConfig instanceof TrustStoreSSLConfiguration) {
				TrustStoreSSLConfiguration other = (TrustStoreSSLConfiguration) sslConfig;
				if (StringUtils.equals(this.path, other.path) &&
					StringUtils.equals(this.password, other.password))
				{
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public SecretResolver getSecretResolver() {
		// Builds a new non-caching resolver on every call.
		return ServerSecretResolver.createNonCaching(this);
	}

	@Override
	public synchronized RuntimeClient enableRuntimeClient() throws GHException {
		// The two clients are exclusive in this direction only: a runtime client cannot be enabled
		// while a server engine client is set.
		if (serverEngineClient != null) {
			throw new GHException("Cannot enable runtime client when server engine client is active");
		}
		if (runtimeClient == null) {
			// Created once from the shared automation server client; parse, IO and security
			// failures are wrapped in GHException and leave the field null for a later retry.
			try {
				runtimeClient = new RuntimeClient(AutomationServerClients.getSharedClient(this));
			}
			catch (NumberFormatException | URISyntaxException | IOException | GeneralSecurityException e) {
				throw new GHException(e);
			}
		}
		return runtimeClient;
	}

	@Override
	public synchronized RuntimeClient getRuntimeClient() {
		return runtimeClient;
	}

	@Override
	public synchronized void setServerEngineClient(ServerEngineClient client) {
		serverEngineClient = client;
	}

	@Override
	public synchronized ServerEngineClient getServerEngineClient() {
		return serverEngineClient;
	}
}
