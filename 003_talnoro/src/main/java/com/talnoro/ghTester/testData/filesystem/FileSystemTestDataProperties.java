package com.talnoro.ghTester.testData.filesystem;

import com.talnoro.config.Config;
import com.talnoro.ghTester.testData.TestDataProperties;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A data object that holds the configuration information for the given 
 * test data definition. 
 */
public class FileSystemTestDataProperties extends TestDataProperties {
    public static final int FILESYSTEM_DIRECTORY = 0;
    public static final int REPOSITORY_FOLDER = 1;

    public static final String SORT_BY_NAME = "name";
    public static final String SORT_BY_DATE = "date";
    /**
     * Null represents "no sorting", so save writes no attribute for it and load gets null back by
     * default.
     */
    public static final String SORT_BY_NONE = null;

    /**
     * Ascending is null, so only "desc" is ever persisted and a missing attribute reads back as
     * ascending.
     */
    public static final String SORT_ORDER_ASC   = null;
    public static final String SORT_ORDER_DESC  = "desc";

    private static final String ATTRIBUTE_SORT_BY = "sortBy";
    private static final String ATTRIBUTE_SORT_ORDER = "sortOrder";
    private static final String EXCLUDE_WILDCARD = "excludeWildcard"; //$NON-NLS-1$
    private static final String INCLUDE_WILDCARD = "wildcard"; //$NON-NLS-1$
    private static final String PATH             = "dirPath"; //$NON-NLS-1$
    private static final String RECURSE_SUBDIRS  = "recurseSubdirs"; //$NON-NLS-1$
    private static final String TYPE = "type";
    
    private static final String ENCODING = "enc"; //$NON-NLS-1$

    /** The path to the directory where the file is. */
    private String m_directoryPath;
    /** The wildcard used to exclude files within the directory. */
    private String  m_excludeWildcard;
    /** The wildcard to be used to find files within the directory. */
    private String  m_includeWildcard;
    /** Whether subdirectories are also searched for files. */
    private boolean m_recurseSubdirs;
    /** The value by which the data is sorted. */
    private String  m_sortBy;
    /** The order in which the data is sorted. */
    private String  m_sortOrder;

    /** The character encoding used when reading the files. */
    private String m_encoding;
    
    private int m_type;

    /**
     * Constructor.
     */
    public FileSystemTestDataProperties() {
        // Starts with an empty path and no include wildcard.
        this("", null);
    }

    /**
     * Constructor.
     * 
     * @param c The configuration object, whose values specify the state of the properties.
     */
    public FileSystemTestDataProperties(Config c) {
        // Set before load, because load leaves every field untouched when the config is null. In
        // that case the directory path also stays null rather than "".
        m_type = FILESYSTEM_DIRECTORY;
        load(c);
    }

    /**
     * Constructor.
     * 
     * @param directoryPath The directory to extract the files from.
     * @param includeWildcard   The filter for the files in this directory.
     */
    public FileSystemTestDataProperties(String directoryPath, String includeWildcard) {
        m_type = FILESYSTEM_DIRECTORY;

        setDirectoryPath(directoryPath);
        setIncludeWildcard(includeWildcard);
    }

    /**
     * Returns the path of the directory test data is retrieved from.
     * 
     * @return The path of the directory.
     */
    public String getDirectoryPath() {
        return m_directoryPath;
    }

    /**
     * Returns the exclude-wildcard that is to be applied to files in the 
     * directory.
     * 
     * @return The wild card string.
     */
    public String getExcludeWildcard() {
        return m_excludeWildcard;
    }

    
    /**
     * Returns the include-wildcard that is to be applied to files in the 
     * directory.
     * 
     * @return The wild card string.
     */
    public String getIncludeWildcard() {
        return m_includeWildcard;
    }

    /**
     * Returns the value by which the data is sorted.
     * 
     * @return The sort property, or <code>null</code> if the data is not sorted.
     */
    public String getSortBy() {
        return m_sortBy;
    }

    /**
     * Returns the order in which the data is sorted.
     * 
     * @return "desc" for descending order, <code>null</code> for ascending order.
     */
    public String getSortOrder() {
        return m_sortOrder;
    }

    public int getType() {
        return m_type;
    }

    /**
     * Returns whether subdirectories are examined for data.
     * 
     * @return "true" if and only if subdirectories are examined.
     */
    public boolean isRecurseSubdirs() {
        return m_recurseSubdirs;
    }

