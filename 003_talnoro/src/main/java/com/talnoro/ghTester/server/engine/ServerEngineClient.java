/*
 * Runs API stubs for an agent connection and manages their routing rules on an automation server.
 * Agent messages go through a command registry to handlers that call runResource, stopExecution
 * and updateResource, and each of these queues its work on one single-thread executor. A run
 * starts a workspace task for the stub. Rules the stub asks for are collected per execution id,
 * created on the server over HTTP with protobuf bodies, heartbeated every 30 seconds and polled
 * every 5 seconds until the server reports them synchronized or deleted. Concurrent maps keyed by
 * execution id and rule id hold the shared state, removeRefs clears it, and initialize must run
 * first because it sets the model and server client.
 */
package com.talnoro.ghTester.server.engine;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.commandline.CmdLineRunTests;
import com.talnoro.ghTester.commandline.PatternRunTarget;
import com.talnoro.ghTester.commandline.RunTarget;
import com.talnoro.ghTester.commandline.RunTargetEnvironmentDecorator;
import com.talnoro.ghTester.commandline.remoteworkspace.JobInfo;
import com.talnoro.ghTester.commandline.remoteworkspace.StartTaskResult;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.CommandRegistry;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers.CloseWorkspaceHandler;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.server.MemoryUsageHelper;
import com.talnoro.ghTester.server.RoutingReadyListener;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.server.ServerRule;
import com.talnoro.ghTester.server.StubMetricsSender;
import com.talnoro.passthrough.PassThroughBehaviour;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;
import com.greenhat.agent.processes.OSProcessIDFinder;
import com.greenhat.comms.api.Message;
import com.greenhat.comms.api.MessageProcessingException;
import com.greenhat.comms.api.MessageReceiver;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.EngineDetails;
import com.greenhat.comms.catalog.EngineMemoryUsage;
import com.greenhat.comms.catalog.EngineRunResource;
import com.greenhat.comms.catalog.EngineRunResourceResponse;
import com.greenhat.comms.catalog.EngineStopExecutionResponse;
import com.greenhat.comms.catalog.EngineStopExecutions;
import com.greenhat.comms.catalog.EngineUpdateResource;
import com.greenhat.comms.catalog.ResponseCode;
import com.greenhat.comms.catalog.beans.EngineResponseCode;
import com.greenhat.comms.catalog.beans.PassThroughConfig;
import com.greenhat.comms.catalog.beans.Property;
import com.greenhat.comms.catalog.beans.ResponseTimeConfig;
import com.greenhat.comms.tcp.SocketClient;
import com.greenhat.vie.comms.apiagent.ApiAgent;
import com.greenhat.vie.comms.proxy.Proxy;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.ibm.greenhat.logging.jul.LoggingConfig;
import com.ibm.greenhat.logging.util.LoggingUtil;
import com.ibm.rational.rit.rtcpclient.rules.RulesClient;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

public class ServerEngineClient implements MessageReceiver {

	/**
	 * Content types sent in Accept and Content-Type headers: JSON only for the rule status list,
	 * protobuf for all rule create, heartbeat and JDBC calls.
	 */
	private static final String CT_JSON = "application/json";
	private static final String CT_PROTOBUF = "application/x-protobuf";

	/**
	 * Keys for LoggingUtil: on failure each is checked with shouldLogSuppressableMessage over a
	 * five-minute window, and a later success passes it to endSuppression.
	 */
	private static final String CREATE_RULES_TOKEN_LOG_SUPPRESSSION_KEY = "ServerEngineClient_createRules_token";
	private static final String DELETE_RULES_TOKEN_LOG_SUPPRESSSION_KEY = "ServerEngineClient_deleteRules_token";
	private static final String DELETE_RULE_CHECKER_LOG_SUPPRESSSION_KEY = "DeletedRuleChecker_consumeRules";
	private static final String GET_JDBC_RULES_TOKEN_LOG_SUPPRESSSION_KEY = "ServerEngineClient_getJdbcRules_token";
	private static final String GET_RULES_LOG_SUPPRESSSION_KEY = "ServerEngineClient_getRules";
	private static final String GET_RULES_TOKEN_LOG_SUPPRESSSION_KEY = "ServerEngineClient_getRules_token";
	private static final String HEARTBEAT_CREATE_RULES_LOG_SUPPRESSSION_KEY = "ServerEngineClient_heartbeat_createRules";
	private static final String HEARTBEAT_LOG_SUPPRESSSION_KEY = "ServerEngineClient_heartbeat";
	private static final String HEARTBEAT_TOKEN_LOG_SUPPRESSSION_KEY = "ServerEngineClient_heartbeat_token";
	private static final String MEMORY_USAGE_LOG_SUPPRESSSION_KEY = "ServerEngineClient_memoryUsage";

	private static final Logger LOGGER = Logger.getLogger(ServerEngineClient.class.getName());

	/**
	 * Set only by a successful initialize and read through getInitializedInstance; both accessors
	 * are static synchronized.
	 */
	private static ServerEngineClient theInstance;

	/**
	 * Assigned through setAgentComms. The memory usage task and commandRegistry.execute use it, so
	 * it must be set before connectionStarted or messageReceived.
	 */
	private SocketClient agentComms;
	private final CommandRegistry commandRegistry = new CommandRegistry();
	private final CreatedRuleChecker createdRuleChecker;
	private final DeletedRuleChecker deletedRuleChecker;
	/**
	 * Becomes true only after EngineDetails is sent without error, so a failed send is retried on
	 * the next run request.
	 */
	private volatile boolean detailsSent = false;

	/**
	 * Server rule ids that are created but not yet reported synchronized or in error. While any
	 * entry exists, CreatedRuleChecker keeps rule polling alive.
	 */
	private final Map<String, List<String>> executionIdToPendingRuleIds = new ConcurrentHashMap<>();
	/**
	 * Every rule registered for an execution, with or without a server id yet. heartbeatRules
	 * sends the ids found here, and findRule looks rules up here.
	 */
	private final Map<String, List<Rule>> executionIdToRules = new ConcurrentHashMap<>();
	/**
	 * Holds one handler per running execution. The handler combines the "rules applied" and "job
	 * initialised" signals into a single RUNNING status update.
	 */
	private final Map<String, RunningStateHandler> executionIdToRunningStateHandler = new ConcurrentHashMap<>();
	/**
	 * Workspace task id for each execution that started successfully. Stop and update requests
	 * resolve their task here, so a missing entry means the execution cannot be reached.
	 */
	private final Map<String, Integer> executionIdToTaskId = new ConcurrentHashMap<>();
	/**
	 * A single thread runs all run, stop and update requests one at a time, in the order they were
	 * queued.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Read and written only inside the synchronized startHeatbeatingRules. The heartbeat's future
	 * is not kept, so once started it is not cancelled from this class.
	 */
	private boolean heartbeating = false;
	/**
	 * Set after any failed heartbeat, so the first heartbeat that succeeds afterwards logs a
	 * single "resumed" message and clears it.
	 */
	private volatile boolean heartbeatCommsError = false;
	private final ObjectMapper mapper;
	private WorkspaceModel model;
	/**
	 * Reverse index from server rule id to execution id, used by findRule and by the pending-id
	 * bookkeeping in CreatedRuleChecker.
	 */
	private final Map<String, String> ruleIdToExecutionId = new ConcurrentHashMap<>();
	/**
	 * Null whenever polling is not scheduled. It is read and written only while rulePollingLock is
	 * held.
	 */
	private ScheduledFuture<?> rulePollingFuture;
	private volatile ScheduledFuture<?> memoryUsageFuture;
	private final Object rulePollingLock = new Object();
	private final CmdLineRunTests runTests;
	/**
	 * Two threads are shared by the memory usage report, the rule heartbeat and the rule polling
	 * tasks.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
	private AutomationServerHttpsClient serverClient = null;
	/**
	 * Maps a (resource id, environment name) pair to the execution that claimed it. putIfAbsent
	 * here rejects a second run of the same stub in the same environment, and stubReady and
	 * ruleRequired use it to turn stub callbacks into execution ids.
	 */
	private final Map<PairValue<String, String>, String> stubAndEnvToExecutionId = new ConcurrentHashMap<>();
	private final boolean sysOutDebug;

