/*
 * Tracks the stubs a runtime must host and the routing conditions attached to each stub and
 * environment, reports that state to the automation server, and follows up until the server's
 * routing rules have settled. addRequiredStub registers a job for a (stubId, environmentName)
 * pair, and addRoutingCondition then attaches conditions and a per-condition listener to that
 * pair. notifyServer(long) builds a protobuf RuntimeReady message from these maps and posts it.
 * When the server reports that the message was applied with routing states, a poll every five
 * seconds per config version reads the rule statuses and fires listeners until none are left. A
 * failed post is kept as the pending message and resent by a 30-second scheduled task.
 */
package com.talnoro.ghTester.server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.greenhat.vie.comms.logger.Logger.Property;
import com.greenhat.vie.comms.proxy.Proxy.Condition;
import com.greenhat.vie.comms.proxy.Proxy.ProxyType;
import com.greenhat.vie.comms.runtime.Runtime.RuntimeReady;
import com.greenhat.vie.comms.runtime.Runtime.RuntimeReady.Stub;
import com.greenhat.vie.comms.runtime.Runtime.RuntimeReady.StubCondition;
import com.greenhat.vie.comms.runtime.Runtime.RuntimeReadyResponse;
import com.greenhat.vie.comms.runtime.Runtime.RuntimeReadyResponse.RoutingRuleState;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.ibm.greenhat.logging.util.LoggingUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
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

/**
 * State maps are concurrent because they are read by scheduler threads while callers register and
 * remove stubs and listeners.
 */
public class RuntimeClient {

    private static final Logger LOGGER = Logger.getLogger(RuntimeClient.class.getName());
    private static final String CT_PROTOBUF = "application/x-protobuf";
    private static final String CT_JSON = "application/json";

    /**
     * These keys throttle repeated error logging through LoggingUtil to once per five minutes per
     * key. The negated check on a token key is passed as the second argument to sendRequest.
     */
    private static final String NOTIFY_SERVER_LOG_SUPPRESSSION_KEY = "RuntimeClient_notifyServer";
    private static final String NOTIFY_SERVER_TOKEN_LOG_SUPPRESSSION_KEY = "RuntimeClient_notifyServer_token";
    private static final String RULE_POLLING_LOG_SUPPRESSSION_KEY = "RuntimeClient_rulePolling";
    private static final String RULE_POLLING_TOKEN_LOG_SUPPRESSSION_KEY = "RuntimeClient_rulePolling_token";
    
    /**
     * Property keys written into RuntimeReady messages, or read from routing states returned by
     * the server.
     */
    private static final String MESSAGE_PROPERTY_REQUIRED_ACTIVITY_ID = "requiredActivityId";
    private static final String MESSAGE_PROPERTY_ROUTING_ID = "routingId";
    private static final String MESSAGE_PROPERTY_CONSUMED_MEMORY = "consumedMemory";
    private static final String MESSAGE_PROPERTY_MAX_MEMORY = "maxMemory";
    private static final String MESSAGE_PROPERTY_ERROR_MESSAGE = "errorMessage";

    private final AutomationServerHttpsClient serverClient;
    private final ObjectMapper mapper;

    /**
     * Keyed by (stubId, environmentName). This key set decides which stubs appear in every
     * RuntimeReady message, and its values are the job ids used to build condition identifiers.
     */
    private final Map<PairValue<String, String>, String> stubAndEnvToJobId = new ConcurrentHashMap<>();
    /**
     * Optional transport id to routing id map per pair. It is consulted when a condition's
     * transport has an entry.
     */
    private final Map<PairValue<String, String>, Map<String, String>> stubAndEnvToTransportRoutingIds = new ConcurrentHashMap<>();
    /**
     * Conditions accumulate here per pair until removeStubData drops the whole list.
     */
    private final Map<PairValue<String, String>, List<RoutingCondition>> stubAndEnvToRoutingConditions = new ConcurrentHashMap<>();
    /**
     * Keyed by the condition identifier string. An entry is removed once its listener has been
     * called, so each listener fires at most once.
     */
    private final Map<String, RoutingReadyListener> conditionIdToListener = new ConcurrentHashMap<>();
    private final List<StubStartListener> stubStartListeners = new CopyOnWriteArrayList<>();
    private final List<VersionRoutingListener> versionRoutingListeners = new CopyOnWriteArrayList<>();
    private final List<JobRoutingListener> jobRoutingListeners = new CopyOnWriteArrayList<>();

