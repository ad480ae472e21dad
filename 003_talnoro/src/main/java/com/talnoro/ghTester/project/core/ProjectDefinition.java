/*
 * Holds a project's settings and moves them to and from a Config tree, which the static valueOf
 * helpers build from an XML stream or a located .ghp file. load reads, in order, metadata, the
 * root environment, server and tech-preview settings, time formats, permissions, result
 * publishers, the UUID, the quality, change and application performance management models, the
 * permission model, published resource info and a marker flag; save writes the same state back as
 * attributes and child nodes. m_hasChanged is a dirty flag shared by these paths: regenerating
 * metadata, generating a missing UUID, environment events and published-info updates set it, and
 * loading an existing UUID clears it. The access token and the lazy change and application
 * performance management getters are synchronized on the instance.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.common.BuildProperties;
import com.talnoro.common.Version;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.environment.model.DefaultPropertiesEnvironment;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.ProjectCertificateAuthority;
import com.talnoro.ghTester.project.ResultPublishers;
import com.talnoro.ghTester.qualitymanagement.QMModel;
import com.talnoro.ghTester.applicationperformancemanagement.APMModel;
import com.talnoro.ghTester.changemanagement.CMModel;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.permission.api.PermissionModel;
import com.talnoro.permission.api.impl.LocalPermissionModel;
import com.talnoro.permission.api.impl.PermissionSerialisationUtils;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Supplier;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Collection;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * Data container for project properties. These are: project metadata; project
 * properties; database connection parameters; config that is used at 'runtime'
 * such as the GH Server URL to be used for documentation
 */
public class ProjectDefinition {
	/**
	 * Child node names shared by the save and load paths; changing a name on only one side would
	 * make load miss what save wrote.
	 */
	private static final String PUBLISHED_RESOURCE_INFO = "publishedResourceInfo";
	public static final String PERMISSIONS_SETTINGS = "permissionsSettings";
	private static final String RESULT_PUBLISHERS_SETTINGS = "resultPublishers";
	/**
	 * Replaced on every load; otherwise getPermissionModel creates it lazily from the project
	 * UUID.
	 */
	private PermissionModel m_permissionModel;

	/**
	 * The stream is parsed into a SimpleXMLConfig and handed to the Config constructor; a
	 * GHException from parsing or from that constructor (for example a missing creationVersion) is
	 * rethrown as ProjectException carrying only its message. The stream is not closed here.
	 */
	public static ProjectDefinition valueOf(final InputStream projectStream) throws ProjectException {
		try {
			SimpleXMLConfig config = new SimpleXMLConfig();
			config.load(projectStream);

			return new ProjectDefinition(config);
		} catch (GHException ex) {
			throw new ProjectException(ex.getMessage());
		}
	}

	/**
	 * try-with-resources closes the file after parsing; an IOException from opening or reading
	 * becomes a ProjectException with only the message.
	 */
	public static ProjectDefinition valueOf(final File projectFile) throws ProjectException {
		try {
			try (InputStream projectStream = new FileInputStream(projectFile);) {
				return valueOf(projectStream);
			}
		} catch (IOException ioe) {
			throw new ProjectException(ioe.getMessage());
		}
	}

	public static boolean isProjectFile(String projectName) {
		// Only the name is lowercased because the extension constant is already lowercase, so
		// "Demo.GHP" and "demo.ghp" both match; null gives false.
		if (projectName != null && projectName.toLowerCase().endsWith(PROJECT_FILE_EXTENSION)) {
			return true;
		}
		return false;
	}

	public static boolean isProjectFile(File projectPath) {
		// A directory whose name ends in .ghp is rejected because isFile is false for it.
		if (projectPath != null && projectPath.isFile()) {
			return isProjectFile(projectPath.getName());
		}
		return false;
	}

