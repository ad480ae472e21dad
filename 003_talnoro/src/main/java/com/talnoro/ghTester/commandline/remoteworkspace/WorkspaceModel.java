/*
 * Runs project resources as jobs for a remote agent and lets callers address those jobs by an
 * integer task id that is resolved through the workspace's job model. startTask turns a property
 * map into job input properties and passes the run target to the workspace with a pre-run hook.
 * That hook attaches listeners, publishes the job and registers a JobInfo, and startTask throws if
 * no job was published. Performance tests store their pace controller, and optionally a tag
 * applicator, in that JobInfo's properties so that setPace and runIteration can find them later by
 * task id. A workspace listener keeps projectStatus current, and failed jobs are reported to the
 * remote logger using the identity strings supplied through the setters.
 */
package com.talnoro.ghTester.commandline.remoteworkspace;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.BehaviourConfig;
import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.ErrorFlags;
import com.talnoro.ghTester.commandline.InteractivePerformanceRunTarget;
import com.talnoro.ghTester.commandline.PatternRunTarget;
import com.talnoro.ghTester.commandline.RunTarget;
import com.talnoro.ghTester.commandline.StringRunTarget;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.CompilationFailureJob;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.TransactionDefinition;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectWorkspaceEvent;
import com.talnoro.ghTester.project.core.ProjectWorkspaceListener;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterationNotRunHandler;
import com.talnoro.ghTester.runtime.actions.iterateaction.QueuedRowTagApplicator;
import com.talnoro.ghTester.runtime.actions.iterateaction.SingleIterationPaceController;
import com.talnoro.ghTester.runtime.actions.iterateaction.TagApplicator;
import com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.TimingReporterFactory;
import com.talnoro.ghTester.runtime.actions.iterateaction.VariablePaceController;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.jobs.PreJobExecution;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.passthrough.PassThroughProperties;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.greenhat.vie.comms1.agent.AgentFactory;
import com.greenhat.vie.comms1.agent.InstanceError;
import com.greenhat.vie.comms1.agent.Task;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.rational.rit.rtcpclient.agents.AgentLogger;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

/**
 * Keeps the identity strings used in failure reports and hands all job bookkeeping to the
 * workspace's job model; every id-based method returns a "not found" result or does nothing when
 * the job model has no JobInfo for the id.
 */
public class WorkspaceModel {
    /**
     * Outcome of stopTask: TASK_STOPPING when terminateJob returns true, TASK_ALREADY_STOPPING
     * when it returns false, NO_SUCH_TASK when no JobInfo exists for the id.
     */
    public enum StopTaskResult {
        TASK_STOPPING,
        TASK_ALREADY_STOPPING,
        NO_SUCH_TASK
    }

    /**
     * Shared by setPace and runIteration; INVALID_ARGUMENTS also covers a missing pace controller
     * and an interrupted setPace, and INCORRECT_NUMBER_OF_TAG_VALUES comes only from runIteration
     * when the tag applicator rejects a data row.
     */
    public enum SetPaceResult {
        NO_SUCH_TASK,
        INVALID_ARGUMENTS,
        PACE_SET,
        INCORRECT_NUMBER_OF_TAG_VALUES
    }

    /**
     * Starts as INITIALISING if the project is not open at construction. It becomes RUNNING on a
     * WORKSPACE_OPENED event and CLOSED on any other workspace event type.
     */
    public enum ProjectStatus {
        INITIALISING,
        RUNNING,
        CLOSED
    }

    /**
     * Key under which startPerformanceTest stores the pace controller in the job's property map;
     * setPace and runIteration read it back from the JobInfo's initial properties.
     */
    public static final String ITERATION_PACE_CONTROLLER_PROP = "iteration.paceController";
    /**
     * Present only for single-iteration tests whose tag names produced a non-null applicator;
     * runIteration treats its absence as "no tag values to queue".
     */
    private static final String ITERATION_TAG_APPLIICATOR_PROP = "iteration.tagApplicator";
    /**
     * Unlike the two controller keys, this one is copied by buildInputProperties into the job's
     * input properties under the same name.
     */
    public static final String UR_PARENT_PROP = "ur.parentID";
    private static final Logger log = LoggerFactory.getLogger(WorkspaceModel.class.getName());
    private final CmdLineProjectWorkspace workspace;
    /**
     * Written by the workspace listener and read through getProjectStatus without locking, hence
     * volatile.
     */
    private volatile ProjectStatus projectStatus;
    private String projectName;
    private String projectUUID;
    private String projectVersion;
    private String domainName;
    private String environmentName;
    private String projectString;
    /**
     * Read by reportJobFailed, which runs inside a job status listener rather than on the thread
     * that set it.
     */
    private volatile String instanceUUID;
    private final AgentLogger remoteLogger;
    /**
     * Read and written only inside the synchronized close, so the workspace is closed at most
     * once.
     */
    private boolean closed = false;

