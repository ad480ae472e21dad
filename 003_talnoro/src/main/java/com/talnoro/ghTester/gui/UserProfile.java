/*
 * Keeps per-user preferences for the tester application in two XML files in the profile directory:
 * one for general settings and per-project state, and one for the list of connection profiles. A
 * single instance is built and loaded in the static initializer, after any file still missing is
 * copied from the older profile directory. Callers change in-memory state; most per-project
 * settings go through the project item chosen by setProjectURI, and act as no-ops or return null
 * or -1 while none is chosen. save writes both files, but only when the running product is the
 * tester application. File-extension launch commands are mirrored into ApplicationLauncher, and
 * transport events update the current project's transport MRU list.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.TransportManagerListener;
import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.applicationlauncher.ExtensionAssociation;
import com.talnoro.config.Config;
import com.talnoro.config.ConfigUtils;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.homescreen.model.LayoutState;
import com.talnoro.ghTester.homescreen.model.SectionState;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.user.ConfigurationStore;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * The single instance serves as MRU history source, transport listener, extension association
 * target and configuration store, so all of these views share the same in-memory maps and lists.
 */
public final class UserProfile implements MRUHistorySource, TransportManagerListener, ExtensionAssociation, ConfigurationStore
{
	private static final Logger log = Logger.getLogger(UserProfile.class.getName());

	private static final String ECLIPSE_PRODUCT_PROPERTY = "eclipse.product";
	private static final String ECLIPSE_APPLICATION_PROPERTY = "eclipse.application";

	private static final String OLD_PROFILE_DIRECTORY = ".ghTester5";
	private static final String USER_PROFILE_FILE = ".userProfile";
	private static final String CONNECTION_PROFILES_FILE = ".connectionProfiles";

	/**
	 * Copies fileName from the old profile directory under the user's home into profileDir, but
	 * only when the new copy is absent and the old one exists, so a file already in the new
	 * location is never overwritten. An IOException is logged as a warning and swallowed, so class
	 * initialisation still goes on and the profile simply starts without that file.
	 */
	private static void migrateFile(File profileDir, String fileName) {
		File currentFile = new File(profileDir, fileName);
		// copy the file from the old profile directory only if it isn't present yet
		if(!currentFile.exists()) {
			try {
				File oldProfileDir = new File(System.getProperty("user.home"), OLD_PROFILE_DIRECTORY);
				File oldFile = new File(oldProfileDir, fileName);
				if(oldFile.exists()) {
					FileUtilities.copyFile(oldFile, currentFile, false);
				}
			} catch (IOException e) {
				log.log(Level.WARNING, "Caught exception migrating " + fileName, e);
			}
		}
	}

	private static final UserProfile s_instance;
	static {
		migrateFile(GeneralUtils.getProfilePath(), USER_PROFILE_FILE);
		migrateFile(GeneralUtils.getProfilePath(), CONNECTION_PROFILES_FILE);
		s_instance = new UserProfile();
		s_instance.load();
	}



	public static UserProfile getInstance()
	{
		return s_instance;
	}

	/**
	 * Determines whether Integration Tester is currently running. In other words this will return false if you are running some other bit of software entirely.
	 */
	public boolean isRunningAsIntegrationTester() {
		// Either property is enough. A missing property gives null, and because equals is called
		// on the literal the test just yields false.
		String application = System.getProperty(ECLIPSE_APPLICATION_PROPERTY);
		String product = System.getProperty(ECLIPSE_PRODUCT_PROPERTY);
		return "com.talnoro.ghTester.application.product".equals(product) || "com.talnoro.ghTester.application.application".equals(application);
	}

	/**
	 * Writes both profile files; returns true if at least one of them was saved.
	 */
	public boolean save()
	{
		// Outside the tester application nothing is written, yet true is returned, so callers see
		// success and no profile file is touched.
		if (!isRunningAsIntegrationTester()) {
			return true;
		}

		boolean saved = false;
		File folder = GeneralUtils.getProfilePath();

		//	Ensure the path exists
		if (!folder.exists())
		{
			// If the directory cannot be created, false is returned before either file is tried.
			if (!folder.mkdirs())
				return saved;
		}

		//	Open the profile file
		File file = getUserProfileFile();
		try
		{
			// The boolean from createNewFile is ignored; an existing file is fine and is
			// overwritten by saveToURI. An IOException here skips only this file, and the
			// connection profiles below are still written.
			file.createNewFile();

			//	Create the configuration object
			SimpleXMLConfig config = new SimpleXMLConfig();

			saveState(config);

			try
			{
				config.saveToURI(file.toURI());
				// saved means at least one file succeeded. Example: if the user profile write
				// throws GHException but the connection profiles write succeeds, save still
				// returns true.
				saved = true;
			}
			catch (GHException e)
			{
				// reported through the return value
			}
		}
		catch (IOException e)
		{
			// reported through the return value
		}

		File cpFile = new File(GeneralUtils.getProfilePath(), CONNECTION_PROFILES_FILE);
		try
		{
			cpFile.createNewFile();

			//	Create the configuration object
			SimpleXMLConfig config = new SimpleXMLConfig();

			saveConnectionProfilesState(config);

			try
			{
				config.saveToURI(cpFile.toURI());
				saved = true;
			}
			catch (GHException e)
			{
				// reported through the return value
			}
		}
		catch (IOException e)
		{
			// reported through the return value
		}

		return saved;
	}