	/**
	 * If the path is itself a project file it is returned; otherwise only its direct children are
	 * searched and the first match is returned. listFiles is null for a non-directory, so an
	 * existing plain file that is not a project file ends in ProjectFileNotFoundException; with
	 * several .ghp files the one picked follows listFiles order, which is not specified.
	 */
	public static File findProjectFile(final File projectPath) throws ProjectException {
		if (projectPath.exists()) {
			if (isProjectFile(projectPath)) {
				return projectPath;
			}
			File[] files = projectPath.listFiles(new FileFilter() {
				public boolean accept(final File _pathname) {
					return isProjectFile(_pathname);
				}
			});
			if (files == null || files.length <= 0) {
				throw new ProjectFileNotFoundException(GHMessages.GHTesterProject_noProjFile + " " + projectPath);
			}
			return files[0];
		}
		throw new ProjectException(GHMessages.GHTesterProject_SpecifiedRootFolder + " " + projectPath.getAbsolutePath());
	}
	

	/**
	 * @return a {@link Supplier} that will retrieve the security token belonging to {@code project}.
	 * 			The security token will only be computed during the {@link Supplier#get()} method.
	 */
	public static Supplier<ObjectCommunicatorImpl.SecurityToken> getSecurityTokenSupplier(final Project project) {
		// The project, its definition and the token are read at each get() call rather than now,
		// so a token set later is still seen; a null project, null definition or unset token
		// yields null.
		return new Supplier<ObjectCommunicatorImpl.SecurityToken>() {
			@Override
			public ObjectCommunicatorImpl.SecurityToken get() {
				if (project != null && project.getProjectDefinition() != null) {
					return project.getProjectDefinition().getSecurityToken();
				}
				return null;
			}
		};
	}

	/**
	 * Name, owner and comments start empty; load resets them to the empty string when the config
	 * lacks them.
	 */
	private String m_name = "";
	private String m_domain = "";

	private String m_owner = "";
	private boolean m_updateResultsDatabaseOnItemUpdate;
	private String m_comments = "";
	/**
	 * Null for a project from createNew until set; load stores "" when the attribute is absent.
	 */
	private String m_externalDocumentationPrefix;
	private ProjectCertificateAuthority m_certificateAuthority = ProjectCertificateAuthority.KEY_1024_BITS;
	/**
	 * Null for a new project; load falls back to RULES_CACHE_FILE_URI_DEFAULT.
	 */
	private String m_rulesCacheFileUri;

	/**
	 * Created once and never replaced: load restores state into this same instance, so references
	 * already handed out stay current.
	 */
	private final DefaultPropertiesEnvironment m_defaultPropertiesEnvironment;

	private DateTimeFormatterSettings m_dateTimeFormatterSettings = new DateTimeFormatterSettings();

	private String m_uuid;
	private boolean m_hasChanged = false;
	/**
	 * Null until regenerateMetadata or a config with creationVersion sets it; the Config
	 * constructor refuses to finish while it is null.
	 */
	private String m_creationVersion;

	private String m_build;
	/**
	 * Volatile so a replacement from setServerSettings is seen by other threads; the setter
	 * rejects null, so the delegating getters can dereference it.
	 */
	private volatile ServerSettings m_serverSettings = ServerSettings.create();
	private TechPreviewSettings m_techPreviewSettings = TechPreviewSettings.createNew();
	private PermissionsSettings m_permissionsSettings;
	private ResultPublishers m_resultPublishers;
	private QMModel m_qualityManagementModel;
	private CMModel m_changeManagementModel;
	private APMModel m_apmModel;
	/**
	 * Same empty state load produces when the published-info child is absent, since both call
	 * create(null).
	 */
	private PublishedResourceInfo m_publishedResourceInfo = PublishedResourceInfo.create(null);
	/**
	 * Read and written only in the synchronized token methods.
	 */
	private String accessToken = null;
	/**
	 * Persisted only while true: save writes the attribute only then and load defaults it to
	 * false.
	 */
	private boolean starterEditionProjectMarker = false;

	
	/**
	 * Fallback used by X_loadMetaData when rulesCacheUri is absent; the placeholder text is stored
	 * as is.
	 */
	private static final String RULES_CACHE_FILE_URI_DEFAULT = "%%PROJECT/ROOT%%Rules";
	private static final String DOMAIN_DEFAULT = "default";
	private static final String SE_MARKER_ATTRIBUTE = "nff";
	public static final String PROJECT_FILE_EXTENSION = ".ghp";