    /**
     * Last message whose delivery failed. It is read and written only inside the synchronized
     * notifyServer, resent by the periodic task, and cleared after a successful response.
     */
    private RuntimeReady pendingMessage;

    /**
     * Two threads share the periodic resend task and the per-version rule polls.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    private final ScheduledFuture<?> notifyServerFuture;
    /**
     * One rule-status poll per config version. This plain HashMap is changed only in the
     * synchronized start and stop methods.
     */
    private final Map<Long, ScheduledFuture<?>> ruleStatesFutures = new HashMap<>();
    
    /**
     * True only when the system property runtimeclient.debug is exactly "true". In that case debug
     * text goes to standard output instead of the logger.
     */
    private final boolean sysOutDebug;

    /**
     * Construct a new object to send state updates to the server
     * 
     * @param serverClient
     *            the server to send the message to
     */
    public RuntimeClient(final AutomationServerHttpsClient serverClient)
            throws NumberFormatException, URISyntaxException, IOException, GeneralSecurityException {
        this.serverClient = serverClient;
        mapper = new ObjectMapper();
        // Unknown JSON fields are ignored so that server rule documents carrying extra properties
        // still map onto ServerRule. JavaTimeModule handles any java.time fields.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.registerModule(new JavaTimeModule());

        sysOutDebug = "true".equals(System.getProperty("runtimeclient.debug"));
        
        // used to send the state to the server
        notifyServerFuture = scheduler.scheduleWithFixedDelay(() -> notifyServer((RuntimeReady)null), 30, 30, TimeUnit.SECONDS);
    }
    
    /**
     * Cancels the resend task. Long.MAX_VALUE makes the inclusive stop cover every version, so all
     * rule polls are cancelled too.
     */
    public void close() {
        notifyServerFuture.cancel(true);
        stopPollingRuleStatuses(Long.MAX_VALUE);
    }

    public void addStubStartListener(StubStartListener listener) {
        stubStartListeners.add(listener);
    }

    public void removeStubStartListener(StubStartListener listener) {
        stubStartListeners.remove(listener);
    }

    public void addJobRoutingListener(JobRoutingListener listener) {
        jobRoutingListeners.add(listener);
    }

    public void removeJobRoutingListener(JobRoutingListener listener) {
        jobRoutingListeners.remove(listener);
    }

    public void addVersionRoutingListener(VersionRoutingListener listener) {
        versionRoutingListeners.add(listener);
    }

    public void removeVersionRoutingListener(VersionRoutingListener listener) {
        versionRoutingListeners.remove(listener);
    }

    public void addRequiredStub(String stubId, String environmentName, String jobId) {
        addRequiredStub(stubId, environmentName, jobId, null);
    }

    /**
     * Registering the same pair again replaces its job id. If transportRoutingIds is null, any
     * routing ids stored earlier for the pair are kept rather than cleared.
     */
    public void addRequiredStub(String stubId, String environmentName, String jobId,
            Map<String, String> transportRoutingIds) {
        stubAndEnvToJobId.put(PairValue.of(stubId, environmentName), jobId);
        if (transportRoutingIds != null) {
            stubAndEnvToTransportRoutingIds.put(PairValue.of(stubId, environmentName), transportRoutingIds);
        }
    }

    public void stubReady(String stubId, String environmentName) {
        stubStartListeners.stream().forEachOrdered((l) -> l.onStubReady(stubId, environmentName));
    }

