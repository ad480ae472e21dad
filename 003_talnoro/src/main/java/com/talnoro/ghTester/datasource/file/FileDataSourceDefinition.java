/*
 * Defines a test data source read from a delimited or fixed-width file, and can write delimited
 * data back to that file. Its properties extend the shared file settings with a source type, an
 * optional encoding and two sub-objects for delimited and fixed-width options, all persisted
 * through Config. createTransformedDataSourceFactory builds the factory that does the reading. It
 * checks the path, opens the tag-resolved file, decodes it with the sanitised encoding and parses
 * it by type, and it records the modification time used later for staleness checks.
 * saveTestDataSet writes delimited data back as CSV. The static helpers build a CSV-configured
 * definition and save new CSV content as a project item.
 */
package com.talnoro.ghTester.datasource.file;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.FileDataSourceType;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.datasource.TransformedDataSource;
import com.talnoro.ghTester.datasource.TransformedDataSourceFactory;
import com.talnoro.ghTester.datasource.cache.DataSourceCache;
import com.talnoro.ghTester.datasource.cache.HSqlDbTestDataSetCache;
import com.talnoro.ghTester.datasource.fixedwidth.FixedWidthDataSource;
import com.talnoro.ghTester.datasource.fixedwidth.FixedWidthProperties;
import com.talnoro.ghTester.datasource.util.DataColumnFactory;
import com.talnoro.ghTester.datasource.util.FixedColumnCountFilter;
import com.talnoro.ghTester.datasource.util.InMemoryDataSource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.EditorPanel;
import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.SimpleDataSourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.CsvChunkStreamerWriter;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.TestDataSetFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Throwables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Data source backed by delimited or fixed width files, defining the properties for both.
 */
public class FileDataSourceDefinition extends AbstractFileDataSourceDefinition {
    /**
     * Config key for the source type. It is written by FileDataSourceProperties.save and read back
     * by its load.
     */
    private static final String DATASOURCE_TYPE = "datasourceType";

    public static class FileDataSourceProperties extends AbstractFileDataSourceProperties {

        private static final String ENCODING = "enc";
        private final FixedWidthProperties m_fixedWidthProperties = new FixedWidthProperties();
        private final DelimitedProperties m_delimitedProperties = new DelimitedProperties();
        private FileDataSourceType m_datasourceType = FileDataSourceType.Delimited;
        /**
         * When unset, the value stays null and save writes no "enc" key, so a later load reads
         * null again rather than a fixed charset.
         */
        private String m_encoding = null; //optional, left unset rather than defaulting to UTF-8

        public FileDataSourceType getDatasourceType() {
            return m_datasourceType;
        }

        public FixedWidthProperties getFixedWidthProperties() {
            return m_fixedWidthProperties;
        }

        public DelimitedProperties getDelimitedProperties() {
            return m_delimitedProperties;
        }

        public void setDatasourceType(final FileDataSourceType datasouceType) {
            m_datasourceType = datasouceType;
        }

        public void setEncoding(final String encoding){
            m_encoding = encoding;
        }
        public String getEncoding(){
            return m_encoding;
        }

        /**
         * Blank or null gives "UTF-8". A name that Charset.forName accepts, such as "ISO-8859-1",
         * is returned unchanged. A name it rejects, such as "no-such", logs a warning and gives
         * "UTF-8".
         */
        String getSanitisedEncoding(){
            final String encoding = getEncoding();
            if (!StringUtils.isBlankOrNull(encoding)) {
                try{
                Charset.forName(encoding);
                    //valid encoding
                    return encoding;
                } catch (final Exception e){
                    //invalid encoding
                    log.warning(MessageFormat.format("Couldn't create test data set with encoding '{0}'. Using UTF-8.", encoding));
                }
            }
            return StandardCharsets.UTF_8.name();
        }

        @Override
        public void load(final Config config) {
            // The shared file settings load first. Then the type defaults to Delimited when its
            // key is missing, and both sub-objects restore their own keys from the same Config.
            super.load(config);

            setDatasourceType(config.getEnum(FileDataSourceType.class, DATASOURCE_TYPE, FileDataSourceType.Delimited));
            setEncoding(config.getString(ENCODING, null));
            m_delimitedProperties.restoreState(config);
            m_fixedWidthProperties.restoreState(config);
        }

