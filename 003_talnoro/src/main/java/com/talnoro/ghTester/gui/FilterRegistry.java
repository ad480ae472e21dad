/*
 * Keeps an ordered list of exclusion filters and decides whether a workspace resource is accepted.
 * accept first rejects two hard-coded resources, then asks each filter about the resource name.
 * saveFilterRegistry writes every filter as a "filefilter" child config (description, filter,
 * selected) to ".filterRegistry" in a directory, and loadFilterRegistry reads such a file into a
 * new registry. When that file is absent, loading adds a default set of filters; when it is
 * present, loading makes sure the test and stub log filters are included. The shared instance from
 * getInstance starts empty, and loadFilterRegistry returns a separate instance rather than
 * changing it.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.scm.ResourceFilter;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;

/**
 * Registry for exclusion filters.
 */
public class FilterRegistry implements ResourceFilter{
	
	/**
	 * Created with an empty filter list; nothing shown here loads filters into this instance.
	 */
	private static FilterRegistry s_filterRegistry = new FilterRegistry();
	
	public static FilterRegistry getInstance() {
		return s_filterRegistry;
	}

	/**
	 * Kept as constants because loadFilterRegistry checks for these two with List.contains, which
	 * compares using ExclusionFilter.equals.
	 */
	private final static ExclusionFilter TEST_LOG_FILTER = 
		new ExclusionFilter(
				".*.tsq", 
				GHMessages.FilterRegistry_testLoggingFolders, true);
	private final static ExclusionFilter STUB_LOG_FILTER = 
		new ExclusionFilter(".*.stb", GHMessages.FilterRegistry_stubLoggingFolders, true);

	
	/**
	 * Returns false when the directory neither exists nor can be created, or when creating,
	 * filling or writing the file throws any exception.
	 */
	public static boolean saveFilterRegistry(final FilterRegistry manager, final File directory) {
		boolean saved = false;
		//dont just depend on the target directory existing - create all sub directories
		if(directory.exists() || directory.mkdirs()) {
			File file = new File(directory,FILTER_REGISTRY_FILE_NAME);
			try {
				file.createNewFile();
				SimpleXMLConfig config = new SimpleXMLConfig();
				manager.saveState(config);
				config.saveToURI(file.toURI());
				saved = true;
			} catch (Exception e) {
				saved = false;
			}
		}
		return saved;
	}

	/**
	 * A GHException from reading the file is swallowed, so the caller always gets a registry. Any
	 * other exception reaches the caller.
	 */
	public static FilterRegistry loadFilterRegistry(final File folder) {
		final FilterRegistry manager = new FilterRegistry();
		final File file = new File(folder,FILTER_REGISTRY_FILE_NAME);
		try {
			SimpleXMLConfig config = new SimpleXMLConfig();
			config.loadFromURI(file.toURI());
			manager.restoreState(config);
		}catch(GHException e) {
			// Nothing needs todo here.
		}
		
		// Existence is checked after the load attempt. With no file, the six defaults are added,
		// and addExclusionFilter skips any that are already present.
		if(!file.exists()){

			//add a default set of excludes 
			
			manager.addExclusionFilter(TEST_LOG_FILTER);
			manager.addExclusionFilter(
					new ExclusionFilter(
							".*.trp", 
							GHMessages.FilterRegistry_runProfileLoggingFolders, true));
			manager.addExclusionFilter(STUB_LOG_FILTER);	
			manager.addExclusionFilter(
					new ExclusionFilter(
							".*.gts", 
							GHMessages.FilterRegistry_testSuiteHistoryFolders, true));
			manager.addExclusionFilter(
					new ExclusionFilter(
							"CVS", 
							GHMessages.FilterRegistry_cvsFolders, true));	
			manager.addExclusionFilter(
					new ExclusionFilter(
							"_tmpXML", 
							GHMessages.FilterRegistry_temporaryXMLFiles, true));
		}else {
			// An existing file that lacks the test or stub log filter gets it appended, so both
			// are in the list after any load that returns.
			if (!manager.getExclusionFilters().contains(TEST_LOG_FILTER)) {
				manager.addExclusionFilter(TEST_LOG_FILTER);
			}
			if (!manager.getExclusionFilters().contains(STUB_LOG_FILTER)) {
				manager.addExclusionFilter(STUB_LOG_FILTER);
			}
		}
		return manager;
	}
	