    public WorkspaceModel(final CmdLineProjectWorkspace workspace, final AgentLogger remoteLogger) {
        this.workspace = workspace;
        this.remoteLogger = remoteLogger;
        // Relies on workspace already being assigned, because registering the listener and reading
        // the initial open state both go through it.
        initialiseStatusHandler();
    }

    /**
     * A second call returns at once. After closing, the identity fields are null, so any later
     * failure report carries null project, domain and environment values.
     */
    public synchronized void close() {
        if (closed) {
            return;
        }
        workspace.close();
        projectName = null;
        projectUUID = null;
        projectVersion = null;
        environmentName = null;
        domainName = null;
        projectString = null;
        closed = true;
    }

    public CmdLineProjectWorkspace getWorkspace() {
        return workspace;
    }

    public Project getProject() {
        return workspace.getProject();
    }

    /**
     * Passes an empty property map and a null task instance id, so failure reports for jobs
     * started this way have no task instance id.
     */
    public StartTaskResult startTask(final RunTarget runTarget, final JobStatusListener listener, CountDownLatch startLatch) {
        return startTask(runTarget,
                Collections.<String,Object>emptyMap(),
                listener,
                startLatch,
                null,
                Collections.<BehaviourConfig>emptyList(),
                Collections.<String,PassThroughProperties>emptyMap(),
                null, JobInfo.defaultStatusReporter());
    }

    /**
     * The job executor is set to run in its own thread and to wait on startLatch before running.
     * The job becomes known only through the beforeRun hook, which is therefore the single place
     * where listeners are attached and the JobInfo is registered.
     */
    public StartTaskResult startTask(
            final RunTarget runTarget,
            final Map<String, Object> propertiesMap,
            final JobStatusListener jobListener,
            CountDownLatch startLatch,
            String taskInstanceID,
            List<BehaviourConfig> behaviourConfigs,
            Map<String, PassThroughProperties> passThroughProperties,
            ObjectCommunicatorImpl.SecurityToken securityToken,
            BiConsumer<ILaunch,Task> statusReportCreator) {
        // Only tag-prefixed keys and a fixed set of stub and parent keys reach the job; every
        // other entry of propertiesMap lives only in the JobInfo.
        Properties inputProperties = buildInputProperties(propertiesMap);
        // One-element array lets the anonymous hook hand the created job back, since a local
        // captured by an inner class must be effectively final.
        ILaunch[] jobHolder = new ILaunch[1];

        // jobHolder is inspected as soon as this call returns, so a job counts as created only if
        // the hook has already run by then; retVal is used only in the error message.
        int retVal = workspace.runWithoutSwallowingLicensingError(runTarget,
                inputProperties,
                workspace.getJobExecutor().inOwnThread().pauseUntil(startLatch).beforeRun(new PreJobExecution() {
                    // Together with the synchronized accept, this flag makes a second invocation
                    // of the same hook throw IllegalStateException instead of registering a second
                    // JobInfo.
                    private boolean m_used;

                    @Override
                    public synchronized void accept(ILaunch job) {
                        if (m_used) {
                            throw new IllegalStateException(getClass().getName()
                                    + " instances cannot be reused");
                        }
                        m_used = true;

                        // The caller's listener is optional; the failure-reporting listener below
                        // is always attached.
                        if (jobListener != null) {
                            job.addJobStatusListener(jobListener);
                        }

                        job.addJobStatusListener(new JobStatusListener() {
                            @Override
                            public void jobStateChanged(ILaunch job, JobPhase currentPhase, JobState previousState, JobState currentState) {
                                // Only the transition into FAILED produces a report; every other
                                // state change is ignored.
                                if (currentState != JobState.FAILED) {
                                    return;
                                }
                                // A compilation failure whose errors StartTaskResult classes as
                                // library related gets the library-manager message. Every other
                                // failure, compiled or not, gets the agent-logs message.
                                if(!(job instanceof CompilationFailureJob)){
                                    reportJobFailed(runTarget, taskInstanceID, GHMessages.WorkspaceModel_taskFailedAgentLogs);
                                }else{
                                    if(StartTaskResult.isLibraryRelatedProblem(((CompilationFailureJob)job).getCompileErrors())){
                                        reportJobFailed(runTarget, taskInstanceID, GHMessages.WorkspaceModel_taskFailedLibraryManagerCorrecly);
                                    }else{
                                        reportJobFailed(runTarget, taskInstanceID, GHMessages.WorkspaceModel_taskFailedAgentLogs);
                                    }
                                }
                            }
                        });
                        // Publishing the job is what lets startTask return. The JobInfo makes it
                        // reachable by task id and keeps propertiesMap, where startPerformanceTest
                        // places the pace controller and tag applicator.
                        jobHolder[0] = job;
                        workspace.getJobModel().addInfo(new JobInfo(job, statusReportCreator, propertiesMap));
                        log.log(Level.INFO, "Executing " + job.getName());
                    }
                }),
                behaviourConfigs,
                securityToken,
                passThroughProperties);

        // No published job means the workspace declined to create one; ErrorFlags renders retVal
        // as text for the message.
        if (jobHolder[0] == null) {
            throw new RuntimeException("Unable to create job, error " + retVal + ": " + ErrorFlags.toString(retVal));
        }
        return StartTaskResult.create(jobHolder[0]);
    }