    /**
     * Listeners are told first, and then all data for the pair is dropped, so its conditions leave
     * later messages and their listeners are never called.
     */
    public void stubStartFailed(String stubId, String environmentName) {
        stubStartListeners.stream().forEachOrdered((l) -> l.onStubStartFailed(stubId, environmentName));
        String jobId = stubAndEnvToJobId.get(PairValue.of(stubId, environmentName));
        removeStubData(stubId, environmentName, jobId);
    }

    public void addRoutingCondition(String stubId, String transportId, String operationId, String environmentName,
            Condition ruleCondition, ProxyType proxyType, RoutingReadyListener listener) {
        addRoutingCondition(stubId, transportId, operationId, environmentName, ruleCondition, proxyType, listener, null);
    }
    
    /**
     * The pair must already be registered through addRoutingCondition's prerequisite
     * addRequiredStub, otherwise the condition is logged as SEVERE and discarded. The identifier
     * embeds the job id, for example job J1, stub S, transport T, operation O and environment "Dev
     * Env" give "J1;S;T;O;Dev_Env". A repeated identifier adds a second list entry and replaces
     * the earlier listener.
     */
    public void addRoutingCondition(String stubId, String transportId, String operationId, String environmentName,
            Condition ruleCondition, ProxyType proxyType, RoutingReadyListener listener, String requiredActivityId) {
        String jobId = stubAndEnvToJobId.get(PairValue.of(stubId, environmentName));
        if (jobId == null) {
            LOGGER.log(Level.SEVERE, MessageFormat.format(GHMessages.RuntimeClient_noMatchingJob, stubId));
            return;
        }
        RoutingCondition r = new RoutingCondition(stubId, transportId, environmentName, jobId, operationId,
                ruleCondition, proxyType, requiredActivityId);
        List<RoutingCondition> conditions = stubAndEnvToRoutingConditions
                .computeIfAbsent(PairValue.of(stubId, environmentName), v -> new ArrayList<>());
        conditions.add(r);
        conditionIdToListener.put(r.getConditionIdentifier(), listener);
    }

    /**
     * Removing the listeners here means a poll that later reports these condition ids finds no
     * listener and fires nothing for them.
     */
    public void removeStubData(String stubId, String environmentName, String jobId) {
        PairValue<String, String> stubEnv = PairValue.of(stubId, environmentName);
        stubAndEnvToJobId.remove(stubEnv);
        stubAndEnvToTransportRoutingIds.remove(stubEnv);
        List<RoutingCondition> conditions = stubAndEnvToRoutingConditions.remove(stubEnv);
        if (conditions != null) {
            conditions.stream().forEach(r -> conditionIdToListener.remove(r.getConditionIdentifier()));
        }
    }

    /**
     * Builds a fresh message from the current maps. Being synchronized, it cannot interleave with
     * the periodic resend of a pending message.
     */
    public synchronized void notifyServer(long versionApplied) {
        notifyServer(buildRequestBody(versionApplied));
    }