        @Override
        public void save(final Config config) {
            super.save(config);

            // The enum's toString form is stored, and load reads it back with getEnum.
            config.set(DATASOURCE_TYPE, getDatasourceType().toString());

            if (getEncoding() != null) {
                config.set(ENCODING, getEncoding());
            }
            m_delimitedProperties.saveState(config);
            m_fixedWidthProperties.saveState(config);
        }
    }

    /**
     * Delimited-file options, stored as separate keys in the same Config as the outer properties.
     */
    public static class DelimitedProperties {
        private static final String COLUMN_COUNT = "columnCount";
        private static final String ESCAPE_QUOTED_STRING = "escapeQuotedString";
        private static final String SEPARATOR = "separator";

        /**
         * Kept as text, so an empty value means no count has been given.
         */
        private String m_columnCount = "";
        private boolean m_escapeQuoted = true;
        private String m_separator = Character.toString(',');// TODO - do not hard code

        public boolean isEscapeQuoted() {
            return m_escapeQuoted;
        }

        public void setColumnCount(final String columnCount) {
            m_columnCount = columnCount;
        }

        public void setEscapeQuoted(final boolean escapeQuoted) {
            m_escapeQuoted = escapeQuoted;
        }

        public void setSeparator(final String separator) {
            m_separator = separator;
        }

        /**
         * Returns -1 when the text is not an int, including the default "". For example, "4" gives
         * 4 and "" gives -1.
         */
        int getColumnCountAsInt() {
            try {
                return Integer.parseInt(getColumnCount());
            } catch (final NumberFormatException e) {
                return -1;
            }
        }

        public String getDelimiter() {
            final String separator = getSeparator();
            // Only the exact lowercase word "tab" is turned into a tab character. Any other
            // separator, such as "," or "|", is used as it is, and "TAB" is not converted.
            return TAB_STRING.equals(separator) ? TAB_CHAR : separator;
        }

        public String getColumnCount() {
            return m_columnCount;
        }

        public String getSeparator() {
            return m_separator;
        }

        public void saveState(final Config config) {
            config.set(ESCAPE_QUOTED_STRING, isEscapeQuoted());
            config.set(SEPARATOR, getSeparator());
            config.set(COLUMN_COUNT, getColumnCount());
        }

        public void restoreState(final Config config) {
            // These defaults match the field initialisers, so a Config with none of these keys
            // leaves the object as newly built.
            setEscapeQuoted(config.getBoolean(ESCAPE_QUOTED_STRING, true));
            setSeparator(config.getString(SEPARATOR, ","));
            setColumnCount(config.getString(COLUMN_COUNT, ""));
        }

    }

    public static final String TAB_CHAR = "\t";
    public static final String TAB_STRING = "tab";
    public static final String TEMPLATE_TYPE = "simple_test_data";
    public static final int COUNTER = 0;

    public final static String NEW_ACTION_LABEL = GHMessages.SimpleDataSourceDefinition_CreateTooltip;
    public final static String RENAME_ACTION_LABEL = GHMessages.SimpleDataSourceDefinition_RenameTooltip;
    public final static String NEW_NAME_HINT = GHMessages.SimpleDataSourceDefinition_NewNameHint;
    public final static String CHANGE_NAME_HINT = GHMessages.SimpleDataSourceDefinition_ChangeNameHint;

    private static final Logger log = Logger.getLogger(FileDataSourceDefinition.class.getName());

    private final FileDataSourceProperties properties = new FileDataSourceProperties();

    public FileDataSourceDefinition(final Project project) {
        super(project);
    }


    @Override
    public FileDataSourceProperties getProperties() {
        return properties;
    }

    @Override
    public boolean isDynamic(final TagDataStore tds) {
        final Set<String> tags = TagUtils.extractTagNames(getProperties().getFilePath());
        return isDynamic(tds, tags);
    }

    @Override
    public EditableResource create(final Project project) {
        return new FileDataSourceDefinition(project);
    }

