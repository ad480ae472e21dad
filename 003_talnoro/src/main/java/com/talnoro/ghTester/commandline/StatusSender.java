/*
 * Builds a snapshot of this engine instance and sends it through the agents client each time run
 * is called; run is synchronized, so overlapping calls are handled one after another. The snapshot
 * holds the instance name and UUID, one task per workspace job that has a task instance ID, and
 * metadata for process ID, logs directory, project directory and heap in use. The client, token
 * string, logs directory and project location are all captured once in the constructor, so later
 * changes to them are not reflected in sent statuses. Failures are logged through a five-minute
 * throttle under one of two suppression keys.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.greenhat.vie.comms1.agent.AgentFactory;
import com.greenhat.vie.comms1.agent.EngineInstanceStatus;
import com.greenhat.vie.comms1.agent.Task;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.greenhat.logging.jul.LoggingConfig;
import com.ibm.greenhat.logging.util.LoggingUtil;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.agents.AgentsClient;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.talnoro.ghTester.ant.vie.VieHttpException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class StatusSender implements Runnable{

	private static Logger logger=  LoggerFactory.getLogger(StatusSender.class.getName());

	private static final String PROCESS_ID_KEY = "processId";

	private static final String LOGS_DIRECTORY_CONFIG_KEY = "logsDirectory";

	private static final String PROJECT_DIRECTORY_CONFIG_KEY = "projectDirectory";

	private static final String MEMORY_USAGE_CONFIG_KEY = "memoryUsage";

	private static final String SENDER_ERROR_LOG_SUPPRESS_KEY = "StatusSender_comms";

	private static String SENDER_UNKNOWN_ERROR_LOG_SUPPRESS_KEY = "StatusSender_comms_unknown";

	private final AgentsClient client;

	private final String instanceName;

	private final String agentId;

	private final String securityTokenString;

	private final AgentFactory FACTORY = AgentFactory.eINSTANCE;

	private final WorkspaceModel workspaceModel;

	private final String instanceUUID;

	private final String logsDirectory;

	private final String projectDirectory;

	private final String pid;

	public StatusSender(String baseURL, String agentId, String instanceName, String instanceUUID,
			String pid, WorkspaceModel workspaceModel,
			ObjectCommunicatorImpl.SecurityToken securityToken) {
		this.instanceName = instanceName;
		this.instanceUUID = instanceUUID;
		this.pid = pid;
		this.client = RTCPClientManager.getInstance(baseURL).getAgentsClient();
		this.workspaceModel = workspaceModel;
		this.agentId = agentId;
		// The token is turned into its string value once here and reused for every send.
		this.securityTokenString = ObjectCommunicatorImpl.SecurityToken.getTokenValue(securityToken);
		this.logsDirectory = LoggingConfig.getLogsDirectory();
		this.projectDirectory = workspaceModel.getProjectLocation();
	}

	@Override
	public synchronized void run() {
		// The status is built inside the try, so a failure while building it reaches the
		// throttled error logging below and does not end the scheduled sends.
		try {
			EngineInstanceStatus status = createStatus();
			this.client.sendEngineStatus(agentId, status, securityTokenString);
			// Both keys are passed because earlier failures may have been throttled under either
			// one.
			boolean wasSuppressed =
					LoggingUtil.endSuppression(SENDER_ERROR_LOG_SUPPRESS_KEY, SENDER_UNKNOWN_ERROR_LOG_SUPPRESS_KEY);
			if(wasSuppressed) {
				logger.log(Level.INFO, "Communication with DevOps Test Control Panel has resumed");
			}
		} catch(IOException e) {
			outputCommsErrorMessage(e, "Unable to communicate with DevOps Test Control Panel: " + e.getMessage());
		} catch(VieHttpException | ReadException e) {
			outputCommsErrorMessage(e, "Invalid response received from DevOps Test Control Panel");
		} catch(URISyntaxException e) {
			outputCommsErrorMessage(e, "URI syntax error when sending status to DevOps Test Control Panel");
		} catch(Throwable t) {
			// Unexpected errors use their own suppression key, so a throttled IOException does not
			// hide an unrelated runtime error within the same five minutes, and the reverse.
			outputCommsErrorMessage(t, "Error sending engine status: " + t, SENDER_UNKNOWN_ERROR_LOG_SUPPRESS_KEY);
		}
	}

	/**
	 * Uses key {@value #SENDER_ERROR_LOG_SUPPRESS_KEY}
	 */
	private void outputCommsErrorMessage(Throwable t, String message) {
		outputCommsErrorMessage(t, message, null);
	}

	/**
	 * Uses key {@value #SENDER_ERROR_LOG_SUPPRESS_KEY} if key is <code>null</code>
	 */
	private void outputCommsErrorMessage(Throwable t, String message, String suppressionKey) {
		// The two-argument overload passes null to reach this default.
		if (suppressionKey == null) {
			suppressionKey = SENDER_ERROR_LOG_SUPPRESS_KEY;
		}
		// Five minutes is 300000 ms.
		boolean shouldLog = LoggingUtil.shouldLogSuppressableMessage(suppressionKey, TimeUnit.MINUTES.toMillis(5));
		if(shouldLog) {
			// With no throwable only the message is logged, without a stack trace.
			if(t == null) {
				logger.log(Level.ERROR, message);
			} else {
				logger.log(Level.ERROR, t, message); 
			}
			// Logged each time the throttle lets a message through, not only the first time.
			logger.log(Level.ERROR, "Further such exception messages will be suppressed for 5 minutes");
		}
	}

	private EngineInstanceStatus createStatus() {
		EngineInstanceStatus status = FACTORY.createEngineInstanceStatus();
		status.setName(instanceName);
		status.setUuid(instanceUUID);
		List<Task> tasks = creatTaskList();
		// Tasks are appended to the status's own task list.
		status.getTasks().addAll(tasks);
		status.getConfigurationMetadata().put(PROCESS_ID_KEY, pid);
		status.getConfigurationMetadata().put(LOGS_DIRECTORY_CONFIG_KEY, logsDirectory);
		status.getConfigurationMetadata().put(PROJECT_DIRECTORY_CONFIG_KEY, projectDirectory);
		Runtime runtime = Runtime.getRuntime();
		// Heap in use is the heap currently allocated minus its free part, in bytes; for example
		// 536870912 total and 209715200 free gives 327155712, sent as that decimal string.
		long consumedMemory =  runtime.totalMemory() -  runtime.freeMemory();
		status.getConfigurationMetadata().put(MEMORY_USAGE_CONFIG_KEY, String.valueOf(consumedMemory));
		return status;
	}

	/**
	 * Each job info fills a new Task and gets its execution ID from the workspace model. Tasks
	 * whose instance ID is null or empty are then dropped, so such jobs are never reported.
	 */
	private List<Task> creatTaskList() {
		return workspaceModel.getJobInfos()
				.map(info -> {
					Task task = FACTORY.createTask();
					info.apply(task);
					populateResultsLink(info.getJob(), task);
					return task;
				})
				.filter(t -> {
					String taskId = t.getTaskInstanceId();
					if(taskId == null || taskId.isEmpty()) {
						return false;
					}
					return true;
				})
				.collect(Collectors.toList());
	}

	private void populateResultsLink(ILaunch launch, Task task) { 
		// The execution ID is looked up by the job's launch, and whatever the model returns is
		// set, null included.
		task.setExecutionId(workspaceModel.getExecutionId(launch));
	}

}