	private final boolean load()
	{
		// One config object serves both loads, and each restore only runs when its file exists.
		// Any exception, including one thrown inside a restore method, ends loading, so a failure
		// in the user profile also leaves connection profiles unloaded; fields restored before the
		// failure keep their new values.
		SimpleXMLConfig config = new SimpleXMLConfig();
		try {

			File up = getUserProfileFile();
			if(up.exists()) {
				config.load(up.toURI());
				restoreState(config);
			}
			File cp = getConnectionProfilesFile();
			if(cp.exists()) {
				config.load(cp.toURI());
				restoreConnectionProfilesState(config);
			}
		} catch (Exception e) {
			Logger.getLogger( UserProfile.class.getName()).log( Level.SEVERE,"Error loading profile configuration files", e);
			return false;

		}

		return true;
	}

	/**
	 * Ordered list in which toFront puts the most recently used profile first; profiles are
	 * matched by path, not by object identity.
	 */
	private final List<ConnectionProfile> connectionProfiles = new LinkedList<ConnectionProfile>();
	private String m_lastFolderOpened;
	private Map<String, String> m_appLaunchers;
	private final Map<String, String> m_configurationValues = new HashMap<String, String>();
	private final Map<String, Integer> m_guideProgress = new HashMap<String, Integer>();
	private String m_activeGuideId;
	private String lastProductVersionShown;

	private ProjectItem  m_currentProjectItem = null;
	/**
	 * Every project seen in this session or restored from the file, keyed by URI;
	 * m_currentProjectItem always points at one of these values or is null.
	 */
	private final Map<URI, ProjectItem>	m_projectList;

	private UserProfile()
	{
		m_projectList = new HashMap<URI, ProjectItem>();
		m_lastFolderOpened = "";
		m_appLaunchers = new HashMap<String,String>();
	}

	/**
	 * Removes every entry whose path equals the given profile's path, not just the first, so a
	 * different instance with the same path also matches.
	 */
	public void removeConnectionProfile(ConnectionProfile projectPath)
	{
		Iterator<ConnectionProfile> i = connectionProfiles.iterator();
		while ( i.hasNext() )
		{
			if ( projectPath.getPath().equals(i.next().getPath()))
			{
				i.remove();
			}
		}
	}

	/**
	 * Removing by path first keeps one entry per path; the profile then goes to index 0 and both
	 * files are saved at once.
	 */
	public void toFront(ConnectionProfile profile)
	{
		removeConnectionProfile(profile);
		connectionProfiles.add(0, profile);
		save();
	}

	public List<ConnectionProfile> getConnectionProfiles()
	{
		// Read-only view; the list changes only through toFront, removeConnectionProfile and
		// rebuildProfilesFromRoot.
		return Collections.unmodifiableList(connectionProfiles);
	}

	/**
	 * Replaces the whole list with projects found under path, searched three levels down. Nothing
	 * is saved here; the result stays in memory until a later save.
	 */
	public void rebuildProfilesFromRoot(String path) {
		connectionProfiles.clear();
		findProjects(Paths.get(path), connectionProfiles, 3);
	}

	/**
	 * A directory that holds a regular file ending in .ghp yields one profile and is not searched
	 * further; if it holds several, findAny picks one of them. Otherwise its subdirectories are
	 * searched with depth minus one while depth is above zero. Example: a start depth of 3 lists
	 * the root and three levels of subdirectories, the last level at depth 0 being checked for a
	 * project file but not descended into. An IOException skips only that directory, since each
	 * recursive call catches its own.
	 */
	private void findProjects(Path path, List<ConnectionProfile> profiles, int depth) {
		try {
			Optional<Path> project;
			try (Stream<Path> files = Files.list(path)) {
				project = files.filter(candidate -> Files.isRegularFile(candidate)).filter(p -> p.toString().endsWith(".ghp")).findAny();
			}
			if(project.isPresent()) {
				try {
					// A project that fails to load is reported on standard error, and its
					// directory is still treated as found, so its subdirectories are not searched.
					profiles.add(ConnectionProfile.forPath(project.get().toFile()));
				} catch (ProjectException e) {
					System.err.println("Unable to load " + project.get() + " -> " + e.getLocalizedMessage());
				}
			} else {
				if(depth > 0) {
					try (Stream<Path> dirs = Files.list(path)) {
						dirs.filter(candidate -> Files.isDirectory(candidate)).forEach(p -> findProjects(p, profiles, depth - 1));
					}
				}
			}
		} catch (IOException e) {
			// unreadable directories are skipped
		}
	}