    @Override
    protected TransformedDataSourceFactory createTransformedDataSourceFactory(final TestDataSetOptions options, final int previewRows) {

        // tag-resolved path, used as the cache key
        final String path = TagDataStores.withTagsReplaced(options.getTagDataStore(), getProperties().getFilePath());

        // The inner factory does the reading, and HSqlDbTestDataSetCache wraps it.
        return new HSqlDbTestDataSetCache(new TransformedDataSourceFactory() {
            @SuppressWarnings("resource")
            @Override
            public TransformedDataSource newInstance(final IProgressMonitor monitor, final boolean shared) throws DataSourceException {
                // Both checks run before the stream is opened, so a blank path or a missing file
                // fails with its own message instead of a stream error.
                checkFileDefined();
                checkFileExists(options);

                InputStream is = null;
                try {
            		// One-element arrays are used as out parameters. modified receives the file's
            		// modification time for the staleness check below, and thrown receives any
            		// failure found while opening.
            		final Long[] modified = new Long[1];
            		final Throwable[] thrown = new Throwable[1];
                    is = getProject().getDataInputStream(getProperties().getFilePath(), options.getTagDataStore(), modified, thrown);
                    
                    if (thrown[0] != null) {
                    	// A failure reported through the array is rethrown here. A
                    	// DataSourceException passes through unchanged, and anything else is
                    	// wrapped by the catch clauses below.
                    	throw thrown[0];
                    }
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(is, getProperties().getSanitisedEncoding()));
                    final DataSource data;
                    if (getProperties().getDatasourceType() == FileDataSourceType.Delimited) {
                        monitor.subTask(GHMessages.SimpleDataSourceDefinition_buildDelimitedTestDataSet);
                        // Rows before the header are passed as null when the header flag is off,
                        // along with the count of rows to skip and the quote handling.
                        final SimpleDataSourceParser sds = new SimpleDataSourceParser(getDelimitedProperties().getDelimiter(),
                                getRowsBeforeColumnNamesAsInteger(),
                                getRowsToSkipAsInt(),
                                getDelimitedProperties().isEscapeQuoted());

                        final InMemoryDataSource ds = new InMemoryDataSource(new DataColumnFactory(), getProperties());
                        // Parsed rows are handed through FixedColumnCountFilter into the in-memory
                        // source, using the configured column count (-1 when none is given).
                        final FixedColumnCountFilter fccf = new FixedColumnCountFilter(getDelimitedProperties().getColumnCountAsInt(), ds);

                        sds.parse(reader, previewRows, fccf, monitor);
                        data = ds;
                        monitor.worked(1);
                    } else {
                        data = new FixedWidthDataSource(reader, getFixedWidthProperties(), options.getTagDataStore(), previewRows, getProperties());
                    }

                    return TransformedDataSource.create(data, new com.talnoro.ghTester.datasource.TransformedDataSource.StaleEvaluator() {

                        @Override
                        public boolean isStale() {
                            // Uses the modification time captured when this data was opened, so a
                            // later check compares against the version that was actually read.
                            return isStaleFile(options, modified);
                        }
                    });
                } catch (final DataSourceException dse) {
                    throw dse;
                } catch (final Throwable e) {
                    // Any other failure becomes a DataSourceException that keeps the original
                    // message and cause.
                    throw new DataSourceException(e.getMessage(), e);
                } finally {
                    // The stream is closed whether parsing succeeds or fails. An IOException on
                    // close is ignored so it cannot hide the result or the first error.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (final IOException e) {
                            // don't care
                        }
                    }
                }
            }


            @Override
            public Object getTagBasedKeys() {
                return Collections.singletonList(path);
            }