	/**
	 * A new project gets the current creation version, build ID and a fresh UUID, and is marked
	 * changed. Permissions settings, result publishers and the quality management model stay null
	 * until set or loaded; the change and application performance management getters create empty
	 * models on demand.
	 */
	public static ProjectDefinition createNew() {
		ProjectDefinition ret = new ProjectDefinition();
		ret.regenerateMetadata();
		return ret;
	}

	/**
	 * Shared by createNew and the Config constructor so both get the root environment before
	 * anything else runs.
	 */
	private ProjectDefinition() {
		m_defaultPropertiesEnvironment = createDefaultPropertiesEnvironment();
	}

	/**
	 * Because the private constructor leaves m_creationVersion null, the check passes only if the
	 * config carries a creationVersion attribute.
	 */
	public ProjectDefinition(final Config projectConfiguration) throws GHException {
		this();

		load(projectConfiguration);

		if (m_creationVersion == null) {
			throw new GHException(GHMessages.ProjectDefinition_projFromEarilerVersion);
		}
	}

	public boolean hasChanged() {
		return m_hasChanged;
	}

	public void setHasChanged(final boolean hasChanged) {
		m_hasChanged = hasChanged;
	}

	// PROJECT WIDE DEFAULTS

	private static DefaultPropertiesEnvironment createDefaultPropertiesEnvironment() {
		final DefaultPropertiesEnvironment environment = new DefaultPropertiesEnvironment();
		environment.setName(GHMessages.ProjectDefinition_baseEnv);
		return environment;
	}

	public DefaultPropertiesEnvironment getDefaultPropertiesEnvironment() {
		return m_defaultPropertiesEnvironment;
	}

	@Deprecated
	public DbConnectionPoolParameters getDatabaseConnectionPoolParameters() {
		// Reads the pool parameters of whichever settings object is current at call time.
		return m_serverSettings.getDbConnectionPoolParameters();
	}

	public String getGHServerURL() {
		return m_serverSettings.getGhServerUrl();
	}

	/**
	 * Each call builds a new BasicDataSource from the current pool parameters, loading the driver
	 * through DbConnectionFactory's class loader. The pool allows at most 8 connections and 50
	 * open pooled prepared statements, and runs the validation query on each connection before
	 * lending it out. The caller owns the returned pool and must close it to release its
	 * connections.
	 */
	public DataSource createDataSource() {
		final BasicDataSource ds = new BasicDataSource();
		ds.setUsername(m_serverSettings.getDbConnectionPoolParameters().getUser());
		ds.setUrl(m_serverSettings.getDbConnectionPoolParameters().getURL());
		ds.setDriverClassName(m_serverSettings.getDbConnectionPoolParameters().getDriverClass());
		ds.setDriverClassLoader(DbConnectionFactory.getDriverClassLoader());
		ds.setPassword(m_serverSettings.getDbConnectionPoolParameters().getPassword().getPassword());
		ds.setPoolPreparedStatements(true);
		ds.setMaxOpenPreparedStatements(50);
		ds.setMaxTotal(8);
		ds.setTestOnBorrow(true);
		ds.setValidationQuery("SELECT 1 FROM db_details");
		return ds;
	}

	public void setServerSettings(final ServerSettings serverSettings) {
		if (serverSettings == null) {
			throw new NullPointerException(GHMessages.ProjectDefinition_settingCannotBeNull);
		}
		m_serverSettings = serverSettings;
	}

	/**
	 * @return the configured server settings
	 */
	public ServerSettings getServerSettings() {
		return m_serverSettings;
	}

	public TechPreviewSettings getTechPreviewSettings() {
		return m_techPreviewSettings;
	}

	public PermissionsSettings getPermissionsSettings() {
		return m_permissionsSettings;
	}

	/**
	 * Null is rejected, yet the getter can still return null on a project from createNew, because
	 * the field starts null and only load or this setter fill it.
	 */
	public void setPermissionsSettings(PermissionsSettings permissionsSettings) {
		if (permissionsSettings == null) {
			throw new NullPointerException("PermissionSettings should not be set to null");
		}
		this.m_permissionsSettings = permissionsSettings;
	}

	public ResultPublishers getResultPublishers() {
		return m_resultPublishers;
	}

	/**
	 * Null is accepted here, unlike for permissions; while null, save writes no result publishers
	 * child.
	 */
	public void setResultPublishers(ResultPublishers resultPublishers) {
		this.m_resultPublishers = resultPublishers;
	}

