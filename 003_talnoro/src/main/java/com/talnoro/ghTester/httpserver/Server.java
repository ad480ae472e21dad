/*
 * Runs the embedded HTTP server for the workspace: it creates a connection object for each socket,
 * handles GET requests itself and passes POSTs on to processors the container registers. A GET
 * without a query string serves a file from the current project, refusing paths that resolve
 * outside the project root. A GET with a query string is read as a command, taken from the last
 * path segment, with parameters, and routed to the matching reply class. Probe configurations and
 * POST processors are stored here and read by the request handlers.
 */
package com.talnoro.ghTester.httpserver;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.webserver.ClientConnection;
import com.talnoro.webserver.ClientConnectionFactory;
import com.talnoro.webserver.DefaultClientConnection;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.SimpleHttpServer;
import com.talnoro.webserver.URLResourceReply;
import com.talnoro.webserver.URLUtils;
import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;

public class Server implements ClientConnectionFactory, ContainerServices {
	/**
	 * Probe id to configuration; read by the "ProbeConfig" command using the "execution_id"
	 * parameter.
	 */
	private final Map<String, Config> m_probeConfigs = new HashMap<String, Config>();

	private final SimpleHttpServer m_server;
	private final ProjectWorkspace m_workspace;
	/**
	 * Set by start and cleared by stop; it gates addPOSTProcessor and is reported by isAvailable.
	 */
	private boolean m_serverRunning = false;

	/**
	 * Each connection gets this same collection, so processors added or removed later are seen by
	 * open connections too; the concurrent queue allows that while they iterate.
	 */
	private final Collection<POSTProcessor> m_postProcessors = new ConcurrentLinkedQueue<POSTProcessor>();

	public static final String CONSOLE_OUTPUT = "ConsoleOutput";
	public static final String TASK_LIST = "TaskList";
	public static final String JAR_LIST = "JarList";
	public static final String APP_MODEL_LOOKUP = "ApplicationModelResource";

	public Server(final String bindaddress, final int port, final ProjectWorkspace projectWorkspace) throws URISyntaxException, IOException {

		// Console capture starts at construction, so output written before start is already
		// buffered.
		ConsoleOutputReply.initialise();

		m_workspace = projectWorkspace;
		m_server = new SimpleHttpServer(bindaddress, port, this);
	}

	public int start() throws IOException {
		final int port = m_server.start();
		m_serverRunning = true;
		return port;
	}

	public void stop() {
		// Console capture is released before the listener socket stops.
		ConsoleOutputReply.dispose();

		m_server.stop();
		m_serverRunning = false;
	}

	@Override
	public ClientConnection createConnection(final Socket socket) {
		return new GHTesterHTTPClientConnection(socket, m_postProcessors);
	}

	/**
	 *
	 * @see com.talnoro.ghTester.httpserver.ContainerServices#addPOSTProcessor(com.talnoro.webserver.POSTProcessor)
	 */
	@Override
	public boolean addPOSTProcessor(final POSTProcessor postProcessor) {
		// Processors are refused while the server is not running, as the interface contract
		// states.
		if (!m_serverRunning) {
			return false;
		}
		m_postProcessors.add(postProcessor);
		return true;
	}

	/**
	 *
	 * @see com.talnoro.ghTester.httpserver.ContainerServices#removePOSTProcessor(com.talnoro.webserver.POSTProcessor)
	 */
	@Override
	public boolean removePOSTProcessor(final POSTProcessor postProcessor) {
		return m_postProcessors.remove(postProcessor);
	}

	@Override
	public void addProbeConfig(final String id, final Config config) {
		m_probeConfigs.put(id, config);
	}

	@Override
	public void removeProbeConfig(final String id) {
		m_probeConfigs.remove(id);
	}

	/**
	 * Routes GET handling into the enclosing server so handlers can reach the workspace and probe
	 * configurations.
	 */
	class GHTesterHTTPClientConnection extends DefaultClientConnection {
		public GHTesterHTTPClientConnection(final Socket socket, final Iterable<POSTProcessor> postProcessors) {
			super(socket, postProcessors);
		}

		@Override
		public void doGET(final Request request) throws IOException {
			handleGet(request, getSocket());
		}
	}