	/**
	 * @return the m_appLaunchers
	 */
	public Map<String, String> getAppLaunchers()
	{
		// Returns the live map; putting entries into it directly does not reach
		// ApplicationLauncher, unlike addExtensionAssociation.
		return m_appLaunchers;
	}

	/**
	 * Clears every registered launch command and registers each entry again, so
	 * ApplicationLauncher matches the map after this call. The map is kept by reference, so later
	 * edits to it change what save writes.
	 */
	public void setAppLaunchers(HashMap<String, String> appLaunchers)
	{
		ApplicationLauncher.clearLaunchCommands();
		m_appLaunchers = appLaunchers;
		Iterator<String> it = m_appLaunchers.keySet().iterator();
		while (it.hasNext())
		{
			String name = it.next();
			String command = m_appLaunchers.get(name);
			ApplicationLauncher.addLaunchCommand(name, command);
		}
	}

	/**
	 * Adds or overwrites one extension without clearing the others. The change stays in memory
	 * until save is called.
	 */
	public void addExtensionAssociation(String ext, String command){
		m_appLaunchers.put(ext, command);
		ApplicationLauncher.addLaunchCommand(ext, command);
	}

	/**
	 * @return the lastFolderOpened
	 */
	public String getLastFolderOpened()
	{
		return m_lastFolderOpened;
	}

	public String getActiveInteractiveGuideId() {
		return m_activeGuideId;
	}

	public String getLatestVersionShown() {
		return lastProductVersionShown;
	}

	public void setLatestVersionShown(String lastProductVersionShown) {
		this.lastProductVersionShown = lastProductVersionShown;
	}

	public void setActiveInteractiveGuideId(String id) {
		m_activeGuideId = id;
	}

	public void setGuideProgress(String id, Integer activeIndex) {
		m_guideProgress.put(id, activeIndex);
	}

	public Integer getGuideProgress(String id) {
		return m_guideProgress.get(id);
	}

	/**
	 * Per-project getters and setters from here on delegate to the current project item; getters
	 * return null or -1 and setters do nothing while no project is selected.
	 */
	public String getEnvironment() {
		if (m_currentProjectItem != null)
		{
			return m_currentProjectItem.getEnvironment();
		}
		return null;
	}

	public List<String> getHiddenEnvironments() {
		if (m_currentProjectItem != null)
		{
			return m_currentProjectItem.getHiddenEnvironments();
		}
		return null;
	}

	public void setHiddenEnvironments(final List<String> hiddenEnvironments) {
		if (m_currentProjectItem != null)
		{
			m_currentProjectItem.setHiddenEnvironments(hiddenEnvironments);
		}
	}

	public LayoutState getHomeScreenLayoutState(String layoutId)
	{
		if (m_currentProjectItem != null)
		{
			return m_currentProjectItem.getHomeScreenLayoutState(layoutId);
		}
		return null;
	}

	public void setHomeScreenLayoutState(String layoutId, LayoutState layoutState)
	{
		if (m_currentProjectItem != null)
		{
			m_currentProjectItem.setHomeScreenLayoutState(layoutId, layoutState);
		}
	}

	public void setChartVerticalDividerLocation(int location){
		if (m_currentProjectItem != null)
		{
			m_currentProjectItem.setChartVerticalDividerLocation(location);
		}
	}

	public int getChartVerticalDividerLocation(){
		if (m_currentProjectItem != null)
		{
			// The result is -1 both when no project is selected and when the project has no stored
			// location.
			return m_currentProjectItem.getChartVerticalDividerLocation() != -1 ? m_currentProjectItem.getChartVerticalDividerLocation() : -1;
		}
		return -1;
	}

	public void setChartHorizontalDividerLocation(int location){
		if (m_currentProjectItem != null)
		{
			m_currentProjectItem.setChartHorizontalDividerLocation(location);
		}
	}

	public int getChartHorizontalDividerLocation(){
		if (m_currentProjectItem != null)
		{
			return m_currentProjectItem.getChartHorizontalDividerLocation() != -1 ? m_currentProjectItem.getChartHorizontalDividerLocation() : -1;
		}
		return -1;
	}

	/**
	 *	Sets the environment of the current project
	 *
	 *	@param		environment		String identifying the current
	 *								environment or null, which is
	 *								stored as an empty string
	 */
	public void setEnvironment(String environment){
		if ( m_currentProjectItem != null )
		{
			if (environment == null)
			{
				// null is stored as an empty string, so ProjectItem.saveState, which skips a null
				// environment, still writes the cleared value.
				m_currentProjectItem.setEnvironment("");
			}
			else
			{
				m_currentProjectItem.setEnvironment(environment );
			}
		}
	}


	/**
	 * Reuses the stored item for a URI it already holds, so earlier settings for that project come
	 * back; an unknown URI gets a new item that is also registered, so it is saved with the
	 * others. A null URI clears the selection.
	 */
	public void setProjectURI(URI projectURI ){
		if (projectURI != null)
		{
			ProjectItem item = m_projectList.get(projectURI);
			if (item == null)
			{
				item = new ProjectItem();
				item.setProject(projectURI.toString());
				m_projectList.put(projectURI,item);
			}
			m_currentProjectItem = item;
		}
		else
		{
			m_currentProjectItem = null;
		}
	}