    @SuppressWarnings("PMD.NPathComplexity")
    private synchronized void notifyServer(RuntimeReady newMessage) {
        // A null argument comes from the 30-second timer, which resends the pending message or
        // does nothing when there is none.
        RuntimeReady message = newMessage == null ? pendingMessage : newMessage;
        if (message == null) {
            return;
        }
        outputDebug("Updating runtime state on server for version: " + message.getConfigVersion());
        // A message for a newer config version supersedes polls for strictly lower versions, so
        // those polls are cancelled before sending.
        stopPollingRuleStatusesBeforeVersion(message.getConfigVersion());
        
        try {
            Request.Builder request = new Request.Builder()
                    .url(serverClient.getBaseUri()
                            .resolve("rest/projects/" + ServerExecutionHelper.getInstance().getProjectId() + "/virtualization/deployment").toURL())
                    .header("Content-Type", CT_PROTOBUF)
                    .header("Accept", CT_PROTOBUF).post(RequestBody.create(message.toByteArray(), MediaType.get(CT_PROTOBUF)));

            // The try-with-resources block closes the response on every path.
            try (Response response = serverClient.sendRequest(request.build(),
                    !LoggingUtil.shouldLogSuppressableMessage(RuntimeClient.NOTIFY_SERVER_TOKEN_LOG_SUPPRESSSION_KEY,
                            TimeUnit.MINUTES.toMillis(5)))) {
                final int status = response.code();

                // Any status below 400 counts as delivered.
                if (status < 400) {
                    RuntimeReadyResponse respMessage = RuntimeReadyResponse.parseFrom(response.body().byteStream());
                    // Clearing pendingMessage stops the timer from resending, and ending
                    // suppression lets the next failure be logged at once.
                    pendingMessage = null;
                    LoggingUtil.endSuppression(NOTIFY_SERVER_TOKEN_LOG_SUPPRESSSION_KEY, NOTIFY_SERVER_LOG_SUPPRESSSION_KEY);

                    // The applied flag must be both present and true. Otherwise no listener fires
                    // and no polling starts, although the message is still no longer pending.
                    boolean applied = respMessage.hasApplied() && respMessage.getApplied();
                    if (applied) {

                        // A stub without conditions needs no rule checks, so its job is reported
                        // as routed straight away. The job id lookup yields null if the pair was
                        // removed meanwhile.
                        message.getStubsList().stream().filter(s -> s.getConditionsCount() == 0).forEach(s -> {
                            jobRoutingListeners.stream().forEach(l -> l.onRoutingAppliedForJob(
                                    stubAndEnvToJobId.get(PairValue.of(s.getStubId(), s.getEnvironmentName()))));
                        });

                        List<RoutingRuleState> ruleStates = respMessage.getRoutingStatesList();
                        if (ruleStates != null && !ruleStates.isEmpty()) {
                            // group the condition ids by the job they belong to
                            Map<String, Set<String>> jobIdToConditionIds = new HashMap<>();
                            ruleStates.stream().forEach(rs -> {
                                String jobId = RoutingCondition.getJobIdFromConditionId(rs.getConditionId());
                                Set<String> ids = jobIdToConditionIds.computeIfAbsent(jobId, v -> new HashSet<>());
                                ids.add(rs.getConditionId());
                            });
                            // The poll receives its own mutable copy, because it removes states
                            // from that list as they settle.
                            startPollingRuleStatuses(message.getConfigVersion(), new ArrayList<>(ruleStates), jobIdToConditionIds);
                        } else {
                            // With no rule states to wait for, the version counts as applied
                            // immediately.
                            versionRoutingListeners.stream().forEach(l -> l.onRoutingApplied(message.getConfigVersion()));
                        }
                    }
                } else {
                    // The message is kept for the timer to retry, and the error is logged at most
                    // once per five minutes.
                    if (LoggingUtil.shouldLogSuppressableMessage(RuntimeClient.NOTIFY_SERVER_LOG_SUPPRESSSION_KEY,
                            TimeUnit.MINUTES.toMillis(5))) {
                        LOGGER.log(Level.SEVERE, MessageFormat.format(GHMessages.RuntimeClient_errorUpdating, response.message()));
                    }
                    pendingMessage = message;
                }

            }
        } catch (Exception e) {
            if (LoggingUtil.shouldLogSuppressableMessage(RuntimeClient.NOTIFY_SERVER_LOG_SUPPRESSSION_KEY,
                    TimeUnit.MINUTES.toMillis(5))) {
                LOGGER.log(Level.SEVERE, MessageFormat.format(GHMessages.RuntimeClient_errorNotifying, e), e);
            }
            // Any exception, including URL building or response parsing, also leaves the message
            // pending for retry.
            pendingMessage = message;
        }
    }

    /**
     * The first poll runs immediately, then every five seconds. Starting again for the same
     * version cancels the earlier poll without interrupting it.
     */
    private synchronized void startPollingRuleStatuses(long version, List<RoutingRuleState> ruleStates, Map<String, Set<String>> jobIdToConditionIds) {
        outputDebug("Starting rule polling for version: " + version);
        ScheduledFuture<?> previous = ruleStatesFutures.put(version, scheduler.scheduleWithFixedDelay(() -> pollRuleStates(version, ruleStates, jobIdToConditionIds), 0, 5,
                TimeUnit.SECONDS));
        if (previous != null) {
            previous.cancel(false);
        }
    }

