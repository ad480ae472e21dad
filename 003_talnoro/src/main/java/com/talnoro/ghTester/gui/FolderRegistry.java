/*
 * Holds two mappings for project folders. One maps a file extension to the folder where files of
 * that type go by default. The other maps a folder name to the extensions it is restricted to.
 * loadDefaultFolderRegistry fills in built-in values. saveState writes both maps into a Config
 * tree, and restoreState reads them back. Because defaults overwrite per extension while
 * restrictions only add, restoring after loading the defaults replaces saved default folders but
 * merges the restriction lists.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FolderRegistry {
	/**
	 * Names of the Config children and parameters that saveState writes and restoreState reads
	 * back. Changing one breaks reading state saved under the old name.
	 */
	private static String FOLDER_LIST = "folderList";
	private static String EXTENSION_LIST = "extensionList";
	private static String FOLDER = "folder";
	private static String NAME  = "folderName";
	private static String EXTENSION = "extension";
	private static String VALUE = "value";
	
	/**
	 * Extension to default folder name. An empty string means the extension has no folder, and an
	 * unknown extension gives null.
	 */
	private final Map<String, String>  m_defaultFolders  = new HashMap<String, String>();
	/**
	 * Folder name to the extensions allowed in it. A folder may map to an empty list.
	 */
	private final Map<String, List<String>> m_restrictFolder = new HashMap<String, List<String>>();
	
	/**
	 * Replaces any folder already set for this extension.
	 */
	public void addExtensionDefaultFolder(String extension, String folderName) {
		m_defaultFolders.put(extension, folderName);
	}
	
	public String getExtensionDefaultFolder(String extension) {
		return m_defaultFolders.get(extension);
	}
	
	/**
	 * A comma-separated value is split and each non-empty token is added in turn, so "xsl,,xss"
	 * adds "xsl" and "xss". A null extension still creates an empty list for an unknown folder,
	 * which is how restoreState registers folders with no extensions. A duplicate extension is not
	 * added twice.
	 */
	public void addRestrictedFolderExtension(String folderName, String extension) {
		if (extension != null && extension.indexOf(',') != -1) {
			String[] toks = extension.split(",");
			for (String tok : toks) {
				if (tok.length() != 0) {
					addRestrictedFolderExtension(folderName, tok);
				}
			}
			return;
		}
		
		List<String> list = m_restrictFolder.get(folderName);
		if (list == null) {
			list = new ArrayList<String>();
			if (extension != null) {
				list.add(extension);
			}
			m_restrictFolder.put(folderName, list);
		} else if (list.contains(extension) == false && extension != null) {
			list.add(extension);
		}
		
	}
	
	/**
	 * Returns the stored list itself, or null for a folder never registered.
	 */
	public List<String> getRestrictedFolderExtensions(String folderName) {
		return m_restrictFolder.get(folderName);
	}
	
	
	/**
	 * Nested folders such as "Tests/Sequences" are separate keys. The top-level "Tests" folder is
	 * given the nested folders' extensions as well.
	 */
	public void loadDefaultFolderRegistry() {
		addExtensionDefaultFolder("jar", "Classes");
		addExtensionDefaultFolder("class", "Classes");
		addExtensionDefaultFolder("ghe", "Environments");
		addExtensionDefaultFolder("ghm", "Messages");
		addExtensionDefaultFolder("xsl", "ReportTemplates");
		addExtensionDefaultFolder("a3t", "Transports");
		addExtensionDefaultFolder("xss", "XSD Schemas");
		addExtensionDefaultFolder("wss", "WSDL Schemas");
		addExtensionDefaultFolder("dts", "DTD Schemas");
		addExtensionDefaultFolder("trp", "Tests/RunProfiles");
		addExtensionDefaultFolder("tsq", "Tests/Sequences");
		addExtensionDefaultFolder("ttp", "Tests/Sequences");
		addExtensionDefaultFolder("ptr", "Tests/PerformanceTests");
		addExtensionDefaultFolder("stb", "Tests/Stubs");
		addExtensionDefaultFolder("gts", "Tests/Suites");
		addExtensionDefaultFolder("tds", "TestDataSets");
		addExtensionDefaultFolder("dbp", "DatabaseConnections");
		// An empty folder name is stored here, unlike an unknown extension, which gives null.
		addExtensionDefaultFolder("gis", ""); // registered without a folder
		
		addRestrictedFolderExtension("Classes", "class");
		addRestrictedFolderExtension("Classes", "jar");
		addRestrictedFolderExtension("Environments", "ghe");
		addRestrictedFolderExtension("Messages", "ghm");
		addRestrictedFolderExtension("ReportTemplates", "xsl");
		addRestrictedFolderExtension("Transports", "a3t");
		addRestrictedFolderExtension("Tests", "tsq");
		addRestrictedFolderExtension("Tests", "stb");
		addRestrictedFolderExtension("Tests", "trp");
		addRestrictedFolderExtension("Tests", "gts");
		addRestrictedFolderExtension("Tests", "ttp");
		addRestrictedFolderExtension("XSD Schemas", "xss");
		addRestrictedFolderExtension("WSDL Schemas", "wss");
		addRestrictedFolderExtension("DTD Schemas", "dts");
		addRestrictedFolderExtension("Tests/Sequences", "tsq");
		addRestrictedFolderExtension("Tests/Sequences", "ttp");
		addRestrictedFolderExtension("Tests/Stubs", "stb");
		addRestrictedFolderExtension("Tests/PerformanceTests", "ptr");
		addRestrictedFolderExtension("Tests", "ptr"); // Allows Performance tests to be saved in the top level Tests folder
		addRestrictedFolderExtension("Tests/RunProfiles", "trp");
		addRestrictedFolderExtension("Tests/Suites", "gts");
		addRestrictedFolderExtension("TestDataSets", "tds");
		addRestrictedFolderExtension("DatabaseConnections", "dbp");
				
	}
	
	/**
	 * Extension defaults are read from the parameters of the extension list child. Folder
	 * restrictions are read only when that child exists: for each folder child, its name parameter
	 * plus the value parameter of each of its own children.
	 */
	public void restoreState(Config config) {
		if (config == null) {
			return;
		}
		Config extConfig = config.getChild(EXTENSION_LIST);
		if (extConfig != null) {
			Iterator<String> it = extConfig.getParameterNames_iterator();
			while (it.hasNext()) {
				String extension = it.next();
				String folder = extConfig.getString(extension, "");
				addExtensionDefaultFolder(extension, folder);
			}
			Config folderListConfig = config.getChild(FOLDER_LIST);
			if (folderListConfig == null) {
				return;
			}
			Iterator<Config> folderConfigIt = folderListConfig.getChildren_iterator();
			if (folderConfigIt == null) {
				return;
			}
			while (folderConfigIt.hasNext()) {
				Config folderConfig = folderConfigIt.next();
				String folderName = folderConfig.getString(NAME, "");
				// Registers the folder even when it has no extension children.
				addRestrictedFolderExtension(folderName, null);
				Iterator<Config> extensionConfigs = folderConfig.getChildren_iterator();
				if (extensionConfigs == null) {
					continue;
				}
				while (extensionConfigs.hasNext()) {
					Config extensionConfig = extensionConfigs.next();
					String extension = extensionConfig.getString(VALUE, "");
					addRestrictedFolderExtension(folderName, extension);
				}
			}
		}
	}
	
	/**
	 * Writes an extension list child holding one parameter per extension, then a folder list child
	 * with one folder child per folder name. Each folder child has a name parameter and one
	 * extension child per allowed extension, carrying it in a value parameter. The config must not
	 * be null.
	 */
	public void saveState(Config config) {
		Config extConfig = config.createNew();
		extConfig.setName(EXTENSION_LIST);
		Iterator<String> it = m_defaultFolders.keySet().iterator();
		while (it.hasNext()) {
			String extension = it.next();
			String folder = m_defaultFolders.get(extension);
			extConfig.set(extension, folder);
		}
		config.addChild(extConfig);
		Config folderListConfig = config.createNew();
		folderListConfig.setName(FOLDER_LIST);
		it = m_restrictFolder.keySet().iterator();
		while(it.hasNext()) {
			Config folderConfig = folderListConfig.createNew();
			folderConfig.setName(FOLDER);
			String folderName = it.next();
			folderConfig.set(NAME, folderName);
			List<String> list = m_restrictFolder.get(folderName);
			if (list != null) {
				Iterator<String> it2 = list.iterator();
				while (it2.hasNext()) {
					Config argConfig = folderConfig.createNew();
					argConfig.setName(EXTENSION);
					String extension = it2.next();
					argConfig.set(VALUE,extension);
					folderConfig.addChild(argConfig);
				}
			}
			folderListConfig.addChild(folderConfig);
			
		}
		config.addChild(folderListConfig);
		
	}
}
