package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.IterationAwareTransportContext;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.common.Version;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.console.model.ConsoleCache;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ActionEvent;
import com.talnoro.ghTester.engine.ActionEventType;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.SynchroniseAction;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.LoggingActionProperties;
import com.talnoro.ghTester.gui.workspace.WorkspaceContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.db.TestExecutionSummary;
import com.talnoro.ghTester.project.TestPassedVariable;
import com.talnoro.ghTester.project.TestResultVariable;
import com.talnoro.ghTester.project.TestStartDateVariable;
import com.talnoro.ghTester.project.TestStartTimeVariable;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.FailurePath;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.actions.SummaryLogNode;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterateAction;
import com.talnoro.ghTester.runtime.actions.iterateaction.OnceIterator;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.LoggingActionCounter;
import com.talnoro.ghTester.runtime.logging.LoggingParameters;
import com.talnoro.ghTester.runtime.logging.SpanAdapter;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderFactory;
import com.talnoro.ghTester.runtime.messaging.providers.basic.DefaultA3MessageProviderFactory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Providers;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.HRTimer;
import com.talnoro.utils.NumericSet;
import com.talnoro.utils.throwable.GHException;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TestTask extends Task<TestContext> {
	/**
	 * Gate that holds back termination until a phase has started. A terminate() that arrives
	 * before allowTermination() is only remembered and is applied once the gate opens. Both
	 * methods are synchronized, so a request from another thread cannot slip between the check and
	 * the flag update.
	 */
	private class TaskTerminator {
		private boolean isTerminatable;
		private boolean isTerminated;

		/**
		 * Marks the iteration as terminated before the base task stops, so status checks made
		 * during the stop already see CANCELLED.
		 */
		private void doTerminate() {
			// terminated
			setIterationStatus(Status.CANCELLED);
			TestTask.super.terminate();
		}

		/**
		 * Before the gate opens this only records the request. After it opens, the iteration is
		 * cancelled at once.
		 */
		synchronized void terminate() {
			if (isTerminatable) {
				doTerminate();
			}
			isTerminated = true;
		}

		/**
		 * Once a request has been recorded, every later call applies the cancellation again: each
		 * phase started by runNode after termination sets CANCELLED and calls the base terminate
		 * again.
		 */
		synchronized void allowTermination() {
			if (isTerminated) {
				doTerminate();
			}
			isTerminatable = true;
		}
	}

	private final static Logger LOG = Logger.getLogger(TestTask.class.getName());

	private final TaskTerminator m_terminator = new TaskTerminator();
	private static final String s_hostId;
	private final Map<String, Long> m_numOfTimesExecuted = new HashMap<String, Long>();
	/**
	 * Volatile because it is also written by the max-time timer thread and read through the
	 * supplier handed to iteration-aware transports.
	 */
	private volatile int m_iterationStatus;
	private final TestTask m_parent;
	private Future<Object> m_parentID =null;
	/**
	 * Contains the execution ID allocated to this test task when it was executed.
	 */
	private Future<Object> m_executionId = null;
	/**
	 * Pre-incremented by startIteration, so it equals the number of the current iteration, with
	 * the first iteration numbered 1.
	 */
	private long numOfIterations = 0;
	private NumericSet m_failedIterations = null;
	private Vector<IterationListener> m_iterationListeners;
	/**
	 * Stored and returned for callers; nothing in this class acts on it.
	 */
	private TaskControl m_failAction = TaskControl.BREAK;
	/**
	 * Any value of zero or less, including the default -1, means timerInit starts no timer.
	 */
	private long m_maxTestTime = -1;
	/**
	 * Non-null only after the max-time timer fires, and then it holds the iteration number that
	 * was running. hasFailed treats it as a failure and buildMessage as a TIMEOUT.
	 */
	private Long m_iterationRunningAtTimeout = null;
	private Integer m_percentageComplete = 0;
	private Collection<TransportContext> m_transportContexts;
	private final A3MessageProviderFactory m_messageProviderFactory = new DefaultA3MessageProviderFactory();
	private final LoggingActionCounter m_loggingResults = new LoggingActionCounter();
	private TimingPointListener m_timingPointListener;
	/**
	 * Set from outside through setTaskFailure and read only by hasFailed.
	 */
	private boolean initialsationFailedOrRuntimeExceptionOccurred = false;
	private final IApplicationItem m_testResource;
	private final ObjectCommunicatorImpl.SecurityToken securityToken;
	private final Class<? extends ActionNodeProvider> m_mode;
	/**
	 * Captured when the task event of type 102 fires. hasFailed then still sees a failure after
	 * teardown's runNode has reset the status to PASSED.
	 */
	private volatile boolean failedBeforeTearDown = false;

	/**
	 * This is the default constructor. The Test task does not know about the resource.
	 * 
	 * @deprecated use the test task constructor with an application item explicitly passed
	 *             in as the defined resource.
	 */
	@Deprecated
	public TestTask() {
		// Every field the other constructors take is null here, so getApplicationItem,
		// getSecurityToken and getParent return null, and the mode falls back to
		// ActionNodeProvider.class.
		this(null, null, new Node<Action>(), new TestContext(new CompileContext(new NullResultsWriter(), false)), null,
				null);
	}

	/**
	 * This is the recommended constructor over the old test task default constructor.
	 * 
	 * @param mode
	 * @param root
	 * @param context
	 * @param resource
	 * @param securityToken
	 */
	public TestTask(final Class<? extends ActionNodeProvider> mode, Node<Action> root, TestContext context,
			final IApplicationItem resource, ObjectCommunicatorImpl.SecurityToken securityToken) {
		this(null, mode, root, context, resource, securityToken);
	}

	protected TestTask(TestTask parent, final Class<? extends ActionNodeProvider> mode, Node<Action> root,
			TestContext context, final IApplicationItem resource, ObjectCommunicatorImpl.SecurityToken securityToken) {
		super(root, context);
		// A null mode becomes ActionNodeProvider.class, so getMode never returns null.
		m_mode = mode == null ? ActionNodeProvider.class : mode;
		m_testResource = resource;
		m_parent = parent;
		this.securityToken = securityToken;
	}

	/**
	 * @return The resource that this test task is attached to
	 */
	public IApplicationItem getApplicationItem() {
		return m_testResource;
	}

	/**
	 * Registers a <code>listener</code> for the performance timing points at various
	 * stages of the task.
	 * 
	 * @param l
	 */
	public void setTimingPointListener(TimingPointListener l) {
		m_timingPointListener = l;
	}

	/**
	 * Timestamps are taken at the moment of the call. When no listener is registered nothing is
	 * built.
	 */
	public void fireTimingPointHit(TimingPointSource src, int type, int taskState) {
		if (m_timingPointListener == null)
			return;

		m_timingPointListener.timingPointHit(new TimingPoint(HRTimer.getMillis(), System.currentTimeMillis(), src,
				type, taskState));
	}

	/**
	 * Creates a timing point for the caller to fire later on.
	 * 
	 * @param src
	 * @param type
	 * @param taskState
	 * @return
	 */
	public TimingPoint prepareTimingPoint(TimingPointSource src, int type, int taskState) {
		// The timestamps are captured now, so a point fired later through
		// fireTimingPointHit(TimingPoint) still reports when it was prepared.
		return new TimingPoint(HRTimer.getMillis(), System.currentTimeMillis(), src, type, taskState);
	}

	public void fireTimingPointHit(TimingPoint tp) {
		if (m_timingPointListener == null)
			return;

		m_timingPointListener.timingPointHit(tp);
	}

	public void fireTimingPointStateUpdate(TimingPointSource src, int state) {
		if (m_timingPointListener == null)
			return;

		m_timingPointListener.timingPointStateUpdate(src, state);
	}

	public Future<Object> getExecutionId() {
		return m_executionId;
	}

	@Override
	public void execute() {
		// Taken before the execution ID is fetched, so the same start time goes into the ID
		// request and into the summary span.
		long testStartTime = System.currentTimeMillis();
		// Only a logging test without a parent task fetches its own execution ID. A nested test
		// leaves m_executionId null, and buildMessage then adds no execution reference.
		if (isLogging() && getParent() == null) {
			m_executionId = fetchExecutionID(testStartTime);
		}
		X_setTestTaskStartTags();
		// Cleared so that a timeout from an earlier run of this task is not reported again.
		m_iterationRunningAtTimeout = null;
		super.execute();
		reportToConsole();
		// Same condition as the ID fetch, so a summary is only saved for an execution that
		// requested an ID.
		if (isLogging() && getParent() == null) {
			long testEndMillis = System.currentTimeMillis();
			SummaryLogNode summaryNode = new SummaryLogNode(
					newSpan(LogType.Summary, getRoot(), "summary", testStartTime), (int) numOfIterations,
					getFailedIterationCount(), m_failedIterations == null ? null : m_failedIterations.toString(),
					getIterationStatus() == Status.CANCELLED,
					m_iterationRunningAtTimeout != null,
					getLoggingActionCounter().getCount(LoggingActionProperties.Role.INFO_ROLE),
					getLoggingActionCounter().getCount(LoggingActionProperties.Role.WARNING_ROLE),
					getLoggingActionCounter().getCount(LoggingActionProperties.Role.ERROR_ROLE), getOverallStatus());
			// The summary span opens at the test start time and closes here, so its duration
			// covers every phase and the console report.
			summaryNode.getLogNode().end(testEndMillis);
			TestLogger r = getContext().getLogger();
			
			r.logEnvironment();
			r.getTestSpan().setAttribute("testPath", ApplicationModelPathUtils.getDisplayPathForItem(getApplicationItem()));
			r.getTestSpan().setAttribute("rootExecution", getContext().getResultsWriter().getUri(getParentID()));
			r.getTestSpan().setAttribute("version", Version.VERSION_STRING);
			
			r.getTestSpan().appendChild(summaryNode.getLogNode());
			getContext().getLogger().logConsoleEvents();
			
			// Ending the test span yields a reference that is saved with the summary; the console
			// is deleted only after that save.
			Future<Object> end = r.getTestSpan().endWithReference() ;
			
			// Save execution after job run
			saveExecution(m_executionId, 
					end, 
					new TestExecutionSummary(summaryNode.getLogNode().getEndTimestamp(), summaryNode.getLogNode().getDuration(),
							summaryNode.getOverallStatus(), summaryNode.getIterationCount(), summaryNode.getFailedCount(), summaryNode.getFailedIterations()));
			X_deleteConsoleIfCaching();
		}
		// Fired whether or not logging happened, so listeners always receive it at the end of
		// execute.
		fireTaskEvent(TaskEvent.TASK_LOGGING_COMPLETE);
	}

	private void X_deleteConsoleIfCaching() {
		// The console is deleted only for a workspace context whose project uses the console
		// cache.
		if ((getContext() instanceof WorkspaceContext) && ConsoleCache.isUsingCache(getContext().getProject())) {
			((WorkspaceContext) getContext()).deleteConsole();
		}
	}

	/**
	 * Saves the test execution summary through the results writer.
	 * @param execId the execution ID of this test
	 * @param actionExecID the reference of the ended test span, which holds the summary report
	 * @param testExecutionSummary
	 */
	protected void saveExecution(final Future<Object> execId, Future<Object> actionExecID, TestExecutionSummary testExecutionSummary ) {
		getContext().getResultsWriter().saveTestExecution(
				execId, actionExecID, testExecutionSummary);
	}

	/**
	 * Requests the next test execution ID from the results writer.
	 */
	protected Future<Object> fetchExecutionID(long start) {
		// Looks up the environment's application item by the environment ID, then passes it with
		// the test item, the root scenario or suite execution ID and the parent ID.
		IApplicationItem environment = getContext().
		getProject().getApplicationModel().getItem(getContext().getEnvironment().getId());
		return getContext().getResultsWriter().getNextTestExecutionPk(
				getApplicationItem(), environment, getRootExecutionId(getContext()), getParentID(), start);
	}

	/**
	 * Returns the execution ID of the root context if it is a ScenarioContext or
	 * a SuiteContext, otherwise null.
	 */
	public static Future<Object> getRootExecutionId(Context context) {
		// Only the root context is inspected; contexts between this one and the root are not
		// consulted.
		Context rootContext = context.getRootContext();
		if (rootContext instanceof ScenarioContext) {
			return ((ScenarioContext) rootContext).getExecutionID();
		}
		if (rootContext instanceof SuiteContext) {
			return ((SuiteContext) rootContext).getExecutionID();
		}
		return null;
	}

	/**
	 * Termination (status CANCELLED) is reported as CANCELLED even when failures were also recorded.
	 */
	protected JobState getOverallStatus() {
		// Checks run in a fixed order: cancellation wins over any recorded failure, and SUCCESSFUL
		// is only returned when hasFailed is false.
		if (getIterationStatus() == Status.CANCELLED)
			return JobState.CANCELLED;
		if (hasFailed()) {
			return JobState.FAILED;
		}
		return JobState.SUCCESSFUL;
	}

	protected void reportToConsole() {
		// The status that buildMessage chose becomes the console event type, so the event type and
		// the text always come from the same evaluation.
		StatusAndMessage StatusAndMsg = buildMessage();
		getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(StatusAndMsg.getStatus(), StatusAndMsg.getMessage()));
	}


	
	/**
	 * Builds the full message again on each call, which may block on the execution ID future just
	 * as reportToConsole does.
	 */
	public String getMessageReportedToConsole() { 
		StatusAndMessage StatusAndMsg = buildMessage();		
		return StatusAndMsg.getMessage();
	}	
	
	protected StatusAndMessage buildMessage(){
		// The status is chosen in several steps, and a later step overrides an earlier one. It
		// starts from the overall job state, becomes ERROR when no iteration failed but error-role
		// log actions were counted, becomes FAILED when any iteration failed, and becomes TIMEOUT
		// when the timer fired. TIMEOUT therefore wins over every other status.
		ConsoleEventType status = ConsoleEventType.SUCCESS;
		long completedIterationCount = numOfIterations;
		if (JobState.CANCELLED.equals(getOverallStatus()))
		{
			// The iteration that was running when the test was cancelled is not counted as
			// completed. For example, 3 started iterations are reported as 2 completed; with 1
			// started, the count drops to 0 and the "executed" wording is used.
			completedIterationCount -= 1;
			status = ConsoleEventType.CANCELLED;
		} else if (JobState.FAILED.equals(getOverallStatus()))
		{
			status = ConsoleEventType.FAILED;
		}
		StringBuilder msg = new StringBuilder();
		if (completedIterationCount < 1)
		{
			msg.append(MessageFormat.format(GHMessages.TestTask_iterationsExecuted,
					completedIterationCount));
		} else {
		msg.append(MessageFormat.format(GHMessages.TestTask_iterationsCompleted,
				completedIterationCount));
		}
		if (getFailedIterationCount() == 0)
		{
			if (completedIterationCount > 0)
				msg.append(GHMessages.TestTask_successfully);
			// This step can also replace CANCELLED with ERROR, because it runs after the
			// overall-status step.
			if (getLoggingActionCounter().getCount(LoggingActionProperties.Role.ERROR_ROLE) > 0) {
				status = ConsoleEventType.ERROR;
			}
		}
		else
		{
			msg.append(MessageFormat.format(GHMessages.TestTask_iterationsfailed,
					Integer.toString(getFailedIterationCount()),
					m_failedIterations.toString()));
			// m_failedIterations is non-null here, because a positive failed count only comes from
			// a created set.
			status = ConsoleEventType.FAILED;
		}

		if(m_iterationRunningAtTimeout != null){
			msg.append(MessageFormat.format(GHMessages.TestTask_maxTimeExceededDuringIteration, m_iterationRunningAtTimeout));
			status = ConsoleEventType.TIMEOUT;
		}

		msg.append("\n");
		buildReportOfLogLevelCounts(getLoggingActionCounter(), msg);

		String execID = "";
		if (m_executionId != null) {
			try {
				// Blocks until the results writer delivers the ID. Any failure is logged and the
				// message is built without the execution reference.
				Object id = m_executionId.get();
				execID = new StringBuilder(" [test-execution-data:")
				.append(id.toString())
				.append("]").toString();
			} catch (Exception e) {
				LOG.log(Level.SEVERE, e.getMessage());
			}
		}

		msg.append(String
				.valueOf(MessageFormat.format(GHMessages.TestTask_overAllStatus,
						getOverallStatus()))
						+ execID);
		
		return new StatusAndMessage(msg.toString(), status);
	}
	
	/**
	 * Pairs the console text with its event type, so reportToConsole and
	 * getMessageReportedToConsole share one evaluation.
	 */
	private class StatusAndMessage {
		String message;
		ConsoleEventType status;
		
		public StatusAndMessage(String message, ConsoleEventType status){
			this.message = message;
			this.status = status;
		}
		
		public String getMessage() {
			return message;
		}

		public ConsoleEventType getStatus() {
			return status;
		}	
	}

	protected static StringBuilder
	buildReportOfLogLevelCounts(LoggingActionCounter results,
			StringBuilder msg) {
		// Appends the info, warning and error counts to the given builder and returns the same
		// builder, so calls can be chained.
		msg.append(MessageFormat
				.format(GHMessages.TestTask_loggingSummary,
						results.getCount(LoggingActionProperties.Role.INFO_ROLE),
						results.getCount(LoggingActionProperties.Role.WARNING_ROLE),
						results.getCount(LoggingActionProperties.Role.ERROR_ROLE)));
		return msg;
	}

	private void X_setTestTaskStartTags() {
		// A single Date feeds both START_TIME and START_DATE, so the two values never straddle a
		// clock tick. Each variable is set in its own try block, so a missing variable only logs a
		// warning and the others are still set.
		Date date = new Date();
		try {
			((TestStartTimeVariable) getContext().getTagDataStore().getSystemVariable("TEST/START_TIME")).setDate(date);
		} catch (TagNotFoundException e) {
			LOG.log(Level.WARNING, "Failed to set Date on TestStartTimeVariable as the system variable was missing.");
		}

		try {
			((TestResultVariable) getContext().getTagDataStore().getSystemVariable("TEST/RESULT")).setTestTask(this);
		} catch (TagNotFoundException e) {
			LOG.log(Level.WARNING, "Failed to set TestTask on TestResultVariable as the system variable was missing.");
		}

		try {
			((TestPassedVariable) getContext().getTagDataStore().getSystemVariable("TEST/PASSED")).setTestTask(this);
		} catch (TagNotFoundException e) {
			LOG.log(Level.WARNING, "Failed to set TestTask on TestPassedVariable as the system variable was missing.");
		}

		try {
			((TestStartDateVariable) getContext().getTagDataStore().getSystemVariable("TEST/START_DATE")).setDate(date);
		} catch (TagNotFoundException e) {
			LOG.log(Level.WARNING, "Failed to set Date on TestStartDateVariable as the system variable was missing.");
		}
	}

	private Node<Action> m_terminateRoot = null;
	/**
	 * Only stored and returned; this class itself never sets it.
	 */
	private boolean m_assertFailed;

	@Override
	protected void initialise(Node<Action> startNode) {
		// When base initialisation throws a RuntimeException, the task writes the failure to the
		// console, sets FAILED and fires TASK_INITIALISED so listeners are not left waiting, then
		// rethrows the same exception.
		getContext().getConsoleWriter().writeToConsole(
				ConsoleEventFactory.info(GHMessages.TestTask_initaialising));
		try {
			super.initialise(startNode);
		} catch (RuntimeException e) {
			getContext().getConsoleWriter().writeToConsole(
					ConsoleEventFactory.info(GHMessages.TestTask_initialisationFailed));
			setIterationStatus(Status.FAILED);
			fireTaskEvent(TaskEvent.TASK_INITIALISED);
			// Keep behaviour of setting failed status but re-throw caught exception. 
			throw e; 
		}
	}

	@Override
	public Node<Action> getTerminateRoot() {
		// Returns the phase that runNode most recently started. Before any non-empty phase has
		// run, it falls back to the whole tree.
		return m_terminateRoot != null ? m_terminateRoot : getRoot();
	}

	@Override
	protected void executeActionTrees() {
		// Expects the root to have children 0, 1 and 2 for prepare, main and teardown. The timer
		// is started before prepare, so the time limit covers all three phases.
		Timer timer = timerInit();
		Node<Action> root = getRoot();

		String environmentName = EnvironmentUtils.getReadableName(
				getContext().getEnvironment()); 
		getContext().getConsoleWriter().writeToConsole(
				ConsoleEventFactory.info(MessageFormat.format(
						
						GHMessages.TestTask_usingInitalisation, environmentName)));
		try {
			fireTaskEvent(TaskEvent.TASK_INITIALISING);
			// Prepare runs with setPass true and so starts from PASSED. Any failure or
			// cancellation it records decides whether the main phase runs.
			runNode(LogType.Container, root.getChild(0), GHMessages.TestTask_startingInit, "prepare", true);
			fireTaskEvent(TaskEvent.TASK_INITIALISED);
			// The main phase is skipped when prepare left the task FAILED or terminated (CANCELLED).
			// It runs with setPass false so it keeps the status prepare left.
			if (getIterationStatus() != Status.FAILED
					&& getIterationStatus() != Status.CANCELLED) {
				runNode(LogType.Container, root.getChild(1), GHMessages.TestTask_startingMainStep, "execute", false);
			} else {
				getContext().getConsoleWriter().writeToConsole(
						ConsoleEventFactory.error(GHMessages.TestTask_initialisationFailed));
			}
		} finally {
			// Teardown is in the finally block, so it also runs when prepare or the main phase
			// throws. It resets the status to PASSED, which is why failedBeforeTearDown records
			// any earlier failure.
			fireTaskEvent(TaskEvent.TASK_FINALISING);
			m_runningTeardown = true;
			runNode(LogType.Container, root.getChild(2), GHMessages.TestTask_startingTeardown, "cleanup", true);
			m_runningTeardown = false;
			fireTaskEvent(TaskEvent.TASK_FINALISED);
			timerStop(timer);
			// The timer is cancelled and the message provider factory disposed only after
			// teardown, so teardown actions can still use the factory.
			m_messageProviderFactory.dispose();
		}
	}

	protected final void runNode(LogType type, Node<Action> root, String consoleMessage, String logNodeName,
			boolean setPass) {
		// A phase with no children is skipped entirely: no console line, no span, no status reset
		// and no change to the terminate root.
		if (root.getChildren().size() > 0) {
			m_terminateRoot = root;
			getContext().getConsoleWriter().writeToConsole(
					ConsoleEventFactory.info(consoleMessage));
			DefaultLogNode logNode = null;
			if (isLogging()) {
				// The span is only created when a logger exists. Otherwise logNode stays null and
				// Providers.of wraps that null for addStatusThenCommit.
				logNode = newSpan(type, root, logNodeName);
				logNode.setAttribute("hostId", s_hostId);
			}

			if (setPass)
				setIterationStatus(Status.PASSED);
			// The gate opens after the PASSED reset. A termination requested earlier is therefore
			// applied now, and its CANCELLED status is not overwritten by the reset.
			this.m_terminator.allowTermination();

			executeSubTree(Collections.singletonList(root));

			// The status left by the subtree (PASSED, FAILED or CANCELLED) is what gets attached
			// to the phase's span.
			GHTesterAction.addStatusThenCommit(Providers.of(logNode), root, this, getIterationStatus());
		}
	}

	protected Timer timerInit() {
		// The delay is in milliseconds: setMaxTestTime(5000) fires the task 5000 ms after
		// timerInit. On firing, it records the running iteration number before terminating, so the
		// timeout is visible to hasFailed and buildMessage.
		if (m_maxTestTime > 0) {
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					getContext().getConsoleWriter().writeToConsole(
							ConsoleEventFactory.error(GHMessages.TestTask_maxTestTimeExceeded));
					m_iterationRunningAtTimeout = numOfIterations;
					terminate();
				}
			};
			getContext().getConsoleWriter().writeToConsole(
					ConsoleEventFactory.info(MessageFormat
							.format(GHMessages.TestTask_maxTestExecutionTime, m_maxTestTime)));

			// The task runs on the Timer's own thread, which is why the status field is volatile.
			// timerStop cancels the timer if the test ends first.
			timer.schedule(timerTask, m_maxTestTime);
			return timer;
		} else {
			return null;
		}
	}

	protected static void timerStop(Timer timer) {
		// Accepts the null that timerInit returns when no time limit is set.
		if (timer != null)
			timer.cancel();
	}

	@Override
	protected void doPostRun() {
		// Each non-null transport context is closed in its own try block, so one failing close is
		// logged and the remaining contexts are still closed before the base post-run.
		if (m_transportContexts != null) {
			for (TransportContext cxt : m_transportContexts) {
				if (cxt != null) {
					try {
						cxt.close();
					} catch (GHException ex) {
						LOG.log(Level.WARNING, null, ex);
					}
				}
			}
		}
		super.doPostRun();
	}

	public void setFailAction(TaskControl tc) {
		m_failAction = tc;
	}

	public TaskControl getFailAction() {
		return m_failAction;
	}

	@Override
	public final void terminate() {
		// Routed through the gate, so a termination requested between phases takes effect when the
		// next phase opens it.
		m_terminator.terminate();
	}

	public LoggingActionCounter getLoggingActionCounter() {
		return m_loggingResults;
	}

	public boolean isLogging() {
		// True whenever the context has a logger; this decides whether execute fetches an ID,
		// whether spans are made and whether a summary is written.
		if (getContext().getLogger() != null)
			return true;
		else
			return false;
	}

	public final long startIteration() {
		// Resets the status to PASSED, so a failure in an earlier iteration does not carry into
		// this one. The recorded failed set still keeps it.
		setIterationStatus(Status.PASSED);
		long rval = ++numOfIterations;
		fireIterationStart();
		return rval;
	}
	
	/**
	 * Sets the percentage complete. Listeners are notified only if <code>notify</code> is
	 * set and the value has changed.
	 * 
	 * @param percentageComplete the new percentage complete. May be null.
	 */
	public void setPercentageComplete(Integer percentageComplete, boolean notify) {
		// An event fires only when notify is true, the new value is non-null and it differs from
		// the old one. For example, 50 followed by 50 fires nothing; 50 followed by null stores
		// null and fires nothing.
		boolean doNotify = notify && percentageComplete != null && !percentageComplete.equals(m_percentageComplete);
		
		this.m_percentageComplete = percentageComplete;
		
		if (doNotify) {
			fireIterationEnd();
		}
	}

	public void setPercentageComplete(Integer percentageComplete) {
		setPercentageComplete(percentageComplete, false);
	}

	public Integer getPercentageComplete() {
		return this.m_percentageComplete;
	}

	/**
	 * Only an iteration that ends with status FAILED is recorded as failed. The set is created on first
	 * failure, so getFailedIterations returns null while none have failed.
	 */
	public final void endIteration(long iteration) {
		if (getIterationStatus() == Status.FAILED) {
			if (m_failedIterations == null) {
				m_failedIterations = new NumericSet();
			}

			m_failedIterations.add(Long.valueOf(iteration));
		}
		fireIterationEnd();
	}

	public void setIterationStatus(int status) {
		this.m_iterationStatus = status;
	}
	
	public int getIterationStatus() {
		return m_iterationStatus;
	}

	public long getNumOfIterations() {
		return numOfIterations;
	}

	public int getFailedIterationCount() {
		// Counts distinct iteration numbers, so recording the same iteration twice counts it once
		// if NumericSet is a set, as its use as getFailedIterations' Set suggests.
		return m_failedIterations == null ? 0 : m_failedIterations.size();
	}

	public void addIterationListener(IterationListener l) {
		if (m_iterationListeners == null)
			m_iterationListeners = new Vector<IterationListener>();
		m_iterationListeners.add(l);
	}

	public void removeIterationListener(IterationListener l) {
		if (m_iterationListeners != null) {
			m_iterationListeners.remove(l);
		}
	}

	public void setMaxTestTime(long maxTestTime) {
		m_maxTestTime = maxTestTime;
	}

	private boolean hasTestExceededMaxTime() {
		// Set only by the max-time timer, so any timeout makes this true until the next execute
		// clears it.
		if (m_iterationRunningAtTimeout != null) {
			return true;
		}
		return false;
	}

	public void setTransportContexts(Collection<TransportContext> cxts) {
		m_transportContexts = cxts;
		// The supplier reads the volatile status field on each call, so those transports see the
		// live status of the current iteration and not a snapshot.
		if (cxts != null) {
			// give iteration aware transports access to the current iteration status
			cxts.stream().filter(c -> c instanceof IterationAwareTransportContext)
				.forEach(c -> ((IterationAwareTransportContext) c).setIterationStatusSupplier(() -> m_iterationStatus));
		}
	}

	public TestTask getParent() {
		return m_parent;
	}

	public A3MessageProviderFactory getMessageProviderFactory(boolean forQueueBasedSubscription) {
		// The flag is not consulted; every call returns the single factory created with the task,
		// which executeActionTrees disposes at the end of the run.
		return m_messageProviderFactory;
	}

	private void fireIterationStart() {
		// Events carry the current iteration count and status at the moment they fire.
		fireIterationEvent(new IterationStartEvent(this, numOfIterations, m_iterationStatus));
	}

	protected void fireIterationEnd() {
		fireIterationEvent(new IterationEndEvent(this, numOfIterations, m_iterationStatus));
	}

	private void fireIterationEvent(IterationEvent event) {
		// Dispatch holds the Vector's own monitor, which Vector's add and remove also use, so
		// listeners cannot be added or removed on other threads while an event is being delivered.
		if (m_iterationListeners != null && m_iterationListeners.size() > 0) {
			synchronized (m_iterationListeners) {
				for (IterationListener l : m_iterationListeners) {
					l.onStateChange(event);
				}
			}
		}
	}

	/**
	 * to let the parent suite or test know that assertion has failed in the child
	 * 
	 * @param failed
	 */
	public void setAssertFailed(boolean failed) {
		this.m_assertFailed = failed;
	}

	public boolean assertFailed() {
		return this.m_assertFailed;
	}

	/**
	 * this flag allows an initialisation failure or runtime exception to be captured and
	 * reported after this test task has been executed.
	 * 
	 * @param flag
	 */
	public void setTaskFailure(boolean flag) {
		// Read only by hasFailed, where a true value marks the task failed even if every iteration
		// passed.
		initialsationFailedOrRuntimeExceptionOccurred = flag;
	}

	public Future<Object> getParentID() {
		return m_parentID;
	}

	public void setParentExecutionID(Future<Object> parentID) {
		m_parentID = parentID;
	}

	public Set<Long> getFailedIterations() {
		return this.m_failedIterations;
	}

	/**
	 * Creates a {@link TestTask} that executes the action a single time.
	 * 
	 * @param item
	 * @param context
	 * @param action
	 * @param securityToken
	 * @return
	 */
	public static TestTask newInstance(final IApplicationItem item, final TestContext context, final Action action,
			ObjectCommunicatorImpl.SecurityToken securityToken) {
		// Wraps the single action in a node of its own and delegates to the tree form.
		return newInstance(item, context, new Node<Action>(action), securityToken);
	}

	/**
	 * Creates a {@link TestTask} that executes the action tree a single time.
	 * 
	 * @param item
	 * @param context
	 * @param action
	 * @param securityToken
	 * @return
	 */
	public static TestTask newInstance(final IApplicationItem item, final TestContext context, final Node<Action> action,
			ObjectCommunicatorImpl.SecurityToken securityToken) {
		// Builds a root with a SynchroniseAction on each side of a once-only IterateAction that
		// holds the given tree. The IterateAction overrides isLogging to return false, so the
		// iterate action itself writes no logging.
		Node<Action> root = new Node<Action>();
		root.addNode(new SynchroniseAction());
		Node<Action> child = root.createNode(new IterateAction(new OnceIterator(), true) {
			@Override
			protected boolean isLogging(TestTask task) {
				return false;
			}
		});

		child.addNode(action);
		root.addNode(new SynchroniseAction());
		// No parent is passed, so a task built here fetches its own execution ID when logging.
		return new TestTask(ActionNodeProvider.class, root, context, item, securityToken);
	}

	@Override
	protected void fireTaskEvent(final int type) {
		// remember whether the test had failed when teardown starts
		if (102 == type) {
			// Refreshed each time this event type fires, so the flag reflects the status at the
			// latest such event.
			failedBeforeTearDown = (2 == m_iterationStatus);
		}
		fireTaskEvent(new TaskEvent(this, type));
	}

	private boolean m_firedReady = false;

	public void fireReady() {
		// Guarded by a flag, so TASK_READY is fired at most once per task, however many times
		// fireReady is called.
		if (!m_firedReady) {
			m_firedReady = true;
			fireTaskEvent(TaskEvent.TASK_READY);
		}
	}
	private boolean m_hasMonitoringReportingError = false;
	private static final String RFT_ITERATION_ID = "RFT_ITERATION_ID";
	private static final String ATTR_ITERATION_NUMBER = "iterationNumber";
	
	static {
		// Resolved once when the class loads and attached to every phase span as hostId. If the
		// local host name cannot be resolved, a fixed placeholder is used.
		String hostId;
		try {
		    hostId = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
		    hostId = "no-hostname-found";
		}
		s_hostId = hostId;
	}

	public void onMonitoringError() {
		// Only ever set to true, so after a monitoring error hasFailed stays true for the rest of
		// this task's life.
		m_hasMonitoringReportingError = true;
	}

	/**
	 * Determines if the test task has failed.
	 * @return
	 */
	public boolean hasFailed() {
		// running the teardown steps resets the iteration status, so a failure
		// recorded before teardown is tracked separately.
		if (failedBeforeTearDown) {
			return true;
		}

		// The remaining checks each mark the task failed on their own: any failed iteration, a
		// timeout, any error-role log action, a recorded initialisation or runtime failure, a
		// monitoring error, or a slow fail reported by the base task.
		if (getFailedIterationCount() > 0) {
			return true;
		}

		if (hasTestExceededMaxTime()) {
			return true;
		}

		if (getLoggingActionCounter().getCount(LoggingActionProperties.Role.ERROR_ROLE) != 0) {
			return true;
		}

		if (initialsationFailedOrRuntimeExceptionOccurred) {
			return true;
		}

		if (m_hasMonitoringReportingError) {
			return true;
		}

		if (slowFailOccurred()) {
			return true;
		}

		return false;
	}

	/**
	 * On ActionEvent.ACTION_STARTED, we increment the number of times the action's
	 * definition ID has been executed.
	 */
	@Override
	public void actionStatus(ActionEvent e) {
		super.actionStatus(e);

		// Only started events for GHTesterAction instances are counted. Actions without a
		// descriptor or definition ID are ignored.
		if (e.getEventType() == ActionEventType.ACTION_STARTED) {
			Action sourceAction = e.getSource();
			if (sourceAction instanceof GHTesterAction) {
				GHTesterAction ghAction = (GHTesterAction) sourceAction;
				
				String id = X_getUniqueActionDefinitionID(ghAction);
				if (id == null) {
					return;
				}
				
				// Guarded because action events may arrive from several threads. For example,
				// starting the same definition three times leaves a count of 3 for its ID.
				synchronized (m_numOfTimesExecuted) {
					if (m_numOfTimesExecuted.containsKey(id)) {
						Long lastInterationCount = m_numOfTimesExecuted.get(id);
						// The unboxed value is incremented into a new Long, so the put is needed
						// to store it.
						lastInterationCount++;
						m_numOfTimesExecuted.put(id, lastInterationCount);
					} else {
						m_numOfTimesExecuted.put(id, new Long(1));
					}
				}
			}
		}
	}

	private String X_getUniqueActionDefinitionID(GHTesterAction ghAction) {
		if (ghAction == null) {
			return null;
		}
		ActionDefinitionDescriptor descriptor = ghAction.getDescriptor();
		if (descriptor != null) {
			return descriptor.getID();
		}
		return null;
	}

	/**
	 * Returns the number of times the given action has been executed during the
	 * current test run.
	 * 
	 * @param action
	 *            the action to return the value for
	 */
	public long getNumOfTimesExecuted(GHTesterAction action) {
		// Actions without a definition ID, and definitions that never started, both give 0.
		// Actions sharing one definition ID share one count.
		String id = X_getUniqueActionDefinitionID(action);
		if ( id == null) {
			return 0;
		}
		
		synchronized (m_numOfTimesExecuted) {
			if (m_numOfTimesExecuted.containsKey(id)) {
				return m_numOfTimesExecuted.get(id);
			} else {
				return 0;
			}
		}
	}

	public Boolean hasPassed() {
		// Cancellation alone makes this false even when hasFailed is false.
		return (getIterationStatus() != Status.CANCELLED) && !hasFailed();
	}

	public FieldActionProcessingContext createFieldActionProcessingContext(  GHTesterAction action ) {		
		return createFieldActionProcessingContext(action, null);
	}

	public FieldActionProcessingContext createFieldActionProcessingContext(  GHTesterAction action, MessageFieldNode header ) {		
		DefaultFieldActionProcessingContext ret = new DefaultFieldActionProcessingContext();
		ret.setActualHeader(header);
		ret.setTagDataStore(getContext().getTagDataStore());		
		ret.setNumOfIterations(this.getNumOfIterations());
		// Counts are copied when the context is created, so executions that start afterwards are
		// not reflected in it.
		ret.setNumOfExecutions(this.getNumOfTimesExecuted(action));
		return ret;
	}

	@Override
	protected boolean determineIfSlowFailOccurred(Node<Action> node) {
		// True only when the status is FAILED, the node has a grandparent, and neither the node's
		// content nor its grandparent's content is a FailurePath. A null node, or a node with
		// fewer than two ancestors, gives false.
		if (getIterationStatus() == Status.FAILED
				&& node != null
				&& !(node.getContent() instanceof FailurePath)
				&& node.getParent() != null
				&& node.getParent().getParent() != null
				&& !(node.getParent().getParent().getContent() instanceof FailurePath)
				) {
			return true;
		}
		
		return false;
	}

	public ObjectCommunicatorImpl.SecurityToken getSecurityToken() {
		return this.securityToken;
	}
	
	public Class<? extends ActionNodeProvider> getMode() {
		return this.m_mode;
	}
	
	/**
	 * Create a new TestLogger.
	 * @return
	 */
	public static TestLogger newTracer() {
		return TestLogger.newTracer();
	}
	
	/**
	 * Create a new TestLogger with the given parameters.
	 * @return
	 */
	public static TestLogger newTracer(LoggingParameters parameters) {
		return TestLogger.newTracer(parameters);
	}
	
	/**
	 * Create a new span under the root span
	 * @param type
	 * @param node
	 * @param name
	 * @return
	 */
	public final SpanAdapter newSpan(final LogType type, final Node<?> node, final String name) {
		
		// The builder only runs when a logger exists. When the iteration-ID variable has a value,
		// it is copied onto the root span under a lock on the root span's element first. Iteration
		// spans also stamp the context's iteration number on the root span.
		return createSpanAdapter((l) -> {
			TestContext context = getContext();
			Object obj = context != null ?  context.getVariableValue(RFT_ITERATION_ID) : "";
			
		    if( context.getRootSpan() != null && obj != null && obj != ""){
				synchronized( context.getRootSpan().getElement() ) {
					context.getRootSpan().setAttribute(RFT_ITERATION_ID, obj.toString());		        
				}
			}

			if (type == LogType.Iteration && context.getRootSpan() != null) {
				context.getRootSpan().setAttribute(ATTR_ITERATION_NUMBER, Integer.toString(context.getIterationNumber()));
			}
			// The span hangs off the context's root span and carries this task's application item
			// and the given name.
			SpanAdapter spanAdapter  =  l.newSpan(type, getContext().getRootSpan(),  node, getApplicationItem(), name );
			
			return spanAdapter;
		});
	}

	/**
	 * Create a new span under the root span
	 * @param type
	 * @param node
	 * @param desc
	 * @return
	 */
	public final SpanAdapter newSpan(final LogType type, final Node<?> node, final ActionDefinitionDescriptor desc) {
		// Same root-span tagging as the name-based form, but the span is built from an action
		// descriptor and this task, and no iteration number is stamped.
		return createSpanAdapter((l) -> {
						
			TestContext context = getContext();
			Object obj = context != null ?  context.getVariableValue(RFT_ITERATION_ID) : "";
			
			if( context.getRootSpan() != null && obj != null && obj != ""){
				synchronized( context.getRootSpan().getElement() ) {
					context.getRootSpan().setAttribute(RFT_ITERATION_ID, obj.toString());
				}
			}
						
			SpanAdapter spanAdapter  =  l.newSpan(type, getContext().getRootSpan(),  node, this, desc);
					
			return spanAdapter;
		});
	}
	

	/**
	 * Create a new span under the root span
	 * @param type
	 * @param node
	 * @param name
	 * @param startTime
	 * @return
	 */
	protected final SpanAdapter newSpan(final LogType type, final Node<?> node, final String name, final long startTime) {		
		// Like the name-based form, but the span starts at the given time. execute uses it to
		// backdate the summary span to the test start.
		return createSpanAdapter((l) -> {
			
			TestContext context = getContext();
			Object obj = context != null ?  context.getVariableValue(RFT_ITERATION_ID) : "";
			
			if( context.getRootSpan() != null && obj != null && obj != ""){
				synchronized( context.getRootSpan().getElement() ) {
					context.getRootSpan().setAttribute(RFT_ITERATION_ID, obj.toString());
				}
			}

			SpanAdapter spanAdapter  = l.newSpan(type, getContext().getRootSpan(), node, getApplicationItem(), name, startTime);
			
			return spanAdapter;
		});
	}

	private SpanAdapter getNullSpanAdapter() {
		// At FINE level a throwable is logged with the message, so its stack trace shows which
		// caller received the null adapter.
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "Using NULL SpanAdapter", new Throwable());
		}
		return SpanAdapter.NULL;
	}

	private SpanAdapter createSpanAdapter(Function<TestLogger, SpanAdapter> nonNullFactory) {
		// Without a logger, the NULL adapter is returned and the factory is never applied, so no
		// root-span attributes are set.
		TestLogger logger = getContext().getLogger();
		return logger == null 
				? getNullSpanAdapter()
				: nonNullFactory.apply(logger);
	}

}
