package com.talnoro.ghTester.runtime.actions.iprocess;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.ghTester.bpm.model.BPMIdentityType;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ActionEvent;
import com.talnoro.ghTester.engine.ActionEventType;
import com.talnoro.ghTester.engine.ActionListener;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.resources.iprocess.IProcessAPIUtils;
import com.talnoro.ghTester.resources.iprocess.IProcessConnection;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.FilterLoopAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogNode;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.throwable.GHException;
import com.staffware.sso.data.vACase;
import com.staffware.sso.data.vACaseContent;
import com.staffware.sso.data.vACaseCriteria;
import com.staffware.sso.data.vCase;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vProcId;
import com.staffware.sso.jbase.sCaseManager;
import com.staffware.sso.jbase.sPageableList;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Action that retrieves a case of an iProcess procedure from the server,
 * optionally retrying at an interval until a case is found or a timeout passes.
 */
public class IProcessRetrieveCaseAction extends IProcessAction implements FilterLoopAction.FilterLoopControlledAction, ActionListener
{

	private final String m_procedureName;
	private final String m_filterExpression;

	private Context     m_context;

	private final String m_msgVar;
	private final boolean m_retry;
	private Thread m_currentThread;
	private boolean m_wasCancelled;
	private TaskControl m_cancelledTaskControl;

	private int m_caseIndexCounter = 0;
	private sPageableList m_casePageableList;
	private sCaseManager m_caseManager;
	private DefaultLogNode m_logNode = null;
	private boolean m_failState = false;
	private boolean m_filterEnabled = false;

	//below are retry logic related variables
	private volatile TimerTask m_refreshTask;
	private volatile TimerTask m_timeOutTask;
	private final String m_retryTimeout;
	private final String m_retryInterval;
	// CountDown Latch is used for ensuring case list refresh will happen after interval passage
	private volatile CountDownLatch m_refreshCountDownLatch;
	/**
	 * It is written by the timeout task on the timer thread and read by the test thread.
	 */
	private volatile boolean m_timedOut;
	private Timer m_listOperationTimer;
	private TaskControl m_taskControl;
	private TestTask m_testTask;

	public IProcessRetrieveCaseAction(final ActionDefinitionDescriptor descriptor, final IProcessConnection providerConnection,
							  final String username, final BPMIdentityType authenticationType, final String procedureName,
							  final String filterExpression, final boolean retry, final String retryInterval, final String retryTimeout,
							  final String msgVar, final String[] caseFieldNames)
	{
		super(descriptor, providerConnection, username, authenticationType);
		m_filterExpression = filterExpression;
		m_procedureName = procedureName;
		m_msgVar = msgVar;
		m_retry = retry;
		m_retryInterval = retryInterval;
		m_retryTimeout = retryTimeout;
	}

	/*
	 *  X_initialiseTimersAndTasks()
	 *
	 *  This should only be run when retry is flagged as true
	 *
	*/
	private void X_initialiseTimersAndTasks(final TestTask task){
		if(m_retry){
			if(m_listOperationTimer == null){
				m_listOperationTimer=new Timer("list-operation-timer",false);
			}
			X_setupRefreshTask();
			X_setupTimeoutTask(task);
		}
	}


	private void X_setupTimeoutTask(final TestTask task){
		if(m_timeOutTask == null) {
			// The value is taken as milliseconds. A non-numeric value throws
			// NumberFormatException, which execute reports as a failure.
			final long timeout=Long.parseLong(m_retryTimeout);
			m_timeOutTask = new TimerTask() {
				@Override
				public void run() {
					//set global time out flag to true
					m_timedOut = true;
					//cancel refresh task so no more iterations (rebuild of case list)
					X_cancelRefreshTask();
					//log timed out state information to logs
					logAtDebugLevel("time out");
					//set test status to failed
					task.setIterationStatus(Status.FAILED);
					//set task control
					m_taskControl = task.getFailAction();
				}
			};
			m_listOperationTimer.schedule(m_timeOutTask,timeout);
		}
	}

	/**
	 * These are called from both the timer thread and the test or cancel thread, so they are
	 * synchronized.
	 */
	private synchronized void X_cancelRefreshTask(){
		if(m_refreshTask != null){
			m_refreshTask.cancel();
		}

	}

