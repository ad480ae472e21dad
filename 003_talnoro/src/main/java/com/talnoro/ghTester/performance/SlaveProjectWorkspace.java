package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.commandline.ExecutionSettings;
import com.talnoro.ghTester.commandline.RunTarget;
import com.talnoro.ghTester.commandline.StringRunTarget;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.actions.logmeasurement.LogMeasurementWriterFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.api.APIConstants;
import com.talnoro.ghTester.performance.api.APIStatus;
import com.talnoro.ghTester.performance.api.SlaveAPIErrors;
import com.talnoro.ghTester.performance.api.SlaveAPIException;
import com.talnoro.ghTester.performance.api.http.MasterAPI;
import com.talnoro.ghTester.performance.dbcache.CacheReader;
import com.talnoro.ghTester.performance.dbcache.CacheWriter;
import com.talnoro.ghTester.performance.dbcache.IterationDataCacheWriter;
import com.talnoro.ghTester.performance.dbcache.IterationDataCachingDbAPI;
import com.talnoro.ghTester.performance.dbcache.LogMeasurementDataCacheWriter;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghTester.performance.stats.AgentStats;
import com.talnoro.ghTester.performance.stats.TaskStatsCollector;
import com.talnoro.ghTester.project.AgentNameVariable;
import com.talnoro.ghTester.project.TestPhaseNumberVariable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.results.model.AbstractResultsWriter;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.IterationEvent;
import com.talnoro.ghTester.runtime.IterationListener;
import com.talnoro.ghTester.runtime.IterationStartEvent;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.LogMeasurementAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.TaskThreadPool;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.problems.Problem;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.webserver.POSTProcessor;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.RequestUtils;
import com.talnoro.webserver.URLUtils;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.predic8.membrane.core.http.Request;

import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A project that provides remote capabilities for running as a slave which is
 * used in distributed tests. This class is UI agnostic (doesn't care about a
 * GUI)
 */
public class SlaveProjectWorkspace extends CmdLineProjectWorkspace implements JobStatusListener, POSTProcessor, MCPinger.PingFailedCallback {

    private static final Logger LOGGER = Logger.getLogger(SlaveProjectWorkspace.class.getName());

    private final Object m_prepareTaskLock = new Object();
    private boolean m_closeProjectOnComplete = false;
    private boolean m_waitForResults = true;
    private int m_maxTaskPoolThreads = 300;

    /* Used to schedule the heartbeat messages */
    private final ScheduledThreadPoolExecutor m_scheduler = new ScheduledThreadPoolExecutor(1);
    /* The scheduled heartbeat task */
    private ScheduledFuture<?> m_heartbeatFuture = null;
    /* The API that handles master communications */
    private final MasterAPI m_masterAPI;
    /* A list of PreparedTasks that are awaiting completion */
    private final List<PreparedTask> m_preparedTasks = new ArrayList<PreparedTask>();
    /* The API to handle database interactions */
    private final SlaveDbAPI m_dbAPI;
    /* The process id */
    private final int m_processId;
    /* The event URL */
    private final String m_eventURL;
    /* The URL of the agent webserver */
    private final String m_agentURL;
    /* The thread that pings the master controller */
    private final MCPinger m_mcPinger;
    /* The id of the performance test */
    private long m_performanceTestId;
    /* The statistics collector */
    private final TaskStatsCollector m_statsCollector;
    private final Map<Integer, CacheWriter> m_cachedIterationData;
    private final Map<Integer, CacheWriter> m_cachedLogMeasurementData;
    private boolean m_cacheIterationData = false;

    private final ObjectCommunicatorImpl.SecurityToken securityToken;

    /**
     * Constructor
     * @param project
     * @param masterAPI
     * @param history
     * @param processId
     * @param eventURL
     * @param agentURL
     * @param maxTaskPoolThreads
     * @param securityToken
     */
    public SlaveProjectWorkspace(final Project project, final MasterAPI masterAPI,
            final ExecutionHistory history, final int processId,
            final String eventURL, final String agentURL,
            final int maxTaskPoolThreads,
            ObjectCommunicatorImpl.SecurityToken securityToken) {
        super(project, history, null, true);
        // This runs after the field initializers, including m_batching, but before the rest of
        // this constructor assigns its fields. It may therefore use only getProject() and those
        // initialized fields.
        X_startDbBatching();
        m_cachedIterationData = new LinkedHashMap<Integer, CacheWriter>();
        m_cachedLogMeasurementData = new LinkedHashMap<Integer, CacheWriter>();
        m_masterAPI = masterAPI;
        m_statsCollector = new TaskStatsCollector();
        m_dbAPI = new ResultWriterDbAPI(project, m_statsCollector, agentURL);
        m_eventURL = eventURL;
        m_processId = processId;
        m_agentURL = agentURL;
        this.securityToken = securityToken;

        // A value of zero or below keeps the default of 300 threads.
        if(maxTaskPoolThreads > 0) {
            m_maxTaskPoolThreads = maxTaskPoolThreads;
        }

        // The pinger starts with the workspace. If a ping fails, pingFailed ends the whole JVM.
        m_mcPinger = new MCPinger(masterAPI, this);
        m_mcPinger.start();
    }

    @Override
    protected boolean shouldLogon() {
        return false;
    }