    /**
     * Example: {"tag.user": 42, "stub.workerThreadCount": 4, "other": "x"} gives user="42" through
     * setProperty and stub.workerThreadCount=4 kept as the Integer through put. "other" is
     * dropped.
     */
    private static Properties buildInputProperties(Map<String, Object> source) {
        Properties target = new Properties();

        // source must be non-null; an empty map gives empty Properties. A tag value of null
        // becomes the string "null", because String.valueOf receives an Object.
        for (String key : source.keySet()) {
            if (key.startsWith("tag.")) {
                String propertyKey = key.substring("tag.".length());
                target.setProperty(propertyKey, String.valueOf(source.get(key)));
            }
        }

        Object value;

        // Each fixed key keeps its name and its value object, and it is added only when the map
        // holds a non-null value for it.
        value = source.get("stub.log.level");
        if (value != null) {
            target.put("stub.log.level", value);
        }

        value = source.get("stub.disablePerformanceOptimisationsState");
        if (value != null) {
            target.put("stub.disablePerformanceOptimisationsState", value);
        }

        value = source.get("stub.workerThreadCount");
        if (value != null) {
            target.put("stub.workerThreadCount", value);
        }

        value = source.get("stub.server.managedStubId");
        if (value != null) {
            target.put("stub.server.managedStubId", value);
        }

        value = source.get("stub.server.executionId");
        if (value != null) {
            target.put("stub.server.executionId", value);
        }

        value = source.get(UR_PARENT_PROP);
        if (value != null) {
            target.put(UR_PARENT_PROP, value);
        }

        return target;
    }

    public StopTaskResult stopTask(final int taskId) {
        return stopTask(taskId, false);
    }

    /**
     * Logging and the optional console message happen only when the JobInfo holds a job; the
     * termination request and its result follow either way for a known id.
     */
    public StopTaskResult stopTask(final int taskId, boolean logConsoleMessage) {
        final JobInfo info = workspace.getJobModel().getInfo(taskId);
        if(info != null){
            if(info.getJob() != null){
                log.log(Level.INFO, "Stopping " + info.getJob().getName());

                if(logConsoleMessage){
                    String env = null;
                    JobData data = info.getJob().getData();
                    // Each link of the chain down to the environment is checked, so a job without
                    // data, test task or context just gets the message without an environment.
                    if(data != null && data.getTestTask() != null && data.getTestTask().getContext() != null
                            && data.getTestTask().getContext().getEnvironment() != null) {
                        env = EnvironmentUtils.getReadableName(data.getTestTask().getContext().getEnvironment());
                    }

                    String msg;
                    if(env != null){
                        msg = MessageFormat.format(GHMessages.WorkspaceModel_stoppingTaskWithEnv, info.getJob().getShortName(), env);
                    }else{
                        msg = MessageFormat.format(GHMessages.WorkspaceModel_stoppingTask, info.getJob().getShortName());
                    }
                    workspace.getApplicationConsole().writeln(ConsoleEventFactory.info(msg));
                }
            }

            // terminateJob returning false is read as "already being stopped" rather than as an
            // error.
            return workspace.terminateJob(info.getJob())
                    ? StopTaskResult.TASK_STOPPING
                    : StopTaskResult.TASK_ALREADY_STOPPING;
        }

        return StopTaskResult.NO_SUCH_TASK;
    }

