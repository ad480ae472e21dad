/*
 * Coordinates a distributed performance test from the master side: it opens a project on each
 * remote agent, prepares and starts tasks on those agents, and takes the agents' HTTP POST
 * callbacks (completion, heartbeats, messages, flush acknowledgements). initialiseSlaveAPIs must
 * run first, because prepareTask looks agents up in the map that it fills. prepareTask then hands
 * out task ids and records each in the task map, and executeTask, cancelTask and disposeTask work
 * from that map. Incoming callbacks are routed by processPOSTRequest using this instance's unique
 * master id in the URL path. Each running task has a 60-second heartbeat watchdog on a shared
 * scheduler, and heartbeats restart it.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.httpserver.ContainerServices;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.api.APIConstants;
import com.talnoro.ghTester.performance.api.APIStatus;
import com.talnoro.ghTester.performance.api.SlaveAPIFactory;
import com.talnoro.ghTester.performance.api.SlaveAPIFactoryException;
import com.talnoro.ghTester.performance.api.http.SlaveAPI;
import com.talnoro.ghTester.performance.stats.AgentDBStats;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.ErroredResultsWriter;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.run.ExecutionUtils;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.lang.Provider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.RequestUtils;
import com.talnoro.webserver.URLUtils;
import com.palominolabs.http.url.UrlBuilder;
import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.CharacterCodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MasterController implements POSTProcessor {

	/**
	 * Shared across instances so that two controllers created in the same millisecond still get
	 * different master ids.
	 */
	private static final AtomicInteger s_nextMasterId = new AtomicInteger(0);
	/**
	 * The millisecond clock's digits followed by the counter's digits; for example, a clock of
	 * 5000 and a counter of 3 give "50003". This id is the first path segment that
	 * processPOSTRequest matches.
	 */
	private final String m_masterId = System.currentTimeMillis() + Integer.toString(s_nextMasterId.getAndIncrement());

	private final Console m_console;

	/**
	 * Bookkeeping for one prepared task: the agent API it runs on, the job to notify, and the data
	 * used to label heartbeat statistics, plus the task's heartbeat watchdog.
	 */
	public final class TaskIdMapEntry {
		private final int m_taskId;
		private final SlaveAPI m_api;
		private final ControlledJob m_test;
		private final String m_agentURL;
		/**
		 * Runs only if no heartbeat resets the timer within 60 seconds. It logs the silent agent
		 * and tells the job that the task's agent has exited.
		 */
		private final Runnable m_heartbeatTimerTask = new Runnable() {
			public void run() {
				m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(
						GHMessages.MasterController_noStatusMessage,
						m_agentURL)));

				m_test.slaveExited(m_taskId);
			}
		};
		private ScheduledFuture<?> m_heartbeatTimer;
		private final long m_parentTaskId;
		private final String m_sequenceName;

		public TaskIdMapEntry(long parentTaskId, String sequenceName, int taskId,
		                      SlaveAPI api, ControlledJob test, String agentURL) {
			m_parentTaskId = parentTaskId;
			m_sequenceName = sequenceName;
			m_taskId = taskId;
			m_api = api;
			m_test = test;
			m_agentURL = agentURL;
		}

		public long getParentTaskId() {
			return m_parentTaskId;
		}

		public String getSequenceName() {
			return m_sequenceName;
		}

		public SlaveAPI getAPI() {
			return m_api;
		}

		public ControlledJob getTest() {
			return m_test;
		}

		public String getAgentURL() {
			return m_agentURL;
		}

		/**
		 * Returns true only when this call armed the timer; if a timer is already pending it is
		 * left alone and false is returned.
		 */
		public boolean startHeartbeatTimer() {
			boolean ret = false;
			if (m_heartbeatTimer == null) {
				X_scheduleHeartbeatTimer();
				ret = true;
			}
			return ret;
		}

		/**
		 * Called on every heartbeat, so the 60-second window always counts from the latest
		 * heartbeat.
		 */
		public void rescheduleHeartbeatTimer() {
			cancelHeartbeatTimer();
			X_scheduleHeartbeatTimer();
		}

		public void cancelHeartbeatTimer() {
			if (m_heartbeatTimer != null) {
				// Passing false does not interrupt a timeout task that is already running; it only
				// stops a pending one.
				m_heartbeatTimer.cancel(false);
				m_heartbeatTimer = null;
			}
		}

		private void X_scheduleHeartbeatTimer() {
			m_heartbeatTimer = m_scheduler.schedule(m_heartbeatTimerTask, 60, TimeUnit.SECONDS);
		}
	}

	/**
	 * Open agent APIs keyed by agent URL. Initialiser threads write it concurrently, and
	 * prepareTask reads it.
	 */
	private final ConcurrentHashMap<String, SlaveAPI> m_openAPIs;
	/**
	 * Prepared tasks keyed by task id. It is read by HTTP callback threads and written by the
	 * preparing thread, so it must be concurrent.
	 */
	private final ConcurrentHashMap<Integer, TaskIdMapEntry> m_taskIdMap;
	private final AtomicInteger m_nextTaskId = new AtomicInteger(1);
	/**
	 * Runs the heartbeat timeout tasks for every entry; dispose shuts it down.
	 */
	private final ScheduledThreadPoolExecutor m_scheduler = new ScheduledThreadPoolExecutor(2);
	private final ContainerServices m_httpServices;
	private final String m_httpServerURL;
	private final SlaveAPIFactory m_slaveAPIFactory;
	/**
	 * Passed to every agent in prepareTask, so it should be set before tasks are prepared.
	 */
	private long m_performanceTestStartTimestamp;
	private final String m_overridingEnvironmentID;
	private final Provider<Project> m_project;
	private CountDownLatch m_iterationDataFlushLatch;

	public MasterController(Provider<Project> project, ContainerServices httpServices, 
			String overridingEnvironmentID, Console console, SecurityContext securityContext) throws GHException {
		// Derives the server URL from the configured HTTP port and bind host; see
		// X_getHttpServerURL.
		this(project, httpServices, overridingEnvironmentID, console, X_getHttpServerURL(), securityContext);
	}

	public MasterController(Provider<Project> project, ContainerServices httpServices,
			String overridingEnvironmentID, Console console, String httpServerURL, SecurityContext securityContext) throws GHException {
		m_project = project;
		m_httpServices = httpServices;
		m_overridingEnvironmentID = overridingEnvironmentID;
		m_httpServerURL = httpServerURL;
		m_console = console;

		if (m_httpServices == null) {
			throw new IllegalArgumentException(GHMessages.MasterController_noNullOrZeroLength);
		}
		m_openAPIs = new ConcurrentHashMap<String, SlaveAPI>();
		m_taskIdMap = new ConcurrentHashMap<Integer, TaskIdMapEntry>();
		// The factory is given this controller's master URL, so the agents it creates know where
		// to post callbacks.
		m_slaveAPIFactory = new SlaveAPIFactory(getMasterURL(), httpServices, securityContext);

		//Register to receive POST requests that are relevant to this master controller...
		httpServices.addPOSTProcessor(this);
	}

	/**
	 * Asks every open agent to close the project and logs any non-OK status, but never stops on
	 * one. It then unregisters the POST handler and disposes the factory. shutdownNow discards
	 * pending heartbeat timeouts, so no slaveExited calls happen after this.
	 */
	public void dispose() {
		for (SlaveAPI api : m_openAPIs.values()) {
			APIStatus status = api.closeProject();
			if (status != APIStatus.OK) {
				//Just log an error.
				String msg = GHMessages.MasterController_unknownErr;
				switch (status) {
				case NO_CONNECTION:
					msg = MessageFormat.format(GHMessages.MasterController_failedToConnectSlave,
							api, api.getLastConnectionException());
					break;
				case SLAVE_BUSY:
					msg = GHMessages.MasterController_agentBusy;
					break;
				case SLAVE_ERROR:
					msg = api.getLastError().toString();
					break;
				}
				m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(
						GHMessages.MasterController_errWhileColsingProject,
						api, msg)));
			}
		}

		m_httpServices.removePOSTProcessor(this);
        m_slaveAPIFactory.dispose();

		m_scheduler.shutdownNow();
	}

	/**
	 * Fails when the project has no database writer, or when it has a writer that carries an
	 * error. In both cases the user is prompted to cancel before the exception is thrown.
	 */
	public ResultsWriter getResultsWriter() throws GHException {
		ResultsWriter rw = getProject().getDatabaseResultWriter();
		if (rw == null) {
			GHException ex = new GHException(GHMessages.PerformanceTestExecutor_noProjectDB);
			ExecutionUtils.promptForCancel(this, ex);
			throw ex;
		}
		if (rw instanceof ErroredResultsWriter){
			ExecutionUtils.promptForCancel(this, ((ErroredResultsWriter)rw).getException());
			throw ((ErroredResultsWriter)rw).getException();
		}
		
		return rw;
	}

	public String getProjectResourceURL() {
		return m_httpServerURL;
	}

	public String getMasterURL() {
		// The server URL already ends with a slash, so the result looks like
		// "<server>/<masterId>/". processPOSTRequest's path split relies on that shape.
		return m_httpServerURL + m_masterId + "/";
	}

	public Project getProject() {
		return m_project.get();
	}

	public void setPerformanceTestStartTimestamp(long performanceTestStartTimestamp) {
		m_performanceTestStartTimestamp = performanceTestStartTimestamp;
	}
	
	public long getPerformanceTestStartTimestamp() {
		return m_performanceTestStartTimestamp;
	}
	
	/**
	 * Throws if the id was never prepared or has been disposed. Otherwise it arms the watchdog
	 * before sending the execute request, then maps each non-OK agent status to its own exception
	 * message.
	 */
	public void executeTask(int taskId) throws MasterControllerException {

		TaskIdMapEntry entry = m_taskIdMap.get(taskId);
		if (entry != null) {
			// Leaves an already running timer untouched, so repeated execute calls do not stack
			// timers.
			entry.startHeartbeatTimer();

			SlaveAPI api = entry.getAPI();

			APIStatus status = api.executeTask(taskId);
			if (status != APIStatus.OK) {
				if (status == APIStatus.NO_CONNECTION) {
					throw new MasterControllerException(MessageFormat.format(
							GHMessages.MasterController_couldNotConnectTo,
							api));
				} else if (status == APIStatus.SLAVE_BUSY) {
					throw new MasterControllerException(MessageFormat.format(GHMessages.MasterController_agentBust, api));
				} else if (status == APIStatus.SLAVE_ERROR) {
					throw new MasterControllerException(MessageFormat.format(GHMessages.MasterController_returnedErr, api, api.getLastError().toString()));
				} else {
					throw new MasterControllerException(MessageFormat.format(
							GHMessages.MasterController_failedToExecuteTaskAPI,
							status));
				}
			}
		} else {
			throw new MasterControllerException(MessageFormat.format(
					GHMessages.MasterController_failedToExecuteTask, 
					taskId));
		}
	}

	/**
	 * After removal, later heartbeats for this id get a 404 and completion posts are ignored.
	 */
	public void disposeTask(int taskId) {
		TaskIdMapEntry entry = m_taskIdMap.remove(taskId);
		if (entry != null) {
			entry.cancelHeartbeatTimer();
		}
	}

	/**
	 * Returns true only when the agent reports OK. An unknown id returns false silently, while a
	 * failed cancel is logged before returning false.
	 */
	public boolean cancelTask(int taskId) {
		TaskIdMapEntry entry = m_taskIdMap.get(taskId);
		if (entry != null) {
			SlaveAPI api = entry.getAPI();

			APIStatus retCode = api.cancelTask(taskId);

			String msg = GHMessages.MasterController_unknownErr;
			switch (retCode) {
			case OK:
				return true;
			case NO_CONNECTION:
				msg = MessageFormat.format(GHMessages.MasterController_failedToConnectSlave, api, api.getLastConnectionException());
				break;
			case SLAVE_BUSY:
				msg = GHMessages.MasterController_agentAlreadyInUse;
				break;
			case SLAVE_ERROR:
				msg = entry.getAPI().getLastError().toString();
				break;
			}
			GHTester.console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.MasterController_errCancelling, api, msg)));
		}

		return false;
	}

	//Prepare one of the sequences...
	public int prepareTask(ControlledJob test, long parentTestId, SlaveAgentDefinition sad, String resourceID, 
			String distributedTestName, int target, 
			int period, int taskPhase, boolean isFinalPhase, int taskDuration) throws MasterControllerException {

		// The agent must have been opened successfully by initialiseSlaveAPIs under exactly this
		// URL.
		SlaveAPI api = m_openAPIs.get(sad.getURL());
		if (api == null) {
			throw new MasterControllerException(MessageFormat.format(
					GHMessages.MasterController_couldNotOpenApi,
					sad.getURL()));
		}

		// Ids start at 1 and increase; once the counter wraps they become negative, and
		// X_doHeartbeatAck then acknowledges their heartbeats without a lookup.
		int taskId = m_nextTaskId.getAndIncrement();
		//Zero is never handed out as a task id.
		if (taskId == 0) {
			taskId = m_nextTaskId.getAndIncrement();
		}

		// The test start timestamp goes to every agent, so their timings share a reference point.
		APIStatus status = api.prepareTask(resourceID, distributedTestName, parentTestId, 
				taskId, target, period, taskPhase, isFinalPhase, taskDuration, getPerformanceTestStartTimestamp());
		if (status != APIStatus.OK) {
			if (status == APIStatus.NO_CONNECTION) {
				throw new MasterControllerException(MessageFormat.format(GHMessages.MasterController_couldNotConnectTo, sad.getURL()));
			} else if (status == APIStatus.SLAVE_BUSY) {
				throw new MasterControllerException(MessageFormat.format(
						GHMessages.MasterController_agentIsBusy,
						sad.getURL()));
			} else if (status == APIStatus.SLAVE_ERROR) {
				throw new MasterControllerException(api.getLastError().toString());
			} else {
				throw new MasterControllerException(MessageFormat.format(
						GHMessages.MasterController_failedToPrepareTask,
						status));
			}
		}

		// Registered only after the agent accepted the task, so a failed prepare leaves no entry
		// and no timer.
		m_taskIdMap.put(taskId, new TaskIdMapEntry(parentTestId, X_getSequenceName(resourceID, distributedTestName), taskId, api, test, sad.getURL()));

		return taskId;
	}

	private String X_getSequenceName(String resourceID, String distributedTestName){
		// For example, an application-model display path "A/B" and test name "Load" give the
		// sequence name "A/B/Load", which labels agent statistics.
		return ApplicationModelPathUtils.getDisplayPathForID(resourceID, getProject().getApplicationModel()) + "/" + distributedTestName;
	}

	/**
	 * Keeps the first definition for each URL and preserves order. For example, [A, B, A'] where
	 * A' shares A's URL becomes [A, B].
	 */
	private List<SlaveAgentDefinition> X_normaliseSADList(List<SlaveAgentDefinition> slaves) {
		Set<String> usedURLs = new HashSet<String>();
		List<SlaveAgentDefinition> ret = new ArrayList<SlaveAgentDefinition>();
		for (SlaveAgentDefinition sad : slaves) {
			if (!usedURLs.contains(sad.getURL())) {
				ret.add(sad);
				usedURLs.add(sad.getURL());
			}
		}
		return ret;
	}

	//Initialise the slave APIs.
	public boolean initialiseSlaveAPIs(List<SlaveAgentDefinition> slaves) {
		//Normalise the SAD list. If we have any duplicates then we will shoot ourselves in the foot...
		List<SlaveAgentDefinition> normalisedList = X_normaliseSADList(slaves);

		// One count per unique agent. Each initialiser counts down in a finally block, so await
		// returns even when an agent fails. An empty list gives a zero count, so the method
		// returns true at once.
		CountDownLatch latch = new CountDownLatch(normalisedList.size());
		List<APIInitialiser> initialisers = new ArrayList<APIInitialiser>(normalisedList.size());
		for (SlaveAgentDefinition sad : normalisedList) {
			APIInitialiser initiaiser = new APIInitialiser(sad.getURL(), latch);
			initialisers.add(initiaiser);
			initiaiser.start();
		}

		try {
			// If interrupted, the check below sees only the flags set so far, so agents still
			// initialising count as failures.
			latch.await();
		} catch (InterruptedException e) {
			//Restore interrupt.
			Thread.currentThread().interrupt();
		}

		//Now we can check them.
		for (APIInitialiser initialiser : initialisers) {
            // One failed agent makes the whole call false, although the agents that did succeed
            // stay in m_openAPIs.
            if (!initialiser.isApiIntialised()) {
                return false;
            }
		}

		return true;
	}

	private class APIInitialiser extends Thread {
		/**
		 * Volatile because it is written on this thread and read by the thread waiting on the
		 * latch.
		 */
		private volatile boolean m_apiInitialised = false;
		private final String m_slaveURL;
		private final CountDownLatch m_latch;

		APIInitialiser(String slaveURL, CountDownLatch latch) {
			m_slaveURL = slaveURL;
			m_latch = latch;
			setName("APIInitialiser ({0}" + super.getName() + ")");
		}

		public boolean isApiIntialised() {
			return m_apiInitialised;
		}

		/**
		 * Turns a non-OK status into the text logged with it. Statuses without a case keep the
		 * generic unknown-error text.
		 */
		private String X_getAPIStatusMessage(APIStatus status, SlaveAPI api) {
			String msg = GHMessages.MasterController_unknownErr;
			switch (status) {
			case NO_CONNECTION:
				msg = MessageFormat.format(GHMessages.MasterController_failedToConnectSlave, api, api.getLastConnectionException());
				break;
			case SLAVE_BUSY:
				msg = GHMessages.MasterController_agentBusy;
				break;
			case SLAVE_ERROR:
				msg = api.getLastError().toString();
				break;
			}
			return msg;
		}

		@Override
        public void run() {
			try {
				SlaveAPI api = m_slaveAPIFactory.create(m_slaveURL);

				if (api != null) {
					m_console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.MasterController_createdAPI, m_slaveURL, api)));

					APIStatus status = api.openProject(getProject(), getProjectResourceURL(), getMasterURL());

					if (status == APIStatus.OK) {
						// A caller-supplied environment id takes precedence over the project's
						// current environment.
						String envID = null;
						if (m_overridingEnvironmentID != null) {
							envID = m_overridingEnvironmentID;
						} else {
							envID = getProject().getEnvironmentRegistry().getEnvironmentID();
						}
						status = api.setEnvironmentID(envID);

						// Runs before the environment status is checked, so resources are pushed
						// even when setting the environment failed.
						X_pushResources(api);

						if (status == APIStatus.OK) {
							m_apiInitialised = true;
							m_openAPIs.put(m_slaveURL, api);
						} else {
							String msg = X_getAPIStatusMessage(status, api);
							m_console.writeln(
									ConsoleEventFactory.error(MessageFormat.format(GHMessages.MasterController_couldNotSetEnv,
											m_slaveURL, status, msg)));
						}
					} else {
						//Write out a warning...
						String msg = X_getAPIStatusMessage(status, api);
						m_console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.MasterController_couldNotOpenProj,
								m_slaveURL, status, msg)));
					}
				} else {
					m_console.writeln(
							ConsoleEventFactory.error(
									MessageFormat.format(GHMessages.MasterController_failedToCreateAPI,
											m_slaveURL)));
				}

			} catch (SlaveAPIFactoryException ex) {
				//Write out a warning...
				m_console.writeln(
						ConsoleEventFactory.error(ex.getMessage()));
			} finally {
				m_latch.countDown();
			}
		}

		/**
		 * Sends the ids of every identity store plus each schema source marked for pushing during
		 * performance tests. No call is made when both are empty.
		 */
		private void X_pushResources(SlaveAPI api) {
			AuthenticationManager am = AuthenticationManager.getInstance();

			List<String> idList = new ArrayList<String>();
			Iterator<String> ids = am.getIdentityStoreIds();
			while(ids.hasNext()) {
				idList.add(ids.next());
			}

			for (SchemaSource ss : m_project.get().getSchemaProvider().getSources()) {
				if (ss.pushOnPerformanceTest()) {
					idList.add(ss.getID());
				}
			}

			if (idList.size() > 0){
				api.pushResources(idList.toArray(new String[idList.size()]));
			}
		}
	}

	public Set<String> getInitialisedSlaveURLs() {
		// A read-only live view; it reflects agents added later, and callers cannot change it.
		return Collections.unmodifiableSet(m_openAPIs.keySet());
	}

	public void enableIterationDataCaching() {
		for (SlaveAPI api : m_openAPIs.values()) {
			api.startCachingIterationData();
		}
	}
	
	/**
	 * The latch counts every open agent. An agent whose flush request is not OK is counted down
	 * immediately; the others count down when the agent posts the flush-complete callback. For
	 * example, with 3 agents and 1 failed request, this waits for 2 callbacks. Both flush kinds
	 * share the latch field, so flushes must not overlap.
	 */
	private void X_flushCachedData(APIConstants.CachedDataType type) throws InterruptedException {
		m_iterationDataFlushLatch = new CountDownLatch(m_openAPIs.size());
		for (SlaveAPI api : m_openAPIs.values()) {
			if(api.flushCachedData(type) != APIStatus.OK) {
				m_iterationDataFlushLatch.countDown();
			}
		}

		m_iterationDataFlushLatch.await();
	}

	public void flushCachedIterationData() throws InterruptedException {
		X_flushCachedData(APIConstants.CachedDataType.ITERATION);
	}
	
	
	public void flushCachedLogMeasurementData() throws InterruptedException {
		X_flushCachedData(APIConstants.CachedDataType.LOG_MEASUREMENT);
	}

	@Override
    public boolean processPOSTRequest(Request request, byte[] body, Socket socket) throws IOException {
		// For example, "/<masterId>/taskComplete" splits into "", the master id and
		// "taskComplete", which is the minimum length of 3.
		String[]  req = request.getUri().split("/");
		if (req.length >= 3) {
			//We need to make sure this is the URL we want - the request is meant for this MC.
			if (req[1].equals(m_masterId)) {
				//This request is destined for us... Figure out what it wants.
				if (req[2].equals("taskComplete")) {
					X_taskComplete(request, body, socket);
					return true;
				} else if (req[2].equals("taskNotRun")) {
					X_taskNotRun(request, body, socket);
					return true;
				} else if (req[2].equals("taskHeartbeat")) {
					return X_doHeartbeat(request, body, socket);
				} else if (req[2].equals("taskMessage")) {
					X_taskMessage(request, body, socket);
					return true;
				} else if(req[2].equals(APIConstants.ITERATION_DATA_FLUSH_COMPLETE)) {
					X_iterationDataFlushComplete(request, body, socket);
					return true;
				}
			}
		}

		// Requests for other master ids or unknown actions return false, so other registered POST
		// processors can handle them.
		return false;
	}

	private void X_iterationDataFlushComplete(Request request, byte[] body, Socket socket) throws IOException {
		// Each acknowledgement releases one agent's share of the wait in X_flushCachedData.
		m_iterationDataFlushLatch.countDown();
		Reply rep = new Reply(200, "");
		rep.send(socket);
	}

	private boolean X_doHeartbeat(Request request, byte[] body,
			Socket socket) throws IOException {

		// The body is form-encoded and decoded with the charset from the request's content type.
		Map<String, String> parameters = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));

		TaskIdMapEntry entry = X_doHeartbeatAck(socket, parameters);

		if(entry != null) {
			doHeartbeatConsole(entry, parameters);
			// Statistics are recorded only when the agent reported a sample duration.
			if(parameters.get("sampleDuration") != null) {
				doHeartbeatStats(entry, parameters);
			}
		}
		
		// Always claims the request, even when X_doHeartbeatAck answered 404 for an unknown id.
		return true;
	}

	/**
	 * Replies to the agent before returning, and returns the entry only when further processing
	 * should happen.
	 */
	private TaskIdMapEntry X_doHeartbeatAck(Socket socket, Map<String, String> parameters) throws IOException {
		int taskId = Integer.parseInt(URLUtils.unescapeURL(parameters.get("taskId")));

		Reply rep = new Reply();

		//Negative task ids DO NOT require a heartbeat.
		if (taskId < 0) {
			rep.setResponseCode(200);
			rep.send(socket);
			return null;
		} else {
			TaskIdMapEntry entry = m_taskIdMap.get(taskId);
			if (entry != null) {
				rep.setResponseCode(200);
				// Restarts the 60-second window so the timeout task does not fire for an agent
				// that is alive.
				entry.rescheduleHeartbeatTimer();
				rep.send(socket);
				return entry;
			} else {
				//Unknown task id.
				rep.setResponseCode(404);
				rep.send(socket);
				return null;
			}
		}
	}

	protected void doHeartbeatConsole(TaskIdMapEntry entry, Map<String, String> parameters) {
		// Null means the heartbeat carried no "passed" count, and nothing is logged.
		String heartbeatMsg = createHeartbeatMessage(entry, parameters);

		if (heartbeatMsg != null) {
			m_console.writeln(ConsoleEventFactory.info(heartbeatMsg));
		}
	}

	protected void doHeartbeatStats(TaskIdMapEntry entry, Map<String, String> parameters) {
		// The agent's own timestamp is used, not the master's clock, and the entry supplies the
		// agent, parent task and sequence labels.
		Long timestamp = Long.parseLong(URLUtils.unescapeURL(parameters.get("timestamp")));
		AgentDBStats stats = AgentDBStats.createStats(
				timestamp,
				entry.getAgentURL(),
				entry.getParentTaskId(),
				entry.getSequenceName(),
				parameters);
		try {
			getProject().getDatabaseResultWriter().addAgentStats(stats);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a task message. This is any message that isn't a heartbeat, or
	 * a task complete message and is part of the core communication from
	 * a task to the master controller.
	 */
	private void X_taskMessage(Request request, byte[] body, Socket socket) throws IOException {
		Map<String, String> parameters = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));

		int level = Integer.parseInt(URLUtils.unescapeURL(parameters.get("messageLevel")));
		String message = URLUtils.unescapeURL(parameters.get("message"));

		// The reply goes out before logging, so the agent is not kept waiting on console output.
		Reply rep = new Reply(200, "");
		rep.send(socket);

		// The numeric level is mapped to a console event type, so agents control the severity
		// shown.
		m_console.writeln(ConsoleEventFactory.newInstance(ConsoleEventType.fromInt(level), message));
	}

	private void X_taskComplete(Request request, byte[] body, Socket socket) throws IOException {
		Map<String, String> parameters = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));

		int taskId = Integer.parseInt(URLUtils.unescapeURL(parameters.get("taskId")));

        // Starts as 404 and becomes 200 only for a known task id.
        Reply rep = new Reply();
        rep.setResponseCode(404);

		TaskIdMapEntry entry = m_taskIdMap.get(taskId);
		if (entry != null) {
			rep.setResponseCode(200);
			// Cancelling first stops a late timeout from reporting the finished task as exited.
			// The entry itself stays until disposeTask removes it.
			entry.cancelHeartbeatTimer();
			entry.getTest().taskCompleted(taskId);
		}

		rep.send(socket.getOutputStream());
	}

	private void X_taskNotRun(Request request, byte[] body, Socket socket) throws IOException {
		Map<String, String> parameters = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));

		int taskId = Integer.parseInt(URLUtils.unescapeURL(parameters.get("taskId")));

		// Only logged and acknowledged with 200; the task map and timers are unchanged.
		m_console.writeln(ConsoleEventFactory.info(GHMessages.MasterController_taskNotRun + taskId));

        Reply rep = new Reply();
        rep.setResponseCode(200);
        rep.send(socket.getOutputStream());
	}

	protected String createHeartbeatMessage(TaskIdMapEntry entry, Map<String, String> parameters) {
		// The raw value is tested before unescaping, so a heartbeat without a pass count yields
		// null.
		String transPassed = parameters.get("passed");
		if(transPassed == null) {
			return null;
		}

		String passed = URLUtils.unescapeURL(transPassed);
		String timedout = URLUtils.unescapeURL(parameters.get("timedout"));
		String failed = URLUtils.unescapeURL(parameters.get("failed"));
		String pendingDbWrites = URLUtils.unescapeURL(parameters.get("pendingDbWrites"));
		StringBuilder sb = new StringBuilder();

		// Heartbeats that carry a sample duration use the longer format, which also reports the
		// number of sequences started.
		if(parameters.get("sampleDuration") != null) {
			sb.append(MessageFormat.format(GHMessages.MasterController_startedPassedTimeOut,
					entry.getAgentURL(),
					URLUtils.unescapeURL(parameters.get("seqStarted")),
					passed,
					timedout,
					failed,
					pendingDbWrites));
		} else {
			sb.append(MessageFormat.format(GHMessages.MasterController_passedTimedOut,
					entry.getAgentURL(),
					passed,
					timedout,
					failed,
					pendingDbWrites));
		}

		return sb.toString();
	}

	private static String X_getHttpServerURL() throws GHException {
		// A port of zero or less leaves the host empty, and the URL is built with an empty host.
		int port = GHTester.getHttpServerPort();
		String host= "";
		if(port > 0){
			// A non-blank bind setting is IDN-encoded and used as the host; otherwise the local
			// host name is used.
			String strHttpBind = System.getProperty("greenhat.net.httpbind");
			try {
				if(strHttpBind != null && ! strHttpBind.trim().equals("")){
					host = IDNUtils.encodeHost(strHttpBind);
				}else{
					host = InetAddress.getLocalHost().getHostName();
				}
			} catch(UnknownHostException ex) {
				throw new GHException(
						MessageFormat.format(
								GHMessages.MasterController_couldNotGenerate,
								ex.getMessage()));
			}
		}
		
		try {
			// The trailing slash is forced so that getMasterURL can append the master id directly.
			return UrlBuilder.forHost("http", host, port).forceTrailingSlash().toUrlString();
		} catch (CharacterCodingException ex) {
			throw new GHException(MessageFormat.format(GHMessages.MasterController_couldNotGenerate, ex.getMessage()));
		}
	}
}