	/**
	 * @return the size of the keys to generate in the project key store
	 */
	public ProjectCertificateAuthority getCerificateAuthority() {
		return m_certificateAuthority;
	}

	/**
	 * @return Trust mode for server
	 */
	public ProjectServerSslSettings.TrustMode getServerTrustMode() {
		// The trust getters delegate to the current server settings, so they follow any
		// replacement made through setServerSettings.
		return getServerSettings().getTrustMode();
	}

	/**
	 * @return Path to the Trust store to use
	 */
	public String getServerTrustStorePath() {
		return getServerSettings().getTrustStorePath();
	}

	/**
	 * @return Password of Trust Store
	 */
	public String getServerTrustStorePassword() {
		return getServerSettings().getTrustStorePassword();
	}

	/**
	 * @return if updates to test project elements should also update the resource reference in the DB if one exists
	 */
	public boolean isUpdateResultsDatabaseOnItemUpdate() {
		return m_updateResultsDatabaseOnItemUpdate;
	}

	/**
	 * @param updateResultsDatabaseOnItemUpdate if updates to test project elements should also update the resource reference in the DB if one exists
	 */
	public void setUpdateResultsDatabaseOnItemUpdate(boolean updateResultsDatabaseOnItemUpdate) {
		this.m_updateResultsDatabaseOnItemUpdate = updateResultsDatabaseOnItemUpdate;
	}

	/**
	 * @return a comment about the project
	 */
	public String getComments() {
		return m_comments;
	}

	/**
	 * @return the name of the project, defaults to the empty string
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return the owner of the project, defaults to the empty string
	 */
	public String getOwner() {
		return m_owner;
	}

	public void setName(final String name) {
		m_name = name;
	}

	public void setDomain(final String domain) {
		m_domain = domain;
	}

	public String getDomain() {
		return m_domain;
	}
	/**
	 * @return prefix for links to external documentation
	 */
	public String getExternalDocumentationPrefix() {
		return m_externalDocumentationPrefix;
	}

	/**
	 * @param externalDocumentationPrefix
	 *            prefix for links to external documentation
	 */
	public void setExternalDocumentationPrefix(final String externalDocumentationPrefix) {
		m_externalDocumentationPrefix = externalDocumentationPrefix;
	}

	/**
	 * @param ca
	 *            the key store settings to use when creating the key store for
	 *            the current project
	 */
	public void setCertificateAuthority(final ProjectCertificateAuthority ca) {
		m_certificateAuthority = ca;
	}

	/**
	 * @param comments
	 *            comments about the project
	 */
	public void setComments(final String comments) {
		m_comments = comments;
	}

	/**
	 * @param owner
	 *            the owner of the project
	 */
	public void setOwner(final String owner) {
		m_owner = owner;
	}

	/**
	 * @param uri the rules cache file path relative to the project directory
	 */
	public void setRulesCacheFileURI(final String uri) {
		m_rulesCacheFileUri = uri;
	}
	
	/**
	 *	@return the UUID of the project, static over time (unless explicitly reset)
	 */
	public String getUUID() {
		return m_uuid;
	}

	/**
	 * @return {@link Version#POINT_VERSION_NUMBER} at project creation
	 */
	public String getCreationVersion() {
		return m_creationVersion;
	}

	/**
	 *  @return project specific time format settings.
	 */
	public DateTimeFormatterSettings getDateTimeFormatterSettings() {
		return m_dateTimeFormatterSettings;
	}

	/**
	 * Steps run in this order: marker, metadata attributes, root environment, time formats, server
	 * and tech-preview settings, uuid, permission model, permissions settings, the three
	 * management models when present, result publishers and published info. Saving does not clear
	 * m_hasChanged.
	 */
	public void save(final Config config) {
		if(starterEditionProjectMarker) {
			config.set(SE_MARKER_ATTRIBUTE, true);
		}
		X_saveMetaData(config);

		X_saveEnvironment(config);
		
		X_saveTimeFormat(config);

		X_saveServerSettings(config);

		config.set("uuid", m_uuid);
		
		// getPermissionModel creates a LocalPermissionModel from the UUID when none is set, so a
		// permission model child is always written.
		config.addChild(PermissionSerialisationUtils.savePermissionModelState(getPermissionModel(), config));
		X_savePermissionsSettings(config);
		// load always assigns a quality management model, but createNew does not, so it is
		// written only when present.
		if (m_qualityManagementModel != null) {
			config.addChild(m_qualityManagementModel.save(config));
		}
		if (m_changeManagementModel != null) {
			config.addChild(m_changeManagementModel.save(config));
		}
		if (m_apmModel != null) {
			config.addChild(m_apmModel.save(config));
		}
		X_saveResultPublishersSettings(config);
		X_savePublishedResourceInfo(config);
	}