   private static final String FILTER_REGISTRY_FILE_NAME = ".filterRegistry"; //$NON-NLS-1$						
							  
	private static final String FILE_FILTER = "filefilter";  //$NON-NLS-1$
	private static final String DESCRIPTION = "description"; //$NON-NLS-1$	
	private static final String FILTER = "filter";  //$NON-NLS-1$
	private static final String SELECTED = "selected";  //$NON-NLS-1$

	/**
	 * Order matters only in accept, where the first rejecting filter ends the scan.
	 */
	private List<ExclusionFilter> m_exclusionFilters;
	
	private FilterRegistry() {
		m_exclusionFilters = new ArrayList<ExclusionFilter>();
	}
	
	@Override
	public boolean accept(final IResource resource) {
		// These two checks run before any filter and cannot be turned off by the filter list.
		if(resource.getProjectRelativePath().toString().endsWith("ReportTemplates/GreenHat/plugableActions.xsl")) {
			return false;
		}
		
		// This is a plain suffix test on the name, so "x.ghp" is rejected, and so is "xghp".
		if(resource.getName().endsWith("ghp")) {
			return false;
		}
		
		// Each filter sees only the resource name, with null as the first argument. An empty list
		// accepts every resource that passed the checks above.
		for (int i = 0; i < m_exclusionFilters.size(); i++) {
			ExclusionFilter filter = m_exclusionFilters.get(i);
			if(!filter.accept(null, resource.getName())) {
				return false;
			}
		}
		return true;
	}

	public List<ExclusionFilter> getExclusionFilters() {
		// Returns the live list, so changes made by callers affect accept and saveState.
		return m_exclusionFilters;
	}
	
	public void setExclusionFilters(List<ExclusionFilter> exclusionFilters) {
		// Stores the caller's list itself, so later add and remove calls change that same list.
		m_exclusionFilters = exclusionFilters;
	}
	
	public void addExclusionFilter(ExclusionFilter filter) {
		// A filter equal to one already present is ignored, which keeps duplicates out of both
		// restored and default filters.
		if(!getExclusionFilters().contains(filter)) getExclusionFilters().add(filter);
	}
	
	public void removeExclusionFilter(ExclusionFilter filter) { 
		getExclusionFilters().remove(filter);
	}
	
	/**
	 * Appends one filter per child config to whatever is already in the list. Missing keys give an
	 * empty filter, an empty description and "not selected".
	 */
	public void restoreState(Config config) {
		Iterator<Config> it = config.getChildren().iterator();
		if (it != null) {
			while (it.hasNext()) {
				Config ef = it.next();
				String description = ef.getString(DESCRIPTION, "");  //$NON-NLS-1$
				String filter = ef.getString(FILTER, "");  //$NON-NLS-1$
				boolean selected = ef.getBoolean(SELECTED, false);
				ExclusionFilter exclusionFilter = new ExclusionFilter(filter, description, selected);
				addExclusionFilter(exclusionFilter);
			}
		}		
	}
	

	/**
	 * Adds one child per filter, in list order, using the same keys that restoreState reads.
	 */
	public void saveState(Config config) {
		Iterator<ExclusionFilter> it = m_exclusionFilters.iterator();
		while (it.hasNext()) {
			ExclusionFilter ef = it.next();
			Config exclusionFilter = config.createNew();
			exclusionFilter.setName(FILE_FILTER);
			exclusionFilter.set(DESCRIPTION, ef.getDescription());
			exclusionFilter.set(FILTER, ef.getFilter());
			exclusionFilter.set(SELECTED, ef.isSelected());
			config.addChild(exclusionFilter);
		}
	}
	
}