    /**
     * Returns the global console if it is a {@link MasterControllerConsole},
     * otherwise the default application console.
     */
    @Override
    public Console getApplicationConsole() {
        if (GHTester.console instanceof MasterControllerConsole) {
            return GHTester.console;
        }
        return super.getApplicationConsole();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.ghTester.commandline.CmdLineProjectWorkspace#doClose()
     */
    @Override
    protected void doClose() {
        super.doClose();
        // The heartbeat and any flush progress reporting stop first. After that, a new initial
        // workspace is opened with the same process id, URLs and thread limit. A failure there is
        // only logged.
        m_scheduler.shutdownNow();
        m_mcPinger.shutdown();

        try {
            new SlaveInitialProjectWorkspace(m_processId, m_eventURL, m_agentURL, m_maxTaskPoolThreads).open();
        } catch (ProjectException ex) {
            Logger.getLogger(SlaveProjectWorkspace.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.talnoro.ghTester.commandline.CmdLineProjectWorkspace#doOpen()
     */
    @Override
    protected void doOpen() throws ProjectException {
        super.doOpen();

        // If the POST handler cannot be registered, the workspace cannot take master requests, so
        // opening fails.
        if (addPOSTProcessor(this) == false) {
            throw new ProjectException(GHMessages.SlaveProjectWorkspace_couldNotAddPost);
        }
    }

    /**
     * Cancels a task that is currently prepared for execution.
     *
     * @param pt
     *            The prepared task to cancel.
     * @return <code>true</code> if the task had not been run (the master is
     *         told so), <code>false</code> otherwise.
     */
    private boolean X_cancelPreparedTask(final PreparedTask pt) {
        // cancel() returns true when the task had already run. Only a task that never ran is
        // reported to the master as not run, and only such a task is removed by the callers. A
        // running task stays in the list until its COMPLETED phase removes it.
        boolean notRun = pt.cancel() == false;
        if (notRun) {
            m_masterAPI.taskNotRun(pt.getTaskId());
        }
        return notRun;
    }

    /**
     * Cancels a task that is currently prepared for execution.
     *
     * @param taskId
     *            The id of the task to cancel.
     * @throws SlaveAPIException
     *             If there was a problem cancelling the task.
     */
    synchronized public int cancelTask(final int taskId) throws SlaveAPIException {
        int ret = 0;
        synchronized (m_preparedTasks) {
            final PreparedTask pt = X_findTask(taskId);
            if (pt == null) {
                throw new SlaveAPIException(SlaveAPIErrors.CANCEL_TASK_NO_PREPARED_TASK);
            } else {
                if (X_cancelPreparedTask(pt)) {
                    m_preparedTasks.remove(pt);
                }
            }
        }

        return ret;
    }

    /**
     * Cancels all tasks that are currently prepared for execution.
     *
     * @throws SlaveAPIException
     *             If there was a problem cancelling the tasks.
     */
    synchronized public int cancelAllTasks() throws SlaveAPIException {
        int ret = 0;

        // An empty list is reported with CANCEL_TASK_NO_PREPARED_TASK, the same code as an unknown
        // task id in cancelTask.
        synchronized (m_preparedTasks) {
            if (m_preparedTasks.isEmpty() == true) {
                throw new SlaveAPIException(SlaveAPIErrors.CANCEL_TASK_NO_PREPARED_TASK);
            } else {
                final Iterator<PreparedTask> itPreparedTasks = m_preparedTasks.iterator();
                while (itPreparedTasks.hasNext() == true) {
                    if (X_cancelPreparedTask(itPreparedTasks.next())) {
                        itPreparedTasks.remove();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Get the appropriate <code>SlaveDbAPI</code> implementation for a
     * performance test.
     *
     * @param taskId
     *            The ID of the prepared test.
     * @return The <code>SlaveDbAPI</code> instance.
     */
    private SlaveDbAPI X_getDbAPIForPerformanceTest(final int taskId) {
        SlaveDbAPI dbAPI = m_dbAPI;

        // Caching applies only after startCachingIterationData. If the cache file cannot be
        // opened, the task falls back to writing directly and the master is told so. The writer is
        // registered under the task id so the flush can find it.
        if (m_cacheIterationData) {
            try {
                final IterationDataCacheWriter idcw = IterationDataCacheWriter.create();
                dbAPI = new IterationDataCachingDbAPI(m_statsCollector, m_dbAPI, idcw);
                m_cachedIterationData.put(taskId, idcw);
            } catch (final IOException ioe) {
                m_masterAPI.sendMessage(
                        ConsoleEventFactory.error(MessageFormat.format(GHMessages.SlaveProjectWorkspace_failedToOpenIteration, ioe.getMessage())));
                m_masterAPI.sendMessage(ConsoleEventFactory.info(GHMessages.SlaveProjectWorkspace_writingDirectly));
                ioe.printStackTrace();
            }
        }

        return dbAPI;
    }

    /**
     * Prepare a task for execution. When this method returns the task is ready
     * for execution.
     *
     * @param performanceTestId
     *            The ID of the performance test.
     * @param id
     *            The project ID of the top level test to execute.
     * @param name
     *            The name of the top level test to execute.
     * @param taskId
     *            The task id
     * @param target
     *            The TPS target.
     * @param period
     *            The period of the target.
     * @param taskDuration
     *            The duration of the phase
     * @param performanceTestStart
     *            The start time of the performance test.
     */
    synchronized public PreparedTask prepareTask(
            final long performanceTestId,
            final String id,
            final String name,
            final int taskId,
            final int target,
            final int period,
            final int taskDuration,
            final long performanceTestStart) throws SlaveAPIException {
        return this.prepareTask(performanceTestId, id, name, taskId, target, period, taskDuration, performanceTestStart, false);

    }

    /**
     * Prepare a task for execution. When this method returns the task is ready
     * for execution.
     *
     * @param performanceTestId
     *            The ID of the performance test.
     * @param id
     *            The project ID of the top level test to execute.
     * @param name
     *            The name of the top level test to execute.
     * @param taskId
     *            The task id
     * @param target
     *            The TPS target.
     * @param period
     *            The period of the target.
     * @param taskDuration
     *            The duration of the phase
     * @param performanceTestStart
     *            The start time of the performance test.
     * @param logResults
     *            Whether to log the task results.
     */
    @SuppressWarnings("unchecked")
    synchronized public PreparedTask prepareTask(
            final long performanceTestId,
            final String id,
            final String name,
            final int taskId,
            final int target,
            final int period,
            final int taskDuration,
            final long performanceTestStart,
            final boolean logResults) throws SlaveAPIException {

        RunTarget runTarget = null;
        Future<Long>[] dtFK = null;
        Boolean isBackground = Boolean.FALSE;

        // A target of -1 means a background task and any positive value means target load. Zero or
        // any other negative value runs the test once by id.
        if (target == -1) {
            isBackground = Boolean.TRUE;
            runTarget = new BackgroundRunTarget(id, name, m_dbAPI);
        } else if (target > 0) {
            dtFK = new Future[1];
            runTarget = new TargetLoadRunTarget(id, name, this.X_getDbAPIForPerformanceTest(taskId),
                    dtFK, target, period, taskDuration, m_maxTaskPoolThreads);
        } else {
            runTarget = new StringRunTarget(id);
        }

        final CompileContext compileContext = createCompileContext();
        if (logResults) {
            // Results are traced only when requested. The two-argument overload above passes
            // false.
            compileContext.setLogger(TestTask.newTracer());
        }
        compileContext.setEnvironment(
                getProject().getEnvironmentRegistry().getEnvironmentID(),
                getProject().getEnvironmentRegistry().getEnvironment());
        compileContext.setProperty("masterAPI", m_masterAPI);
        // The choice is made when the task is prepared. Each caching task gets its own file-backed
        // factory keyed by task id, and other tasks share the direct database factory.
        compileContext.setProperty("logMeasurementWriterFactory", m_cacheIterationData ?
                new FileCacheLogMeasurementWriterFactory(taskId): m_DbLogMeasurementWriterFactory);
        compileContext.setProperty("performanceTestId", performanceTestId);
        compileContext.setProperty("performanceTestStart", performanceTestStart);
        compileContext.setProperty("performanceTestIsBackground", isBackground);
        compileContext.setResourceFetcher(new ProjectEditableResourceFetcher(getProject().getApplicationModel()));

        final ILaunch task = createTestTask(
                runTarget,
                compileContext,
                null, securityToken);

        if (task == null) {
            throw new SlaveAPIException(SlaveAPIErrors.PREPARE_TASK_INVALID_RESOURCE);
        }

        // On compile errors the task is not added to the prepared list. The reply code is
        // PREPARE_TASK_COMPILE_ERRORS and the reason joins every problem with ", ".
        final List<Problem> problems = compileContext.getCompileErrors();
        if (problems != null && problems.size() > 0) {
            final java.util.logging.Logger log = java.util.logging.Logger.getLogger(SlaveProjectWorkspace.class.getName());
            final StringBuilder sb = new StringBuilder();
            for (final Problem problem : problems) {
                log.log(Level.SEVERE, problem.toString());
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(problem.toString());
            }

            throw new SlaveAPIException(SlaveAPIErrors.PREPARE_TASK_COMPILE_ERRORS, sb.toString());
        }

        final PreparedTask ret = new PreparedTask(name, task, taskId, performanceTestId, dtFK);
        // The list is guarded by its own lock because the heartbeat thread and the job listener
        // also walk it.
        synchronized (m_preparedTasks) {
            m_preparedTasks.add(ret);
        }

        return ret;
    }

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.commandline.CmdLineProjectWorkspace#createCompileContext()
     */
    @Override
    public CompileContext createCompileContext() {
        return new CompileContext(getProject().getDatabaseResultWriter(), isWorkbench());
    }

    /**
     * Sets the environment identifier.
     *
     * @param environmentID
     *            The ID of the environment.
     */
    public void setEnvironment(String environmentID) throws SlaveAPIException {
        // An empty id is treated as null, which selects the default environment. A failed selection
        // is logged and answered with SET_ENVIRONMENT_NO_ENVIRONMENT.
        if ("".equals(environmentID)) {
            environmentID = null;
        }
        if (!getProject().getEnvironmentRegistry().setEnvironmentID(environmentID)) {
            final String name = environmentID == null ? "'default'" : environmentID;
            GHTester.console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.SlaveProjectWorkspace_failedTosSetEnv, name)));
            throw new SlaveAPIException(SlaveAPIErrors.SET_ENVIRONMENT_NO_ENVIRONMENT, MessageFormat.format(GHMessages.SlaveProjectWorkspace_envName, name));
        } else {
            GHTester.console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.SlaveProjectWorkspace_env, getProject().getEnvironmentRegistry().getEnvironmentDisplayName(environmentID))));
        }
    }

    /**
     * Given a prepared task ID search for the associated prepared task. This
     * does {@link com.talnoro.ghTester.performance.SlaveProjectWorkspace.PreparedTask#getTaskId() not}
     * search through the prepared tasks using the identifier of the test in the project.
     *
     * @param taskId
     *            The ID of the prepared test.
     * @return The <code>PreparedTask</code> or <code>null</code> if none can be
     *         found.
     */
    private PreparedTask X_findTask(final int taskId) {
        // The search is linear. With duplicate task ids, the task added first is the one found.
        synchronized (m_preparedTasks) {
            for (final PreparedTask pt : m_preparedTasks) {
                if (pt.getTaskId() == taskId) {
                    return pt;
                }
            }
        }

        return null;
    }

    /**
     * Begin executing a task.
     *
     * @param taskId
     *            The ID of the task to execute.
     * @throws SlaveAPIException
     *             If the task doesn't exist or has already been executed.
     */
    synchronized public void executeTask(final int taskId) throws SlaveAPIException {
        synchronized (m_preparedTasks) {
            final PreparedTask pt = X_findTask(taskId);

            // Unknown ids and tasks already executed both give EXECUTE_TASK_NO_TASK_PREPARED.
            // cancel() also marks a task as executed, so a cancelled task can never be started.
            if (pt == null || pt.m_hasBeenExecuted == true) {
                throw new SlaveAPIException(SlaveAPIErrors.EXECUTE_TASK_NO_TASK_PREPARED);
            }

            // This is reset on every execution so that task output goes to the local stream, not
            // to the master.
            final Console console = GHTester.console;
            if (console instanceof MasterControllerConsole) {
                //Make output go to the output stream rather than to the master.
                //This is done each time a task gets executed.
                ((MasterControllerConsole) console).setSendToMaster(false);
            }

            if (X_isPerformanceTest(pt.getPerformanceTestId())) {
                try {
                    // TargetLoadRunTarget was given this same array when the task was prepared, so
                    // the future stored in slot 0 reaches it. The future must be stored before
                    // execute() below. Background and plain tasks have no array, so they never get
                    // one.
                    final Future<Long> dtFK = m_dbAPI.addAgentToTest(pt.m_name);
                    if (pt.m_dtFK != null) {
                        pt.m_dtFK[0] = dtFK;
                    }
                } catch (final GHException ex) {
                    throw new SlaveAPIException(SlaveAPIErrors.EXECUTE_TASK_ADD_AGENT, MessageFormat.format(GHMessages.SlaveProjectWorkspace_ghexception, ex.getMessage()));
                }
            }

            // The listener is added before the job starts so that the STARTED and COMPLETED phases
            // are not missed.
            pt.addJobStatusListener(this);
            pt.execute();
        }
    }

    /**
     * Whether a task is a performance test. This is determined by whether the
     * test has an associated performance test ID. If not then it is just a task
     * and not a performance test.
     *
     * @param performanceTestId
     *            The performance test ID.
     * @return <code>true</code> if the test is a performance test,
     *         <code>false</code> if not.
     */
    private boolean X_isPerformanceTest(final long performanceTestId) {
        // An id of zero or below means a plain task with no agent registration in the database.
        if (performanceTestId > 0) {
            return true;
        }

        return false;
    }

    /**
     * Sends a heart beat message to the master controller every five seconds.
     */
    private void X_startTaskHeartbeating() {
        // Runs on the single scheduler thread, first at once and then every 5 seconds. The agent
        // stats go only with the first executed task's heartbeat and are null for the rest, so
        // each tick reports them once. Any status other than OK stops the loop, marks the project
        // to close when tasks finish, and cancels every prepared task. An exception escaping run()
        // would stop all later runs of this schedule, which is why the cancel failure is caught
        // here.
        m_heartbeatFuture = m_scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                AgentStats stats = new AgentStats(m_statsCollector.generateStatistics(),
                        X_getDbPendingWriteCount(),
                        TaskThreadPool.s_globalUsedThreadCount.get(),
                        m_maxTaskPoolThreads);
                APIStatus status = APIStatus.OK;

                synchronized (m_preparedTasks) {
                    for (final PreparedTask pt : m_preparedTasks) {
                        if (pt.m_hasBeenExecuted) {
                            status = m_masterAPI.heartbeat(pt.getTaskId(), stats);
                            if (status != APIStatus.OK) {
                                break;
                            } else {
                                stats = null;
                            }
                        }
                    }
                }

                if (status != APIStatus.OK) {
                    X_setCloseProjectOnComplete();

                    try {
                        cancelAllTasks();
                    } catch (final SlaveAPIException e) {
                        System.err.println("Error while cancelling task: ");
                        e.printStackTrace();
                    }
                }
            }
        }, 0, 5, TimeUnit.SECONDS);
    }

