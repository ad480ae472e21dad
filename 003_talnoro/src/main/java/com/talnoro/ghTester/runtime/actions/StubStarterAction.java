/*
 * Turns each message accepted by a stub into a worker that builds and runs a per-message worker
 * task, either on the calling thread or on a shared executor when one is supplied. execute reads
 * the message and its transport context from the acceptor task's variables and wraps them in a
 * StubWorker. The worker asks the StubWorkerTaskFactory for the task, seeds it with the response
 * delay, the shared session-id map and the trigger message, runs it, and then always lets the
 * transport finish up. initialise must run before execute: it builds the StatsHandler that opens
 * the executor reference and that workers report to, and it registers a listener that closes that
 * reference and ends the stats when the task completes. cancel and the inline path synchronize on
 * the action, and each worker synchronizes with its own terminate, so a cancellation either stops
 * the task that was created or prevents it from being created.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.gui.SleepActionUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleLogService;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.stats.StubStatsReporter;
import com.talnoro.ghTester.runtime.stats.StubStatsReporterFactory;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.server.ServerLicenseCheck;
import com.talnoro.ghTester.server.cisterna.CisternaStubMetrics;
import com.talnoro.ghTester.server.cisterna.StubMetricsSchema;
import com.talnoro.lang.ReferenceCountedResource;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.TargetSleeper;
import com.ibm.greenhat.logging.util.LoggingUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StubStarterAction extends GHTesterAction {
    /**
     * Receives fine-level copies of the performance lines and the metrics warnings; the console
     * gets its own copy of the performance lines.
     */
    private static final Logger logger = Logger.getLogger(StubStarterAction.class.getName());

    /**
     * Sets up an additional variable in the TestContext containing the response
     * delay set at design time. This is available to plugins that want to
     * incorporate existing response delay capability.
     */
    public static final String REPONSE_DELAY = "stubResponseDelay"; //$NON-NLS-1$
    /**
     * Variable name under which each worker task receives the session-id map shared by the whole
     * action.
     */
    public static final String CREATED_SESSION_IDS = "createdSessionIds"; //$NON-NLS-1$
    /**
     * Variable name under which each worker task receives the accepted message that started it.
     */
    public static final String TRIGGER_MESSAGE = "stubTriggerMessage"; //$NON-NLS-1$

    /**
     * Called once per worker, on the thread running that worker, with the acceptor task, the
     * worker id from getNextWorkerId, the message and its transport context.
     */
    public interface StubWorkerTaskFactory {
        TestTask getStubWorkerTask(TestTask acceptorTask, int id, A3Message msg, TransportContext cxt);
    }

    /**
     * A strategy object that provides number of milliseconds to sleep for any
     * given input.
     */
    public interface ResponseTimeProvider {
        /**
         * Gets response time duration for provided {@link TagDataStore} context.
         * 
         * @param tds
         *            tag context
         * @return duration value to sleep
         */
        long getResponseTime(TagDataStore tds);
    }

    /**
     * A null sap gives a provider that always returns 0, which X_addResponseTimeTimer treats as no
     * delay, so no TargetSleeper is made and the response-delay variable is not set. Otherwise
     * each call resolves tags in the duration against the given store through a new
     * TagDataStoreTagReplacer, so the delay can differ from message to message.
     */
    public static ResponseTimeProvider createResponseTimeProvider(SleepActionProperties sap) {
        if (sap != null) {
            return new ResponseTimeProvider() {
                @Override
                public long getResponseTime(TagDataStore tds) {
                    TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(tds);
                    return SleepActionUtils.processDuration(sap, replacer);
                }
            };
        } else {
            return new ResponseTimeProvider() {
                @Override
                public long getResponseTime(TagDataStore tds) {
                    return 0L;
                }
            };
        }
    }

    // initialise global id generator for deployed stub workers
    private static final AtomicInteger GLOBAL_NEXT_WORKER_ID = new AtomicInteger(1);
    // id generator specifically to be used by the workbench stub worker
    private final AtomicInteger nextWorkerId = new AtomicInteger(1);

    /**
     * Holds the TaskControl passed to cancel; non-null means cancelled, and it is volatile so
     * worker and engine threads see it without taking the lock.
     */
    private volatile TaskControl m_cancelTC = null;
    /**
     * One map shared by every worker task of this action, handed over under CREATED_SESSION_IDS;
     * it is concurrent because pooled workers may use it at the same time.
     */
    private final ConcurrentHashMap<Map<String, Object>, Map<String, Object>> m_createdSessionIds = new ConcurrentHashMap<>();

    private final Transport m_transport;
    /**
     * Name of the acceptor-task variable that holds the incoming message; the transport context
     * and the formatter are read from this name plus .cxt and .fmt.
     */
    private final String m_msgVar;
    private final String m_transportContextVar;
    private final String m_messageFormatterVar;

    /**
     * Opened from m_rcrExecutorService when the StatsHandler is built; while it stays null,
     * execute runs each worker on the calling thread.
     */
    private ExecutorService m_executorService;
    /**
     * May be null; when present, one reference is opened for each initialise and closed on
     * TASK_COMPLETE.
     */
    private final ReferenceCountedResource<ExecutorService> m_rcrExecutorService;
    private final StubWorkerTaskFactory m_workerTaskFactory;
    /**
     * Shared by all workers of this action; each finished worker ticks it once, whatever the
     * outcome.
     */
    private final StubTPSCounter m_tpsCounter;
    private final ResponseTimeProvider m_responseTimeProvider;
    /**
     * Only the inline worker is stored here, so that cancel can terminate it; workers submitted to
     * the executor are not kept.
     */
    private StubWorker m_currentWorker = null;

    /** 
     * If set, then this StubStarterAction will log extra per-transaction performance information to the console.
     */
    private boolean m_shouldLogPerformanceStats;

    /**
     * Stubs can be executed by deployed Server, in which case this will be set,
     * otherwise this will be null
     */
    private final String serverExecutionId;

    /**
     * Set to true if this {@link StubStarterAction} instance was created in a Workbench
     * context, used as flag to control id generation for stub workers
     */
    private final boolean isWorkbench;

    private StatsHandler statsHandler;

    /**
     * rcrExecutor may be null, which makes every worker run inline; serverExecutionId is null
     * unless a server runs the stub, and isWorkbench selects which worker id counter is used.
     */
    public StubStarterAction(ReferenceCountedResource<ExecutorService> rcrExecutor, StubWorkerTaskFactory workerTaskFactory,
            String msgVar, ResponseTimeProvider responseTimeProvider, Transport transport, String serverExecutionId, boolean isWorkbench) {
        this.m_msgVar = msgVar;
        this.m_responseTimeProvider = responseTimeProvider;
        // For a msgVar of req these become req.cxt and req.fmt.
        this.m_transportContextVar = this.m_msgVar + ".cxt"; //$NON-NLS-1$
        this.m_messageFormatterVar = this.m_msgVar + ".fmt"; //$NON-NLS-1$

        this.m_rcrExecutorService = rcrExecutor;
        this.m_workerTaskFactory = workerTaskFactory;
        this.m_tpsCounter = new StubTPSCounter();
        this.m_transport = transport;
        this.serverExecutionId = serverExecutionId;
        this.isWorkbench = isWorkbench;
    }

    @Override
    public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
        return null;
    }

    /**
     * Returns m_cancelTC if a cancel has arrived, otherwise NEXT_ACTION. On the inline path that
     * happens only after the worker has finished; with an executor it happens as soon as the
     * worker is queued.
     */
    @Override
    public TaskControl execute(TestTask task, Node<Action> subActions) {
        // Cleared first so that a later cancel cannot terminate the worker from an earlier
        // message.
        m_currentWorker = null;

        fireActionStarted();

        TestContext context = task.getContext();
        A3Message msg = (A3Message) context.getVariableValue(m_msgVar);
        TransportContext transportContext = (TransportContext) context.getVariableValue(m_transportContextVar);
        // No executor was opened, so the worker runs on this thread.
        if (m_executorService == null) {
            // Checking the cancel flag and storing the worker under the same lock as cancel means
            // that either cancel sees this worker and terminates it, or the worker is never made.
            synchronized (this) {
                if (!wasCancelled()) {
                    m_currentWorker = new StubWorker(task, msg, transportContext);
                }
            }
            // no worker is created once the action has been cancelled
            if (m_currentWorker != null) {
                m_currentWorker.run();
            }
        } else {
            // The returned Future is discarded; StubWorker.run reports its own failures to the
            // console.
            m_executorService.submit(new StubWorker(task, msg, transportContext));
        }

        TaskControl ret = (m_cancelTC != null) ? m_cancelTC : TaskControl.NEXT_ACTION;

        return ret;
    }

    @Override
    public boolean hasCancel() {
        return true;
    }

    /**
     * Records tc first, so any later execute call makes no inline worker and returns tc.
     */
    @Override
    public void cancel(TaskControl tc) {
        synchronized (this) {

            // Save the Task Control value

            m_cancelTC = tc;

            // Terminate the child task (if necessary)

            if (m_currentWorker != null) {
                m_currentWorker.terminate();
            }
        }
    }

    @Override
    public boolean wasCancelled() {
        if (m_cancelTC != null) {
            return true;
        }

        return false;
    }

    /**
     * Workbench actions number their workers from 1 per action. Deployed actions share one static
     * counter, so two deployed actions that each make one worker get ids 1 and 2, in creation
     * order.
     */
    private int getNextWorkerId(){
        if(isWorkbench) {
            return nextWorkerId.getAndIncrement();
        } else {
            return GLOBAL_NEXT_WORKER_ID.getAndIncrement();
        }
    }
    /**
     * Carries one accepted message from queueing, through task execution, to transport finish-up,
     * recording stats and timings at each stage.
     */
    class StubWorker implements Runnable {
        private final A3Message m_msg;
        private final TransportContext m_transportContext;
        private final TestTask m_acceptorTask;
        /**
         * Null when the response time is not positive; otherwise it is created and started in the
         * constructor, before the worker waits in any queue.
         */
        private final TargetSleeper m_sleeper;

        /**
         * Written under the worker's lock, so terminate either ends this task or stops it from
         * being made.
         */
        private TestTask m_workerTask = null;
        private boolean m_isTerminated = false;
        private final int workerId;
        private final ConsoleWriter console;
        private final StubTransactionTimer stubTimer;
        private final String stubLabel;

        /**
         * Runs on the thread calling execute, so the creation stat, the queued message and the
         * timer's queue mark all come before the worker is submitted. statsHandler must already
         * have been set by initialise.
         */
        public StubWorker(TestTask acceptorTask, A3Message msg, TransportContext transportContext) {
            statsHandler.workerCreated();
            
            stubLabel = acceptorTask.getContext().getSourceName() + ": ";
            m_msg = msg;
            m_transportContext = transportContext;
            m_acceptorTask = acceptorTask;
            workerId = StubStarterAction.this.getNextWorkerId();
            console = acceptorTask.getContext().getConsoleWriter();
            // Don't print the stub instance message for workbench stubs.
            if(!isWorkbench) {
                final String message = MessageFormat.format(GHMessages.StubStarterAction_instanceStubWorker,
                        workerId,
                        acceptorTask.getApplicationItem().getName(),
                        EnvironmentUtils.getReadableName(acceptorTask.getContext().getEnvironment()));
                console.writeToConsole(ConsoleEventFactory.info(message));
            }

            final String message = MessageFormat.format(GHMessages.StubStarterAction_workerQueued, workerId);
            console.writeToConsole(ConsoleEventFactory.info(message));

            stubTimer = new StubTransactionTimer();
            // The delay is resolved against the acceptor task's tag store at this point, not
            // against the worker task's store.
            m_sleeper = X_addResponseTimeTimer(acceptorTask.getContext().getTagDataStore());
            if (m_sleeper != null) {
                m_sleeper.start(); // timer starts ticking towards 0
            }
        }

        /**
         * Sets the flag first, so a later _run makes no task; a task that has already been made is
         * terminated.
         */
        public synchronized void terminate() {
            m_isTerminated = true;
            if (m_workerTask != null) {
                m_workerTask.terminate();
            }
        }

        /**
         * Catches Throwable because, on a pool thread, an escaping error would only reach the
         * discarded Future.
         */
        @Override
        public void run() {
            // Catch and log any exception thrown by the worker
            try{
                _run();
            }catch (final Throwable t){
                console.writeToConsole(ConsoleEventFactory.error("Exception while executing StubWorker", t)); //$NON-NLS-1$
            }
        }
        
        /**
         * The finally block runs whether or not a task was made and whether or not execution
         * threw. The transport therefore finishes up for every message, and the completion stat,
         * the TPS tick and the completion line are always recorded.
         */
        private void _run() {
            statsHandler.workerStarted();

            stubTimer.recordRunStart();
            if(m_acceptorTask.getContext().isConsoleWriterLevel(ConsoleWriter.Level.DEBUG)) {
                console.writeToConsole(ConsoleEventFactory.debug(
                        MessageFormat.format(
                                GHMessages.StubStarterAction_work,
                                Integer.toString(workerId), Thread.currentThread().getName())));
            }
            try {
                synchronized (this) {
                    if (!m_isTerminated) {
                        m_workerTask = StubStarterAction.this.m_workerTaskFactory.getStubWorkerTask(m_acceptorTask,
                                workerId, m_msg, m_transportContext);
                    }
                }
                // Null at least when terminate came before the factory call; in that case no
                // variables are set and nothing runs.
                if (m_workerTask != null) {
                    // set up a variable for existing & plugin response delay
                    // capabilities
                    if (m_sleeper != null) {
                        m_workerTask.getContext().setVariableValue(StubStarterAction.REPONSE_DELAY, m_sleeper);
                    }
                    // stub to obtain reference to all created session ID's
                    m_workerTask.getContext().setVariableValue(StubStarterAction.CREATED_SESSION_IDS, StubStarterAction.this.m_createdSessionIds);
                    // set the trigger message in the stub task context
                    m_workerTask.getContext().setVariableValue(StubStarterAction.TRIGGER_MESSAGE, m_msg);
                    // Add the worker task as a parallel child of the acceptor task
                    m_acceptorTask.addParallelChildTask(m_workerTask, false);
                    // The execute mark is taken only when a task runs; otherwise it keeps its
                    // initial value.
                    stubTimer.recordExecuteStart();                
                    m_workerTask.execute();
                }
            } finally {
                stubTimer.recordExecuteFinish();
                try {
                    stubTimer.recordFinishUpStart();
                    // Passes the formatter read from the worker task's msgVar.fmt variable; errors
                    // here are logged rather than rethrown, so the stats below are still recorded.
                    StubStarterAction.this.m_transport.finishUpStub(
                            CallingContexts.of( m_transportContext, 
                                                ConsoleLogService.create(console), 
                                                m_acceptorTask.getSecurityToken()),
                            m_msg, X_getFormatter(m_workerTask));
                } catch (Throwable e) {
                    console.writeToConsole(
                            ConsoleEventFactory.error(GHMessages.StubStarterAction_errorOccurredInStub, e));
                } 

                // With no worker task, the failure flag reports whether the worker was terminated;
                // otherwise it reports the task's own failure state.
                statsHandler.workerComplete(m_workerTask == null ? m_isTerminated : m_workerTask.hasFailed());
                stubTimer.recordFinishUpEnd();
                // Ticks once per finished worker, cancelled or not, so the TPS figures count every
                // accepted message.
                StubStarterAction.this.m_tpsCounter.tick();
                logPerformanceStatsToConsole();              
            }
        }
        
        /**
         * With performance logging on, writes the five timings and, when the TPS counter has
         * enough data, its summary. Both are copied to the fine logger with the stub's source name
         * as a prefix. With logging off, it writes a single completion line.
         */
        private void logPerformanceStatsToConsole() {
            if(StubStarterAction.this.m_shouldLogPerformanceStats) {
                String executionTimingsDetail = MessageFormat.format(
                        GHMessages.StubStarterAction_StubWorkerCompleteDetail,
                        Integer.toString(workerId),
                        stubTimer.getQueueToRunTime(),
                        stubTimer.getRunToExecuteTime(),
                        stubTimer.getExecuteDuration(),
                        stubTimer.getFinishUpDuration(), 
                        stubTimer.getTotalTime());
                console.writeToConsole(ConsoleEventFactory.info(executionTimingsDetail));
                logger.fine(() -> MessageFormat.format("{0}{1}", stubLabel, executionTimingsDetail));

                // Empty until the counter has at least one whole second of data, and nothing is
                // written then.
                String stats = StubStarterAction.this.m_tpsCounter.toString();
                if (stats.length() > 0) {
                    console.writeToConsole(ConsoleEventFactory.info(stats));
                    logger.fine(() -> MessageFormat.format("{0}{1}", stubLabel, stats));
                }
            } else {
                console.writeToConsole(ConsoleEventFactory.info(
                        MessageFormat.format(GHMessages.StubStarterAction_StubWorkerComplete, Integer.toString(workerId))));
            }
        }

        /**
         * Reads the formatter from the given task's context, not from the acceptor task's context.
         */
        private MessageFormatter X_getFormatter(TestTask task) {
            return task.getContext().getVariableValue(MessageFormatter.class, m_messageFormatterVar);
        }

        /**
         * Any value at or below zero means no delay and gives null.
         */
        private TargetSleeper X_addResponseTimeTimer(TagDataStore store) {
            long responseTime = m_responseTimeProvider.getResponseTime(store);
            if (responseTime > 0) {
                return new TargetSleeper(responseTime);
            } else {
                return null;
            }
        }
    }

    /**
     * Must be called before execute, because the StatsHandler made here is used by every
     * StubWorker constructor and opens the executor that decides between inline and pooled
     * running.
     */
    @Override
    public void initialise(TestTask task, Node<Action> subActions) {
        super.initialise(task, subActions);
        statsHandler = new StatsHandler(task);

        // Add a task listener that manages the stub lifecycle
        task.addTaskListener(new TaskListener() {
            @Override
            public void taskStatus(TaskEvent e) {
                // Only TASK_COMPLETE releases the executor reference opened in StatsHandler and
                // ends the stats. That keeps one close for each open made per initialise.
                if (e.getEventType() == TaskEvent.TASK_COMPLETE) {
                    
                    // Close ExecutorService reference (if required)
                    if (m_rcrExecutorService != null) {
                        m_rcrExecutorService.close();
                    }
                    
                    statsHandler.taskComplete();                    
                }
            }
        });
    }

    /**
     * Feeds worker lifecycle events to a StubStatsReporter and, on a licensed server, to Cisterna
     * stub metrics; building it also opens the executor reference.
     */
    class StatsHandler {
        
        private final static String LABEL_STUB_ID="stub_id"; //$NON-NLS-1$
        private final static String LABEL_STUB_NAME = "stub_name"; //$NON-NLS-1$
        private final static String LABEL_EXECUTION_ID = "stub_execution_id"; //$NON-NLS-1$
        private final static String LABEL_PROJECT_ID = "stub_project_id"; //$NON-NLS-1$
        private final static String LABEL_SPACE_ID = "stub_space_id"; //$NON-NLS-1$
        
        private final StubStatsReporter statReporter;
        /**
         * Cisterna stub metrics (only recorded when server licensed)
         */
        private StubMetricsSchema.Stub cisternaStub;

        
        /**
         * Queue depth reports 0 unless the opened executor is a ThreadPoolExecutor, in which case
         * its queue size is read live.
         */
        private StatsHandler(TestTask task) {            
            IntSupplier queueDepthSupplier = () -> 0;
            if (StubStarterAction.this.m_rcrExecutorService != null) {
                // Open ExecutorService reference
                StubStarterAction.this.m_executorService = StubStarterAction.this.m_rcrExecutorService.open();

                if (StubStarterAction.this.m_executorService instanceof ThreadPoolExecutor) {
                    queueDepthSupplier = ((ThreadPoolExecutor) StubStarterAction.this.m_executorService).getQueue()::size;
                }
            }

            // The labels name the stub by its application item name and id, adding the execution,
            // project and space ids only when they are known.
            StubStatsReporterFactory statsFactory = task.getContext()
                    .getVariableValue(StubStatsReporterFactory.class, "__stubStatsReporterFactory"); //$NON-NLS-1$
            
            if (statsFactory != null) {
                Map<String, String> stubLabels = new HashMap<>();
                stubLabels.put(LABEL_STUB_NAME, task.getApplicationItem().getName());
                stubLabels.put(LABEL_STUB_ID, task.getApplicationItem().getID());
                if (StubStarterAction.this.serverExecutionId != null) {
                    stubLabels.put(LABEL_EXECUTION_ID, StubStarterAction.this.serverExecutionId);
                }          
                String projectId = ServerExecutionHelper.getInstance().getProjectId();
                if (projectId != null) {
                    stubLabels.put(LABEL_PROJECT_ID, projectId);
                }
                String spaceId = ServerExecutionHelper.getInstance().getTeamSpaceId();
                if (spaceId != null) {
                    stubLabels.put(LABEL_SPACE_ID, spaceId);
                }
                statReporter = statsFactory.create(stubLabels, queueDepthSupplier);
            } else {
                // No stats factory so use dummy stat reporter
                statReporter = new StubStatsReporter(null, queueDepthSupplier, r -> {});
            }
            // Metrics failures are caught so they never stop the stub. LoggingUtil decides, per
            // key and with a ten-minute interval, whether a warning is written, and a success ends
            // suppression for that key.
            if(ServerLicenseCheck.isServerLicensed()) {
                // Only record cisterna stub metrics on server
                String projectId = ServerExecutionHelper.getInstance().getProjectId();
                try {                
                    StubMetricsSchema schema = CisternaStubMetrics.getSchema();
                    // A null schema leaves cisternaStub null, so the later invoked and stopped
                    // calls are skipped.
                    cisternaStub = schema != null ? schema.startStub(null, projectId, serverExecutionId) : null;
                    LoggingUtil.endSuppression(new String[] {"StatsHandler.init"});    //$NON-NLS-1$         
                } catch (Exception e) {
                    // Don't fail if stub metrics collection is unsuccessful
                    if (LoggingUtil.shouldLogSuppressableMessage("StatsHandler.init", TimeUnit.MINUTES.toMillis(10))) { //$NON-NLS-1$
                        logger.log(Level.WARNING, "Failed to initialize stub usage logging. Stub usage will not be captured. Exception was " + e); //$NON-NLS-1$
                    }
                }
            }
        }               

        /**
         * Called from the StubWorker constructor, so workers are counted when they are queued;
         * each one counts as one Cisterna invocation.
         */
        private void workerCreated() {
            if (statReporter != null) {
                statReporter.workerCreated();
            }
            if(cisternaStub != null) {
                try {
                    cisternaStub.invoked();
                    LoggingUtil.endSuppression(new String[] {"StatsHandler.workerCreated"});    //$NON-NLS-1$                        
                } catch (Exception e) {
                    // Don't fail if stub metrics collection is unsuccessful
                    if (LoggingUtil.shouldLogSuppressableMessage("StatsHandler.workerCreated", TimeUnit.MINUTES.toMillis(10))) { //$NON-NLS-1$
                        logger.log(Level.WARNING, "Exception adding stub invocation metric " + e); //$NON-NLS-1$                        
                    }       
                }
            }
        }
        
        /**
         * Called when a worker begins running, after any wait in the executor queue.
         */
        private void workerStarted() {
            if (statReporter != null) {
                statReporter.workerStarted();
            }
        }
        
        /**
         * Called once per worker, from its finally block.
         */
        private void workerComplete(Boolean hadFailed) {
            if (statReporter != null) {
                statReporter.workerComplete(hadFailed);
            }
        }
        
        /**
         * Called once on TASK_COMPLETE, after the executor reference is closed; it destroys the
         * reporter and marks the Cisterna stub as stopped.
         */
        private void taskComplete() {
            if (statReporter != null) {
                statReporter.destroy();
            }
            if (cisternaStub != null) {
                try {
                    cisternaStub.stopped();
                    LoggingUtil.endSuppression(new String[] {"StatsHandler.taskComplete"});    //$NON-NLS-1$                        
                } catch (Exception e) {
                    // Don't fail if stub metrics collection is unsuccessful
                    if (LoggingUtil.shouldLogSuppressableMessage("StatsHandler.taskComplete", TimeUnit.MINUTES.toMillis(10))) { //$NON-NLS-1$
                        logger.log(Level.WARNING, "Exception invoking stub metric stopped event " + e); //$NON-NLS-1$                        
                    }    
                }
            }
        }
    }
    
    /**
     * Sets whether or not extra per-transaction performance statistics should be printed to the console for each stub worker
     */
    public void setPerformanceStatLogging(boolean shouldLog) {
        // Read by each worker as it finishes, so a change applies to the workers that finish
        // afterwards.
        this.m_shouldLogPerformanceStats = shouldLog;
    }
}