    /**
     * Returns the job model's stream as it is, with no copy or filtering.
     */
    public Stream<JobInfo> getJobInfos() {
        return workspace.getJobModel().getInfos();
    }

    /**
     * metricKeys must be non-null; duplicate keys collapse in the set, and an unknown id is
     * ignored.
     */
    public void resetMetrics(int id, String[] metricKeys) {
        final JobInfo info = workspace.getJobModel().getInfo(id);
        if (info != null) {
            Set<String> metricKeySet = new HashSet<>();
            metricKeySet.addAll(Arrays.asList(metricKeys));
            info.resetMetrics(metricKeySet);
        }
    }

    /**
     * Lets callers report by plain resource id; the string is wrapped so the same report path
     * resolves the task UUID.
     */
    public void reportJobFailed(String resourceID, String taskInstanceID, String msg){
        reportJobFailed(new StringRunTarget(resourceID), taskInstanceID, msg);
    }

    /**
     * Without a remote logger nothing is reported. Any exception from sending is caught and
     * written to the local log, so it does not escape into the job status listener that calls
     * this.
     */
    private void reportJobFailed(RunTarget runTarget, String taskInstanceID, String msg){
        if(remoteLogger == null){
            return; // We'll have to ignore it, can't log the event back to the server
        }
        InstanceError error = AgentFactory.eINSTANCE.createInstanceError();
        error.setDeployedProject(projectString);
        error.setDomainName(domainName);
        error.setEnvironmentName(environmentName);
        error.setInstanceUUID(instanceUUID);
        error.setTaskInstanceId(taskInstanceID);
        // The task UUID is resolved from the run target against the current project at report
        // time.
        error.setTaskUUID(runTarget.getResourceID(workspace.getProject()));
        error.setErrorMessage(msg);
        try {
            remoteLogger.log(error);
        } catch (Exception e){
            log.log(Level.ERROR, e, "Failed to post log to server");
        }
    }

    /**
     * Drops the task from the workspace's job model; an unknown id is ignored.
     */
    public void removeTask(int id) {
        final JobInfo info = workspace.getJobModel().getInfo(id);
        if (info != null) {
            // Removal goes by the job object held in the JobInfo, not by the id.
            workspace.getJobModel().remove(info.getJob());
        }
    }

    /**
     * An unknown id is ignored; the map is passed to the JobInfo as given.
     */
    public void setProperties(int id, Map<String, Object> properties) {
        final JobInfo info = workspace.getJobModel().getInfo(id);
        if (info != null) {
            info.setProperties(properties);
        }
    }

    /**
     * Returns a shallow copy, so callers can add or remove entries without touching the JobInfo's
     * map; null means an unknown id or no properties.
     */
    public Map<String, Object> getProperties(int id) {
        final JobInfo info = workspace.getJobModel().getInfo(id);
        if (info != null) {
            Map<String, Object> props = info.getProperties();
            if (props != null) {
                return new HashMap<>(props);
            }
        }
        return null;
    }

    public ProjectStatus getProjectStatus() {
        return projectStatus;
    }

    public void setProjectName(String projectName){
        this.projectName = projectName;
    }

    public void setProjectUUID(String projectUUID){
        this.projectUUID = projectUUID;
    }

    public void setProjectVersion(String projectVersion){
        this.projectVersion = projectVersion;
    }

    /**
     * environmentName, domainName, projectString and instanceUUID are the values copied into each
     * failure report; project name, UUID and version are not.
     */
    public void setEnvironmentName(String environmentName){
        this.environmentName = environmentName;
    }

    public void setDomainName(String domainName){
        this.domainName = domainName;
    }

    public void setProjectString(String projectString) {
        this.projectString = projectString;
    }

    public void setInstanceUUID(String instanceUUID) {
        this.instanceUUID = instanceUUID;
    }

    public String getInstanceUUID() {
        return instanceUUID;
    }

    public String getProjectName(){
        return projectName;
    }

    public String getProjectUUID() {
        return projectUUID;
    }

    public String getProjectVersion(){
        return projectVersion;
    }

    public String getEnvironmentName(){
        return environmentName;
    }

    public String getDomainName(){
        return domainName;
    }

    public String getProjectString() {
        return projectString;
    }