    /**
     * Called in the event that the MC can't be contacted. When this is called
     * the agent will just shutdown when the prepared tasks have all finished.
     */
    private void X_setCloseProjectOnComplete() {
        m_closeProjectOnComplete = true;
    }

    /**
     * Whether to close the project (and therefor shutdown the agent) when the
     * prepared tasks have finished.
     *
     * @return <code>true</code> to close the project when the tasks have,
     *         finished <code>false</code> to not.
     */
    private boolean X_isCloseProjectOnComplete() {
        return m_closeProjectOnComplete;
    }

    /**
     * For a given job get the prepared task. A prepared task provides an
     * abstraction over a test and job (a compiled test). If a prepared task
     * doesn't exist then simply a test has been executed in the GUI it hasn't
     * been prepared (but has been compiled) and doesn't match.
     */
    private PreparedTask X_getPreparedTaskForJob(final ILaunch job) {
        synchronized (m_preparedTasks) {
            for (final PreparedTask pt : m_preparedTasks) {
                // Jobs are compared by identity, not equality.
                if (pt.m_job == job) {
                    return pt;
                }
            }
        }

        return null;
    }

    /**
     * Close any cached data writers holding information for given task ID.
     * @param taskId
     */
    private void X_closeDataCache(final int taskId) {
        // The writers are closed, but their entries stay in the maps so a later flush can replay
        // them. The flush removes them.
        if (m_cachedIterationData.containsKey(taskId)) {
            m_cachedIterationData.get(taskId).close();
        }
        if (m_cachedLogMeasurementData.containsKey(taskId)) {
            m_cachedLogMeasurementData.get(taskId).close();
        }
    }