    @Override
	public void load(Config source) {
        if (source != null) {
            super.load(source);

            // Each default here matches what save omits, so an unsaved sort order or encoding
            // reads back as null.
            setDirectoryPath (source.getString (PATH, "")); //$NON-NLS-1$
            setIncludeWildcard   (source.getString (INCLUDE_WILDCARD, null));
            setExcludeWildcard   (source.getString (EXCLUDE_WILDCARD, null));
            // A missing type means a file system directory.
            setType(source.getInt(TYPE, FILESYSTEM_DIRECTORY));
            setRecurseSubdirs(source.getBoolean(RECURSE_SUBDIRS, false));
            setSortBy        (source.getString(ATTRIBUTE_SORT_BY, SORT_BY_NONE));
            setSortOrder     (source.getString(ATTRIBUTE_SORT_ORDER, SORT_ORDER_ASC));
            setEncoding ( source.getString(ENCODING, null));
        }
    }

    /**
     * Save the contents of this properties object to configuration.
     * 
     * @param target The configuration in which the properties are stored.
     */
    @Override
	public void save(Config target) {

        if (target != null) {
            super.save(target);

            target.setString (PATH, getDirectoryPath());
            target.setString (INCLUDE_WILDCARD, getIncludeWildcard());
            target.setString (EXCLUDE_WILDCARD, getExcludeWildcard());
            target.set(TYPE, getType());
            target.set(RECURSE_SUBDIRS, isRecurseSubdirs());
            
            // Blank values are skipped, and load restores them as null, so null and blank values
            // are not kept distinct across a round trip.
            if (StringUtils.isNotBlank(getSortBy())) {
                target.setString(ATTRIBUTE_SORT_BY, getSortBy());
            }

            if (!StringUtils.isBlank(getSortOrder())) {
                target.setString(ATTRIBUTE_SORT_ORDER, getSortOrder());
            }

            if (!StringUtils.isBlank(getEncoding())) {
                target.setString(ENCODING, getEncoding());
            }
        }
    }

    /**
     * Set the directory path.
     * 
     * @param directoryPath The new directory path.
     */
    public void setDirectoryPath(String directoryPath) {
        m_directoryPath = directoryPath;
    }

    /**
     * Set the exclude wildcard.
     * 
     * @param wildcard The wildcard string.
     */
    public void setExcludeWildcard(String wildcard) {
        m_excludeWildcard = wildcard;
    }

    
    /**
     * Set the include wildcard.
     * 
     * @param wildcard The wildcard string.
     */
    public void setIncludeWildcard(String wildcard) {
        m_includeWildcard = wildcard;
    }

    /**
     * Sets whether subdirectories are examined for data.
     * 
     * @param recurseSubdirs "true" if and only if subdirectories are examined.
     */
    public void setRecurseSubdirs(boolean recurseSubdirs) {
        m_recurseSubdirs = recurseSubdirs;
    }

    /**
     * Sets the value by which the data is sorted.
     * 
     * @param property The sort property, or <code>null</code> for no sorting.
     */
    public void setSortBy(String property) {
    	m_sortBy = property;
    }

    /**
     * Sets the order in which the data is sorted.
     * 
     * @param value "desc" for descending order, <code>null</code> for ascending order.
     */
    public void setSortOrder(String value) {
		m_sortOrder = value;
    }

    public String getEncoding() {
        return m_encoding;
    }

    public void setEncoding(String encoding) {
        this.m_encoding = encoding;
    }

    public void setType(int type) {
        this.m_type = type;
    }

	public static boolean isSortedByName(String property) {
		// Comparison is null-safe, so a null property simply returns false.
		return ObjectUtils.equals(property, SORT_BY_NAME);
	}
	public static boolean isSortedByDate(String property) {
		return ObjectUtils.equals(property, SORT_BY_DATE);
	}

	public static boolean isSortedOrderDescending(String property) {
		return ObjectUtils.equals(property, SORT_ORDER_DESC);
	}
	
	public static boolean isSortedByName(FileSystemTestDataProperties properties) {
		return isSortedByName(properties.getSortBy());
	}
	public static boolean isSortedByDate(FileSystemTestDataProperties properties) {
		return isSortedByDate(properties.getSortBy());
	}

	public static boolean isSortedOrderDescending(FileSystemTestDataProperties properties) {
		return isSortedOrderDescending(properties.getSortOrder());
	}

}
