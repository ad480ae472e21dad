/*
 * Holds the settings of a directory-backed data source: directory path, include and exclude
 * wildcards, recursion flag, sort field and order, text encoding, and whether the path is a
 * filesystem directory or a repository folder. load reads these from a Config with defaults, and
 * save writes them back. save skips blank sort and encoding values, so their absence stands for
 * the default. The static helpers compare sort strings against the constants using null-tolerant
 * equality.
 */
package com.talnoro.ghTester.datasource.filesystem;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.DataSourceProperties;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class FileSystemDataSourceProperties extends DataSourceProperties {
    
    public static final String SORT_BY_DATE = "date"; //$NON-NLS-1$
    public static final String SORT_BY_NAME = "name"; //$NON-NLS-1$
    /**
     * "No sort" and "ascending" are represented by null. A missing or unset value therefore means
     * unsorted and ascending, and the helper checks return false for it.
     */
    public static final String SORT_BY_NONE = null;
    public static final String SORT_ORDER_ASC = null;
    public static final String SORT_ORDER_DESC = "desc"; //$NON-NLS-1$
    
    /**
     * Type codes are stored as an int under "type". Loading defaults to 0, which is
     * FILESYSTEM_DIRECTORY.
     */
    public static final int FILESYSTEM_DIRECTORY = 0;
    public static final int REPOSITORY_FOLDER = 1;
    
    private static final String ATTRIBUTE_SORT_BY = "sortBy"; //$NON-NLS-1$
    private static final String ATTRIBUTE_SORT_ORDER = "sortOrder"; //$NON-NLS-1$
    private static final String EXCLUDE_WILDCARD = "excludeWildcard"; //$NON-NLS-1$
    private static final String INCLUDE_WILDCARD = "wildcard"; //$NON-NLS-1$
    private static final String PATH = "dirPath"; //$NON-NLS-1$
    private static final String RECURSE_SUBDIRS = "recurseSubdirs"; //$NON-NLS-1$
    private static final String TYPE = "type"; //$NON-NLS-1$
    private static final String ENCODING = "enc";

    private String m_directoryPath;
    private String m_excludeWildcard;
    private String m_includeWildcard;
    private boolean m_recurseSubdirs;
    private String m_sortBy;
    private String m_sortOrder;
    private String m_encoding;
    
    private int m_type = FILESYSTEM_DIRECTORY;
    
    public FileSystemDataSourceProperties() {
        // Starts with an empty path and no include wildcard. The remaining strings are null,
        // recursion is off and the type is FILESYSTEM_DIRECTORY.
        this("", null); //$NON-NLS-1$
    }

    public FileSystemDataSourceProperties(Config config) {
        // With a null Config, load does nothing. The directory path then stays null rather than
        // the empty string the default constructor sets.
        load(config);
    }
    
    public FileSystemDataSourceProperties(String dirPath, String wildcard) {
        setDirectoryPath(dirPath);
        setIncludeWildcard(wildcard);
    }

    public String getDirectoryPath() {
        return m_directoryPath;
    }

    public String getExcludeWildcard() {
        return m_excludeWildcard;
    }

    public String getIncludeWildcard() {
        return m_includeWildcard;
    }

    public String getSortBy() {
        return m_sortBy;
    }

    public String getSortOrder() {
        return m_sortOrder;
    }
    
    public int getType() {
        return m_type;
    }

    public boolean isRecurseSubdirs() {
        return m_recurseSubdirs;
    }
    
    @Override
    public void load(Config config) {
        if (config != null) {
            // Base-class settings are loaded before this class's own keys.
            super.load(config);
            
            setDirectoryPath(config.getString(PATH, "")); //$NON-NLS-1$
            setIncludeWildcard(config.getString(INCLUDE_WILDCARD, null));
            setExcludeWildcard(config.getString(EXCLUDE_WILDCARD, null));

            setType(config.getInt(TYPE, 0));
            
            setRecurseSubdirs(config.getBoolean(RECURSE_SUBDIRS, false));
            setSortBy(config.getString(ATTRIBUTE_SORT_BY, SORT_BY_NONE));
            setSortOrder(config.getString(ATTRIBUTE_SORT_ORDER, SORT_ORDER_ASC));
            setEncoding(config.getString(ENCODING, null));
        }
    }

    @Override
    public void save(Config config) {
        if (config != null) {
            super.save(config);
            // The path, wildcards, type and recursion flag are written on every save, whatever
            // their value.
            config.set(PATH, getDirectoryPath());
            config.set(INCLUDE_WILDCARD, getIncludeWildcard());
            config.set(EXCLUDE_WILDCARD, getExcludeWildcard());
            
            config.set(TYPE, getType());
            
            config.set(RECURSE_SUBDIRS, isRecurseSubdirs());
            
            // A blank sort value is not written. On reload the missing key falls back to null, so
            // a value such as "  " comes back as SORT_BY_NONE.
            if (StringUtils.isNotBlank(getSortBy())) {
                config.set(ATTRIBUTE_SORT_BY, getSortBy());
            }
            
            if (StringUtils.isNotBlank(getSortOrder())) {
                config.set(ATTRIBUTE_SORT_ORDER, getSortOrder());
            }
            
            // Encoding follows the same rule: if it is blank, nothing is stored and it reloads as
            // null.
            if (StringUtils.isNotBlank(getEncoding())) {
                config.set(ENCODING, getEncoding());
            }
        }
    }

    public void setDirectoryPath(String directoryPath) {
        m_directoryPath = directoryPath;
    }

    public void setExcludeWildcard(String wildcard) {
        m_excludeWildcard = wildcard;
    }

    public void setIncludeWildcard(String wildcard) {
        m_includeWildcard = wildcard;
    }

    public void setRecurseSubdirs(boolean recurseSubdirs) {
        m_recurseSubdirs = recurseSubdirs;
    }

    public void setSortBy(String mode) {
        m_sortBy = mode;
    }

    public void setSortOrder(String order) {
        m_sortOrder = order;
    }
    
    public String getEncoding() {
        return m_encoding;
    }
    
    public void setEncoding(String encoding) {
        m_encoding = encoding;
    }
    
    public void setType(int type) {
        this.m_type = type;
    }
    
    /**
     * ObjectUtils.equals accepts null, so a null property simply fails to match instead of
     * throwing.
     */
    public static boolean isSortedByName(String property) {
        return ObjectUtils.equals(property, SORT_BY_NAME);
    }
    
    public static boolean isSortedByDate(String property) {
        return ObjectUtils.equals(property, SORT_BY_DATE);
    }
    
    /**
     * Only the exact value "desc" counts as descending. null or any other string, for example
     * "DESC", is treated as ascending.
     */
    public static boolean isSortedOrderDescending(String property) {
        return ObjectUtils.equals(property, SORT_ORDER_DESC);
    }
    
    /**
     * The properties argument is dereferenced, so it must not be null; only its sortBy value is
     * checked.
     */
    public static boolean isSortedByName(FileSystemDataSourceProperties properties) {
        return isSortedByName(properties.getSortBy());
    }
    
    public static boolean isSortedByDate(FileSystemDataSourceProperties properties) {
        return isSortedByDate(properties.getSortBy());
    }
    
    public static boolean isSortedOrderDescending(FileSystemDataSourceProperties properties) {
        return isSortedOrderDescending(properties.getSortOrder());
    }
}