    /**
     * Delegates to the workspace, which maps the launched job to its execution id.
     */
    public String getExecutionId(ILaunch task) {
        return workspace.getExecutionId(task);
    }

    /**
     * An exact item id is looked up directly first; only when it is not an item is the pattern
     * matched against executable items, expecting a single match.
     */
    public IApplicationItem getExecutableResourceItem(String pattern) throws ApplicationModelException {
        IApplicationModel appModel = workspace.getProject().getApplicationModel();
        if(appModel.containsItem(pattern)){
            return appModel.getItem(pattern);
        }else{
            return ApplicationModelUtils.getSingleMatchedItem(workspace.getProject().getApplicationModel(), ApplicationModelUtils.Executables, pattern);
        }
    }

    public String getProjectLocation() {
        return workspace.getProject().getProjectRootPath();
    }

    /**
     * No tag applicator is used; the task stays controlled by setPace, which expects this
     * VariablePaceController in the JobInfo.
     */
    public StartTaskResult startVariablePacePerformanceTest(
            String resource, Predicate<ConsoleEventType> predicate, JobStatusListener listener, CountDownLatch startLatch, String iterationIdVariableName,
            Function<TransactionDefinition[], TimingReporterFactory> timingReporterFactoryBuilder, boolean ignoreTimedSectionErrors, String unifiedReportParentId){

        return startPerformanceTest(resource, predicate, null, listener, startLatch, new VariablePaceController(), iterationIdVariableName, timingReporterFactoryBuilder, ignoreTimedSectionErrors, unifiedReportParentId);
    }

    /**
     * QueuedRowTagApplicator.create may return null, in which case the caller's handler is used
     * unwrapped and runIteration queues no rows.
     */
    public StartTaskResult startSingleIterationPerformanceTest(
            String resource, Predicate<ConsoleEventType> predicate, JobStatusListener listener, CountDownLatch startLatch, String iterationIdVariableName, List<String> tagNames,
            Function<TransactionDefinition[], TimingReporterFactory> timingReporterFactoryBuilder, IterationNotRunHandler notRunHandler, boolean ignoreTimedSectionErrors, String unifiedReportParentId){

        QueuedRowTagApplicator tagApplicator = QueuedRowTagApplicator.create(tagNames);
        IterationNotRunHandler iterationNotRunHandler;
        if(tagApplicator != null){
            // Before forwarding each not-run notice, the wrapper calls discardNextRow, so one
            // queued row is dropped for every iteration that does not run.
            iterationNotRunHandler = new IterationNotRunHandler() {
                @Override
                public void iterationNotRun(String correlationId, TargetIterationAction.IterationPaceController.IterationNotRunReason reason) {
                    tagApplicator.discardNextRow();
                    notRunHandler.iterationNotRun(correlationId, reason);
                }
            };
        }else{
            iterationNotRunHandler = notRunHandler;
        }
        return startPerformanceTest(resource, predicate, tagApplicator, listener, startLatch, new SingleIterationPaceController(iterationNotRunHandler), iterationIdVariableName, timingReporterFactoryBuilder, ignoreTimedSectionErrors, unifiedReportParentId);
    }

    /**
     * The listener is registered before the initial status is computed from isOpen; later
     * workspace events overwrite that initial value.
     */
    private void initialiseStatusHandler() {
        workspace.addProjectWorkspaceListener(new ProjectWorkspaceListener() {
            @Override
            public void workspaceEvent(ProjectWorkspaceEvent event) {
                if (event.getType() == ProjectWorkspaceEvent.ProjectWorkspaceEventType.WORKSPACE_OPENED) {
                    projectStatus = ProjectStatus.RUNNING;
                } else {
                    projectStatus = ProjectStatus.CLOSED;
                }
            }
        });
        projectStatus = workspace.getProject().isOpen() ? ProjectStatus.RUNNING : ProjectStatus.INITIALISING;
    }

