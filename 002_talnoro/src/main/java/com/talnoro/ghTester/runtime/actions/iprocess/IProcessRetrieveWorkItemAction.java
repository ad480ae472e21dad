/*
 * Fetches one work item from a named work queue for a test task, locks it to read its first field
 * group, and stores the result as a message and a mail id in context variables, then keeps or
 * releases the lock. execute calls X_getWorkItem, which authenticates, finds the queue, fetches a
 * server-filtered work item list, starts a refresh task and a timeout task on a timer when retry
 * is on, and then walks the list. With retry on and no match, the executing thread waits on a
 * latch that the refresh task counts down after each refresh, and the timeout task sets a flag
 * that ends the wait. In a filter loop the list, index and timers persist between executes, so
 * each call hands out the next item, until actionStatus, cancel or housekeeping resets them.
 */
package com.talnoro.ghTester.runtime.actions.iprocess;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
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
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.FilterLoopAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogNode;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.throwable.GHException;
import com.staffware.sso.data.SWErrorCodeType;
import com.staffware.sso.data.SWErrorGroupType;
import com.staffware.sso.data.SWPLStatusType;
import com.staffware.sso.data.SWProcStatusType;
import com.staffware.sso.data.vAProc;
import com.staffware.sso.data.vAProcContent;
import com.staffware.sso.data.vAWIContent;
import com.staffware.sso.data.vAWorkItem;
import com.staffware.sso.data.vAWorkQ;
import com.staffware.sso.data.vExAProc;
import com.staffware.sso.data.vException;
import com.staffware.sso.data.vProcId;
import com.staffware.sso.data.vWICriteria;
import com.staffware.sso.data.vWIFGContent;
import com.staffware.sso.data.vWIFieldGroup;
import com.staffware.sso.jbase.sPageableList;
import com.staffware.sso.jbase.sPageableListR;
import com.staffware.sso.jbase.sProcManager;
import com.staffware.sso.jbase.sWorkQ;
import com.staffware.sso.jbase.sWorkQManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.OperationCanceledException;

public class IProcessRetrieveWorkItemAction extends IProcessAction implements FilterLoopAction.FilterLoopControlledAction,ActionListener  {

	/**
	 * Not final because a name starting with "%" is replaced once by its tag-processed value in
	 * X_retrieveWorkQueue, and later runs reuse that resolved name.
	 */
	private String m_queueName;

	private final String m_filterExpression;

	private Context m_context;

	private final String m_workItemVar;

	private final String m_msgVar;

	private final String m_procedure;

	private final String m_step;

	private final  String m_stepDescription;

	private final boolean m_retainLock;

	private final boolean m_retry;

	private Thread m_currentThread;

	/**
	 * Set by cancel and cleared at the start of each execute; once set, X_handleLoopCondition
	 * stops waiting and execute turns a null result into a cancellation.
	 */
	private  boolean m_wasCancelled;

	private TaskControl m_cancelledTaskControl;

	private TestContext m_testContext;

	/**
	 * Volatile because the timer thread refreshes this list while the executing thread reads it;
	 * null means X_retrieveWorkItemList must fetch a new list.
	 */
	private volatile sPageableListR m_workItemListR;

	/**
	 * Position of the next item to try. The executing thread advances it, the refresh task sets it
	 * to 0 when the list changed, and housekeeping and action completion also reset it.
	 */
	private volatile int m_currentWorkItemIndex =0;

	/**
	 * Looked up once in X_retrieveWorkQueue and reused for every lock and unlock call of this
	 * action.
	 */
	private sWorkQ m_workQueue;

	private DefaultLogNode m_logNode=null;

	/**
	 * X_setLogNode attaches each node in this list that has no parent yet under m_logNode.
	 */
	private final List<DefaultLogNode> m_pollingLogNodes;

	private boolean m_filterEnabled=false;

	private volatile TimerTask m_refreshTask;

	private volatile TimerTask m_timeOutTask;

	private final String m_retryTimeout;

	private  TestTask m_testTask;

	private final String m_retryInterval;

	/**
	 * The executing thread awaits this latch between polls; it is counted down by each refresh and
	 * drained by RefreshTask.cancel.
	 */
	private volatile CountDownLatch m_refreshCountDownLatch;

