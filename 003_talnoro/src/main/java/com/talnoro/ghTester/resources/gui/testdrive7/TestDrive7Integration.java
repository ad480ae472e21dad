package com.talnoro.ghTester.resources.gui.testdrive7;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegration;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegrationEditor;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionDefinition;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionProperties;
import com.talnoro.ghTester.runtime.actions.TestDrive7Action;
import com.talnoro.tags.TagFrameProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

import org.xml.sax.XMLReader;

public class TestDrive7Integration extends AbstractGUIIntegration {

	/**
	 * The integration type.
	 */
	public static final String INTEGRATION_TYPE = "TestDrive v7";

	/**
	 * The name of the executable that is run to query TestDrive v7.
	 */
	private static final String GH_ORIGINAL_TEST_DRIVE_EXE = "GreenHat.GHTester.Integration.Original.TestDrive.exe";

	/**
	 * The XML element name for the connection element.
	 */
	private static final String CONNECTION = "Connection";

	/**
	 * The XML element name for the playlist element.
	 */
	private static final String PLAYLIST = "Playlist";

	/**
	 * The XML attribute name for the identifier.
	 */
	private static final String ID = "id";

	/**
	 * The XML attribute name for the name.
	 */
	private static final String NAME = "name";
	
	/**
	 * The XML attribute name for the DSN.
	 */
	private static final String DSN = "dsn";

	/**
	 * The argument that is used for fetching the list of connections.
	 */
	private static final String GET_CONNECTIONS_CMD = "getconnections";

	/**
	 * The argument that is used for fetching the list of playlists.
	 */
	private static final String GET_PLAYLISTS_CMD = "getplaylists";

	/**
	 * The argument that is used for fetching the list of tracked fields.
	 */
	private static final String GET_TRACKED_FIELDS_CMD = "gettrackedfields";

	/**
	 * The XML element name for the tracked field element.
	 */
	private static final String FIELD = "Field";

	/**
	 * A cache storing a list of test drive 7 connections (null when the list has not yet been loaded).
	 */
	private static List<TestDrive7Connection> connectionCache;

	/**
	 * A cache of a list of playlists, one list of playlists per connection.
	 */
	private static Map<TestDrive7Connection, List<TestDrive7Playlist>> playlistCache = new HashMap<TestDrive7Connection, List<TestDrive7Playlist>>();

	/**
	 * A cache of a list of tracked fields, one list of tracked fields per playlist.
	 */
	private static Map<TestDrive7Playlist, List<String>> trackedFieldCache = new HashMap<TestDrive7Playlist, List<String>>();

	/**
	 * Creates a new integration within the specified project.
	 * 
	 * @param project the project in which this instance is created.
	 */
	public TestDrive7Integration(Project project) {
		super(project);
	}

	@Override
	public boolean appendActions(GUIInteractionActionDefinition integrationDefinition, Node<Action> root, CompileContext context) {
		root.addNode(new TestDrive7Action(integrationDefinition, getProject()));
		return true;
	}

	@Override
	public void saveActionState(Config node, GUIInteractionActionProperties properties) {
		properties.saveState(node);
	}

	@Override
	public void restoreActionState(Config node, GUIInteractionActionProperties properties) {
		properties.restoreState(node);
	}

	@Override
	public String generateTechnicalDescription(GUIInteractionActionProperties properties) {
		// This cast requires properties created by createProperties(). Any other type throws
		// ClassCastException.
		TestDrive7ActionProperties props = (TestDrive7ActionProperties) properties;
		TestDrive7Playlist playlist = props.getPlaylist();
		// A playlist without an id counts as unset, so a playlist that has only a name still gets
		// the placeholder text.
		if (playlist == null || playlist.getId() == null) {
			return "-NO PLAYLIST DEFINED-";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("Run playlist: ");
		sb.append(playlist.getName());

		// Both maps are HashMaps, so field order in the text can vary. A full description might be
		// "Run playlist: P with a(1), b(2), store results in c(tagC)".
		Map<String, String> inputFields = getInputFields(props);
		Iterator<Map.Entry<String, String>> it = inputFields.entrySet().iterator();
		if (it.hasNext()) {
			sb.append(" with");
		}
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			sb.append(" " + entry.getKey());
			sb.append("(");
			sb.append(entry.getValue());
			sb.append(")");
			if (it.hasNext()) {
				sb.append(", ");
			}
		}

		// The ", store results in" part is added even when there are no input fields, e.g. "Run
		// playlist: P, store results in c(tagC)".
		Map<String, String> outputFields = getOutputFields(props);
		it = outputFields.entrySet().iterator();
		if (it.hasNext()) {
			sb.append(", store results in");
		}
		while (it.hasNext()) {
			Map.Entry<String, String> entry = it.next();
			sb.append(" " + entry.getKey());
			sb.append("(");
			sb.append(entry.getValue());
			sb.append(")");
			if (it.hasNext()) {
				sb.append(", ");
			}
		}

		return sb.toString();
	}