	public List<String> getRunHistory()
	{
		if (m_currentProjectItem != null)
		{
			// Returns the item's live list, so changes made by the caller are saved without
			// calling setRunHistory.
			return m_currentProjectItem.getRunHistory();
		}
		return null;
	}

	public void setRunHistory(List<String> runHistory)
	{
		if (m_currentProjectItem != null)
		{
			m_currentProjectItem.setRunHistory(runHistory);
		}
	}

	@Override
	public String getConfigurationValue(String id) {
		return m_configurationValues.get(id);
	}

	@Override
	public String getConfigurationValue(String id, String missing) {
		String rval = getConfigurationValue(id);
		// missing is returned when the id is absent and also when null was stored under it.
		return rval == null ? missing : rval;
	}

	@Override
	public void setConfigurationValue(String id, String value) {
		m_configurationValues.put(id, value);
	}

	@Override
	public void removeConfigurationValue(String id) {
		m_configurationValues.remove(id);
	}

	public String getLastReportTemplate()
	{
		if (m_currentProjectItem != null)
		{
			return m_currentProjectItem.getLastReportTemplate();
		}
		return null;
	}

	public void setLastReportTemplate(String lastReportTemplate)
	{
		if (m_currentProjectItem != null)
		{
			m_currentProjectItem.setLastReportTemplate(lastReportTemplate);
		}
	}

	@Override
	public List<String> getMRUList(String ID)
	{
		if (m_currentProjectItem != null)
		{
			return m_currentProjectItem.getMRUList(ID);
		}
		// Without a project the caller gets a fresh empty list that is stored nowhere, so anything
		// added to it is lost.
		return new ArrayList<String>();
	}

	/**
	 * Element and attribute names used in the profile file; values saved under a name are not
	 * found after that name changes.
	 */
	public static final String LAST_FOLDER = "folder";
	public static final String PERF_TEST_COLUMNS = "perfTestColumnSettings";
	public static final String CHART_HORIZONTAL_DIVIDER_LOCATION = "charthdivloc";
	public static final String CHART_VERTICAL_DIVIDER_LOCATION = "chartvdivloc";
	public static final String LAUNCH_EXTENSIONS = "launchExtensions";
	public static final String EXTENSION = "extension";
	public static final String FILE_EXTENSION = "fileExtension";
	public static final String COMMAND = "command";
	public static final String CONNECTION_PROFILES = "connectionProfiles";
	public static final String PROJECT_LIST = "projectList";
	public static final String LAST_PRODUCT_VERSION_SHOWN = "lastProductVersionShown";
	public static final String PROJECT = "project";
	public static final String ITEM = "item";
	public static final String VALUE = "value";
	public static final String CONFIGURATION_VALUES = "configurationValues";
	public static final String CONFIGURATION_VALUE = "configValue";
	public static final String GUIDES = "guides";
	public static final String GUIDE_PROGRESS = "guideProgress";
	public static final String ACTIVE_GUIDE = "activeGuide";
	public static final String GUIDE_ID = "id";
	public static final String GUIDE_ACTIVE_STEP = "stepIndex";

	/**
	 * 	Restore data into this Profile item from the configuration
	 *
	 *	@param	config			The configuration object
	 */
	public void restoreState(Config config)
	{
		// A null config is ignored. Restoring merges into the maps already held rather than
		// clearing them, apart from the launcher table, which is replaced.
		if (config != null)
		{
			m_lastFolderOpened = config.getString(LAST_FOLDER,"");
			restoreAppLaunchers(config);
			restoreLastProductVersionShown(config);
			restoreProjectList(config);
			restoreConfigValues(config);
			restoreGuideData(config);
		}
	}

	private void restoreAppLaunchers(Config config) {
		// Missing extension or command attributes become empty strings. setAppLaunchers then
		// replaces the whole launcher table with this map.
		HashMap<String, String> map = new HashMap<String, String>();

		Iterator<Config> ita = config.getChildrenOf(LAUNCH_EXTENSIONS).iterator();
		while (ita.hasNext())
		{
			Config listConfig = ita.next();
			String name = listConfig.getString(FILE_EXTENSION, "");
			String command = listConfig.getString(COMMAND, "");
			map.put(name, command);
		}
		setAppLaunchers(map);
	}

	private void restoreLastProductVersionShown(Config config) {
		Config productVersion = config.getChild( LAST_PRODUCT_VERSION_SHOWN );
		if ( productVersion != null )
		{
			// The field changes only when the element is present; otherwise the value already held
			// is kept.
			lastProductVersionShown = productVersion.getString("version");
		}
	}