	/**
	 * Written by the timeout task on the timer thread. Failure paths and housekeeping reset it so
	 * the next execute does not stop at once.
	 */
	private volatile boolean m_isTimeOut=false;

	/**
	 * Non-daemon timer shared by the refresh and timeout tasks; a cancelled Timer cannot schedule
	 * again, so it is set to null and rebuilt lazily.
	 */
	private Timer m_listOperationTimer;

	/**
	 * Value execute returns; the timeout task may replace it with the fail action from the timer
	 * thread.
	 */
	private TaskControl m_taskControl;

	/**
	 * Tag of the item whose lock is retained; it is unlocked when a different item is handed out
	 * or when a BREAK result arrives.
	 */
	private String m_lastWorkItemTag;

	public IProcessRetrieveWorkItemAction(ActionDefinitionDescriptor definitionDescriptor,
			IProcessConnection connection, String identity,BPMIdentityType identityType, String queueName,
            String procedureName, String stepName, String stepDes,
			String filterExpression, boolean retainLock, boolean retry, String retryInterval, String retryTimeout,
			String msgVar, String workItemVar) {
		// Retry interval and timeout stay strings and are parsed as milliseconds only when the
		// timers are set up, so a non-numeric value only fails a run with retry on.
		super(definitionDescriptor, connection,identity,identityType);
		m_queueName = queueName;
		m_filterExpression = filterExpression;
		m_msgVar = msgVar;
		m_workItemVar = workItemVar;
		m_procedure = procedureName;
		m_step = stepName;
		m_retainLock = retainLock;
		m_retryInterval = retryInterval;
		m_retryTimeout = retryTimeout;
		m_retry = retry;
		m_stepDescription = stepDes;
		m_pollingLogNodes = new ArrayList<DefaultLogNode>();
	}

	/**
	 * Both setup methods do nothing if their task already exists, so repeated executes in a filter
	 * loop do not schedule duplicates.
	 */
	private void X_initialiseTimersAndTasks(final TestTask task) {
		if(m_retry){
			if(m_listOperationTimer ==null){
				m_listOperationTimer = new Timer("list-operation-timer", false);
			}
			X_setupRefreshTask();
			X_setupTimeOutTask(task);
		}
	}

	private void X_setupTimeOutTask(final TestTask task) {
		if(m_timeOutTask==null && m_listOperationTimer !=null){
			// One-shot delay from the first setup, not from each execute; for example "30000" ends
			// waiting 30 s after the first poll of the list.
			long timeout = Long.parseLong(m_retryTimeout);
			m_timeOutTask = new TimerTask() {

				@Override
				public void run() {
					// The flag is set before the refresh task is cancelled, because that cancel
					// releases the latch and the woken thread must already see the timeout.
					m_isTimeOut = true;
					X_cancelRefreshTask();
					logAtDebugLevel("time out");
					task.setIterationStatus(Status.FAILED);
					m_taskControl = task.getFailAction();
				}
			};
			m_listOperationTimer.schedule(m_timeOutTask, timeout);
		}
	}

	private void X_setupRefreshTask() {
		if(m_refreshTask == null && m_listOperationTimer !=null){
			m_refreshTask= new RefreshTask();
			final long retryInterval = Long.parseLong(m_retryInterval);
			// Delay 0 runs the first refresh at once, then every interval; for example "5000"
			// refreshes every 5 s.
			m_listOperationTimer.schedule(m_refreshTask, 0, retryInterval);
		}
	}

	@Override
	public void actionStatus(final ActionEvent actionEvent) {
		// Dropping the list and index makes the next run fetch a fresh list from the server
		// instead of continuing the old one.
		if(actionEvent.getEventType()==ActionEventType.ACTION_COMPLETE){
			//reset list index
			m_currentWorkItemIndex = 0;
			m_workItemListR = null;
			X_cancellListOperationTimer();
		}
		// A BREAK leaves the loop while an item may still be held under retain lock, so its lock
		// is released here.
		if(TaskControl.BREAK.equals(actionEvent.getResult())){
			// Unlock the existing work item
			X_unlockWorkItem (m_lastWorkItemTag);
		}

	}