	private Map<String, String> getInputFields(TestDrive7ActionProperties properties) {
		Map<String, String> trackedFields = new HashMap<String, String>();

		MessageFieldNode inMsg = properties.getInRoot();
		List<MessageFieldNode> fields = inMsg.getChildren();
		for (MessageFieldNode messageFieldNode : fields) {
			String fieldValue = messageFieldNode.getExpression();

			if (fieldValue != null) {
				// get the first line of the expression only
				fieldValue = fieldValue.split("\\r?\\n")[0];
			}

			trackedFields.put(messageFieldNode.getName(), fieldValue);
		}

		return trackedFields;
	}

	private Map<String, String> getOutputFields(TestDrive7ActionProperties properties) {
		Map<String, String> trackedFields = new HashMap<String, String>();

		MessageFieldNode outMsg = properties.getOutRoot();
		List<MessageFieldNode> fields = outMsg.getChildren();
		for (MessageFieldNode messageFieldNode : fields) {
			// 2 selects the store actions of the field
			FieldActionGroup storeActionGroup = messageFieldNode.getFieldActionGroup().getActionsOfType(2);

			// Fields that have no store actions are left out of the output map.
			if (storeActionGroup == null) {
				continue;
			}

			// Only the first store action of a field is used. A field is only listed if that
			// action is a StoreAction.
			FieldAction storeAction = storeActionGroup.get(0);
			if (storeAction != null && storeAction instanceof StoreAction) {
				StoreAction sa = (StoreAction) storeAction;
				String tagName = sa.getTagName();
				trackedFields.put(messageFieldNode.getName(), tagName);
			}
		}

		return trackedFields;
	}

	@Override
	public TestDrive7ActionProperties createProperties() {
		return new TestDrive7ActionProperties(this);
	}