            @Override
            public DataSourceCache getCache() {
                // A previewRows of -1 means a full load, which uses the project's cache. Any
                // preview size, for example 50, gets DataSourceCache.NONE, so previews are never
                // cached.
                return previewRows == -1 ? getProject().getDataSourceCache() : DataSourceCache.NONE;
            }
        });
    }

    @Override
    public void saveTestDataSet(final RandomAccessDataSource dataset, final TagDataStore tagDataStore) {
        if (getProperties().getDatasourceType() == FileDataSourceType.Delimited) {
            try {
                // A null dataset gives a null stream, which try-with-resources allows, and that
                // null is passed on to the stream overload.
                try ( final InputStream is = dataset == null ? null : CsvChunkStreamerWriter.toInputStream(new CsvChunkStreamerWriter.RandomAccessChunkStreamer(dataset), this); ) {
                    saveTestDataSet(is, tagDataStore);
                }
            } catch (final IOException | CoreException e) {
                // Guava's propagate wraps these checked exceptions in a RuntimeException, so a
                // write failure still reaches the caller.
                Throwables.propagate(e);
            }
        } else {
            // Fixed-width sources are not written here and are left to the superclass.
            super.saveTestDataSet(dataset, tagDataStore);
        }
    }

    protected void saveTestDataSet(final InputStream is, final TagDataStore tagDataStore) throws CoreException {
        // The data is written to the path resolved with the supplied tag store, which may differ
        // from the path used for reading if the tags differ.
        final String path = TagDataStores.withTagsReplaced(tagDataStore, getProperties().getFilePath());
        getProject().getApplicationModel().getBackingStore().write(path, is);
    }


    public FixedWidthProperties getFixedWidthProperties() {
        return getProperties().getFixedWidthProperties();
    }


    @Override
    public ResourceViewer getResourceViewer() {
        // The editor gets tag support built from the project's own tag store.
        return new SimpleDataSourceEditor(this, new TagSupport(new ProjectTagDataStore(getProject())));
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

    /**
     * Creates and saves a CSV test data source with the supplied name as a child of the resource with the supplied id.
     *
     * @param parentId
     *            the id of the resource to add the test data source to as a child
     * @param name
     *            the name of the test data source
     * @param definition
     *            the resource definition
     * @param resource
     *            the contents of the file
     * @return the resource created or null if none created
     * @throws ApplicationModelException
     */
    public static IApplicationItem saveCsv(final String parentId, final String name, final FileDataSourceDefinition definition, final InputStream resource) throws ApplicationModelException {
        final Project project =  definition.getProject();

        IApplicationItem item = null;

        // A null resource returns null without writing anything.
        if (resource != null) {
           // The content is written under parentId as the name plus ".csv". A null file from the
           // backing store also leads to a null result.
           final IFile iFile = project.getApplicationModel().getBackingStore().write(parentId, name  + CSV_EXTENSION, resource);
           if (iFile != null) {
               final String location = EditorPanel.getProjectRelativePath(project, iFile.getLocation().toFile());
               // The definition's path is set to the written file's project-relative location
               // before addItem, so the stored item points at the new file.
               definition.getProperties().setFilePath(location);

               item = project.getApplicationModel().addItem(parentId, name, definition);
           }
        }

        return item;
    }

    public static final String CSV_EXTENSION = ".csv";
    static final String DEFAULT_ENCODING = "UTF-8";
    static final char CSV_SEPARATOR = ',';


    /**
     * Creates a {@link FileDataSourceDefinition} configured for CSV files.
     * @param project
     *            the project under which the definition will be created
     * @return the {@link FileDataSourceDefinition} configured to read CSV data
     */
    public static FileDataSourceDefinition createCsv(final Project project) {

        final FileDataSourceDefinition def = new FileDataSourceDefinition(project);

        writeCsvFormat(def);
        return def;
    }

    /**
     * Sets the fields a CSV needs: a header line, TestDataSetFactory.NULL text treated as null,
     * the Delimited type, "UTF-8" encoding and a comma separator. Row counts, quote handling and
     * column count are left as they were.
     */
    public static void writeCsvFormat(final FileDataSourceDefinition def){

        def.getProperties().setColumnNames(true);
        def.getProperties().setTreatTextAsNullValue(TestDataSetFactory.NULL);
        def.getProperties().setTreatTextAsNull(true);
        def.getProperties().setDatasourceType(FileDataSourceType.Delimited);
        def.getProperties().setEncoding(DEFAULT_ENCODING);
        def.getDelimitedProperties().setSeparator(Character.toString(CSV_SEPARATOR));
    }

    public DelimitedProperties getDelimitedProperties() {
        return getProperties().getDelimitedProperties();
    }

}