	private void handleGet(final Request request, final Socket socket) throws IOException {
		final OutputStream os = socket.getOutputStream();

		final String req = request.getUri();
		if (req.indexOf('?') == -1) {
			// assume a file request. Need to see whether it is in the project.

			try {
				String path = request.getUri();
				// The URI path is percent-decoded before it is used as a project-relative resource
				// path.
				path = URLDecoder.decode(path, "UTF-8");
				final IProject root = getProject().getRoot();
				IResource resource = root.findMember(path);
				// findMember only returns resources the workspace already knows; getFile plus a
				// zero-depth refresh picks up a file that exists on disk but is not yet known. Any
				// failure there leaves null and gives a 404.
				if (resource == null) {
					try {
						resource = root.getFile(path);
						resource.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
					} catch (final Throwable e) {
						resource = null;
					}
				}
				if (resource == null) {
					final Reply rep = new Reply();
					rep.setResponseCode(404);
					rep.send(os);
				} else if (!isAncestor(resource, root)) {
					final Reply rep = new Reply();
					rep.setResponseCode(403);
					rep.send(os);
				} else {
					final Reply reply = URLResourceReply.create(resource.getLocationURI().toURL());
					reply.send(os);
				}
			} catch (final MalformedURLException e) {
				final Reply rep = new Reply();
				rep.setResponseCode(400);
				rep.send(os);
			}
		} else {
			// Example: "/x/SchemaDef?name=a" gives end 12, the last slash before it at 2, so start
			// is 3, the command is "SchemaDef" and "name=a" is parsed as parameters.
			final int end = req.lastIndexOf('?');

			int start = req.lastIndexOf('/', end);
			// With no slash before the '?', the command starts at index 0.
			if (start < 0) {
				start = 0;
			} else {
				start++;
			}

			final String command = req.substring(start, end);

			final Map<String, String> params = URLUtils.parseURLParameters(req.substring(end + 1));
			if (command.equals(CONSOLE_OUTPUT)) {
				final Reply rep = new ConsoleOutputReply();
				rep.send(os);

				// Clearing happens after sending, so the requester still sees the output being
				// cleared.
				if (params.containsKey("clear")) {
					ConsoleOutputReply.clear();
				}
			} else if (command.equals(TASK_LIST)) {
				// Only launches whose job data marks a test task job are listed, each reduced to
				// its test task.
				final Reply rep = new TaskListReply(m_workspace.getJobModel().getJobs().map(ILaunch::getData).filter(JobData::isTestTaskJob).map(JobData::getTestTask).collect(Collectors.toList()));
				rep.send(os);
			} else if (command.equals("SchemaDef")) {
				final Reply rep = new SchemaDefReply(getProject().getSchemaProvider(), params);
				rep.send(os);
			} else if (command.equals("ProbeConfig")) {
				// A missing or unknown execution id looks up null and so yields a 404 from
				// ConfigReply.
				final Reply rep = new ConfigReply(m_probeConfigs.get(params.get("execution_id")));
				rep.send(os);
			} else if (command.equals(JAR_LIST)) {
				final Reply rep = new JarListReply(getProject());
				rep.send(os);
			} else if (command.equals(APP_MODEL_LOOKUP)) {
				// The id parameter is URL-decoded again before lookup.
				final String id = URLDecoder.decode(params.get("id"), "UTF-8");
				Reply rep = null;
				try {
					rep = ResourceReplyFactory.create(getApplicationModel(), id);
				} catch (final RuntimeException e) {
					Logger.getLogger(Server.class.getName()).log(Level.WARNING, null, e);
				}
				if (rep == null) {
					rep = new Reply();
					rep.setResponseCode(404);
				}
				rep.send(os);
			}
		}
	}

	private IApplicationModel getApplicationModel() {
		return getProject().getApplicationModel();
	}

	private Project getProject() {
		return m_workspace.getProject();
	}

	/**
	 * Climbs parent links from the child; reaching null without meeting the ancestor means it lies
	 * outside.
	 */
	private boolean isAncestor(IResource child, final IResource ancestor) {
		while (child != null) {
			if (child.equals(ancestor)) {
				return true;
			}

			child = child.getParent();
		}

		return false;
	}

	@Override
	public boolean isAvailable() {
		return m_serverRunning;
	}

}