	/**
	 * Each stored item is keyed by its project string after escaping '#' and spaces. Example:
	 * "file:/p/My Tests#1.ghp" becomes the key "file:/p/My%20Tests%231.ghp". An item without a
	 * projectURI attribute has a null project, so the escape call throws and load reports the
	 * whole profile as failed.
	 */
	private void restoreProjectList(Config config) {
		Config projectList = config.getChild( PROJECT_LIST);
		if ( projectList != null )
		{
			Iterator<Config> itcp = projectList.getChildren().iterator();
			while ( itcp.hasNext() )
			{
				Config projectItem = itcp.next();

				ProjectItem item = new ProjectItem();
				item.restoreState(projectItem);
				m_projectList.put(URI.create(processURIString(item.getProject())), item);
			}
		}
	}

	private void restoreConfigValues(Config config) {
		Config configurationValues = config.getChild( CONFIGURATION_VALUES);
		if ( configurationValues != null )
		{
			// Missing item or value attributes are stored as empty strings, and a repeated id
			// keeps the last value read.
			Iterator<Config> children = configurationValues.getChildrenCalled(CONFIGURATION_VALUE).iterator();
			if (children != null) {
				while (children.hasNext()) {
					Config configValue = children.next();
					m_configurationValues.put(configValue.getString(ITEM, ""), configValue.getString(VALUE, ""));
				}
			}
		}
	}

	private void restoreGuideData(Config config) {
		Config guidesConfig = config.getChild(GUIDES);
		if (guidesConfig == null) {
			return;
		}

		m_activeGuideId = guidesConfig.getString(ACTIVE_GUIDE);

		Iterable<Config> children = guidesConfig.getChildrenCalled(GUIDE_PROGRESS);

		for (Config progress : children) {
			String id = progress.getString(GUIDE_ID);
			Integer index = progress.getInteger(GUIDE_ACTIVE_STEP, null);

			// Entries with a blank id or no step index are dropped, so getGuideProgress returns
			// null for them.
			if (!StringUtils.isBlankOrNull(id) && index != null) {
				m_guideProgress.put(id, index);
			}
		}
	}

	/**
	 * 	Store data in this Profile item into the configuration
	 *
	 *	@param	config			The configuration object
	 */
	public void saveState(Config config)
	{
		// A null config is ignored. The sections are written in the same order restoreState reads
		// them.
		if (config == null)
		{
			return;
		}
		config.set(LAST_FOLDER, getLastFolderOpened());

		saveLaunchList(config);
		saveProductVersion(config);
		saveProjectList(config);
		saveConfigValues(config);
		saveGuideData(config);
	}

	private void saveLaunchList(Config config) {
		Config launchList = config.createNew();
		launchList.setName(LAUNCH_EXTENSIONS);
		// Each extension becomes its own child holding the extension and its command, which
		// restoreAppLaunchers reads back into the map.
		Iterator<String> launchIt = getAppLaunchers().keySet().iterator();
		while (launchIt.hasNext())
		{
			Config itemConfig = config.createNew();
			itemConfig.setName(EXTENSION);
			String extension = launchIt.next();
			String command = getAppLaunchers().get(extension);
			itemConfig.set(FILE_EXTENSION, extension);
			itemConfig.set(COMMAND, command);
			launchList.addChild(itemConfig);
		}
		config.addChild(launchList);
	}

	private void saveProductVersion(Config config) {
		Config productVersion = config.createNew();
		productVersion.setName(LAST_PRODUCT_VERSION_SHOWN );
		productVersion.set("version", lastProductVersionShown);
		config.addChild(productVersion);
	}

	private void saveProjectList(Config config) {
		Config projectList = config.createNew();
		projectList.setName(PROJECT_LIST);
		// Every known project is written, not only the current one, in the map's unspecified
		// iteration order.
		Iterator<ProjectItem> it = m_projectList.values().iterator();
		if (it != null)
		{
			while (it.hasNext())
			{
				ProjectItem item = it.next();
				Config projectConfig = projectList.createNew();
				projectConfig.setName(PROJECT);
				item.saveState(projectConfig);
				projectList.addChild(projectConfig);
			}
		}
		config.addChild(projectList);
	}

	private void saveConfigValues(Config config) {
		Config configValues = config.createNew();
		configValues.setName(CONFIGURATION_VALUES);
		// Each id and value pair becomes one child element; restoreConfigValues reads them back by
		// the same names.
		for (String configID : m_configurationValues.keySet()) {
			Config itemConfig = config.createNew();
			itemConfig.setName(CONFIGURATION_VALUE);
			String value = m_configurationValues.get(configID);
			itemConfig.set(ITEM, configID);
			itemConfig.set(VALUE, value);
			configValues.addChild(itemConfig);
		}

		config.addChild(configValues);
	}

	private void saveGuideData(Config config) {
		Config guidesConfig = config.createNew();
		guidesConfig.setName(GUIDES);

		guidesConfig.set(ACTIVE_GUIDE, m_activeGuideId);

		for (Map.Entry<String, Integer> entry : m_guideProgress.entrySet()) {
			String id = entry.getKey();
			Integer value = entry.getValue();

			// Null progress values are skipped, which matches restoreGuideData dropping entries
			// without a step index.
			if (value != null) {
				Config csProgress = config.createNew();
				csProgress.setName(GUIDE_PROGRESS);

				csProgress.set(GUIDE_ID, id);
				csProgress.set(GUIDE_ACTIVE_STEP, value);

				guidesConfig.addChild(csProgress);
			}
		}

		config.addChild(guidesConfig);
	}



