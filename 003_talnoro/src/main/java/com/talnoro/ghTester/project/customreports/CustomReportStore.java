package com.talnoro.ghTester.project.customreports;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps each custom report as one XML file with the ".gcr" extension in a single directory.
 */
public class CustomReportStore {
	/**
	 * The name used for custom report configuration objects.
	 */
	private static final String CONFIG_NAME = "customreport";

	/**
	 * The file extension used for a custom report.
	 */
	protected static final String CUSTOM_REPORT_EXTENSION = ".gcr";
	
	
    private static FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File f) {
            if (f.isFile() && f.getName().endsWith(CUSTOM_REPORT_EXTENSION)) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
	 * The directory the custom reports are stored in.
	 */
	private final File m_baseDirectory;
    

    /**
     * Creates a new CustomReportStore for the given base directory, creating it if missing.
     * 
     * @param baseDirectory
     *            The base directory.
     */
    public CustomReportStore(final File baseDirectory) {
    	if (baseDirectory == null)
    		throw new IllegalArgumentException(GHMessages.CustomReportStore_baseDirectory);
    	
        // The directory is created if missing, so later reads and writes target an existing
        // location.
        if (!baseDirectory.exists()){
        	baseDirectory.mkdirs();
        }
        this.m_baseDirectory = baseDirectory;
    }
    
    public void write(final CustomReportSettings settings) throws IOException {
    	File reportAsFile;
    	
        // On the first write a unique file is derived from the name. Its absolute path is
        // recorded, so later writes overwrite that same file even after a rename.
        if (settings.getOSFilename() == null) {
    		reportAsFile = deriveUniqueFile(settings.getName());
        	settings.setOSFilename(reportAsFile.getAbsolutePath());
        } else {
        	reportAsFile = new File(settings.getOSFilename());
        }
    	
        SimpleXMLConfig config = new SimpleXMLConfig(CONFIG_NAME);
        settings.saveState(config);
        
        config.saveToFile(reportAsFile.getAbsolutePath());
    }

    /**
     * Read all custom reports from disk.
     * 
     * @return A set of all custom reports read from disk.
     */
	public Set<CustomReportSettings> readAll() {

        Set<CustomReportSettings> reports = createReportsSet();
        // listFiles returns null if the directory cannot be listed. This is treated as no reports.
        File[] files = m_baseDirectory.listFiles(fileFilter);
        
        if (files != null) {
            for (File file : files) {
                // A file that fails to load is logged and skipped, so the other reports still
                // load.
                try {
                    // The set is ordered by name, and reports of the same name by id.
                    reports.add(readReport(file));
                } catch (Throwable t) {
                    Logger.getLogger(CustomReportStore.class.getName())
                       .log(Level.SEVERE, "Failed to load Custom Report: " + file.getAbsolutePath(), t);
                }
            }
        }

        return reports;
    }
	
	/**
	 * Deletes the file associated with this report.
	 * 
	 * @param settings an instance of {@link CustomReportSettings}.
	 * @throws GHException
	 */
	public void delete(CustomReportSettings settings) throws GHException {
		settings.getOSFilename();
		File file = new File(settings.getOSFilename());

		// A file that is already gone counts as successfully deleted.
		if (file.exists() == false)
			return;

		if (file.delete() == false) {
			throw new GHException(MessageFormat.format(GHMessages.CustomReportStore_failedtoRemove, file.getAbsolutePath()));
		}		
	}

	/**
	 * Reads a report from disk.
	 * 
	 * @param file
	 *            The file to read to create a report from.
	 * @return the report read from disk.
	 * @throws GHException
	 */
	private CustomReportSettings readReport(File file) throws GHException {
	    SimpleXMLConfig config = new SimpleXMLConfig(CONFIG_NAME);
	    config.loadFromFile(file.getAbsolutePath());
	    CustomReportSettings settings = new CustomReportSettings();
	    settings.restoreState(config);

	    // A file without an id is rejected as not being a custom report.
	    if (settings.getId() == null) {
	    	final String message = "File is not a proper custom report format: ";
            Logger.getLogger(CustomReportStore.class.getName())
	            .log(Level.SEVERE, message + file.getAbsolutePath());
	        throw new GHException(message + file.getAbsolutePath());
	    }

	    // Records the path so write and delete act on this file.
	    settings.setOSFilename(file.getAbsolutePath());
	    
	    return settings;
	}

    /**
     * Creates a set of reports that is sorted by name, then by id.
     * 
     * @return a sorted set of reports.
     */
    private Set<CustomReportSettings> createReportsSet() {
        return new TreeSet<CustomReportSettings>(new Comparator<CustomReportSettings>() {

            public int compare(CustomReportSettings o1, CustomReportSettings o2) {
                int byName = LocaleSensitiveStringComparator.compare(o1.getName(), o2.getName());
                return byName != 0 ? byName : LocaleSensitiveStringComparator.compare(o1.getId(), o2.getId());
            }

        });
    }
	
	/**
	 * Given a new name for the report a unique persistent store is derived.
	 * 
	 * @param name name of the report.
	 * @return file to save to.
	 */
	private File deriveUniqueFile(String name) {
		String newName = FileUtilities.escapeFileName(name);
		int count = 1;
		
		String filename = newName + CUSTOM_REPORT_EXTENSION;

		File newFile = new File(m_baseDirectory, filename);

		// Appends a counter until the name is free. For example, with Sales.gcr and Sales(1).gcr
		// existing, the result is Sales(2).gcr.
		while (newFile.exists()) {
			filename = String.format("%s(%s)%s", newName, count, CUSTOM_REPORT_EXTENSION);
			
			newFile = new File(m_baseDirectory, filename);
			
			count++;
		}

		return newFile;
	}

}