	public ServerEngineClient(CmdLineRunTests runTests) {
		// Only the exact string "true" turns on debug mode, and outputDebug then prints to
		// standard output instead of logging at FINEST.
		sysOutDebug = "true".equals(System.getProperty("serverengine.debug"));
		createdRuleChecker = new CreatedRuleChecker();
		deletedRuleChecker = new DeletedRuleChecker();
		this.runTests = runTests;
		this.mapper = new ObjectMapper();
		// Unknown JSON fields are ignored so extra server fields do not break ServerRule parsing,
		// and JavaTimeModule lets java.time fields deserialize.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.registerModule(new JavaTimeModule());
	}

	/**
	 * Forwards to the execution's RunningStateHandler. If removeRefs has already dropped the
	 * handler, the signal is only logged.
	 */
	private void allRulesApplied(String executionId) {
		RunningStateHandler handler = executionIdToRunningStateHandler.get(executionId);
		if (handler == null) {
			LOGGER.severe(new StringBuilder("No running state handler found for execution ").append(executionId).toString());
			return;
		}
		handler.allRulesApplied();
	}

	/**
	 * cancel(false) stops future memory reports but lets a report already being sent finish.
	 */
	public void connectionEnded(boolean expected) {
		runTests.connectionEnded(expected);
		if (memoryUsageFuture != null)
			memoryUsageFuture.cancel(false);
	}

	public void connectionStarted() {
		runTests.connectionStarted();
		// The first report is sent after one minute, and each later one five minutes after the
		// previous one finishes. A successful send ends the suppression of send-failure logging.
		memoryUsageFuture = scheduler.scheduleWithFixedDelay(() -> {
			try {
				agentComms.sendMessage(new EngineMemoryUsage(MemoryUsageHelper.getInstance().getMaxMemory(),
						MemoryUsageHelper.getInstance().getAverageConsumption()));
				LoggingUtil.endSuppression(MEMORY_USAGE_LOG_SUPPRESSSION_KEY);
			} catch (IOException | MessageProcessingException e) {
				if (LoggingUtil.shouldLogSuppressableMessage(MEMORY_USAGE_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))
					LOGGER.severe(new StringBuilder("Exception sending engine memory usage to agent: ").append(e).toString());
			}
		}, 1, 5, TimeUnit.MINUTES);
	}

	/**
	 * Called from stubReady. It batches all of the execution's collected rules into one create
	 * request and matches the returned ids to rules by position. With no rules it marks the rules
	 * as applied at once, so only the job phase then decides when RUNNING is reported.
	 */
	private void createRequiredRulesOnServer(String executionId) {
		List<Rule> rules = executionIdToRules.get(executionId);
		if (rules == null) {
			outputDebug(new StringBuilder("No rules required for ").append(executionId).toString());
			allRulesApplied(executionId);
			return;
		}
		// Heartbeating starts before the rules exist, but heartbeatRules skips rules whose id is
		// still null.
		startHeatbeatingRules();
		ApiAgent.CreateRules.Builder builder = ApiAgent.CreateRules.newBuilder();
		builder.setEngineId(runTests.getEngineId());
		for (Rule rule : rules) {
			builder.addRules(rule.toStubRule());
		}
		try {
			outputDebug(new StringBuilder("Creating ").append(rules.size()).append(" rules for ").append(executionId).toString());
			ApiAgent.CreateRulesResponse createRulesResponse = createRulesOnServer(builder.build());
			List<String> serverRuleIds = createRulesResponse.getRuleIdsList();
			// On a count mismatch, ids cannot be matched to rules. Every listener is told of the
			// failure and nothing becomes pending, so allRulesApplied is not reached this way.
			if (serverRuleIds.size() != rules.size()) {
				for (Rule rule : rules) {
					handleRuleCreationFailure(rule,
							MessageFormat.format("Error creating rules. Server response contained {0} rule ids, expected {1}",
									serverRuleIds.size(), rules.size()));
				}
				return;
			}
			List<String> pending = new CopyOnWriteArrayList<>();
			// Example: rules [a, b] and response ids ["r1", "r2"] give a the id r1 and b the id
			// r2, and both ids become pending for the execution.
			for (int i = 0; i < rules.size(); i++) {
				Rule rule = rules.get(i);
				String serverRuleId = serverRuleIds.get(i);
				// setId also writes the id into the rule's request activity, so a later
				// toStubRule, for example a re-creation after a heartbeat, carries the server's
				// id.
				rule.setId(serverRuleId);
				ruleIdToExecutionId.put(serverRuleId, rule.executionId);
				pending.add(serverRuleId);
			}
			executionIdToPendingRuleIds.put(executionId, pending);
			startPollingRules();
		} catch (MalformedURLException e) {
			LOGGER.severe(new StringBuilder("Exception building rule creation url: ").append(e).toString());
		} catch (Exception e) {
			for (Rule rule : rules) {
				handleRuleCreationFailure(rule, MessageFormat.format("An exception occurred creating rules on server: {0}", e));
			}
		}
	}

	/**
	 * Creates a single rule on the server straight away and reports through the callback, not
	 * through a RoutingReadyListener. Success is reported as soon as the server returns one id,
	 * before the rule is synchronized. The type parameter lets the callback throw the caller's own
	 * checked exception type.
	 */
	public <T extends Throwable> void createRule(Proxy.CommandRequest.Builder requestBuilder, String executionId,
			RulesClient.Callback<T> callback) throws T {
		if (executionId == null) {
			callback.onFailure(new Exception("Error creating rule. No execution id"));
			return;
		}

		// The rule is recorded before the server call, so heartbeats pick it up once it has an id.
		List<Rule> rules = executionIdToRules.computeIfAbsent(executionId, k -> new CopyOnWriteArrayList<>());
		Rule rule = new Rule(executionId, requestBuilder, null);
		rules.add(rule);
		startHeatbeatingRules();
		ApiAgent.CreateRules.Builder builder = ApiAgent.CreateRules.newBuilder();
		builder.setEngineId(runTests.getEngineId());
		builder.addRules(rule.toStubRule());
		ApiAgent.CreateRulesResponse createRulesResponse;
		try {
			createRulesResponse = createRulesOnServer(builder.build());
		} catch (IOException e) {
			callback.onFailure(e);
			return;
		}
		List<String> serverRuleIds = createRulesResponse.getRuleIdsList();
		// Anything other than exactly one id, including zero, is a failure, and no pending id is
		// recorded.
		if (serverRuleIds.size() != 1) {
			callback.onFailure(new Exception(
					MessageFormat.format("Error creating rule. Server response contained {0} rule ids, expected {1}",
							serverRuleIds.size(), 1)));
			return;
		}
		List<String> pending = new CopyOnWriteArrayList<>();
		String serverRuleId = serverRuleIds.get(0);
		rule.setId(serverRuleId);
		ruleIdToExecutionId.put(serverRuleId, rule.executionId);
		pending.add(serverRuleId);
		// put replaces the execution's pending list, so ids still pending from an earlier call for
		// the same execution are no longer tracked there.
		executionIdToPendingRuleIds.put(executionId, pending);
		startPollingRules();
		callback.onSuccess(Proxy.CommandResponse.newBuilder().setId(serverRuleId).setStatus("Rule created").build());
	}

	/**
	 * Fetches one command by id under the current project and parses the protobuf body. Any status
	 * of 400 or above is logged and thrown as IOException.
	 */
	public Proxy.CommandResponse getJdbcRule(String id) throws IOException {
		Request.Builder request = new Request.Builder()
				.url(serverClient
						.getBaseUri().resolve("rest/projects/" + ServerExecutionHelper.getInstance().getProjectId()
								+ "/virtualization/enginerulescommand/" + id)
						.toURL())
				.header("Accept", CT_PROTOBUF).get();
		try (Response response = serverClient.sendRequest(request.build(), false)) {
			int status = response.code();
			if (status >= 400) {
				LOGGER.severe(new StringBuilder("Error retrieving rule ").append(id).append(": ").append(status).toString());
				throw new IOException(new StringBuilder("Error retrieving rule ").append(id).append(" : ").append(status).toString());
			}
			return Proxy.CommandResponse.parseFrom(response.body().byteStream());
		}
	}

