/*
 * Defines a test data source read from a delimited or fixed-width text file, holding its settings
 * as string and flag fields and building data sets from them on demand. SimpleTestDataProperties
 * loads and saves these fields through a Config. createMaterializedTestDataSetFactory wraps the
 * file reading in an HSqlDbTestDataSetCache. When a data set is needed, the file name is checked
 * as non-blank and existing, then opened through the project with tags resolved. It is then parsed
 * by the settings chosen for its type, and the result is wrapped as a MaterializedTestDataSet.
 */
package com.talnoro.ghTester.testData.simple;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.SimpleDataSourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.actions.TestDataSetRegistry;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.FileDataSourceType;
import com.talnoro.ghTester.testData.MaterializedTestDataSet;
import com.talnoro.ghTester.testData.MaterializedTestDataSetFactory;
import com.talnoro.ghTester.testData.TestDataDefinition;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.talnoro.ghTester.testData.TestDataSet;
import com.talnoro.ghTester.testData.TestDataSetOptions;
import com.talnoro.ghTester.testData.file2db.HSqlDbTestDataSetCache;
import com.talnoro.ghTester.testData.fixedwidth.FixedWidthProperties;
import com.talnoro.ghTester.testData.fixedwidth.FixedWidthTestDataSet;
import com.talnoro.ghTester.testData.util.DataColumnFactory;
import com.talnoro.ghTester.testData.util.FixedColumnCountFilter;
import com.talnoro.ghTester.testData.util.InMemoryTestDataSet;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.FileUtilities;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.Holder;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class SimpleDataSourceDefinition extends TestDataDefinition {
	
	/**
	 * Config keys under which the data source settings are stored
	 */
	private static final String COLUMN_COUNT = "columnCount";
	private static final String ENCODING = "enc";
	private static final String DATASOURCE_TYPE = "datasourceType";
	private static final String ESCAPE_QUOTED_STRING = "escapeQuotedString";
	private static final String HAS_COLUMN_NAMES_LINE = "hasColumnNamesLine";
	private static final String LINE_BEFORE_COLUMN_NAMES_LINE = "linesBeforeColumnNames";
	private static final String LINES_TO_SKIP = "linesToSkip";
	private static final String LOCATION = "location";
	private static final String SEPARATOR = "separator";

	public static final String TAB_CHAR = "\t";
	
	public static final String TAB_STRING = "tab";
	
	public final static String TEMPLATE_TYPE = "simple_test_data"; 
	public final static int COUNTER = 0;
	public final static String NEW_ACTION_LABEL = GHMessages.SimpleDataSourceDefinition_CreateTooltip;
	public final static String RENAME_ACTION_LABEL = GHMessages.SimpleDataSourceDefinition_RenameTooltip;
	public final static String NEW_NAME_HINT = GHMessages.SimpleDataSourceDefinition_NewNameHint;
	public final static String CHANGE_NAME_HINT = GHMessages.SimpleDataSourceDefinition_ChangeNameHint;

	private static final Logger log = Logger.getLogger(SimpleDataSourceDefinition.class.getName());

	
	
	/**
	 * Blank by default; getColumnCountAsInt turns this into -1.
	 */
	private String m_columnCount = "";
	private FileDataSourceType m_datasourceType = FileDataSourceType.Delimited;
	private boolean m_escapeQuoted = true;
	/**
	 * Null means no encoding was chosen; getSanitisedEncoding then falls back to UTF-8.
	 */
	private String m_encoding = null;
	/**
	 * Backs both the file name and the file path accessors, so either setter replaces the other's
	 * value.
	 */
	private String m_filePath = "";
	private boolean m_columnNames = true;
	/**
	 * Read only when m_columnNames is true; see getRowsBeforeColumnNamesAsInteger.
	 */
	private String m_rowsBeforeColumnsNames = "0";
	/**
	 * Starts null, unlike the other counts, but asInt maps null to 0 when parsing, and load stores
	 * at least "0".
	 */
	private String m_rowsToSkip;
	private String m_separator = ","; //$NON-NLS-1$
	private final FixedWidthProperties m_fixedWidthProperties = new FixedWidthProperties();
	private final TestDataProperties m_properties;

	/**
	 * Called from the constructor, so an override runs before a subclass's own field initialisers
	 * have run.
	 */
	protected TestDataProperties createTestDataProperties()
	{
		return new SimpleTestDataProperties();
	}

	
	/**
	 * @param project
	 */
	public SimpleDataSourceDefinition(Project project) {
		 super(project);
		 m_properties = createTestDataProperties();
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public boolean containsMutableTags(TagDataStore tds) {
		// Only tags in the file path are checked, so the other settings never make the source
		// tag-dependent.
		Set<String> tags = TagUtils.extractTagNames(getFilePath());
		return TagDataStores.containsMutableTags(tds, tags);
	}

	@Override
	public EditableResource create(Project project){
		return new SimpleDataSourceDefinition(project);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected MaterializedTestDataSetFactory createMaterializedTestDataSetFactory(
			final TestDataSetOptions options, final int previewRows) {
		// Resolved once when the factory is made, using the options' tag store, and used as the
		// cache key.
		final String path = TagDataStores.withTagsReplaced(options.getTagDataStore(), getFileName());
		return new HSqlDbTestDataSetCache(
				new MaterializedTestDataSetFactory() {
					@Override
					public MaterializedTestDataSet newInstance(
							IProgressMonitor monitor, boolean forCache)
							throws DataSetParseException {
						// Both checks run before any stream is opened, so a blank or missing file
						// fails with a specific message instead of an I/O error.
						checkFileDefined();
						checkFileExists(options);
						InputStream is = null;
						try {
							Holder<Long> modified = new Holder<Long>(null);
							Holder<Exception> thrown = new Holder<Exception>(null);
							is = getProject().getDataInputStream(getFileName(), options.getTagDataStore(), modified, thrown);
							// The project reports its failure through the holder instead of
							// throwing; rethrowing here lets the Throwable catch below wrap it as
							// a DataSetParseException.
							if(thrown.value!= null) {
								throw thrown.value;
							}
							final BufferedReader reader = new BufferedReader(new InputStreamReader(is, getSanitisedEncoding()));
							TestDataSet data;
							if (getDatasourceType() == FileDataSourceType.Delimited) {
								monitor.subTask(GHMessages.SimpleDataSourceDefinition_buildDelimitedTestDataSet);
								// Gets the delimiter, the rows before the header (null if there is
								// no header line), the rows to skip and the quote flag; rows flow
								// through the column count filter into ds.
								SimpleDataSourceParser sds = new SimpleDataSourceParser(getDelimiter(), getRowsBeforeColumnNamesAsInteger(), getRowsToSkipAsInt(), isEscapeQuoted());
								InMemoryTestDataSet ds = new InMemoryTestDataSet(new DataColumnFactory(), getProperties());
								FixedColumnCountFilter fccf = new FixedColumnCountFilter(getColumnCountAsInt(), ds);
								sds.parse(reader, previewRows, fccf, monitor);
								data = ds;
								monitor.worked(1);
							} else {
								// Fixed-width files ignore the delimiter, skip and column count
								// settings and use m_fixedWidthProperties instead.
								data = new FixedWidthTestDataSet(reader, getFixedWidthProperties(), options.getTagDataStore(), previewRows, getProperties());
							}
							return MaterializedTestDataSet.create(data, new MaterializedTestDataSet.StaleEvaluator() {
								@Override
								public boolean isStale() {
									try {
										InputStream is = getProject().getDataInputStream(getFileName(), options.getTagDataStore(), modified, null);
										if(is == null) {
											return false;
										}
										is.close();
										return true;
									} catch (IOException e) {
									}
									return false;
								}
							});
						} catch (DataSetParseException e) {
							// Rethrown unchanged so its message is not wrapped a second time by
							// the catch below.
							throw e;
						} catch(Throwable e) {
							throw new DataSetParseException(e.getMessage(), e);
						} finally {
							// Closing the underlying stream also covers the reader built on it,
							// which is never closed on its own.
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
								}
							}
						}
					}
					@Override
					public Object getTagBasedKeys() {
						return Collections.singletonList(path);
					}
					@Override
					public TestDataSetRegistry getTestDataSetCache() {
						// Only a full load (previewRows of -1) uses the project's shared cache; a
						// preview such as 50 rows gets TestDataSetRegistry.NONE.
						return previewRows == -1 ? getProject().getTestDataSetCache() : TestDataSetRegistry.NONE;
					}
				});
	}

	private int getColumnCountAsInt() {
		int columnCount;
		try{
			columnCount = Integer.parseInt(getColumnCount());
		}catch (NumberFormatException e) {
			// Blank or non-numeric text, for example "" or "abc", gives -1.
			columnCount = -1;
		}
		return columnCount;
	}

	private String getDelimiter() {
		String delim = ","; //$NON-NLS-1$
		String separator = getSeparator();
		// The literal matches TAB_STRING; "tab" becomes a real tab character, and any other value
		// such as ";" is used as is, so the initial "," is always overwritten.
		if ("tab".equals(separator)) {
			delim = TAB_CHAR;
		} else {
			delim = separator;
		}
		return delim;
	}


	public final void checkFileDefined() throws DataSetParseException {
		if(StringUtils.isBlank(getFileName())) {
			throw new DataSetParseException(GHMessages.SimpleDataSourceDefinition_cannotCreateDatasetAsBlankFileName);
		}
	}

	/**
	 * Existence is judged on the path after tag replacement, so two different messages can be
	 * produced: one naming both the raw and resolved path when tags changed it, one naming only
	 * the raw path.
	 */
	public final File checkFileExists(TestDataSetOptions options) throws DataSetParseException {
		try {
			// Any failure here is only logged at INFO level; the checks below decide the outcome.
			getProject().getDataFile(getFileName(), options.getTagDataStore());
		} catch(Throwable t) {
			Logger.getLogger(SimpleDataSourceDefinition.class.getName()).log(Level.INFO, null, t);
		}
		String resolvedFilePath = TagDataStores.withTagsReplaced(options.getTagDataStore(), getFileName());
		File file = FileUtilities.getFile(resolvedFilePath);
		if(file == null || !file.isFile()) {
			if(!getFileName().equals(resolvedFilePath)){
				throw new DataSetParseException(MessageFormat.format(
						GHMessages.SimpleDataSourceDefinition_FileResolvedDoesNotExist, getFileName(), resolvedFilePath));
			}
			throw new DataSetParseException(MessageFormat.format(
					GHMessages.SimpleDataSourceDefinition_FileDoesNotExist, getFileName()));
		}
		return file;
	}

	protected int getRowsToSkipAsInt() {
		return asInt(getRowsToSkip(), 0);
	}


	private int getRowsBeforeColumnNamesAsInt() {
		return asInt(getRowsBeforeColumnNames(), 0);
	}


	protected Integer getRowsBeforeColumnNamesAsInteger() {
		// Null tells the parser there is no header line; with a header, "2" gives 2 and "abc"
		// gives 0.
		return isColumnNames() ? Integer.valueOf(getRowsBeforeColumnNamesAsInt()) : null;
	}


	/**
	 * Integer.valueOf throws on null as well as on non-numeric text, so both give the fallback.
	 */
	private int asInt(String intValue, int fallback) {
		try {
			return Integer.valueOf(intValue);
		} catch(Exception e) {
			return fallback;
		}
	}
	
	public String getColumnCount() {
		return m_columnCount;
	}

	public FileDataSourceType getDatasourceType() {
		return m_datasourceType;
	}

	public String getFileName() {
		return m_filePath;
	}

	public String getFilePath() {
		return m_filePath;
	}

	public FixedWidthProperties getFixedWidthProperties() {
		return m_fixedWidthProperties;
	}

	@Override
	public TestDataProperties getProperties() {
		return m_properties;
	}

	@Override
	public ResourceViewer getResourceViewer() {

		return new SimpleDataSourceEditor(this, true, new TagSupport(new ProjectTagDataStore(getProject())));
	}

	public String getSeparator() {
		return m_separator;
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}

	public void setEncoding(String encoding) {
		m_encoding = encoding;
	}

	public String getEncoding() {
		return m_encoding;
	}
	
	/**
	 * Tries the configured name, then UTF-8, then the platform default; Charset.forName throws on
	 * null, so an unset encoding also ends at UTF-8.
	 */
	private String getSanitisedEncoding(){
		//get desired encoding
		//check it is valid - move to the next if not
		String encoding = getEncoding();
		try{
			Charset.forName(encoding);
			return encoding;
		}catch (Exception e) {
			//move to default
			log.warning(MessageFormat.format("Couldn't create test data set with encoding '{0}'. Using UTF-8.", encoding));
			encoding = "UTF-8";
			try{
				//check it is valid
				Charset.forName(encoding);
				return encoding;
			}catch (Exception e2) {
				log.warning(MessageFormat.format("Couldn't create test data set with encoding 'UTF-8'. Using {0}.", Charset.defaultCharset().name()));
				//move to default
				return Charset.defaultCharset().name();
			}
		}
		
	}

	public boolean isEscapeQuoted() {
		return m_escapeQuoted;
	}

	public boolean isColumnNames() {
		return m_columnNames;
	}

	public void setColumnCount(String columnCount) {
		m_columnCount = columnCount;
	}

	public void setDatasourceType(FileDataSourceType datasourceType) {
		m_datasourceType = datasourceType;
	}

	public void setEscapeQuoted(boolean escapeQuoted) {
		m_escapeQuoted = escapeQuoted;
	}

	public void setFileName(String fileName) {
		m_filePath = fileName;
	}

	public void setFilePath(String filePath) {
		m_filePath = filePath;
	}
	

	public void setColumnNames(boolean firstLineHeaders) {
		m_columnNames = firstLineHeaders;
	}

	public void setSeparator(String separator) {
		m_separator = separator;
	}

	public void setRowsBeforeColumnNames(String rowsBeforeColumnHeader) {
		m_rowsBeforeColumnsNames = rowsBeforeColumnHeader;
	}
	
	public String getRowsBeforeColumnNames() {
		return m_rowsBeforeColumnsNames;
	}

	public void setRowsToSkip(String rowsToSkip) {
		m_rowsToSkip = rowsToSkip;
	}

	public String getRowsToSkip() {
		return m_rowsToSkip;
	}

	/**
	 * A non-static inner class, so load writes straight into the enclosing definition's fields.
	 */
	public class SimpleTestDataProperties extends TestDataProperties {

		protected SimpleTestDataProperties() {
			super();
		}

		@Override
		public void load(Config config) {
			super.load(config);
			setFilePath(config.getString(LOCATION, ""));
			setEscapeQuoted(config.getBoolean(ESCAPE_QUOTED_STRING, true));
			setColumnNames(config.getBoolean(HAS_COLUMN_NAMES_LINE, true));
			// Normalised through getIntAsString, so a stored "07" loads as "7" and a missing or
			// non-numeric value as "0".
			setRowsBeforeColumnNames(getIntAsString(config, LINE_BEFORE_COLUMN_NAMES_LINE, 0));
			setRowsToSkip(getIntAsString(config, LINES_TO_SKIP, 0));
			setSeparator(config.getString(SEPARATOR, ","));
			setColumnCount(config.getString(COLUMN_COUNT, ""));
			setEncoding(config.getString(ENCODING, null));
			setDatasourceType(config.getEnum(FileDataSourceType.class, DATASOURCE_TYPE, FileDataSourceType.Delimited));
			// The fixed-width settings share the same Config as the keys above.
			m_fixedWidthProperties.restoreState(config);
		}


		/**
		 * Parses the stored text and turns it back into a string, with i as the fallback.
		 */
		private String getIntAsString(Config config, String key, int i) {
			return Integer.valueOf(asInt(config.getString(key), i)).toString();
		}

		@Override
		public void save(Config config) {
			super.save(config);
			config.setString(LOCATION, m_filePath);
			config.set(ESCAPE_QUOTED_STRING, isEscapeQuoted());
			config.set(HAS_COLUMN_NAMES_LINE, isColumnNames());
			config.set(LINES_TO_SKIP, getRowsToSkip());
			config.set(LINE_BEFORE_COLUMN_NAMES_LINE, getRowsBeforeColumnNames());
			config.setString(SEPARATOR, getSeparator());
			config.setString(DATASOURCE_TYPE, getDatasourceType().toString());
			config.setString(COLUMN_COUNT, getColumnCount());
			// Skipped when unset, so load later reads null again instead of an empty name.
			if (getEncoding() != null) {
				config.setString(ENCODING, getEncoding());
			}
			m_fixedWidthProperties.saveState(config);
		}
	}

	@Override
	public void openForEditing(Window parent, Project project, TagDataStore tds) throws Exception {
		// Resolves the path with the given tag store, then checks existence before launching the
		// file in an external application.
		File file = project.getDataFile(getFilePath(), tds);
		throwExceptionOnNonExistence(file);
		ApplicationLauncher.launchFile(file, parent, UserProfile.getInstance());
	}
}