	/**
	 * Profiles are appended without clearing the list, so restoring the same config twice gives
	 * duplicate entries.
	 */
	public void restoreConnectionProfilesState(Config config)
	{
		Config profiles = config.getChild(CONNECTION_PROFILES);
		if ( profiles != null )
		{
			java.util.Iterator<Config> i = profiles.getChildren().iterator();

			while (i.hasNext())
			{
				Config profile = i.next();
				ConnectionProfile newProfile = new ConnectionProfile(profile);
				connectionProfiles.add(newProfile);
			}
		}
	}

	/**
	 * Writes one child per profile in list order, so the most recent profile comes first when the
	 * file is read back.
	 */
	public void saveConnectionProfilesState(Config config)
	{
		Config profiles = config.createNew();
		profiles.setName(CONNECTION_PROFILES);

		config.addChild(profiles);

		for (ConnectionProfile profileIterator : connectionProfiles)
		{
			Config profile = config.createNew();
			profileIterator.serialise(profile, true, true);
			profiles.addChild(profile);
		}

	}

	/**
	 * Settings kept for one project. As an inner class it uses the enclosing profile's list and
	 * MRU helper methods and the shared VALUE and PERF_TEST_COLUMNS names.
	 */
	private class ProjectItem
	{
		public static final String PROJECT_URI = "projectURI";
		public static final String ENVIRONMENT = "environment";
		public static final String LAST_REPORT_TEMPLATE = "lastReportTemplate";
		public static final String LAST_TEST_SUITE_REPORT_TEMPLATE = "lastTestSuiteReportTemplate";
		public static final String RUN_HISTORY  = "runHistory";
		public static final String MRU_LISTS = "mruLists";
		public static final String MRU_LIST_ITEM = "mruListItem";
		public static final String LIST_CLASS = "listClass";
		private static final String HIDDEN_ENVIRONMENTS = "hiddenEnvironments";
		private static final String HOME = "home";
		private static final String ID = "id";
		private static final String SECTION = "section";
		private static final String LAYOUT = "layout";
		private static final String CONTENT_ID = "contentId";
		private static final String SEQUENCE_ID = "sequenceId";
		private static final String POINTER = "pointer";
		private static final String POINTERS = "pointers";
		private String m_project;
		private String m_environment;
		private String m_lastReportTemplate;
		private String m_lastTestSuiteReportTemplate;
		private List<String>m_runHistory;
		private final Map<String, List<String>>m_mruLists;
		private String m_perfResultsTableColumnSettings;
		/**
		 * -1 marks a divider location that was never set, and restoreState returns to -1 when the
		 * attribute is missing.
		 */
		private int m_chartVerticalDividerLocation = -1;
		private int m_chartHorizontalDividerLocation = -1;
		private List<String> m_hiddenEnvironments = new ArrayList<String> ();
		private final Map<String, LayoutState> m_homeLayouts;

		public ProjectItem ()
		{
			m_project = "";
			m_environment = null;
			m_lastReportTemplate = null;
			m_lastTestSuiteReportTemplate = null;
			m_runHistory = new ArrayList<String>();
			m_mruLists = new HashMap<String, List<String>>();
			m_homeLayouts = new HashMap<String, LayoutState>();
		}

		public LayoutState getHomeScreenLayoutState(final String layoutId)
		{
			return m_homeLayouts.get(layoutId);
		}

		public void setHomeScreenLayoutState(final String layoutId, final LayoutState layoutState)
		{
			m_homeLayouts.put(layoutId, layoutState);
		}

		/**
		 *	Returns the column settings of the results table in performance
		 *	test GUIs
		 */
		public String getPerfResultsTableColumnSettings()
		{
			return m_perfResultsTableColumnSettings;
		}

		/**
		 *	Sets the column settings of the results table in performance
		 *	test GUIs
		 */
		public void setPerfResultsTableColumnSettings(
			String perfResultsTableColumnSettings)
		{
			m_perfResultsTableColumnSettings = perfResultsTableColumnSettings;
		}

		public void setChartVerticalDividerLocation(int location){
			m_chartVerticalDividerLocation = location;
		}

		public int getChartVerticalDividerLocation(){
			return m_chartVerticalDividerLocation;
		}

		public void setChartHorizontalDividerLocation(int location){
			m_chartHorizontalDividerLocation = location;
		}

		public int getChartHorizontalDividerLocation(){
			return m_chartHorizontalDividerLocation;
		}

		/**
		 * Creates and stores an empty list on first request, so a caller adding to it has those
		 * entries saved with the project.
		 */
		public List<String> getMRUList(String ID)
		{
			return getOrCreateMRUList(m_mruLists, ID);
		}

		public String getEnvironment() {
			return m_environment;
		}

		public void setEnvironment(String environment) {
			m_environment = environment;
		}