	/**
	 * Lists JDBC rules for the team space. As in the other calls, sendRequest gets the negation of
	 * shouldLogSuppressableMessage for this method's key as its second argument.
	 */
	public Proxy.RuleList getJdbcRules() throws IOException {
		Request.Builder request = new Request.Builder()
				.url(serverClient
						.getBaseUri().resolve("rest/spaces/" + ServerExecutionHelper.getInstance().getTeamSpaceId()
								+ "/virtualization/engineruleslist?proxyType=" + Proxy.ProxyType.JDBC)
						.toURL())
				.header("Accept", CT_PROTOBUF).get();
		try (Response response = serverClient.sendRequest(request.build(),
				!LoggingUtil.shouldLogSuppressableMessage(GET_JDBC_RULES_TOKEN_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))) {
			int status = response.code();
			if (status >= 400) {
				LOGGER.severe(new StringBuilder("Error retrieving rule: ").append(status).toString());
				throw new IOException(new StringBuilder("Error retrieving rule: ").append(status).toString());
			}
			Proxy.RuleList rl = Proxy.RuleList.parseFrom(response.body().byteStream());
			LoggingUtil.endSuppression(GET_JDBC_RULES_TOKEN_LOG_SUPPRESSSION_KEY);
			return rl;
		}
	}

	/**
	 * Local state is removed before the server is asked, so the rule is gone locally even if the
	 * DELETE fails. An error status throws DeleteRulesException inside the try, and the catch
	 * below wraps it again with a "Failed to delete rule" message.
	 */
	public void deleteRule(String executionId, String ruleId) throws DeleteRulesException {
		List<Rule> rules = executionIdToRules.get(executionId);
		if (rules != null) {
			Optional<Rule> rule = rules.stream().filter(r -> ruleId.equals(r.getId())).findFirst();
			if (rule.isPresent())
				rules.remove(rule.get());
			// An emptied list is removed so the execution no longer appears in executionIdToRules.
			if (rules.isEmpty())
				executionIdToRules.remove(executionId);
		}
		List<String> ids = executionIdToPendingRuleIds.get(executionId);
		if (ids != null) {
			ids.remove(ruleId);
			// Removing an emptied pending list lets CreatedRuleChecker.pollRequired become false
			// and polling stop.
			if (ids.isEmpty())
				executionIdToPendingRuleIds.remove(executionId);
		}
		ruleIdToExecutionId.remove(ruleId);

		Request.Builder request;
		try {
			request = new Request.Builder()
					.url(serverClient
							.getBaseUri().resolve("rest/projects/" + ServerExecutionHelper.getInstance().getProjectId()
									+ "/virtualization/enginerules?ruleId=" + ruleId)
							.toURL())
					.delete();
		} catch (MalformedURLException e) {
			LOGGER.severe(new StringBuilder("Exception occured deleting rule ").append(ruleId).append(" : ").append(e).toString());
			throw new DeleteRulesException(new StringBuilder("Failed to delete rule ").append(ruleId).append(" : ").append(e).toString());
		}
		outputDebug(new StringBuilder("Deleting rule ").append(ruleId).append(" for stub execution ").append(executionId).toString());
		try (Response response = serverClient.sendRequest(request.build(),
				!LoggingUtil.shouldLogSuppressableMessage(GET_RULES_TOKEN_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))) {
			int status = response.code();
			if (status >= 400) {
				LOGGER.severe(new StringBuilder("Error response deleting rule ").append(ruleId).append(" : ").append(status).toString());
				throw new DeleteRulesException(new StringBuilder("Error response deleting rule ").append(ruleId).append(" : ").append(status).toString());
			}
		} catch (Exception e) {
			LOGGER.severe(new StringBuilder("Exception occured deleting rule: ").append(e).toString());
			throw new DeleteRulesException(new StringBuilder("Failed to delete rule: ").append(e).toString());
		}
	}

	/**
	 * POSTs the protobuf CreateRules message. A status of 400 or above becomes an IOException
	 * carrying only the status, and any other response is parsed as CreateRulesResponse.
	 */
	private ApiAgent.CreateRulesResponse createRulesOnServer(ApiAgent.CreateRules createRules) throws IOException {
		Request.Builder request = new Request.Builder()
				.url(serverClient
						.getBaseUri().resolve("rest/projects/" + ServerExecutionHelper.getInstance().getProjectId()
								+ "/virtualization/enginerules")
						.toURL())
				.header("Content-Type", CT_PROTOBUF).header("Accept", CT_PROTOBUF)
				.post(RequestBody.create(createRules.toByteArray(), MediaType.get(CT_PROTOBUF)));
		try (Response response = serverClient.sendRequest(request.build(),
				!LoggingUtil.shouldLogSuppressableMessage(CREATE_RULES_TOKEN_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))) {
			int status = response.code();
			if (status >= 400) {
				throw new IOException(new StringBuilder("Error response ").append(status).toString());
			}
			ApiAgent.CreateRulesResponse cr = ApiAgent.CreateRulesResponse.parseFrom(response.body().byteStream());
			LoggingUtil.endSuppression(CREATE_RULES_TOKEN_LOG_SUPPRESSSION_KEY);
			return cr;
		}
	}

	/**
	 * Clears every local record for the execution and then asks the server to delete all its rules
	 * by execution id. The result is true only if a non-empty rule list was held locally, and
	 * doStopExecutions uses it to decide whether to wait for polling to confirm the deletion.
	 */
	private boolean deleteRules(String executionId) throws DeleteRulesException {
		List<Rule> removedRules = executionIdToRules.remove(executionId);
		boolean rulesKnownLocally = removedRules != null && !removedRules.isEmpty();
		executionIdToPendingRuleIds.remove(executionId);
		// removeIf on the values view removes the matching map entries, so every rule id of the
		// execution is dropped from the reverse index.
		ruleIdToExecutionId.values().removeIf(v -> executionId.equals(v));

		Request.Builder request;
		try {
			request = new Request.Builder()
					.url(serverClient
							.getBaseUri()
							.resolve("rest/projects/" + ServerExecutionHelper.getInstance().getProjectId()
									+ "/virtualization/enginerules?executionId=" + executionId)
							.toURL())
					.delete();
		} catch (MalformedURLException e) {
			LOGGER.severe(new StringBuilder("Exception occured deleting rules: ").append(e).toString());
			throw new DeleteRulesException(new StringBuilder("Failed to delete rules: ").append(e).toString());
		}
		outputDebug(new StringBuilder("Deleting rules for execution ").append(executionId).toString());
		try (Response response = serverClient.sendRequest(request.build(),
				!LoggingUtil.shouldLogSuppressableMessage(DELETE_RULES_TOKEN_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))) {
			int status = response.code();
			if (status >= 400) {
				LOGGER.severe(new StringBuilder("Error response deleting rules: ").append(status).toString());
				throw new DeleteRulesException(new StringBuilder("Error response deleting rules: ").append(status).toString());
			}
			LoggingUtil.endSuppression(DELETE_RULES_TOKEN_LOG_SUPPRESSSION_KEY);
		} catch (Exception e) {
			LOGGER.severe(new StringBuilder("Exception occured deleting rules: ").append(e).toString());
			throw new DeleteRulesException(new StringBuilder("Failed to delete rules: ").append(e).toString());
		}
		return rulesKnownLocally;
	}