	@Override
	public boolean isAvailable() {
		// Any failure, including a Throwable from reading the property or checking the file,
		// reports the integration as unavailable instead of propagating.
		try {
			String path = System.getProperty("greenhat.testdrive7.path");
			if (path == null) {
				return false;
			}

			File file = new File(path);
			return file.exists();
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public AbstractGUIIntegrationEditor getIntegrationEditor(GUIInteractionActionDefinition integration, GUIInteractionActionProperties entity, TagFrameProvider tagFrameProvider) {
		return new TestDrive7IntegrationEditor(getProject(), integration, entity, tagFrameProvider);
	}

	@Override
	public AbstractGUIIntegration createIntegration(Project project) {
		return new TestDrive7Integration(project);
	}

	@Override
	public String getIntegrationType() {
		return INTEGRATION_TYPE;
	}

	@Override
	public String getDisplayName() {
		return "TestDrive v7";
	}

	public List<TestDrive7Playlist> getPlaylistsFor(TestDrive7Connection connection) {
		// The lock is held while the external process runs, so concurrent first requests wait and
		// do not launch it twice. refreshPlaylistsFor takes the same lock again, which is allowed
		// because Java monitors are reentrant.
		synchronized (playlistCache) {
			if (!playlistCache.containsKey(connection)) {
				refreshPlaylistsFor(connection);
			}
		}
		// A copy is returned so callers cannot modify the cached list.
		return new ArrayList<TestDrive7Playlist>(playlistCache.get(connection));
	}

	public void refreshPlaylistsFor(TestDrive7Connection connection) {
		// The external process runs before the lock is taken, so an explicit refresh does not
		// block readers of the cache while it runs.
		List<TestDrive7Playlist> playlists = requestPlaylistsFor(connection);
		synchronized (playlistCache) {
			// The lock order is playlistCache, then trackedFieldCache. Any code that needs both
			// locks must take them in this order.
			playlistCache.put(connection, playlists);

			synchronized (trackedFieldCache) {
				// Tracked fields cached for the refreshed playlists are discarded so they are
				// fetched again on next use. Playlists the connection no longer returns keep their
				// entries.
				for (TestDrive7Playlist testDrive7Playlist : playlists) {
					trackedFieldCache.remove(testDrive7Playlist);
				}
			}
		}
	}

	/**
	 * Creates an XML builder whose parser does not resolve external entities or DTDs.
	 */
	private static Builder createBuilder() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return new Builder(reader);
	}

	/**
	 * Requests the current playlists for the given connection from TestDrive 7, and returns them.
	 * 
	 * @param connection the connection to lookup.
	 * @return a list of {@link TestDrive7Playlist}. Never <code>null</code>.
	 */
	private List<TestDrive7Playlist> requestPlaylistsFor(TestDrive7Connection connection) {
		List<TestDrive7Playlist> playlists = new ArrayList<TestDrive7Playlist>();
		try {
			// Generate output file path
			File outputFile = File.createTempFile("GHTDV7PLAY", ".xml");
			outputFile.deleteOnExit();

			// Generate log file path
			File logFile = File.createTempFile("GHTDV7PLAY", ".log");
			logFile.deleteOnExit();

			// Generate executable path
			String testDrive7Path = System.getProperty("greenhat.testdrive7.path");
			if (testDrive7Path == null) {
				throw new Exception("The Original Software v7 path is not configured in the Library Manager.");
			}

			testDrive7Path = testDrive7Path.trim();
			// The path is trimmed first, so a configured "C:\TD7 " becomes "C:\TD7\" plus the exe
			// name on Windows.
			String executable = String.format("%s%c%s", testDrive7Path, File.separatorChar, GH_ORIGINAL_TEST_DRIVE_EXE);
			List<String> command = new ArrayList<String>();
			command.add(executable);
			command.add(GET_PLAYLISTS_CMD);
			// Argument order is: command, connection id, output file, log option. Each list entry
			// reaches the process as one argument, so paths containing spaces need no quoting.
			command.add(connection.getId());
			command.add(outputFile.getAbsolutePath());

			// Pass the log file path
			command.add("/logFile:" + logFile.getAbsolutePath());

			// Create the process
			ProcessBuilder pb = new ProcessBuilder(command);

			// Run the process and await completion
			Process process = pb.start();
			// The output file is read only after the process exits. The exit code is not examined,
			// so a missing or malformed output surfaces as an exception when the document is
			// built.
			process.waitFor();

			// Load the document
			Document doc = null;
			Builder builder = createBuilder();
			doc = builder.build(outputFile);

			Element playlistsElement = doc.getRootElement();
			Elements playlistElements = playlistsElement.getChildElements(PLAYLIST);
			
			// XOM returns null for an absent attribute. Playlists are still added with a null id
			// or name.
			for(int i = 0; i < playlistElements.size(); i++) {
				Element playlistElement = playlistElements.get(i);
				String playlistId = playlistElement.getAttributeValue(ID);
				String playlistName = playlistElement.getAttributeValue(NAME);
				playlists.add(new TestDrive7Playlist(playlistId, playlistName));
			}

			return playlists;
		} catch (Exception exception) {
			// On any failure the trace is printed and the list parsed so far is returned, often
			// empty. Callers always get a list, never an exception.
			exception.printStackTrace();
		}

		return playlists;
	}

	/**
	 * Requests the current list of connections from TestDrive 7, and stores them in an internal cache, accessible by {@link #getConnections()}.
	 * 
	 * @see #getConnections()
	 */
	public void refreshConnections() {
		synchronized (TestDrive7Integration.class) {
			// The class lock guards the static connection cache. Because the process runs under
			// this lock, concurrent refreshes run one after another.
			connectionCache = requestConnections();
		}
	}

	/**
	 * Retrieves a list of {@link TestDrive7Connection} that are available by running the TestDrive v7 executable.
	 * 
	 * @return a list of connections. Never <code>null</code>.
	 */
	private List<TestDrive7Connection> requestConnections() {
		List<TestDrive7Connection> connections = new ArrayList<TestDrive7Connection>();
		try {
			// Generate output file path
			File outputFile = File.createTempFile("GHTDV7CONN", ".xml");

			// Generate log file path
			File logFile = File.createTempFile("GHTDV7CONN", ".log");

			// Generate executable path
			String testDrive7Path = System.getProperty("greenhat.testdrive7.path");
			if (testDrive7Path == null) {
				throw new Exception("The Original Software v7 path is not configured in the Library Manager.");
			}

			testDrive7Path = testDrive7Path.trim();
			String executable = String.format("%s%c%s", testDrive7Path, File.separatorChar, GH_ORIGINAL_TEST_DRIVE_EXE);
			List<String> command = new ArrayList<String>();
			command.add(executable);
			command.add(GET_CONNECTIONS_CMD);
			// Unlike the other two requests, no connection or playlist id is passed. The output
			// file directly follows the command.
			command.add(outputFile.getAbsolutePath());

			// Pass the log file path
			command.add("/logFile:" + logFile.getAbsolutePath());

			// Create the process
			ProcessBuilder pb = new ProcessBuilder(command);

			// Run the process 
			Process process = pb.start();
			// ... and await completion
			process.waitFor();

			// Load the document
			Document doc = null;

			Builder builder = createBuilder();
			doc = builder.build(outputFile);
			
			Element connectionsElement = doc.getRootElement();
			Elements connectionElements = connectionsElement.getChildElements(CONNECTION);

			for (int i = 0; i < connectionElements.size(); i++) {
				Element connectionElement = connectionElements.get(i);

				String connectionId = connectionElement.getAttributeValue(ID);
				String connectionName = connectionElement.getAttributeValue(NAME);
				String connectionDsn = connectionElement.getAttributeValue(DSN);
				
				// Missing attributes become null values in the connection.
				connections.add(new TestDrive7Connection(connectionId, connectionName, connectionDsn));
			}
			
			return connections;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return connections;
	}

	/**
	 * Return a list of {@link TestDrive7Connection} fetched from the TestDrive v7 executable. However, if the connections
	 * have not been loaded yet, we call refresh first.
	 * 
	 * @return a list of test drive 7 connections. Never <code>null</code>. 
	 */
	public List<TestDrive7Connection> getConnections() {
		synchronized (TestDrive7Integration.class) {
			// A null cache means the connections have never been loaded. An empty list counts as
			// loaded, so an empty result is not requested again until refreshConnections is
			// called.
			if (connectionCache == null) {
				// Calling back into the same class lock is allowed because monitors are reentrant.
				refreshConnections();
			}
		}

		// A copy is returned so callers cannot change the shared cache.
		return new ArrayList<TestDrive7Connection>(connectionCache);
	}

	public List<String> getTrackedFieldsFor(TestDrive7Connection connection, TestDrive7Playlist playlist) {
		synchronized (trackedFieldCache) {
			// Cache entries are keyed by playlist alone. The connection is only used to build the
			// request.
			if (!trackedFieldCache.containsKey(playlist)) {
				refreshTrackedFieldsFor(connection, playlist);
			}
		}

		// A copy of the cached list is returned.
		return new ArrayList<String>(trackedFieldCache.get(playlist));
	}

	public void refreshTrackedFieldsFor(TestDrive7Connection connection, TestDrive7Playlist playlist) {
		// The external process runs before the lock is taken. A refresh replaces any cached entry
		// for this playlist.
		List<String> trackedFields = requestTrackedFieldsFor(connection, playlist);
		synchronized (trackedFieldCache) {
			trackedFieldCache.put(playlist, trackedFields);
		}
	}

	private List<String> requestTrackedFieldsFor(TestDrive7Connection connection, TestDrive7Playlist playlist) {
		List<String> trackedFields = new ArrayList<String>();
		try {
			// Generate output file path
			File outputFile = File.createTempFile("GHTDV7TRKF", ".xml");

			// Generate log file path
			File logFile = File.createTempFile("GHTDV7TRKF", ".log");

			// Generate executable path
			String testDrive7Path = System.getProperty("greenhat.testdrive7.path");
			if (testDrive7Path == null) {
				throw new Exception("The Original Software v7 path is not configured in the Library Manager.");
			}

			testDrive7Path = testDrive7Path.trim();
			String executable = String.format("%s%c%s", testDrive7Path, File.separatorChar, GH_ORIGINAL_TEST_DRIVE_EXE);
			List<String> command = new ArrayList<String>();
			command.add(executable);
			command.add(GET_TRACKED_FIELDS_CMD);
			// Argument order is: command, connection id, playlist id, output file, log option.
			command.add(connection.getId());
			command.add(playlist.getId());
			command.add(outputFile.getAbsolutePath());

			// Pass the log file path
			command.add("/logFile:" + logFile.getAbsolutePath());

			// Create the process
			ProcessBuilder pb = new ProcessBuilder(command);

			// Run the process 
			Process process = pb.start();
			// ... and await completion
			process.waitFor();

			// Load the document
			Document doc = null;

			Builder builder = createBuilder();
			doc = builder.build(outputFile);

			Element trackedFieldsElement = doc.getRootElement();
			Elements fieldElements = trackedFieldsElement.getChildElements(FIELD);

			for (int i = 0; i < fieldElements.size(); i++) {
				// Each Field element adds its name attribute to the list. An absent attribute adds
				// null.
				Element connectionElement = fieldElements.get(i);

				String connectionName = connectionElement.getAttributeValue(NAME);
				trackedFields.add(connectionName);
			}

			return trackedFields;
		} catch (Exception exception) {
			// On failure the fields parsed so far, possibly none, are returned and then cached by
			// refreshTrackedFieldsFor.
			exception.printStackTrace();
		}

		return trackedFields;
	}

}