    /**
     * Strictly lower versions only. Futures are cancelled first and their entries removed
     * afterwards.
     */
    private synchronized void stopPollingRuleStatusesBeforeVersion(long version) {
        outputDebug("Stopping rule polling for versions before: " + version);
        ruleStatesFutures.entrySet().stream().filter(e -> e.getKey() < version).forEach(e -> e.getValue().cancel(false));
        ruleStatesFutures.entrySet().removeIf(e -> e.getKey() < version);
    }
    
    /**
     * Inclusive of the given version, so a finished poll also stops any older one still
     * registered.
     */
    private synchronized void stopPollingRuleStatuses(long version) {
        outputDebug("Stopping rule polling for version including and before: " + version);
        ruleStatesFutures.entrySet().stream().filter(e -> e.getKey() <= version).forEach(e -> e.getValue().cancel(false));
        ruleStatesFutures.entrySet().removeIf(e -> e.getKey() <= version);
    }

    /**
     * A null status list means the request failed, so the poll simply tries again on its next run.
     * A synchronized status calls the listener with success and an error status calls it with the
     * message; both then update the job's pending set and drop the state. A not-found status only
     * drops the state, and any other status keeps it for the next poll.
     */
    @SuppressWarnings("PMD.NPathComplexity")
    private void pollRuleStates(long version, List<RoutingRuleState> routingRuleStates,
            Map<String, Set<String>> jobIdToConditionIds) {
        List<RuleStatus> ruleStatusList = getRuleStatuses(version, ServerExecutionHelper.getInstance().getProjectId(), ServerExecutionHelper.getInstance().getStubsRuntimeId(),
                routingRuleStates);
        // A malformed URL yields an empty list instead, which changes nothing and lets polling
        // continue.
        if (ruleStatusList == null) {
            return;
        }

        ruleStatusList.stream().forEach(ruleStatus -> {
            outputDebug("Processing rule state version: " + version
                    + " conditionId:" + ruleStatus.getConditionId() + " status:" + ruleStatus.getStatus(), false);
            boolean ruleSyncrhonized = ServerRule.STATUS_SYNCHRONIZED.equalsIgnoreCase(ruleStatus.getStatus());
            if (ruleSyncrhonized) {
                RoutingReadyListener listener = conditionIdToListener.get(ruleStatus.getConditionId());
                if (listener != null) {
                    try {
                        listener.onRoutingReady(ruleStatus.getTotalIntercepts(), false, null);
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.RuntimeClient_errorRoutingStarted, e));
                    } finally {
                        // Removing the listener in finally keeps it from firing again, even when
                        // it threw.
                        conditionIdToListener.remove(ruleStatus.getConditionId());
                    }
                }

                processJob(jobIdToConditionIds, ruleStatus.getConditionId());
                routingRuleStates.removeIf(s -> s.getConditionId().equals(ruleStatus.getConditionId()));
            } else if (ServerRule.STATUS_ERROR.equalsIgnoreCase(ruleStatus.getStatus())) {
                RoutingReadyListener listener = conditionIdToListener.get(ruleStatus.getConditionId());
                if (listener != null) {
                    try {
                        listener.onRoutingReady(ruleStatus.getTotalIntercepts(), true, ruleStatus.getMessage());
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, MessageFormat.format(GHMessages.RuntimeClient_errorRoutingStarted, e));
                    } finally {
                        conditionIdToListener.remove(ruleStatus.getConditionId());
                    }
                }

                processJob(jobIdToConditionIds, ruleStatus.getConditionId());
                routingRuleStates.removeIf(s -> s.getConditionId().equals(ruleStatus.getConditionId()));
            } else if (ServerRule.STATUS_NOT_FOUND.equalsIgnoreCase(ruleStatus.getStatus())) {
                // Not-found states call no listener and leave the job's pending set unchanged;
                // they are only removed from the list so the version can finish.
                routingRuleStates.removeIf(s -> s.getConditionId().equals(ruleStatus.getConditionId()));
            }
        });

        // Once every state has settled, version listeners fire and this version's poll is
        // cancelled. The cancel does not interrupt the run already in progress.
        if (routingRuleStates.isEmpty()) {
            outputDebug("Rule polling ending for version: " + version);
            versionRoutingListeners.stream().forEach(l -> l.onRoutingApplied(version));
            stopPollingRuleStatuses(version);
        }
    }

    /**
     * For example, J1 mapped to {A, B}: settling A leaves {B}, then settling B empties the set, so
     * job listeners get J1 and the entry is removed so J1 cannot be reported twice.
     */
    private void processJob(Map<String, Set<String>> jobIdToConditionIds, String conditionId) {
        if (conditionId == null) {
            return;
        }
        String jobId = RoutingCondition.getJobIdFromConditionId(conditionId);
        if (jobId != null) {
            Set<String> cids = jobIdToConditionIds.get(jobId);
            if (cids != null) {
                outputDebug("Removing condition " + conditionId + " for job " + jobId);
                cids.remove(conditionId);
                if (cids.isEmpty()) {
                    outputDebug("Routing has been applied for job " + jobId);
                    jobRoutingListeners.stream().forEach(l -> l.onRoutingAppliedForJob(jobId));
                    jobIdToConditionIds.remove(jobId);
                }
            }
        } else {
            outputDebug("null jobId produced from condition " + conditionId);
        }
    }

    /**
     * Fetches every rule for this runtime and maps each routing state to a RuleStatus. A state
     * with both an activity id and a rule URL is matched by activity id against rule ids; no match
     * gives NOT_FOUND with zero intercepts. A state lacking either field gives ERROR with its
     * errorMessage property. The method returns null on an HTTP error or exception.
     */
    private List<RuleStatus> getRuleStatuses(long version, String projectId, String runtimeId,
            List<RoutingRuleState> ruleStates) {
        outputDebug("Getting statuses for runtime id " + runtimeId + " at version " + version + " in project "
                + projectId, false);

        final Request.Builder request;
        try {
            request = new Request.Builder()
                    .url(serverClient.getBaseUri()
                            .resolve("rest/projects/" + projectId + "/virtualization/rules?stubsRuntimeId="
                                    + runtimeId).toURL())
                    .header("Content-Type", CT_JSON).header("Accept", CT_JSON).get();
        } catch (MalformedURLException e1) {
            // An empty list rather than null, so the caller neither retries differently nor ends
            // polling.
            return new ArrayList<>();
        }

        try (Response response = serverClient.sendRequest(request.build(),
                !LoggingUtil.shouldLogSuppressableMessage(RuntimeClient.RULE_POLLING_TOKEN_LOG_SUPPRESSSION_KEY,
                        TimeUnit.MINUTES.toMillis(5)))) {
            final int status = response.code();

            if (status < 400) {
                List<ServerRule> rules = mapper.<List<ServerRule>> readValue(response.body().byteStream(),
                        mapper.getTypeFactory().constructCollectionType(List.class, ServerRule.class));
                LoggingUtil.endSuppression(RuntimeClient.RULE_POLLING_TOKEN_LOG_SUPPRESSSION_KEY,
                        RuntimeClient.RULE_POLLING_LOG_SUPPRESSSION_KEY);

                // Collectors.toMap throws IllegalStateException on duplicate rule ids. The outer
                // catch handles that, and the method returns null.
                Map<String, ServerRule> ruleMap = rules.stream()
                        .collect(Collectors.toMap(ServerRule::getId, (r) -> r));

                return ruleStates.stream().map(ruleState -> {
                    if (ruleState.hasActivityId() && ruleState.hasRuleUrl()) {
                        ServerRule rule = ruleMap.get(ruleState.getActivityId());
                        return new RuleStatus(ruleState.getConditionId(),
                                rule != null ? rule.getStatus() : ServerRule.STATUS_NOT_FOUND,
                                rule != null ? rule.getIntercepts().size() : 0);
                    } else {
                        return new RuleStatus(ruleState.getConditionId(), ServerRule.STATUS_ERROR, 0,
                                getPropertyValue(MESSAGE_PROPERTY_ERROR_MESSAGE, ruleState.getPropertiesList()));
                    }
                }).collect(Collectors.toList());
            } else if (LoggingUtil.shouldLogSuppressableMessage(RuntimeClient.RULE_POLLING_LOG_SUPPRESSSION_KEY,
                    TimeUnit.MINUTES.toMillis(5))) {
                LOGGER.log(Level.SEVERE,
                        MessageFormat.format(GHMessages.RuntimeClient_errorResponseReceived, response.message()));
            }
        } catch (Exception e) {
            if (LoggingUtil.shouldLogSuppressableMessage(RuntimeClient.RULE_POLLING_LOG_SUPPRESSSION_KEY,
                    TimeUnit.MINUTES.toMillis(5))) {
                LOGGER.log(Level.SEVERE, MessageFormat.format(GHMessages.RuntimeClient_errorCheckingRuleStatus, e),
                        e);
            }
        }

        return null;
    }

    /**
     * Each registered pair becomes a Stub entry, including pairs with no conditions, which the
     * apply path then treats as routed immediately. Memory figures are sent as decimal strings.
     */
    private RuntimeReady buildRequestBody(long versionApplied) {
        RuntimeReady.Builder builder = RuntimeReady.newBuilder();
        builder.setRuntimeId(ServerExecutionHelper.getInstance().getStubsRuntimeId());
        builder.setConfigVersion(versionApplied);
        long consumedMemory = MemoryUsageHelper.getInstance().getAverageConsumption();
        long maxMemory = MemoryUsageHelper.getInstance().getMaxMemory();
        builder.addProperties(
                Property.newBuilder().setKey(MESSAGE_PROPERTY_CONSUMED_MEMORY).setValue(String.valueOf(consumedMemory)));
        builder.addProperties(
                Property.newBuilder().setKey(MESSAGE_PROPERTY_MAX_MEMORY).setValue(String.valueOf(maxMemory)));
        stubAndEnvToJobId.keySet().stream().forEach(k -> {
            Stub.Builder stubBuilder = Stub.newBuilder();
            stubBuilder.setStubId(k.getFirst());
            stubBuilder.setEnvironmentName(k.getSecond());
            Map<String, String> routingIds = stubAndEnvToTransportRoutingIds.get(k);
            // Pairs without conditions get an empty list here, so their Stub carries no
            // conditions.
            stubAndEnvToRoutingConditions.getOrDefault(k, new ArrayList<>()).stream().forEach((routingCondition) -> {
                StubCondition.Builder condBuilder = StubCondition.newBuilder();
                condBuilder.setCondition(routingCondition.getRuleCondition())
                    .setConditionId(routingCondition.getConditionIdentifier())
                    .setProxyType(routingCondition.getProxyType())
                    .setTransportId(routingCondition.getTransportId());
                if (routingCondition.getRequiredActivityId() != null) {
                    condBuilder.addProperties(Property.newBuilder().setKey(MESSAGE_PROPERTY_REQUIRED_ACTIVITY_ID).setValue(routingCondition.getRequiredActivityId()));
                }
                if (routingIds != null) {
                    // A routing id property is added only when the pair has a routing-id map with
                    // an entry for this condition's transport.
                    if (routingIds.get(routingCondition.transportId) != null) {
                        condBuilder.addProperties(Property.newBuilder().setKey(MESSAGE_PROPERTY_ROUTING_ID).setValue(routingIds.get(routingCondition.transportId)));
                    }
                }
                stubBuilder.addConditions(condBuilder);
            });
            builder.addStubs(stubBuilder);
        });

        return builder.build();
    }

    private void outputDebug(String message) {
        outputDebug(message, true);
    }
    
    /**
     * In debug mode every message is printed, even when log is false. Otherwise only messages with
     * log set reach FINEST, which keeps the per-poll messages, passed with false, out of the log.
     */
    private void outputDebug(String message, boolean log) {
        if (sysOutDebug) {
            System.out.println("RC: " + message);
        } else if (log) {
            LOGGER.log(Level.FINEST, message);
        }
    }

    /**
     * Immutable description of one routing condition. Its identifier ties the listener, the
     * server's routing states and the job grouping together.
     */
    private static class RoutingCondition {

        private final String stubId;
        private final String transportId;
        private final String environmentName;
        private final String jobId;
        private final String operationId;
        private final Condition ruleCondition;
        private final ProxyType proxyType;
        private final String requiredActivityId;

        public RoutingCondition(String stubId, String transportId, String environmentName, String jobId,
                String operationId, Condition ruleCondition, ProxyType proxyType, String requiredActivityId) {
            this.stubId = stubId;
            this.transportId = transportId;
            this.environmentName = environmentName;
            this.jobId = jobId;
            this.operationId = operationId;
            this.ruleCondition = ruleCondition;
            this.proxyType = proxyType;
            this.requiredActivityId = requiredActivityId;
        }

        /**
         * Returns the text before the first ';' when there are at least two parts: "J1;S" gives
         * "J1", while "J1" with no separator gives null.
         */
        public static String getJobIdFromConditionId(String conditionId) {
            if (conditionId == null) {
                return null;
            }
            String[] parts = conditionId.split(";");
            if (parts.length > 1) {
                return parts[0];
            }
            return null;
        }

        public String getTransportId() {
            return transportId;
        }

        public Condition getRuleCondition() {
            return ruleCondition;
        }

        /**
         * Spaces in the environment name become underscores. A null environment name throws
         * NullPointerException here, while other null fields appear as "null".
         */
        public String getConditionIdentifier() {
            return jobId + ";" + stubId + ";" + transportId + ";" + operationId + ";"
                    + environmentName.replace(' ', '_');
        }

        public ProxyType getProxyType() {
            return proxyType;
        }
        
        public String getRequiredActivityId() {
            return requiredActivityId;
        }
    }

    /**
     * Returns the value of the first property whose key matches, or null when none matches.
     */
    private static String getPropertyValue(String name, List<Property> properties) {
        Optional<Property> optional = properties.stream().filter(p -> name.equals(p.getKey())).findFirst();
        if (optional.isPresent()) {
            return optional.get().getValue();
        }
        return null;
    }

    /**
     * Result of one rule check. The message is only supplied for error states built from
     * routing-state properties.
     */
    private static class RuleStatus {

        private final String conditionId;
        private final String status;
        private final int totalIntercepts;
        private final String message;

        public RuleStatus(String conditionId, String status, int totalIntercepts) {
            this(conditionId, status, totalIntercepts, null);
        }

        public RuleStatus(String conditionId, String status, int totalIntercepts, String message) {
            this.conditionId = conditionId;
            this.status = status;
            this.totalIntercepts = totalIntercepts;
            this.message = message;
        }

        public String getConditionId() {
            return conditionId;
        }

        public String getStatus() {
            return status;
        }

        public int getTotalIntercepts() {
            return totalIntercepts;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Callbacks invoked synchronously, in registration order, by stubReady and stubStartFailed.
     */
    public interface StubStartListener {

        void onStubReady(String stubId, String environmentName);

        void onStubStartFailed(String stubId, String environmentName);
    }

    public interface VersionRoutingListener {

        /**
         * Fired either right after an applied response that carried no routing states, or when
         * every routing state for this version has settled during polling.
         */
        void onRoutingApplied(long version);
    }

    public interface JobRoutingListener {

        /**
         * Fired for stubs without conditions once the server applies a message, and for other jobs
         * when their last pending condition settles. The job id can be null when the pair was
         * already removed.
         */
        void onRoutingAppliedForJob(String jobId);
    }

}