	/**
	 * Runs on the executor thread. Only the "APISTUB" asset type is started, and other types are
	 * logged at debug level with no reply. Every path after the claim either records the task id
	 * and replies OK, or calls removeRefs and replies with an error.
	 */
	private void doRunResource(EngineRunResource message, MessageSender replySender) {
		String executionId = message.getExecutionId();
		if (!"APISTUB".equals(message.getAssetType())) {
			outputDebug(
					new StringBuilder("Non stub resource ").append(message.getResourceId()).append(" for execution ").append(executionId).toString());
			return;
		}
		// startTask receives this latch, and it is counted down only in the finally block, after
		// the reply has been sent or the failure has been handled.
		CountDownLatch startLatch = new CountDownLatch(1);
		try {
			// Claims the stub and environment pair atomically. A conflict goes to the catch below,
			// whose removeRefs clears only entries for this new execution id, so the earlier
			// execution keeps its claim.
			String existing = stubAndEnvToExecutionId.putIfAbsent(PairValue.of(message.getResourceId(), message.getEnvironmentName()),
					executionId);
			if (existing != null) {
				throw new Exception(new StringBuilder("Conflict encountered attempting to run execution. ").append(executionId)
						.append(" conflicts with ").append(existing).toString());
			}
			RunTarget target = new PatternRunTarget(message.getResourceId());
			// With a blank environment name the plain pattern target is used. Otherwise
			// ENV_NOT_FOUND_HANDLER turns a missing environment into an
			// EnvironmentNotFoundException whose message is the environment name.
			if (StringUtils.isNotBlank(message.getEnvironmentName()))
				target = new RunTargetEnvironmentDecorator(target, message.getEnvironmentName(), ENV_NOT_FOUND_HANDLER);
			outputDebug(new StringBuilder("Starting resource ").append(message.getResourceId()).append(" for execution ").append(executionId).toString());

			// Registered before startTask so that phase callbacks raised during start can find it.
			executionIdToRunningStateHandler.put(executionId, new RunningStateHandler(executionId));
			// The first runnable runs on a failure up to the INITIALISING phase and replies
			// LAUCNH_ERROR; the second runs on a later failure and replies ERROR. Both call
			// removeRefs before replying.
			StartTaskResult resp = model.startTask(target, getStubProperties(message),
					new StubPhaseListener(executionId,
							() -> {
								removeRefs(executionId);
								try {
									replySender.sendMessage(new EngineRunResourceResponse(message.getCorrelationId(), executionId,
											EngineResponseCode.LAUCNH_ERROR, GHMessages.ServerExecutionHelper_unknownErrorServerEngine));
								} catch (Exception e1) {
									LOGGER.severe(new StringBuilder("Exception sending run response to agent: ").append(e1).toString());
								}
							},
							() -> {
								removeRefs(executionId);
								try {
									replySender.sendMessage(new EngineRunResourceResponse(message.getCorrelationId(), executionId,
											EngineResponseCode.ERROR, GHMessages.ServerExecutionHelper_unknownErrorServerEngine));
								} catch (Exception e1) {
									LOGGER.severe(new StringBuilder("Exception sending run response to agent: ").append(e1).toString());
								}
							}),
					startLatch, null, Collections.emptyList(), getPassThroughProperties(message), null, JobInfo.defaultStatusReporter());
			// Only the first compilation error is sent back, with the library-manager hint in
			// front when the result flags a possible library configuration problem. With no errors
			// listed, the generic unknown-error text is used.
			if (resp.isCompilationFailed()) {
				String error = null;
				if (!resp.getCompilationErrors().isEmpty()) {
					StringBuilder sb = new StringBuilder();
					if (resp.isPotentialLibraryConfigurationProblem()) {
						sb.append(GHMessages.ServerEngineClient_potentialLibMgrIssue);
						sb.append(" ");
					}
					sb.append(resp.getCompilationErrors().get(0));
					error = sb.toString();
				} else {
					error = GHMessages.ServerExecutionHelper_unknownErrorServerEngine;
				}
				ServerExecutionHelper.getInstance().updateExecStatus(executionId, ResultStatus.LAUNCH_FAILED, error);
				removeRefs(executionId);
				try {
					replySender.sendMessage(
							new EngineRunResourceResponse(message.getCorrelationId(), executionId, EngineResponseCode.LAUCNH_ERROR, error));
				} catch (Exception e) {
					LOGGER.severe(new StringBuilder("Exception sending run response to agent: ").append(e).toString());
				}
			} else {
				// The task id is stored only after a successful start, which is what lets a later
				// stop or update find the task.
				executionIdToTaskId.put(executionId, resp.getTaskId());
				try {
					replySender
							.sendMessage(new EngineRunResourceResponse(message.getCorrelationId(), executionId, EngineResponseCode.OK, null));
				} catch (Exception e) {
					LOGGER.severe(new StringBuilder("Exception sending run response to agent: ").append(e).toString());
				}
			}
		} catch (Exception e) {
			// Exceptions with a null message, such as a bare NullPointerException, are described
			// by toString instead.
			String error = e.getMessage() != null ? e.getMessage() : e.toString();
			LOGGER.log(Level.SEVERE,
					new StringBuilder("An exception occured running stub ").append(executionId).append(": ").append(error).toString());
			ServerExecutionHelper.getInstance().updateExecStatus(executionId, ResultStatus.LAUNCH_FAILED, error);
			removeRefs(executionId);
			try {
				replySender.sendMessage(new EngineRunResourceResponse(message.getCorrelationId(), executionId, EngineResponseCode.ERROR, e.toString()));
			} catch (Exception e1) {
				LOGGER.severe(new StringBuilder("Exception sending run response to agent: ").append(e1).toString());
			}
		} finally {
			startLatch.countDown();
		}
	}

	/**
	 * Each execution id in the message is handled on its own and gets its own
	 * EngineStopExecutionResponse with the message's correlation id. A null id is answered with
	 * EXCEPTION and skipped.
	 */
	private void doStopExecutions(EngineStopExecutions message, MessageSender replySender) {
		for (String executionId : message.getExecutionIds()) {
			outputDebug(new StringBuilder("Stopping ").append(executionId).toString());
			if (executionId == null) {
				try {
					replySender.sendMessage(new EngineStopExecutionResponse(message.getCorrelationId(), executionId, ResponseCode.EXCEPTION,
							"Null execution id"));
				} catch (IOException | MessageProcessingException e) {
					LOGGER.severe(new StringBuilder("Exception sending stop response to agent: ").append(e).toString());
				}
				continue;
			}
			// Stops the task, sends the reply and then clears all references. This runs either at
			// once or later from DeletedRuleChecker once the server no longer lists rules for the
			// execution.
			Runnable doDelete = () -> {
				String error = null;
				ResponseCode responseCode = ResponseCode.OK;
				// No stored task id means the run never started or was already cleaned up, and the
				// reply is EXCEPTION with "Failed to resolve task id".
				Integer taskId = executionIdToTaskId.get(executionId);
				if (taskId != null) {
					try {
						WorkspaceModel.StopTaskResult result = model.stopTask(taskId, true);
						if (result == WorkspaceModel.StopTaskResult.NO_SUCH_TASK)
							responseCode = ResponseCode.NO_SUCH_TASK;
					} catch (Exception ex) {
						error = ex.getLocalizedMessage();
						responseCode = ResponseCode.EXCEPTION;
					}
				} else {
					responseCode = ResponseCode.EXCEPTION;
					error = "Failed to resolve task id";
				}
				try {
					replySender.sendMessage(new EngineStopExecutionResponse(message.getCorrelationId(), executionId, responseCode, error));
				} catch (IOException | MessageProcessingException e) {
					LOGGER.severe(new StringBuilder("Exception sending stop response to agent: ").append(e).toString());
				} finally {
					removeRefs(executionId);
				}
			};
			try {
				boolean databaseStub = false;
				Integer taskId = executionIdToTaskId.get(executionId);
				if (taskId != null) {
					IApplicationItem item = model.getApplicationItem(taskId);
					// The type string is compared exactly as written. For this type the stop does
					// not wait for server-side rule deletion.
					if (item != null && "datbase_stub_resource".equals(item.getType())) {
						databaseStub = true;
					}
				}
				// The short-circuit skips deleteRules entirely for database stubs, whose rules are
				// then deleted by removeRefs inside doDelete. For other stubs, deleteRules
				// returning true means rules were known locally, so the reply waits until polling
				// shows they are gone.
				boolean shouldPoll = !databaseStub && deleteRules(executionId);
				if (shouldPoll) {
					deletedRuleChecker.addDeletedExecution(executionId, doDelete);
					startPollingRules();
				} else
					doDelete.run();
			} catch (DeleteRulesException e) {
				String error = e.getMessage();
				ResponseCode responseCode = ResponseCode.EXCEPTION;
				Integer taskId = executionIdToTaskId.get(executionId);
				if (taskId != null) {
					try {
						WorkspaceModel.StopTaskResult result = model.stopTask(taskId, true);
						if (result == WorkspaceModel.StopTaskResult.NO_SUCH_TASK)
							responseCode = ResponseCode.NO_SUCH_TASK;
					} catch (Exception ex) {
						error = ex.getLocalizedMessage();
						responseCode = ResponseCode.EXCEPTION;
					}
				} else {
					responseCode = ResponseCode.EXCEPTION;
					error = "Failed to resolve task id";
				}
				try {
					replySender.sendMessage(new EngineStopExecutionResponse(message.getCorrelationId(), executionId, responseCode, error));
				} catch (IOException | MessageProcessingException e1) {
					LOGGER.severe(new StringBuilder("Exception sending stop response to agent: ").append(e1).toString());
				} finally {
					removeRefs(executionId);
				}
			}
		}
	}