	/**
	 * Synchronized because both the timeout task on the timer thread and the executing thread call
	 * it.
	 */
	private synchronized void X_cancelRefreshTask() {
		if(m_refreshTask!=null){
			m_refreshTask.cancel();
		}
	}

	@Override
	public void cancel(final TaskControl cancelledAction) {
		// The flag is set before the interrupt so that the woken thread sees it when the loop
		// condition is checked again.
		m_wasCancelled = true;
		m_cancelledTaskControl = cancelledAction;
		if(m_currentThread!=null){
			m_currentThread.interrupt();
		}
		// Cancelling the refresh task also counts down the latch, which releases a thread waiting
		// for the next interval.
		X_cancelRefreshTask();
		X_cancellListOperationTimer();
	}

	@Override
	public void clearLogNode() {
		setLogNode(null);
		m_logNode=null;
		m_pollingLogNodes.clear();
	}

	@Override
	public TaskControl execute(final TestTask task, final Node<Action> subActions) {
		setTestTask(task);
		m_testTask = task;
		m_context = task.getContext();
		// The message variable is cleared first, so a run that fails or finds nothing leaves no
		// message from an earlier run.
		m_context.setVariableValue(m_msgVar, null);
		m_currentThread = Thread.currentThread();
		m_wasCancelled = false;
		m_testContext = task.getContext();
		m_taskControl= TaskControl.NEXT_ACTION;

		if(task.isLogging()){
			X_setupLogNode();
			setMessage(null);
		}

		fireActionStarted();

		try {
			task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);
			A3Message workItemMessage = X_getWorkItem(task);
			if(workItemMessage!=null ){
				task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
			}else{
				// A cancel during the wait ends the loop with a null message; throwing here makes
				// the catch below return the cancelled TaskControl instead of reporting a failure.
				if(wasCancelled()){
					throw new OperationCanceledException();
				}
				task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.FAILED);
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error("No matching work items found", this, task));
				task.setIterationStatus(Status.FAILED);
				m_taskControl = task.getFailAction();
				// The timeout flag is cleared so the next execute starts polling instead of
				// stopping at once.
				m_isTimeOut = false;
			}
		} catch (OperationCanceledException cancelledExcpetion) {
			task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.CANCELLED);
			m_taskControl = m_cancelledTaskControl;
		} catch(final Exception ex ) {

			if(ex instanceof vException){
				if(task.isLogging()){
					// Server exception details go into the report log node only when logging is
					// on.
					IProcessActionUtils.logExceptionDetailsForReport(m_logNode, (vException) ex);
				}
			}
			task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.FAILED);
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(ex.getMessage(), this, task));
			task.setIterationStatus(Status.FAILED);
			m_taskControl = task.getFailAction();
			m_isTimeOut = false;
		}

		return m_taskControl;
	}

	@Override
	public TaskControl getCancelledTaskControl() {
		return m_cancelledTaskControl;
	}

	@Override
	public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
		//filtered iprocess connectors are using different log node
		if(!m_filterEnabled){
			X_setLogNode(node, task);
			return m_logNode;
		}
		return null;
	}

	@Override
	public DefaultLogNode getLogNodeForCurrentLoop(Node<?> node, TestTask task) {
		X_setLogNode(node, task);
		return m_logNode;
	}

	@Override
	protected DefaultLogNode getNewLogNode() {
		return super.getNewLogNode();
	}

	@Override
	public boolean hasCancel() {
		// Only a retrying run can block waiting for a refresh, so cancellation is offered only
		// then.
		return m_retry;
	}

	@Override
	public void setFilterEnabled(final boolean status) {
		m_filterEnabled =  status;
	}

	@Override
	public boolean wasCancelled() {
		return m_wasCancelled;
	}

	private A3Message X_getA3MessageForNextWorkitemInTheList() throws Exception {
		A3Message inCommingMessage = null;

		// Returns null when there is no session, queue or list, when the list is empty, or when
		// the index has passed the end without a timeout, so the caller waits for the next
		// refresh.
		if(getSession()!=null && m_workQueue!=null && m_workItemListR!=null && m_workItemListR.getAvailableCnt()>0){

			vAWorkItem vWorkItemForThisTime = null;

			if(m_currentWorkItemIndex < m_workItemListR.getAvailableCnt()){
				vWorkItemForThisTime = (vAWorkItem) m_workItemListR.getItem(m_currentWorkItemIndex);
				// The item is locked before its fields are read, because the lock call is what
				// returns the field groups that build the message.
				vWIFieldGroup[] groups = X_lockWorkItemAndObtainWorkItemFieldGroups(vWorkItemForThisTime);

				if(groups!=null && groups.length>0){
					vWIFieldGroup fields = groups[0];
					inCommingMessage = new A3Message(IProcessAPIUtils.createWorkItemHeadersMessage(vWorkItemForThisTime),IProcessAPIUtils.createMessage(fields));
					inCommingMessage.setName(vWorkItemForThisTime.getStepName());
					inCommingMessage.setMetaType("Work Item");

					// Lock handling comes after the message is built, because the fields come from
					// the locked read.
					X_handleWorkItemLocking(vWorkItemForThisTime);

					m_context.setVariableValue(m_workItemVar, vWorkItemForThisTime.getMailId());
					m_context.setVariableValue(m_msgVar, inCommingMessage);

					setMessage(inCommingMessage);


				}

				// The index advances even when no field groups came back, so that item is skipped
				// on the next pass.
				m_currentWorkItemIndex++;
				//reached end of the list after the time out without finding any workitem, throw exception
			}else if(m_isTimeOut){
				X_doHouseKeeping();
				throw new GHException(MessageFormat.format(GHMessages.IProcessRetrieveWorkItemAction_noWIMatchedException, m_currentWorkItemIndex));
			}
		}
		return inCommingMessage;
	}

	private vWIFieldGroup[] X_lockWorkItemAndObtainWorkItemFieldGroups(final vAWorkItem vWorkItemForThisTime) throws GHException {
		vWIFieldGroup[] groups = null;

		if(vWorkItemForThisTime!=null){
			try {
				// Wraps a lock failure in a GHException that names the item's tag.
				groups = m_workQueue.lockItems(new String[]{vWorkItemForThisTime.getTag()}, new vWIFGContent());
			} catch (vException ve) {
				throw getGHException(ve, MessageFormat.format(GHMessages.IProcessRetrieveWorkItemAction_failLockWIException, vWorkItemForThisTime.getTag()));
			}
		}

		return groups;
	}

	private void X_handleWorkItemLocking(final vAWorkItem vWorkItemForThisTime) throws vException {
		//to check if retainlock is checked or not, if so, unlock workitem which is currently holding, and preserve the last work item tag to be unlocked
		if(m_retainLock){
			//outside a filter loop the first message has nothing to unlock
			if((m_currentWorkItemIndex > 0 || m_filterEnabled) && !vWorkItemForThisTime.getTag().equals(m_lastWorkItemTag)){
				X_unlockWorkItem(m_lastWorkItemTag);
			}
			m_lastWorkItemTag = vWorkItemForThisTime.getTag();
		}else{
			//unlock
			X_unlockWorkItem(vWorkItemForThisTime.getTag());
		}
	}

	/**
	 * A null tag is ignored, for example a BREAK before any item was retained, and unlock failures
	 * are only logged.
	 */
	private void X_unlockWorkItem(final String workItemTag)  {
		if(workItemTag!=null){
			try {
				m_workQueue.unlockItems(new String[]{workItemTag});
			} catch (Exception ve) {
				//no need to throw exception, not like other locking operations like lock or update
				logAtDebugLevel(ve,"Failed to unlock work item");
			}
		}
	}

	private A3Message X_getWorkItem(final TestTask task) throws Exception {
		A3Message messageToBeReturned =null;
		try{
			// The order matters: the queue needs the session, the list needs the queue, and the
			// refresh task works on the list.
			authenticateCredentials();

			X_retrieveWorkQueue(task);

			X_retrieveWorkItemList(task);

			X_initialiseTimersAndTasks(task);

			messageToBeReturned = X_handleWorkItemRetrieval(task);

		}catch(Exception e){
			if(e instanceof vException){
				// A session-expired error is rethrown unchanged after storing an empty message;
				// every other vException and any other exception is wrapped in a GHException.
				if(((vException) e).getErrorCode() == SWErrorCodeType.swNo_PersistedIdErr
						&& ((vException) e).getErrorGroup() == SWErrorGroupType.swSEOServerException){

					//the session has expired: store an empty message before rethrowing
					messageToBeReturned = new A3Message(new DefaultMessage(), new DefaultMessage());
					m_context.setVariableValue(m_msgVar, messageToBeReturned);

					logAtDebugLevel("Integration Tester finds the session with session id:" + getSession().getSessionId()
							+ " has ceased to exist in the SAL layer. Integration Tester will now attempt to create a new session. "

							);

					//We throw the exception here so that the outer action can catch this and inform the loop so that it can attempt to retry
					throw e;
				} else{
					throw getGHException((vException)e, GHMessages.IProcessRetrieveWorkItemAction_encounterProblemException);
				}
			}else{
				throw new GHException(GHMessages.IProcessRetrieveWorkItemAction_failExecuteRetrieveWIException + e.getMessage());
			}
		}finally{
			// The session is released on every outcome, including success, failure and
			// cancellation.
			releaseSession();
			if(!m_filterEnabled && !m_isTimeOut){
				//cancel the refresh and time out timers unless running in a filter loop or timed out
				X_cancellListOperationTimer();
			}
		}
		return messageToBeReturned;
	}

	/**
	 * After Timer.cancel the timer cannot schedule again, so the fields are cleared so that
	 * X_initialiseTimersAndTasks creates new ones.
	 */
	private void X_cancellListOperationTimer() {
		if(m_listOperationTimer!=null){
			m_listOperationTimer.cancel();
			m_listOperationTimer = null;
			m_refreshTask = null;
			m_timeOutTask = null;
		}
	}

	private A3Message X_handleWorkItemRetrieval(final TestTask task) throws Exception {
		A3Message messageToBeReturned=null;
		// Each pass tries the next item, then X_handleLoopCondition decides whether to wait for a
		// refresh and try again.
		do{
			messageToBeReturned = X_getA3MessageForNextWorkitemInTheList();
		}while(X_handleLoopCondition(messageToBeReturned));
		return messageToBeReturned;
	}

	private void X_setLogNode(Node<?> node, TestTask task) {
		m_logNode = super.getLogNode(node, task);
		//create new log node if not exist, otherwise throw null pointer exception
		if(m_logNode==null){
			m_logNode = getNewLogNode();
		}
		//for filtered log node just append to the parent i.e. m_logNode
		for(DefaultLogNode m : m_pollingLogNodes){
			if(m.getElement().getParent()==null){
				m_logNode.appendChild(m);
			}
		}
	}

	private void X_retrieveWorkItemList(final TestTask task) throws Exception {
		// The list is fetched only when it is null, so a filter loop walks the same list across
		// executes while the timer refreshes it.
		if(m_workItemListR==null &&  getSession()!=null && m_workQueue !=null){

			vWICriteria workItemCriteria = X_getWorkItemServerSideFilterCriteria();

			m_workItemListR =  m_workQueue.getAWorkItemList(workItemCriteria,new vAWIContent(true, true, true), 20);
		}
	}

	private vWICriteria X_getWorkItemServerSideFilterCriteria() throws Exception, GHException {
		vWICriteria workItemCriteria = new vWICriteria();
		try{
			String processedWorkItemCriteriaString = null;
			// For example, procedure P, step S and filter X>1 give X>1 AND SW_PRONAME="P" AND
			// SW_STEPNAME="S"; a filter that is empty before or after tag processing leaves only
			// the procedure and step match.
			String defaultWorkItemCriteria = "SW_PRONAME=\""+ m_procedure + "\"" + " AND " + "SW_STEPNAME=" + "\""+ m_step + "\"";

			if(!StringUtils.isEmpty(m_filterExpression)){
				try{
					processedWorkItemCriteriaString = String.valueOf(m_testContext.getTagReplacer().processTaggedString(m_filterExpression));
					if(!StringUtils.isEmpty(processedWorkItemCriteriaString)){
						workItemCriteria.setFilterExpression(processedWorkItemCriteriaString+ " AND " + defaultWorkItemCriteria);
					} else {
						workItemCriteria.setFilterExpression(defaultWorkItemCriteria);
					}
				}catch(TagNotFoundException e){
					throw new GHException(GHMessages.IProcessRetrieveWorkItemAction_noTagFoundInTagLibException);
				}
			} else {
				workItemCriteria.setFilterExpression(defaultWorkItemCriteria);
			}

		}catch(Exception e){
			// A vException passes through unchanged so X_getWorkItem can check its error code; any
			// other exception becomes one GHException.
			if(e instanceof vException){
				throw e;
			}else{
				throw new GHException(GHMessages.IProcessRetrieveWorkItemAction_encounterErrorEvaluatingWIException);
			}
		}

		return workItemCriteria;
	}

	private void X_retrieveWorkQueue(final TestTask task) throws Exception {
		TestContext testContext = task.getContext();
		// The queue is looked up once per action instance, because later executes find m_workQueue
		// already set.
		if(getSession()!=null && m_workQueue==null){

			final sWorkQManager workQueueManager = getSession().create_sWorkQManager();
			logAtDebugLevel("Talking to the iProcess engine to get fresh work queue. - using session (id):" + getSession().getSessionId());
			final sPageableList queues = workQueueManager.getAWorkQList();
			if(m_queueName.startsWith("%")){
				m_queueName = String.valueOf(testContext.getTagReplacer().processTaggedString(m_queueName));
			}
			//If work queue is not released then personal work queue has to be assigned.
			final boolean useReleasedQueue = X_shouldUseReleasedQueue();

			// A released queue must match the configured name; otherwise an unreleased queue is
			// used only if it is named after the user id. The first match wins.
			for(int i=0; i<queues.getAvailableCnt(); i++){
				final vAWorkQ vQueue = (vAWorkQ) queues.getItem(i);
				if(vQueue.isReleased() && useReleasedQueue){
					if(vQueue.getName().equals(m_queueName)){
						m_workQueue = getSession().create_sWorkQ(vQueue.getTag());
						break;
					}
				} else if(!vQueue.isReleased() && !useReleasedQueue){
					if (vQueue.getName().equals(getUser().getUserId().getName())){
						m_workQueue = getSession().create_sWorkQ(vQueue.getTag());
						break;
					}
				}
			}
			// A missing queue fails the run, and the message names the resolved queue name.
			if(m_workQueue==null){
				throw new GHException(MessageFormat.format(GHMessages.IProcessRetrieveWorkItemAction_noQueueNameException, m_queueName));
			}
		}
	}

	/**
	 * Only the first procedure returned with a known status decides: model and unreleased mean
	 * false, incomplete and released mean true. With no procedure id, or with no known status, the
	 * result is true.
	 */
	private boolean X_shouldUseReleasedQueue() throws vException, Exception, vExAProc {
		final sProcManager procManager = getSession().create_sProcManager();
		final vProcId procedureId = IProcessAPIUtils.getProcId(m_procedure, procManager);
		if(procedureId!= null && procManager!=null){
			final vAProc[] procs = procManager.getAProcs(new String[]{procedureId.getTag()},new vAProcContent(true));
			for(final vAProc pd : procs)
			{
				if(pd.getStatus() == SWProcStatusType.swModel ) {
					//Status = Model
					return false;
				} else if(pd.getStatus() == SWProcStatusType.swIncomplete) {
					//Status = Incomplete
					return true;
				} else if (pd.getStatus() == SWProcStatusType.swUnreleased) {
					//Status = Un-released
					return false;
				} else if (pd.getStatus() == SWProcStatusType.swReleased) {
					//Status = Released
					return true;
				}

			}
			return true;
		}
		return true;
	}
	private void X_setupLogNode() {
		// Records the run's configuration in the report; the retry timeout and interval are
		// recorded only when retry is on.
		m_logNode = getNewLogNode();
		setLogNode(m_logNode);

		m_logNode.createNode("iprocessNodeName",getConnection().getConnectionInfo().getNode());
		m_logNode.createNode("iprocessProcedure", m_procedure);
		m_logNode.createNode("iprocessStep", m_step);
		m_logNode.createNode("iprocessInitialStepShortDescription", m_stepDescription);

		m_logNode.createNode("iprocessWorkQueue", m_queueName);
		m_logNode.createNode("iprocessServerSideWorkItemFilterExpressions", m_filterExpression);

		m_logNode.createNode("iprocessRetainLock", new Boolean(m_retainLock).toString());
		if(m_retry){
			m_logNode.createNode("iprocessRetryTimeOut", m_retryTimeout);
			m_logNode.createNode("iprocessRetryInterval", m_retryInterval);
		}
	}

	private boolean X_handleLoopCondition(final A3Message message) {
		//time out its time to stop whatever action triggered. m_isTimeOut = true only in retry case
		if(m_isTimeOut ){
			X_doHouseKeeping();
			return false;
		}
		// message retrieved so we are out of the loop
		if(message!=null){
			//outside a filter loop stop the timers and reset the list; a filter loop keeps them for the next item
			if(!m_filterEnabled){
				X_doHouseKeeping();
			}
			return false;
		}else{
			// Without retry, a single pass over the list ends the loop.
			if(m_retry && !wasCancelled()){
				try {
					// A new latch is used for each wait, so a countdown left over from an earlier
					// refresh cannot release this wait early.
					m_refreshCountDownLatch= new CountDownLatch(1);
					logAtDebugLevel("Integration Tester is going to wait until next interval point before polling to the server");
					//wait here until next interval
					m_refreshCountDownLatch.await();
				} catch (final InterruptedException e) {
					// interrupted by cancel, the loop condition is checked again on the next pass
				}
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * Runs on the timer thread: it refreshes the shared list, releases a waiting thread, then logs
	 * the list state and may rewind the index.
	 */
	private class RefreshTask extends TimerTask{
		@Override
		public void run() {
			try {
				if(m_workItemListR !=null){

					final SWPLStatusType statusType = m_workItemListR.refresh(false);

					if(m_refreshCountDownLatch!=null){
						m_refreshCountDownLatch.countDown();
					}
					X_handleLoggingListStateToConsoleAndSetTheWorkItemIndex(statusType);
				}
			} catch (final vException e) {
				// The exception is caught here so the timer thread survives and the next scheduled
				// run tries again.
				e.printStackTrace();
			}

		}

		private void X_handleLoggingListStateToConsoleAndSetTheWorkItemIndex(final SWPLStatusType statusType) {
			// -1 is logged when the list was cleared before this point.
			int availableCount=-1;
			if(m_workItemListR !=null){
				availableCount = m_workItemListR.getAvailableCnt();
			}
			if(m_testTask!=null){
				logAtDebugLevel("Processed Number Of Work Items on current list :" + m_currentWorkItemIndex);
				logAtDebugLevel("Refreshed the work items list (rebuild)");
				logAtDebugLevel("[list status] : " + availableCount + " work items found for this queue");
				// Only the two cases whose messages report a change reset the index to 0, so the
				// next pass rescans the rebuilt list from its first item; the other cases only
				// log.
				switch(statusType.getValue()){
					case 48 :
						logAtDebugLevel("[list status] No new work items have arrived or status of any changed in this ");
						break;
					case 49:
						logAtDebugLevel("[list status] Status of one or more work items has changed");
						m_currentWorkItemIndex =  0;
						break;
					case 50:
						logAtDebugLevel("[list status] SPO server reported a change in work item list");
						m_currentWorkItemIndex =  0;
						break;
					case 51:
						logAtDebugLevel("[list status] iProcess engine is busy with transition of work items between queues. Will repeat polling at next interval");
						break;
				}
			}
		}

		@Override
		public boolean cancel() {
			//release the polling thread if it is waiting for the next interval
			while(m_refreshCountDownLatch!=null && m_refreshCountDownLatch.getCount()>0){
				m_refreshCountDownLatch.countDown();
			}
			return super.cancel();
		}

	}
	/**
	 * Stops both tasks and drops the list, so the next execute fetches a new list, schedules new
	 * timers and starts at index 0 with no timeout set.
	 */
	private void X_doHouseKeeping() {
		X_cancelRefreshTask();
		X_cancellListOperationTimer();
		m_listOperationTimer = null;
		m_refreshTask =  null;
		m_timeOutTask =  null;
		m_currentWorkItemIndex = 0;
		m_workItemListR = null;
		m_isTimeOut=false;
	}
}
