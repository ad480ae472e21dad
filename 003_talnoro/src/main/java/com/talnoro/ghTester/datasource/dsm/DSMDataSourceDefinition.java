/*
 * Supplies test data to the tester from a dataset service as a data source definition. Data is
 * read locally through DataSetFactory when the system property dev.dsm.local.only is "true";
 * otherwise it is downloaded over REST using the ingress host, port, path and offline token
 * captured from ServerExecutionHelper at construction. Instances come from getServerOverride,
 * which maps a resource id to a dataset id using pairs parsed from IT_DATASETS at class load, with
 * one instance kept per dataset id. On load, the factory reads a sequential cursor into an
 * InMemoryDataSource, applies null and empty-string substitution, registers encrypted column
 * values as secrets, and wraps the result in an HSqlDb-backed cache.
 */
package com.talnoro.ghTester.datasource.dsm;

import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.TransformedDataSource;
import com.talnoro.ghTester.datasource.TransformedDataSourceFactory;
import com.talnoro.ghTester.datasource.cache.DataSourceCache;
import com.talnoro.ghTester.datasource.cache.HSqlDbTestDataSetCache;
import com.talnoro.ghTester.datasource.util.DataColumnFactory;
import com.talnoro.ghTester.datasource.util.InMemoryDataSource;
import com.talnoro.ghTester.environment.model.SecretStore;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.utils.SecretValuesMasker;
import com.talnoro.tags.TagDataStore;
import com.hcl.products.onetest.datasets.DataSet;
import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.DataSetFactory;
import com.hcl.products.onetest.datasets.DataSetMetadata;
import com.hcl.products.onetest.datasets.DataSetRow;
import com.hcl.products.onetest.datasets.IDataSetCursor;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSFetchMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;
import com.hcl.test.datasets.client.DSRestClient;
import com.hcl.test.datasets.client.DSRestClientConfig;
import com.hcl.test.datasets.client.DataSetLoadUtil;
import com.ibm.icu.text.MessageFormat;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class DSMDataSourceDefinition extends DataSourceDefinition {
	/**
	 * Keyed by dataset identifier and accessed only inside the synchronized getInstance.
	 */
	private static final Map<String, DSMDataSourceDefinition> CACHE = new HashMap<>();
	private static final Logger LOGGER = Logger.getLogger(DSMDataSourceDefinition.class.getName());

	/**
	 * Maps an original resource id to the dataset id that replaces it; stays empty when
	 * IT_DATASETS is unset or malformed.
	 */
	private static Map<String, String> overrides = new HashMap<>();
	static {
		String v = System.getenv("IT_DATASETS");
		processOverridesVariable(v, overrides);
	}

	// Parses "datasetId;override;datasetId;override..." pairs; on any malformed input the map is cleared
	static void processOverridesVariable(String env, Map<String, String> mapToPopulate) {
		// A null variable leaves the map untouched rather than cleared.
		if (env == null || mapToPopulate == null) {
			return;
		}
		// For example "a;x;b;y" gives {a=x, b=y}, while "a;;b;y" is rejected for its empty
		// override. String.split drops trailing empty strings, so "a;x;" yields two parts and is
		// accepted.
		String[] parts = env.split(";");
		// An odd count, such as "a;x;b", leaves a dataset id without an override.
		if (parts.length % 2 != 0) {
			LOGGER.severe(MessageFormat.format(GHMessages.DSMDataSourceDefinition_invalidOverride, env));
			mapToPopulate.clear();
			return;
		}
		// i steps over odd indexes, pairing each with the dataset id just before it.
		for (int i = 1; i < parts.length; i = i + 2) {
			String datasetId = parts[i - 1];
			String override = parts[i];
			if (datasetId.isEmpty() || override.isEmpty()) {
				LOGGER.severe(MessageFormat.format(GHMessages.DSMDataSourceDefinition_invalidOverride, env));
				// Clearing also discards pairs already added earlier in this loop.
				mapToPopulate.clear();
				return;
			}
			mapToPopulate.put(datasetId, override);
		}
	}

	private final DataSourceProperties properties = new DataSourceProperties();

	private final String datasetIdentifier;

	private String offlineToken;
	private boolean ingressHttps;
	private String ingressHost;
	private int ingressPort;
	private String ingressPath;
	/**
	 * Read once per instance; any value other than exactly "true" keeps debug output off.
	 */
	private final boolean debug = "true".equals(System.getenv("DEV_DSM_DEBUG"));

	private DSMDataSourceDefinition(Project project, String datasetIdentifier, boolean loop)  {
		super(project);
		this.datasetIdentifier = datasetIdentifier;

		// Connection details are copied now, so later changes in ServerExecutionHelper are not
		// seen by this instance.
		establishDSMConnectionInfo();
		// Starts as the dataset id and is replaced by the metadata display path once data is
		// loaded, if that path is not blank.
		properties.setRuntimeOverride(datasetIdentifier);
		properties.setLooping(loop);
	}

	public static DSMDataSourceDefinition getServerOverride(String id, Project project) {
		String datasetOverrideIdentifier = overrides.get(id);
		if (datasetOverrideIdentifier != null) {
			// The override dataset id becomes the cache key, while the original id is used only to
			// copy its looping flag.
			return getInstance(project, datasetOverrideIdentifier, id);
		}
		return null;
	}

	private static synchronized DSMDataSourceDefinition getInstance(Project project, String datasetIdentifier, String originalResourceId) {
		// On a cache hit the existing instance is returned unchanged, so its looping flag comes
		// from the first caller's resource.
		DSMDataSourceDefinition def = CACHE.get(datasetIdentifier);
		if (def == null) {
			EditableResource originalER = project.getApplicationModel().getEditableResource(originalResourceId);
			boolean loop = false;
			if (originalER instanceof DataSourceDefinition) {
				DataSourceProperties props = ((DataSourceDefinition) originalER).getProperties();
				// A resource that is not a DataSourceDefinition, or has no properties, gives a
				// non-looping definition.
				loop = props != null ? props.isLooping() : false;
			}
			def = new DSMDataSourceDefinition(project, datasetIdentifier, loop);
			CACHE.put(datasetIdentifier, def);
		}
		return def;
	}

	@Override
	public EditableResource create(Project project) {
		// Produces an instance with no dataset identifier and looping off.
		return new DSMDataSourceDefinition(project, null, false);
	}

	@Override
	protected com.talnoro.ghTester.datasource.TransformedDataSourceFactory createTransformedDataSourceFactory(
			final TestDataSetOptions options, final int previewRows ) {
		return new HSqlDbTestDataSetCache( new TransformedDataSourceFactory() {
			@Override
			public TransformedDataSource newInstance(IProgressMonitor monitor, boolean shared) throws DataSourceException {

				// Host and token checks apply only in remote mode; local mode needs neither.
				if (!isLocalOnly() ) {
					if (ingressHost == null) {
						throw new DataSourceException(GHMessages.DSMDataSourceDefinition_noHost);
					}
					if (offlineToken == null) {
						throw new DataSourceException(GHMessages.DSMDataSourceDefinition_noToken);
					}
				}

				IDataSetCursor cursor = null;
				try {
					String projectId = null;
					// Stays empty unless an encryption key is retrieved below, and is then passed
					// to getCursor.
					String password = "";
					DataSet dataset;

					if( isLocalOnly() ) {
						dataset = DataSetFactory.getDataSet(datasetIdentifier);
					} else {
						projectId = ServerExecutionHelper.getInstance().getProjectId();
						if (projectId == null) {
							throw new DataSourceException(GHMessages.DSMDataSourceDefinition_noProjectId);
						}

						DSRestClientConfig.DSRestClientConfigBuilder builder = new DSRestClientConfig.DSRestClientConfigBuilder();
						builder
						.withIsOnetestServer(true)
						.withHost(ingressHost)
						.withIsSecure(ingressHttps)
						.withEndpointPrefix(ingressPath + "/rest/projects/")
						.withProjectId(projectId)
						.withToken(offlineToken);
						// -1 means no port was given, so the builder keeps its default.
						if (ingressPort != -1) {
							builder.withPort(ingressPort);
						}
						// Each load downloads into a fresh temporary directory.
						Path tempDir = Files.createTempDirectory("dsm");
						dataset = DataSetLoadUtil.loadFile(builder.build(), tempDir.toString(), datasetIdentifier, true);
						if (dataset == null) {
							throw new DataSourceException(GHMessages.DSMDataSourceDefinition_noMetadata);
						}

						DataSetMetadata metadata = dataset.getMetaData();
						// A key is fetched only when the dataset has a classification id and at
						// least one encrypted column. A failed fetch is reported only in debug
						// output, and the cursor is then opened with an empty password.
						if (metadata != null
							&& metadata.getClassificationId() != null
							&& metadata.getEncryptedColumns() != null
							&& !metadata.getEncryptedColumns().isEmpty()) {

							try {
								DSRestClient rc = new DSRestClient(builder.build(), tempDir.toString(), datasetIdentifier, false);
								password = rc.retrieveKey(metadata.getClassificationId());
							} catch (DataSetException e) {
								outputDebug("DSM: Unable to retrieve key");
							}
						}
					}

					// Opens a private, read-only cursor that fetches rows in sequence.
					CursorOptions co = new CursorOptions( DSOpenMode.PRIVATE, DSAccessMode.READ, DSFetchMode.SEQUENTIAL, false, false, "" );
					cursor = dataset.getCursor( co, password );

					DataSetMetadata metadata = cursor.getCursorMetadata();
					if( metadata == null ) {
						throw new DataSourceException( GHMessages.DSMDataSourceDefinition_noMetadata );
					}

					String displayPath = metadata.getDisplayPath();
					outputDebug("DSM: Metadata display path is " + displayPath);

					if( displayPath != null && !displayPath.trim().isEmpty() ) {
						properties.setRuntimeOverride( displayPath );
					}

					List<String> columnNames = metadata.getColHdrs();
					outputDebug("DSM: Column names are " + columnNames);
					InMemoryDataSource dataSource = new InMemoryDataSource(new DataColumnFactory(), getProperties());
					dataSource.columns( columnNames.toArray(new String[columnNames.size()]) );

					// A null set is treated as no encrypted columns.
					Set<String> encryptedCols = metadata.getEncryptedColumns();
					if( encryptedCols == null ) {
						encryptedCols = new HashSet<String>();
					}

					SecretStore secretStore = getProject().getSecretStore();

					DataSetRow row = cursor.getNextRow();
					while( row != null ) {
						List<String> rowData = new ArrayList<String>();
						for (String col : columnNames) {
							String val = row.getValue(col);

							// An empty value becomes null when emptyStringIsNull is set, else the
							// replacement if one exists, else stays "". A non-empty value equal to
							// the null replacement becomes null; with a replacement of "NULL", the
							// cell "NULL" is stored as null.
							if ( "".equals(val)) {
								if (metadata.isEmptyStringIsNull()) {
									val = null;
								} else if (metadata.getEmptyStringReplacement() != null){
									val = metadata.getEmptyStringReplacement();
								}
							} else {
								if (metadata.getNullReplacement() != null && metadata.getNullReplacement().equals(val)) {
									val = null;
								}
							}
							rowData.add(val);

							// Runs after substitution, so null cells are never registered, while
							// replacement strings from encrypted columns are.
							if( val != null && encryptedCols.contains(col) && secretStore != null ) {
								secretStore.addSecretValue(val);
							}
						}
						// Row contents are masked for registered secrets before printing.
						if (debug )
							outputDebug("DSM: Adding row " + (row.getRowNumber()-1) + " - " + SecretValuesMasker.getInstance().apply(rowData.toString()));
						// Cursor row numbers are one-based; row 1 is stored at index 0.
						dataSource.rowData(row.getRowNumber()-1, rowData.toArray( new String[rowData.size()]));
						row = cursor.getNextRow();
					}

					// The evaluator always reports fresh data, so staleness never triggers a
					// reload.
					return TransformedDataSource.create( dataSource, new TransformedDataSource.StaleEvaluator() {
						@Override
						public boolean isStale() {
							return false;
						}} );
				} catch (Throwable t) {
					if (debug) {
						t.printStackTrace();
					}
					// Every failure is logged at SEVERE before being rethrown.
					LOGGER.log(Level.SEVERE, MessageFormat.format(GHMessages.DSMDataSourceDefinition_failedToCreate, t), t);
					// Errors this code raised itself pass through unchanged.
					if( t instanceof DataSourceException ) {
						throw (DataSourceException) t;
					}

					if( t instanceof DataSetException ) {
						DataSetException e = (DataSetException) t;

						String error = e.getDataSetMessage();
						String cause = e.getMessage();

						// Builds, for example, "DataSetException: <dataset message>: <message>",
						// leaving out either part when it is null or blank.
						StringBuilder sb = new StringBuilder();
						sb.append("DataSetException");
						if( error != null && !error.trim().isEmpty() ) {
							sb.append( ": " );
							sb.append(error);
						}
						if( cause != null && !cause.trim().isEmpty() ) {
							sb.append( ": " );
							sb.append(cause);
						}

						throw new DataSourceException( sb.toString(), t );
					}

					// Any other throwable is wrapped, using its toString as the message.
					throw new DataSourceException( t.toString(),  t );
				} finally {
					// Runs on both success and failure, so the cursor is released even when
					// loading throws.
					if( cursor != null ) {
						cursor.close();
					}
				}
			}
			@Override
			public Object getTagBasedKeys() {
				// This source offers no tag-based keys.
				return Collections.emptyList();
			}
			@Override
			public DataSourceCache getCache() {
				// A full load (previewRows of -1) uses the project's cache; previews bypass
				// caching.
				return previewRows == -1 ? getProject().getDataSourceCache() : DataSourceCache.NONE;
			}
		});
	}

	@Override
	public String getType() {
		return "dsm_test_data";
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public DataSourceProperties getProperties() {
		return properties;
	}

	/**
	 * No editor is offered for this definition.
	 */
	@Override
	public void openForEditing(Window parent, Project project, TagDataStore tds) throws Exception {
		// do nothing
	}

	private void establishDSMConnectionInfo() {
		ServerExecutionHelper helper = ServerExecutionHelper.getInstance();

		ingressHttps = helper.isIngressSSL();
		ingressHost = helper.getIngressHost();
		ingressPort = helper.getIngressPort();
		ingressPath = helper.getIngressPath(false);
		offlineToken = helper.getOfflineToken();
	}

	private boolean isLocalOnly() {
		// Read on every call, so changing the property takes effect on the next load.
		return "true".equals(System.getProperty("dev.dsm.local.only") );
	}

	private void outputDebug(String s) {
		if (debug) {
			// Goes to standard output, not to the logger.
			System.out.println(s);
		}
	}
}