		public List<String> getHiddenEnvironments() {
			return m_hiddenEnvironments;
		}

		public void setHiddenEnvironments(
				List<String> hiddenEnvironments) {
			m_hiddenEnvironments = hiddenEnvironments;
		}

		public String getLastReportTemplate() {
			return m_lastReportTemplate;
		}

		public void setLastReportTemplate(String lastReportTemplate) {
			m_lastReportTemplate = lastReportTemplate;
		}

		public String getLastTestSuiteReportTemplate() {
			return m_lastTestSuiteReportTemplate;
		}

		public String getProject() {
			return m_project;
		}

		public void setProject(String project) {
			m_project = project;
		}

		public List<String> getRunHistory() {
			return m_runHistory;
		}

		public void setRunHistory(List<String> runHistory) {
			m_runHistory = runHistory;
		}

		public void saveState(Config config) {
			if (config != null) {
				// The project, environment and both template values are written only when not
				// null; the perf column settings and both divider locations are always written.
				if (getProject() != null)
					config.set(PROJECT_URI, getProject());

				if (getEnvironment() != null) {
					config.set(ENVIRONMENT, getEnvironment());
				}
				if (getLastReportTemplate() != null) {
					config.set(LAST_REPORT_TEMPLATE, getLastReportTemplate());
				}

				if (getLastTestSuiteReportTemplate() != null)
					config.set(LAST_TEST_SUITE_REPORT_TEMPLATE, getLastTestSuiteReportTemplate());

				Config runHistory = config.createNew();
				runHistory.setName(RUN_HISTORY);
				// Each run history entry becomes an item child holding a value attribute, which
				// getListFromConfig reads back.
				config.addChild(getConfigFromList(runHistory, m_runHistory));

				Config mruList = config.createNew();
				mruList.setName(MRU_LISTS);
				Iterator<String> mapIt = m_mruLists.keySet().iterator();
				while (mapIt.hasNext()) {
					String key = mapIt.next();
					Config itemConfig = config.createNew();
					itemConfig.setName(MRU_LIST_ITEM);
					// The listClass attribute carries the map key, so restoreState can rebuild
					// each list under the same id.
					itemConfig.set(LIST_CLASS, key);
					List<String> list = m_mruLists.get(key);
					mruList.addChild(getConfigFromList(itemConfig, list));
				}
				config.addChild(mruList);

				config.set(PERF_TEST_COLUMNS, getPerfResultsTableColumnSettings());
				config.set(CHART_HORIZONTAL_DIVIDER_LOCATION, getChartHorizontalDividerLocation());
				config.set(CHART_VERTICAL_DIVIDER_LOCATION, getChartVerticalDividerLocation());

				// Each hidden environment id is written as the text of its own child element.
				Config hiddenEnvironmentsConfig = config.createNew(HIDDEN_ENVIRONMENTS);
				for (final String id : m_hiddenEnvironments) {
					final Config envIDConfig = config.createNew("environment");
					envIDConfig.setTextValue(id);
					hiddenEnvironmentsConfig.addChild(envIDConfig);
				}
				config.addChild(hiddenEnvironmentsConfig);

				// Each layout is written with its id, then one section child per section state
				// holding the section id and its sequence pointer map.
				final Config homescreen = config.createNew(HOME);
				for(final Map.Entry<String, LayoutState> layoutEntry : m_homeLayouts.entrySet())
				{
					final Config layoutConfig = config.createNew(LAYOUT);
					layoutConfig.set(ID, layoutEntry.getKey());
					final LayoutState layoutState = layoutEntry.getValue();
					for (final SectionState sectionState : layoutState.getSectionStates())
					{
						final Config sectionConfig = layoutConfig.createNew(SECTION);
						sectionConfig.set(ID, sectionState.getId());
						ConfigUtils.save(sectionConfig, POINTERS, POINTER, SEQUENCE_ID, CONTENT_ID, sectionState.getSequencePointers());

						layoutConfig.addChild(sectionConfig);
					}

					homescreen.addChild(layoutConfig);
				}
				config.addChild(homescreen);
			}
		}