	/**
	 * X_loadUuid must run before the permission model is built, because createPermissionModel
	 * takes getUUID(). No step after X_loadUuid touches m_hasChanged, so after load the flag is
	 * true only when the UUID had to be generated.
	 */
	public void load(final Config projectConfig) {
		X_loadMetaData(projectConfig);

		X_loadEnvironment(projectConfig);

		X_loadServerSettings(projectConfig);
		// Read directly from the project config; it is written back next to the server settings in
		// X_saveServerSettings.
		m_techPreviewSettings = TechPreviewSettings.fromConfig(projectConfig);

		X_loadTimeFormat(projectConfig);
		
		X_loadPermissionsSettings(projectConfig);
		
		X_loadResultPublishersSettings(projectConfig);

		X_loadUuid(projectConfig);
		
		m_qualityManagementModel =QMModel.load(projectConfig);
		m_changeManagementModel = CMModel.load(projectConfig);
		m_apmModel = APMModel.load(projectConfig);
		
		setPermissionModel(PermissionSerialisationUtils.createPermissionModel(getUUID(),
				projectConfig.getChild("permissionModel")));
		
		// getChild gives null when the child is absent, which create turns into the same empty
		// state the field starts with.
		m_publishedResourceInfo = PublishedResourceInfo.create(projectConfig.getChild(PUBLISHED_RESOURCE_INFO));

		starterEditionProjectMarker =  projectConfig.getBoolean(SE_MARKER_ATTRIBUTE, false);

	}

	/**
	 * The child is written even when it holds no entries.
	 */
	private void X_savePublishedResourceInfo(final Config config) {
		final Config info = config.createNew(PUBLISHED_RESOURCE_INFO);
		m_publishedResourceInfo.save(info);
		config.addChild(info);
	}

	private void X_saveServerSettings(final Config config) {
		m_serverSettings.saveState(config);
		m_techPreviewSettings.saveState(config);
	}

	private void X_savePermissionsSettings(final Config config) {
		if (getPermissionsSettings() != null) { 
			final Config perms = config.createNew(PERMISSIONS_SETTINGS);
			getPermissionsSettings().saveToConfig(perms);
			config.addChild(perms);
		}	
	}

	private void X_saveResultPublishersSettings(final Config config) {		
		if (getResultPublishers() != null) {
			final Config child = config.createNew(RESULT_PUBLISHERS_SETTINGS);
			getResultPublishers().saveToConfig(child);
			config.addChild(child);
		}
	}

	/**
	 * The three format strings become attributes of a dateTimeConfig child, read back by
	 * X_loadTimeFormat with "" as the default.
	 */
	private void X_saveTimeFormat(final Config config) {
		final Config dateTime = config.createNew("dateTimeConfig");
		dateTime.set("date", getDateTimeFormatterSettings().getDateFormat());
		dateTime.set("time", getDateTimeFormatterSettings().getTimeFormat());
		dateTime.set("dateTime", getDateTimeFormatterSettings().getDateTimeFormat());
		config.addChild(dateTime);
		
	}

	/**
	 * creationVersion and buildID are written only when known; all other metadata is always
	 * written, and the certificate authority enum is read back with getEnum.
	 */
	private void X_saveMetaData(final Config config) {
		if (m_creationVersion != null) {
			config.set("creationVersion", m_creationVersion);
		}
		if (m_build != null) {
			config.set("buildID", m_build);
		}
		config.set("name", getName());
		config.set("owner", getOwner());
		config.set("updateResultsDbOnItemChange", isUpdateResultsDatabaseOnItemUpdate());
		config.set("comments", getComments());
		config.set("extDocPrefix", getExternalDocumentationPrefix());
		config.set("rulesCacheUri", getRulesCacheFileURI());
		config.set("certificateAuthority", m_certificateAuthority);
		config.set("domain", getDomain());

	}