	/**
	 * Builds the update map the same way as a run, so the execution id property is always
	 * included. An unknown execution is only logged.
	 */
	private void doUpdateResource(EngineUpdateResource message, MessageSender replySender) {
		String executionId = message.getExecutionId();
		Integer taskId = executionIdToTaskId.get(executionId);
		if (taskId != null) {
			Map<String, Object> updates = getStubProperties(message);
			outputDebug(new StringBuilder("Updating properties for execution ").append(executionId).toString());
			model.setProperties(taskId, updates);
		} else {
			LOGGER.severe(new StringBuilder("Cannot update exeuction ").append(executionId).append(" Related task not found").toString());
		}
	}

	/**
	 * Returns null if the rule id has no execution, the execution has no rule list, or no rule in
	 * the list currently has that id.
	 */
	private Rule findRule(String ruleId) {
		String executionId = ruleIdToExecutionId.get(ruleId);
		if (executionId == null)
			return null;

		List<Rule> rules = executionIdToRules.get(executionId);
		if (rules == null)
			return null;

		for (Rule rule : rules) {
			if (ruleId.equals(rule.getId()))
				return rule;
		}
		return null;
	}

	public static synchronized ServerEngineClient getInitializedInstance() {
		return theInstance;
	}

	/**
	 * Builds one PassThroughProperties per config, keyed by switch id, so a repeated switch id
	 * keeps the last config. An unknown behaviour name makes valueOf throw
	 * IllegalArgumentException, which reaches doRunResource's catch and is answered with ERROR.
	 */
	private Map<String, PassThroughProperties> getPassThroughProperties(EngineRunResource message) {
		Map<String, PassThroughProperties> passThroughProperties = new HashMap<>();
		List<PassThroughConfig> configs = message.getPassThroughConfigs();
		if (configs != null) {
			configs.stream().forEach(c -> {
				PassThroughProperties passThrough = new PassThroughProperties(c.getTransportType());
				passThrough.setBehaviour(PassThroughBehaviour.valueOf(c.getBehaviour()));
				List<Property> properties = c.getProperties();
				if (properties != null) {
					SimpleXMLConfig config = new SimpleXMLConfig();
					properties.stream().forEach(prop -> config.set(prop.getName(), prop.getValue()));
					passThrough.getBehaviourProperties(PassThroughBehaviour.valueOf(c.getBehaviour())).load(config);
				}
				passThroughProperties.put(c.getSwitchId(), passThrough);
			});
		}
		return passThroughProperties;
	}

	/**
	 * Has three outcomes. A bad URL or a 404 gives an empty list, meaning the server holds no
	 * rules. Any other status of 400 or above, or any exception, gives null, which pollRules
	 * treats as "skip this round".
	 */
	private List<ServerRule> getServerRules(String projectId, String runtimeId) {
		Request request;
		try {
			request = new Request.Builder()
					.url(serverClient
							.getBaseUri()
							.resolve(new StringBuilder("rest/projects/").append(projectId)
									.append("/virtualization/rules?stubsRuntimeId=").append(runtimeId).toString())
							.toURL())
					.header("Accept", CT_JSON).get().build();
		} catch (MalformedURLException e) {
			return new ArrayList<>();
		}
		try (Response response = serverClient.sendRequest(request,
				!LoggingUtil.shouldLogSuppressableMessage(GET_RULES_TOKEN_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))) {
			int status = response.code();
			// An empty result tells DeletedRuleChecker that every execution waiting for deletion
			// is finished.
			if (status == 404)
				return Collections.emptyList();

			if (status >= 400) {
				if (LoggingUtil.shouldLogSuppressableMessage(GET_RULES_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))
					LOGGER.log(Level.SEVERE, MessageFormat.format(GHMessages.RuntimeClient_errorResponseReceived, response.message()));
				return null;
			}
			List<ServerRule> rules = mapper.readValue(response.body().byteStream(),
					mapper.getTypeFactory().constructCollectionType(List.class, ServerRule.class));
			LoggingUtil.endSuppression(GET_RULES_TOKEN_LOG_SUPPRESSSION_KEY, GET_RULES_LOG_SUPPRESSSION_KEY);
			return rules;
		} catch (Exception e) {
			if (LoggingUtil.shouldLogSuppressableMessage(GET_RULES_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))
				LOGGER.log(Level.SEVERE, MessageFormat.format(GHMessages.RuntimeClient_errorCheckingRuleStatus, e), e);
			return null;
		}
	}

	private Map<String, Object> getStubProperties(EngineRunResource message) {
		return getStubProperties(message.getExecutionId(), message.getStubProperties(), message.getResponseTimeConfigs());
	}

	private Map<String, Object> getStubProperties(EngineUpdateResource message) {
		return getStubProperties(message.getExecutionId(), message.getStubProperties(), message.getResponseTimeConfigs());
	}

	/**
	 * Merges the flat stub properties with the response time properties. Example: a config with
	 * key "op1" and property "delay" yields "delay.op1", while key "*" yields just "delay". Later
	 * puts overwrite earlier ones, so response time values win over stub properties of the same
	 * name, and the execution id is written last.
	 */
	private Map<String, Object> getStubProperties(String executionId, List<Property> stubProperties,
			List<ResponseTimeConfig> responseTimeConfigs) {
		Map<String, Object> properties = new HashMap<>();
		if (stubProperties != null)
			stubProperties.stream().forEach(p -> properties.put(p.getName(), p.getValue()));

		if (responseTimeConfigs != null) {
			responseTimeConfigs.stream().forEach(c -> {
				String suffix = "*".equals(c.getKey()) ? "" : new StringBuilder(".").append(c.getKey()).toString();
				if (c.getProperties() != null) {
					// String.valueOf turns a null property name into "null" rather than throwing.
					c.getProperties().stream().forEach(p -> properties.put(new StringBuilder(String.valueOf(p.getName())).append(suffix).toString(),
							p.getValue()));
				}
			});
		}
		properties.put("stub.server.executionId", executionId);
		return properties;
	}

	/**
	 * removeListener ensures a listener is told at most once. A failure is reported with zero
	 * intercepts and the error flag set.
	 */
	private void handleRuleCreationFailure(Rule rule, String errorMessage) {
		RoutingReadyListener listener = rule.removeListener();
		if (listener != null) {
			listener.onRoutingReady(0, true, errorMessage);
		}
	}