		public void restoreState(Config config) {
			if (config != null) {
				// Missing attributes leave these fields null, whatever they held before.
				m_project = config.getString(PROJECT_URI, null);

				m_environment = config.getString(ENVIRONMENT, null);

				m_lastReportTemplate = config.getString(LAST_REPORT_TEMPLATE, null);

				m_lastTestSuiteReportTemplate = config.getString(LAST_TEST_SUITE_REPORT_TEMPLATE, null);

				// The run history is replaced by a new list, which is empty when the element is
				// absent.
				m_runHistory = getListFromConfig(config.getChild(RUN_HISTORY));
				Config mruListsConfig = config.getChild(MRU_LISTS);
				if (mruListsConfig != null) {
					Iterator<Config> it = mruListsConfig.getChildren().iterator();
					if (it != null) {
						while (it.hasNext()) {
							Config listConfig = it.next();
							String name = listConfig.getString(LIST_CLASS);
							// Lists are merged into the existing map; a list class read again
							// replaces the list held for that key.
							m_mruLists.put(name, getListFromConfig(listConfig));
						}
					}
				}
				setPerfResultsTableColumnSettings(config.getString(PERF_TEST_COLUMNS, ""));
				setChartHorizontalDividerLocation(config.getInt(CHART_HORIZONTAL_DIVIDER_LOCATION, -1));
				setChartVerticalDividerLocation(config.getInt(CHART_VERTICAL_DIVIDER_LOCATION, -1));

				Config hiddenEnvironmentsConfig = config.getChild(HIDDEN_ENVIRONMENTS);
				if (hiddenEnvironmentsConfig != null) {
					Iterator<Config> it = hiddenEnvironmentsConfig.getChildren().iterator();
					if (it != null) {
						// Ids are appended to the current list instead of replacing it; a newly
						// built item starts with an empty list.
						while (it.hasNext()) {getHiddenEnvironments().add(it.next().getTextValue());}
					}
				}
				final Config homescreen = config.getChild(HOME);
				if(homescreen != null)
				{
					for(final Config layoutConfig : homescreen.getChildren())
					{
						final String layoutId = layoutConfig.getString(ID);
						final LayoutState layoutState = new LayoutState();
						layoutState.setId(layoutId);

						// Each section is rebuilt with its id and the pointer map read from its
						// pointers child, then stored in the layout.
						for(final Config sectionConfig : layoutConfig.getChildrenCalled(SECTION))
						{
							final String sectionId = sectionConfig.getString(ID);
							final LayoutState.DefaultSectionState sectionState = new LayoutState.DefaultSectionState(sectionId);
							final Config pointersConfig = sectionConfig.getChild(POINTERS);
							final Map<String, String> pointers = new HashMap<String, String>();
							ConfigUtils.load(pointers, pointersConfig, POINTER, SEQUENCE_ID, CONTENT_ID);
							sectionState.setSequencePointers(pointers);

							layoutState.setSectionState(sectionState);
						}
						// Layouts are keyed by their id attribute, so a later layout with the same
						// id replaces the earlier one.
						m_homeLayouts.put(layoutId, layoutState);
					}
				}

			}
		}


	}

	/**
	 * Escapes only '#' and spaces so the string can be passed to URI.create. Example: "a b#c"
	 * becomes "a%20b%23c"; every other character is left as it is.
	 */
	private String processURIString(String uri){
		uri = uri.replaceAll("[#]", "%23");
		return uri.replaceAll(" ", "%20");
	}





	/**
	 * Never returns null. A null config gives an empty list, and each child contributes its value
	 * attribute, or an empty string when that attribute is missing.
	 */
	private List<String> getListFromConfig(Config config)
	{
		List<String> list = new ArrayList<String>();
		if (config != null)
		{
			Iterator<Config> it = config.getChildren().iterator();
			if (it != null)
			{
				while (it.hasNext())
				{
					Config item = it.next();
					list.add(item.getString(VALUE, ""));
				}
			}
			else
			{
				return list;
			}
		}
		return list;
	}



	/**
	 * Adds one item child per entry and returns the same config for chaining; a null list adds
	 * nothing.
	 */
	private Config getConfigFromList(Config config, List<String> list)
	{
		if (list != null)
		{
			Iterator<String> it = list.iterator();
			while (it.hasNext())
			{
				Config child = config.createNew();
				child.setName(ITEM);
				child.set(VALUE, it.next());
				config.addChild(child);
			}
			return config;
		}
		return config;
	}

	/**
	 * Stores the new list in the map before returning it, so callers and later saves share the
	 * same instance.
	 */
	private List<String> getOrCreateMRUList(Map<String, List<String>> mruLists, String ID)
	{
		List<String> model = mruLists.get(ID);
		if (model == null)
		{
			model = new ArrayList<String>();
			mruLists.put(ID, model);
		}
		return model;
	}

	@Override
	public void transportAdded( final String transportName, String templateType, Config transportConfig ) {
		// The new transport name goes to the front of the current project's transport MRU list
		// without removing an earlier copy, so adding the same name twice leaves two entries. With
		// no project selected the list is a throwaway one.
		List<String> model = getMRUList("MessageActionEditor.TRANSPORT_MRU_ID");
		model.add(0, transportName);
	}

	@Override
	public void transportUpdated( final String transportID, String templateType, Config transportConfig ) {
	}

	@Override
	public void transportDeleted( final String transportName, String templateType ) {
		List<String> model = getMRUList("MessageActionEditor.TRANSPORT_MRU_ID");
		// List.remove takes out only the first matching name.
		model.remove(transportName);
	}


 	/**
 	 * Get the location of the userprofile file in the current profile directory
 	 */
 	public static File getUserProfileFile() {
 		return new File(GeneralUtils.getProfilePath(), USER_PROFILE_FILE);
 	}

 	/**
 	 * Get the location of the connections file in the current profile directory
 	 */
 	public static File getConnectionProfilesFile() {
 		return new File(GeneralUtils.getProfilePath(), CONNECTION_PROFILES_FILE);
 	}
}