    /**
     * Listens for changes to jobs that happen because of the test get executed.
     * When the tests get submitted to the executor then the job gets put into
     * the job model and then the phases which follow detail the flow of that
     * job. Started and completed jobs are handled here.
     */
    @Override
    public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
        if (currentPhase == JobPhase.STARTED) {
            GHTester.console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.SlaveProjectWorkspace_startingTask, job.getName())));
            // We now stop the mc ping thread. This ensures that the slave will
            // not shutdown
            // if the master is temporarily not contactable but the current task
            // can be completed. The current task may actually finish before the
            // ping thread realises
            // that that the mc is dead.

            synchronized (m_preparedTasks) {
                // Heartbeating is started only when stop() returns true, so a second task starting
                // does not schedule another heartbeat.
                if (m_mcPinger.stop()) {
                    // if this is the first time We need to start up the
                    // heartbeat thread.
                    X_startTaskHeartbeating();
                }
            }

        } else if (currentPhase == JobPhase.COMPLETED) {

            GHTester.console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.SlaveProjectWorkspace_taskComplete, job.getName())));

            boolean lastTaskCompleted = false;
            int taskId = 0;
            PreparedTask completedTask = null;
            synchronized (m_preparedTasks) {
                completedTask = X_getPreparedTaskForJob(job);
                if (completedTask == null) {
                    // Jobs that were not created through prepareTask are ignored, so the master
                    // gets no heartbeat or completion for them.
                    return;
                } else {
                    taskId = completedTask.getTaskId();
                    m_masterAPI.heartbeat(taskId,
                        new AgentStats(m_statsCollector.generateStatistics(),
                            X_getDbPendingWriteCount(),
                            TaskThreadPool.s_globalUsedThreadCount.get(),
                            m_maxTaskPoolThreads));

                    // The last remaining task is kept in the list while the database drains, so
                    // the heartbeat keeps reporting it to the master until it is removed further
                    // down. Any earlier task is removed at once. Either way the task's cache
                    // writers are closed so their files can be flushed later.
                    if (m_preparedTasks.size() == 1) {
                        lastTaskCompleted = true;
                    } else {
                        // lets remove it now.
                        m_preparedTasks.remove(completedTask);
                    }
                    // ensure the data cache is closed in case there are any outstanding iterations
                    // that we haven't received in the master
                    X_closeDataCache(taskId);
                }
            }

            // The batch is committed outside the list lock so the heartbeat thread is not blocked
            // by database writes.
            X_commitDbBatch();

            if (lastTaskCompleted) {
                // When the master has been unreachable, the project closes and the method returns
                // before taskComplete is sent.
                if (X_isCloseProjectOnComplete()) {
                    close();
                    return;
                } else {
                    // As we've completed all tasks prior to leaving we'll wait
                    // until all database
                    // operations have finished.
                    if (m_waitForResults) {
                        GHTester.console.writeln(ConsoleEventFactory.info(GHMessages.SlaveProjectWorkspace_waitingForDB));

                        try {
                            // Clear any stale interrupted state before waiting for the job queue.
                            if (Thread.interrupted()) {
                                Logger.getLogger(SlaveProjectWorkspace.this.getClass().getName()).fine("Interrupted state cleared before waiting for empty job queue");
                            }

                            m_dbAPI.waitForEmptyJobQueue();
                            GHTester.console.writeln(ConsoleEventFactory.info(GHMessages.SlaveProjectWorkspace_dbJobsCompleted));
                        } catch (final InterruptedException e) {
                            // If we can't guarantee the state of the database
                            // then we can't guarantee the validity of the
                            // performance test.
                            GHTester.console.writeln(ConsoleEventFactory.error(GHMessages.SlaveProjectWorkspace_interruptedWhileWaiting1));
                        } catch (final RejectedExecutionException e) {
                            GHTester.console.writeln(ConsoleEventFactory.error(GHMessages.SlaveProjectWorkspace_interruptedWhileWaiting2));
                        }
                    }

                    // and then remove the task.
                    synchronized (m_preparedTasks) {
                        m_preparedTasks.remove(completedTask);
                    }

                    // heartbeat is no longer necessary (this will only affect
                    // whatever is next done. It isn't inperuptable)
                    m_heartbeatFuture.cancel(false);

                    // It's safe to re-start pinging as we know there are no
                    // tasks to be executed.
                    m_mcPinger.start();
                }
            }
            // Stays -1 when the task gives no execution id or reading it fails. get() blocks until
            // the id is available. Every completed prepared task is reported, whether or not it
            // was the last one.
            long executionId = -1;
            try {
                Future<Object> result = job.getData().getTestTask().getExecutionId();
                if (result != null) {
                    executionId = (Long) result.get();
                }
            } catch (final Exception e) {
                Logger.getLogger(SlaveProjectWorkspace.class.getName()).log(Level.WARNING, "Failed to read execution id", e);
            }
            m_masterAPI.taskComplete(taskId, executionId);
        }
    }

    /**
     * Called in the event that a ping can't be made to the master controller.
     */
    @Override
    public void pingFailed() {
        GHTester.console.writeln(ConsoleEventFactory.error(GHMessages.SlaveProjectWorkspace_failedToConnect));
        // Ends the process at once with status 1, without closing the project or flushing data.
        System.exit(1);
    }

    /**
     * Process any incoming POST requests.
     */
    @Override
    public boolean processPOSTRequest(final Request request, final byte[] body, final Socket socket) throws IOException {

        // The first character is dropped, so "/prepareTask" becomes "prepareTask", and the
        // comparisons below are exact. A path of length 1 is kept as it is and matches nothing.
        String req = request.getUri();
        if (req.length() > 1) {
            req = req.substring(1);
        }

        // The code is set before each handler runs, so any non-IO failure is answered with that
        // request's code, for example PREPARE_TASK for prepareTask. IOExceptions from the socket
        // are passed on instead. An unmatched path returns false without replying.
        int code = 500;

        try {
            if (req.equals("closeProject")) {
                code = SlaveAPIErrors.CLOSE_PROJECT;
                doClose(socket);
                return true;
            } else if (req.equals("prepareTask")) {
                code = SlaveAPIErrors.PREPARE_TASK;
                X_prepareTask(request, body, socket);
                return true;
            } else if (req.equals("executeTask")) {
                code = SlaveAPIErrors.EXECUTE_TASK;
                executeTask(request, body, socket);
                return true;
            } else if (req.equals("cancelTask")) {
                code = SlaveAPIErrors.CANCEL_TASK;
                cancelTask(request, body, socket);
                return true;
            } else if (req.equals("setEnvironment")) {
                code = SlaveAPIErrors.SET_ENVIRONMENT;
                X_setEnvironmentID(request, body, socket);
                return true;
            } else if (req.equals("startCachingIterationData")) {
                code = SlaveAPIErrors.START_CACHING_ITERATION_DATA_TASK;
                X_startCachingIterationData(request, body, socket);
                return true;
            } else if (req.equals("flushCachedData")) {
                code = SlaveAPIErrors.FLUSH_CACHED_DATA_TASK;
                X_flushCachedData(request, body, socket);
                return true;
            } else if (req.equals("pushResources")) {
                code = SlaveAPIErrors.PUSH_RESOURCES_TASK;
                X_pushResources(request, body, socket);
                return true;
            }
        } catch (final IOException i) {
            throw i;
        } catch (final Throwable t) {
            final Reply rep = new Reply();
            rep.setResponse(code, ExceptionUtils.throwableToString(t));
            rep.send(socket);
            return true;
        }

        return false;
    }

    private void X_writeToLogAndMCConsole(final ConsoleEvent msg) {
        m_masterAPI.sendMessage(msg);
        this.getApplicationConsole().writeln(msg);
    }

    /**
     * Each cache is replayed into the database while a reporter prints progress every 5 seconds.
     * The reporter shares the one scheduler thread with the heartbeat. Every entry is removed even
     * when its replay fails, so a failed cache is not tried again. The batch is then committed and
     * flushed, and the master is told the flush is complete even after errors.
     */
    private void X_doFlushCachedData(final Map<Integer, CacheWriter> writers) {
        final Iterator<Integer> iter = writers.keySet().iterator();
        while (iter.hasNext()) {
            final Integer taskId = iter.next();
            final CacheWriter cacheWriter = writers.get(taskId);
            try {
                X_writeToLogAndMCConsole(ConsoleEventFactory.info(MessageFormat.format(GHMessages.SlaveProjectWorkspace_flushingCached, m_agentURL, taskId)));
                final CacheReader cacheReader = cacheWriter.createCacheReader();
                final CacheReadReporter crr = new CacheReadReporter(cacheWriter.getWrittenCount(), cacheReader);
                final ScheduledFuture<?> task = m_scheduler.scheduleAtFixedRate(crr, 5, 5, TimeUnit.SECONDS);
                cacheReader.process(getProject().getDatabaseResultWriter());
                // The periodic reporter is stopped before the final reportReads call, so the
                // closing 100% line is printed once by this thread.
                task.cancel(true);
                crr.reportReads();
                cacheReader.close();
                cacheReader.delete();
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            } catch (final Throwable ex){
                ex.printStackTrace();
            }
            iter.remove();
        }
        try {
            X_commitDbBatch();
            getProject().getDatabaseResultWriter().flush();
        } catch (final InterruptedException e) {
            m_masterAPI.sendMessage(ConsoleEventFactory.error(GHMessages.SlaveProjectWorkspace_interruptedWhilstWaiting1));
        } catch (final RejectedExecutionException e) {
            m_masterAPI.sendMessage(ConsoleEventFactory.error(GHMessages.SlaveProjectWorkspace_interruptedWhilstWaiting2));
        }

        // show that transaction is complete
        m_masterAPI.iterationDataFlushComplete();
    }

    private void X_flushCachedData(final Request request, final byte[] body, final Socket socket) throws IOException {
        // Caching is switched off before the flush, so tasks prepared from now on write straight
        // to the database. The 200 reply goes out before flushing, and completion is signalled
        // separately through iterationDataFlushComplete. An unknown cachedDataType makes valueOf
        // throw before the reply is sent, and the caller then answers 580.
        m_cacheIterationData = false;
        final Reply rep = new Reply(200, "");

        final Map<String, String> params = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));
        final APIConstants.CachedDataType type = APIConstants.CachedDataType.valueOf(URLUtils.unescapeURL(params.get("cachedDataType")));

        rep.send(socket);

        switch (type) {
        case ITERATION:
            X_doFlushCachedData(m_cachedIterationData);
            break;

        case LOG_MEASUREMENT:
            X_doFlushCachedData(m_cachedLogMeasurementData);
            break;
        default:
        	break;

        }
    }

    private void X_startCachingIterationData(final Request request, final byte[] body, final Socket socket) throws IOException {
        m_cacheIterationData = true;
        final Reply rep = new Reply(200, "");
        rep.send(socket);
    }

    private void cancelTask(final Request request, final byte[] body, final Socket s) throws IOException {
        final Reply rep = new Reply(200, "");
        final Map<String, String> params = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));
        // A missing or non-numeric taskId throws here, and processPOSTRequest answers with 550.
        final int taskId = Integer.parseInt(URLUtils.unescapeURL(params.get("taskId")));

        try {
            cancelTask(taskId);
        } catch (final SlaveAPIException ex) {
            rep.setResponse(ex.getCode(), ex.getReason());
        }

        rep.send(s);
    }

    private void doClose(final Socket s) throws IOException {
        final Reply rep = new Reply();
        // The project is closed before the 200 reply is sent.
        close();
        rep.setResponseCode(200);
        rep.send(s);
    }

    private void executeTask(final Request request, final byte[] body, final Socket s) throws IOException {
        final Reply rep = new Reply(200, "");
        try {
            final Map<String, String> params = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));
            final int taskId = Integer.parseInt(URLUtils.unescapeURL(params.get("taskId")));
            executeTask(taskId);
        } catch (final IllegalStateException ex) {
            rep.setResponse(560, MessageFormat.format(GHMessages.SlaveProjectWorkspace_failedToExecuteTask, ex.getMessage()));
        } catch (final SlaveAPIException ex) {
            rep.setResponse(ex.getCode(), ex.getReason());
        }

        rep.send(s);
    }

    private void X_prepareTask(final Request request, final byte[] body, final Socket s) throws IOException {
        final Reply reply = new Reply();
        reply.setResponseCode(200);

        try {
            final Map<String, String> params = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));
            final long performanceTestId = Long.parseLong(URLUtils.unescapeURL(params.get("performanceTestId")));
            // The field is updated before preparing and is kept even if preparing fails. The value
            // passed to m_dbAPI below is the one from the latest request.
            m_performanceTestId = performanceTestId;
            final String id = URLUtils.unescapeURL(params.get("resourcePath"));
            // distributedTestName is optional and stays null when absent. Every numeric parameter
            // must parse, or the reply is 540.
            final String name = params.get("distributedTestName") == null? null: URLUtils.unescapeURL(params.get("distributedTestName"));
            final int target = Integer.parseInt(URLUtils.unescapeURL(params.get("targetCount")));
            final int period = Integer.parseInt(URLUtils.unescapeURL(params.get("targetPeriod")));
            final int taskId = Integer.parseInt(URLUtils.unescapeURL(params.get("taskId")));
            final int taskPhase = Integer.parseInt(URLUtils.unescapeURL(params.get("taskPhase")));
            final int taskDuration = Integer.parseInt(URLUtils.unescapeURL(params.get("taskDuration")));
            final long performanceTestStart = Long.parseLong(URLUtils.unescapeURL(params.get("performanceTestStartTimestamp")));
            final boolean logResults = Boolean.parseBoolean(URLUtils.unescapeURL(params.get("logResults")));
            final String isFinalPhase = params.get("waitForFlush");
            // A missing waitForFlush means true. The flag is shared, so the latest prepare request
            // decides whether the last completed task waits for the database.
            m_waitForResults = isFinalPhase == null? true : Boolean.parseBoolean(URLUtils.unescapeURL(isFinalPhase));

            // Preparing, setting the phase variables and the incremental build are serialized
            // across concurrent prepareTask requests. The build runs after the task is prepared so
            // that resources pushed earlier are picked up.
            synchronized (m_prepareTaskLock) {
                final PreparedTask pt = prepareTask(
                        performanceTestId,
                        id,
                        name,
                        taskId,
                        target,
                        period,
                        taskDuration,
                        performanceTestStart,
                        logResults);
                pt.setSystemVariables(taskPhase);

                m_dbAPI.setPerformanceTestId(m_performanceTestId);
                X_doIncrementalProjectBuild();
            }
        } catch (final NumberFormatException ex) {
            reply.setResponse(540, MessageFormat.format(GHMessages.SlaveProjectWorkspace_failedToPrepareTask1, ex.toString()));
        } catch (final IllegalStateException ex) {
            reply.setResponse(540, MessageFormat.format(GHMessages.SlaveProjectWorkspace_failedToPrepareTask2, ex.toString()));
        } catch (final SlaveAPIException ex) {
            reply.setResponse(ex.getCode(), ex.getReason());
        }

        reply.send(s);
    }

    private void X_setEnvironmentID(final Request request, final byte[] body, final Socket s) throws IOException {
        final Reply reply = new Reply(200, "");

        final Map<String, String> params = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));
        final String environment = URLUtils.unescapeURL(params.get("resourcePath"));

        try {
            setEnvironment(environment);
        } catch (final SlaveAPIException ex) {
            reply.setResponse(ex.getCode(), ex.getMessage());
        }

        reply.send(s);
    }

    private void X_pushResources(final Request request, final byte[] body, final Socket s) throws IOException {
        final Reply reply = new Reply(200, "");

        final Map<String, String> params = URLUtils.parseURLParameters(body, RequestUtils.getContentTypeCharset(request));
        final String resourceIds = URLUtils.unescapeURL(params.get("resourcePath"));
        // resourcePath is a comma-separated list of ids. For each id, the listener is registered
        // before the resource is fetched so that the ITEM_ADDED event cannot be missed. The wait
        // lasts up to 15 seconds per id, and a timeout is only logged. The reply is always 200,
        // sent after all ids have been handled.
        for (final String id : resourceIds.split(",")) {
            final CountDownLatch end = new CountDownLatch(1);
            IApplicationModelListener l = new IApplicationModelListener() {
                @Override
                public void applicationItemEvent(final ApplicationModelEvent event) {
                    if (id.equals(event.getItem().getID())) {
                        end.countDown();
                    }
                }
            };
            getProject().getApplicationModel().addListener(l, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_ADDED), IApplicationModel.ALL_ITEMS);
            try {
                getProject().getApplicationModel().getEditableResource(id);

                boolean isReleased = end.await(15, TimeUnit.SECONDS);
                if (!isReleased) {
                    LOGGER.severe(new StringBuilder().append("Gave up waiting for ").append(id).append(" to be created").toString());
                }
            } catch (final IllegalStateException ise) {
                LOGGER.severe(ise.getMessage());
            } catch (final InterruptedException ie) {
                LOGGER.log(Level.SEVERE, ie.getMessage(), ie);
            } finally {
                // The listener is removed in every case, so listeners do not build up across
                // pushes.
                getProject().getApplicationModel().removeListener(l);
            }
        }
        reply.send(s);
    }

    private int X_getDbPendingWriteCount() {
        try {
            // Any NullPointerException, for example when there is no result writer, is reported as
            // zero pending writes.
            return getProject().getDatabaseResultWriter().getNumOfPendingOperations();
        } catch (final NullPointerException e) {
            return 0;
        }
    }

    private void X_doIncrementalProjectBuild() {

        // Do an incremental build. This ensures that any resources that reference any
        // resources we just pushed (e.g. the top level test resource) do get updated
        // as they'll send a resource change event to the application model when this happens.

        try {
            // The build runs inside a workspace runnable. A CoreException is ignored, so the
            // prepare reply is still 200.
            ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
                @Override
                public void run(final IProgressMonitor monitor) throws CoreException {
                    getProject().getRoot().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
                }
            }, null, 0, null);
        } catch (final CoreException e1) {
        }

    }

    /**
     * Information on tasks that have been executed.
     */
    private class PreparedTask {
        private final ILaunch m_job;
        private boolean m_hasBeenExecuted;
        private final int m_taskId;
        private final String m_name;
        private final Future<Long> m_dtFK[];
        private final long m_performanceTestId;

        /**
         * Constructor.
         *
         * @param name
         *            The name of the test.
         * @param job
         *            The job to execute.
         * @param taskId
         *            Unique ID for this task execution
         * @param performanceTestId
         *            The unique identifier of the performance test.
         * @param dtFK
         *            The database table primary key.
         */
        public PreparedTask(final String name,
            final ILaunch job,
            final int taskId,
            final long performanceTestId,
            final Future<Long>[] dtFK) {

            m_name = name;
            m_job = job;
            m_taskId = taskId;
            m_performanceTestId = performanceTestId;
            m_hasBeenExecuted = false;
            m_dtFK = dtFK;

            // Started iterations are counted in the shared stats collector that the heartbeat
            // reports from.
            if (job.getData().isTestTaskJob()) {
                job.getData().getTestTask().addIterationListener(new IterationListener() {
                    @Override
                    public void onStateChange(final IterationEvent e) {
                        if (e instanceof IterationStartEvent) {
                            m_statsCollector.addStartedIteration();
                        }
                    }
                });
            }
        }

        /**
         * Set system variables that are relevant with respect to this task.
         *
         * @param phaseNumber
         *            The phase number of this task as part of a performance
         *            test.
         */
        public void setSystemVariables(final int phaseNumber) {
            if (m_job.getData().isTestTaskJob()) {
                // The system variables are looked up by name and cast to their expected types.
                // This applies only to test task jobs.
                final TestPhaseNumberVariable phaseVar = (TestPhaseNumberVariable) m_job.getData().getTestTask().getContext().getTagDataStore().getSystemVariable("TEST/PHASE/NUMBER");
                phaseVar.setPhaseNumber(phaseNumber);

                final AgentNameVariable agentVar = (AgentNameVariable) m_job.getData().getTestTask().getContext().getTagDataStore().getSystemVariable("AGENT/NAME");

                try {
                    // The agent name is the URL path without its leading slash, so a path of
                    // "/agent1" gives "agent1". An empty path gives "default", and a URL that
                    // fails to parse is used whole.
                    final URL mcUrl = new URL(m_agentURL);
                    String agentName = mcUrl.getPath();

                    if (agentName.equals("")) {
                        agentName = "default";
                    } else {
                        agentName = agentName.substring(1);
                    }

                    agentVar.setAgentName(agentName);
                } catch (final Exception e) {
                    agentVar.setAgentName(m_agentURL);
                }

            }
        }

        /**
         * Execute the task.
         *
         * @throws IllegalStateException
         *             If this method is called more than once or when
         *             cancelled.
         */
        public synchronized void execute() {
            if (m_hasBeenExecuted) {
                throw new IllegalStateException(GHMessages.SlaveProjectWorkspace_taskHasAlreadyExecuted);
            }
            m_hasBeenExecuted = true;
            getJobExecutor().executeInOwnThread(m_job);
        }

        /**
         * Cancels the prepared task. If the task has already been run it gets
         * canceled and the current execution terminated as soon as possible.
         * The task will be terminated with an termination cause of
         * <code>INTERNAL</code>.
         *
         * @return <code>true</code> if the task was run <code>false</code>
         *         if it wasn't.
         */
        public synchronized boolean cancel() {
            // Both branches mark the task as executed, so a later execute() throws and a later
            // cancel() treats the task as run.
            boolean ret = false;

            if (m_hasBeenExecuted == true) {
                ret = true;
                m_job.terminate(TerminationTrigger.INTERNAL);
            } else {
                getJobModel().remove(m_job);
            }

            m_hasBeenExecuted = true;

            return ret;
        }

        /**
         * Adds a <code>JobStatusListener</code> to receive notifications on the
         * state of the job.
         *
         * @param l
         *            The listener to add.
         */
        public void addJobStatusListener(final JobStatusListener l) {
            m_job.addJobStatusListener(l);
        }

        /**
         * Get the task ID associated with this prepared task.
         * @return
         *      The task ID of this prepared task.
         */
        public int getTaskId() {
            return m_taskId;
        }

        /**
         * Get the performance test ID associated with this performance test.
         * @return
         * The performance test ID of this prepared task.
         */
        public long getPerformanceTestId() {
            return m_performanceTestId;
        }
    }

    private class FileCacheLogMeasurementWriterFactory implements LogMeasurementWriterFactory {
        private final int m_taskId;
        private LogMeasurementAction.LogMeasurementWriter m_writer;
        FileCacheLogMeasurementWriterFactory(final int taskId) {
            m_taskId = taskId;
        }

        @Override
        public LogMeasurementAction.LogMeasurementWriter create() {
            // The writer is created once per factory, which means once per task, and registered
            // for flushing under the task id. If the file fails, a direct database writer is kept
            // instead. It is not registered, and creating the file is not tried again.
            if (m_writer == null) {
                try {
                    m_writer = LogMeasurementDataCacheWriter.create();
                    m_cachedLogMeasurementData.put(m_taskId, (LogMeasurementDataCacheWriter) m_writer);
                } catch (final IOException ioe) {
                    m_masterAPI.sendMessage(ConsoleEventFactory.warn(ioe.getMessage()));
                    m_masterAPI.sendMessage(ConsoleEventFactory.warn(GHMessages.SlaveProjectWorkspace_couldNotOpenFile));
                    m_writer = new DbLogMeasurementWriter();
                }
            }
            return m_writer;

        }

    }

    private class DbLogMeasurementWriter implements LogMeasurementAction.LogMeasurementWriter {
        @Override
        public void addMeasurementStats(final long timestamp, final long executionId,
                final List<NameValuePair<String, String>> evalAttributes,
                final List<NameValueType<String, Object>> evalCounters) {
            getProject().getDatabaseResultWriter().addMeasurementStats(timestamp, executionId, evalAttributes, evalCounters);
        }
    }

    /**
     * This is a field initializer, so it is set before the constructor body runs and is ready for
     * any prepareTask call.
     */
    private final LogMeasurementWriterFactory m_DbLogMeasurementWriterFactory = new LogMeasurementWriterFactory() {

        @Override
        public LogMeasurementAction.LogMeasurementWriter create() {
            return new DbLogMeasurementWriter();
        }
    };

    private class CacheReadReporter implements Runnable {
        private final long m_totalIterations;
        private final CacheReader m_reader;
        private int lastReported = 0;

        CacheReadReporter(final long totalIterations, final CacheReader reader) {
            m_totalIterations = totalIterations;
            m_reader = reader;
        }

        @Override
        public void run() {
            reportReads();
        }

        public void reportReads() {
            final int pctComplete = X_getPercentageComplete();
            // ensure that we don't post too many updates
            if (pctComplete == 100 || pctComplete - lastReported >= 10) {
                lastReported = pctComplete;
                final StringBuilder msg = new StringBuilder();
                msg.append(m_agentURL);
                msg.append(": Flushed ");
                msg.append(pctComplete);
                msg.append('%');
                msg.append(", pending db writes: ");
                msg.append(getProject().getDatabaseResultWriter().getNumOfPendingOperations());
                X_writeToLogAndMCConsole(ConsoleEventFactory.info(msg.toString()));
            }
        }

        private int X_getPercentageComplete() {
            // A total of zero counts as complete and avoids dividing by zero. Multiplying before
            // dividing keeps the precision: 250 of 1000 processed gives 25, and integer division
            // truncates.
            if (m_totalIterations == 0) {
                return 100;
            }
            return (int) ((m_reader.getProcessedCount() * 100) / m_totalIterations);
        }
    }

    private static final String BATCH_WRITE_SIZE_PROPERTY = "rita.db.writes.batch.size";
    private boolean m_batching = false;

    private void X_startDbBatching() {
        try {
            // The default of "-1" disables batching, as does any value of 1 or less. A value that
            // is not an integer is logged and batching stays off.
            final int batchSize = Integer.parseInt(System.getProperty(BATCH_WRITE_SIZE_PROPERTY, "-1"));
            if (batchSize > 1) {
                final ResultsWriter rw = getProject().getDatabaseResultWriter();
                if (rw instanceof AbstractResultsWriter) {
                    ((AbstractResultsWriter) rw).startBatching(batchSize);
                    // This is set only after the instanceof check, which is what lets
                    // X_commitDbBatch cast without checking again.
                    m_batching = true;
                }
            }
        } catch (final NumberFormatException e) {
            Logger.getLogger(this.getClass().getName()).warning("Value of " + BATCH_WRITE_SIZE_PROPERTY + " (" + System.getProperty(BATCH_WRITE_SIZE_PROPERTY) + ") should be an integer");
        } catch (final SQLException sqe){
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Failed to start batching due to SQLException", sqe);
        }
    }

    private void X_commitDbBatch() {
        if (m_batching) {
            final ResultsWriter rw = getProject().getDatabaseResultWriter();
            ((AbstractResultsWriter) rw).commitBatch();
        }
    }

    @Override
    protected boolean isApplicationLicenceRequired(final ExecutionSettings settings) {
    	return false;
    }

}