    /**
     * Wraps a pattern target with the chosen pace controller and optional tag applicator. It
     * passes an empty task instance id, so failure reports carry "" rather than null.
     */
    private StartTaskResult startPerformanceTest(
            String resource, Predicate<ConsoleEventType> loggingPredicate, TagApplicator tagApplicator, JobStatusListener listener, CountDownLatch startLatch, TargetIterationAction.IterationPaceController paceController, String iterationIdVariableName,
            Function<TransactionDefinition[], TimingReporterFactory> timingReporterFactoryBuilder, boolean ignoreTimedSectionErrors, String unifiedReportParentId){

        RunTarget runTarget = new InteractivePerformanceRunTarget(
                new PatternRunTarget(resource),
                tagApplicator,
                paceController,
                iterationIdVariableName,
                timingReporterFactoryBuilder,
                loggingPredicate,
                ignoreTimedSectionErrors
        );

        // The controller and applicator entries are not tag or stub keys, so buildInputProperties
        // drops them and they exist only in the JobInfo; the parent id is also copied to the job.
        Map<String, Object> props = new HashMap<>();
        props.put(ITERATION_PACE_CONTROLLER_PROP, paceController);
        if(tagApplicator != null){
            props.put(ITERATION_TAG_APPLIICATOR_PROP, tagApplicator);
        }
        if(unifiedReportParentId != null){
            props.put(UR_PARENT_PROP, unifiedReportParentId);
        }
        return startTask(runTarget, props, listener, startLatch, "", Collections.<BehaviourConfig>emptyList(), Collections.<String,PassThroughProperties>emptyMap(), null, JobInfo.defaultStatusReporter());
    }

    /**
     * The task must have been started with a VariablePaceController, because the stored controller
     * is cast to that type.
     */
    public SetPaceResult setPace(Integer taskId, String correlationId, Integer target, Integer period, IterationNotRunHandler notRunHandler){
        JobInfo info = workspace.getJobModel().getInfo(taskId);
        if(info == null){
            return SetPaceResult.NO_SUCH_TASK;
        }
        VariablePaceController pc = (VariablePaceController) info.getInitialProperties().get(ITERATION_PACE_CONTROLLER_PROP);
        if(pc == null){
            return SetPaceResult.INVALID_ARGUMENTS;
        }
        try {
            // Example: target 0 or null pauses and returns PACE_SET even with a null period.
            // Target 10 with period 0 returns INVALID_ARGUMENTS, and target 10 with period 1000
            // reaches pc.setPace.
            if(target == null || target <= 0){
                pc.pause();
                return SetPaceResult.PACE_SET;
            }
            if(period == null || period <= 0){
                return SetPaceResult.INVALID_ARGUMENTS;
            }

            pc.setPace(correlationId, target, period, notRunHandler);
            return SetPaceResult.PACE_SET;
        } catch (InterruptedException e) {
            // The interrupt flag is restored so code further up the thread can still see it, and
            // the call reports INVALID_ARGUMENTS.
            Thread.currentThread().interrupt();
            return SetPaceResult.INVALID_ARGUMENTS;
        }
    }

    /**
     * The task must have been started as a single-iteration test, since the stored controller is
     * cast to SingleIterationPaceController.
     */
    public SetPaceResult runIteration(Integer taskId, String correlationId, Runnable beforeIteration, List<? extends Object> data, String iterationIdRFT){
        JobInfo info = workspace.getJobModel().getInfo(taskId);
        if(info == null){
            return SetPaceResult.NO_SUCH_TASK;
        }
        SingleIterationPaceController pc = (SingleIterationPaceController) info.getInitialProperties().get(ITERATION_PACE_CONTROLLER_PROP);
        if(pc == null){
            return SetPaceResult.INVALID_ARGUMENTS;
        }
        QueuedRowTagApplicator tagApplicator = (QueuedRowTagApplicator) info.getInitialProperties().get(ITERATION_TAG_APPLIICATOR_PROP);
        if(tagApplicator != null){
            // The row is queued before the iteration is allowed, so a rejected row returns early
            // without running beforeIteration or releasing an iteration.
            if(!tagApplicator.addRow(data)){
                return SetPaceResult.INCORRECT_NUMBER_OF_TAG_VALUES;
            }
        }
        if(beforeIteration != null){
            beforeIteration.run();
        }
        // The iteration id is registered for the correlation id before allowIteration releases
        // that iteration.
        pc.setRunIterationIdRFT(correlationId, iterationIdRFT);
        pc.allowIteration(correlationId);
        return SetPaceResult.PACE_SET;
    }

    /**
     * Returns null when any link is absent: an unknown id, a JobInfo without a job, or a job
     * without data.
     */
    public IApplicationItem getApplicationItem(int taskId){
        JobInfo info = workspace.getJobModel().getInfo(taskId);
        if(info != null){
            ILaunch launch = info.getJob();
            if(launch != null) {
                JobData data = launch.getData();
                if(data != null) {
                    return data.getApplicationItem();
                }
            }
        }
        return null;
    }
}