	private void X_setupRefreshTask(){
		if(m_refreshTask == null){
			m_refreshTask=new RefreshTask();
			final long retryInterval=Long.parseLong(m_retryInterval);
			// The first run comes at once (delay 0) and then every retryInterval milliseconds.
			// Because the list was already populated before this call, that first run rebuilds it
			// straight away.
			m_listOperationTimer.schedule(m_refreshTask,0,retryInterval);
		}
	}

	public TaskControl execute(final TestTask task, final Node<Action> subActions) {
		setTestTask(task);
		m_testTask=task;
		//flag current thread so that cancel can track it
		m_currentThread = Thread.currentThread();
		if(m_wasCancelled){
			// A cancelled run left its timer and tasks stopped, so they are rebuilt for this run
			X_doHouseKeeping();
			m_wasCancelled = false;
		}
		// initialise our default task control
		m_taskControl = TaskControl.NEXT_ACTION;

		m_context = task.getContext();
		// The variable is cleared first, so a failed or cancelled run leaves it null.
		m_context.setVariableValue(m_msgVar, null);

		if (task.isLogging()) {
			// prepare the log node for this action
			X_setupLogNode();
		}

		fireActionStarted();
		try {
			//the start timing point means message retrieval is started
			task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED); // OK
			final A3Message a3CaseMessage = X_getCase(task);
			if (a3CaseMessage != null) {
				m_context.setVariableValue(m_msgVar, a3CaseMessage);
				//the end timing point means message retrieved is successfully
				task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED); // OK
			}
			else {
				//the end timing point means message retrieved is failed with no match of case been found in under systems
				m_failState = true;
				//the end timing point now set to fail state
				task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.FAILED);
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error("No matching cases found", this, task));
				task.setIterationStatus(Status.FAILED);
				m_taskControl = task.getFailAction();
			}
		}
		catch (final OperationCanceledException e) {
			task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.CANCELLED); // CANCEL
			// This is the control passed to cancel(tc).
			m_taskControl =  m_cancelledTaskControl;
		} catch (final Exception ex){
			if (ex instanceof vException) {
				if (task.isLogging()) {
					// Exception details go only to the log node, which exists only when logging is
					// on.
					IProcessActionUtils.logExceptionDetailsForReport(m_logNode, (vException) ex);
				}
			}

			task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.FAILED);
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(ex.getMessage(), this, task));
			task.setIterationStatus(Status.FAILED);
			m_taskControl = task.getFailAction();
		}
		return m_taskControl;
	}

	private void X_setupLogNode() {
		m_logNode = getNewLogNode();
		setLogNode(m_logNode);
		m_logNode.createNode("iprocessNodeName", getConnection().getConnectionInfo().getNode());
		m_logNode.createNode("iprocessProcedure", m_procedureName);
		m_logNode.createNode("iprocessServerSideCaseFilterExpressions", m_filterExpression);
		if(m_retry) {
			m_logNode.createNode("iprocessRetryTimeOut", m_retryTimeout);
			m_logNode.createNode("iprocessRetryInterval", m_retryInterval);

		}
	}

	@Override
	protected DefaultLogNode getNewLogNode()
	{
		return super.getNewLogNode();
	}

	public void cancel(final TaskControl tc) {
		m_wasCancelled = true;
		m_cancelledTaskControl = tc;
		if(m_currentThread != null){
			// This wakes the test thread if it is blocked on the refresh latch.
			m_currentThread.interrupt();
		}

		X_cancelRefreshTask();
		X_cancelListOperationTimer();
	}

	public boolean hasCancel() {
		// Only retry mode blocks while waiting, so cancel support is reported just then.
		return m_retry;
	}

	public boolean wasCancelled() {
		return m_wasCancelled;
	}

	private A3Message X_getCase(final TestTask task) throws Exception {
		A3Message inCommingMessage = null;
		try {
			authenticateCredentials();
			X_initializeCaseManagerOnSession(task);
			X_populateCaseList(task) ;
			X_initialiseTimersAndTasks(task);
			inCommingMessage = X_handleCaseRetrieval();
		} catch(final Exception e) {
			throw e;
		} finally {
			// The session is released even when retrieval throws.
			releaseSession();
		}
		return  inCommingMessage;
	}

	private void X_doHouseKeeping() {
		X_cancelRefreshTask();
		X_cancelListOperationTimer();
		// A cancelled Timer accepts no new tasks. Nulling it makes X_initialiseTimersAndTasks
		// create a new one next time.
		m_listOperationTimer = null;
		// Cancelled TimerTasks cannot be rescheduled. The setup methods only build new ones when
		// these fields are null.
		m_refreshTask =null;
		m_timeOutTask =null;
		m_caseIndexCounter = 0;
		m_casePageableList = null;
		m_timedOut = false;
	}

	private A3Message X_handleCaseRetrieval() throws GHException, vException {
		A3Message messageToBeReturned = null;

		do {
			messageToBeReturned = X_getA3MessageForNextCaseInTheList();
		}while(X_handleLoopCondition(messageToBeReturned));

		return messageToBeReturned;
	}

	private boolean X_handleLoopCondition(final A3Message message) {
		boolean iterateCurrentRetrieveCaseAction = false;

		// Timeout is checked first, so the loop ends even if a message came back in the same pass.
		if(m_timedOut){
			X_doHouseKeeping();
		}
		else if(message != null){
			// logic to determine if we need to do housekeeping work after this test task
			if(!m_filterEnabled){
				// In filter mode the list and counter are kept, so the next loop pass continues
				// from the next case. actionStatus resets them on ACTION_COMPLETE.
				X_doHouseKeeping();
			}

		}
		else if(m_retry && !wasCancelled()){
			try{
				// A fresh latch of one is made for each wait. The refresh task counts it down
				// after rebuilding the list, and RefreshTask.cancel drains it, so a timeout or
				// cancel also releases this thread.
				m_refreshCountDownLatch = new CountDownLatch(1);
					//this wait acts as the point to pause the test task , it is waiting until refresh task task will decrement the latch
					logAtDebugLevel("Integration Tester is going to wait until next interval point before polling to the server");
					if(!m_timedOut){
						m_refreshCountDownLatch.await();
					}
				}catch(final InterruptedException e){
					// An interrupt from cancel() ends the run as cancelled
					throw new OperationCanceledException();
				}
			// An interrupt from cancel() ends the run through the catch above, so the loop only
			// runs again after a wait.
			iterateCurrentRetrieveCaseAction = true;
		}
		return iterateCurrentRetrieveCaseAction ;
	}


	private synchronized A3Message X_getA3MessageForNextCaseInTheList() throws GHException, vException {

		A3Message inCommingMessage = null;
		// Once the counter reaches the available count, the list is used up and null is returned.
		// A null list, for example when there is no session or no proc id, gives null too.
		if((m_casePageableList != null) && (m_caseIndexCounter < m_casePageableList.getAvailableCnt()) ){
			vCase vCaseForThisTime = null;
			vACase vACaseForThisTime = null;

			try{
				vCaseForThisTime = (vCase)m_casePageableList.getItem(m_caseIndexCounter);
				
				// only the case objects are held in the list, any other information
				// associated with the case must be retrieved.
				// we only need to populate the vACaseContent with the simple headers
				final String[] vACaseTags = new String[]{vCaseForThisTime.getTag()};
				final vACaseContent headersContent = new vACaseContent(true);					
				final vACase[] cases = m_caseManager.getACases(vACaseTags,headersContent);

				if (cases!=null && cases.length>0) {
					vACaseForThisTime = cases[0];
				}
			} catch (final vException ve) {
				logAtDebugLevel(new StringBuilder("Retrieving next case in the list from the SPO server has failed : ").append(ve.getMessage())
							.append(", SPO Server reported an error with Error Code : [ ").append(ve.getErrorCode().getStrValue()).append(" ]")
							.append(", Error Group : [").append(ve.getErrorGroup().getStrValue()).append(" ]").toString());
				throw ve;
			}
			//case fetching may resulted null
			if (vACaseForThisTime != null) {

				inCommingMessage = new A3Message(IProcessAPIUtils.createCaseHeadersMessage(vACaseForThisTime),  IProcessAPIUtils.createMessage(vCaseForThisTime));
			}
			//in any case we need to set the message to set in
			setMessage(inCommingMessage);			
			m_context.setVariableValue(m_msgVar, inCommingMessage);
			// The counter moves on even when no vACase was found, so that case is skipped rather
			// than fetched again.
			m_caseIndexCounter += 1;
		}
		//other wise it has come to end of the list


		return  inCommingMessage;
	}

	private void X_initializeCaseManagerOnSession(final TestTask task) throws Exception {
		// The case manager is created once per action instance and reused by later passes and by
		// the refresh task.
		if(getSession() != null && m_caseManager == null){
				try {
					m_caseManager  = getSession().create_sCaseManager();
				} catch (final vException e) {
					throw new GHException(new StringBuilder(GHMessages.IProcessRetrieveCaseAction_RITFailGetACaseMgrException).append(getSession().getSessionId()).toString());
				}
		}
	}

	private void X_populateCaseList(final TestTask task) throws Exception {
		//if this is iteration then skip the fetching of case list again
		if(getSession() != null && m_caseManager != null && m_casePageableList == null ){
			final vACaseCriteria criteria = X_obtainServerSideFilterCriteria(task.getContext().getTagReplacer());

			//attempt to get proc id from gh proc name
			final vProcId procId = IProcessAPIUtils.getProcId(m_procedureName, m_caseManager);
			if(procId != null){
				try {
					logAtDebugLevel(new StringBuilder("Talking to the iProcess engine to get list of cases. - using session (id):").append(getSession().getSessionId()).toString());
					// Cases are requested in pages of 20.
					m_casePageableList = m_caseManager.getACaseList(criteria, procId.getTag(), new vACaseContent(true), 20);
					logAtDebugLevel(new StringBuilder("Retrieved case list contains ").append(m_casePageableList.getAvailableCnt()).append(" cases matching server side filter criteria").toString());
				} catch (final vException e) {
					logAtDebugLevel(new StringBuilder("Integration Tester encountered a problem obtaining case list. SPO Server reported an error with Error Code[ ")
							.append(e.getErrorCode().getStrValue()).append(" ], ").append("Error Group[ ").append(e.getErrorGroup().getStrValue()).append(" ]")
								.toString());
					throw e;
				}
			}
		}

	}

	private vACaseCriteria X_obtainServerSideFilterCriteria(final TagReplacer tagReplacer) throws GHException {
		final vACaseCriteria criteria = new vACaseCriteria();
		// With a blank expression or no tag replacer, the criteria carry no filter expression.
		if (StringUtils.isNotBlank(m_filterExpression) && tagReplacer != null) {
			try {
				final String resolvedCriteriaString = String.valueOf(tagReplacer.processTaggedString(m_filterExpression));
				if (StringUtils.isNotBlank(resolvedCriteriaString)) {
					criteria.setFilterExpression(resolvedCriteriaString);
				}
			} catch (final TagNotFoundException e) {
				throw new GHException(GHMessages.IProcessRetrieveCaseAction_failResolveTagsException);

			}
		}
		return  criteria ;
	}

	/*
	 * we have 2 modes of retrieving case
	 * one point in time , one case in the list from server side (this happens for most of the case)
	 * one case with filter criteria
	 *
	 * @see com.talnoro.ghTester.runtime.actions.FilterLoopAction.FilterLoopControlledAction#getLogNode()
	 */
	@Override
	public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
		// Outside filter mode the report node comes from here; in filter mode it comes from
		// getLogNodeForCurrentLoop.
		if (!m_filterEnabled) {
			X_logForReport(node, task);
			return m_logNode;
		}
		return null;
	}

	/**
	 * This is only done when the list holds fewer than 10 cases so not to fill up the logs with unwanted data
	 * This will snapshot all the cases in the list
	 */
	private void X_logSnapshotOfCasesOnNode(){
		// The snapshot is taken only for 1 to 9 cases.
		if(m_casePageableList != null && m_casePageableList.getAvailableCnt() > 0 && m_casePageableList.getAvailableCnt() < 10){
			for (int i = 0; i < m_casePageableList.getAvailableCnt(); i++) {
				try{
					final vCase c =   (vCase)m_casePageableList.getItem(i);
					final String[] vACaseTags = new String[]{c.getTag()};
					final vACaseContent headersContent = new vACaseContent(true);
					final vACase[] cases = m_caseManager.getACases(vACaseTags,headersContent);
					vACase vc = null;

					if (cases!=null && cases.length>0) {
						vc = cases[0];
					}
					final A3Message m = new A3Message();
					m.setName("iprocessnodepreview");
					m.setHeader(IProcessAPIUtils.createCaseHeadersMessage(vc));
					m.setName("iprocessnodepreview");

					m_logNode.add(m);
				} catch (final vException e) {
					// Do Nothing, the case is left out of the snapshot
				}

			}

		}
	}

	public void actionStatus(final ActionEvent e) {
		final ActionEventType type = e.getEventType();
		// Resetting the list and counter makes the next loop pass fetch a fresh list from index 0.
		if (type == ActionEventType.ACTION_COMPLETE) {
			//will be in loop scenario only - will be reset when it reaches end of the list
			m_caseIndexCounter = 0;
			//there may be a case list will still be there in case everything will go well -must reset for new iteration if loop
			m_casePageableList = null;
			X_cancelListOperationTimer();
			m_listOperationTimer = null;
			m_refreshTask = null;
			m_timeOutTask = null;
		}
	}

	private synchronized void X_cancelListOperationTimer() {
		if(m_listOperationTimer != null){
			// purge drops the cancelled tasks from the timer queue.
			m_listOperationTimer.cancel();
			m_listOperationTimer.purge();
		}
	}

	public void clearLogNode(){
		setLogNode(null);
		m_logNode = null;
	}

	public TaskControl getCancelledTaskControl(){
		return m_cancelledTaskControl;
	}

	public DefaultLogNode getLogNodeForCurrentLoop(Node<?> node, TestTask task) {
		if (m_filterEnabled) {
			X_logForReport(node, task);
			return m_logNode;
		}
		return null;
	}

	private void X_logForReport(Node<?> node, TestTask task) {

		m_logNode = super.getLogNode(node, task);
		if (m_logNode == null) {
			m_logNode = getNewLogNode();
		}
		if (m_failState){
			//log all the cases when the list holds fewer than 10 cases
			X_logSnapshotOfCasesOnNode();
		}
	}

	public void setFilterEnabled(final boolean status) {
		m_filterEnabled = status;

	}

	/**
	 * Our job is to refresh  the current case list by rebuilding the pageable list with the copy of new list
	 * Note:
	 * In case for any reason there is connectivity issue, iteration will fail on other thread and case retrieval will occur
	 * in the next iteration after a sleep and interval task, it does not fail the test task but only reports to the log levels with a message
	 */
	private class RefreshTask extends TimerTask{
		@Override
		public void run() {
			synchronized(IProcessRetrieveCaseAction.this){
			//we do not want to run this when there is no previous list or when it has timed out
			if(m_casePageableList != null && !m_timedOut){
				final sPageableList previousList = m_casePageableList;
				try{
					//clear the list so that it is fetched again
					m_casePageableList = null;
					X_populateCaseList(m_testTask) ;
					//handle logging state information to console
					X_handleLoggingListStateToConsole();

					//reset consumed case count
					m_caseIndexCounter = 0;

				}catch(final Exception e){
					m_casePageableList = previousList;
					logAtDebugLevel("Could not rebuild the case list at this interval, Integration Tester " +
							"will continue to process any remaining cases in the current copy of list");
				}

				//release the loop logic - RetrieveCaseAction will not wait until the next interval point.
				//and will check case list according to the logic defined in X_handleCaseRetrieval() first
				if(m_refreshCountDownLatch != null){
					m_refreshCountDownLatch.countDown();
				}
			}
			}
		}

		@Override
		public boolean cancel(){
			final boolean cancelState = super.cancel();
			//we cant let the thread to be locked if we get hit first
			while(m_refreshCountDownLatch != null &&
					m_refreshCountDownLatch.getCount() > 0){
				m_refreshCountDownLatch.countDown();
			}
			return cancelState;
		}

		private void X_handleLoggingListStateToConsole(){
			// A value of -1 in the log means there is no list.
			int availableCount = -1;
			if(m_casePageableList != null){
				availableCount = m_casePageableList.getAvailableCnt();
			}
			logAtDebugLevel(new StringBuilder("Processed Number Of cases on current list :").append(m_caseIndexCounter).toString());
			logAtDebugLevel(new StringBuilder("Refreshed the case list (rebuild) at :").append(new Date(System.currentTimeMillis())).toString());
			logAtDebugLevel(new StringBuilder("[list status] : ").append(availableCount).append(" cases found for this procedure").toString());
		}
	}
}
