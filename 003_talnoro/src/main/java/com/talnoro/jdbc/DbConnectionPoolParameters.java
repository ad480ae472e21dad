/*
 * Holds every setting of a database connection pool in plain mutable fields. String fields start
 * as "" and password and SSL fields start as new objects, so until a null is stored most getters
 * return non-null values. saveState writes each field under a fixed key, with passwords encrypted
 * and SSL and proxy settings nested as child configs, and X_restore reads the same keys back with
 * the same defaults, so the two must change together. The tag-replacing constructor clones an
 * instance through a saveState and X_restore round trip, then replaces tags in the copy's
 * connection strings and passwords. The effective stub getters fall back to the live settings when
 * the stub ones are blank.
 */
package com.talnoro.jdbc;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.talnoro.ssl.SslSettings;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The settings of a database connection pool: the live database, its stub (simulation) database,
 * the stored procedure filters, timestamp formatting and the z/OS options. Persisted to a Config
 * with {@link #saveState(Config)} and read back with {@link #DbConnectionPoolParameters(Config)}.
 */
public class DbConnectionPoolParameters implements DbConnectionParameters {

	/**
	 * Keys under which saveState writes each setting and X_restore reads it. Renaming one makes
	 * configs saved earlier read back with that setting's default.
	 */
	private static final String DRIVER = "driver";
	private static final String URL = "url";
	private static final String USER = "user";
	private static final String PASSWORD = "password";
	private static final String SCHEMA = "schema";
	private static final String MAX_CONNECTIONS = "maxConnections";
	private static final String SSL = "ssl";
	private static final String USE_INTEGRATED_DB = "useIntegratedDB";
	private static final String STUB_URL = "stubUrl";
	private static final String STUB_SCHEMA = "stubSchema";
	private static final String STUB_SSL = "stubSsl";
	private static final String STUB_USER = "stubUser";
	private static final String STUB_PASSWORD = "stubPassword";
	private static final String STUB_MAX_ROW_COUNT = "stubMaxRowCount";
	private static final String STUB_MAX_PROC_CALL_COUNT = "stubMaxProcCallCount";
	private static final String STUB_MAX_RESULT_SET_ROW_COUNT = "stubMaxResultSetRowCount";
	private static final String STUB_PROC_LEARNING_BEHAVIOUR = "stubProcLearningBehaviour";
	private static final String SP_RETRIEVAL = "storedProceduresRetrieval";
	private static final String SCHEMA_FILTER_ENABLED = "schemaFilterEnabled";
	private static final String SCHEMA_FILTER = "schemaFilter";
	private static final String USE_CONNECTION_USER_NAME = "useConnectionUserName";
	private static final String CATALOG_FILTER_ENABLED = "catalogFilterEnabled";
	private static final String CATALOG_FILTER = "catalogFilter";
	private static final String PROCEDURE_FILTER_ENABLED = "procedureFilterEnabled";
	private static final String PROCEDURE_FILTER = "procedureFilter";
	private static final String TIMESTAMP_FORMATTING = "timestampFormatting";
	private static final String TIMESTAMP_PRECISION = "timestampPrecision";
	private static final String TIMESTAMP_FORMAT_ZERO = "timestampFormatZero";
	private static final String ZOS_ENV = "zosEnv";
	private static final String HOST_ALIAS = "hostAlias";
	private static final String SUB_SYS_IDS = "subSysIds";
	private static final String DPS = "dps";
	private static final String DPS_URL = "dpsURL";
	private static final String DPS_USERNAME = "dpsUsername";
	private static final String DPS_PASSWORD = "dpsPassword";
	private static final String DPS_SSL = "dpsSsl";
	private static final String USE_PROXY = "useProxy";
	private static final String PROXY = "proxy";

	/**
	 * Live database settings. The strings start empty rather than null, so a fresh instance can be
	 * saved, copied and checked for tags before any setter runs.
	 */
	private String m_driverClass = "";
	private String m_url = "";
	private String m_user = "";
	private Password m_password = new Password();
	private String m_schema = "";
	/**
	 * Kept as a string so that it can hold a tag. DbConnectionPool parses the resolved value, not
	 * this raw one.
	 */
	private String m_maxConnections = "";
	private SslSettings m_sslSettings = new SslSettings();

	/**
	 * When true, getEffectiveStubUrl returns the integrated server's URL and ignores both the stub
	 * URL and the live URL.
	 */
	private boolean m_useIntegratedDB;
	private String m_stubUrl = "";
	private String m_stubSchema = "";
	private SslSettings m_stubSslSettings = new SslSettings();
	private String m_stubUser = "";
	private Password m_stubPassword = new Password();
	private int m_stubMaxRowCount;
	private int m_stubMaxProcCallCount;
	private int m_stubMaxResultSetRowCount;
	private int m_stubProcLearningBehaviour;

	/**
	 * Retrieval is on by default, and X_restore also defaults it to true. The filter flags below
	 * default to off.
	 */
	private boolean m_storedProceduresRetrievalEnabled = true;
	private boolean m_schemaFilterEnabled;
	private String m_schemaFilterPattern = "";
	private boolean m_useConnectionUserName;
	private boolean m_catalogFilterEnabled;
	private String m_catalogFilterPattern = "";
	private boolean m_procedureFilterEnabled;
	private String m_procedureFilterPattern = "";

	private boolean m_timestampFormattingEnabled;
	private int m_timestampPrecision;
	private boolean m_timestampFormatZero;

	private boolean m_zosEnvOption;
	/**
	 * Each list is saved as one comma-joined string and split on commas when read. An entry must
	 * therefore not contain a comma, and empty entries do not survive a save and restore.
	 */
	private List<String> m_hostAlias = new ArrayList<String>();
	private List<String> m_subSysIds = new ArrayList<String>();
	private boolean m_dpsOption;
	private String m_dpsURL = "";
	private String m_dpsUsername = "";
	private Password m_dpsPassword = new Password();
	private SslSettings m_dpsSsl = new SslSettings();

	private boolean m_useProxy;
	/**
	 * Null until it is set or restored. saveState writes a proxy child only when this is non-null.
	 */
	private ProxyExtension.ProxyDefinition m_proxyDefinition;

	/**
	 * Every field keeps its initializer default.
	 */
	public DbConnectionPoolParameters() {
	}

	/**
	 * Sets only the live connection settings. A null password becomes an empty Password, while a
	 * null string argument is stored as null.
	 */
	public DbConnectionPoolParameters(String driverClass, String url, String user, Password password, String schema,
			String maxConnections) {
		m_driverClass = driverClass;
		m_url = url;
		m_user = user;
		m_password = password == null ? new Password() : password;
		m_schema = schema;
		m_maxConnections = maxConnections;
	}

	/**
	 * A copy of the parameters whose connection settings have their tags replaced (a setting whose
	 * tag is unknown is kept as it is).
	 */
	public DbConnectionPoolParameters(TagReplacer replacer, DbConnectionPoolParameters tagged) {
		// The copy is made by saving to a config and restoring from it. X_restore rebuilds each
		// Password from its encrypted text, so the setPassword calls below change this copy's
		// objects and leave the tagged instance unchanged.
		try {
			X_restore(X_copy(tagged));
		} catch (InvalidPasswordException e) {
			// saveState has just encrypted the passwords that are read back here
			throw new IllegalStateException(e);
		}
		// Only these connection strings and the three passwords are replaced. Filter patterns, SSL
		// settings, host aliases and subsystem IDs stay as they were. Each value goes through
		// X_replace, so a value with no tags, or with an unknown tag, is kept unchanged.
		m_driverClass = X_replace(replacer, m_driverClass);
		m_url = X_replace(replacer, m_url);
		m_user = X_replace(replacer, m_user);
		// The plain password text is replaced and stored back into the copy's own Password object.
		m_password.setPassword(X_replace(replacer, m_password.getPassword()));
		m_schema = X_replace(replacer, m_schema);
		m_maxConnections = X_replace(replacer, m_maxConnections);
		m_stubUrl = X_replace(replacer, m_stubUrl);
		m_stubSchema = X_replace(replacer, m_stubSchema);
		m_stubUser = X_replace(replacer, m_stubUser);
		m_stubPassword.setPassword(X_replace(replacer, m_stubPassword.getPassword()));
		m_dpsURL = X_replace(replacer, m_dpsURL);
		m_dpsUsername = X_replace(replacer, m_dpsUsername);
		m_dpsPassword.setPassword(X_replace(replacer, m_dpsPassword.getPassword()));
	}

	/**
	 * Serialises the instance into a fresh SimpleXMLConfig, the intermediate form that the copying
	 * constructor restores from.
	 */
	private static Config X_copy(DbConnectionPoolParameters parameters) {
		Config config = new SimpleXMLConfig();
		parameters.saveState(config);
		return config;
	}

	/**
	 * A null value or a value without tags is returned without calling the replacer. TagUtils
	 * takes an array, so the value is wrapped in a one-element array.
	 */
	private static String X_replace(TagReplacer replacer, String value) {
		if (value == null || !TagUtils.containsTags(new String[] { value })) {
			return value;
		}
		try {
			// String.valueOf turns whatever the replacer returns into text.
			return String.valueOf(replacer.processTaggedString(value));
		} catch (TagNotFoundException e) {
			// An unknown tag leaves the whole value as it was, including its other tags, rather
			// than failing the copy.
			return value;
		}
	}

	/**
	 * Reads settings in the form saveState writes them. A stored password that cannot be turned
	 * back into a Password makes this constructor throw.
	 */
	public DbConnectionPoolParameters(Config config) throws InvalidPasswordException, UnknownAlgorithmException {
		X_restore(config);
	}

	/**
	 * Overwrites each field that has a key. A missing key gives the same default as the field
	 * initializer, for example true for stored procedure retrieval and "" for the URL.
	 */
	private void X_restore(Config config) throws InvalidPasswordException, UnknownAlgorithmException {
		m_driverClass = config.getString(DRIVER, "");
		m_url = config.getString(URL, "");
		m_user = config.getString(USER, "");
		m_password = readPassword(config, PASSWORD);
		m_schema = config.getString(SCHEMA, "");
		m_maxConnections = config.getString(MAX_CONNECTIONS, "");
		// readSsl gives a fresh SslSettings when no child is present, so after a restore the SSL
		// fields are never null.
		m_sslSettings = readSsl(config, SSL);

		m_useIntegratedDB = config.getBoolean(USE_INTEGRATED_DB, false);
		m_stubUrl = config.getString(STUB_URL, "");
		m_stubSchema = config.getString(STUB_SCHEMA, "");
		m_stubSslSettings = readSsl(config, STUB_SSL);
		m_stubUser = config.getString(STUB_USER, "");
		m_stubPassword = readPassword(config, STUB_PASSWORD);
		m_stubMaxRowCount = config.getInt(STUB_MAX_ROW_COUNT, 0);
		m_stubMaxProcCallCount = config.getInt(STUB_MAX_PROC_CALL_COUNT, 0);
		m_stubMaxResultSetRowCount = config.getInt(STUB_MAX_RESULT_SET_ROW_COUNT, 0);
		m_stubProcLearningBehaviour = config.getInt(STUB_PROC_LEARNING_BEHAVIOUR, 0);

		m_storedProceduresRetrievalEnabled = config.getBoolean(SP_RETRIEVAL, true);
		m_schemaFilterEnabled = config.getBoolean(SCHEMA_FILTER_ENABLED, false);
		m_schemaFilterPattern = config.getString(SCHEMA_FILTER, "");
		m_useConnectionUserName = config.getBoolean(USE_CONNECTION_USER_NAME, false);
		m_catalogFilterEnabled = config.getBoolean(CATALOG_FILTER_ENABLED, false);
		m_catalogFilterPattern = config.getString(CATALOG_FILTER, "");
		m_procedureFilterEnabled = config.getBoolean(PROCEDURE_FILTER_ENABLED, false);
		m_procedureFilterPattern = config.getString(PROCEDURE_FILTER, "");

		m_timestampFormattingEnabled = config.getBoolean(TIMESTAMP_FORMATTING, false);
		m_timestampPrecision = config.getInt(TIMESTAMP_PRECISION, 0);
		m_timestampFormatZero = config.getBoolean(TIMESTAMP_FORMAT_ZERO, false);

		m_zosEnvOption = config.getBoolean(ZOS_ENV, false);
		m_hostAlias = readList(config, HOST_ALIAS);
		m_subSysIds = readList(config, SUB_SYS_IDS);
		m_dpsOption = config.getBoolean(DPS, false);
		m_dpsURL = config.getString(DPS_URL, "");
		m_dpsUsername = config.getString(DPS_USERNAME, "");
		m_dpsPassword = readPassword(config, DPS_PASSWORD);
		m_dpsSsl = readSsl(config, DPS_SSL);

		m_useProxy = config.getBoolean(USE_PROXY, false);
		// Without a proxy child the field is not reset. It keeps its current value, which is null
		// in both constructors that call this method.
		Config proxy = config.getChild(PROXY);
		if (proxy != null) {
			m_proxyDefinition = ProxyExtensionRegistry.restore(proxy);
		}
	}

	/**
	 * A missing or empty value gives an empty Password and nothing is decrypted. Any other text is
	 * passed as encrypted text to the Password constructor.
	 */
	private static Password readPassword(Config config, String key) throws InvalidPasswordException, UnknownAlgorithmException {
		String encrypted = config.getString(key, "");
		return StringUtils.isEmpty(encrypted) ? new Password() : new Password(encrypted);
	}

	/**
	 * StringUtils.split treats adjacent commas as one separator and returns an empty array for "".
	 * For example, "a,,b" reads back as [a, b], and a missing key reads back as an empty list.
	 */
	private static List<String> readList(Config config, String key) {
		List<String> list = new ArrayList<String>();
		for (String value : StringUtils.split(config.getString(key, ""), ',')) {
			list.add(value);
		}
		return list;
	}

	/**
	 * Reads an SSL child config, or returns default settings when the child is absent.
	 */
	private static SslSettings readSsl(Config config, String key) {
		Config child = config.getChild(key);
		return child == null ? new SslSettings() : SslSettings.fromConfig(child);
	}

	/**
	 * A null settings object writes no child, and readSsl later reads that back as a fresh default
	 * SslSettings rather than null.
	 */
	private static void writeSsl(Config config, String key, SslSettings settings) {
		if (settings != null) {
			Config child = config.createNew(key);
			settings.saveState(child);
			config.addChild(child);
		}
	}

	/**
	 * A null Password is written as "", which readPassword reads back as an empty Password, not as
	 * null.
	 */
	private static String encrypt(Password password) {
		try {
			return password == null ? "" : password.getEncryptedPassword();
		} catch (UnknownAlgorithmException e) {
			// the default algorithm is always registered
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes every setting to the config, in the form the Config constructor reads.
	 */
	public void saveState(Config config) {
		// Each key and value form must match X_restore: booleans and ints are written as typed
		// values, lists are comma-joined, SSL and proxy settings become child configs, and
		// passwords are written only in encrypted form.
		config.set(DRIVER, m_driverClass);
		config.set(URL, m_url);
		config.set(USER, m_user);
		config.set(PASSWORD, encrypt(m_password));
		config.set(SCHEMA, m_schema);
		config.set(MAX_CONNECTIONS, m_maxConnections);
		writeSsl(config, SSL, m_sslSettings);

		config.set(USE_INTEGRATED_DB, m_useIntegratedDB);
		config.set(STUB_URL, m_stubUrl);
		config.set(STUB_SCHEMA, m_stubSchema);
		writeSsl(config, STUB_SSL, m_stubSslSettings);
		config.set(STUB_USER, m_stubUser);
		config.set(STUB_PASSWORD, encrypt(m_stubPassword));
		config.set(STUB_MAX_ROW_COUNT, m_stubMaxRowCount);
		config.set(STUB_MAX_PROC_CALL_COUNT, m_stubMaxProcCallCount);
		config.set(STUB_MAX_RESULT_SET_ROW_COUNT, m_stubMaxResultSetRowCount);
		config.set(STUB_PROC_LEARNING_BEHAVIOUR, m_stubProcLearningBehaviour);

		config.set(SP_RETRIEVAL, m_storedProceduresRetrievalEnabled);
		config.set(SCHEMA_FILTER_ENABLED, m_schemaFilterEnabled);
		config.set(SCHEMA_FILTER, m_schemaFilterPattern);
		config.set(USE_CONNECTION_USER_NAME, m_useConnectionUserName);
		config.set(CATALOG_FILTER_ENABLED, m_catalogFilterEnabled);
		config.set(CATALOG_FILTER, m_catalogFilterPattern);
		config.set(PROCEDURE_FILTER_ENABLED, m_procedureFilterEnabled);
		config.set(PROCEDURE_FILTER, m_procedureFilterPattern);

		config.set(TIMESTAMP_FORMATTING, m_timestampFormattingEnabled);
		config.set(TIMESTAMP_PRECISION, m_timestampPrecision);
		config.set(TIMESTAMP_FORMAT_ZERO, m_timestampFormatZero);

		config.set(ZOS_ENV, m_zosEnvOption);
		// An empty list is written as "", which readList reads back as an empty list.
		config.set(HOST_ALIAS, StringUtils.join(m_hostAlias, ','));
		config.set(SUB_SYS_IDS, StringUtils.join(m_subSysIds, ','));
		config.set(DPS, m_dpsOption);
		config.set(DPS_URL, m_dpsURL);
		config.set(DPS_USERNAME, m_dpsUsername);
		config.set(DPS_PASSWORD, encrypt(m_dpsPassword));
		writeSsl(config, DPS_SSL, m_dpsSsl);

		config.set(USE_PROXY, m_useProxy);
		// The proxy child is written only when a definition is set. X_restore then leaves the
		// field untouched when the child is missing.
		if (m_proxyDefinition != null) {
			Config proxy = config.createNew(PROXY);
			m_proxyDefinition.saveState(proxy);
			config.addChild(proxy);
		}
	}

	/**
	 * Resolves the tags in a value. This class knows no tags, so the value is returned as it is;
	 * subclasses that know a tag store resolve them.
	 */
	protected String resolve(String value) {
		return value;
	}

	/**
	 * @return true if any of the connection settings refers to a tag, so that the pool built from
	 *         these parameters depends on the environment
	 */
	public boolean containsTags() {
		// Checks the live and stub connection strings and the plain password texts. The DPS URL,
		// user and password, the filter patterns and the SSL settings are not part of this check.
		// m_password and m_stubPassword are never null, because each constructor and setter that
		// stores a Password replaces null with an empty one.
		return TagUtils.containsTags(new String[] { m_driverClass, m_url, m_user, m_password.getPassword(), m_schema,
				m_maxConnections, m_stubUrl, m_stubSchema, m_stubUser, m_stubPassword.getPassword() });
	}

	@Override
	public String getDriverClass() {
		return m_driverClass;
	}

	public void setDriverClass(String driverClass) {
		m_driverClass = driverClass;
	}

	@Override
	public String getURL() {
		return m_url;
	}

	public void setUrl(String url) {
		m_url = url;
	}

	@Override
	public String getResolvedURL() {
		// Goes through resolve, so this equals getURL here and differs only where resolve is
		// overridden.
		return resolve(m_url);
	}

	@Override
	public String getUser() {
		return m_user;
	}

	public void setUser(String user) {
		m_user = user;
	}

	@Override
	public Password getPassword() {
		return m_password;
	}

	public void setPassword(Password password) {
		// Null is replaced with an empty Password so that m_password is never null.
		m_password = password == null ? new Password() : password;
	}

	@Override
	public String getSchema() {
		return m_schema;
	}

	public void setSchema(String schema) {
		m_schema = schema;
	}

	public String getMaxConnections() {
		return m_maxConnections;
	}

	public void setMaxConnections(String maxConnections) {
		m_maxConnections = maxConnections;
	}

	/**
	 * @return the maximum number of connections with its tags resolved
	 */
	public String getResolvedMaxConnections() {
		// DbConnectionPool trims and parses this value. " 10 " caps the pool at 10 connections. ""
		// or "ten" logs a warning and leaves the pool's own limit in place, and 0 or a negative
		// number leaves it in place without a warning.
		return resolve(m_maxConnections);
	}

	@Override
	public SslSettings getSslSettings() {
		return m_sslSettings;
	}

	public void setSslSettings(SslSettings sslSettings) {
		// Null is stored as is. saveState then writes no SSL child, so a later restore yields
		// default settings.
		m_sslSettings = sslSettings;
	}

	@Override
	public boolean getUseIntegratedDB() {
		return m_useIntegratedDB;
	}

	public void setUseIntegratedDB(boolean useIntegratedDB) {
		m_useIntegratedDB = useIntegratedDB;
	}

	@Override
	public String getStubUrl() {
		return m_stubUrl;
	}

	public void setStubUrl(String stubUrl) {
		m_stubUrl = stubUrl;
	}

	@Override
	public String getStubSchema() {
		return m_stubSchema;
	}

	public void setStubSchema(String stubSchema) {
		m_stubSchema = stubSchema;
	}

	@Override
	public SslSettings getStubSslSettings() {
		return m_stubSslSettings;
	}

	public void setStubSslSettings(SslSettings stubSslSettings) {
		m_stubSslSettings = stubSslSettings;
	}

	public String getStubUser() {
		return m_stubUser;
	}

	public void setStubUser(String stubUser) {
		m_stubUser = stubUser;
	}

	public Password getStubPassword() {
		return m_stubPassword;
	}

	public void setStubPassword(Password stubPassword) {
		// Null becomes an empty Password, so m_stubPassword is never null.
		m_stubPassword = stubPassword == null ? new Password() : stubPassword;
	}

	@Override
	public String getEffectiveStubUser() {
		// A blank stub user, such as "" or "  ", falls back to the live user.
		return StringUtils.isBlank(m_stubUser) ? m_user : m_stubUser;
	}

	@Override
	public Password getEffectiveStubPassword() {
		// The choice follows the stub user, not the stub password. With a blank stub user the live
		// password is used even if a stub password is set. With a stub user set, the stub password
		// is used even if it is empty. The user and password therefore always come from the same
		// side.
		return StringUtils.isBlank(m_stubUser) ? m_password : m_stubPassword;
	}

	@Override
	public String getEffectiveStubUrl() {
		// The integrated database takes precedence: when the flag is set, its URL is returned even
		// if a stub URL is set.
		if (m_useIntegratedDB) {
			return IntegratedDBServer.getURL();
		}
		// The fallback is the raw live URL, not getResolvedURL.
		return StringUtils.isBlank(m_stubUrl) ? m_url : m_stubUrl;
	}

	@Override
	public String getEffectiveStubSchema() {
		// A blank stub schema falls back to the raw live schema.
		return StringUtils.isBlank(m_stubSchema) ? m_schema : m_stubSchema;
	}

	public int getStubMaxRowCount() {
		return m_stubMaxRowCount;
	}

	public void setStubMaxRowCount(int stubMaxRowCount) {
		m_stubMaxRowCount = stubMaxRowCount;
	}

	public int getStubMaxProcCallCount() {
		return m_stubMaxProcCallCount;
	}

	public void setStubMaxProcCallCount(int stubMaxProcCallCount) {
		m_stubMaxProcCallCount = stubMaxProcCallCount;
	}

	public int getStubMaxResultSetRowCount() {
		return m_stubMaxResultSetRowCount;
	}

	public void setStubMaxResultSetRowCount(int stubMaxResultSetRowCount) {
		m_stubMaxResultSetRowCount = stubMaxResultSetRowCount;
	}

	public int getStubProcLearningBehaviour() {
		return m_stubProcLearningBehaviour;
	}

	public void setStubProcLearningBehaviour(int stubProcLearningBehaviour) {
		m_stubProcLearningBehaviour = stubProcLearningBehaviour;
	}

	public boolean isStoredProceduresRetrievalEnabled() {
		return m_storedProceduresRetrievalEnabled;
	}

	public void setStoredProceduresRetrievalEnabled(boolean enabled) {
		m_storedProceduresRetrievalEnabled = enabled;
	}

	public boolean isSchemaFilterEnabled() {
		return m_schemaFilterEnabled;
	}

	public void setSchemaFilterEnabled(boolean enabled) {
		m_schemaFilterEnabled = enabled;
	}

	public String getSchemaFilterPattern() {
		return m_schemaFilterPattern;
	}

	public void setSchemaFilterPattern(String pattern) {
		m_schemaFilterPattern = pattern;
	}

	public boolean isUseConnectionUserName() {
		return m_useConnectionUserName;
	}

	public void setUseConnectionUserName(boolean useConnectionUserName) {
		m_useConnectionUserName = useConnectionUserName;
	}

	public boolean isCatalogFilterEnabled() {
		return m_catalogFilterEnabled;
	}

	public void setCatalogFilterEnabled(boolean enabled) {
		m_catalogFilterEnabled = enabled;
	}

	public String getCatalogFilterPattern() {
		return m_catalogFilterPattern;
	}

	public void setCatalogFilterPattern(String pattern) {
		m_catalogFilterPattern = pattern;
	}

	public boolean isProcedureFilterEnabled() {
		return m_procedureFilterEnabled;
	}

	public void setProcedureFilterEnabled(boolean enabled) {
		m_procedureFilterEnabled = enabled;
	}

	public String getProcedureFilterPattern() {
		return m_procedureFilterPattern;
	}

	public void setProcedureFilterPattern(String pattern) {
		m_procedureFilterPattern = pattern;
	}

	@Override
	public boolean isTimestampFormattingEnabled() {
		return m_timestampFormattingEnabled;
	}

	public void setTimestampFormattingEnabled(boolean enabled) {
		m_timestampFormattingEnabled = enabled;
	}

	@Override
	public int getTimestampPrecision() {
		return m_timestampPrecision;
	}

	public void setTimestampPrecision(int precision) {
		m_timestampPrecision = precision;
	}

	@Override
	public boolean isTimestampFormatZero() {
		return m_timestampFormatZero;
	}

	public void setTimestampFormatZero(boolean formatZero) {
		m_timestampFormatZero = formatZero;
	}

	public boolean isZosEnvOption() {
		return m_zosEnvOption;
	}

	public void setZosEnvOption(boolean zosEnvOption) {
		m_zosEnvOption = zosEnvOption;
	}

	public List<String> getHostAlias() {
		// Returns the list held by these parameters, so a caller that changes it changes the
		// settings that saveState writes.
		return m_hostAlias;
	}

	public void setHostAlias(List<String> hostAlias) {
		m_hostAlias = hostAlias;
	}

	public List<String> getSubSysIds() {
		return m_subSysIds;
	}

	public void setSubSysIds(List<String> subSysIds) {
		m_subSysIds = subSysIds;
	}

	public boolean isDpsOption() {
		return m_dpsOption;
	}

	public void setDpsOption(boolean dpsOption) {
		m_dpsOption = dpsOption;
	}

	public String getDpsURL() {
		return m_dpsURL;
	}

	public void setDpsURL(String dpsURL) {
		m_dpsURL = dpsURL;
	}

	public String getDpsUsername() {
		return m_dpsUsername;
	}

	public void setDpsUsername(String dpsUsername) {
		m_dpsUsername = dpsUsername;
	}

	public Password getDpsPassword() {
		return m_dpsPassword;
	}

	public void setDpsPassword(Password dpsPassword) {
		// Stored as given, including null. saveState writes a null password as "".
		m_dpsPassword = dpsPassword;
	}

	public SslSettings getDpsSsl() {
		return m_dpsSsl;
	}

	public void setDpsSsl(SslSettings dpsSsl) {
		m_dpsSsl = dpsSsl;
	}

	@Override
	public boolean isUseProxy() {
		return m_useProxy;
	}

	public void setUseProxy(boolean useProxy) {
		m_useProxy = useProxy;
	}

	@Override
	public ProxyExtension.ProxyDefinition getProxyDefinition() {
		// May return null when no proxy has been set or restored.
		return m_proxyDefinition;
	}

	public void setProxyDefinition(ProxyExtension.ProxyDefinition proxyDefinition) {
		m_proxyDefinition = proxyDefinition;
	}
}