	/**
	 * Sends every rule id held locally, leaving out rules that have no id yet. When the server
	 * says it is ready, the ids it reports as unknown are re-created from their stored requests.
	 * An error response, an exception or a not-ready answer means nothing is re-created this
	 * round.
	 */
	private void heartbeatRules() {
		List<String> ids = executionIdToRules.values().stream().flatMap(Collection::stream).map(r -> r.getId()).filter(id -> id != null)
				.collect(Collectors.toList());
		ApiAgent.HeartbeatRules.Builder builder = ApiAgent.HeartbeatRules.newBuilder();
		builder.setEngineId(runTests.getEngineId());
		builder.addAllRuleIds(ids);

		Request.Builder request;
		try {
			request = new Request.Builder()
					.url(serverClient
							.getBaseUri().resolve("rest/projects/" + ServerExecutionHelper.getInstance().getProjectId()
									+ "/virtualization/enginerulesheartbeat")
							.toURL())
					.header("Content-Type", CT_PROTOBUF).header("Accept", CT_PROTOBUF)
					.post(RequestBody.create(builder.build().toByteArray(), MediaType.get(CT_PROTOBUF)));
		} catch (MalformedURLException e1) {
			LOGGER.severe(new StringBuilder("Exception building heartbeat url: ").append(e1).toString());
			return;
		}
		List<String> missingRules = new ArrayList<>();
		try (Response response = serverClient.sendRequest(request.build(),
				!LoggingUtil.shouldLogSuppressableMessage(HEARTBEAT_TOKEN_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))) {
			int status = response.code();
			if (status >= 400) {
				if (LoggingUtil.shouldLogSuppressableMessage(HEARTBEAT_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))
					LOGGER.log(Level.SEVERE, MessageFormat.format("Error response heartbeating rules: {0}", status));
				heartbeatCommsError = true;
				return;
			}
			if (heartbeatCommsError) {
				LOGGER.log(Level.INFO, "Heartbeat communication with server resumed");
				heartbeatCommsError = false;
			}
			ApiAgent.HeartbeatRulesResponse heartbeatResponse = ApiAgent.HeartbeatRulesResponse.parseFrom(response.body().bytes());
			LoggingUtil.endSuppression(HEARTBEAT_TOKEN_LOG_SUPPRESSSION_KEY, HEARTBEAT_LOG_SUPPRESSSION_KEY);
			// A response that lacks the serverReady field is treated the same as not ready.
			if (heartbeatResponse.hasServerReady() && heartbeatResponse.getServerReady()) {
				missingRules.addAll(heartbeatResponse.getUnknownRuleIdsList());
			} else
				return;
		} catch (Exception e) {
			if (LoggingUtil.shouldLogSuppressableMessage(HEARTBEAT_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))
				LOGGER.log(Level.SEVERE, MessageFormat.format("Exception heartbeating rules: {0}", e), e);
			// After an exception missingRules is still empty, so the re-creation step below sends
			// nothing.
			heartbeatCommsError = true;
		}
		ApiAgent.CreateRules.Builder createRulesBuilder = ApiAgent.CreateRules.newBuilder();
		createRulesBuilder.setEngineId(runTests.getEngineId());
		for (String missing : missingRules) {
			Rule rule = findRule(missing);
			// findRule returns null for ids this client no longer tracks, and those are skipped
			// rather than re-created.
			if (rule != null && rule.getId() != null) {
				createRulesBuilder.addRules(rule.toStubRule());
			}
		}
		if (createRulesBuilder.getRulesCount() > 0) {
			try {
				// The response is not read, so re-created rules keep the ids they already hold.
				createRulesOnServer(createRulesBuilder.build());
				LoggingUtil.endSuppression(HEARTBEAT_CREATE_RULES_LOG_SUPPRESSSION_KEY);
			} catch (IOException e) {
				if (LoggingUtil.shouldLogSuppressableMessage(HEARTBEAT_CREATE_RULES_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))
					LOGGER.log(Level.SEVERE, MessageFormat.format("Exception creating rules after heartbeat: {0}", e), e);
			}
		}
	}

	/**
	 * CloseWorkspaceHandler is registered even if the server client cannot be created. The run,
	 * stop and update handlers, the stub metrics sender, the project's client and the shared
	 * instance are set only on success.
	 */
	public boolean initialize(WorkspaceModel model) {
		// The model is stored before anything else so the registered handlers and the later run,
		// stop and update requests all use the same workspace.
		this.model = model;
		commandRegistry.register(new CloseWorkspaceHandler(model));
		try {
			serverClient = AutomationServerClients.getSharedClient((GHTesterProject) model.getProject());
			new StubMetricsSender(model).start();
		} catch (NumberFormatException | URISyntaxException | IOException | GeneralSecurityException e) {
			LOGGER.log(Level.SEVERE,
					new StringBuilder("Failed to create client for communication to server due to exception: ").append(e).toString());
			return false;
		}
		commandRegistry.register(new EngineRunResourceHandler(model, this));
		commandRegistry.register(new EngineStopExecutionsHandler(model, this));
		commandRegistry.register(new EngineUpdateResourceHandler(model, this));
		model.getProject().setServerEngineClient(this);
		setInitializedInstance(this);
		return true;
	}