	/**
	 * Stored under the name rootEnvironmentConfig, which X_loadEnvironment looks up.
	 */
	private void X_saveEnvironment(final Config config) {
		if (getDefaultPropertiesEnvironment() != null) {
			final Config envConfig = config.createNew();
			getDefaultPropertiesEnvironment().saveState(envConfig);
			envConfig.setName("rootEnvironmentConfig");
			config.addChild(envConfig);
		}
	}

	/**
	 * A missing uuid gets a new one and marks the project changed so it will be saved; a present
	 * uuid clears the flag, overriding any flag set earlier in load.
	 */
	private void X_loadUuid(final Config projectConfig) {
		m_uuid = projectConfig.getString("uuid");
		if (m_uuid == null) {
			m_uuid = X_generateUUID();
			setHasChanged(true);
		} else {
			setHasChanged(false);
		}
	}

	private void X_loadTimeFormat(final Config config) {
		final Config dateTime = config.getChild("dateTimeConfig");
		// With no child a fresh default settings object replaces the field; otherwise the existing
		// object is updated in place, with "" for each missing format.
		if (dateTime == null) {
			m_dateTimeFormatterSettings = new DateTimeFormatterSettings();
		} else {
			m_dateTimeFormatterSettings.setDateFormat(dateTime.getString("date",""));
			m_dateTimeFormatterSettings.setTimeFormat(dateTime.getString("time",""));
			m_dateTimeFormatterSettings.setDateTimeFormat(dateTime.getString("dateTime",""));
 		}
	}

	/**
	 * The listener is added after restoreState and turns any environment or property change into a
	 * dirty flag; each call to load adds one more listener to the same environment.
	 */
	private void X_loadEnvironment(final Config projectConfig) {
		final Config envConfig = projectConfig.getChild("rootEnvironmentConfig");

		if (envConfig != null) {
			m_defaultPropertiesEnvironment.restoreState(envConfig);
		}

		getDefaultPropertiesEnvironment().addEnvironmentListener(new EnvironmentListener() {
			public void environmentChanged(final Environment changedEnvironment) {
				setHasChanged(true);
			}

			public void environmentPropertyChange(final int eventType, final String propertyname,
					final Environment effectedEnvironment) {
				setHasChanged(true);
			}
		});
	}

	private void X_loadMetaData(final Config projectConfig) {
		// creationVersion and buildID default to their current values, so reloading keeps them
		// when the config lacks them, while the other fields fall back to fixed defaults: no
		// domain gives "default", no certificateAuthority gives KEY_1024_BITS.
		m_creationVersion = projectConfig.getString("creationVersion", m_creationVersion);
		m_build = projectConfig.getString("buildID", m_build);
		setName(projectConfig.getString("name", ""));
		setOwner(projectConfig.getString("owner", ""));
		setComments(projectConfig.getString("comments", ""));
		setUpdateResultsDatabaseOnItemUpdate(projectConfig.getBoolean("updateResultsDbOnItemChange", false));
		setExternalDocumentationPrefix(projectConfig.getString("extDocPrefix", ""));
		setRulesCacheFileURI(projectConfig.getString("rulesCacheUri", RULES_CACHE_FILE_URI_DEFAULT));
		setCertificateAuthority(projectConfig.getEnum(ProjectCertificateAuthority.class, "certificateAuthority", ProjectCertificateAuthority.KEY_1024_BITS));
		setDomain(projectConfig.getString("domain", DOMAIN_DEFAULT));
	}

	/**
	 * Always assigns a non-null settings object, left at its defaults when the child is missing.
	 */
	private void X_loadPermissionsSettings(final Config config) {
		final PermissionsSettings permissionsSettings = new PermissionsSettings();
		final Config permConfig = config.getChild(PERMISSIONS_SETTINGS);
		if (permConfig != null) {
			permissionsSettings.restoreState(permConfig);
		}
		setPermissionsSettings(permissionsSettings);		
	}

