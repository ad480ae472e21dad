/*
 * Holds the settings shared by file-based test data sources and turns them into checks and actions
 * on the file. The nested properties class reads and writes the path, the header-line flag and two
 * row counts through a Config, storing the counts as text. The outer class parses that text with
 * asInt, checks that the path is set and that the tag-resolved file exists, opens the file for
 * editing, and tests whether the data read earlier is stale. Subclasses supply the properties
 * object through getProperties.
 */
package com.talnoro.ghTester.datasource.file;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.FileUtilities;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

abstract public class AbstractFileDataSourceDefinition extends DataSourceDefinition {

    public static class AbstractFileDataSourceProperties extends DataSourceProperties {
        private static final String HAS_COLUMN_NAMES_LINE = "hasColumnNamesLine";
        private static final String LINE_BEFORE_COLUMN_NAMES_LINE = "linesBeforeColumnNames";
        private static final String LINES_TO_SKIP = "linesToSkip";
        private static final String LOCATION = "location";
        private boolean m_columnNames = true;
        private String m_filePath = "";
        private String m_rowsBeforeColumnsNames = "0";
        private String m_rowsToSkip;

        /**
         * Reads a stored count and writes it back as text, so a value that is not a number is
         * replaced by the fallback. For example, "3" stays "3", while "abc" or a missing key
         * becomes "0".
         */
        private String getIntAsString(final Config config, final String key, final int defaultValue) {
            return Integer.toString(asInt(config.getString(key), defaultValue));
        }

        @Override
        public void load(final Config config) {
            // The superclass state is loaded first. Then each field here is overwritten with its
            // stored value, or with the default when the key is absent.
            super.load(config);
            setFilePath(config.getString(LOCATION, ""));
            setColumnNames(config.getBoolean(HAS_COLUMN_NAMES_LINE, true));

            setRowsBeforeColumnNames(getIntAsString(config, LINE_BEFORE_COLUMN_NAMES_LINE, 0));
            setRowsToSkip(getIntAsString(config, LINES_TO_SKIP, 0));
        }

        public void save(final Config config) {
            super.save(config);

            config.set(LOCATION, getFilePath());
            config.set(HAS_COLUMN_NAMES_LINE, isColumnNames());
            config.set(LINES_TO_SKIP, getRowsToSkip());
            config.set(LINE_BEFORE_COLUMN_NAMES_LINE, getRowsBeforeColumnNames());
        }

        public String getFilePath() {
            return m_filePath;
        }

        public String getRowsBeforeColumnNames() {
            return m_rowsBeforeColumnsNames;
        }

        public String getRowsToSkip() {
            return m_rowsToSkip;
        }

        public boolean isColumnNames() {
            return m_columnNames;
        }

        public void setColumnNames(final boolean firstLineHeaders) {
            m_columnNames = firstLineHeaders;
        }

        public void setFilePath(final String filePath) {
            m_filePath = filePath;
        }

        public void setRowsBeforeColumnNames(final String rowsBeforeColumnHeader) {
            m_rowsBeforeColumnsNames = rowsBeforeColumnHeader;
        }

        public void setRowsToSkip(final String rowsToSkip) {
            m_rowsToSkip = rowsToSkip;
        }
    }

    /**
     * Any parse failure returns the fallback: null, "", " 5" (Integer.parseInt does not trim
     * spaces) and values outside the int range. For example, asInt("12", 0) is 12 and asInt("x",
     * 0) is 0.
     */
    static int asInt(final String intValue, final int fallback) {
        try {
            return Integer.parseInt(intValue);
        }
        catch (final Exception e) {
            return fallback;
        }
    }

    public AbstractFileDataSourceDefinition(final Project project) {
        super(project);
    }

    public final void checkFileDefined() throws DataSourceException {
        // commons-lang isBlank is true for null, an empty path and a path of only whitespace, so
        // all three are rejected.
        if (StringUtils.isBlank(getProperties().getFilePath())) {
            throw new DataSourceException(GHMessages.SimpleDataSourceDefinition_cannotCreateDatasetAsBlankFileName);
        }
    }

    public void checkFileExists(final TestDataSetOptions options) throws DataSourceException {
    	
        try {
        	// The result of this lookup is discarded. Any Throwable it raises is only logged at
        	// INFO, and the existence check below goes on regardless.
        	getProject().getDataFile(getProperties().getFilePath(), options.getTagDataStore());
        } catch (final Throwable e) {
        	Logger.getLogger(FileDataSourceDefinition.class.getName()).log(Level.INFO, null, e);
        }
    	
        // Tags in the stored path are replaced using the options' tag store before the file system
        // is checked.
        final String resolvedFilePath = TagDataStores.withTagsReplaced(options.getTagDataStore(), getProperties().getFilePath());
        final File file = FileUtilities.getFile(resolvedFilePath);
        
        if (file == null || !file.isFile()) {
            // When tag replacement changed the path, the message names both the raw path and the
            // resolved path. Otherwise it names the raw path only.
            if (!getProperties().getFilePath().equals(resolvedFilePath)){
                throw new DataSourceException(MessageFormat.format(GHMessages.SimpleDataSourceDefinition_FileResolvedDoesNotExist,
                		getProperties().getFilePath(), resolvedFilePath));
            }
            throw new DataSourceException(MessageFormat.format(GHMessages.SimpleDataSourceDefinition_FileDoesNotExist, getProperties().getFilePath()));
        }
    }

    private int getRowsBeforeColumnNamesAsInt() {
        return asInt(getProperties().getRowsBeforeColumnNames(), 0);
    }

    /**
     * Returns null instead of a count when the header flag is off. This tells "no header line"
     * apart from "header line after 0 rows".
     */
    protected Integer getRowsBeforeColumnNamesAsInteger() {
        return getProperties().isColumnNames() ? getRowsBeforeColumnNamesAsInt() : null;
    }

    protected int getRowsToSkipAsInt() {
        return asInt(getProperties().getRowsToSkip(), 0);
    }

    @Override
    public abstract AbstractFileDataSourceProperties getProperties();

    @Override
    public void openForEditing(final Window parent, final Project project, final TagDataStore tds) throws Exception {
        // Tags in the path are resolved against the supplied tag store, not the one from any test
        // data set options.
        File file = project.getDataFile(getProperties().getFilePath(), tds);
        if (!file.exists()){
            // fall back to the same path with an "x" appended
        	file = project.getDataFile(getProperties().getFilePath() + "x", tds);
        }

        throwExceptionOnNonExistence(file);

        ApplicationLauncher.launchFile(file, parent, UserProfile.getInstance());
    }

    /**
     * Stale is reported only when getDataInputStream returns a stream for the path and the
     * modification array. The stream is closed at once and its content is never read. A null
     * stream or an IOException counts as not stale.
     */
    protected boolean isStaleFile(final TestDataSetOptions options, final Long[] modified) {
        InputStream is;
        try {
            is = getProject().getDataInputStream( getProperties().getFilePath(), options.getTagDataStore(), modified, null);
            if ( is == null) {
                return false;
            }

            is.close();
            return true;
        } catch (final IOException e) {
            return false;
        }
    }
}