	@Override
	public void messageReceived(Message message, MessageSender replySender) {
		// execute returns false when no registered handler accepts the message. Exceptions are
		// logged here and do not reach the caller.
		try {
			if (!commandRegistry.execute(message, replySender, agentComms))
				LOGGER.log(Level.SEVERE, new StringBuilder("No handler for message: ").append(message).toString());
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, new StringBuilder("Exception handling message: ").append(message).toString(), ex);
		}
	}

	private void outputDebug(String message) {
		outputDebug(message, true);
	}

	/**
	 * In debug mode every message goes to standard output with a "SEC: " prefix whatever log says;
	 * otherwise log chooses whether it is written at FINEST.
	 */
	private void outputDebug(String message, boolean log) {
		if (sysOutDebug)
			System.out.println(new StringBuilder("SEC: ").append(message).toString());
		else if (log)
			LOGGER.log(Level.FINEST, message);
	}

	/**
	 * Runs every 5 seconds on the scheduler. Both checkers see the same server snapshot, and only
	 * after that can polling stop. A null result leaves polling scheduled for the next try.
	 */
	private void pollRules() {
		List<ServerRule> serverRules = getServerRules(ServerExecutionHelper.getInstance().getProjectId(), runTests.getEngineId());
		if (serverRules == null) {
			return;
		}

		createdRuleChecker.consumeRules(serverRules);
		deletedRuleChecker.consumeRules(serverRules);
		stopPollingRulesIfNotRequired();
	}

	/**
	 * Deletes the execution's server rules, logging rather than throwing on failure, then drops
	 * its claim, task id and state handler. Calling it again for the same id sends another DELETE
	 * request.
	 */
	private void removeRefs(String executionId) {
		try {
			deleteRules(executionId);
		} catch (DeleteRulesException e) {
			LOGGER.severe(new StringBuilder("Exception deleting rules: ").append(e).toString());
		}
		stubAndEnvToExecutionId.values().removeIf(v -> executionId.equals(v));
		executionIdToTaskId.remove(executionId);
		executionIdToRunningStateHandler.remove(executionId);
	}

	/**
	 * Only records the rule; it is created on the server later, when stubReady runs. If the pair
	 * has no claimed execution the lookup gives null, and ConcurrentHashMap.computeIfAbsent throws
	 * NullPointerException for a null key.
	 */
	public void ruleRequired(String stubId, String transportId, String operationId, String environmentName,
			Proxy.CommandRequest.Builder requestBuilder, RoutingReadyListener listener) {
		String executionId = stubAndEnvToExecutionId.get(PairValue.of(stubId, environmentName));
		List<Rule> rules = executionIdToRules.computeIfAbsent(executionId, k -> new CopyOnWriteArrayList<>());
		Rule rule = new Rule(executionId, requestBuilder, listener);
		rules.add(rule);
	}

	/**
	 * Queues the run and returns true without waiting for it. EngineDetails is sent on the calling
	 * thread, possibly before the queued run has finished.
	 */
	boolean runResource(EngineRunResource message, MessageSender replySender) {
		outputDebug(new StringBuilder("Requested to run ").append(message.getExecutionId()).toString());
		executor.execute(() -> doRunResource(message, replySender));
		if (!detailsSent) {
			try {
				replySender.sendMessage(
						new EngineDetails(model.getInstanceUUID(), OSProcessIDFinder.getPID(), LoggingConfig.getLogsDirectory()));
				detailsSent = true;
			} catch (IOException | MessageProcessingException e) {
				LOGGER.severe(new StringBuilder("Exception sending engine details to agent: ").append(e).toString());
			}
		}
		return true;
	}

	public void setAgentComms(SocketClient agentComms) {
		this.agentComms = agentComms;
	}

	private static synchronized void setInitializedInstance(ServerEngineClient sec) {
		theInstance = sec;
	}

	/**
	 * Synchronized on this so concurrent callers schedule only one heartbeat. The first heartbeat
	 * runs at once, and each later one 30 seconds after the previous one finishes.
	 */
	private synchronized void startHeatbeatingRules() {
		if (heartbeating)
			return;

		outputDebug("Starting rule heartbeating");
		scheduler.scheduleWithFixedDelay(this::heartbeatRules, 0, 30, TimeUnit.SECONDS);
		heartbeating = true;
	}

	/**
	 * rulePollingLock is the lock shared with stopPollingRulesIfNotRequired, so starting and
	 * stopping cannot interleave. The first poll runs at once, then every 5 seconds after each one
	 * finishes.
	 */
	private synchronized void startPollingRules() {
		synchronized (rulePollingLock) {
			if (rulePollingFuture != null) {
				return;
			}

			outputDebug("Starting rule polling");
			rulePollingFuture = scheduler.scheduleWithFixedDelay(this::pollRules, 0, 5, TimeUnit.SECONDS);
		}
	}

	boolean stopExecution(EngineStopExecutions message, MessageSender replySender) {
		outputDebug(new StringBuilder("Requested to stop ").append(message.getExecutionIds()).toString());
		executor.execute(() -> doStopExecutions(message, replySender));
		return true;
	}

	/**
	 * Runs inside pollRules on the polling thread itself, so cancel(false) is used to avoid
	 * interrupting the poll that is calling it. Resetting the future to null lets
	 * startPollingRules schedule a new one.
	 */
	private void stopPollingRulesIfNotRequired() {
		synchronized (rulePollingLock) {
			if (!createdRuleChecker.pollRequired() && !deletedRuleChecker.pollRequired() && (rulePollingFuture != null)) {
				outputDebug("Stopping rule polling");
				rulePollingFuture.cancel(false);
				rulePollingFuture = null;
			}
		}
	}

	/**
	 * Triggers creation of the rules collected through ruleRequired. A stub and environment pair
	 * with no claimed execution is ignored.
	 */
	public void stubReady(String stubId, String environmentName) {
		String executionId = stubAndEnvToExecutionId.get(PairValue.of(stubId, environmentName));
		if (executionId != null)
			createRequiredRulesOnServer(executionId);
	}

	boolean updateResource(EngineUpdateResource message, MessageSender replySender) {
		outputDebug(new StringBuilder("Requested to update ").append(message.getExecutionId()).toString());
		executor.execute(() -> doUpdateResource(message, replySender));
		return true;
	}

	/**
	 * Handles rule creation. A rule whose status is synchronized or error, compared without regard
	 * to case, has its listener told the intercept count and whether it failed, and its id leaves
	 * the pending list. Any other status leaves the id pending. An error also counts toward
	 * "applied", so an execution whose rules all failed can still reach RUNNING.
	 */
	private class CreatedRuleChecker implements RulePollingConsumer {
		@Override
		public void consumeRules(List<ServerRule> serverRules) {
			serverRules.stream().forEach(serverRule -> {
				String ruleId = serverRule.getId();
				boolean ruleSyncrhonized = ServerRule.STATUS_SYNCHRONIZED.equalsIgnoreCase(serverRule.getStatus());
				if (ruleSyncrhonized) {
					Rule rule = findRule(ruleId);
					if (rule != null) {
						RoutingReadyListener listener = rule.removeListener();
						if (listener != null) {
							try {
								listener.onRoutingReady(serverRule.getIntercepts().size(), false, null);
							} catch (Exception e) {
								LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.RuntimeClient_errorRoutingStarted, e));
							}
						}
					}
					String executionId = ruleIdToExecutionId.get(ruleId);
					if (executionId != null) {
						List<String> pending = executionIdToPendingRuleIds.get(executionId);
						if (pending != null) {
							pending.remove(ruleId);
							if (pending.isEmpty()) {
								// allRulesApplied is called before the emptied list is removed,
								// and the removal lets polling stop once no other work remains.
								allRulesApplied(executionId);
								executionIdToPendingRuleIds.remove(executionId);
							}
						}
					}
				} else if (ServerRule.STATUS_ERROR.equalsIgnoreCase(serverRule.getStatus())) {
					Rule rule = findRule(ruleId);
					if (rule != null) {
						RoutingReadyListener listener = rule.removeListener();
						if (listener != null) {
							try {
								listener.onRoutingReady(serverRule.getIntercepts().size(), true, null);
							} catch (Exception e) {
								LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.RuntimeClient_errorRoutingStarted, e));
							}
						}
					}
					String executionId = ruleIdToExecutionId.get(ruleId);
					if (executionId != null) {
						List<String> pending = executionIdToPendingRuleIds.get(executionId);
						if (pending != null) {
							pending.remove(ruleId);
							if (pending.isEmpty()) {
								allRulesApplied(executionId);
								executionIdToPendingRuleIds.remove(executionId);
							}
						}
					}
				}
			});
		}

		@Override
		public boolean pollRequired() {
			// Polling is needed while any execution still has created rules that the server has
			// not settled.
			return !executionIdToPendingRuleIds.isEmpty();
		}
	}

	/**
	 * Tracks stopped executions that are waiting for the server to drop their rules. In each poll,
	 * any waiting execution missing from every server rule's execution id runs its callback once.
	 * Example: waiting {e1, e2} with server rules only for e2 runs e1's callback, and e2 keeps
	 * waiting.
	 */
	private class DeletedRuleChecker implements RulePollingConsumer {
		private final Map<String, Runnable> deletedExecutions = new ConcurrentHashMap<>();

		/**
		 * A second registration for the same execution replaces the earlier callback.
		 */
		private void addDeletedExecution(String executionId, Runnable uponRuleRemovalOnServer) {
			deletedExecutions.put(executionId, uponRuleRemovalOnServer);
		}

		@Override
		public void consumeRules(List<ServerRule> serverRules) {
			Set<String> executionIdsOfInterest = new HashSet<>(deletedExecutions.keySet());
			boolean badRules = false;
			for (ServerRule serverRule : serverRules) {
				// A server rule with no execution id cannot be matched to any execution, so it
				// does not hold one back; it is only logged, with suppression.
				String id = serverRule.getExecutionId();
				if (id != null)
					executionIdsOfInterest.remove(id);
				else {
					badRules = true;
					if (LoggingUtil.shouldLogSuppressableMessage(DELETE_RULE_CHECKER_LOG_SUPPRESSSION_KEY, TimeUnit.MINUTES.toMillis(5)))
						LOGGER.log(Level.SEVERE, "Rule data from server does not contain execution id");
				}
			}
			if (!badRules)
				LoggingUtil.endSuppression(DELETE_RULE_CHECKER_LOG_SUPPRESSSION_KEY);

			executionIdsOfInterest.stream().forEach(executionId -> {
				// remove hands the runnable to only one caller, so each callback runs at most
				// once.
				Runnable toRun = deletedExecutions.remove(executionId);
				if (toRun != null)
					toRun.run();
			});
		}

		@Override
		public boolean pollRequired() {
			// Polling continues until every waiting execution has been confirmed deleted.
			return !deletedExecutions.isEmpty();
		}
	}

	private static class EnvironmentNotFoundException extends RuntimeException {
		public EnvironmentNotFoundException(String environment) {
			super(environment);
		}
	}

	/**
	 * The constructor is private, so only this class can create the exception, while callers of
	 * deleteRule still catch it by type.
	 */
	public static class DeleteRulesException extends Exception {
		private DeleteRulesException(String message) {
			super(message);
		}
	}

	/**
	 * One routing request belonging to an execution. Its id either comes from the request's
	 * activity at construction or is set by the server through setId, which writes it back into
	 * the activity so the stored request and the id stay in step. getId and setId are synchronized
	 * because polling, heartbeat and executor threads all read the id.
	 */
	static class Rule {
		private final String executionId;
		private String id;
		private final Proxy.CommandRequest.Builder requestBuilder;
		private RoutingReadyListener routingReadyListener;

		Rule(String executionId, Proxy.CommandRequest.Builder requestBuilder, RoutingReadyListener routingReadyListener) {
			this.executionId = executionId;
			this.requestBuilder = requestBuilder;
			this.routingReadyListener = routingReadyListener;
			// At construction id is null, so updateId copies any non-blank id already in the
			// activity into the rule.
			updateId();
		}

		synchronized String getId() {
			return id;
		}

		/**
		 * Returns the listener and clears it in one synchronized step, so only the first caller
		 * gets a non-null listener.
		 */
		private synchronized RoutingReadyListener removeListener() {
			RoutingReadyListener l = routingReadyListener;
			routingReadyListener = null;
			return l;

		}

		synchronized void setId(String id) {
			this.id = id;
			updateId();
		}

		/**
		 * Built from the builder's current state, so it includes any id written by setId.
		 */
		ApiAgent.StubRule toStubRule() {
			ApiAgent.StubRule.Builder builder = ApiAgent.StubRule.newBuilder();
			builder.setExecutionId(executionId);
			builder.setRequest(requestBuilder.build());
			return builder.build();
		}

		/**
		 * With an id set it rebuilds the activity with that id on the HTTP routing part; with none
		 * it adopts a non-blank id already present. The JDBC, recording and routing variants below
		 * follow the same pattern for their own activity part.
		 */
		private void updateHttp(Proxy.Activity activity) {
			Proxy.HTTPRoutingActivity httpRoute = activity.getHttpActivity();
			if (this.id != null) {
				Proxy.HTTPRoutingActivity.Builder builder = httpRoute.toBuilder();
				builder.setId(this.id);
				Proxy.Activity.Builder activityBuilder = activity.toBuilder();
				activityBuilder.setHttpActivity(builder);
				requestBuilder.setActivity(activityBuilder.build());
			} else if (StringUtils.isNotBlank(httpRoute.getId())) {
				this.id = httpRoute.getId();
			}
		}

		/**
		 * There is no default case, so activity types not listed here leave the id and the request
		 * unchanged.
		 */
		private void updateId() {
			Proxy.Activity activity = requestBuilder.getActivity();
			switch (activity.getType()) {
			case RECORDING:
				updateRecording(activity);
				break;
			case JDBC:
				updateJdbc(activity);
				break;
			case HTTP:
				updateHttp(activity);
				break;
			case ROUTING:
				updateRouting(activity);
			}
		}

		private void updateJdbc(Proxy.Activity activity) {
			Proxy.JDBCActivity jdbc = activity.getJdbcActivity();
			if (this.id != null) {
				Proxy.JDBCActivity.Builder builder = jdbc.toBuilder();
				builder.setId(this.id);
				Proxy.Activity.Builder activityBuilder = activity.toBuilder();
				activityBuilder.setJdbcActivity(builder);
				requestBuilder.setActivity(activityBuilder.build());
			} else if (StringUtils.isNotBlank(jdbc.getId())) {
				this.id = jdbc.getId();
			}
		}

		private void updateRecording(Proxy.Activity activity) {
			Proxy.RecordingActivity rec = activity.getRecording();
			if (this.id != null) {
				Proxy.RecordingActivity.Builder builder = rec.toBuilder();
				builder.setId(this.id);
				Proxy.Activity.Builder activityBuilder = activity.toBuilder();
				activityBuilder.setRecording(builder);
				requestBuilder.setActivity(activityBuilder.build());
			} else if (StringUtils.isNotBlank(rec.getId())) {
				this.id = rec.getId();
			}
		}

		private void updateRouting(Proxy.Activity activity) {
			Proxy.RoutingActivity route = activity.getRoutingActivity();
			if (this.id != null) {
				Proxy.RoutingActivity.Builder builder = route.toBuilder();
				builder.setId(this.id);
				Proxy.Activity.Builder activityBuilder = activity.toBuilder();
				activityBuilder.setRoutingActivity(builder);
				requestBuilder.setActivity(activityBuilder.build());
			} else if (StringUtils.isNotBlank(route.getId())) {
				this.id = route.getId();
			}
		}
	}

	/**
	 * Reports RUNNING only when both signals have arrived, in either order. Example: rules applied
	 * first changes nothing, then the INITIALISED phase triggers the update. Each flag is set
	 * once, so a READY phase after INITIALISED does not report again.
	 */
	private class RunningStateHandler {
		private boolean rulesApplied;
		private boolean initialized;
		private final String executionId;

		private RunningStateHandler(String executionId) {
			this.executionId = executionId;
		}

		private synchronized void allRulesApplied() {
			if (!rulesApplied) {
				rulesApplied = true;
				processReady(executionId);
			}
		}

		private synchronized void initializedOrReadyPhaseEntered() {
			if (!initialized) {
				initialized = true;
				processReady(executionId);
			}
		}

		/**
		 * Called only from the two synchronized methods, so the two flags are read under the
		 * handler's lock.
		 */
		private void processReady(String executionId) {
			if (rulesApplied && initialized)
				ServerExecutionHelper.getInstance().updateExecStatus(executionId, ResultStatus.RUNNING);
		}
	}

	private final class StubPhaseListener implements JobStatusListener {
		private final String executionId;
		private final Runnable onLaunchFailed;
		private final Runnable onPostLaunchFailure;

		private StubPhaseListener(String executionId, Runnable onLaunchFailed, Runnable onPostLaunchFailure) {
			this.executionId = executionId;
			this.onLaunchFailed = onLaunchFailed;
			this.onPostLaunchFailure = onPostLaunchFailure;
		}

		@Override
		public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
			// Entering INITIALISED or READY while not failed marks the job side as ready. A
			// COMPLETED phase clears all references for the execution.
			if (currentState != JobState.FAILED && (JobPhase.INITIALISED == currentPhase || JobPhase.READY == currentPhase)) {
				RunningStateHandler handler = executionIdToRunningStateHandler.get(executionId);
				if (handler == null) {
					LOGGER.severe(new StringBuilder("No running state handler found for execution ").append(executionId).toString());
					return;
				}
				handler.initializedOrReadyPhaseEntered();
			} else if (JobPhase.COMPLETED == currentPhase) {
				removeRefs(executionId);
			}
		}

		@Override
		public void jobStateChanged(ILaunch job, JobPhase currentPhase, JobState previousState, JobState currentState) {
			// Acts only on the change into FAILED, not on repeated FAILED states. A failure at or
			// before the INITIALISING phase number counts as a launch failure; anything later is a
			// failure after launch.
			if (JobState.FAILED == currentState && JobState.FAILED != previousState) {
				int finalLaunchPhase = JobPhase.INITIALISING.getPhaseNumber();
				if (currentPhase.getPhaseNumber() <= finalLaunchPhase) {
					ServerExecutionHelper.getInstance().updateExecStatus(executionId, ResultStatus.LAUNCH_FAILED);
					onLaunchFailed.run();
				} else if (currentPhase.getPhaseNumber() > finalLaunchPhase) {
					ServerExecutionHelper.getInstance().updateExecStatus(executionId, ResultStatus.COMPLETE_WITH_ERROR);
					onPostLaunchFailure.run();
				}
			}
		}
	}

	/**
	 * Passed to RunTargetEnvironmentDecorator. Instead of returning an Environment it throws, so a
	 * missing environment aborts the run.
	 */
	private static final Function<String, Environment> ENV_NOT_FOUND_HANDLER = new Function<String, Environment>() {
		@Override
		public Environment apply(String environment) {
			throw new EnvironmentNotFoundException(environment);
		}
	};

	/**
	 * Implemented by both checkers. pollRules feeds each one the same server snapshot, and polling
	 * stops only when neither reports that it still needs polling.
	 */
	private interface RulePollingConsumer {
		void consumeRules(List<ServerRule> serverRules);

		boolean pollRequired();
	}

}