	private void X_loadResultPublishersSettings(final Config config) {
		final Config child = config.getChild(RESULT_PUBLISHERS_SETTINGS);
		// Without the child, the previous value stays, which is null on a new instance.
		if (child != null) {
			final ResultPublishers resultPublisherSettings = new ResultPublishers();
			resultPublisherSettings.restoreState(child);
			setResultPublishers(resultPublisherSettings);
		}
	}

	private void X_loadServerSettings(final Config projectConfig) {
		setServerSettings(ServerSettings.create(projectConfig));
	}

	/**
	 * Replaces creation version, build ID and UUID and marks the project changed. An already
	 * created permission model keeps the UUID it was built with.
	 */
	public void regenerateMetadata() {
		m_creationVersion = Version.POINT_VERSION_NUMBER;
		m_build = BuildProperties.getProperty("buildID");
		m_uuid = X_generateUUID();
		setHasChanged(true);
	}

	private static String X_generateUUID() {
		// Built from the clock, current milliseconds as the high 64 bits and nanoTime as the low
		// 64 bits, not from random bits; toString gives the usual 8-4-4-4-12 hex form.
		return new UUID(System.currentTimeMillis(), System.nanoTime()).toString();
	}



	public String getRulesCacheFileURI() {
		return m_rulesCacheFileUri;
	}


	public PermissionModel getPermissionModel() {
		// Lazily created from the current UUID; load always replaces it with one built from the
		// config.
		if ( m_permissionModel == null) {
			m_permissionModel = new LocalPermissionModel(getUUID());
		}
		return m_permissionModel;
	}


	public void setPermissionModel(PermissionModel model) {
		this.m_permissionModel = model;
	}
	
	
	public QMModel getQualityManagementModel(){
		return m_qualityManagementModel;
	}

	public void setQualityManagementModel(QMModel qualityManagementModel) {
		this.m_qualityManagementModel = qualityManagementModel;
	}

	/** The project's change management integrations; an empty model until some are loaded. */
	public synchronized CMModel getChangeManagementModel() {
		// Creation happens under the instance lock so concurrent first callers share one model.
		if (m_changeManagementModel == null) {
			m_changeManagementModel = new CMModel();
		}
		return m_changeManagementModel;
	}

	/** The project's application performance management connections; empty until some are loaded. */
	public synchronized APMModel getAPMModel() {
		if (m_apmModel == null) {
			m_apmModel = new APMModel();
		}
		return m_apmModel;
	}

	public PublishedResourceInfo.PublishedInfo getPublishedResourceInfo( final Collection<String> ids) {
		return m_publishedResourceInfo.getInfo(ids);
	}
	
	/**
	 * The version is passed as separate major and minor numbers; the project is marked changed so
	 * save persists the info.
	 */
	public void setPublishedResourceInfo( final Collection<String> ids, final int vMajor, final int vMinor, final String domain, final String serverUrl) {
		m_publishedResourceInfo.setInfo(ids, vMajor, vMinor, domain, serverUrl);
		setHasChanged(true);
	}

	private KeyStore rtcpTrustStore;

	/**
	 * Storing and notifying happen under the instance lock, so RTCPClientManager sees token
	 * changes in call order, paired with the server URL current at that moment; a null token is
	 * accepted.
	 */
	public synchronized void setAccessToken(final String accessToken) {
		this.accessToken = accessToken;
		RTCPClientManager.projectAccessTokenChanged(getGHServerURL(), accessToken);
	}

	
	public synchronized String getAccessToken() {
		return accessToken;
	}
	

	/**
	 * A new SecurityToken is wrapped around the current token on each call, or null when no token
	 * is set.
	 */
	public synchronized ObjectCommunicatorImpl.SecurityToken getSecurityToken() {
		if (this.accessToken != null) {
			return new ObjectCommunicatorImpl.SecurityToken(accessToken);
		}
		return null;		
	}


	public boolean hasStarterEditionProjectMarker() {
		return this.starterEditionProjectMarker ;
	}


	/**
	 * Clears the marker in memory only and does not set m_hasChanged; the attribute disappears
	 * from the file at the next save.
	 */
	public void removeStarterEditionProjectMarker() {
		this.starterEditionProjectMarker   = false;
	}

}
